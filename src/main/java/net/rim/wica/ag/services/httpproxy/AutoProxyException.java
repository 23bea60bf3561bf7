/*
 * Checked exception that AutoProxy throws when the native library is missing or fails, and for
 * each error code a lookup returns.
 */
package net.rim.wica.ag.services.httpproxy;

class AutoProxyException extends Exception {

    public AutoProxyException() {
        super();
    }

    public AutoProxyException(String message) {
        super(message);
    }

    public AutoProxyException(String message, Throwable cause) {
        super(message, cause);
    }

    public AutoProxyException(Throwable cause) {
        super(cause);
    }

}
