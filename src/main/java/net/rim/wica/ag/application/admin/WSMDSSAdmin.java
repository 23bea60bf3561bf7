/*
 * Wraps a remote SOAP admin service behind plain Java methods for installing, upgrading and
 * removing applications, finding devices and reading server status. A constructor parses the
 * server and optional SLIP addresses, runs a SLIP handshake when a SLIP address is given, and
 * builds a SecureAdminServiceLocator that is cached in a static map keyed by server URL. Each
 * public operation calls invokeMDSS with an Admin method name and arguments. invokeMDSS looks the
 * method up in a static name-to-Method map, gets a stub from getAdminClientOrHandleErrorAndRetry,
 * and invokes it by reflection. When the call fails with an AxisFault the handler recognises, it
 * builds a fresh stub and the call is repeated.
 */
package net.rim.wica.ag.application.admin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import net.rim.protocol.slip.AuthenticationAttributes;
import net.rim.wica.ag.application.admin.slip.SLIPClient;
import net.rim.wica.ag.application.admin.slip.SLIPHandshakeException;
import net.rim.wica.ag.application.admin.ws.Admin;
import net.rim.wica.ag.application.admin.ws.AdminSoapBindingStub;
import net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
import net.rim.wica.ag.application.admin.ws.AppSearchOption;
import net.rim.wica.ag.application.admin.ws.Application;
import net.rim.wica.ag.application.admin.ws.Device;
import net.rim.wica.ag.application.admin.ws.DeviceAppSearchOption;
import net.rim.wica.ag.application.admin.ws.DeviceDetail;
import net.rim.wica.ag.application.admin.ws.DeviceNotFoundFault;
import net.rim.wica.ag.application.admin.ws.DeviceSearchOption;
import net.rim.wica.ag.application.admin.ws.MDSFault;
import net.rim.wica.ag.application.admin.ws.ServerConfig;
import net.rim.wica.ag.application.admin.ws.ServerStatus;
import net.rim.wica.ag.application.admin.ws.Vendor;
import net.rim.wica.ag.application.transport.SecureAdminServiceLocator;
import net.rim.wica.ag.base.windows.registry.RegistryKey;
import net.rim.wica.ag.base.windows.registry.RegistryValue;
import net.rim.wica.ag.base.windows.registry.RootKey;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WSMDSSAdmin
{
   /**
    * Fault code that Axis uses for HTTP transport errors; the handler matches it and then looks
    * for the status text inside the fault string.
    */
   private static final QName HTTP_ERROR_QNAME = new QName( "http://xml.apache.org/axis/", "HTTP" );

   /**
    * Fault codes in the admin service namespace, exposed publicly; of these, only MDSIS_DOWN is
    * checked inside this class.
    */
   private static final String MDSFAULT_NAMESPACE = "http://rim.net/wica/ag/application/admin/ws";
   public static final QName MDSIS_ERROR = new QName( MDSFAULT_NAMESPACE, "MDSISError" );
   public static final QName MDSIS_DOWN = new QName( MDSFAULT_NAMESPACE, "MDSISDown" );
   public static final QName POLICY_NOT_FOUND = new QName( MDSFAULT_NAMESPACE, "PolicyNotFound" );
   public static final QName INVALID_INPUT = new QName( MDSFAULT_NAMESPACE, "InvalidInput" );
   public static final QName POLICY_DUPLICATE = new QName( MDSFAULT_NAMESPACE, "PolicyDuplicate" );
   public static final QName POLICY_IN_USE = new QName( MDSFAULT_NAMESPACE, "PolicyInUser" );
   public static final QName APP_NOT_FOUND = new QName( MDSFAULT_NAMESPACE, "AppNotFound" );
   public static final QName SIGNINATURE_VERIFICATION = new QName( MDSFAULT_NAMESPACE, "SignatureVerifyFailure" );
   public static final QName APP_PROVISION = new QName( MDSFAULT_NAMESPACE, "AppProvisionFailure" );
   public static final QName CS_IN_USE = new QName( MDSFAULT_NAMESPACE, "CSINUse" );
   public static final QName DEVICE_NOT_FOUND = new QName( MDSFAULT_NAMESPACE, "DeviceNotFound" );
   public static final QName CERT_DUPLICATE = new QName( MDSFAULT_NAMESPACE, "CertDuplicate" );
   public static final QName CERT_ALIAS_DUPLICATE = new QName( MDSFAULT_NAMESPACE, "CertAliasDuplicate" );
   public static final QName INVALID_CERT_FILE = new QName( MDSFAULT_NAMESPACE, "InvalidCertFile" );
   public static final QName CN_MIS_MATCH = new QName( MDSFAULT_NAMESPACE, "CNMisMatch" );
   public static final QName INVALID_CERT = new QName( MDSFAULT_NAMESPACE, "InvalidCert" );
   public static final QName OPER_NOT_SUPPORTED = new QName( MDSFAULT_NAMESPACE, "OperNotSupported" );
   public static final QName APP_IN_USE = new QName( MDSFAULT_NAMESPACE, "AppInUse" );

   public static final QName DRIVER_DUPLICATE = new QName( MDSFAULT_NAMESPACE, "DriverDuplicate" );
   public static final QName DRIVER_CLASS_NOT_FOUND = new QName( MDSFAULT_NAMESPACE, "DriverClassNotFound" );
   public static final QName DRIVER_NOT_EDITABLE = new QName( MDSFAULT_NAMESPACE, "DriverNotEditable" );
   public static final QName INVALID_DRIVER_ID = new QName( MDSFAULT_NAMESPACE, "InvalidDriverID" );
   public static final QName INVALID_DRIVER_PATH = new QName( MDSFAULT_NAMESPACE, "InvalidDriverPath" );

   public static final QName PROXY_DB_ERROR = new QName( MDSFAULT_NAMESPACE, "ProxyDBAccessError" );
   public static final QName PROXY_INVALID_USER_PASSWORD = new QName( MDSFAULT_NAMESPACE, "ProxyInvalidAcctPwd" );
   public static final QName PROXY_INVALID_PRIORITY = new QName( MDSFAULT_NAMESPACE, "ProxyInvalidPriority" );
   public static final QName PROXY_INVALID_RULE_AUTO_PAC = new QName( MDSFAULT_NAMESPACE, "ProxyInvalidRuleAUTOPAC" );
   public static final QName PROXY_INVALID_RULE_DIRECT_PROXY =
      new QName( MDSFAULT_NAMESPACE, "ProxyInvalidRuleDirectProxy" );
   public static final QName PROXY_INVALID_PROXY_STRING = new QName( MDSFAULT_NAMESPACE, "ProxyInvalidString" );
   public static final QName PROXY_INVALID_URL_REGEXP = new QName( MDSFAULT_NAMESPACE, "ProxyInvalidURLExpression" );
   public static final QName PROXY_MULTIPLE_PAC = new QName( MDSFAULT_NAMESPACE, "ProxyMultiPAC" );
   public static final QName PROXY_INVALID_RULE_DIRECT_COMBINATION =
      new QName( MDSFAULT_NAMESPACE, "ProxyInvalidRuleDirectCombination" );

   private static final Class CLASS = WSMDSSAdmin.class;

   /**
    * Static and therefore shared by every instance: maps a server URL string to its service
    * locator, so a later instance built with the four-argument constructor can reuse a locator
    * instead of repeating the handshake.
    */
   private static final HashMap<String, Service> _clientMap = new HashMap<String, Service>();

   private static final String DispatcherRegistryKey =
      "SOFTWARE\\Research In Motion\\BlackBerry Enterprise Server\\Dispatcher";

   private static final String BippePasswordRegistryValue = "BippePassword";

   // Default SLIP secret, used when no secret is found in the registry
   private static final byte[] DFLT_SLIP_SECRET =
      new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
         0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

   /**
    * Admin methods keyed by bare name, so overloads of one name share a single entry, and the
    * surviving entry depends on the order getMethods returns them; invokeMDSS finds its target
    * here.
    */
   private static final HashMap<String, Method> _agMethodMap = new HashMap<String, Method>();

   /**
    * Fills the method map once, when the class loads, before any instance can call invokeMDSS.
    */
   static
   {
      try
      {
         Method[] methods = Admin.class.getMethods();
         for ( Method m : methods )
         {
            _agMethodMap.put( m.getName(), m );
         }
      }
      catch ( Exception e )
      {
      }
   }

   private static final String _mdssURLPart = "/services/Admin";
   private static final String _mdssSLIPURI = "/slip";

   private URL _mdssURL;
   private URL _slipURL;
   private String _username;
   private String _password;

   private static final Log _logger = LogFactory.getLog( CLASS );
   private SecureAdminServiceLocator _adminServiceLocator;

   /**
    * Uses the SLIP handshake credentials, since username and password stay null here. It always
    * builds a new locator and passes redo=true to the handshake, ignoring any cached entry.
    */
   public WSMDSSAdmin( String serverAddr, String slipAddr )
      throws ConnectException
   {
      try
      {
         // A malformed server or SLIP address both end in the catch below; a null slipAddr leaves
         // _slipURL null, which later disables the handshake and changes how an HTTP 401 is
         // handled.
         _mdssURL = new URL( serverAddr );
         if ( slipAddr != null )
         {
            _slipURL = new URL( slipAddr );
         }
      }
      catch ( MalformedURLException e )
      {
         String msg = serverAddr + " is un-reachable";
         _logger.warn( msg, e );
         throw new ConnectException( msg );
      }

      try
      {
         // Handshake and host failures are rethrown as ConnectException, so the constructor has
         // only one checked exception type.
         getAdminClient( true );
      }
      catch ( SLIPHandshakeException e )
      {
         String msg = " SLIP handshake exception";
         _logger.warn( msg, e );
         throw new ConnectException( msg );
      }
      catch ( UnknownHostException e )
      {
         String msg = " unknown host";
         _logger.warn( msg, e );
         throw new ConnectException( msg );
      }
   }

   /**
    * Caller-supplied credentials are stored before getAdminClient runs, so a SLIP handshake, if
    * any, does not replace them unless both are null.
    */
   public WSMDSSAdmin( String serverAddr, String slipAddr, String username, String password )
      throws ConnectException
   {
      _username = username;
      _password = password;
      // Looks for a locator cached by an earlier instance under the same address; on a hit, no
      // handshake and no new locator are made.
      _adminServiceLocator = (SecureAdminServiceLocator) _clientMap.get( serverAddr );
      try
      {
         _mdssURL = new URL( serverAddr );
         if ( slipAddr != null )
         {
            _slipURL = new URL( slipAddr );
         }
      }
      catch ( MalformedURLException e )
      {
         String msg = serverAddr + " is un-reachable";
         _logger.warn( msg, e );
         throw new ConnectException( msg );
      }

      try
      {
         if ( _adminServiceLocator == null )
         {
            // Passes redo=false to the handshake, unlike the two-argument constructor.
            getAdminClient( false );
         }
      }
      catch ( SLIPHandshakeException e )
      {
         String msg = " SLIP handshake exception";
         _logger.warn( msg, e );
         throw new ConnectException( msg );
      }
      catch ( UnknownHostException e )
      {
         String msg = " unknown host";
         _logger.warn( msg, e );
         throw new ConnectException( msg );
      }
   }

   /**
    * Both constructors either set _mdssURL or throw, so after construction this returns the server
    * URL's host part.
    */
   public String getMDSSHostname()
   {
      String hostname;
      if ( _mdssURL != null )
      {
         hostname = _mdssURL.getHost();
      }
      else
      {
         hostname = null;
      }
      return hostname;
   }

   /**
    * The remote result is not read; this method returns 0 once invokeMDSS completes without
    * throwing.
    */
   public long installApplication( String uri, String version, String[] locales, Vendor vendor, String bundleURL,
                                   String devicePIN )
      throws RemoteException, AdminAuthenticationException
   {
      long ret = 0;
      // The arguments go to the remote call in this exact order, with a trailing true as the last
      // argument; invokeMDSS matches them positionally against the Admin method.
      invokeMDSS( "installApplication", uri, version, vendor, bundleURL, devicePIN, true );
      return ret;
   }

   public long upgradeApplication( String uri, String version, String[] locales, Vendor vendor, String bundleURL,
                                   String devicePIN )
      throws RemoteException, AdminAuthenticationException
   {
      invokeMDSS( "upgradeApplication", uri, version, vendor, bundleURL, devicePIN );
      return 0;
   }

   public long unInstallApplication( String uri, String version, String[] locales, Vendor vendor, String devicePIN )
      throws RemoteException, AdminAuthenticationException
   {
      invokeMDSS( "unInstallApplication", uri, version, vendor, devicePIN );
      return 0;
   }

   public ServerConfig getServerConfig()
      throws RemoteException, AdminAuthenticationException
   {
      return (ServerConfig) invokeMDSS( "getServerConfig" );
   }

   public ServerStatus getServerStatus()
      throws RemoteException, AdminAuthenticationException
   {
      // Passes one boolean argument to the remote getServerStatus.
      return (ServerStatus) invokeMDSS( "getServerStatus", true );
   }

   public Application[] findApplications( String pattern, AppSearchOption option )
      throws RemoteException, AdminAuthenticationException
   {
      return (Application[]) invokeMDSS( "findApplications", option, pattern );
   }

   public Device[] findDevices()
      throws RemoteException, AdminAuthenticationException
   {
      // Two varargs, the registered-devices option and a null pattern, so the null is passed as
      // one argument and not as the whole array.
      return (Device[]) invokeMDSS( "findDevices", DeviceSearchOption.REGISTERED, null );
   }

   public DeviceDetail getDevice( String pin )
      throws RemoteException, DeviceNotFoundFault, AdminAuthenticationException
   {
      return (DeviceDetail) invokeMDSS( "getDevice", pin );
   }

   public Application getApp( long appID )
      throws RemoteException, MDSFault, AppNotFoundFault, AdminAuthenticationException
   {
      // The long is boxed to Long for the varargs array and unboxed again by Method.invoke to
      // match the Admin method's parameter.
      return (Application) invokeMDSS( "getApp", appID );
   }

   public Device[] findDevicesWithAppOption( long appID, DeviceAppSearchOption option )
      throws RemoteException, MDSFault, AppNotFoundFault, AdminAuthenticationException
   {
      return (Device[]) invokeMDSS( "findDevicesWithAppOption", appID, option );
   }

   public String[] findRegisteredDevices( String[] devicePINs )
      throws RemoteException, MDSFault, AdminAuthenticationException
   {
      // The String[] is wrapped in an Object[] because a bare String[] would itself be taken as
      // the varargs array, spreading each PIN into a separate argument; for example, two PINs
      // would become two arguments instead of one array.
      return (String[]) invokeMDSS( "findRegisteredDevices", new Object[]{devicePINs} );
   }

   public String[] findDevicesWithOldAppVersion( String uri, String version, String[] locales )
      throws RemoteException, MDSFault, AdminAuthenticationException
   {
      // With three varargs, locales stays one array argument and needs no wrapping.
      return (String[]) invokeMDSS( "findDevicesWithOldAppVersion", uri, version, locales );
   }

   public void removeUnusedApp( long appID )
      throws RemoteException, MDSFault, AppNotFoundFault, AdminAuthenticationException
   {
      invokeMDSS( "removeUnusedApp", appID );
   }

   public void installApps( String uri, String version, Vendor vendor, String bundleURL, String[] devicePINs )
      throws RemoteException, MDSFault, AppNotFoundFault, AdminAuthenticationException
   {
      invokeMDSS( "installApps", uri, version, vendor, bundleURL, devicePINs );
   }

   public void upgradeApps( String uri, String version, Vendor vendor, String bundleURL, String[] devicePINs )
      throws RemoteException, MDSFault, AppNotFoundFault, AdminAuthenticationException
   {
      invokeMDSS( "upgradeApps", uri, version, vendor, bundleURL, devicePINs );
   }

   public void unInstallApps( String uri, String version, Vendor vendor, String[] devicePINs )
      throws RemoteException, MDSFault, AppNotFoundFault, AdminAuthenticationException
   {
      invokeMDSS( "unInstallApps", uri, version, vendor, devicePINs );
   }

   public void ping()
      throws RemoteException, AdminAuthenticationException
   {
      invokeMDSS( "ping" );
   }

   public void queryDevice( String pin )
      throws RemoteException, AdminAuthenticationException
   {
      // Sends a one-element PIN array as the single argument of queryRuntimeStatus; deleteDevice
      // below does the same with unregisterDevice.
      invokeMDSS( "queryRuntimeStatus", new Object[]{new String[]{pin}} );
   }

   public void deleteDevice( String pin )
      throws RemoteException, AdminAuthenticationException
   {
      invokeMDSS( "unregisterDevice", new Object[]{new String[]{pin}} );
   }

   public void setAdminPassword( String newPassword )
      throws RemoteException, AdminAuthenticationException
   {
      invokeMDSS( "setAdminPassword", newPassword );
   }

   /**
    * Returns a stub to call, or throws. No fault means first use: a null port gets a new stub from
    * the locator. A recognised fault also gets a new stub: MDSIS_DOWN, a ConnectException or
    * SocketException cause, or any HTTP fault except a 401 while SLIP is configured. A 401 with
    * SLIP raises AdminAuthenticationException. Any other fault is rethrown unchanged. Example:
    * HTTP fault string "(401)Unauthorized" with _slipURL null gives a fresh stub and a retry.
    */
   private Admin getAdminClientOrHandleErrorAndRetry( Admin port, AxisFault e )
      throws RemoteException, AdminAuthenticationException
   {
      AdminSoapBindingStub stub = null;
      Throwable ex = null;
      try
      {
         if ( e != null )
         {
            // MDSFault - MDSIS is down
            if ( e instanceof MDSFault && MDSIS_DOWN.equals( e.getFaultCode() ) )
            {
               stub = _adminServiceLocator.getSecureAdmin( port );
            }
            else
            {
               ex = e.getCause();
               // connection exception
               if ( ex instanceof ConnectException || ex instanceof SocketException )
               {
                  stub = _adminServiceLocator.getSecureAdmin( port );
               }
               else if ( HTTP_ERROR_QNAME.equals( e.getFaultCode() ) )
               {
                  // Only the fault string is searched for the status code, so any HTTP fault whose
                  // text contains "401" counts as an authentication error.
                  if ( e.getFaultString().indexOf( "401" ) >= 0 )
                  {
                     // Authentication error
                     if ( _slipURL != null )
                     {
                        _logger.info( "Authentication error from MDS-IS!" );
                        throw new AdminAuthenticationException();
                     }
                     else
                     {
                        stub = _adminServiceLocator.getSecureAdmin( port );
                     }
                  }
                  else
                  {
                     stub = _adminServiceLocator.getSecureAdmin( port );
                  }
               }
            }
         }
         else
         {
            // With no fault, a non-null port is reused as it is; from invokeMDSS this branch is
            // reached only on the first pass, where port is null.
            if ( port == null )
            {
               stub = _adminServiceLocator.getSecureAdmin( port );
            }
            else
            {
               stub = (AdminSoapBindingStub) port;
            }
         }
      }
      catch ( ServiceException se )
      {
         // A locator failure leaves stub null, so the block below either rethrows the original
         // fault or reports the server as unreachable.
         String msg = " service exception";
         _logger.warn( msg, se );
         ex = se;
      }

      if ( stub == null )
      {
         String msg = " " + _mdssURL + " is un-reachable!";
         // When a fault is being handled, the caller sees that fault, not a generic unreachable
         // error.
         if ( e != null )
         {
            throw e;
         }
         // The cached locator is dropped only when there was no fault, so the next instance built
         // with the four-argument constructor creates a new one.
         _clientMap.remove( _mdssURL.toString() );
         _logger.warn( msg, ex );
         throw new RemoteException( msg, ex );
      }

      // Credentials are applied to every returned stub, but only when both are non-null.
      if ( _username != null && _password != null )
      {
         stub.setUsername( _username );
         stub.setPassword( _password );
      }

      return stub;
   }

   /**
    * Builds the locator and caches it, replacing any entry for the same URL. With a SLIP URL the
    * handshake runs first, using the registry secret or the default; without one, the stored
    * credentials, possibly null, are used directly.
    */
   private void getAdminClient( boolean redo )
      throws SLIPHandshakeException, UnknownHostException
   {
      AuthenticationAttributes authAttrs = null;
      if ( _slipURL != null )
      {
         authAttrs = SLIPClient.slipHandshake( _slipURL, redo, getSlipSecret() );
         // Handshake credentials are taken only when neither credential was supplied, so supplied
         // credentials win.
         if ( _username == null && _password == null )
         {
            _username = authAttrs.getClientUsername();
            _password = authAttrs.getClientPassword();
         }
      }
      _adminServiceLocator = new SecureAdminServiceLocator( _mdssURL, _username, _password );
      _clientMap.put( _mdssURL.toString(), _adminServiceLocator );
   }

   /**
    * Calls the named Admin method on a stub, and retries with a new stub for as long as each
    * attempt ends in an AxisFault that the handler turns into a stub. Other RemoteExceptions are
    * rethrown as they are, and any other failure is wrapped in a RemoteException.
    */
   private Object invokeMDSS( String methodName, Object... params )
      throws RemoteException, MDSFault, AdminAuthenticationException
   {
      Admin port = null;
      AxisFault fault = null;
      Object ret = null;

      do
      {
         // On the first pass port and fault are null, so a new stub is made; on later passes the
         // previous fault decides whether to retry or throw.
         port = getAdminClientOrHandleErrorAndRetry( port, fault );

         // Cleared before each attempt so the loop ends once an attempt succeeds or throws a
         // non-AxisFault.
         fault = null;
         try
         {
            Method m = _agMethodMap.get( methodName );
            // Reflection wraps whatever the stub throws in InvocationTargetException, so the real
            // cause is unwrapped below.
            ret = m.invoke( port, params );
         }
         catch ( InvocationTargetException e )
         {
            Throwable cause = e.getTargetException();
            if ( cause instanceof AxisFault )
            {
               // Kept for the next pass instead of thrown, so the handler can decide between
               // retrying and rethrowing.
               fault = (AxisFault) cause;
            }
            else if ( cause instanceof RemoteException )
            {
               String msg = " remote exception";
               _logger.warn( msg, e );
               throw (RemoteException) cause;
            }
            else
            {
               String msg = " Invoke " + methodName + " error";
               _logger.warn( msg, e );
               throw new RemoteException( msg, e );
            }
         }
         catch ( IllegalAccessException e )
         {
            String msg = " Invoke " + methodName + " error";
            _logger.warn( msg, e );
            throw new RemoteException( msg, e );
         }
      }
      while ( fault != null );

      return ret;
   }

   /**
    * Reads the SLIP secret from the current user's dispatcher registry key. Any failure, including
    * a missing key or a non-string value, falls back to the default secret.
    */
   private byte[] getSlipSecret()
   {
      String slipSecret = null;
      try
      {
         RegistryKey reg = new RegistryKey( RootKey.HKEY_CURRENT_USER, DispatcherRegistryKey );
         if ( reg.exists() )
         {
            slipSecret = readWinRegistryStringValue( reg, BippePasswordRegistryValue );
            // Logged only after the read succeeds; a failed read skips this and goes to the catch.
            _logger.info( BippePasswordRegistryValue + " found." );
         }
      }
      catch ( Throwable ignored )
      {
         // Nothing - slipSecret stays null, so the default secret is used
      }
      // The registry string becomes bytes in the platform default charset.
      return slipSecret == null ? DFLT_SLIP_SECRET : slipSecret.getBytes();
   }

   /**
    * Assumes a string-typed value; another data type throws ClassCastException, which
    * getSlipSecret catches.
    */
   private String readWinRegistryStringValue( RegistryKey rr, String valueName )
      throws Exception
   {
      RegistryValue rv = rr.getValue( valueName );
      return (String) rv.getData();
   }
}
