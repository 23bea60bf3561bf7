/*
 * Handles the HTTP POST that starts device registration or unregistration, and answers on the same
 * response object. A request is refused early if it is not a POST (400), if the server manager is
 * not running (503), or if the device filter rejects the remote address (403). A non-empty
 * device_pin header selects the V1 path through HandshakeV1HandlerProxy, which is allowed only
 * when security version 1 lies inside the versioning service's supported range. Otherwise the body
 * goes to a HandshakeMessageFactory with a ServerHandshakeMessageHandler. Every path ends either
 * through DeviceInitSenderImpl, which wraps the same HttpResponse, or by completing the response
 * directly.
 */
package net.rim.wica.ag.services.device.registration;

import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.services.device.DeviceFilter;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.versioning.VersioningService;
import net.rim.wica.ag.services.versioning.VersioningServiceFactory;
import net.rim.wica.transport.handshake.HandshakeMessageException;
import net.rim.wica.transport.handshake.HandshakeMessageFactory;
import net.rim.wica.transport.handshake.HandshakeMessageHandlerException;
import net.rim.wica.transport.handshake.VersionNotSupportedException;
import net.rim.wica.transport.security.SecurityProvider;

/**
* HTTP servlet used to received device initialization messages
*/
public class DeviceInitListener implements HttpServlet {
	 
	   	/**
	   	 * Server manager singleton, captured once when the class loads; receive checks it on every
	   	 * request so that no work is done while the server is not running.
	   	 */
	   	private static ServerMgr _svrMgr = ServerMgr.getInstance();

	    /**
	     * Contructs a new listener
	     */
	    public DeviceInitListener() {
	    }
	    
	    /* (non-Javadoc)
	     * @see net.rim.firefly.http.HttpServlet#receive(net.rim.firefly.http.HttpRequest, net.rim.firefly.http.HttpResponse)
	     */
	    @Override
	    public void receive(HttpRequest httpRequest, HttpResponse httpResponse) {
	    	// Only POST carries the handshake body; any other method is completed as 400 before
	    	// any service is consulted.
	    	if (httpRequest.getMethod() != HttpMethod.POST) {
	    		httpResponse.setStatusCode(400);
	    		httpResponse.setStatusDescription("Bad Request");
	    		httpResponse.complete();
	            return;
	        }
	    	
	        if (!_svrMgr.isRunning()) {
	    		httpResponse.setStatusCode(503);
	    		httpResponse.setStatusDescription("Service Not Available");
	    		httpResponse.complete();
	            return;
	        }
	        
	        // The filter check runs before any handler or sender is built, so a rejected address
	        // gets 403 with nothing logged here.
	        if (DeviceFilter.getInstance().reject(httpRequest.getRemoteAddress())) {
	            httpResponse.setStatusCode(403);
	            httpResponse.setStatusDescription("Forbidden");
	            httpResponse.complete();
	            return;
	        }
	        
	        // host name of the remote end of the connection
	        String remoteAddr = httpRequest.getRemoteAddress().getHostName();
	        
	        // Wraps this request's response; whichever handler finishes the exchange completes the
	        // HTTP reply through this object.
	        DeviceInitSender diSender = new DeviceInitSenderImpl(httpResponse);
	        
	        String devicePin = httpRequest.getHeader("device_pin");
	        
	        VersioningService versioning = VersioningServiceFactory.getInstance();
		    
	        int minSupportedVersion = versioning.getMinSupportedSecurityVersion();
	        int maxSupportedVersion = versioning.getMaxSupportedSecurityVersion();
	        
	        // A blank or whitespace-only device_pin counts as absent, so such requests take the
	        // binary handshake path below.
	        if (devicePin != null && devicePin.trim().length() > 0) {
	        	HandshakeV1HandlerProxy h = new HandshakeV1HandlerProxy(diSender, remoteAddr);
	        	
	        	
	        	// V1 is served only when 1 falls inside the supported range; for example, min 2
	        	// and max 3 fail this test, so the request is logged and answered with 400.
	        	if (minSupportedVersion <= 1 && 1 <= maxSupportedVersion){
	        	
	        		String unregisterHeaderName = "device_un_registration";
		        	String unregisterFlag = httpRequest.getHeader(unregisterHeaderName);
		        	
		        	// The mere presence of the device_un_registration header, whatever its value,
		        	// selects unregistration.
		        	if (unregisterFlag == null) {
			        	// re_version header of the request
			        	String reVersionHeaderName = "re_version";
			        	String reVersion = httpRequest.getHeader(reVersionHeaderName);
			        	
		        		// pass device PIN and public key to the V1 handler
			        	byte[] devicePublicKey = httpRequest.getBody();
		        		// The whole request body is passed as the device public key; reVersion is
		        		// null when the re_version header is missing.
		        		h.handleV1Regsiter(devicePin, reVersion, devicePublicKey);
		        	}else {
		        		h.handleV1Unregsiter(devicePin);
		        	}
		        	
	        	}else{
	        		// The proxy logs the version rejection, but the 400 reply is written here, not
	        		// through diSender.
	        		h.logInvalidMessageVersion();
                    
	    			httpResponse.setStatusCode(400);
	    			httpResponse.setStatusDescription("Bad Request");
	    			httpResponse.complete();
	        	}
	        	
	        }else{
	        	// With no PIN, the body is a binary handshake message; a new security provider is
	        	// created for each request and given to the factory.
	        	byte[] body = httpRequest.getBody();
	        	
	        	// decrypt the payload in the initial message body
        		SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
        		SecurityProvider sp = ssf.createSecurityProvider();
                
                // The factory uses the same supported version range; the catch below maps an
                // unsupported version to 400.
                HandshakeMessageFactory hmf = new HandshakeMessageFactory(sp, minSupportedVersion, maxSupportedVersion);
                ServerHandshakeMessageHandler handler = new ServerHandshakeMessageHandler(hmf, diSender, remoteAddr);
                try{
                	// handleMessage passes the decoded message to the handler, which replies
                	// through diSender; each failure type is logged by the handler and answered
                	// with 400 here.
                	hmf.handleMessage(body, handler);
                }catch (HandshakeMessageException e){
                	handler.logInvalidMessage();
                    
	    			httpResponse.setStatusCode(400);
	    			httpResponse.setStatusDescription("Bad Request");
	    			httpResponse.complete();
                }catch (VersionNotSupportedException e){
                	handler.logInvalidMessageVersion();
                    
	    			httpResponse.setStatusCode(400);
	    			httpResponse.setStatusDescription("Bad Request");
	    			httpResponse.complete();
                }catch (HandshakeMessageHandlerException e){
                	handler.logInvalidMessage();
                    
	    			httpResponse.setStatusCode(400);
	    			httpResponse.setStatusDescription("Bad Request");
	    			httpResponse.complete();
                }
	        }
	    }

	    /* (non-Javadoc)
	     * @see net.rim.firefly.http.HttpServlet#onError(java.lang.Throwable)
	     */
	    public void onError(Throwable t) {
	    }
	    
	    /**
	     * Adapter from DeviceInitSender calls to this request's HttpResponse; every method sets a
	     * status and completes the response, so each instance serves a single reply.
	     */
	    private static class DeviceInitSenderImpl implements DeviceInitSender {
	    	private HttpResponse _response;
	    	
	    	public DeviceInitSenderImpl(HttpResponse response) {
	    		_response = response;
	    	}
	    	
	    	/**
	    	 * A successful V2 reply: status 200, with the handler's payload as the body unchanged.
	    	 */
	    	@Override
			public void send(byte[] bytes) {
	    		
				_response.setStatusCode(200);
				_response.setStatusDescription("Ok");
				
				// add payload into body
				_response.setBody(bytes);
				_response.complete();
	    	}

	    	/**
	    	 * The IDs are sent as decimal strings in the device_id and server_id headers (for
	    	 * example 42 becomes "42"), and the server public key becomes the body.
	    	 */
	    	@Override
			public void send(long deviceId, long serverId, byte[] serverPublicKey) {
	    		
	    		String deviceID = Long.toString(deviceId);
	    		String serverID = Long.toString(serverId);
	    		_response.addHeader("device_id", deviceID);
	    		_response.addHeader("server_id", serverID);
	    		
				_response.setStatusCode(200);
				_response.setStatusDescription("Ok");
				
				// add public key into body
				_response.setBody(serverPublicKey);
				_response.complete();
	    	}

	    	/**
	    	 * Used by the routable messages when the result names BadHandshakeMessageException.
	    	 */
	    	@Override
			public void sendBadRequestError() {
	    		_response.setStatusCode(400);
	    		_response.setStatusDescription("Bad Request");
				_response.complete();
	    	}


	    	/**
	    	 * Used for a missing or unreadable result and for any failure other than a bad
	    	 * handshake message.
	    	 */
	    	@Override
			public void sendInternalServerError() {
	    		_response.setStatusCode(500);
	    		_response.setStatusDescription("Internal Server Error");
				_response.complete();
	    	}
	    }
}
