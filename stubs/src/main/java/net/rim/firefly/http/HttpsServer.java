/*
 * Stand-in for the outside HTTP library's HttpsServer (net.rim.firefly, which can't be had): the
 * HttpServer over TLS, built on the JDK's com.sun.net.httpserver.HttpsServer and JSSE.
 */
package net.rim.firefly.http;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

import net.rim.firefly.ssl.SSLConfiguration;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;

/**
 * An HttpServer that speaks TLS with the key and trust managers of the configuration's
 * SSLConfiguration, asking for or requiring client certificates as it says.
 */
public class HttpsServer extends HttpServer
{
    public HttpsServer(HttpServletFactory servletFactory, HttpServerConfiguration configuration)
    {
        super(servletFactory, configuration);
    }

    @Override
    com.sun.net.httpserver.HttpServer createServer(InetSocketAddress address, int backlog) throws IOException
    {
        final SSLConfiguration ssl = getConfiguration().getSslConfiguration();
        // A server's managers serve every peer, so no peer host is known when they are made.
        final SSLContext context = ssl.createSSLContext(null, address.getPort());
        com.sun.net.httpserver.HttpsServer server = com.sun.net.httpserver.HttpsServer.create(address, backlog);
        server.setHttpsConfigurator(new HttpsConfigurator(context) {
            @Override
            public void configure(HttpsParameters params)
            {
                // A server engine's parameters, so that the protocols are the server defaults of
                // the context's protocol family.
                SSLEngine engine = context.createSSLEngine();
                engine.setUseClientMode(false);
                SSLParameters parameters = engine.getSSLParameters();
                if (ssl.isRequireClientAuthentication()) {
                    parameters.setNeedClientAuth(true);
                } else if (ssl.isRequestClientAuthentication()) {
                    parameters.setWantClientAuth(true);
                }
                params.setSSLParameters(parameters);
            }
        });
        return server;
    }
}
