/*
 * Sends one connector request to an HTTP backend and hands the outcome back to the
 * ConnectorHandler, acting as both the call's callback handler and its credentials provider. The
 * constructor reads method, target, headers, content type and credentials from the request's
 * HttpConnectorMapping and looks up proxies for the target URL. execute then creates a call, picks
 * the proxy at _proxyIndex and sends it. getHttpRequest fills the outgoing request with the
 * serialized body, and receiveHttpResponse deserializes a 2xx reply or turns any other status into
 * a fault message. Connection failures while untried proxies remain make onError resend through
 * the next proxy; other failures become fault responses, or a nack if building one fails.
 */
package net.rim.wica.ag.services.connector.http;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import net.rim.firefly.ConnectionTimeoutException;
import net.rim.firefly.IOTimeoutException;
import net.rim.firefly.http.HttpCall;
import net.rim.firefly.http.HttpClient;
import net.rim.firefly.http.HttpMessageTooLargeException;
import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.authentication.AuthenticationEnabledHttpClientHandler;
import net.rim.wica.ag.services.authentication.UsernamePassword;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.httpproxy.HttpProxy;
import net.rim.wica.ag.services.httpproxy.HttpProxyService;
import net.rim.wica.ag.services.httpproxy.HttpProxyServiceFactory;
import net.rim.wica.ag.services.message.ConnectorErrorMessage;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.transformer.serializer.DeserializationException;
import net.rim.wica.ag.services.transformer.serializer.Deserializer;
import net.rim.wica.ag.services.transformer.serializer.SerializationException;
import net.rim.wica.ag.services.transformer.serializer.Serializer;

import org.apache.commons.logging.Log;

/**
 * This class submits HTTP requests to the target and receives the responses and
 * hands them off to the application gateway.
 */

public class HttpConnectorInvocation extends AuthenticationEnabledHttpClientHandler {
  /**
   * Fixed fault messages chosen by the constructError overloads; being static, each instance is
   * shared by every invocation, and the numeric first argument is passed through unchanged.
   */
  private static final ConnectorErrorMessage TARGET_AUTH_ERROR = new ConnectorErrorMessage( 200, "SOAPAuthError", "Unauthorized access to backend." );
  private static final ConnectorErrorMessage PROXY_AUTH_ERROR = new ConnectorErrorMessage( 200, "ProxyAuthError", "Unauthorized access to proxy." );
  private static final ConnectorErrorMessage MESSAGE_INVALID_ERROR = new ConnectorErrorMessage( 203, "SOAPInvalidMessageError", "MDS Server is malfunctioning. Please contact technical support." );
  private static final ConnectorErrorMessage BACKEND_MALFUNCTION = new ConnectorErrorMessage( 204, "SOAPBackendMalfunctionError", "Backend is malfunctioning." );
  private static final ConnectorErrorMessage BACKEND_IO_TIMEOUT = new ConnectorErrorMessage( 204, "SOAPBackendIOTimeoutError", "Backend time out on IO." );
  private static final ConnectorErrorMessage SSL_HANDSHAKE_FAILURE = new ConnectorErrorMessage( 201, "SOAPSSLHandshakeError", "SSL/TLS handshake with backend failed." );
  private static final ConnectorErrorMessage NETWORK_FAILURE = new ConnectorErrorMessage( 206, "SOAPNetworkError", "Network failure." );
  private static final Log LOGGER = LogFactory.getLog( HttpConnector.class );
  private final ServerPrincipal _principal;
  private final ConnectorMessage _request;
  private final ConnectorHandler _connectorHandler;
  private final HttpClient _httpClient;
  /**
   * True only when the message content is not marked secure and logging was enabled; it gates
   * debug logging of the raw request and response bodies.
   */
  private final boolean _logTraffic;
  private final String _httpMethodName;
  private final String _target;
  private final Map<String,String> _httpHeaders;
  private final String _contentType;
  private final HttpConnectorMapping _cm;
  /**
   * Proxies for the target URL in the order they are tried, or null when the target could not be
   * parsed as a URL.
   */
  private final List<Proxy> _proxies;
  /**
   * Index of the next proxy to use and the only field that changes after construction; send
   * advances it after each proxied attempt, and onError compares it with the list size to decide
   * whether a retry is left.
   */
  private int _proxyIndex;

  /**
   * Constructor
   * 
   * @param serverPrincipal
   * @param request
   * @param connectorHandler
   * @param httpClient
   * @param soapLoggingEnabled
   */
  public HttpConnectorInvocation( ServerPrincipal serverPrincipal, ConnectorMessage request, ConnectorHandler connectorHandler, HttpClient httpClient, boolean soapLoggingEnabled ) {
    _principal = serverPrincipal;
    _request = request;
    _connectorHandler = connectorHandler;
    _httpClient = httpClient;
    InternalMessage internalMessage = request.getMessage();
    String operationName = internalMessage.getMapping().getOperationName().toString();
    // The request's connector mapping must be an HttpConnectorMapping, or this cast throws.
    _cm = (HttpConnectorMapping)internalMessage.getConnectorMapping();
    _logTraffic = !internalMessage.isContentSecure() && soapLoggingEnabled;
    _httpMethodName = _cm.getHttpMethod();
    // The target is resolved from this particular message, so one mapping can yield different URLs
    // for different requests.
    _target = _cm.getTarget( internalMessage );
    _httpHeaders = _cm.getHttpHeaders();
    _contentType = _cm.getContentType();
    String targetUsername = _cm.getUsername();
    String targetPassword = _cm.getPassword();
    UsernamePassword targetUsernamePassword = null;
    // A null or empty username means no target credentials, and the password is then ignored.
    if( targetUsername != null && targetUsername.length() > 0 ) {
      targetUsernamePassword = new UsernamePassword( targetUsername, targetPassword );
    }
    setDefaultTargetUsernamePassword( targetUsernamePassword );
    setDeviceId( serverPrincipal.getDeviceId() );
    setWicletId( serverPrincipal.getWicletId() );
    setEndpointAddress( _target );
    setServiceName( operationName );

    // prepare proxy information
    List<Proxy> proxies;
    // A malformed target leaves _proxies null, so send goes direct and the same bad URL then fails
    // in send, which execute reports as an error.
    try {
      HttpProxyService proxyService = HttpProxyServiceFactory.createHttpProxyService();
      proxies = proxyService.getProxies( new URL( _target ) );
    } catch( MalformedURLException e ) {
      proxies = null;
    }
    _proxies = proxies;
    _proxyIndex = 0;
  }

  /**
   * Sends the request to the target.
   */
  public void execute() {
    // Only a malformed URL surfaces here; it is not a connection failure, so onError always turns
    // it into a fault response rather than a retry.
    try {
      send();
    } catch( MalformedURLException e ) {
      onError( e );
    }
  }

  /**
   * Sends the HTTP call to the target, through the next configured proxy if
   * there are any.
   */
  private void send() throws MalformedURLException {
    URL targetUrl = new URL( _target );
    // A new call is created for every attempt, including each proxy retry.
    HttpCall httpCall = _httpClient.createHttpCall( _principal, targetUrl, this );
    httpCall.setCredentialsProvider( this );
    // Each proxied attempt uses the proxy at _proxyIndex and then advances it; e.g. with two
    // proxies the first send uses index 0, a connection failure resends with index 1, and a second
    // failure leaves the index at 2, so onError stops retrying.
    if( _proxies != null && _proxies.size() > 0 ) {
      HttpProxy httpProxy = (HttpProxy)_proxies.get( _proxyIndex );
      String proxyHost = httpProxy.getHostname();
      int proxyPort = httpProxy.getPort();
      // The proxy is always addressed over plain http with an empty path, whatever the target's
      // scheme.
      URL proxyUrl = new URL( "http", proxyHost, proxyPort, "" );
      httpCall.setProxyUrl( proxyUrl );
      setProxyAddress( proxyUrl.toString() );
      String proxyUsername = httpProxy.getUsername();
      String proxyPassword = httpProxy.getPassword();
      UsernamePassword proxyUsernamePassword = null;
      // Same rule as for target credentials; null is passed on every attempt where this proxy has
      // no username.
      if( proxyUsername != null && proxyUsername.length() > 0 ) {
        proxyUsernamePassword = new UsernamePassword( proxyUsername, proxyPassword );
      }
      setDefaultProxyUsernamePassword( proxyUsernamePassword );
      _proxyIndex++;
    }
    httpCall.send();
  }

  /**
   * Gets called back to assemble the request and uses it to invoke the service.
   * 
   * @param httpRequest request to populate
   * @throws Exception
   */
  public void getHttpRequest( HttpRequest httpRequest ) throws Exception {
    InternalMessage requestInternalMsg = _request.getMessage();
    Serializer serializer = _cm.getSerializer();
    // The body is serialized on each call, after any retry; a failure here propagates as the
    // thrown exception to the caller of this callback.
    byte[] outBytes = serializer.serialize( requestInternalMsg );
    if( _logTraffic && LOGGER.isDebugEnabled() ) {
      LOGGER.debug( new String( outBytes ) );
    }

    // set headers
    for( String headerName : _httpHeaders.keySet() ) {
      String headerValue = _httpHeaders.get( headerName );
      httpRequest.addHeader( headerName, headerValue );
    }
    httpRequest.addHeader( "Content-Type", _contentType );

    // set method
    HttpMethod httpMethod = HttpMethod.getMethodByName( _httpMethodName );
    // A method name that maps to no HttpMethod (null) falls back to POST.
    httpRequest.setMethod( httpMethod == null ? HttpMethod.POST : httpMethod );
    httpRequest.setBody( outBytes );
  }

  /**
   * Called back to process the HTTP response from the server
   * 
   * @param httpResponse response from the server
   * @throws Exception
   */
  public void receiveHttpResponse( HttpResponse httpResponse ) throws Exception {
    int httpStatus = httpResponse.getStatusCode();
    String httpStatusDescription = httpResponse.getStatusDescription();
    byte[] inBytes = httpResponse.getBody();
    // Bodies of secure messages are not logged here at any log level.
    if( _logTraffic && LOGGER.isDebugEnabled() ) {
      LOGGER.debug( new String( inBytes ) );
    }

    // ok?
    if( httpStatus / 100 == 2 ) {
      InternalMessage requestInternalMsg = _request.getMessage();
      Deserializer deserializer = _cm.getDeserializer();
      // The reply is deserialized against the request message and wrapped so that ack, nack and
      // expire on the response reach the original request.
      InternalMessage responseInternalMsg = deserializer.deserialize( inBytes, requestInternalMsg );
      responseInternalMsg.setType( Message.WICLET_MESSAGE_RESPONSE );
      ConnectorMessage response = new HttpConnectorResponse( _request, responseInternalMsg );
      _connectorHandler.response( _principal, response );
    } else {

      // error
      handleError( inBytes, httpStatus, httpStatusDescription );
    }
  }

  /**
   * Handles an error; retries with the next proxy on connection failures while
   * proxies remain.
   */
  @Override
  public void onError( Throwable t ) {
    // Retries only when proxies exist, one is still untried, and the failure is a
    // ConnectException, ConnectionTimeoutException or UnknownHostException; an empty list gives 0
    // >= 0 and goes straight to handleError. A retry re-enters execute, which builds a new call
    // for the next proxy.
    if( _proxies == null || _proxyIndex >= _proxies.size() || ( !( t instanceof ConnectException ) && !( t instanceof ConnectionTimeoutException ) && !( t instanceof UnknownHostException ) ) ) {
      handleError( t );
    } else {
      execute();
    }
  }

  /**
   * Responsible for logging the throwable and sending it to the client.
   * 
   * @param t exception
   */
  private void handleError( Throwable t ) {
    // Logs first, then sends a fault response; if building or delivering it throws anything, the
    // request is nacked with that new throwable, not the original one.
    logError( t );
    try {
      InternalMessage responseInternalMsg = constructError( t );
      ConnectorMessage response = new HttpConnectorResponse( _request, responseInternalMsg );
      _connectorHandler.response( _principal, response );
    } catch( Throwable th ) {
      _request.nack( th );
    }
  }

  /**
   * Responsible for handling errors as a result of HTTP status codes from the
   * server.
   * 
   * @param inBytes response body from server
   * @param httpStatus HTTP status sent back by the server
   * @param httpStatusDescription HTTP description sent back with the HTTP
   */
  private void handleError( byte[] inBytes, int httpStatus, String httpStatusDescription ) {
    // Only a DeserializationException from building the fault leads to a nack; any other exception
    // propagates to the caller of receiveHttpResponse.
    logError( httpStatus, httpStatusDescription );
    try {
      InternalMessage responseInternalMsg = constructError( inBytes, httpStatus, httpStatusDescription );
      ConnectorMessage response = new HttpConnectorResponse( _request, responseInternalMsg );
      _connectorHandler.response( _principal, response );
    } catch( DeserializationException e ) {
      _request.nack( e );
    }
  }

  /**
   * Constructs a SOAP Fault from an non-200-level response.
   * 
   * @param inBytes
   * @param httpStatus
   * @param httpStatusDescription
   * @return
   * @throws DeserializationException
   */
  private InternalMessage constructError( byte[] inBytes, int httpStatus, String httpStatusDescription ) throws DeserializationException {
    InternalMessage requestInternalMsg = _request.getMessage();
    Deserializer deserializer = _cm.getDeserializer();
    InternalMessage errorInternalMsg;
    // 401 and 407 map to the fixed auth errors, 502 and 504 to NETWORK_FAILURE, and any other
    // status gets a new error whose name is "HTTP " plus the status with the server's description,
    // e.g. 500 gives "HTTP 500". The response body is passed to the deserializer in every case.
    if( httpStatus == 401 ) {
      errorInternalMsg = deserializer.deserializeError( inBytes, TARGET_AUTH_ERROR, requestInternalMsg );
    } else if( httpStatus == 407 ) {
      errorInternalMsg = deserializer.deserializeError( inBytes, PROXY_AUTH_ERROR, requestInternalMsg );
    } else if( httpStatus == 502 || httpStatus == 504 ) {
      errorInternalMsg = deserializer.deserializeError( inBytes, NETWORK_FAILURE, requestInternalMsg );
    } else {
      ConnectorErrorMessage errorMessage = new ConnectorErrorMessage( 204, "HTTP " + httpStatus, httpStatusDescription );
      errorInternalMsg = deserializer.deserializeError( inBytes, errorMessage, requestInternalMsg );
    }
    // Sets the same type value as the success path in receiveHttpResponse.
    errorInternalMsg.setType( Message.WICLET_MESSAGE_RESPONSE );
    return errorInternalMsg;
  }

  /**
   * Contructs a SOAP Fault response.
   * 
   * @param t throwable
   * @return response message
   */
  private InternalMessage constructError( Throwable t ) {
    // Unlike the status overload, this writes the fault into the original request message and
    // returns that same object, so the request message itself is changed.
    InternalMessage requestInternalMsg = _request.getMessage();
    // Order matters, since SSLException, ProtocolException and MalformedURLException are all
    // IOExceptions and must be tested before the general IOException branch; e.g. a
    // ConnectException after the proxies run out falls through to "Backend not available".
    if( t instanceof SerializationException ) {
      requestInternalMsg.setFaultMessage( MESSAGE_INVALID_ERROR );
    } else if( t instanceof DeserializationException ) {
      requestInternalMsg.setFaultMessage( MESSAGE_INVALID_ERROR );
    } else if( t instanceof HttpMessageTooLargeException ) {
      requestInternalMsg.setFaultMessage( MESSAGE_INVALID_ERROR );
    } else if( t instanceof ProtocolException ) {
      requestInternalMsg.setFaultMessage( BACKEND_MALFUNCTION );
    } else if( t instanceof IOTimeoutException || t instanceof ConnectionTimeoutException ) {
      requestInternalMsg.setFaultMessage( BACKEND_IO_TIMEOUT );
    } else if( t instanceof SSLException ) {
      requestInternalMsg.setFaultMessage( SSL_HANDSHAKE_FAILURE );
    } else if( t instanceof MalformedURLException ) {
      ConnectorErrorMessage errorMessage = new ConnectorErrorMessage( 202, "SOAPInvalidEndpointError", "Invalid endpoint: " + getEndpointAddress() );
      requestInternalMsg.setFaultMessage( errorMessage );
    } else if( t instanceof IOException ) {
      ConnectorErrorMessage errorMessage = new ConnectorErrorMessage( 202, "SOAPInvalidEndpointError", "Backend not available: " + getEndpointAddress() );
      requestInternalMsg.setFaultMessage( errorMessage );
    } else {
      ConnectorErrorMessage errorMessage = new ConnectorErrorMessage( 205, "SOAPConnectorError", "SOAP connector errorInternalMsg: " + t.getMessage() );
      requestInternalMsg.setFaultMessage( errorMessage );
    }
    requestInternalMsg.setType( Message.WICLET_MESSAGE_RESPONSE );
    return requestInternalMsg;
  }

  /**
   * Logs backend error.
   * 
   * @param httpStatus
   * @param httpStatusDescription
   */
  private void logError( int httpStatus, String httpStatusDescription ) {
    // Backend and proxy auth failures are logged as CONNECTOR_AUTH_ERROR and every other status as
    // CONNECTOR_INVOCATION_ERROR; both carry the endpoint and "HTTP", the status and its
    // description.
    if( httpStatus == 401 || httpStatus == 407 ) {
      LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_AUTH_ERROR );
      logMsg.addParm( ErrorCode.PARM_TARGET_ENDPOINT_ADDRESS, getEndpointAddress() );
      logMsg.addParm( ErrorCode.PARM_ERROR_DESC, "HTTP " + httpStatus + " " + httpStatusDescription );
      LOGGER.warn( logMsg );
    } else {
      LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_INVOCATION_ERROR );
      logMsg.addParm( ErrorCode.PARM_TARGET_ENDPOINT_ADDRESS, getEndpointAddress() );
      logMsg.addParm( ErrorCode.PARM_ERROR_DESC, "HTTP " + httpStatus + " " + httpStatusDescription );
      LOGGER.warn( logMsg );
    }
  }

  /**
   * Logs a backend error.
   * 
   * @param t
   */
  private void logError( Throwable t ) {
    // Only a malformed URL is logged as CONNECTOR_BACKEND_NOT_AVAILABLE; every other throwable,
    // connection failures included, uses CONNECTOR_INVOCATION_ERROR, and the throwable is attached
    // in both cases.
    if( t instanceof MalformedURLException ) {
      LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_BACKEND_NOT_AVAILABLE );
      logMsg.addParm( ErrorCode.PARM_TARGET_ENDPOINT_ADDRESS, getEndpointAddress() );
      LOGGER.warn( logMsg, t );
    } else {
      LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_INVOCATION_ERROR );
      logMsg.addParm( ErrorCode.PARM_TARGET_ENDPOINT_ADDRESS, getEndpointAddress() );
      LOGGER.warn( logMsg, t );
    }
  }
}

/*
 * vi: set et sw=2 : :vi
 */
