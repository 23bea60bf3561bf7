/*
 * Fills in one outbound invalidation call. The cluster cache service creates one of these per
 * destination node, each holding the same packed payload, and the HTTP client asks it to build the
 * request.
 */
package net.rim.wica.ag.services.cache;

import net.rim.firefly.http.HttpClientHandler;
import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;

/**
 * HTTP client handler that posts a cache invalidation payload.
 */
class CacheInvalidationHttpClientHandler implements HttpClientHandler {

    /**
     * The packed CacheInvalidationMessage bytes. They are stored by reference, so every handler
     * made for one send shares the same array.
     */
    private byte[] _payload;

    public CacheInvalidationHttpClientHandler(byte[] payload) {
        _payload = payload;
    }

    // Fills in the request as a POST carrying the invalidation payload.
    public void getHttpRequest(HttpRequest httpRequest) throws Exception {
        httpRequest.setMethod(HttpMethod.POST);
        httpRequest.setBody(_payload);
    }

    // The response is ignored.
    public void receiveHttpResponse(HttpResponse httpResponse) throws Exception {
    }

    // Errors are ignored.
    public void onError(Throwable t) {
    }
}
