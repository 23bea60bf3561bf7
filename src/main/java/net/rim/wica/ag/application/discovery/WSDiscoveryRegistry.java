/*
 * Maps the discovery registry interface onto generated SOAP stubs for two endpoints. Publish and
 * delete go to the publish URL, while find and get go to the inquiry URL. init stores both URLs
 * and the credentials, and every other method reads those fields, so init must succeed before any
 * other call. Each call builds a new locator and stub, sets a 20 second timeout, makes one remote
 * call, and converts between ApplicationDescriptor and the stub descriptor types through
 * StubConverter. Failures are rethrown as DiscoveryException; only the publish-side calls turn an
 * HTTP 401 into DiscoveryAuthenticationException.
 *
 * The console builds its registry with the five-argument constructor instead of init, adding the
 * repository URL: publishing with a bundle first uploads the bundle there by HTTP PUT, trying each
 * address of the repository host, and then publishes the descriptor. Its searches go to the v3
 * inquiry port's findApplications, which filters by application type and answers with the
 * descriptors, type included; its lookups take the exact match of that search by URI, and its
 * deletes use the same method as the server's.
 */
package net.rim.wica.ag.application.discovery;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.xml.rpc.ServiceException;

import net.rim.wica.ag.application.discovery.ws.StubConverter;
import net.rim.wica.ag.application.discovery.ws.common.v2.DeploymentDescriptor;
import net.rim.wica.ag.application.discovery.ws.inquiry.v2.AppSearchCriteria;
import net.rim.wica.ag.application.discovery.ws.inquiry.v2.DiscoveryInquiryServiceV2Locator;
import net.rim.wica.ag.application.discovery.ws.inquiry.v2.DiscoveryInquirySoapBindingStub;
import net.rim.wica.ag.application.discovery.ws.inquiry.v2.FindAppsRequest;
import net.rim.wica.ag.application.discovery.ws.inquiry.v2.FindAppsResponse;
import net.rim.wica.ag.application.discovery.ws.inquiry.v2.GetAppRequest;
import net.rim.wica.ag.application.discovery.ws.inquiry.v2.GetAppResponse;
import net.rim.wica.ag.application.discovery.ws.inquiry.v3.DiscoveryInquiryServiceV3Locator;
import net.rim.wica.ag.application.discovery.ws.inquiry.v3.FindApplicationsResponse;
import net.rim.wica.ag.application.discovery.ws.publishing.v1.DiscoveryPublishServiceLocator;
import net.rim.wica.ag.application.discovery.ws.publishing.v1.DiscoveryPublishSoapBindingStub;

import org.apache.commons.codec.binary.Base64;

/**
 * WSDiscoveryRegistry wraps the stubs and exceptions for the web services publish & find APIs and provides clients
 * with an API for the webservices which does not expose the underlying Axis libraries.
 */
public class WSDiscoveryRegistry implements DiscoveryRegistry {

  // --- Errors

  private static final String MISSING_PUBLISH_URL = "Missing publish URL";

  private static final String MISSING_INQUIRY_URL = "Missing inquiry URL";

  /**
   * This is the message that is contained in a RemoteException which indicates that authentication failed, i.e. the
   * HTTP status code was 401.
   */
  private static final String AXIS_HTTP_401 = "(401)Unauthorized";

  // --- private variables

  private String _publishUrl;
  /**
   * Set only by the console's constructor; where publishApp with a bundle uploads the bundle.
   */
  private String _repositoryUrl;
  /**
   * Like _publishUrl, this is set only by init. Both URLs are non-null once init returns normally;
   * _username and _password are never checked and may be null.
   */
  private String _inquiryUrl;
  private String _username;
  private String _password;

  /**
   * The server's registry: DiscoveryFactory calls init next.
   */
  public WSDiscoveryRegistry() {
  }

  /**
   * The console's registry, ready for use.
   * 
   * @throws DiscoveryException
   *           if the publish or inquiry url is missing
   */
  public WSDiscoveryRegistry(String publishUrl, String repositoryUrl, String inquiryUrl, String username, String password)
      throws DiscoveryException {
    _repositoryUrl = repositoryUrl;
    init(publishUrl, inquiryUrl, username, password);
  }

  /**
   * Initializes the registry with its configuration parameters.
   * 
   * @param publishUrl
   *          url of the publish web service end point
   * @param inquiryUrl
   *          url of the inquiry web service end point
   * @param username
   * @param password
   * @throws DiscoveryException
   *           if either url is missing
   */
  public void init(String publishUrl, String inquiryUrl, String username, String password)
      throws DiscoveryException {
    // The fields are assigned before the null checks, so an init that throws still leaves the new
    // values, including the null URL, in place.
    _publishUrl = publishUrl;
    _inquiryUrl = inquiryUrl;
    _username = username;
    _password = password;
    if (_publishUrl == null) {
      throw new DiscoveryException(MISSING_PUBLISH_URL);
    }
    if (_inquiryUrl == null) {
      throw new DiscoveryException(MISSING_INQUIRY_URL);
    }
  }

  // --- publish related APIs

  /**
   * Publishes the application, using the deployment descriptor, to the discovery registry as an application of the type
   * provided.
   * 
   * @param ad
   * @param appType
   * @throws DiscoveryException
   * @throws DiscoveryAuthenticationException
   */
  @Override
  public void publishApp(ApplicationDescriptor ad, String appType) throws DiscoveryException,
      DiscoveryAuthenticationException {

    // A new stub is built on every call and never cached, so each call reads the current field
    // values.
    DiscoveryPublishSoapBindingStub binding = null;
    // Look up the publish endpoint and create an instance of the stub
    try {
      DiscoveryPublishServiceLocator sLocator = new DiscoveryPublishServiceLocator();
      sLocator.setDiscoveryPublishEndpointAddress(_publishUrl);
      // The cast to the concrete stub class is what makes setTimeout and the credential setters
      // below available.
      binding = (DiscoveryPublishSoapBindingStub) sLocator.getDiscoveryPublish();
    } catch (ServiceException e) {
      throw new DiscoveryException(e);
    }
    // Checking for a null binding before setTimeout turns a missing binding into a
    // DiscoveryException that names the endpoint, instead of a NullPointerException.
    if (binding == null) {
      throw new DiscoveryException("publishApp: Null binding for " + _publishUrl);
    }
    // Time out after 20 seconds
    binding.setTimeout(20000);

    // Make the actual call
    try {
      // Credentials have to be set on each new stub, because nothing carries them over between
      // calls.
      binding.setUsername(_username);
      binding.setPassword(_password);
      // With an ApplicationDescriptor argument, StubConverter.convert resolves to the overload
      // that builds the common.v1 descriptor, so the minimum runtime and server versions are
      // included in what is published.
      binding.publishApp(StubConverter.convert(ad), appType);

    } catch (RemoteException e) {
      // The message is compared exactly. For example, "(401)Unauthorized" becomes
      // DiscoveryAuthenticationException, while any other text, even another wording of a 401,
      // becomes a plain DiscoveryException.
      if (AXIS_HTTP_401.equals(e.getMessage())) {
        throw new DiscoveryAuthenticationException(e);
      } else {
        throw new DiscoveryException(e);
      }
    }
  }

  /**
   * Deletes the deployment descriptor associated with the application described by the URI.
   * 
   * @param uri
   * @throws DiscoveryException
   * @throws DiscoveryAuthenticationException
   */
  @Override
  public void deleteApp(String uri) throws DiscoveryException, DiscoveryAuthenticationException {

    DiscoveryPublishSoapBindingStub binding = null;
    try {
      DiscoveryPublishServiceLocator sLocator = new DiscoveryPublishServiceLocator();
      sLocator.setDiscoveryPublishEndpointAddress(_publishUrl);
      binding = (DiscoveryPublishSoapBindingStub) sLocator.getDiscoveryPublish();

    } catch (ServiceException e) {
      throw new DiscoveryException(e);
    }
    if (binding == null) {
      throw new DiscoveryException("deleteApp: Null binding for " + _publishUrl);
    }
    binding.setTimeout(20000);

    try {
      binding.setUsername(_username);
      binding.setPassword(_password);
      // The URI is passed through unchanged; this method checks neither for null nor for format.
      binding.deleteApp(uri);

    } catch (RemoteException e) {
      if (AXIS_HTTP_401.equals(e.getMessage())) {
        throw new DiscoveryAuthenticationException(e);
      } else {
        throw new DiscoveryException(e);
      } // if-else
    } // catch
  }

  /**
   * Publish this application onto the AG.
   *
   * @param ad The descriptor for this application.
   * @param bundle The content of the archive to upload.
   * @param appType The type (category) of this application.
   *
   * @throws DiscoveryException
   * @throws DiscoveryAuthenticationException
   */
  public void publishApp(ApplicationDescriptor ad, byte[] bundle, String appType)
      throws DiscoveryException, DiscoveryAuthenticationException {

    //  Fetch the existing application from the registry so we can compare versions (if one exists)
    ApplicationDescriptor existingApplication = getApp(ad.getAppURI());
    if (existingApplication != null) {
      String existingVersion = existingApplication.getAppVersion();
      String newVersion = ad.getAppVersion();

      if (!ApplicationVersion.isLaterVersion(existingVersion, newVersion)) {
        throw new DiscoveryException("Application version is not greater than application in registry.");
      }
    }

    // Set the URL of the app
    String fileURL = _repositoryUrl + "/" + ad.getAppURI() + "/" + ad.getAppName() + "-" + ad.getAppVersion() + ".jar";
    try {
      publishAppBundle(fileURL, bundle);
    } catch (ConnectException e) {
      throw new DiscoveryException("Error on publishing application bundle to repository.", e);
    }

    ad.setBundleURL(fileURL);

    // Set the size of the application - For 1 decimal places rounding.
    ad.setSize(String.format("%5.1f KB", Double.valueOf(bundle.length / 1024.0)));

    publishApp(ad, appType);
  }

  /*
   * Upload the bundle to each address the repository host resolves to, until one succeeds.
   */
  private void publishAppBundle(String fileURL, byte[] appBundle) throws ConnectException {
    ConnectException e = null;
    try {
      URL url = new URL(fileURL);
      InetAddress[] ipList = InetAddress.getAllByName(url.getHost());
      for (InetAddress ip : ipList) {
        try {
          String ipURL = new URI(url.getProtocol(), null, ip.getHostAddress(), url.getPort(), url.getPath(), null, null).toASCIIString();
          uploadBundle(ipURL, appBundle);
          return;
        } catch (ConnectException ex) {
          e = ex;
        }
      }
    } catch (MalformedURLException | URISyntaxException ex) {
      throw new ConnectException("Malformed application repository URL.");
    } catch (UnknownHostException ex) {
      throw new ConnectException("Unknown application repository Host.");
    }
    if (e != null) throw e;
  }

  /**
   * Sends the bundle with a single PUT that uses Basic authentication. It returns the status
   * code when that code is in the 2xx or 3xx range. Any other outcome becomes a
   * ConnectException, which makes the caller move on to the next address.
   */
  private int uploadBundle(String addr, byte[] bundle) throws ConnectException {
    HttpURLConnection conn = null;
    try {
      URL url = new URL(addr);
      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("PUT");
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-type", "application/java-archive");
      conn.setRequestProperty("Content-length", "" + bundle.length);

      // Set authorization header
      String authorization = _username + ":" + _password;
      String encodedAuthorization = new String(Base64.encodeBase64(authorization.getBytes()));
      conn.setRequestProperty("Authorization", "Basic " + encodedAuthorization);

      // Create and send the request
      OutputStream out = conn.getOutputStream();
      out.write(bundle);
      out.flush();
      out.close();

      // Get the response code
      int respCode = conn.getResponseCode();
      if (respCode >= 200 && respCode < 400) {
        return respCode;
      } else {
        throw new ConnectException("Http response code=" + respCode);
      }
    } catch (IOException e) {
      throw new ConnectException(e.toString());
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /**
   * Perform a simple search based on the application URI.
   *
   * @param uriPattern The application URI.
   *
   * @return List of ApplicationDescriptors containing application metadata.
   *
   * @throws DiscoveryException
   */
  public List<ApplicationDescriptor> findApps(String uriPattern) throws DiscoveryException {
    return findApps(uriPattern, null, null, null, null);
  }

  /**
   * Discovers the applications matching the given search criteria. The appType is sent only by the console's registry.
   * 
   * @param uriPattern
   * @param namePattern
   * @param keywords
   * @param locales
   * @param appType
   * @return List<ApplicationDescriptor>
   * @throws DiscoveryException
   */
  @Override
  @SuppressWarnings("deprecation")
  public List<ApplicationDescriptor> findApps(String uriPattern, String namePattern, String[] keywords, String[] locales,
      String appType) throws DiscoveryException {

    if (_repositoryUrl != null) {
      return findApplications(new net.rim.wica.ag.application.discovery.ws.inquiry.v3.FindAppsRequest(
          new net.rim.wica.ag.application.discovery.ws.inquiry.v3.AppSearchCriteria(keywords, namePattern, uriPattern,
              locales), appType));
    }
    // Inquiry calls use the v2 inquiry locator and _inquiryUrl, never the publish endpoint.
    DiscoveryInquirySoapBindingStub binding = null;
    try {
      DiscoveryInquiryServiceV2Locator disl = new DiscoveryInquiryServiceV2Locator();
      disl.setDiscoveryInquiryV2EndpointAddress(_inquiryUrl);
      binding = (DiscoveryInquirySoapBindingStub) disl.getDiscoveryInquiryV2();

    } catch (ServiceException e) {
      throw new DiscoveryException(e);
    }
    if (binding == null) {
      throw new DiscoveryException("findApps: Null binding for " + _inquiryUrl);
    }
    binding.setTimeout(20000);

    try {
      // The generated constructor takes keywords, name pattern, URI pattern and locales in that
      // order, which differs from this method's parameter order. Swapping namePattern and
      // uriPattern would still compile, because both are Strings.
      AppSearchCriteria appSearchCriteria = new AppSearchCriteria(keywords, namePattern, uriPattern, locales);
      FindAppsRequest request = new FindAppsRequest(appSearchCriteria);

      FindAppsResponse response = binding.findApps(request);
      // The result is never null. A null response and a null app array both give an empty list,
      // and matches keep the order in which the service returned them.
      List<ApplicationDescriptor> ads = new LinkedList<ApplicationDescriptor>();

      if (response != null) {
        DeploymentDescriptor[] dds = response.getApp();
        if (dds != null) {
          for (DeploymentDescriptor dd : dds) {
            // Each element goes through the v2 overload. A null element would be added as a null
            // entry, because that converter returns null for null.
            ads.add(StubConverter.convert(dd));
          }
        }
      }
      return ads;
    } catch (RemoteException e) {
      // Unlike publishApp and deleteApp, there is no 401 mapping here, so an authentication
      // failure reaches the caller as an ordinary DiscoveryException.
      throw new DiscoveryException(e);
    }
  }

  /**
   * The console's search: the v3 inquiry port's findApplications.
   */
  private List<ApplicationDescriptor> findApplications(
      net.rim.wica.ag.application.discovery.ws.inquiry.v3.FindAppsRequest request) throws DiscoveryException {
    try {
      DiscoveryInquiryServiceV3Locator disl = new DiscoveryInquiryServiceV3Locator();
      disl.setDiscoveryInquiryV3EndpointAddress(_inquiryUrl);
      net.rim.wica.ag.application.discovery.ws.inquiry.v3.DiscoveryInquirySoapBindingStub binding =
          (net.rim.wica.ag.application.discovery.ws.inquiry.v3.DiscoveryInquirySoapBindingStub) disl.getDiscoveryInquiryV3();
      if (binding == null) {
        throw new DiscoveryException("findApps: Null binding for " + _inquiryUrl);
      }
      binding.setTimeout(20000);
      FindApplicationsResponse response = binding.findApplications(request);
      List<ApplicationDescriptor> ads = new LinkedList<ApplicationDescriptor>();
      if (response != null && response.getApp() != null) {
        ads.addAll(Arrays.asList(response.getApp()));
      }
      return ads;
    } catch (ServiceException e) {
      throw new DiscoveryException(e);
    } catch (RemoteException e) {
      throw new DiscoveryException(e);
    }
  }

  /**
   * Get deployment descriptor for the application matching the given URI.
   * 
   * @param uri
   * @return ApplicationDescriptor
   * @throws DiscoveryException
   */
  @Override
  @SuppressWarnings("deprecation")
  public ApplicationDescriptor getApp(String uri) throws DiscoveryException {

    if (_repositoryUrl != null) {
      // the console's registry looks the application up through findApps, which keeps its type
      for (ApplicationDescriptor ad : findApps(uri)) {
        if (ad.getAppURI().equals(uri)) {
          return ad;
        }
      }
      return null;
    }
    DiscoveryInquirySoapBindingStub binding = null;
    try {
      DiscoveryInquiryServiceV2Locator disl = new DiscoveryInquiryServiceV2Locator();
      disl.setDiscoveryInquiryV2EndpointAddress(_inquiryUrl);
      binding = (DiscoveryInquirySoapBindingStub) disl.getDiscoveryInquiryV2();
    } catch (ServiceException e) {
      throw new DiscoveryException(e);
    }
    if (binding == null) {
      throw new DiscoveryException("getApp: Null binding for " + _inquiryUrl);
    }
    binding.setTimeout(20000);

    try {
      GetAppRequest request = new GetAppRequest(uri);
      GetAppResponse response = binding.getApp(request);
      ApplicationDescriptor ad = null;

      // Returns null rather than throwing, both when the response is null and when it carries no
      // descriptor, since the converter maps null to null.
      if (response != null) {
        DeploymentDescriptor dd = response.getGetAppReturn();
        ad = StubConverter.convert(dd);
      }

      return ad;
    } catch (RemoteException e) {
      throw new DiscoveryException(e);
    }
  }
}
