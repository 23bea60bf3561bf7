/*
 * Connects the admin web-service layer to the trust service and to the server key-pair service.
 * The trust service created in the constructor handles all certificate calls. Adding a certificate
 * writes the uploaded bytes to a temporary file for the trust service to read, and duplicate
 * aliases, duplicate subjects and invalid certificates become InvalidInputFault codes. Lookups
 * convert X509 certificates into web-service Certificate objects. Key-pair and CSR generation
 * require the common name to match the configured server host ignoring case, and they create a
 * fresh key-pair service on each call.
 */
package net.rim.wica.ag.application.admin.proxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import net.rim.wica.ag.application.admin.ws.AdminWSUtil;
import net.rim.wica.ag.application.admin.ws.CNMismatchFault;
import net.rim.wica.ag.application.admin.ws.Certificate;
import net.rim.wica.ag.application.admin.ws.InvalidCertificateFault;
import net.rim.wica.ag.application.admin.ws.InvalidInputFault;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ServerSettings;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.pki.CertificateChain;
import net.rim.wica.ag.services.security.pki.CertificateChainException;
import net.rim.wica.ag.services.security.pki.InvalidCertificateException;
import net.rim.wica.ag.services.security.pki.X509Name;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairService;
import net.rim.wica.ag.services.security.trust.DuplicateCertificateSubjectException;
import net.rim.wica.ag.services.security.trust.TrustService;
import net.rim.wica.ag.services.security.trust.TrustServiceException;

import org.apache.commons.logging.Log;

public class SecurityProxy
{
  /**
   * Trust service shared by every certificate method of this proxy.
   */
  private TrustService  _trustService;
  /**
   * Class-wide logger; info messages are built only when info logging is enabled.
   */
  private static Log _logger = LogFactory.getLog(SecurityProxy.class);

  public SecurityProxy()
  {

    _trustService = SecurityServiceFactory.getInstance().createTrustService();
  }

  /**
   * Add a certificate to the trusted list
   * 
   * @param certAlias -
   *          cert alias
   * @param cert -
   *          cert in byte[]
   */
  public void addCertificate(String certAlias, byte[] cert) throws AGException, InvalidInputFault
  {
    // Trimmed and lower-cased before both the duplicate check and storage, so "My Cert " and "my
    // cert" collide. A null alias throws NullPointerException here.
    String alias = certAlias.trim().toLowerCase();
    File certFile = null;

    // Checked before anything is written, so a duplicate alias never creates the file.
    if(isAliasExist(alias))
    {
      throw new InvalidInputFault(AdminWSUtil.CERT_ALIAS_DUPLICATE, "Alias exists in keystore, alias=" + alias);  
    }      
    
    try
    {
      try
      {
        // The trust service takes a File, so the bytes go to a uniquely named temporary file. The
        // finally block deletes it whatever the outcome.
        certFile = File.createTempFile("tempCert", null);
        FileOutputStream out = new FileOutputStream(certFile);
        try
        {
          out.write(cert);
        }
        finally
        {
          out.close();
        }
      }
      catch(IOException e)
      {
        throw new AGException(ErrorCode.ADMINWEB_ADD_CERT_ERROR, e);
      }

      try
      {
        _trustService.addTrustedCertificate(alias, certFile);
      }
      catch (TrustServiceException e)
      {
        // The trust service reports the specific failure as the cause; only the two causes below
        // get their own fault codes.
        Throwable cause = e.getCause();
        if (cause != null)
        {
          if(cause instanceof DuplicateCertificateSubjectException)
          {
            throw new InvalidInputFault(AdminWSUtil.CERT_DUPLICATE,
                cause.getMessage());  
          }

          if (cause instanceof InvalidCertificateException)
          {
            // This message uses the alias as the caller passed it, not the normalized form.
            throw new InvalidInputFault(AdminWSUtil.INVALID_CERT_FILE,
                "Certificate " + certAlias);              
          }
        }

        // throw out all others
        throw e;
      }

      // Reached only after the certificate was added without an exception.
      if(_logger.isInfoEnabled()) 
      {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME, ErrorCode.ADMINWEB_CERT_ADDED);
        logMsg.addParm(ErrorCode.PARM_ALIAS, alias);
        _logger.info(logMsg);
      }
    }
    finally
    {
      // Runs on success and on every exception above, including the faults raised for duplicate or
      // invalid certificates.
      if(certFile != null)
      {
        certFile.delete();
      }
    }
  }

  /**
   * Remove a certificate from the trusted list
   * 
   * @param alias -
   *          cert alias to be removed
   */
  public void removeCertificate(String alias) throws AGException
  {
    // Logging happens only if removal did not throw.
    _trustService.removeTrustedCertificate(alias);
    if(_logger.isInfoEnabled()) 
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME, ErrorCode.ADMINWEB_CERT_DELETED);
      logMsg.addParm(ErrorCode.PARM_ALIAS, alias);
      _logger.info(logMsg);
    }
  }

  /**
   * Get a certificate with the alias from the trusted list
   * 
   * @param alias -
   *          to find the certificate
   * @return certificate - the trusted cert with the alias
   */
  public Certificate getCertificate(String alias) throws AGException
  {
    // Returns null for an empty store, and getCert returns null for an alias not in the map. The
    // alias is not lower-cased here, so it must match the stored form.
    Map map = _trustService.getTrustedCertificateMap();
    if((map == null) || (map.size() == 0))
    {
      return null;
    }
    return getCert(alias, (X509Certificate) map.get(alias));
  }

  /**
   * Obtain all certificates in the trusted list
   * 
   * @return list of certificates
   */
  public Certificate[] findAllCertificates() throws AGException
  {
    Map map = _trustService.getTrustedCertificateMap();
    if((map == null) || (map.size() == 0))
    {
      return null;
    }

    // Sized from the map; the array order follows the map's key iteration.
    Certificate[] certs = new Certificate[map.size()];
    int i = 0;

    Iterator iterator = map.keySet().iterator();
    while(iterator.hasNext())
    {
      String alias = (String) iterator.next();

      certs[i] = getCert(alias, (X509Certificate) map.get(alias));
      i++;
    }
    return certs;
  }

  /**
   * Convert an X509 certificate to a Certificate
   */
  private Certificate getCert(String alias, X509Certificate cert)
  {
    // A null certificate, such as one from a missing alias, gives null.
    if(cert != null)
    {
      Certificate certificate = new Certificate();
      
      certificate.setAlias(alias);
      certificate.setIssuerDN(cert.getIssuerDN().getName());
      // BigInteger.longValue returns only the low-order 64 bits of the serial number.
      certificate.setSerialNumber(cert.getSerialNumber().longValue());
      certificate.setSigAlgName(cert.getSigAlgName());
      certificate.setSigAlgOID(cert.getSigAlgOID());
      certificate.setType(cert.getType());
      certificate.setVersion(cert.getVersion());
      
      // Each validity date gets its own Calendar instance rather than sharing one.
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(cert.getNotAfter().getTime());
      certificate.setNotAfter(calendar);
      
      calendar = Calendar.getInstance();
      calendar.setTimeInMillis(cert.getNotBefore().getTime());
      certificate.setNotBefore(calendar);
      return certificate;
    }
    return null;
  }

  /**
   * Check if the alias already existed
   * 
   * @param alias -
   *          alias
   * @return true - if the alias exists, false - otherwise
   */
  private boolean isAliasExist(String alias) throws AGException
  {
    // A null map counts as containing no aliases.
    Map map = _trustService.getTrustedCertificateMap();
    if((map != null) && map.containsKey(alias))
    {
      return true;
    }
    return false;
  }


  /**
   * Generate key pair for the server.
   */
  public void generateKeyPair(String cn, String o, String ou, String c,
      String st, String l, String algorithm, int keySize, int certificateValidityPeriodDays) 
      throws InvalidInputFault, CNMismatchFault, AGException
  {  
    // Make sure the algorithm is supported.
    if(!"RSA".equalsIgnoreCase(algorithm))
    {
      // Only RSA is accepted, matched ignoring case; a null algorithm is also rejected, since
      // equalsIgnoreCase(null) is false.
      throw new InvalidInputFault("Unsupported security algorithm: " + algorithm);
    }
    
    if(keySize != 1024)
    {
      // Only 1024 is accepted; a request for 2048 is rejected before any server settings are read.
      throw new InvalidInputFault("Unsupported key size: " + keySize);
    }
    
    // Make sure the CN equals the server host name
    ServerSettings  settings = AdminServiceFactory.createAdminService().getServerSettings();    
    // The CN must equal the configured server host ignoring case; a null cn throws
    // NullPointerException.
    if(!cn.equalsIgnoreCase(settings.getServerHost()))
    {
      throw new CNMismatchFault("CN mismatches with MDS-IS server name: " 
          + settings.getServerHost());
    }
    
    // Subject fields are passed in the order CN, O, OU, C, ST, L.
    X509Name subject = new X509Name(cn, o, ou, c, st, l);
    ServerKeyPairService sService = SecurityServiceFactory.getInstance().createServerKeyPairService();
    sService.generateKeyPair(subject, algorithm, keySize, certificateValidityPeriodDays);
  }

  /**
   * Generate certificate signing request.
   */
  public String generateBase64EncodedCsr(String cn, String o, String ou, String c,
      String st, String l) throws InvalidInputFault, CNMismatchFault,
      AGException
  {

    // Make sure the CN equals the server host name
    ServerSettings settings = AdminServiceFactory.createAdminService().getServerSettings();
    // Same host check as generateKeyPair; no algorithm or key size is validated for a CSR.
    if (!cn.equalsIgnoreCase(settings.getServerHost()))
    {
      throw new CNMismatchFault(
          "CN mismatches with MDS-IS server name: "
              + settings.getServerHost());
    }

    X509Name subject = new X509Name(cn, o, ou, c, st, l);

    ServerKeyPairService sService = SecurityServiceFactory.getInstance().createServerKeyPairService();
    return sService.generateBase64EncodedCsr(subject);
  }

  public void importCertificateChain(byte[] certificateChain)
      throws InvalidCertificateFault, AGException
  {

    // The settings are read and discarded; an exception from this read stops the import before the
    // chain is parsed.
    AdminServiceFactory.createAdminService().getServerSettings();

    ServerKeyPairService sService = SecurityServiceFactory.getInstance()
        .createServerKeyPairService();

    try
    {
      // A CertificateChainException from parsing or importing becomes InvalidCertificateFault
      // carrying its message.
      CertificateChain cert = new CertificateChain(certificateChain);
      sService.importCertificateChain(cert);
    } catch (CertificateChainException e)
    {
      throw new InvalidCertificateFault("Invalid certificate chain, "
          + e.getMessage());
    }
  }
}
