package net.rim.wica.ag.services.listener;

import java.io.IOException;
import java.util.List;

import net.rim.firefly.Server;
import net.rim.firefly.http.HttpConfiguration;
import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpServer;
import net.rim.firefly.http.HttpServerConfiguration;
import net.rim.firefly.http.HttpServlet;
import net.rim.firefly.http.HttpServletFactory;
import net.rim.firefly.http.HttpsServer;
import net.rim.firefly.http.authentication.SecurityRealm;
import net.rim.firefly.ssl.KeyManagerFactory;
import net.rim.firefly.ssl.SSLConfiguration;
import net.rim.firefly.ssl.TrustManagerFactory;
import net.rim.wica.ag.services.security.authentication.ServerSecurityRealm;
import net.rim.wica.ag.services.security.authentication.UserRole;

/**
 * Start the HttpServer with the specified port, then use the
 * registerListener(uriPrefix, listener) to partition out multiple listeners
 * based on an adherence to the uriPrefix value. The uriPrefix value corresponds
 * to the path of the uri field in the request line in an HTTP 1.1 request. For
 * example, the uriPrefix value could be a uri like "/bpush", which will match
 * the following HTTP 1.1 requests and direct them to the registered listener:
 * 
 * <pre>
 * GET /bpush/push HTTP/1.1
 * POST /bpush/ppg2wg HTTP/1.1
 * </pre>
 */
public class Listener {

  private static final SecurityRealm SERVER_SECURITY_REALM = new ServerSecurityRealm();
  
  private final Server _server;
  private final ListenerMultiplexer _multiplexer;
  private final int _port;
  private final long _shutdownTimeout;

  /**
   * Create a new Listener object.
   * <P>
   * User should call registerListener and then start() before incoming http
   * messages can be received.
   * 
   * @param type
   *            the listener type
   * @param configuration
   *            the configuration from which to initialize the listener
   */
  public Listener( ListenerType type, ListenerServiceConfiguration configuration ) {
    _port = configuration.getPort( type );
    _shutdownTimeout = configuration.getTransportShutdownTimeout( type );

    // Create HTTP servlet that can multiplex to user-registered listeners.
    _multiplexer = new ListenerMultiplexer();
    HttpServletFactory listenerFactory = new ListenerFactory( _multiplexer );

    HttpConfiguration httpConfiguration = configuration.getTransportConfiguration( type );
    HttpServerConfiguration httpServerConfiguration = new HttpServerConfiguration( httpConfiguration );

    // All incoming requests are subject to security policy determined by our
    // listener multiplexer.
    httpServerConfiguration.setSecurityRealm( _multiplexer );

    if ( type.isSecure() ) {
      boolean enableSslClientAuthentication = type.sslClientAuthenticationEnabled();

      KeyManagerFactory keyManagerFactory = type.getKeyManagerFactory();
      TrustManagerFactory trustManagerFactory = type.getTrustManagerFactory();

      SSLConfiguration sslc = new SSLConfiguration();
      sslc.setProtocolVersion( "TLSv1.2" );
      sslc.setRequestClientAuthentication( enableSslClientAuthentication );
      sslc.setRequireClientAuthentication( enableSslClientAuthentication );
      if ( keyManagerFactory != null ) {
        sslc.setKeyManagerFactory( keyManagerFactory );
      }
      if ( trustManagerFactory != null ) {
        sslc.setTrustManagerFactory( trustManagerFactory );
      }

      httpServerConfiguration.setSslConfiguration( sslc );

      _server = new HttpsServer( listenerFactory, httpServerConfiguration );
    } else {
      _server = new HttpServer( listenerFactory, httpServerConfiguration );
    }
  }

  /**
   * Start the Listener (http redirector). Socket port is established during the
   * Listener creation.
   * 
   * @throws IOException
   *             if there is an error starting the server
   */
  public void start() throws IOException {
    _server.start( _port );
  }

  /**
   * Stop the Listener (and associated sockets)
   * 
   * @throws IOException
   *             if there is an error stopping the server
   */
  public void stop() throws IOException {
    _server.stop( _shutdownTimeout );
  }

  /**
   * Register a listener so that when the path of an HTTP/1.1 request starts
   * with uriPrefix, the listener will be notified.
   * 
   * @param uriPrefix
   *          A uri to match, for example "/" for everything or "/widgetserver"
   *          for that URI and anything that follows
   * @param listener
   *          The listener to register on
   */
  public void registerListener( String uriPrefix, HttpServlet listener ) {

    _multiplexer.registerListener( uriPrefix, listener );
  }

  public void registerListenerSecurityConstraint( String uriPrefix ) {
    _multiplexer.registerSecurityRealm( uriPrefix, SERVER_SECURITY_REALM );
  }

  public void registerListenerSecurityConstraint( HttpMethod method, String uriPrefix) {
    _multiplexer.registerSecurityRealm( method, uriPrefix, SERVER_SECURITY_REALM );
  }

  public void registerListenerSecurityConstraint( String uriPrefix, List<UserRole> roles ) {
    _multiplexer.registerSecurityRealm( uriPrefix, new ServerSecurityRealm( roles ));
  }

  public void registerListenerSecurityConstraint( HttpMethod method, String uriPrefix, List<UserRole> roles ) {
    _multiplexer.registerSecurityRealm( method, uriPrefix, new ServerSecurityRealm( roles ) );
  }
}
