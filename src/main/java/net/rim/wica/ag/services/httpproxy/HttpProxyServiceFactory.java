/*
 * Hands out one shared HttpProxyServiceImpl, created when this class is initialised, to every
 * caller of createHttpProxyService.
 */
package net.rim.wica.ag.services.httpproxy;

/**
 * A factory providing access to the HttpProxyService
 */
public class HttpProxyServiceFactory {

    /**
     * Holds the singleton instance of the HttpProxyService
     */
    private static final HttpProxyService _SERVICE = new HttpProxyServiceImpl();

    /**
     * Accessor used to obtain a reference to the HttpProxyService
     * @return An HttpProxyService instance
     */
    public static HttpProxyService createHttpProxyService() {
        return _SERVICE;
    }
}
