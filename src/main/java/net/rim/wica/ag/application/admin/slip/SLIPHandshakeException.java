/*
 * Checked exception that SLIPClient throws when a SLIP handshake fails, usually carrying the
 * lookup, network or SLIP protocol error as its cause.
 */
package net.rim.wica.ag.application.admin.slip;

public class SLIPHandshakeException extends Exception {

    public SLIPHandshakeException() {
        super();
    }

    public SLIPHandshakeException(String message) {
        super(message);
    }

    public SLIPHandshakeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SLIPHandshakeException(Throwable cause) {
        super(cause);
    }


}
