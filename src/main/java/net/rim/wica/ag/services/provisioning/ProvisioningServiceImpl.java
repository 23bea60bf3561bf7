/*
 * Provisions wiclets for the service. On start it registers a WirelessBundleRetrievalListener
 * under the provisioning URI prefix and deploys every preset .jar found under the configured
 * bundles directory. A provisioning request first looks the wiclet up through the application
 * service. Only when the lookup reports it missing does the request fetch the bundle, remove its
 * protection if present, verify its signatures and vendor, strip it into a wireless bundle and
 * store it as a new wiclet. Both provisioning methods loop until a wiclet is found or created,
 * then return a reference whose URL is the configured provisioning URL prefix followed by the
 * bundle URI.
 */
package net.rim.wica.ag.services.provisioning;

import java.io.File;
import java.util.List;
import java.util.Set;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.file.FileTransferException;
import net.rim.wica.ag.base.file.FileTransferUtil;
import net.rim.wica.ag.base.file.FileUtil;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceException;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.MappingLoadException;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.application.WicletDuplicateException;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.listener.ListenerService;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.listener.ListenerType;
import net.rim.wica.ag.services.provisioning.http.WirelessBundleRetrievalHandler;
import net.rim.wica.ag.services.provisioning.http.WirelessBundleRetrievalListener;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.VendorMismatchException;
import net.rim.wica.ag.services.security.bundle.BundleSecurityAttributes;
import net.rim.wica.ag.services.security.pki.Signer;
import net.rim.wica.ag.services.security.trust.InvalidJarException;
import net.rim.wica.ag.services.security.trust.InvalidJarSignatureException;
import net.rim.wica.ag.services.security.trust.TrustService;
import net.rim.wica.ag.services.security.trust.TrustServiceException;
import net.rim.wica.bundle.BundleScrambleException;
import net.rim.wica.bundle.BundleUtil;
import net.rim.wica.common.ReservedWicletConstants;

import org.apache.commons.logging.Log;

/**
 * Concrete implementation of the {@link net.rim.wica.ag.services.provisioning.ProvisioningService} interface.
 */
class ProvisioningServiceImpl extends AbstractManagedService
   implements ProvisioningService
{
   //********************************************************************************
   // Class Members
   //********************************************************************************

   private final static ProvisioningServiceImpl INSTANCE = new ProvisioningServiceImpl();

   //********************************************************************************
   // Methods
   //********************************************************************************

   /**
    * Retrieves a singleton instance of the service.
    */
   public static ProvisioningServiceImpl getInstance()
   {
      // The single instance is created eagerly when the class loads, so every caller shares the
      // same configuration and started flag.
      return INSTANCE;
   }

   //********************************************************************************
   // Private Constructor
   //********************************************************************************

   private ProvisioningServiceImpl()
   {
      // empty
   }

   //********************************************************************************
   // AbstractManagedService Overrides
   //********************************************************************************

    @Override
    public void handleStart() throws ProvisioningConfigurationException
    {
        // Repeated starts are ignored once a start has finished. The flag is set only at the end,
        // so a start that throws leaves it false, and the next start repeats listener registration
        // and preset provisioning.
        if (!_initialized)
        {
            _config = new ProvisioningConfiguration();
            ListenerService listenerService = ListenerServiceFactory.getListenerService();
            WirelessBundleRetrievalHandler bundleRetrievalHandler = new WirelessBundleRetrievalHandler();
            WirelessBundleRetrievalListener listener = new WirelessBundleRetrievalListener(bundleRetrievalHandler);  
            // The listener is registered before any preset bundle is deployed, under the URI
            // prefix read from the configuration just created.
            listenerService.registerListener(ListenerType.SERVER, _config.getProvisioningUriPrefix(), listener);
            try
            {
                AdminService adminService = AdminServiceFactory.createAdminService();
                // The reload flag in the server settings is cleared before the presets are
                // provisioned, so this start consumes the request even if some presets later fail.
                // The local copy still drives this run.
                boolean reloadReservedWicletsMapping = adminService.getServerSettings().reloadMapping();
                if (reloadReservedWicletsMapping)
                {
                    adminService.clearReloadMapping();
                }
                // Failures of individual preset bundles are logged inside this call rather than
                // thrown, so they do not stop the service from starting.
                provisionPresetWiclets(reloadReservedWicletsMapping);
            }
            catch (AdminException e)
            {
                // Admin errors while reading or clearing the reload flag fail the start as a
                // configuration exception, leaving the started flag false.
                throw new ProvisioningConfigurationException(e);
            }
            _initialized = true;
        }
    }

   /**
    * Does nothing.
    */
   @Override
   public void handleStop() throws Exception
   {
      // do nothing
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getServiceName()
   {
      return "ProvisioningService";
   }

   /**
    * Walks the bundles directory recursively and provisions each regular file whose name ends in
    * ".jar". The match is case-sensitive, so a file named X.JAR is skipped. A BundleUriException
    * or ProvisioningException for one file is logged with that file's path and the loop moves on,
    * so one bad bundle does not stop the rest.
    */
   private void provisionPresetWiclets(boolean reloadReservedWicletsMapping)
   {
       String bundlesDirectoryFullPath = _config.getBundlesDirectoryFullPath();
       File bundlesDir = new File(bundlesDirectoryFullPath);
       List<File> files = FileUtil.recursiveList(bundlesDir);
       for (File file : files) {
           if (file.isFile() && file.getName().endsWith(".jar")) {
               String bundleAbsolutePath = file.getAbsolutePath();
               try {
                   provisionPresetWiclet(bundleAbsolutePath, reloadReservedWicletsMapping);
               }
               catch (BundleUriException e) {
                   logPresetApplicationDeploymentFailure(bundleAbsolutePath, e);
               } catch (ProvisioningException e) {
                   logPresetApplicationDeploymentFailure(bundleAbsolutePath, e);
               }
           }
       }
   }

    /**
     * Derives the wiclet URI, version and locale from the file's path relative to the configured
     * bundles directory, then provisions it from a file URL with no vendor and no dedicated URL.
     * For example, with bundles directory "bundles" and path "/data/bundles/a/b.jar", lastIndexOf
     * finds "bundles/" at 6, the start index is 6 + 7 + 1 = 14, and the relative path is
     * "a/b.jar". A path without that directory, one where it sits at index 0, or one with nothing
     * after the separator is skipped without any log.
     */
    private void provisionPresetWiclet(String bundleAbsolutePath, boolean reloadReservedWicletsMapping)
        throws BundleUriException, ProvisioningException
    {
        String bundlesDir = _config.getBundlesDirectory();
        int bundlesDirIndex = bundleAbsolutePath.lastIndexOf(bundlesDir + File.separator);
        int bundleUriStartIndex = bundlesDirIndex + bundlesDir.length() + File.separator.length();
        if ((bundlesDirIndex > 0) && (bundleUriStartIndex < bundleAbsolutePath.length())) {
            String fileRelativePath = bundleAbsolutePath.substring(bundleUriStartIndex);
            // Backslash separators become forward slashes, so BundleUri receives the same form of
            // relative path on every platform.
            String bundleUriSpec = fileRelativePath.replace('\\', '/');
            BundleUri bundleUri = new BundleUri(bundleUriSpec);
            String applicationUri = bundleUri.getApplicationUri();
            String applicationVersion = bundleUri.getApplicationVersion();
            String applicationLocale = bundleUri.getApplicationLocale();
            String bundleURL = "file://" + bundleAbsolutePath;
            if (reloadReservedWicletsMapping)
            {
                try
                {
                    // When a reload was requested, each preset is first prepared for reload
                    // through the application service and the preparation is logged. A failure
                    // here aborts this file as a ProvisioningException, which the caller logs.
                    ApplicationServiceFactory.createApplicationService().prepareReloadReservedWiclet(applicationUri,
                                                                                                     applicationVersion,
                                                                                                     applicationLocale);
                    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROVISIONING_NAME,
                                                                 ErrorCode.PROVISIONING_APP_PREPARE_FOR_RELOAD);
                    logMsg.addParm(ErrorCode.PARM_APP_URI, applicationUri);
                    logMsg.addParm(ErrorCode.PARM_APP_VERSION, applicationVersion);
                    logMsg.addParm(ErrorCode.PARM_APP_LOCALE, applicationLocale);
                    _logger.info(logMsg);
                }
                catch (ApplicationServiceException e)
                {
                    throw new ProvisioningException(e);
                }
            }
            // A null vendor makes verifyVendor accept any signer set. The existence check inside
            // provisionWiclet decides whether this bundle is deployed again.
            provisionWiclet(applicationUri, applicationVersion, applicationLocale, null, bundleURL, null);
        }
    }

    /**
    * {@inheritDoc}
    */
   @Override
   public WirelessBundleReference provisionWiclet(String uri, String version, String locale, String vendor,
                                                  String bundleURL, String dedicatedURL)
      throws ProvisioningException
   {
       // Returns the existing wiclet for the exact uri, version, locale and vendor, or deploys the
       // bundle at bundleURL when the lookup reports it missing. Failures from fetching,
       // unprotecting, verifying or storing are rethrown wrapped in ProvisioningException.
       BundleUri bundleUri;
       Wiclet wiclet;
       try {                       
           // This BundleUri, built from the arguments, is also the path appended to the
           // provisioning URL prefix in the returned reference.
           bundleUri = new BundleUri(uri, version, locale);
           bundleUri.getApplicationName();
           ApplicationService applicationService = ApplicationServiceFactory.createApplicationService();
           
           wiclet = null;
           // The loop ends only when a wiclet is in hand. A WicletDuplicateException from
           // deployment sends it back to the existence check rather than failing the request.
           while( wiclet == null )
           {
               try
               {
                   wiclet = applicationService.vaidateWicletExist(uri, version, locale, vendor);                  
               }
               catch(WicletNotFoundException wnfe)
               {
                   try
                   {
                       wiclet = deployApplication(uri, version, locale, vendor, bundleURL, dedicatedURL);
                       // Logged only after createWiclet succeeded, so a duplicate never produces a
                       // deployed message.
                       logApplicationDeployed(uri, version, locale, bundleURL, dedicatedURL);               
                   }
                   catch(WicletDuplicateException wde)
                   {
                       wiclet = null;
                       //Try again....
                   }
                   
               }
           }
           
       }
       catch (FileTransferException e)
       {
           throw new ProvisioningException(e);
       }
       catch( BundleScrambleException e )
       {
           throw new ProvisioningException(e);
       }
       catch (AGException e)
       {
           throw new ProvisioningException(e);
       }
      
      // The bundle URI's string form is appended directly, so any separator between it and the
      // configured prefix must already be part of the prefix.
      String wirelessBundleUrl = _config.getProvisioningUrlPrefix() + bundleUri.toString();
      BundleSecurityAttributes securityAttributes = wiclet.getSecurityAttributes();
      // WirelessBundleReference rejects null security attributes, so a wiclet without them ends in
      // IllegalArgumentException rather than ProvisioningException.
      return new WirelessBundleReference(wiclet.getWicletID(), wirelessBundleUrl, securityAttributes);
   }

    /**
      * {@inheritDoc}
      *
      */
   @Override
   public WirelessBundleReference provisionWiclet(String uri, String version, String vendor, String bundleURL,
                                                  String dedicatedURL)
      throws ProvisioningException
   {

       // Follows the same flow as the locale-specific variant, but looks the wiclet up with
       // getWiclet and a null locale. Deployment also passes a null locale, which turns off locale
       // validation in createWiclet.
       BundleUri bundleUri;
       Wiclet wiclet;
       try {
           // This BundleUri is replaced in both successful branches below, so the returned URL
           // carries the locale of the wiclet actually found or created.
           bundleUri = new BundleUri(uri, version, "en");
           ApplicationService applicationService = ApplicationServiceFactory.createApplicationService();

           wiclet = null;
           while( wiclet == null )
           {
               try
               {
                   wiclet = applicationService.getWiclet(uri, version, null, vendor);
                   bundleUri = new BundleUri(uri, version, wiclet.getLocale());   
               }
               catch(WicletNotFoundException wnfe)
               {
                   try
                   {
                       wiclet = deployApplication(uri, version, null, vendor, bundleURL, dedicatedURL);
                       // Logged with the locale the created wiclet reports, since the request
                       // itself carried none.
                       logApplicationDeployed(uri, version, wiclet.getLocale(), bundleURL, dedicatedURL);               
                       bundleUri = new BundleUri(uri, version, wiclet.getLocale());
                   }
                   catch(WicletDuplicateException wde)
                   {
                       //Try again....
                       wiclet = null;
                   }
               }
           }
       }
       catch (FileTransferException e)
       {
           throw new ProvisioningException(e);
       }
       catch( BundleScrambleException e )
       {
           throw new ProvisioningException(e);
       }
       catch (AGException e)
       {
           throw new ProvisioningException(e);
       }

      String wirelessBundleUrl = _config.getProvisioningUrlPrefix() + bundleUri.toString();
      BundleSecurityAttributes securityAttributes = wiclet.getSecurityAttributes();
      return new WirelessBundleReference(wiclet.getWicletID(), wirelessBundleUrl, securityAttributes);
   }

   //********************************************************************************
   // ProvisioningService Implementation
   //********************************************************************************

   /**
    * {@inheritDoc}
    */
   @Override
   public byte[] getWirelessBundle(String uri, String version, String locale)
      throws ProvisioningException
   {
      // Looks up the stored wireless bundle with no vendor filter. A missing wiclet or a vendor
      // mismatch yields null instead of an exception, so callers must treat null as not available.
      // Any other application service error is wrapped.
      try
      {
         ApplicationService applicationService = ApplicationServiceFactory.createApplicationService();
         return applicationService.getWirelessBundle(uri, version, locale, null);
      }
      catch (WicletNotFoundException e)
      {
         return null;
      }
      catch (VendorMismatchException e)
      {
         return null;
      }
      catch (ApplicationServiceException e)
      {
         throw new ProvisioningException(e);
      }
   }

   //********************************************************************************
   // Private Methods
   //********************************************************************************

   private Wiclet deployApplication(String uri, String version, String locale, String vendor, String bundleURL,
                                    String dedicatedUrl)
      throws FileTransferException, InvalidBundleException, InvalidBundleSignatureException,
             WirelessBundleGenerationException, BundleException, ApplicationServiceException,
             MappingLoadException, VendorMismatchException, TrustServiceException, BundleScrambleException
   {
      // Fetches the raw bundle with the repository credentials and unprotects it when BundleUtil
      // reports it protected. It then verifies signers and vendor on the bundle bytes, strips them
      // into a wireless bundle, and stores both through createWiclet.
      String repositoryUsername = _config.getRepositoryUsername();
      String repositoryPassword = _config.getRepositoryPassword();
      FileTransferUtil ftu = FileTransferUtil.getInstance();
      byte[] file = ftu.getFile(bundleURL, repositoryUsername, repositoryPassword);
      boolean scrambled = BundleUtil.isProtected(file);
      if( scrambled )
      {
          file = BundleUtil.unprotect(file);
      }
      Bundle bundle = new Bundle(file);
      byte[] bundleBytes = bundle.getBundleBytes();
      Set<Signer> signers = verifyBundle(uri, vendor, bundleBytes);
      WirelessBundleGenerator wbGenerator = new WirelessBundleGenerator(bundleBytes, signers);
      byte[] wirelessBundle = wbGenerator.generateWirelessBundle();
      // The wireless bundle is protected again only when the fetched file was, so the stored
      // bundle keeps the protection state of its source.
      if( scrambled )
      {
          wirelessBundle = BundleUtil.protect(wirelessBundle);
      }
      ApplicationService applicationService = ApplicationServiceFactory.createApplicationService();
      boolean validateLocale = true;
      if (locale == null) {
          validateLocale = false;
      }
      // createWiclet receives the unprotected fetched bytes, because file was reassigned above,
      // alongside the possibly protected wireless bundle. Locale validation is requested only when
      // a locale was given.
      return applicationService.createWiclet(uri, version, locale, vendor, wirelessBundle, signers,
                                             dedicatedUrl, file,validateLocale);
   }

   /**
    * The jar is verified before any policy check, so a malformed or badly signed jar is rejected
    * even when unsigned applications are allowed. Jar errors are remapped to the bundle exception
    * types.
    */
   private Set<Signer> verifyBundle(String uri, String vendor, byte[] bundle)
      throws InvalidBundleSignatureException, InvalidBundleException, VendorMismatchException, TrustServiceException
   {
      Set<Signer> bundleSigners;
      try
      {
         SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
         TrustService ts = ssf.createTrustService();
         bundleSigners = ts.verifyJar(bundle);
      }
      catch (InvalidJarException e)
      {
         throw new InvalidBundleException(e);
      }
      catch (InvalidJarSignatureException e)
      {
         throw new InvalidBundleSignatureException(e);
      }

      boolean allowUnsignedApplications = AdminServiceFactory.createAdminService().allowUnsignedApplications();
      boolean isReservedWiclet = ReservedWicletConstants.isReservedWiclet(uri);
      boolean isSystemWiclet = ReservedWicletConstants.isSystemWiclet(uri);
      // Signing is required only when the admin setting forbids unsigned applications and the URI
      // is neither reserved nor system. For example, with unsigned applications forbidden and an
      // ordinary URI, a null or empty signer set throws InvalidBundleSignatureException.
      boolean bundleMustBeSigned = !allowUnsignedApplications && !isReservedWiclet && !isSystemWiclet;
      if (bundleMustBeSigned && ((bundleSigners == null) || (bundleSigners.size() < 1)))
      {
         throw new InvalidBundleSignatureException();
      }

      // The vendor check runs for every bundle, reserved and system ones included.
      boolean vendorValid = verifyVendor(vendor, bundleSigners);
      if (!vendorValid)
      {
         throw new VendorMismatchException(vendor);
      }

      return bundleSigners;
   }

   /**
    * A null or empty vendor accepts any signer set, including null. Otherwise the vendor string's
    * bytes, in the platform default charset, are wrapped in a Signer and compared with equals
    * against each bundle signer. A null set or no match returns false, which verifyBundle turns
    * into VendorMismatchException.
    */
   private boolean verifyVendor(String vendor, Set<Signer> bundleSigners)
   {
      boolean vendorValid = false;
      if ((vendor == null) || (vendor.length() == 0))
      {
        vendorValid = true;
      }
      else if (bundleSigners != null)
      {
         Signer vendorSigner = new Signer(vendor.getBytes());
         for (Signer bundleSigner : bundleSigners)
         {
            if (vendorSigner.equals(bundleSigner))
            {
               vendorValid = true;
               break;
            }
         }
      }
      return vendorValid;
   }

   /**
    * Records a successful deployment with every request parameter; the locale and dedicated URL
    * may be null.
    */
   private void logApplicationDeployed(String uri, String version, String locale, String bundleURL, String dedicatedURL)
   {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROVISIONING_NAME, ErrorCode.PROVISIONING_APP_DEPLOYED);
      logMsg.addParm(ErrorCode.PARM_APP_URI, uri);
      logMsg.addParm(ErrorCode.PARM_APP_VERSION, version);
      logMsg.addParm(ErrorCode.PARM_APP_LOCALE, locale);
      logMsg.addParm(ErrorCode.PARM_BUNDLE_URL, bundleURL);
      logMsg.addParm(ErrorCode.PARM_DEDICATED_URL, dedicatedURL);
      _logger.info(logMsg);
   }

   /**
    * The exception is attached both as a message parameter and as the throwable passed to the
    * error-level log call.
    */
   private void logPresetApplicationDeploymentFailure(String bundleAbsolutePath, Exception e)
   {
       LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROVISIONING_NAME, ErrorCode.PROVISIONING_PRESET_APP_PROVISIONING_ERROR);
       logMsg.addParm(ErrorCode.PARM_PATH, bundleAbsolutePath);
       logMsg.addException(e);
       _logger.error(logMsg, e);
   }

   //********************************************************************************
   // Instance Members
   //********************************************************************************

   private final Log _logger = LogFactory.getLog(ProvisioningService.class);
   /**
    * Null until handleStart runs, and every provisioning method reads it, so the service must have
    * been started before any request.
    */
   private ProvisioningConfiguration _config;
   /**
    * Set only when handleStart completes, so listener registration and preset provisioning are not
    * repeated.
    */
   private boolean _initialized;

}
