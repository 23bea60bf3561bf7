/*
 * Answers every key-selection question the SSL layer asks with one fixed alias, on both
 * socket-based and engine-based connections, for client and server roles alike. The chain and
 * private key lookups ignore the alias they receive. They fetch fresh values from the
 * ServerKeyPairService on each call. When the key pair cannot be read, the problem is logged and
 * null is returned, so the handshake gets no credentials from this manager.
 */
package net.rim.wica.ag.services.security.ssl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.pki.CertificateChainException;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairAccessException;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairService;

import org.apache.commons.logging.Log;

/**
 * X509ExtendedKeyManager implementation that always offers this server's
 * own key pair, for both client and server sides of a connection.
 */
public class X509KeyManagerImpl
    extends 
        X509ExtendedKeyManager
{
    /*
     * Alias of the single server key pair, returned for every alias request.
     */
    private static final String SERVER_CERTIFICATE_ALIAS = "server";

    private static final Log LOGGER = LogFactory.getLog(X509KeyManagerImpl.class);

    /**
     * Constructor.
     * 
     * @param host The host name of the peer that we are communication with.
     * @param port The port number of the peer that we are communication with.
     */
    public X509KeyManagerImpl(String host, int port)
    {
    }

    /** 
     * From X509ExtendedKeyManager interface.
     * 
     * Always returns the server alias.
     * 
     * @param keyType Key type.
     * @param issuers List of trusted issuers.
     * 
     * @return Statically generated client alias.
     */
    public String [] getClientAliases(String keyType, Principal[] issuers) 
    {
        // Returns a one-element array whatever keyType or issuers were asked for; the key type is
        // not compared with the actual key.
        return new String [] { SERVER_CERTIFICATE_ALIAS };
    }
    
    /** 
     * From X509ExtendedKeyManager interface.
     * 
     * Always returns the server alias.
     * 
     * @param keyTypes Key types.
     * @param issuers List of trusted issuers.
     * @param socket Socket instance.
     * 
     * @return Statically generated client alias.
     */
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) 
    {
        // keyTypes, issuers and socket are all ignored, so the same alias is offered to every
        // peer.
        return SERVER_CERTIFICATE_ALIAS;
    }
    
    /** 
     * From X509ExtendedKeyManager interface.
     * 
     * Returns the list of server aliases.
     * 
     * @param keyType Key type.
     * @param issuers List of trusted issuers (not used).
     * 
     * @return Statically generated server alias.
     */
    public String[] getServerAliases(String keyType, Principal[] issuers)
    {
        // Same single alias as the client side, because both roles use one key pair.
        return new String[] { SERVER_CERTIFICATE_ALIAS };
    }

    /** 
     * From X509ExtendedKeyManager interface.
     * 
     * Choose server alias, which is itself "server".
     * 
     * @param keyType Key type.
     * @param issuers List of trusted issuers (not used).
     * @param socket Socket instance.
     * 
     * @return Statically generated server alias.
     */
    public String chooseServerAlias(String keyType, 
                                    Principal[] issuers, 
                                    Socket socket)
    {
        // Never null, so this manager always claims to have a key for the server role.
        return SERVER_CERTIFICATE_ALIAS;
    }
    
    /**
     * SSLEngine-based connections get the same alias as socket-based ones.
     */
    public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine sslEngine) 
    {
        return SERVER_CERTIFICATE_ALIAS;
    }

    /**
     * Mirrors chooseServerAlias for SSLEngine-based connections.
     */
    public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine sslEngine) 
    {
        return SERVER_CERTIFICATE_ALIAS;
    }
    
    /** 
     * From X509ExtendedKeyManager interface.
     * 
     * Returns server certificate chain
     *
     * @see net.rim.wica.ag.services.security.serverkey.ServerKeyPairService#getCertificateChain()
     * 
     * @param alias This is the alias name associated with the requested certificate/key pair
     * 
     * @return server certificate chain or null
     */
    public X509Certificate[] getCertificateChain(String alias) 
    {
        // The alias is not consulted; any value, including an unknown one, yields the server's
        // chain.
        SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
        ServerKeyPairService keyPairService = ssf.createServerKeyPairService();

        // Stays null if either exception below is thrown, and that null is what the caller
        // receives.
        X509Certificate[] certificateChain = null; 
        
        try {
            certificateChain = keyPairService.getCertificateChain();
        } catch (ServerKeyPairAccessException e) {
            // Both failure types are logged the same way, then swallowed.
            logServerKeyPairAccessProblem(e);
        } catch (CertificateChainException e) {
            logServerKeyPairAccessProblem(e);
        }

        return certificateChain;
    }
    
    /** 
     * From X509ExtendedKeyManager interface.
     * 
     * Returns private key
     *
     * @see net.rim.wica.ag.services.security.serverkey.ServerKeyPairService#getPrivateKey()
     * 
     * @param alias This is the alias name associated with the private key
     * 
     * @return private key or null
     */
    public PrivateKey getPrivateKey(String alias)
    {
        // As in getCertificateChain, the alias is ignored and the key is fetched afresh.
        SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
        ServerKeyPairService keyPairService = ssf.createServerKeyPairService();

        // Null on failure, so the caller gets no key rather than an exception.
        PrivateKey pk = null;

        try
        {
            // Only ServerKeyPairAccessException needs handling here; no chain is read, so no
            // CertificateChainException arises.
            pk = keyPairService.getPrivateKey();
        }
        catch (ServerKeyPairAccessException e)
        {
            logServerKeyPairAccessProblem(e);
        }

        return pk;
    }
    
    /**
     * No host or port is added, since this class keeps neither.
     */
    private void logServerKeyPairAccessProblem(Throwable t)
    {
        LogMessage logMsg = LogUtil.createLogMessage(
            ErrorCode.SECURITY,
            ErrorCode.SECURITY_SSL_SERVER_KEY_PAIR_ACCESS_ERROR);
        logMsg.addException(t);
        LOGGER.warn(logMsg, t);    
    }
}
