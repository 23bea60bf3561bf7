/*
 * Serves as the callback object for one peer, handed to the HTTP client by
 * Registration.sendRegistration. When asked for the request, it builds a POST whose body is a
 * packed REGISTRATION MessagePayload addressed from this server to the target node. The outcome
 * becomes one call to Registration.registrationResponse: true for status 200, and false for any
 * other status or a reported error. Each instance is bound to one target node and to the shared
 * Registration, whose counters it advances.
 */
package net.rim.wica.ag.services.cluster.membership;

import net.rim.firefly.http.HttpClientHandler;
import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.cluster.ClusterConfig;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;

import org.apache.commons.logging.Log;

/**
 * The <code>RegistrationInvocation</code> class defines the callbacks needed by the <code>HttpCall</code> 
 * to generate a registration request and process the response.
 */
public class RegistrationInvocation implements HttpClientHandler {

	/** The registration object. */
	private Registration _registration;
	
	/** The node being registered. */
	private Node _node;
	
	/**
	 * The <code>RegistrationInvocation</code> class logger.
	 */
	private static final Log LOGGER = LogFactory.getLog(RegistrationInvocation.class);

	/**
	 * Creates a new RegistrationInvocation object.
	 * @param node node being registered.
	 * @param registration the registration object.
	 */
	public RegistrationInvocation(Node node, Registration registration) {
		_node = node;
		_registration = registration;
	}

	/**
	 * Generate a membership registration request to be sent to this node.
	 * @param httpRequest the HTTP request.
	 * @throws Exception if generation of the request fails.
	 * @see net.rim.firefly.http.HttpClientHandler#getHttpRequest(net.rim.firefly.http.HttpRequest)
	 */
	public void getHttpRequest(HttpRequest httpRequest) throws Exception {
		
		// create the request payload
		ClusterConfig cfg = ClusterServiceFactory.createClusterService().getConfig();
		// No message id or load is set, so the packed body holds five string entries: the type,
		// source id and IP, and destination id and IP.
		MessagePayload payload = new MessagePayload();
		payload.setMessageType(MessageType.REGISTRATION);
		payload.setSourceID(cfg.getID());
		payload.setSourceIP(cfg.getHostIP());
		payload.setDestinationID(_node.getID());
		payload.setDestinationIP(_node.getIP());
		httpRequest.setMethod(HttpMethod.POST);
		// pack may throw BinaryStreamException, which leaves this method through its throws
		// Exception clause.
		httpRequest.setBody(payload.pack());
	}
	
	/**
	 * Report any errors to registration.
	 * @param e error in the process of generating the request.
	 * @see net.rim.firefly.http.HttpClientHandler#onError(java.lang.Throwable)
	 */
	public void onError(Throwable e) {
		
		// An error is logged with the target node id and then counted as a rejection, which wakes
		// register and makes it fail.
		LogMessage logMsg = LogUtil.createLogMessage(
			ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_MEMBERSHIP_REGISTRATION_ERROR);
		logMsg.addParm(ErrorCode.PARM_NODE_ID, _node.getID());
		LOGGER.error(logMsg, e);
		// report to registration that registration failed
		_registration.registrationResponse(_node, false);
	}

	/**
	 * Process the node's response to this membership registration request.
	 * @param httpResponse HTTP response to this registration request.
	 * @throws Exception if processing the HTTP response fails.
	 */
	public void receiveHttpResponse(HttpResponse httpResponse) throws Exception {

		// Only an exact 200 counts as acceptance, so for example 204 or 302 is reported as a
		// rejection.
		if (httpResponse.getStatusCode() != 200) {
			LogMessage logMsg = LogUtil.createLogMessage(
				ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_MEMBERSHIP_REGISTRATION_ERROR);
			logMsg.addParm(ErrorCode.PARM_NODE_ID, _node.getID());
			logMsg.addParm(ErrorCode.PARM_STATUS, httpResponse.getStatusCode());
			LOGGER.error(logMsg);
			// report to registration that registration failed
			_registration.registrationResponse(_node, false);
		} else {
			LogMessage logMsg = LogUtil.createLogMessage(
				ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_MEMBERSHIP_REGISTRATION_SUCCESS);
			logMsg.addParm(ErrorCode.PARM_NODE_ID, _node.getID());
			LOGGER.info(logMsg);
			// report to registration that registration succeded
			_registration.registrationResponse(_node, true);
		}
	}
}
