package net.rim.wica.ag.services.listener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.rim.firefly.http.HttpMessageTooLargeException;
import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;
import net.rim.firefly.http.authentication.AuthenticationScheme;
import net.rim.firefly.http.authentication.SecurityRealm;
import net.rim.firefly.http.authentication.basic.BasicCredentials;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;

/**
 * An HTTP multiplexer works with a set of registered listeners and notifies
 * the listener whose URI prefix matches the path of an incoming request.
 * <p>
 * Users ultimately register listeners on a specific URI (full and/or partial).
 * For example, register a listener on "/bpush" and it will get any inbound
 * request whose uri path starts with "/bpush". For example:
 * 
 * <pre>
 * GET /bpush/push HTTP/1.1
 * POST /bpush/ppg2wg HTTP/1.1
 * </pre>
 */
public class ListenerMultiplexer implements HttpServlet, SecurityRealm {

  /**
   * The logger.
   */
  private static final Log LOGGER = LogFactory.getLog( ListenerMultiplexer.class );

  /* All registered listeners and security constraints */
  private final Map<String, HttpServlet> _uriPrefixToSevletMap;
  private final Map<MethodUriPrefixPattern, SecurityRealm> _authReqToSecurityRealmMap;

  /**
   * ListenerMultiplexer - package private constructor which should not be
   * instantiated by users.
   */
  ListenerMultiplexer() {

    _uriPrefixToSevletMap = new HashMap<String, HttpServlet>();
    _authReqToSecurityRealmMap = new HashMap<MethodUriPrefixPattern, SecurityRealm>();
  }

  /**
   * Register a listener so that when the path of an HTTP/1.1 request starts
   * with the uriPrefix, the listener will be notified.
   * <P>
   * These listeners are uniquely identified by URI, so there should be no
   * listeners with duplicate URI's. If several registered prefixes match a
   * request, only the listener with the longest prefix is notified.
   * 
   * @param uriPrefix
   *          A uri to match. We look for all URIs that start with this prefix.
   * @param requestProcessor
   *          The listener to register on
   */
  public synchronized void registerListener( String uriPrefix,
      HttpServlet requestProcessor ) {

    _uriPrefixToSevletMap.put( uriPrefix, requestProcessor );
  }

  /**
   * Register a listener security realm so that methods started by that listener
   * are ensured the security realm is called.
   * 
   * @param uriPrefix
   *          A uri used as signature for a security request, i.e. what
   *          methods/resources the security will protect.
   * @param securityRealm
   *          The realm to register.
   */
  public synchronized void registerSecurityRealm( String uriPrefix,
      SecurityRealm securityRealm ) {

    MethodUriPrefixPattern pattern = new MethodUriPrefixPattern( uriPrefix );
    _authReqToSecurityRealmMap.put( pattern, securityRealm );
  }

  /**
   * Register a security realm for a given method and URI pattern.
   * 
   * @param method
   *          The HTTP method for which the security realm is registered.
   * @param uriPrefix
   *          A uri pattern used as signature for a security request. Only
   *          requests matched by this pattern will have the security realm
   *          applied to them.
   * @param securityRealm
   *          The realm to register.
   */
  public synchronized void registerSecurityRealm( HttpMethod method,
      String uriPrefix, SecurityRealm securityRealm ) {

    MethodUriPrefixPattern pattern = new MethodUriPrefixPattern(
        method, uriPrefix );
    _authReqToSecurityRealmMap.put( pattern, securityRealm );
  }

  /**
   * Process the incoming HTTP servlet request.
   * 
   * @param httpRequest
   *          The HTTP request.
   * @param httpResponse
   *          The HTTP response.
   */
  @Override
  public void receive( HttpRequest httpRequest, HttpResponse httpResponse ) {

    // Try to find the corresponding servlet.
    HttpServlet listener = findListener( httpRequest.getRequestUri() );
    if ( listener == null ) {
      httpResponse.setStatusCode( 404 );
      httpResponse.setStatusDescription( "Resource not found" );
      httpResponse.complete(); // Completes the response.
    } else {
      // Found the servlet, so have it to process the message.
      listener.receive( httpRequest, httpResponse );
    }
  }

  /**
   * Find the servlet associated with the request URI.
   * 
   * @param requestUriSpec
   *          The request URI.
   * @return The HTTP servlet that processes the specified URI.
   */
  private synchronized HttpServlet findListener( String requestUriSpec ) {

    HttpServlet listener = null;
    if ( requestUriSpec != null ) {
      try {
        URI requestUri = new URI( requestUriSpec );
        String requestUriPath = requestUri.getPath();
        if ( requestUriPath != null ) {
          // Iterate through the registered servlet URI handlers; the longest matching prefix wins.
          String bestPrefix = null;
          for ( String uriPrefix : _uriPrefixToSevletMap.keySet() ) {
            if ( requestUriPath.startsWith( uriPrefix )
                && ( bestPrefix == null || uriPrefix.length() > bestPrefix.length() ) ) {
              bestPrefix = uriPrefix;
              listener = _uriPrefixToSevletMap.get( uriPrefix );
            }
          }
        }
      } catch ( URISyntaxException e ) {
        // Cannot find listener.
      }
    }
    return listener;
  }

  /**
   * This should be called by the HttpServer when a gracefully handled error
   * occurs. Only HttpMessageTooLargeException errors are logged.
   * 
   * @param t
   *          the Throwable for the error.
   */
  public void onError( Throwable t ) {

    if ( t instanceof HttpMessageTooLargeException ) {
      LogMessage logMsg = LogUtil.createLogMessage(
          ErrorCode.LISTENER_SERVICE_NAME, ErrorCode.LISTENER_SERVICE_LISTENER_ERROR );
      LOGGER.warn( logMsg.toString(), t );
    }
  }

  /**
   * Find the servlet security realm that applies to a particular request URI
   * and method.
   * 
   * @param requestMethod
   *          The request method.
   * @param requestUriSpec
   *          The request URI.
   * @return The security realm that protects the specified URI.
   */
  private synchronized SecurityRealm findSecurityRealm( HttpMethod requestMethod,
      String requestUriSpec ) {
    SecurityRealm securityRealm = null;
    if ( requestUriSpec != null ) {
      try {
        URI requestUri = new URI( requestUriSpec );
        String requestUriPath = requestUri.getPath();
        if ( requestUriPath != null ) {
          // Iterate through the registered servlet security realms; the longest matching prefix wins.
          String bestPrefix = null;
          for ( MethodUriPrefixPattern pattern : _authReqToSecurityRealmMap.keySet() ) {
            if ( pattern.match( requestMethod, requestUriPath )
                && ( bestPrefix == null || pattern.getUriPrefix().length() > bestPrefix.length() ) ) {
              bestPrefix = pattern.getUriPrefix();
              securityRealm = _authReqToSecurityRealmMap.get( pattern );
            }
          }
        }
      } catch ( URISyntaxException e ) {
        // Cannot find realm.
      }
    }
    return securityRealm;
  }

  /**
   * Return true if authentication is required for the specified URI and http
   * method.
   * 
   * @param method
   *          The HTTP method.
   * @param uri
   *          The request URI.
   * 
   * @return True if authentication is required, false otherwise.
   */
  @Override
  public boolean authenticationRequired( HttpMethod method, String uri ) {
    boolean authenticationRequired;
    SecurityRealm securityRealm = findSecurityRealm( method, uri );
    if ( securityRealm == null ) {
      authenticationRequired = false;
    } else {
      authenticationRequired = securityRealm.authenticationRequired( method, uri );
    }
    return authenticationRequired;
  }

  /**
   * Return the list of authentication schemes for the specified URI and http
   * method.
   * 
   * @param method
   *          The HTTP method.
   * @param uri
   *          The request URI.
   * @return
   *         A list of supported authentication schemes.
   */
  @Override
  public List<AuthenticationScheme> chooseAuthenticationSchemes( HttpMethod method, String uri ) {
    List<AuthenticationScheme> schemes;
    SecurityRealm securityRealm = findSecurityRealm( method, uri );
    if ( securityRealm == null ) {
      // Return empty list if no security realm is found.
      schemes = new LinkedList<AuthenticationScheme>();
    } else {
      schemes = securityRealm.chooseAuthenticationSchemes( method, uri );
    }
    return schemes;
  }

  /**
   * Return the authentication realm for the specified URI and http method.
   * 
   * @param method
   *          The HTTP method.
   * @param uri
   *          The request URI.
   * @return The authentication realm for the specified URI.
   */
  @Override
  public String getAuthenticationRealm( HttpMethod method, String uri ) {
    String realm;
    SecurityRealm securityRealm = findSecurityRealm( method, uri );
    if ( securityRealm == null ) {
      // Return default realm if there is no security realm defined.
      realm = "MDS-IS Security";
    } else {
      realm = securityRealm.getAuthenticationRealm( method, uri );
    }
    return realm;
  }

  /**
   * Authenticate the request based on the specified basic credentials.
   * 
   * @param method
   *          The HTTP method.
   * @param uri
   *          The request URI.
   * @param basicCredentials
   *          The basic credentials to authenticate.
   * @return True if the credentials were authenticated, false otherwise.
   */
  @Override
  public boolean authenticate( HttpMethod method, String uri, BasicCredentials basicCredentials ) {
    boolean authenticated;
    SecurityRealm securityRealm = findSecurityRealm( method, uri );
    if ( securityRealm == null ) {
      // Default to authenticated if there is no security realm defined.
      authenticated = true;
    } else {
      authenticated = securityRealm.authenticate( method, uri, basicCredentials );
    }
    return authenticated;
  }

  /**
   * Ensure that the user has been authorized.
   * 
   * @param method
   *          The HTTP method.
   * @param uri
   *          The request URI.
   * @param user
   *          The authenticated principal.
   * @return True if the user is authorized, false otherwise.
   */
  @Override
  public boolean authorize( HttpMethod method, String uri, String user ) {
    boolean authorized;
    SecurityRealm securityRealm = findSecurityRealm( method, uri );
    if ( securityRealm == null ) {
      // Default to authorized if there is no security realm defined.
      authorized = true;
    } else {
      authorized = securityRealm.authorize( method, uri, user );
    }
    return authorized;
  }
}
