/*
 * Answers authentication challenges only when the requestor is a proxy, fetching credentials from
 * the HttpProxySelector singleton by requesting URL. Server challenges get null, so no credentials
 * are supplied for them.
 */
package net.rim.wica.ag.services.httpproxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * This is a class that asks the proxy selector for the credentials.
 */

class HttpProxyAuthenticator extends Authenticator {

    private HttpProxyAuthenticator() {
    }

    /**
     * Creates the shared instance on the first call and returns that same one afterwards; the
     * private constructor stops other code from making more.
     */
    public static HttpProxyAuthenticator getInstance() {
        if (_instance == null) {
            _instance = new HttpProxyAuthenticator();
        } 
        return _instance;
    }


    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        if (RequestorType.PROXY == getRequestorType()) {
            return HttpProxySelector.getInstance().getCredentials(getRequestingURL());
        } else {
            return null;
        }
    }
    
    private static HttpProxyAuthenticator _instance = null;

}
