/*
 * Publishes application bundles and their metadata to a discovery registry, and searches that
 * registry. An application jar is uploaded by HTTP PUT to the repository host, trying each
 * resolved address in turn. Its descriptor is then sent to the publish SOAP service. Searches and
 * deletes also go through SOAP stubs. Each SOAP call runs in a retry loop. A helper either reuses
 * the current stub or, after a connection-level AxisFault, asks the shared NodePool for another
 * node. Any other failure ends the loop as a DiscoveryException, or as a
 * DiscoveryAuthenticationException when the message matches HTTP 401.
 */
package net.rim.wica.ag.application.discovery;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.rpc.ServiceException;

import net.rim.wica.ag.application.discovery.ws.StubConverter;
import net.rim.wica.ag.application.discovery.ws.inquiry.v3.AppSearchCriteria;
import net.rim.wica.ag.application.discovery.ws.inquiry.v3.DiscoveryInquiry;
import net.rim.wica.ag.application.discovery.ws.inquiry.v3.DiscoveryInquiryServiceV3Locator;
import net.rim.wica.ag.application.discovery.ws.inquiry.v3.DiscoveryInquirySoapBindingStub;
import net.rim.wica.ag.application.discovery.ws.inquiry.v3.FindApplicationsResponse;
import net.rim.wica.ag.application.discovery.ws.inquiry.v3.FindAppsRequest;
import net.rim.wica.ag.application.discovery.ws.publishing.v1.DiscoveryPublish;
import net.rim.wica.ag.application.discovery.ws.publishing.v1.DiscoveryPublishServiceLocator;
import net.rim.wica.ag.application.discovery.ws.publishing.v1.DiscoveryPublishSoapBindingStub;
import net.rim.wica.ag.application.transport.NodePool;

import org.apache.axis.AxisFault;
import org.apache.commons.codec.binary.Base64;

/**
 * Web-Service-based implementation of the Discovery Registry.
 */
public class WSDiscoveryRegistry {
    private static final String MISSING_PUBLISH_URL = "Missing publish URL";
    private static final String MISSING_INQUIRY_URL = "Missing inquiry URL";
    /**
     * publishApp and deleteApp compare a RemoteException's message with this exact text to detect
     * an HTTP 401 response.
     */
    private static final String AXIS_HTTP_401 = "(401)Unauthorized";

    private String _publishUrl;
    private String _repositoryUrl;
    private String _inquiryUrl;
    private String _username;
    private String _password;
    /**
     * The publish and inquiry stub builders share this one pool. They report failed stubs to it
     * and ask it for the next node for their own URL.
     */
    private NodePool _ipPool;

    public WSDiscoveryRegistry(String publishUrl, String repositoryUrl, String inquiryUrl, String username, String password)
        throws DiscoveryException {
        _publishUrl = publishUrl;
        _repositoryUrl = repositoryUrl;
        _inquiryUrl = inquiryUrl;
        _username = username;
        _password = password;

        // Only the publish and inquiry URLs are required here. The repository URL, user name and
        // password are not checked.
        if(_publishUrl == null) {
            throw new DiscoveryException(MISSING_PUBLISH_URL);
        } else if (_inquiryUrl == null) {
            throw new DiscoveryException(MISSING_INQUIRY_URL);
        }

        try {
			// If the pool cannot resolve the inquiry host, the error is reported with the
			// missing-inquiry-URL message, and the resolution error is kept as the cause.
			_ipPool = new NodePool(inquiryUrl);
		} catch (UnknownHostException e) {
			throw new DiscoveryException(MISSING_INQUIRY_URL, e);
		}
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
        // The lookup runs before anything is uploaded, so a rejected version leaves the repository
        // untouched. For example, an existing "1.1.0" with a new "1.1.0" is rejected, while a new
        // "1.2.0" proceeds.
        if(existingApplication != null) {
            String existingVersion = existingApplication.getAppVersion();
            String newVersion = ad.getAppVersion();

            if(!ApplicationVersion.isLaterVersion(existingVersion, newVersion)) {
                throw new DiscoveryException("Application version is not greater than application in registry.");
            }
        }

        // Set the URL of the app
        String fileURL = _repositoryUrl + "/" + ad.getAppURI() + "/" + ad.getAppName() + "-" + ad.getAppVersion() + ".jar";
        // The bundle path is repository URL / app URI / name-version.jar; the test data in main
        // gives .../example_vendor/browserpushtest/BrowserPushTest-1.1.0.jar. The upload comes
        // before the metadata publish, so a later SOAP failure leaves the jar in place.
        try {
            publishAppBundle(fileURL, bundle);
        } catch (ConnectException e) {
            throw new DiscoveryException("Error on publishing application bundle to repository.", e);
        }

        // The caller's descriptor is changed here. It receives the bundle URL and then a size
        // string with one decimal place and a width of 5. For example, 2560 bytes gives "  2.5
        // KB".
        ad.setBundleURL(fileURL);

        // Set the size of the application - For 1 decimal places rounding.
        ad.setSize(String.format("%5.1f KB", Double.valueOf(bundle.length / 1024.0)));

        // In the first pass, binding and fault are null, so the helper builds a new stub. After an
        // AxisFault caused by a connect or socket error, it marks that stub's node down and builds
        // a stub on another node. Any other fault is rethrown and exits the loop through the
        // RemoteException catch. The loop ends when publishApp returns normally.
        AxisFault fault = null;
        DiscoveryPublish binding = null;
        try {
            do {
                binding = getPublishClientOrHandleErrorAndRetry(binding, fault);
                // The fault is cleared before each attempt, so only the current attempt's failure
                // decides whether the loop runs again.
                fault = null;
                try {
                    binding.publishApp(StubConverter.convert(ad), appType);
                } catch (AxisFault e) {
                    fault = e;
                }
            } while (fault != null);
        } catch(RemoteException e) {
            // Only a message that exactly matches the 401 text becomes an authentication error.
            // Every other remote failure, including rethrown AxisFaults, is wrapped in
            // DiscoveryException.
            if (e.getMessage().equals(AXIS_HTTP_401)) {
                throw new DiscoveryAuthenticationException(e);
            }
            throw new DiscoveryException(e);
        }
    }

    /*
     * Upload the bundle to each address the repository host resolves to, until one succeeds.
     */
    private void publishAppBundle(String fileURL, byte[] appBundle) throws ConnectException {
        // Holds the most recent per-address failure, so it can be thrown once every address has
        // been tried.
        ConnectException e = null;
		try {
		    URL url = new URL(fileURL);
		    // Every address of the repository host is tried in the order returned. The first
		    // successful upload returns at once.
		    InetAddress[] ipList = InetAddress.getAllByName(url.getHost());
			for (InetAddress ip : ipList) {
				try {
					// The host name is replaced by a literal address, while protocol, port and
					// path (with any query) are kept. A port of -1, meaning none was given, makes
					// the new URL use the protocol's default port.
					String ipURL = new URL(url.getProtocol(), ip.getHostAddress(), url.getPort(), url.getFile()).toString();
				    uploadBundle(ipURL, appBundle);
				    return;
				} catch(ConnectException ex) {
					e = ex;
				}
			}
		} catch (MalformedURLException ex) {
			// Bad URLs and unresolvable hosts are turned into ConnectException, so publishApp
			// reports every upload failure the same way.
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
		    // The Basic credential is "username:password" in Base64, encoded from the platform's
		    // default charset.
		    String encodedAuthorization = new String(Base64.encodeBase64(authorization.getBytes()));
		    conn.setRequestProperty("Authorization", "Basic " + encodedAuthorization);

		    // Create and send the request
			OutputStream out = conn.getOutputStream();
			out.write(bundle);
			out.flush();
			out.close();

			// Get the response code
			int respCode = conn.getResponseCode();
			// For example, 201 is returned. A 401 throws "Http response code=401", and the caller
			// then tries the next address.
			if (respCode >= 200 && respCode < 400) {
				return respCode;
			} else {
				throw new ConnectException("Http response code=" + respCode);
			}
		} catch (IOException e) {
			// Every IOException, including one raised while reading the status, is turned into a
			// ConnectException so it counts as a failure of this address.
			throw new ConnectException(e.toString());
		} finally {
			// The connection is released on success and on failure alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
    }

    /**
     * Delete the binary and metadata for the application.
     *
     * @param uri Application URI.
     *
     * @throws DiscoveryException
     * @throws DiscoveryAuthenticationException
     */
    public void deleteApp(String uri) throws DiscoveryException, DiscoveryAuthenticationException {
        // Uses the same stub-retry loop and the same 401 mapping as the metadata publish in
        // publishApp.
        AxisFault fault = null;
        DiscoveryPublish binding = null;
        try {
            do {
                binding = getPublishClientOrHandleErrorAndRetry(binding, fault);
                fault = null;
                try {
                    binding.deleteApp(uri);
                } catch(AxisFault e) {
                    fault = e;
                }
            } while (fault != null);
        } catch(RemoteException e) {
            if (e.getMessage().equals(AXIS_HTTP_401)) {
                throw new DiscoveryAuthenticationException(e);
            }
            throw new DiscoveryException(e);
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
        // Searches by URI pattern only; name, keywords, locales and type are passed as null.
        return findApps(uriPattern, null, null, null, null);
    }

    /**
     * Perform a multi-criteria search on the requested aplication attributes.
     *
     * @param uriPattern The full or partial application URI.
     * @param namePattern The full or partial application name.
     * @param keywords Array of key words to search for.
     * @param locales Array of valid locales. The application must support, at a minimum, all locales in this array.
     * @param appType The type of application.
     *
     * @return List of ApplicationDescriptors containing application metadata.
     *
     * @throws DiscoveryException
     */
    public List<ApplicationDescriptor> findApps(String uriPattern, String namePattern, String[] keywords,
                                                String[] locales, String appType) throws DiscoveryException {

        AxisFault fault = null;
        DiscoveryInquiry binding = null;

        // Results are added only after a call succeeds. A failed attempt adds nothing, so retries
        // do not produce duplicate entries.
        List<ApplicationDescriptor> ads = new java.util.LinkedList<ApplicationDescriptor>();

        try {
            // The criteria constructor takes its arguments in the order keywords, name, URI,
            // locales, which differs from this method's parameter order.
            AppSearchCriteria appSearchCriteria = new AppSearchCriteria(keywords, namePattern, uriPattern, locales);
            FindAppsRequest request = new FindAppsRequest(appSearchCriteria, appType);

            do {
                binding = getInquiryClientOrHandleErrorAndRetry(binding, fault);
                fault = null;

                try {
                    FindApplicationsResponse response = binding.findApplications(request);
                    // A null response or a null application array gives an empty list, not null.
                    if(response != null) {
                        ApplicationDescriptor[] apps = response.getApp();
                        if(apps!=null) {
                            for (ApplicationDescriptor dd : apps) {
                                ads.add(dd);
                            }
                        }
                    }
                } catch(AxisFault e) {
                    fault = e;
                }
            } while (fault != null);

            return ads;
        } catch(RemoteException e) {
            // Unlike publish and delete, searches have no 401 mapping; every remote failure
            // becomes a DiscoveryException.
            throw new DiscoveryException(e);
        }
    }

    /**
     * Runs findApps with the URI as the pattern and returns the first result whose URI equals it
     * exactly. If there are no results or no exact match, it returns null.
     */
    public ApplicationDescriptor getApp(String uri) throws DiscoveryException {
        List<ApplicationDescriptor> list = findApps(uri);
        if(list!=null && list.size()>0) {
            for(int i=0; i<list.size(); i++) {
                if(list.get(i).getAppURI().equals(uri))
                    return (ApplicationDescriptor)list.get(i);
            }

            if(list.get(0).getAppURI().equals(uri)) return (ApplicationDescriptor)list.get(0);
        }

        return null;
    }

    /*
     * Create a new DiscoveryPublish if necessary.
     */
    private DiscoveryPublish getPublishClientOrHandleErrorAndRetry(DiscoveryPublish port,
                                                                        AxisFault e) throws RemoteException {
        // Chooses the stub for the next attempt. When there is a fault, it fails over only if the
        // cause is connection-level. When there is no stub yet, it builds one. Otherwise, it
        // reuses the current one.
        DiscoveryPublish stub = null;
        Throwable ex = null;

        try {
            if(e != null) {
                ex = e.getCause();
                // Any other cause leaves stub null, so the original fault is rethrown and the
                // retry loop stops.
                if((ex instanceof ConnectException) || (ex instanceof SocketException)) {
                    stub = getDiscoveryPublish(port);
                }
            } else if(port == null) {
                stub = getDiscoveryPublish(port);
            } else {
                stub = port;

            }
        } catch(javax.xml.rpc.ServiceException se) {
            String msg = " service exception";
            // If building the stub fails, stub stays null and the ServiceException becomes the
            // cause of the RemoteException thrown below.
            ex = se;
        }

        if(stub == null) {
            String msg = " "+_publishUrl+" is un-reachable!";

            // The caller's own AxisFault is rethrown in preference to a new exception, so the 401
            // message check in publishApp or deleteApp sees the original message.
            if(e != null) {
                throw e;  // Throw the supplied AxisFault.
            } else {
                throw new RemoteException(msg, ex);
            }
        }

        return stub;
    }

    /*
     * Create a new DiscoveryInquiry if necessary.
     */
    private DiscoveryInquiry getInquiryClientOrHandleErrorAndRetry (DiscoveryInquiry port,
                                                                    AxisFault e) throws RemoteException {
        // Same decision logic as the publish helper, applied to inquiry stubs and the inquiry URL.
        DiscoveryInquiry stub = null;
        Throwable ex = null;

        try {
            if(e != null) {
                ex = e.getCause();
                if((ex instanceof ConnectException) || (ex instanceof SocketException)) {
                    stub = getDiscoveryInquiry(port);
                }
            } else if(port == null) {
                stub = getDiscoveryInquiry(port);
            } else {
                stub = port;
            }
        } catch(javax.xml.rpc.ServiceException se) {
            String msg = " service exception";
            ex = se;
        }

        if(stub == null) {
            String msg = " " + _inquiryUrl + " is un-reachable!";

            if(e != null) {
                throw e;  // Throw the supplied AxisFault.
            } else {
                throw new RemoteException(msg, ex);
            }
        }

        return stub;
    }

    /*
     * Build the DiscoveryPublish port
     *
     * throws ServiceException Thrown if there is a problem building the DiscoveryPublish port.
     */
    public DiscoveryPublish getDiscoveryPublish(DiscoveryPublish badNode) throws ServiceException {
        try {
            // The failed stub is reported to the pool before the next node is requested. The cast
            // assumes the stub was built by this method.
            if (badNode != null) _ipPool.markNodeDown((DiscoveryPublishSoapBindingStub)badNode);

            URL u = new URL(_publishUrl);
            // The pool supplies the endpoint URL for this attempt, based on the configured publish
            // URL.
            URL url = _ipPool.getNextAvailNode(u);

            DiscoveryPublishServiceLocator sLocator = new DiscoveryPublishServiceLocator();
            sLocator.setDiscoveryPublishEndpointAddress(url.toString());

            DiscoveryPublishSoapBindingStub binding = (DiscoveryPublishSoapBindingStub)sLocator.getDiscoveryPublish();
            // Credentials are attached to the stub only when both the user name and the password
            // are set.
            if (_username != null && _password != null) {
                binding.setUsername(_username);
                binding.setPassword(_password);
            }

            return binding;
        } catch(Exception e) {
            throw new ServiceException(e);
        }
    }

    /*
     * Build the DiscoveryInquiry port.
     *
     * throws ServiceException Thrown if there is a problem building the DiscoveryInquiry port.
     */
    public DiscoveryInquiry getDiscoveryInquiry(DiscoveryInquiry badNode) throws ServiceException {
        try {
            // Same failover step as the publish builder, using the inquiry URL and the V3 inquiry
            // locator.
            if (badNode != null) _ipPool.markNodeDown((DiscoveryInquirySoapBindingStub)badNode);

            URL u = new URL(_inquiryUrl);
            URL url = _ipPool.getNextAvailNode(u);

            DiscoveryInquiryServiceV3Locator sLocator = new DiscoveryInquiryServiceV3Locator();
            sLocator.setDiscoveryInquiryV3EndpointAddress(url.toString());

            DiscoveryInquirySoapBindingStub binding = (DiscoveryInquirySoapBindingStub)sLocator.getDiscoveryInquiryV3();
            if (_username != null && _password != null) {
                binding.setUsername(_username);
                binding.setPassword(_password);
            }

            return binding;
        } catch(Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * For unit testing only.
     */
    public static void main(String[] args)  {
        // Builds a registry with sample settings and publishes a sample descriptor with a jar read
        // from a local file. Any exception is only printed.
        try {
            WSDiscoveryRegistry ws = new WSDiscoveryRegistry("http://registry-host.example:7080/mds-discovery/services/DiscoveryPublish",
                                                             "http://registry-host.example:7080/webdav/mds-apps",
                                                             "http://registry-host.example:7080/mds-discovery/services/DiscoveryInquiryV2",
                                                             "publisher",
                                                             "PASSWORD_PLACEHOLDER");

        	ApplicationDescriptor ad = new ApplicationDescriptor();
            ad.setAppVersion("1.1.0");
            ad.setAppURI("example_vendor/browserpushtest");
            ad.setAppName("BrowserPushTest");
            ad.setAppType("Browser Push");
            ad.setAppDescription("Browser Push test application");
            ad.setType("application/java-archive");
            ad.setVendor("Example Vendor Ltd");

            java.util.List<String> locale = new java.util.ArrayList<String>();
            locale.add("en");
            ad.setLocales(locale);
            ad.setMinRuntimeVersion("4.0.0");
            ad.setMinServerVersion("5.0.0");

            java.io.BufferedInputStream in = new java.io.BufferedInputStream(new java.io.FileInputStream("c:\\BrowserPush1.jar"));
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // The file is read in chunks sized by available() until available() reports 0.
            int count = in.available();
            while (count > 0) {
                byte[] buf = new byte[count];
                in.read(buf);
                out.write(buf);
                count = in.available();
            }
            out.flush();
            in.close();
            out.close();
            byte[] bundle = out.toByteArray();
            ws.publishApp(ad, bundle, "Browser Push");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
