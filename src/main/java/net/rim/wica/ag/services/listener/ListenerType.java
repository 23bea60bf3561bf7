/*
 * Fixed set of five listener kinds, each built once at class initialisation with its transport
 * properties: whether it can be stopped, whether it uses SSL, whether it asks clients for X.509
 * certificates, and which factories supply its keys and trust. NOTIFICATION and SERVER are plain;
 * SECURE_SERVER and SECURE_NOTIFICATION use SSL with a key manager only; INTER_NODE uses SSL with
 * client authentication and also has a trust manager. The constructor is private, so these five
 * are the only instances, and since equals and hashCode are not overridden, map and set lookups
 * compare by identity. getAll returns them as a fresh set for callers that visit every type.
 */
package net.rim.wica.ag.services.listener;

import java.util.HashSet;
import java.util.Set;

import net.rim.firefly.ssl.KeyManagerFactory;
import net.rim.firefly.ssl.TrustManagerFactory;
import net.rim.wica.ag.services.security.ssl.InterNodeX509TrustManagerFactory;
import net.rim.wica.ag.services.security.ssl.X509KeyManagerFactory;

/**
 * This class defines different types of listeners available to the AG. The AG uses different ports to receive 
 * different types of HTTP requests.
 */
public class ListenerType {

    /**
     * Notification listener.
     */
    public static final ListenerType NOTIFICATION = new ListenerType(0, "NotificationListener",
            true, false, false, null, null);

    /**
     * Server listener.
     */
    public static final ListenerType SERVER = new ListenerType(1, "ServerListener",
            true, false, false, null, null);

    /**
     * Secure server listener.
     */
    public static final ListenerType SECURE_SERVER = new ListenerType(2, "SecureServerListener",
            true, true, false, new X509KeyManagerFactory(), null);

    /**
     * Inter node listener.
     */
    public static final ListenerType INTER_NODE = new ListenerType(3, "InterNodeListener",
            true, true, true, new X509KeyManagerFactory(), new InterNodeX509TrustManagerFactory());

    /**
     * Secure notification listener.
     */
    public static final ListenerType SECURE_NOTIFICATION = new ListenerType(4, "SecureNotificationListener",
            true, true, false, new X509KeyManagerFactory(), null);

    /**
     * The id number associated to a listener type.
     */
    private final int _id;

    /**
     * Textual description of a listener type.
     */
    private final String _description;

    /**
     * Flag: is this listener type secure?
     */
    private final boolean _secure;

    /**
     * Flag: is this listener stoppable?
     */
    private final boolean _stoppable;

    /**
     * Flag: should this listener enable X.509 client authentication? No effect if _secure == false.
     */
    private final boolean _enableSslClientAuthentication;

    /**
     * Supplies the X.509 key store of this listener transport. No effect if _secure == false.
     */
    private final KeyManagerFactory _keyManagerFactory;

    /**
     * Supplies the X.509 trust store of this listener transport. No effect if
     * _enableSslClientAuthentication == false
     */
    private final TrustManagerFactory _trustManagerFactory;

    /**
     * Constructs a listener type with the given id and description.
     * @param id
     *            the id number associated to a listener type
     * @param description
     *            the textual description
     * @param stoppable
     *            the flag: stoppable or not
     * @param secure
     *            the flag: secure or not
     * @param enableSslClientAuthentication
     *            the flag: SSL client authentication or not
     * @param keyManagerFactory
     *            the <code>KeyManagerFactory</code> object
     * @param trustManagerFactory
     *            the <code>TrustManagerFactory</code> object
     */
    private ListenerType(int id, String description,
            boolean stoppable, boolean secure, boolean enableSslClientAuthentication,
            KeyManagerFactory keyManagerFactory, TrustManagerFactory trustManagerFactory) {
        // Parameters arrive as stoppable, secure, client-auth, which differs from the field
        // declaration order, so a new constant must follow the parameter order.
        _id = id;
        _description = description;
        _secure = secure;
        _stoppable = stoppable;
        _enableSslClientAuthentication = enableSslClientAuthentication;
        // Either factory may be null; the constants pass null wherever the matching flag is false.
        _keyManagerFactory = keyManagerFactory;
        _trustManagerFactory = trustManagerFactory;
    }

    /**
     * Retrieves the id number associated to this listener type.
     * @return the id number
     */
    public int getId() {
        // Ids 0 to 4 are set by hand in the constants and play no part in equality.
        return _id;
    }

    /**
     * Retrieves the textual description of this listener type.
     * @return the textual description
     */
    public String getDescription() {
        return _description;
    }

    /**
     * Checks whether this listener uses the secure version of HTTP transfer (SSL).
     * @return <code>true</code> if this listener uses the secure version of HTTP transfer, <code>false</code> 
     *         otherwise
     */
    public boolean isSecure() {
        return _secure;
    }

    /**
     * Checks whether this listener is stoppable.
     * @return <code>true</code> if this listener is stoppable, <code>false</code> otherwise
     */
    public boolean isStoppable() {
        // Read by ListenerServiceImpl.handleStop to decide which listeners it closes.
        return _stoppable;
    }

    /**
     * Checks whether X509 client authentication is enabled.
     * @return <code>true</code> if X509 client authentication is enabled, <code>false</code> otherwise
     */
    public boolean sslClientAuthenticationEnabled() {
        return _enableSslClientAuthentication;
    }

    /**
     * Retrieves the X509 key store of this listener transport.
     * @return the <code>KeyManagerFactory</code> object
     */
    public KeyManagerFactory getKeyManagerFactory() {
        // Null for NOTIFICATION and SERVER, so check isSecure before using it.
        return _keyManagerFactory;
    }

    /**
     * Retrieves the X509 trust store of this listener transport. 
     * @return the <code>TrustManagerFactory</code> object
     */
    public TrustManagerFactory getTrustManagerFactory() {
        // Non-null only for INTER_NODE, the one type with client authentication enabled.
        return _trustManagerFactory;
    }

    /**
     * Retrieves a new set of all possible listener types.
     * @return a set of listener types
     */
    public static Set<ListenerType> getAll() {
        // A new set on each call, so a caller may change it without affecting others; as a
        // HashSet, its iteration order is not the order of the adds.
        Set<ListenerType> all = new HashSet<ListenerType>();

        all.add(NOTIFICATION);
        all.add(SECURE_NOTIFICATION);
        all.add(SERVER);
        all.add(SECURE_SERVER);
        all.add(INTER_NODE);

        return all;
    }
}
