/*
 * Checked exception that PacProxySelector throws when the proxy auto-config script cannot be
 * loaded or evaluated; it carries only a message.
 */
package net.rim.wica.ag.services.httpproxy;

class PacException extends Exception {

    public PacException(String message) {
        super(message);
    }

}
