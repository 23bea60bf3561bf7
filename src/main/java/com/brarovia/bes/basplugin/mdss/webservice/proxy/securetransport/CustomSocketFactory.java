/*
 * Opens the TLS sockets that commons-httpclient uses for the "https" protocol which
 * SecureAdminServiceLocator registers. Server certificates are checked by CustomTrustManager, so a
 * connection succeeds only to a server whose certificate a SLIP handshake has registered there.
 */
package com.brarovia.bes.basplugin.mdss.webservice.proxy.securetransport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class CustomSocketFactory implements SecureProtocolSocketFactory
{
    private SSLContext _sslContext;

    /**
     * The context is made on first use and trusts only what CustomTrustManager holds.
     */
    private synchronized SSLSocketFactory getSocketFactory() throws IOException
    {
        if (_sslContext == null)
        {
            try
            {
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(null, new TrustManager[] { CustomTrustManager.getInstance() }, null);
                _sslContext = ctx;
            }
            catch (GeneralSecurityException e)
            {
                throw new IOException("Unable to create SSL context: " + e);
            }
        }
        return _sslContext.getSocketFactory();
    }

    public Socket createSocket(String host, int port) throws IOException
    {
        return getSocketFactory().createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return getSocketFactory().createSocket(host, port, localAddress, localPort);
    }

    /**
     * Honours the connection timeout of the params; 0 means connect without a timeout.
     */
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
            HttpConnectionParams params) throws IOException
    {
        int timeout = (params == null) ? 0 : params.getConnectionTimeout();
        Socket socket = getSocketFactory().createSocket();
        socket.bind(new InetSocketAddress(localAddress, localPort));
        socket.connect(new InetSocketAddress(host, port), timeout);
        return socket;
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        return getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
