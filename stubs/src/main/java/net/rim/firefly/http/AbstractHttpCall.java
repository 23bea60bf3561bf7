/*
 * Part of the stand-in for the outside HTTP library (net.rim.firefly, which can't be had): one
 * request/response exchange of a call, sent with commons-httpclient, answering Basic and NTLM
 * challenges of the target or proxy with credentials from the call's credentials provider.
 */
package net.rim.firefly.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import net.rim.firefly.ConnectionTimeoutException;
import net.rim.firefly.IOTimeoutException;
import net.rim.firefly.http.authentication.AuthenticationScheme;
import net.rim.firefly.http.authentication.HttpCredentialsProvider;
import net.rim.firefly.http.authentication.HttpCredentialsRequestor;
import net.rim.firefly.http.authentication.basic.BasicCredentials;
import net.rim.firefly.http.authentication.ntlm.NtlmCredentials;
import net.rim.firefly.ssl.SSLConfiguration;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.commons.httpclient.util.URIUtil;

/**
 * What HttpCall and BlockingHttpCall share: the target, proxy, credentials provider and the
 * exchange itself.
 */
abstract class AbstractHttpCall
{
    /**
     * Challenges answered per endpoint before the challenged response is returned as it is; an
     * NTLM handshake takes two.
     */
    private static final int MAX_CHALLENGES = 6;
    private static final Charset ASCII = Charset.forName("US-ASCII");

    private final HttpClient _client;
    private final URL _url;
    private final HttpState _state;
    URL _proxyUrl;
    private HttpCredentialsProvider _credentialsProvider;

    AbstractHttpCall(HttpClient client, URL url, HttpState state)
    {
        _client = client;
        _url = url;
        _state = state;
    }

    HttpClient getClient()
    {
        return _client;
    }

    /**
     * @param credentialsProvider asked for credentials when the target or a proxy challenges
     */
    public void setCredentialsProvider(HttpCredentialsProvider credentialsProvider)
    {
        _credentialsProvider = credentialsProvider;
    }

    /**
     * Sends the request and reads the response, answering authentication challenges on the way.
     *
     * @throws ConnectionTimeoutException if no connection was made in time
     * @throws IOTimeoutException if the peer did not answer in time
     * @throws HttpMessageTooLargeException if the response body is larger than allowed
     * @throws java.net.ProtocolException if the peer broke the HTTP protocol
     */
    HttpResponse exchange(HttpRequest request) throws IOException
    {
        HttpClientConfiguration configuration = _client.getConfiguration();
        SimpleHttpConnectionManager connections = new SimpleHttpConnectionManager();
        connections.getParams().setConnectionTimeout((int) configuration.getConnectionTimeout());
        connections.getParams().setSoTimeout((int) configuration.getIoTimeout());
        org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient(connections);
        client.setState(_state);

        HostConfiguration host = new HostConfiguration();
        int port = _url.getPort() == -1 ? _url.getDefaultPort() : _url.getPort();
        if ("https".equalsIgnoreCase(_url.getProtocol())) {
            SslSocketFactory factory = new SslSocketFactory(configuration.getSslConfiguration(), _url.getHost(), port);
            host.setHost(_url.getHost(), port, new Protocol("https", (ProtocolSocketFactory) factory, 443));
        } else {
            host.setHost(_url.getHost(), port, _url.getProtocol());
        }
        if (_proxyUrl != null) {
            host.setProxy(_proxyUrl.getHost(), _proxyUrl.getPort() == -1 ? 80 : _proxyUrl.getPort());
        }
        String path = _url.getFile().length() == 0 ? "/" : _url.getFile();
        try {
            new URI(path, true);
        } catch (URIException e) {
            // Escaped as an HTTP client does, e.g. a space as %20; a path already escaped stays.
            path = URIUtil.encodePathQuery(path);
        }

        // Index 0 is the target, 1 the proxy.
        String[] authorization = new String[2];
        int[] challenges = new int[2];
        try {
            while (true) {
                HttpResponse response = send(client, host, path, request, authorization);
                int status = response.getStatusCode();
                int endpoint = status == 401 ? 0 : status == 407 ? 1 : -1;
                if (endpoint < 0 || _credentialsProvider == null || ++challenges[endpoint] > MAX_CHALLENGES) {
                    return response;
                }
                String answer = answerChallenge(endpoint == 0 ? EndpointType.TARGET : EndpointType.PROXY,
                        response.getHeaders(endpoint == 0 ? "WWW-Authenticate" : "Proxy-Authenticate"));
                if (answer == null) {
                    return response;
                }
                authorization[endpoint] = answer;
            }
        } catch (ConnectTimeoutException e) {
            throw new ConnectionTimeoutException(e);
        } catch (SocketTimeoutException e) {
            throw new IOTimeoutException(e);
        } catch (HttpException e) {
            java.net.ProtocolException protocolException = new java.net.ProtocolException(e.getMessage());
            protocolException.initCause(e);
            throw protocolException;
        } finally {
            connections.shutdown();
        }
    }

    /**
     * Sends the request once, with the Authorization and Proxy-Authorization values given.
     */
    private HttpResponse send(org.apache.commons.httpclient.HttpClient client, HostConfiguration host,
            String path, HttpRequest request, String[] authorization) throws IOException
    {
        final String methodName = request.getMethod().getName();
        EntityEnclosingMethod method = new EntityEnclosingMethod(path) {
            @Override
            public String getName()
            {
                return methodName;
            }
        };
        try {
            method.setDoAuthentication(false);
            // The callers choose for themselves whether to try again, e.g. through another proxy.
            method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));
            for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
                for (String value : header.getValue()) {
                    method.addRequestHeader(header.getKey(), value);
                }
            }
            if (authorization[0] != null) {
                method.setRequestHeader("Authorization", authorization[0]);
            }
            if (authorization[1] != null) {
                method.setRequestHeader("Proxy-Authorization", authorization[1]);
            }
            if (request.getBody().length > 0) {
                method.setRequestEntity(new ByteArrayRequestEntity(request.getBody()));
            }
            client.executeMethod(host, method);

            HttpResponse response = new HttpResponse(method.getStatusCode(), method.getStatusText());
            for (Header header : method.getResponseHeaders()) {
                response.addHeader(header.getName(), header.getValue());
            }
            response.setBody(readBody(method.getResponseBodyAsStream()));
            return response;
        } finally {
            method.releaseConnection();
        }
    }

    private byte[] readBody(InputStream in) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            int maxSize = _client.getConfiguration().getMaxHttpMessageSize();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                if (body.size() + n > maxSize) {
                    throw new HttpMessageTooLargeException(maxSize);
                }
                body.write(buffer, 0, n);
            }
        }
        return body.toByteArray();
    }

    /**
     * Works out the next Authorization (or Proxy-Authorization) value for a challenged response:
     * for NTLM the negotiate message, then on the server's challenge message the authenticate
     * message with the provider's credentials; for Basic the provider's credentials. NTLM is
     * preferred when both are offered.
     *
     * @return the header value, or null if there is none to send (no known scheme, or no
     *         credentials)
     */
    private String answerChallenge(EndpointType endpoint, List<String> challenges) throws IOException
    {
        String basic = null;
        for (String challenge : challenges) {
            String scheme = challenge.trim().split("\\s+", 2)[0];
            if ("NTLM".equalsIgnoreCase(scheme)) {
                String token = challenge.trim().substring(4).trim();
                if (token.length() == 0) {
                    return "NTLM " + Base64.getEncoder().encodeToString(NtlmCredentials.createNegotiateMessage());
                }
                byte[] nonce;
                try {
                    nonce = NtlmCredentials.getNonce(Base64.getDecoder().decode(token));
                } catch (IllegalArgumentException e) {
                    return null;
                }
                NtlmCredentials credentials = (NtlmCredentials) requestCredentials(AuthenticationScheme.NTLM, endpoint, nonce);
                return credentials == null ? null
                        : "NTLM " + Base64.getEncoder().encodeToString(credentials.createAuthenticateMessage());
            }
            if ("Basic".equalsIgnoreCase(scheme)) {
                basic = challenge;
            }
        }
        if (basic == null) {
            return null;
        }
        BasicCredentials credentials = (BasicCredentials) requestCredentials(AuthenticationScheme.BASIC, endpoint,
                basic.getBytes(ASCII));
        return credentials == null ? null : credentials.toHeaderValue();
    }

    /**
     * Asks the provider and waits for its answer, which may come from another thread.
     *
     * @return the credentials, or null if the provider cancelled or gave the other scheme's
     */
    private Object requestCredentials(AuthenticationScheme scheme, EndpointType endpoint, byte[] challenge)
            throws IOException
    {
        CredentialsRequest request = new CredentialsRequest();
        _credentialsProvider.getCredentials(scheme, endpoint, request, challenge);
        Object credentials = request.await();
        boolean fits = scheme == AuthenticationScheme.NTLM ? credentials instanceof NtlmCredentials
                : credentials instanceof BasicCredentials;
        return fits ? credentials : null;
    }

    /**
     * Holds the provider's first answer for the waiting call.
     */
    private static class CredentialsRequest implements HttpCredentialsRequestor
    {
        private boolean _answered;
        private Object _credentials;

        public void setTargetBasicCredentials(BasicCredentials credentials)
        {
            answer(credentials);
        }

        public void setProxyBasicCredentials(BasicCredentials credentials)
        {
            answer(credentials);
        }

        public void setTargetNtlmCredentials(NtlmCredentials credentials)
        {
            answer(credentials);
        }

        public void setProxyNtlmCredentials(NtlmCredentials credentials)
        {
            answer(credentials);
        }

        public void cancelAuthentication()
        {
            answer(null);
        }

        private synchronized void answer(Object credentials)
        {
            if (!_answered) {
                _answered = true;
                _credentials = credentials;
                notifyAll();
            }
        }

        synchronized Object await() throws IOException
        {
            try {
                while (!_answered) {
                    wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new java.io.InterruptedIOException("Interrupted while waiting for credentials");
            }
            return _credentials;
        }
    }

    /**
     * Opens TLS connections with a context from the call's SSLConfiguration for this target.
     */
    private static class SslSocketFactory implements SecureProtocolSocketFactory
    {
        private final SSLSocketFactory _factory;

        SslSocketFactory(SSLConfiguration configuration, String host, int port) throws IOException
        {
            try {
                SSLContext context = configuration == null ? SSLContext.getDefault()
                        : configuration.createSSLContext(host, port);
                _factory = context.getSocketFactory();
            } catch (java.security.GeneralSecurityException e) {
                throw new javax.net.ssl.SSLException(e);
            }
        }

        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
        {
            return _factory.createSocket(socket, host, port, autoClose);
        }

        public Socket createSocket(String host, int port) throws IOException
        {
            return _factory.createSocket(host, port);
        }

        public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException
        {
            return _factory.createSocket(host, port, localAddress, localPort);
        }

        public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
                HttpConnectionParams params) throws IOException
        {
            Socket socket = _factory.createSocket();
            socket.bind(new InetSocketAddress(localAddress, localPort));
            try {
                socket.connect(new InetSocketAddress(host, port), params.getConnectionTimeout());
            } catch (SocketTimeoutException e) {
                socket.close();
                throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
            }
            return socket;
        }
    }
}
