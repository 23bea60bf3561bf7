/*
 * Decides trust on inter-node SSL links by pinning to this server's own identity. The reference
 * certificate is the first entry of the chain fetched from the ServerKeyPairService on every
 * check. The peer's first certificate must be identical to it and must be within its validity
 * dates. Client and server checks apply the same rule, so both ends of a link must present the
 * same endpoint certificate. getAcceptedIssuers advertises that certificate, or nothing when it
 * cannot be read. Failures to read the key pair are logged with the peer's host and port.
 */
package net.rim.wica.ag.services.security.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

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
 * X509TrustManager interface implementation used between nodes.
 * 
 * A peer is trusted only if its endpoint certificate equals the endpoint
 * certificate of this server's own key pair and is currently valid.
 */
public class InterNodeX509TrustManagerImpl
    implements
        X509TrustManager
{
    private static final Log LOGGER = LogFactory.getLog(InterNodeX509TrustManagerImpl.class);

    // this is 'host:port' of a server we are communicating with
    private final String _host;
    /**
     * Host and port serve only to label log messages; no trust decision depends on them.
     */
    private final int _port;


    /**
     * Constructor.
     * 
     * @param host The host name of the peer that we are communicating with.
     * @param port The port number of the peer that we are communicating with.
     */
    public InterNodeX509TrustManagerImpl(String host, int port)
    {
        _host = host;
        _port = port;
    }


    /**
     * From X509TrustManager interface. 
     * 
     * Validates client certificate chain.
     */
    public void checkClientTrusted(X509Certificate[] x509CertificateChain, String authType)
        throws CertificateException
    {
        // Identical to checkServerTrusted; authType is ignored on both sides.
        checkCertificateChainTrusted(x509CertificateChain);
    }


    /**
     * From X509TrustManager interface. 
     * 
     * Validates server certificate chain.
     * 
     * @param x509CertificateChain The server certificate chain.
     * @param authType The authorization type.
     * 
     * @exception CertificateException Given certificate chain is not found or verified.
     */
    public void checkServerTrusted(X509Certificate[] x509CertificateChain, String authType)
        throws CertificateException
    {
        checkCertificateChainTrusted(x509CertificateChain);
    }


    /**
     * Throws a CertificateException when the given certificate chain is not 
     * found or not trusted.
     * 
     * @param x509CertificateChain The peer certificate chain.
     * 
     * @exception CertificateException Given certificate chain is not found or verified.
     */
    private void checkCertificateChainTrusted(X509Certificate[] x509CertificateChain)
        throws CertificateException
    {
        // A null or empty chain is rejected before any service lookup.
        if ((x509CertificateChain == null) ||
            (x509CertificateChain.length < 1))
        {
            throw new CertificateException("Certificate chain is not found");
        }

        // Only the endpoint certificate at index 0 is examined; intermediate and root certificates
        // in the peer chain play no part.
        X509Certificate endpointX509Certificate = x509CertificateChain[0];

        if (endpointX509Certificate == null)
        {
            throw new CertificateException("Endpoint certificate is not found");
        }

        // Get Server Key Pair Service.
        SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
        // The service and its chain are fetched afresh on every check rather than cached in this
        // object.
        ServerKeyPairService skps = ssf.createServerKeyPairService();

        try
        {
            // This server's own chain is the only reference; if it is null or empty, no peer can
            // be trusted.
            X509Certificate[] trustedX509CertificateChain = skps.getCertificateChain();

            if ((trustedX509CertificateChain == null) ||
                (trustedX509CertificateChain.length < 1))
            {
                throw new CertificateException("Trusted certificate chain is not found");
            }

            X509Certificate trustedEndpointX509Certificate = trustedX509CertificateChain[0];

            if (trustedEndpointX509Certificate == null)
            {
                throw new CertificateException("Trusted endpoint certificate is not found");
            }

            // Certificate.equals compares encoded forms, so the peer must present this exact
            // certificate, not merely one with the same subject or key.
            if (!trustedEndpointX509Certificate.equals(endpointX509Certificate))
            {
                throw new CertificateException("Certificate chain is not trusted");
            }

            // Check that the endpoint certificate is currently valid
            endpointX509Certificate.checkValidity();
        }
        catch (ServerKeyPairAccessException e)
        {
            // Key pair and chain access failures are logged, then rethrown as CertificateException
            // with the cause; the CertificateExceptions thrown inside the try, including expiry
            // from checkValidity, are not caught by these clauses and propagate unlogged.
            logSslServerKeyPairAccessError(e);
            throw new CertificateException(e);
        }
        catch (CertificateChainException e)
        {
            logSslServerKeyPairAccessError(e);
            throw new CertificateException(e);
        }
    }


    /**
     * From X509TrustManager interface. 
     * 
     * Obtain the endpoint certificate of this server's own key pair.
     * 
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     * 
     * @return Array holding the trusted endpoint certificate, or an empty array.
     */
    public X509Certificate[] getAcceptedIssuers()
    {
        // One of the branches below always assigns it, so callers never receive null.
        X509Certificate[] acceptedIssuers;

        // Get Server Key Pair Service.
        try
        {
            SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
            ServerKeyPairService skps = ssf.createServerKeyPairService();
            X509Certificate[] trustedX509CertificateChain = skps.getCertificateChain();

            // Same lookup as the trust check, but each missing piece yields an empty array instead
            // of an exception.
            if ((trustedX509CertificateChain != null) &&
                (trustedX509CertificateChain.length > 0))
            {
                X509Certificate trustedEndpointX509Certificate = trustedX509CertificateChain[0];

                if (trustedEndpointX509Certificate != null)
                {
                    // A one-element array: the server's own endpoint certificate is advertised as
                    // the only accepted issuer.
                    acceptedIssuers = new X509Certificate[1];
                    acceptedIssuers[0] = trustedEndpointX509Certificate;
                }
                else
                {
                    acceptedIssuers = new X509Certificate[0];
                }
            }
            else
            {
                acceptedIssuers = new X509Certificate[0];
            }
        }
        catch (ServerKeyPairAccessException e)
        {
            // Access errors are logged with host and port and reported as no accepted issuers.
            logSslServerKeyPairAccessError(e);
            acceptedIssuers = new X509Certificate[0];
        }
        catch (CertificateChainException e)
        {
            logSslServerKeyPairAccessError(e);
            acceptedIssuers = new X509Certificate[0];
        }

        return (acceptedIssuers);
    }


    /**
     * Logs a specified throwable that represents a SSL server key pair access error.
     * 
     * @param t The throwable to log.
     */
    private void logSslServerKeyPairAccessError(Throwable t)
    {
        LogMessage logMsg = LogUtil.createLogMessage(
            ErrorCode.SECURITY,
            ErrorCode.SECURITY_SSL_SERVER_KEY_PAIR_ACCESS_ERROR);
        // Host and port come from the constructor, so each log entry names the peer whose check
        // failed.
        logMsg.addParm(ErrorCode.PARM_HOST, _host);
        logMsg.addParm(ErrorCode.PARM_PORT, _port);
        logMsg.addException(t);
        LOGGER.warn(logMsg, t);
    }
}
