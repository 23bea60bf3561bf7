/*
 * Extends java.net.Proxy with optional credentials and copies the host name and port out of the
 * socket address at construction, so callers can read them without casting. EXCLUDE_PROXY_ARRAY
 * holds a single NO_PROXY entry for callers that need a direct-connection result in array form.
 */
package net.rim.wica.ag.services.httpproxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;

public class HttpProxy extends Proxy {

    public static final Proxy[] EXCLUDE_PROXY_ARRAY = { Proxy.NO_PROXY };

    public HttpProxy(Type type, SocketAddress sa) {
        this(type, sa, null, null);
    }

    public HttpProxy(Type type, SocketAddress sa, String username, String password) {
        super(type, sa);

        this.username = username;
        this.password = password;

        // Only an InetSocketAddress provides a host name and port.
        if (sa instanceof InetSocketAddress) {
            InetSocketAddress isa = (InetSocketAddress) sa;
            // getHostName may do a reverse name lookup when the address was created from a literal
            // IP.
            hostname = isa.getHostName();
            port = isa.getPort();
        } else {
            hostname = null;
            // -1 marks that no port is known.
            port = -1;
        }

    }

    /*
     * Methods to retrieve the username and password of this proxy.
     */
    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public void setActive(boolean flag) {
        isActive = flag;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    /**
     * Username and password stay null when the two-argument constructor is used.
     */
    private final String username;

    private final String password;

    private final String hostname;

    private final int port;

    private boolean isActive;

}
