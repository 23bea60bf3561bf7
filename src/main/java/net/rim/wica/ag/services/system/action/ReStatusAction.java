/*
 * Reconciles the server's records for one device with the status report the device sends about its
 * installed applications. The constructor checks and stores the report, and execute() then takes
 * one of two paths, chosen by whether the reported policy ID equals the -1 sentinel. On the
 * initial path it pushes the default policies and the reserved applications. On the regular path
 * it only resyncs the device's policy when it differs from the server's. Both paths record the RE
 * version, reconcile each reported application and then remove server-side associations the device
 * no longer reports. Apart from a missing device or a lifecycle error on the first lookups, which
 * end the run, each failure is logged and the remaining steps still run.
 */
package net.rim.wica.ag.services.system.action;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.UriVersionLocale;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.AdminPolicyNotFoundException;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ClientAdminPolicy;
import net.rim.wica.ag.services.admin.RegistrationInfo;
import net.rim.wica.ag.services.admin.WicletAdminPolicy;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceException;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.application.WicletDuplicateException;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.lifecycle.DMF;
import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.DeviceNotFoundException;
import net.rim.wica.ag.services.lifecycle.DeviceWiclet;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;
import net.rim.wica.ag.services.mf.MessageFlowService;
import net.rim.wica.ag.services.mf.MessageFlowServiceFactory;
import net.rim.wica.ag.services.security.VendorMismatchException;
import net.rim.wica.ag.services.system.SystemService;
import net.rim.wica.ag.services.system.SystemServiceException;
import net.rim.wica.ag.services.system.SystemServiceFactory;
import net.rim.wica.common.ReservedWicletConstants;
import net.rim.wica.common.SystemMessageConstants;

import org.apache.commons.logging.Log;

/**
 * One instance handles one report: its fields are set once in the constructor and only read
 * afterwards, so execute() can be called on a fully built object without other setup.
 */
public class ReStatusAction extends IncomingSystemMessageAction
{
  /**
   * Policy ID the device reports when it has no policy yet; execute() compares _reStatusCapId
   * against it to pick the initial path.
   */
  private static final int INITIAL_CLIENT_POLICY_VALUE = -1;

  private static final Log LOGGER = LogFactory.getLog( ReStatusAction.class );

  /**
   * Policy ID reported by the device; compared with the server's ID for the device in
   * synchronizeClientAdminPolicy.
   */
  private long _reStatusCapId;
  private String _reStatusReVersion;
  /**
   * Reported applications, in report order. Entries may be invalid and are then skipped with a log
   * entry in synchronizeApplications.
   */
  private List<ReStatusApplication> _reStatusApplications;
  /**
   * Uri/version/locale keys of every reported application, built once so the residual check does a
   * set lookup per server wiclet instead of scanning the list. Because it is built from all
   * non-null entries, invalid ones included, a server wiclet that matches an invalid entry is still
   * kept.
   */
  private Set<UriVersionLocale> _reStatusApplicationUvls;

  /**
   * The boxed arguments let a missing value be told apart from a real one. Any null among the last
   * three is rejected before it is unboxed or stored.
   */
  public ReStatusAction( Long deviceId,
                         Long reStatusCapId,
                         String reStatusReVersion,
                         List<ReStatusApplication> reStatusApplications )
    throws InvalidSystemMessageActionException
    {
    super( deviceId );
    // A null here would otherwise fail later, either at unboxing or on first use during execute().
    if( reStatusCapId == null || reStatusReVersion == null || reStatusApplications == null )
      throw new InvalidSystemMessageActionException();
    _reStatusCapId = reStatusCapId;
    _reStatusReVersion = reStatusReVersion;
    _reStatusApplications = reStatusApplications;
    // HashSet membership depends on UriVersionLocale's equals and hashCode. Two reports with the
    // same uri, version and locale collapse into one key.
    _reStatusApplicationUvls = new HashSet<>();
    for( ReStatusApplication reStatusApplication : reStatusApplications )
      {
      if( reStatusApplication == null )
        continue;
      String uri = reStatusApplication.getUri();
      String version = reStatusApplication.getVersion();
      String locale = reStatusApplication.getLocale();
      _reStatusApplicationUvls.add( new UriVersionLocale( uri, version, locale ) );
      }
    }

  /**
   * Runs the whole reconciliation. Only the missing-device and lifecycle exceptions thrown by the
   * top-level steps reach here, and they are logged together with the RE version, not rethrown;
   * helper failures are handled inside each helper.
   */
  public void execute()
  {
    long deviceId = getDeviceId();
    try
      {
      // Example: a report with policy ID -1 takes the initial path, while one with policy ID 7
      // takes the regular path and is compared against the server's policy 7 or other.
      if( _reStatusCapId == INITIAL_CLIENT_POLICY_VALUE )
        {
        processInitialReStatus();
        }
      else
        {
        processRegularReStatus();
        }
      }
    catch( DeviceNotFoundException e )
      {
      logReStatusFailure( deviceId );
      }
    catch( LifecycleException e )
      {
      logReStatusFailure( deviceId );
      }
  }

  /**
   * Order matters here. The device is loaded first, so a missing device stops everything before
   * any push. Its stored policy ID is read before pushDefaultCap so that policy can be preferred.
   * The ID that comes back is then saved, and reserved applications are pushed last.
   */
  private void processInitialReStatus()
    throws DeviceNotFoundException, LifecycleException
  {
    long deviceId = getDeviceId();
    logReceivedInitialReStatus( deviceId );
    LifecycleService ds = LifecycleServiceFactory.createLifecycleService();
    Device dev = ds.getDevice( deviceId );
    // Server-side policy ID for the device. pushDefaultCap falls back to the registration default
    // when no policy has this ID.
    long policyId = dev.getPolicyID();
    ds.setREProvisionStatus( deviceId, _reStatusReVersion, SystemMessageConstants.LS_STATUS_PROV_SUCCESS );
    // The true flag makes reserved wiclets have their flow control state reset to 0 during this
    // initial pass.
    synchronizeApplications( deviceId, true );
    // The result replaces policyId. It becomes 0 if no policy could be resolved.
    policyId = pushDefaultCap( deviceId, policyId );
    // Stores whichever policy was actually resolved, which is 0 when none was. Because of this the
    // server record can change even when the push itself failed.
    ds.setClientAdminPolicy( deviceId, policyId );
    pushReservedApplications( deviceId );
  }

  /**
   * Same provisioning and application sync as the initial path, but it pushes no defaults or
   * reserved applications. It only corrects the policy when the device reports a different one.
   */
  private void processRegularReStatus()
    throws DeviceNotFoundException, LifecycleException
  {
    long deviceId = getDeviceId();
    logReceivedRegularReStatus( deviceId );
    LifecycleService ds = LifecycleServiceFactory.createLifecycleService();
    ds.setREProvisionStatus( deviceId, _reStatusReVersion, SystemMessageConstants.LS_STATUS_PROV_SUCCESS );
    synchronizeApplications( deviceId, false );
    // Passes the device-reported ID; the method loads the server's ID itself and compares the two.
    synchronizeClientAdminPolicy( _reStatusCapId );
  }

  /**
   * Resolves the client policy to send, either the one stored for the device or the registration
   * default when that ID is unknown. It pushes it together with the trusted and untrusted wiclet
   * policies from the registration info and returns the resolved policy's ID.
   */
  private long pushDefaultCap( long deviceId,
                               long policyId )
  {
    logPushingDefaultCap( deviceId );
    AdminService as = AdminServiceFactory.createAdminService();
    ClientAdminPolicy cap = null;
    try
      {
      RegistrationInfo regInfo = as.getRegistrationInfo();
      try
        {
        // A missing policy is handled right here by the fallback below. Any other AdminException
        // goes to the outer catch and leaves cap null.
        cap = as.getClientAdminPolicy( policyId );
        }
      catch( AdminPolicyNotFoundException e )
        {
        // Fallback when the device's stored ID matches no policy, for example on a device that has
        // never been assigned one.
        cap = regInfo.getClientAdminPolicy();
        }
      WicletAdminPolicy trustedWap = regInfo.getTrustedWicletAdminPolicy();
      WicletAdminPolicy untrustedWap = regInfo.getUnTrustedWicletAdminPolicy();
      // If this push fails, cap is already set, so the method still returns its ID even though
      // nothing reached the device.
      SystemServiceFactory.createSystemService().pushPolicies( deviceId, cap, trustedWap, untrustedWap );
      }
    catch( SystemServiceException e )
      {
      logPushingDefaultCapFailure( deviceId, e );
      }
    catch( AdminPolicyNotFoundException e )
      {
      logPushingDefaultCapFailure( deviceId, e );
      }
    catch( AdminException e )
      {
      logPushingDefaultCapFailure( deviceId, e );
      }
    // Example: getRegistrationInfo throws AdminException, so cap stays null and 0 is returned. If
    // instead the stored policy 12 is found but the push fails, 12 is returned.
    return cap == null ? 0 : cap.getID();
  }

  /**
   * Pushes installs for the control centre, discovery and provisioning applications, but only to
   * devices that have the "push_reserved_wiclets" capability. Other devices get nothing, and no
   * log entry says why.
   */
  private void pushReservedApplications( long deviceId )
  {
    logPushingReservedApps( deviceId );
    LifecycleService ds = LifecycleServiceFactory.createLifecycleService();
    try
      {
      Device device = ds.getDevice( deviceId );
      // When this capability check fails, none of the three installs below are attempted.
      if( device.isCapable( "push_reserved_wiclets" ) )
        {
        ApplicationService appService = ApplicationServiceFactory.createApplicationService();
        SystemService sysService = SystemServiceFactory.createSystemService();

        // Starts from the version the device record holds. It is replaced by the highest
        // compatible server wiclet version when one is found.
        String wicVersion = device.getControlCentreVersion();
        // Any failure of the lookup, including a runtime exception, is swallowed. The install is
        // then pushed with the device-recorded version unchanged.
        try
          {
          Wiclet w = appService.findHighestCompatibleWiclet( "rim.net/mds/controlcentre", wicVersion );
          wicVersion = w.getVersion();
          }
        catch( Exception e )
          {}
        logPushingControlCenter( deviceId, wicVersion );
        ApplicationDescriptor ccad = new ApplicationDescriptor();
        ccad.setAppURI( "rim.net/mds/controlcentre" );
        ccad.setAppVersion( wicVersion );
        // The same fixed language list is sent for all three reserved applications.
        ccad.setLanguages( new String[] {"en", "de", "es", "fr", "it"} );
        // The final flag is true for all three reserved pushes. A failure here goes to the outer
        // SystemServiceException catch, so later reserved installs in this block are skipped.
        sysService.pushApplicationInstall( device.getPIN(), ccad, true );

        // Same resolve-then-push pattern as the control centre, reusing wicVersion for this
        // application.
        wicVersion = device.getDiscoveryVersion();
        try
          {
          Wiclet w = appService.findHighestCompatibleWiclet( "rim.net/mds/discovery", wicVersion );
          wicVersion = w.getVersion();
          }
        catch( Exception e )
          {}
        logPushingDiscovery( deviceId, wicVersion );
        ApplicationDescriptor dad = new ApplicationDescriptor();
        dad.setAppURI( "rim.net/mds/discovery" );
        dad.setAppVersion( wicVersion );
        dad.setLanguages( new String[] {"en", "de", "es", "fr", "it"} );
        sysService.pushApplicationInstall( device.getPIN(), dad, true );

        // Third and last reserved application. The pattern is the same, so a failure in either
        // earlier push means this one never runs.
        wicVersion = device.getProvisioningVersion();
        try
          {
          Wiclet w = appService.findHighestCompatibleWiclet( "rim.net/mds/provisioning", wicVersion );
          wicVersion = w.getVersion();
          }
        catch( Exception e )
          {}
        logPushingProvisioning( deviceId, wicVersion );
        ApplicationDescriptor pad = new ApplicationDescriptor();
        pad.setAppURI( "rim.net/mds/provisioning" );
        pad.setAppVersion( wicVersion );
        pad.setLanguages( new String[] {"en", "de", "es", "fr", "it"} );
        sysService.pushApplicationInstall( device.getPIN(), pad, true );
        }

      }
    catch( SystemServiceException e )
      {
      logPushingReservedAppFailure( deviceId, e );
      }
    catch( DeviceNotFoundException e )
      {
      logPushingReservedAppFailure( deviceId, e );
      }
    catch( LifecycleException e )
      {
      logPushingReservedAppFailure( deviceId, e );
      }
  }

  /**
   * Reconciles each reported entry one by one, so one bad entry does not stop the others. Residual
   * cleanup runs only after all entries are handled, once every reported application has been
   * added to the server's records for this device.
   */
  private void synchronizeApplications( long deviceId,
                                        boolean isInitial )
  {
    for( ReStatusApplication reStatusApplication : _reStatusApplications )
      {
      // Null or invalid entries are only logged; addReStatusWicletToLogMessage accepts a null
      // entry.
      if( reStatusApplication == null || !reStatusApplication.isValid() )
        {
        logInvalidReStatusApp( deviceId, reStatusApplication );
        }
      else
        {
        synchronizeReStatusApplication( deviceId, reStatusApplication, isInitial );
        }
      }
    // Runs after the loop, so wiclets just added for reported applications are already in the
    // server's list and, being in the reported key set, are kept.
    synchronizeResidualApplications( deviceId );
  }

  /**
   * Looks up the server wiclet matching the reported uri, DMF version, locale and vendor, and
   * records it on the device with the reported external ID and install time. It then reconciles
   * quarantine and flow control state. A lookup that finds nothing, finds duplicates or has a
   * wrong vendor makes the server push a delete to the device; other service errors are only
   * logged.
   */
  private void synchronizeReStatusApplication( long deviceId,
                                               ReStatusApplication reStatusApplication,
                                               boolean isInitial )
  {
    ApplicationService ws = ApplicationServiceFactory.createApplicationService();
    LifecycleService ls = LifecycleServiceFactory.createLifecycleService();
    long externalWicletId = reStatusApplication.getExternalWicletId();
    String uri = reStatusApplication.getUri();
    DMF version = reStatusApplication.getDmfVersion();
    String locale = reStatusApplication.getLocale();
    String vendor = reStatusApplication.getVendor();
    try
      {
      // The lookup uses the DMF version's string form and includes vendor, so the same uri and
      // locale under another vendor ends in the vendor mismatch branch.
      Wiclet wiclet = ws.getWiclet( uri, version.toString(), locale, vendor );
      long wicletId = wiclet.getWicletID();
      long installationDate = reStatusApplication.getInstallationDate();
      // The returned DeviceWiclet carries the server-side quarantine and flow states that are
      // compared with the device's report below.
      DeviceWiclet deviceWiclet = ls.addWicletToDevice( deviceId, wicletId, externalWicletId, new Timestamp( installationDate ), false );
      boolean isQuarantinedOnRe = reStatusApplication.isQuarantined();
      boolean deviceWicletQuarantined = deviceWiclet.isQuarantined();
      boolean wicletQuarantined = wiclet.isQuarantined();
      // Compares three flags: the device's reported state, the device-specific server record, and
      // the wiclet's global server flag.
      synchronizeApplicationQuarantineState( deviceId, wicletId, externalWicletId, isQuarantinedOnRe, deviceWicletQuarantined, wicletQuarantined );
      int flowControlStateOnRe = reStatusApplication.getFlowControlState();
      int deviceWicletFlowControlState = deviceWiclet.getFlowControlState();
      // A reserved wiclet only changes behaviour on the initial pass, where its flow state is
      // forced to 0.
      boolean isReservedWiclet = ReservedWicletConstants.isReservedWiclet( uri );
      synchronizeApplicationFlowControlState( deviceId,
                                              wicletId, flowControlStateOnRe,
                                              deviceWicletFlowControlState,
                                              isReservedWiclet,
                                              isInitial );
      logSyncedReStatusApp( deviceId, reStatusApplication );
      }
    catch( WicletNotFoundException e )
      {
      // Not found and duplicate are handled the same way: the device is told to delete the
      // application by its external ID.
      logReStatusAppNotFound( deviceId, reStatusApplication, e );
      pushReStatusApplicationDelete( deviceId, reStatusApplication, externalWicletId );
      }
    catch( WicletDuplicateException e )
      {
      logReStatusAppNotFound( deviceId, reStatusApplication, e );
      pushReStatusApplicationDelete( deviceId, reStatusApplication, externalWicletId );
      }
    catch( VendorMismatchException e )
      {
      logReStatusAppVendorMismatch( deviceId, reStatusApplication, e );
      pushReStatusApplicationDelete( deviceId, reStatusApplication, externalWicletId );
      }
    catch( LifecycleException e )
      {
      // Lifecycle and application service errors may be transient, so the application stays on the
      // device and the failure is only logged.
      logSyncReStatusAppFailure( deviceId, reStatusApplication, e );
      }
    catch( ApplicationServiceException e )
      {
      logSyncReStatusAppFailure( deviceId, reStatusApplication, e );
      }
  }

  /**
   * Asks the device to remove an application it reported but the server rejected. The device is
   * found by PIN and the application by the device's own external ID, not the server wiclet ID.
   */
  private void pushReStatusApplicationDelete( long deviceId,
                                              ReStatusApplication reStatusApplication,
                                              long externalWicletId )
  {
    try
      {
      logPushingReStatusAppDelete( deviceId, reStatusApplication );
      LifecycleService ls = LifecycleServiceFactory.createLifecycleService();
      String devicePin = ls.getDevicePINByID( deviceId );
      // Only SystemServiceException is caught, so a failure during the PIN lookup is not handled
      // here.
      SystemServiceFactory.createSystemService().pushApplicationDelete( devicePin, externalWicletId, null, false );
      }
    catch( SystemServiceException ae )
      {
      logPushingReStatusAppDeleteFailure( deviceId, reStatusApplication, ae );
      }
  }

  /**
   * Removes server-side device associations for wiclets the device no longer reports, keyed by
   * uri, version and locale. System wiclets are never removed this way, and a failure on one
   * wiclet is logged and the loop goes on.
   */
  private void synchronizeResidualApplications( long deviceId )
  {
    ApplicationService ws = ApplicationServiceFactory.createApplicationService();
    LifecycleService ls = LifecycleServiceFactory.createLifecycleService();
    try
      {
      // A missing device or lifecycle error here stops the whole residual pass; per-wiclet errors
      // below do not.
      List<DeviceWiclet> serverDeviceWiclets = ls.findWicletsOnDevice( deviceId );
      for( DeviceWiclet serverDeviceWiclet : serverDeviceWiclets )
        {
        long wicletId = serverDeviceWiclet.getWicletID();
        try
          {
          Wiclet wiclet = ws.getWiclet( wicletId );
          String uri = wiclet.getWicletURI();
          String version = wiclet.getWicletVersion();
          String locale = wiclet.getLocale();
          // Example: the server lists wiclet A/1.0/en, but the report holds only A/2.0/en. The
          // keys differ, so the A/1.0/en association is removed unless A is a system wiclet.
          if( !_reStatusApplicationUvls.contains( new UriVersionLocale( uri, version, locale ) ) && !ReservedWicletConstants.isSystemWiclet( uri ) )
            {
            // Removes only the server's device–wiclet record. Nothing is pushed to the device,
            // which already lacks the application.
            deleteResidualApplication( wicletId );
            logSyncedResidualApp( deviceId, wicletId, uri, version, locale );
            }
          }
        catch( WicletNotFoundException e )
          {
          logSyncResidualAppFailure( deviceId, wicletId, e );
          }
        catch( ApplicationServiceException e )
          {
          logSyncResidualAppFailure( deviceId, wicletId, e );
          }
        }
      }
    catch( DeviceNotFoundException e )
      {
      logSyncResidualAppsFailure( deviceId, e );
      }
    catch( LifecycleException e )
      {
      logSyncResidualAppsFailure( deviceId, e );
      }
  }

  /**
   * Pushes a state change only when the device and server disagree. If the device reports
   * quarantined but neither server flag is set, it unquarantines. If the device reports not
   * quarantined but either server flag is set, it quarantines. Otherwise it does nothing.
   */
  private void synchronizeApplicationQuarantineState( long deviceId,
                                                      long wicletId,
                                                      long externalWicletId,
                                                      boolean isQuarantinedOnRe,
                                                      boolean deviceWicletQuarantined,
                                                      boolean wicletQuarantined )
  {
    try
      {
      // Unquarantining needs both server flags clear. If either is set, a device already
      // quarantined is left as it is.
      if( isQuarantinedOnRe )
        {
        if( !deviceWicletQuarantined && !wicletQuarantined )
          {
          logSyncAppQuarantineStateUnquarantine( deviceId, wicletId );
          SystemServiceFactory.createSystemService().pushWicletUnquarantine( deviceId, externalWicletId );
          }
        }
      else
        {
        // Example: device reports not quarantined, the DeviceWiclet is clear but the wiclet is
        // globally quarantined, so a quarantine is pushed.
        if( deviceWicletQuarantined || wicletQuarantined )
          {
          logSyncAppQuarantineStateQuarantine( deviceId, wicletId );
          SystemServiceFactory.createSystemService().pushWicletQuarantine( deviceId, externalWicletId );
          }
        }
      }
    catch( SystemServiceException e )
      {
      logSyncAppQuarantineStateFailure( deviceId, wicletId, e );
      }
  }

  /**
   * Pushes the server's policy only, with null wiclet policies, when the server's policy ID for
   * the device differs from the ID the device reported. The device-side policy is looked up only
   * to name it in the log.
   */
  private void synchronizeClientAdminPolicy( long deviceCapId )
  {
    LifecycleService ds = LifecycleServiceFactory.createLifecycleService();
    AdminService as = AdminServiceFactory.createAdminService();
    long deviceId = getDeviceId();
    try
      {
      Device device = ds.getDevice( deviceId );
      long serverCapId = device.getPolicyID();
      // Example: device reports 5 and the server holds 5, so nothing is done. If the server holds
      // 8, policy 8 is loaded and pushed.
      if( serverCapId != deviceCapId )
        {
        // If the server's own policy cannot be loaded, the outer catch logs it and no push
        // happens.
        ClientAdminPolicy serverCap = as.getClientAdminPolicy( serverCapId );
        ClientAdminPolicy deviceCap = null;
        try
          {
          // Failing to resolve the device's reported ID is ignored on purpose here; deviceCap
          // stays null and is logged as "Unknown".
          deviceCap = as.getClientAdminPolicy( deviceCapId );
          }
        catch( AdminPolicyNotFoundException e )
          {
          }
        catch( AdminException e )
          {
          }
        logPushingSyncCap( deviceId, deviceCap, serverCap );
        // The wiclet policy arguments are null, so only the client policy is resynced on the
        // regular path.
        SystemServiceFactory.createSystemService().pushPolicies( deviceId, serverCap, null, null );
        }
      }
    catch( SystemServiceException e )
      {
      logPushingSyncCapFailure( deviceId, e );
      }
    catch( DeviceNotFoundException e )
      {
      logPushingSyncCapFailure( deviceId, e );
      }
    catch( LifecycleException e )
      {
      logPushingSyncCapFailure( deviceId, e );
      }
    catch( AdminPolicyNotFoundException e )
      {
      logPushingSyncCapFailure( deviceId, e );
      }
    catch( AdminException e )
      {
      logPushingSyncCapFailure( deviceId, e );
      }
  }

  /**
   * Forces state 0 for reserved wiclets on the initial pass. Otherwise it writes the
   * device-reported state only when it differs from the server's DeviceWiclet value, so matching
   * states cause no update.
   */
  private void synchronizeApplicationFlowControlState( long deviceId,
                                                       long wicletId,
                                                       int flowControlStateOnRe,
                                                       int deviceWicletFlowControlState,
                                                       boolean isReservedWiclet,
                                                       boolean isInitial )
  {
    MessageFlowService mfs = MessageFlowServiceFactory.createMessageFlowService();

    // The initial-pass reset takes precedence: a reserved wiclet gets 0 even when the device
    // reported the same value as the server.
    if( isReservedWiclet && isInitial )
      {
      mfs.updateMessageFlowControlState( deviceId, wicletId, SystemMessageConstants.FLOW_CONTROL_STATE_SEND_ALL );
      }
    else if( flowControlStateOnRe != deviceWicletFlowControlState )
      {
      mfs.updateMessageFlowControlState( deviceId, wicletId, flowControlStateOnRe );
      }
  }

  /**
   * Removes the device–wiclet association for the current device. A lifecycle failure is logged
   * and does not stop the residual loop that called it.
   */
  private void deleteResidualApplication( long wicletId )
  {
    long deviceId = getDeviceId();
    try
      {
      LifecycleService ls = LifecycleServiceFactory.createLifecycleService();
      ls.removeWicletFromDevice( deviceId, wicletId );
      logResidualAppDeleted( deviceId, wicletId );
      }
    catch( LifecycleException e )
      {
      logResidualAppDeleteFailure( deviceId, wicletId, e );
      }
  }

  /**
   * Each log helper below builds a LogMessage from the system service name and its own error code,
   * then adds the device PIN resolved through LifecycleUtil. Success and progress messages go out
   * at info, failures at warn together with the exception.
   */
  private void logReStatusFailure(
    long deviceId )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_FAILURE );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_DEVICE_REVER, _reStatusReVersion );
    LOGGER.info( logMsg );
  }

  private void logReceivedInitialReStatus(
    long deviceId )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_RECEIVED_INITIAL_RE_STATUS );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_DEVICE_REVER, _reStatusReVersion );
    LOGGER.info( logMsg );
  }

  /**
   * Unlike the initial variant, this message does not carry the RE version.
   */
  private void logReceivedRegularReStatus(
    long deviceId )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_RECEIVED_REGULAR_RE_STATUS );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    LOGGER.info( logMsg );
  }

  private void logPushingDefaultCap(
    long deviceId )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_PUSHING_DFLT_CAP );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    LOGGER.info( logMsg );
  }

  /**
   * Exceptions are attached both to the message and to the logger call, so the stack trace goes
   * with the logged record.
   */
  private void logPushingDefaultCapFailure(
    long deviceId,
    Throwable t )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_PUSHING_DFLT_CAP_FAILURE );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addException( t );
    LOGGER.warn( logMsg, t );
  }

  private void logPushingReservedApps(
    long deviceId )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_PUSHING_RESERVED_APPS );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    LOGGER.info( logMsg );
  }

  private void logPushingControlCenter(
    long deviceId,
    String ccVersion )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_PUSHING_CONTROL_CENTRE );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_APP_VERSION, ccVersion );
    LOGGER.info( logMsg );
  }

  private void logPushingDiscovery(
    long deviceId,
    String dVersion )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_PUSHING_DISCOVERY );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_APP_VERSION, dVersion );
    LOGGER.info( logMsg );
  }

  private void logPushingProvisioning(
    long deviceId,
    String pVersion )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_PUSHING_PROVISIONING );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_APP_VERSION, pVersion );
    LOGGER.info( logMsg );
  }

  private void logPushingReservedAppFailure(
    long deviceId,
    Throwable t )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_PUSHING_RESERVED_APPS_FAILURE );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addException( t );
    LOGGER.warn( logMsg, t );
  }

  /**
   * Logged at warn without an exception; reStatusApplication may be null here.
   */
  private void logInvalidReStatusApp(
    long deviceId,
    ReStatusApplication reStatusApplication )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_INVALID_RE_STATUS_APP );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    addReStatusWicletToLogMessage( logMsg, reStatusApplication );
    LOGGER.warn( logMsg );
  }

  private void logSyncedReStatusApp(
    long deviceId,
    ReStatusApplication reStatusApplication )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_SYNCED_RE_STATUS_APP );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    addReStatusWicletToLogMessage( logMsg, reStatusApplication );
    LOGGER.info( logMsg );
  }

  private void logReStatusAppNotFound(
    long deviceId,
    ReStatusApplication reStatusApplication,
    Throwable t )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_RE_STATUS_APP_NOT_FOUND );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addException( t );
    addReStatusWicletToLogMessage( logMsg, reStatusApplication );
    LOGGER.info( logMsg );
  }

  private void logReStatusAppVendorMismatch(
    long deviceId,
    ReStatusApplication reStatusApplication,
    Throwable t )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_RE_STATUS_APP_VENDOR_MISMATCH );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addException( t );
    addReStatusWicletToLogMessage( logMsg, reStatusApplication );
    LOGGER.info( logMsg );
  }

  private void logPushingReStatusAppDelete(
    long deviceId,
    ReStatusApplication reStatusApplication )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_PUSHING_RE_STATUS_APP_DELETE );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    addReStatusWicletToLogMessage( logMsg, reStatusApplication );
    LOGGER.info( logMsg );
  }

  private void logPushingReStatusAppDeleteFailure(
    long deviceId,
    ReStatusApplication reStatusApplication,
    Throwable t )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_PUSHING_RE_STATUS_APP_DELETE_FAILURE );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    addReStatusWicletToLogMessage( logMsg, reStatusApplication );
    logMsg.addException( t );
    LOGGER.warn( logMsg, t );
  }

  private void logSyncReStatusAppFailure(
    long deviceId,
    ReStatusApplication reStatusApplication,
    Throwable t )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_SYNC_RE_STATUS_APP_FAILURE );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    addReStatusWicletToLogMessage( logMsg, reStatusApplication );
    logMsg.addException( t );
    LOGGER.warn( logMsg, t );
  }

  private void logSyncedResidualApp(
    long deviceId,
    long wicletId,
    String uri,
    String version,
    String locale )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_SYNCED_RESIDUAL_APP );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_WICLET_ID, wicletId );
    logMsg.addParm( ErrorCode.PARM_APP_URI, uri );
    logMsg.addParm( ErrorCode.PARM_APP_VERSION, version );
    logMsg.addParm( ErrorCode.PARM_APP_LOCALE, locale );
    LOGGER.info( logMsg );
  }

  private void logSyncResidualAppsFailure(
    long deviceId,
    Throwable t )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_SYNC_RESIDUAL_APPS_FAILURE );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addException( t );
    LOGGER.warn( logMsg, t );
  }

  private void logSyncResidualAppFailure(
    long deviceId,
    long wicletId,
    Throwable t )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_SYNC_RESIDUAL_APP_FAILURE );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_WICLET_ID, wicletId );
    logMsg.addException( t );
    LOGGER.warn( logMsg, t );
  }

  private void logResidualAppDeleted(
    long deviceId,
    long wicletId )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_RESIDUAL_APP_DELETED );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_APP_NAME, LifecycleUtil.getWicletName( wicletId ) );
    LOGGER.info( logMsg );
  }

  private void logResidualAppDeleteFailure(
    long deviceId,
    long wicletId,
    Throwable t )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_RESIDUAL_APP_DELETE_FAILURE );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_APP_NAME, LifecycleUtil.getWicletName( wicletId ) );
    logMsg.addException( t );
    // Logged at debug, unlike the other failure helpers, so it does not show at the usual warn
    // threshold.
    LOGGER.debug( logMsg, t );
  }

  private void logSyncAppQuarantineStateUnquarantine(
    long deviceId,
    long wicletId )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_SYNC_APP_QUARANTINE_STATE_UNQUARANTINE );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_APP_NAME, LifecycleUtil.getWicletName( wicletId ) );
    LOGGER.info( logMsg );
  }

  private void logSyncAppQuarantineStateQuarantine(
    long deviceId,
    long wicletId )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_SYNC_APP_QUARANTINE_STATE_QUARANTINE );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_APP_NAME, LifecycleUtil.getWicletName( wicletId ) );
    LOGGER.info( logMsg );
  }

  private void logSyncAppQuarantineStateFailure(
    long deviceId,
    long wicletId,
    Throwable t )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_SYNC_APP_QUARANTINE_STATE_FAILURE );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_APP_NAME, LifecycleUtil.getWicletName( wicletId ) );
    logMsg.addException( t );
    LOGGER.warn( logMsg, t );
  }

  /**
   * Either policy may be null, the device one when its ID was not resolved; a null one is logged
   * by the name "Unknown".
   */
  private void logPushingSyncCap(
    long deviceId,
    ClientAdminPolicy deviceCap,
    ClientAdminPolicy serverCap )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_PUSHING_SYNC_CAP );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_POLICY_ON_DEVICE, deviceCap == null ? "Unknown" : deviceCap.getName() );
    logMsg.addParm( ErrorCode.PARM_DEVICE_ADMIN_POLICY, serverCap == null ? "Unknown" : serverCap.getName() );
    LOGGER.info( logMsg );
  }

  private void logPushingSyncCapFailure(
    long deviceId,
    Throwable t )
  {
    LogMessage logMsg =
      LogUtil.createLogMessage( ErrorCode.SYSTEM_SERVICE_NAME,
                                ErrorCode.SYSTEM_RS_PUSHING_SYNC_CAP_FAILURE );
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addException( t );
    LOGGER.warn( logMsg, t );
  }

  /**
   * Adds uri, version and locale parameters, using null values when the entry itself is null so a
   * null reported entry can still be logged.
   */
  private void addReStatusWicletToLogMessage( LogMessage logMsg,
                                              ReStatusApplication reStatusApplication )
  {
    // With a null message nothing is added; callers here always pass a freshly created one.
    if( logMsg != null )
      {
      logMsg.addParm( ErrorCode.PARM_APP_URI, reStatusApplication == null ? null : reStatusApplication.getUri() );
      logMsg.addParm( ErrorCode.PARM_APP_VERSION, reStatusApplication == null ? null : reStatusApplication.getVersion() );
      logMsg.addParm( ErrorCode.PARM_APP_LOCALE, reStatusApplication == null ? null : reStatusApplication.getLocale() );
      }
  }

}
