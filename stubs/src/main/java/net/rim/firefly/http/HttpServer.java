/*
 * Stand-in for the outside HTTP library's HttpServer (net.rim.firefly, which can't be had): a
 * plain HTTP server handing each request to a servlet, built on the JDK's
 * com.sun.net.httpserver server.
 */
package net.rim.firefly.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.rim.firefly.AcceptorFilter;
import net.rim.firefly.Server;
import net.rim.firefly.http.authentication.AuthenticationScheme;
import net.rim.firefly.http.authentication.SecurityRealm;
import net.rim.firefly.http.authentication.basic.BasicCredentials;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * An HTTP server. Each request is read whole, checked against the acceptor filter and the
 * security realm of the configuration, and handed to a servlet from the factory; the servlet's
 * response goes out when it calls complete().
 */
public class HttpServer implements Server
{
    /** How long stop() waits for open responses, in milliseconds. */
    private static final long STOP_TIMEOUT = 10000L;

    private final HttpServletFactory _servletFactory;
    private final HttpServerConfiguration _configuration;
    private com.sun.net.httpserver.HttpServer _server;
    private ExecutorService _executor;
    /** Requests received and not yet completed; guarded by this object. */
    private int _openExchanges;

    /**
     * A server with the default settings.
     */
    public HttpServer(HttpServletFactory servletFactory)
    {
        this(servletFactory, new HttpServerConfiguration(new HttpConfiguration()));
    }

    public HttpServer(HttpServletFactory servletFactory, HttpServerConfiguration configuration)
    {
        _servletFactory = servletFactory;
        _configuration = configuration;
    }

    HttpServerConfiguration getConfiguration()
    {
        return _configuration;
    }

    public synchronized void start(int port) throws IOException
    {
        if (_server != null) {
            throw new IllegalStateException("Server already started");
        }
        com.sun.net.httpserver.HttpServer server = createServer(new InetSocketAddress(port),
                _configuration.getServerSocketBacklog());
        _executor = Executors.newFixedThreadPool(Math.max(1, _configuration.getDefaultThreadPoolNumThreads()));
        server.setExecutor(_executor);
        server.createContext("/", new ExchangeHandler());
        server.start();
        _server = server;
    }

    /**
     * Creates the unstarted JDK server bound to the address.
     */
    com.sun.net.httpserver.HttpServer createServer(InetSocketAddress address, int backlog) throws IOException
    {
        return com.sun.net.httpserver.HttpServer.create(address, backlog);
    }

    /**
     * Stops the server, giving open responses up to ten seconds to complete.
     */
    public void stop() throws IOException
    {
        stop(STOP_TIMEOUT);
    }

    public void stop(long timeout) throws IOException
    {
        com.sun.net.httpserver.HttpServer server;
        synchronized (this) {
            server = _server;
            if (server == null) {
                return;
            }
            _server = null;
            long deadline = System.currentTimeMillis() + timeout;
            long remaining = timeout;
            try {
                while (_openExchanges > 0 && remaining > 0) {
                    wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        server.stop(0);
        _executor.shutdown();
    }

    /**
     * Called by a response once it has been sent.
     */
    synchronized void exchangeClosed()
    {
        _openExchanges--;
        notifyAll();
    }

    private synchronized void exchangeOpened()
    {
        _openExchanges++;
    }

    /**
     * Reads the body, refusing one longer than the configured maximum.
     */
    private byte[] readBody(InputStream in) throws IOException
    {
        int maxSize = _configuration.getMaxHttpMessageSize();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            if (body.size() + n > maxSize) {
                throw new HttpMessageTooLargeException(maxSize);
            }
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    /**
     * Applies the security realm: a request it protects must carry Basic credentials that it
     * authenticates (else 401 with a challenge for its realm) and authorizes (else 403).
     *
     * @return true if the request may be handed to the servlet; otherwise the response is sent
     */
    private boolean admit(HttpRequest request, HttpResponse response)
    {
        SecurityRealm realm = _configuration.getSecurityRealm();
        HttpMethod method = request.getMethod();
        String uri = request.getRequestUri();
        if (realm == null || !realm.authenticationRequired(method, uri)) {
            return true;
        }
        boolean basic = realm.chooseAuthenticationSchemes(method, uri).contains(AuthenticationScheme.BASIC);
        BasicCredentials credentials = basic ? parseBasic(request.getHeader("Authorization")) : null;
        if (credentials != null && realm.authenticate(method, uri, credentials)) {
            if (realm.authorize(method, uri, credentials.getUsername())) {
                return true;
            }
            response.setStatusCode(403);
            response.setStatusDescription("Forbidden");
        } else {
            response.setStatusCode(401);
            response.setStatusDescription("Unauthorized");
            if (basic) {
                response.setHeader("WWW-Authenticate",
                        "Basic realm=\"" + realm.getAuthenticationRealm(method, uri) + "\"");
            }
        }
        response.complete();
        return false;
    }

    /**
     * @return the credentials of an "Authorization: Basic ..." header, or null
     */
    private static BasicCredentials parseBasic(String authorization)
    {
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String userPass;
        try {
            userPass = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                    Charset.forName("ISO-8859-1"));
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = userPass.indexOf(':');
        if (colon < 0) {
            return null;
        }
        return new BasicCredentials(null, userPass.substring(0, colon), userPass.substring(colon + 1));
    }

    /**
     * Turns each exchange of the JDK server into a request and a response for a servlet.
     */
    private class ExchangeHandler implements HttpHandler
    {
        public void handle(HttpExchange exchange) throws IOException
        {
            InetAddress remoteAddress = exchange.getRemoteAddress().getAddress();
            AcceptorFilter filter = _configuration.getAcceptorFilter();
            if (filter != null && filter.reject(remoteAddress)) {
                // Closing an exchange that has sent nothing drops the connection.
                exchange.close();
                return;
            }
            exchangeOpened();
            HttpServlet servlet = _servletFactory.newServlet();
            HttpResponse response = new HttpResponse(HttpServer.this, exchange);
            try {
                HttpRequest request = new HttpRequest(HttpMethod.forRequest(exchange.getRequestMethod()),
                        exchange.getRequestURI().toString(), remoteAddress);
                for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                    for (String value : header.getValue()) {
                        request.addHeader(header.getKey(), value);
                    }
                }
                request.setBody(readBody(exchange.getRequestBody()));
                if (admit(request, response)) {
                    servlet.receive(request, response);
                }
            } catch (Throwable t) {
                servlet.onError(t);
                if (!response.isCompleted()) {
                    boolean tooLarge = t instanceof HttpMessageTooLargeException;
                    response.setStatusCode(tooLarge ? 413 : 500);
                    response.setStatusDescription(tooLarge ? "Request Entity Too Large" : "Internal Server Error");
                    response.complete();
                }
            }
        }
    }
}
