/*
 * Decides whether a peer's certificate chain is trusted in two stages. First, the subject CN of
 * the endpoint certificate must refer to the host this connection targets. Then the TrustService
 * verifies the whole chain. The name check accepts a case-insensitive text match or, failing that,
 * when the target and the CN are both numeric addresses, the same address. Client and server checks follow the same
 * path, and each failing step throws CertificateException with its own message. getAcceptedIssuers
 * exposes every certificate in the trust service's map, and trust-service errors are logged with
 * the peer's host and port.
 */
package net.rim.wica.ag.services.security.ssl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Map;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.pki.X509Name;
import net.rim.wica.ag.services.security.trust.TrustService;
import net.rim.wica.ag.services.security.trust.TrustServiceException;

import org.apache.commons.logging.Log;

/**
 * X509TrustManager interface implementation.
 * 
 * This SSL Trust Manager checks that the subject common name of the peer's
 * endpoint certificate matches the target host, and verifies the peer
 * certificate chain with the trust service.
 */
public class X509TrustManagerImpl
    implements
        X509TrustManager
{
    private static final Log LOGGER = LogFactory.getLog(X509TrustManagerImpl.class);

    // this is 'host:port' of a server we are communicating with
    private final String _host;
    /**
     * The host is compared with each endpoint CN; the port serves only log messages.
     */
    private final int _port;


    /**
     * Constructor.
     * 
     * @param host The host name of the peer that we are communicating with.
     * @param port The port number of the peer that we are communicating with.
     */
    public X509TrustManagerImpl(String host, int port)
    {
        // Refusing null here means _host is always non-null in the checks below.
        if (host == null)
        {
            throw new IllegalArgumentException();
        }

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
        // authType is not used; client and server chains go through identical checks.
        checkCertificateChainTrusted(x509CertificateChain);
    }


    /**
     * From X509TrustManager interface. 
     * 
     * Validates peer server certificate chain.
     * 
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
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
     * Throws a CertificateException when given certificate chain is not 
     * found or verified.
     * 
     * @param x509CertificateChain The peer certificate chain.
     * 
     * @exception CertificateException Given certificate chain is not found or verified.
     */
    private void checkCertificateChainTrusted(X509Certificate[] x509CertificateChain)
        throws CertificateException
    {
        // A null or empty chain fails at once.
        if ((x509CertificateChain == null) ||
            (x509CertificateChain.length < 1))
        {
            throw new CertificateException("Certificate chain is not found");
        }

        // Only index 0 is compared with the host; the full array goes to the trust service later.
        X509Certificate endpointX509Certificate = x509CertificateChain[0];

        if (endpointX509Certificate == null)
        {
            throw new CertificateException("Endpoint certificate is not found");
        }

        // Get Subject from Endpoint Certificate.
        X500Principal endpointSubject = endpointX509Certificate.getSubjectX500Principal();

        if (endpointSubject == null)
        {
            throw new CertificateException("Endpoint subject is not found");
        }

        // Get Subject Distinguished Name (DN) from Endpoint Certificate.
        String endpointSubjectDN = endpointSubject.getName();

        // getName returns the DN as a string, which X509Name parses below to extract the CN.
        if (endpointSubjectDN == null)
        {
            throw new CertificateException("Endpoint subject distinguished name (DN) is not found");
        }

        // Get Subject Common Name (CN) from Endpoint Certificate
        X509Name endpointSubjectDNX509Name = new X509Name(endpointSubjectDN);
        String endpointSubjectCN = endpointSubjectDNX509Name.getCommonName();

        // A DN without a CN fails here, before any name resolution.
        if (endpointSubjectCN == null)
        {
            throw new CertificateException("Endpoint subject common name (CN) is not found");
        }

        // Check that endpoint is indeed what we are communicating with
        if (!(targetMatchesEndpointSubjectCN(_host, endpointSubjectCN)))
        {
            // The message names both values, for example CN 'beta' against target 'alpha', so a
            // mismatch can be diagnosed from the log alone.
            throw new CertificateException("Endpoint subject common name does not match target address" +
                                           "(Endpoint subject CN: " + endpointSubjectCN +
                                           ", " +
                                           "Target address: " + _host + ")");
        }

        // Get Trust Service.
        SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
        // Reached only after the CN matched, so a name mismatch never consults the trust service.
        TrustService ts = ssf.createTrustService();

        try
        {
            // Use Trust Service to check if the certificate chain is trusted.
            boolean trusted = ts.verifyCertificateChain(x509CertificateChain);

            // A false result and a TrustServiceException both end in CertificateException, but
            // only the exception is logged.
            if (trusted == false)
            {
                // Certificate chain is not trusted.
                throw new CertificateException("Certificate chain is not trusted");
            }
        }
        catch (TrustServiceException e)
        {
            // Log the problem.
            logSslTrustAccessError(e);
            // The original trust-service exception is carried as the cause.
            throw new CertificateException(e);
        }
    }


    /**
     * Checks that target (host name string or IP literal string) matches with endpoint subject CN.
     * Ex. targetMatchesEndpointSubjectCN('Node1', 'node1') -> true
     *     targetMatchesEndpointSubjectCN('nODe1', 'Node1') -> true
     *     targetMatchesEndpointSubjectCN('localhost', 'Node1') -> false (a CN that is a host name must match
     *                                                                    the target as text)
     *     targetMatchesEndpointSubjectCN('10.9.0.2', '10.9.0.2') -> true
     *     targetMatchesEndpointSubjectCN('110:4430', '10.9.0.2') -> false
     */
    private boolean targetMatchesEndpointSubjectCN(String target,
                                                   String endpointSubjectCN)
    {
        // Guards the null case; this class's own caller always passes the non-null _host and a CN
        // already checked for null.
        if ((target == null) ||
            (endpointSubjectCN == null))
        {
            return (false);
        }

        // Starts false; only a text match or an address shared by both sides sets it to true.
        boolean nameMatches = false;

        // A case-insensitive text comparison settles the common case without any lookup.
        if (target.equalsIgnoreCase(endpointSubjectCN) == true)
        {
            nameMatches = true;
        }
        else if (isIpAddressLiteral(target) && isIpAddressLiteral(endpointSubjectCN))
        {
            try
            {
                // If target matches Endpoint Subject Common Name (CN) (the IP address case).
                InetAddress[] targetInetAdresses = InetAddress.getAllByName(target);
                // getAllByName parses a numeric address literal directly, without any name service.
                InetAddress[] escnInetAdresses = InetAddress.getAllByName(endpointSubjectCN);

                if ((targetInetAdresses != null) &&
                    (escnInetAdresses != null))
                {
                    // Both addresses are compared by text form, so two spellings of one IPv6
                    // address match.
                    for (InetAddress targetInetAddress : targetInetAdresses)
                    {
                        for (InetAddress escnInetAddress : escnInetAdresses)
                        {
                            String targetHostAddress = targetInetAddress.getHostAddress();
                            String escnHostAddress = escnInetAddress.getHostAddress();

                            if (targetHostAddress.equals(escnHostAddress))
                            {
                                nameMatches = true;
                                // This break leaves only the inner loop; the outer loop continues,
                                // but nameMatches is never reset, so the result stays true.
                                break;
                            }
                        }
                    }
                }
            }
            catch (UnknownHostException e)
            {
                // this is intended - just don't match anything
            }
        }

        // False when neither the text nor any address matched, including when either name failed
        // to resolve.
        return (nameMatches);
    }


    /**
     * Tells whether the given name is written as a numeric IPv4 or IPv6 address.
     */
    private static boolean isIpAddressLiteral(String name)
    {
        return (name.matches("\\d{1,3}(\\.\\d{1,3}){3}") || (name.indexOf(':') >= 0));
    }


    /**
     * From X509TrustManager interface. 
     * 
     * Obtain the list of certificate authority certificates that we trust.
     * 
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     * 
     * @return Array of certificates authority certificates.
     */
    public X509Certificate[] getAcceptedIssuers()
    {
        X509Certificate[] acceptedIssuers;

        // Get Trust Service.
        try
        {
            SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
            TrustService ts = ssf.createTrustService();

            // Only the map's values are used; its keys play no part in the result.
            Map<String, X509Certificate> certificateMap = ts.getTrustedCertificateMap();
            Collection<X509Certificate> values = certificateMap.values();
            // Sized to the collection so the loop fills every slot; the order follows the map's
            // iteration order.
            acceptedIssuers = new X509Certificate[values.size()];
            int i = 0;

            for (X509Certificate acceptedIssuer : values)
            {
                acceptedIssuers[i++] = acceptedIssuer;
            }
        }
        catch (TrustServiceException e)
        {
            // Log the problem.
            logSslTrustAccessError(e);
            // On trust-service failure the caller sees no accepted issuers rather than an
            // exception.
            acceptedIssuers = new X509Certificate[0];
        }

        return (acceptedIssuers);
    }


    /**
     * Logs a specified throwable that represents a SSL trust access error.
     * 
     * @param t The throwable to log.
     */
    private void logSslTrustAccessError(Throwable t)
    {
        // Uses the trust access error code, not the key-pair code used by the other managers, with
        // host and port attached.
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SECURITY, ErrorCode.SECURITY_SSL_TRUST_ACCESS_ERROR);
        logMsg.addParm(ErrorCode.PARM_HOST, _host);
        logMsg.addParm(ErrorCode.PARM_PORT, _port);
        logMsg.addException(t);
        LOGGER.warn(logMsg, t);
    }
}
