/*
 * Signals that no BES data source is available. Its four constructors pass message and cause
 * straight up to ServiceNotAvailableException, so code catching that parent type also catches this
 * one.
 */
package net.rim.wica.ag.console.exception;

/** An exception indicating that no BES data source are available.
 */
public class BESDataSourceNotAvailableException extends ServiceNotAvailableException {
    public BESDataSourceNotAvailableException() {
        super();
    }

    public BESDataSourceNotAvailableException(String message) {
        super(message);
    }

    public BESDataSourceNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public BESDataSourceNotAvailableException(Throwable cause) {
        super(cause);
    }
}
