/*
 * Cancels a device's WS-Eventing subscription by sending an Unsubscribe SOAP request to the
 * provider's subscription manager, and reports the outcome to the bus. execute calls unsubscribe,
 * which builds the WseSubscription from the principal's device and wiclet ids plus the id parsed
 * from the request's filter. sendUnsubscribe then hands the built request to the inherited HTTP
 * connector, with this object as the callback. The reply arrives later in response, which relies
 * on _subscription having been set by unsubscribe. Lookup failures never reach the network and are
 * answered at once with one of the two error messages defined here.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.message.ConnectorErrorMessage;
import net.rim.wica.ag.services.message.InternalMessage;

import org.apache.commons.logging.Log;

/**
 * An <code>UnsubscribeInvocation</code> is responsible for performing the
 * 'Unsubscribe' operation of the WS-Eventing protocol. It sends an Unsubscribe
 * SOAP request to the subscription management URL of the subscription.
 * 
 * The attributes used to create a SOAP Unsubscribe request and send the request
 * are stored in the instance of <code>WseSubscription</code> found using
 * information in the internal message.
 * 
 * If no subscription is found, an incoming unsubscription request will return a
 * <code>WSE_UNSUBSCRIBE_SUBSCRIPTION_NOT_FOUND_ERROR</code> response.
 */
public class UnsubscribeInvocation extends WseInvocation {

	/**
	 * Error for any unsubscription action for which the subscription cannot be accessed.
	 */
	public static final ConnectorErrorMessage WSE_UNSUBSCRIBE_ERROR = new ConnectorErrorMessage(301, "WSEUnsubscriptionError",
	"Failed to unsubscribe.");
	
	/**
	 * Error for any unsubscription action which cannot find the specified subscription.
	 */
	public static final ConnectorErrorMessage WSE_UNSUBSCRIBE_SUBSCRIPTION_NOT_FOUND_ERROR = new ConnectorErrorMessage(302, "WSEUnsubscriptionSubscriptionNotFoundError",
		"Failed to unsubscribe - subscription not found.");
	
	private static final Log _logger = LogFactory.getLog(WseConnector.class);
	
	/**
	 * The incoming wse unscribe request binder.
	 */
	private ConnectorMessage _wseRequest;
	
	/**
	 * A handler for sending response informaiton to Bus.
	 */
	private ConnectorHandler _wseHandler;

	/**
	 * The internal message of the incoming request, holding the subscription filter.
	 */
	private InternalMessage _filter;

	/**
	 * A helper field to keep track of the subscription used for unsubscription.
	 * The subscription is removed on a successful response to the SOAP request.
	 */
	private WseSubscription _subscription;
	
	/**
	 * Constructor for this class.
	 * 
	 * @param principal The <code>ServerPrincipal</code> for the unsubscribe invocation.
	 * @param wseRequest The incoming unsubscribe request.
	 * @param wseHandler The unsubscribe request handler
	 */
	public UnsubscribeInvocation(ServerPrincipal principal, ConnectorMessage wseRequest,
	ConnectorHandler wseHandler) {
		super(principal);
		_wseRequest = wseRequest;
		_wseHandler = wseHandler;
		// The filter is taken once from the request here, and unsubscribe later parses the device
		// subscription id from it.
		_filter = _wseRequest.getMessage();
	}

	/**
	 * @see <code>net.rim.wica.ag.services.connector.wse.WseInvocation</code>
	 */
	public void execute() {
		// For both failures, the error response is sent to the device before the failure is
		// logged.
		try {
			unsubscribe();
		} catch (SubscriptionAccessException e) {
			// return WSE_UNSUBSCRIBE_ERROR to the device	
			returnErrorMessage(WSE_UNSUBSCRIBE_ERROR);
			logUnsubscribeFailedSubscriptionAccessError(e);
		} catch (SubscriptionNotFoundException e) {
			// return WSE_UNSUBSCRIBE_SUBSCRIPTION_NOT_FOUND_ERROR to the device
			returnErrorMessage(WSE_UNSUBSCRIBE_SUBSCRIPTION_NOT_FOUND_ERROR);
			logUnsubscribeFailedSubscriptionNotFound(e);
		}
	}

	/**
	 * Sends an Unsubscribe request for the WseSubscription targeted by the id in the filter.
	 *
	 *@throws SubscriptionNotFoundException if the WseSubscription cannot be found.
	 *@throws SubscriptionAccessException if the subscription cannot be accessed.
	 */
	private void unsubscribe() throws SubscriptionAccessException, SubscriptionNotFoundException {

		//Get from principal
		long deviceId = _principal.getDeviceId();
		long wicletId = _principal.getWicletId();

		//Get from InternalMessage
		FilterParser filterParser = new FilterParser(_filter);
		String deviceSubscriptionId = filterParser.getId();

		// Assigned to the field before the check, so setLogMsg can include its ids when the
		// not-found exception is logged.
		_subscription = new WseSubscription(deviceSubscriptionId, deviceId, wicletId);
		// Only a persisted subscription whose external id is anything other than "NYA" counts as
		// found. Otherwise the call throws before any request is sent.
		if (!_subscription.isPersisted() || "NYA".equals(_subscription.getExternalId())) {
			throw new SubscriptionNotFoundException(wicletId, deviceId, deviceSubscriptionId);
		}
		else {
			sendUnsubscribe();
		}
	}
	
	/**
	 * Sends an Unsubscribe SOAP message to the provider's subscription manager.
	 */
	private void sendUnsubscribe() {

		// All target details come from the stored subscription, so the request goes to the
		// management URL and SOAP action recorded for it, with its stored credentials.
		String externalId = _subscription.getExternalId();
		String mgmtUrl = _subscription.getMgmtUrl();
		String mgmtSoapAction = _subscription.getMgmtSoapAction();
		String mgmtUsername = _subscription.getMgmtUsername();
		String mgmtPassword = _subscription.getMgmtPassword();

		UnsubscribeRequest ur = new UnsubscribeRequest(externalId);
		ur.setTargetInfo(mgmtUrl, mgmtSoapAction, mgmtUsername, mgmtPassword);
		ur.setDeviceAddress(_principal);
		InternalMessage im = ur.getInternalMessage();

		ConnectorMessage soapConnectorRequest = new HttpConnectorRequest(im, _wseRequest);

		// Passing this makes the invocation the callback whose response method receives the SOAP
		// reply.
		_httpConnector.sendMessage(_principal, soapConnectorRequest, this);
}
	
	/**
	 * Handles the response to the Unsubscribe SOAP request.
	 */
	public void response(ServerPrincipal principal, ConnectorMessage m) {
		
		// Acknowledge the response
		m.ack();
		
		// A SOAP fault is passed back to the bus as the response to the original request, and the
		// stored subscription is kept.
		if (m.getMessage().isFault()) {
			// return an error message to the Bus.
			ConnectorMessage wseResponse = new WseConnectorResponse(m.getMessage(), _wseRequest);
			_wseHandler.response(principal, wseResponse);

			logUnsubscribeFailedSoapError();
		} else {
			// On success only the original request is acknowledged. The subscription record is
			// deleted afterwards, and a failed deletion is only logged.
			_wseRequest.ack();

			logUnsubscribed();

			// Remove subscription if successfully unsubscribed
			try {
				_subscription.remove();
			} catch (SubscriptionAccessException e) {
				logRemoveSubscriptionFailed(e);
			}
		}

		// on success no message is sent to _wseHandler, only the ack
	}
	
	
	private void logUnsubscribed() {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_WSE_UNSUBSCRIBED);
        setLogMsg(logMsg);
        _logger.info(logMsg);
	}

	private void logUnsubscribeFailedSoapError() {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_WSE_UNSUBSCRIBE_FAILED_HTTP_ERROR);
        setLogMsg(logMsg);
        _logger.warn(logMsg);
	}
	
	private void logUnsubscribeFailedSubscriptionAccessError(Exception e) {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_WSE_UNSUBSCRIBE_FAILED);
        setLogMsg(logMsg);
        logMsg.addException(e);
        _logger.error(logMsg, e);
	}

	private void logUnsubscribeFailedSubscriptionNotFound(Exception e) {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_WSE_UNSUBSCRIBE_FAILED);
        setLogMsg(logMsg);
        logMsg.addException(e);
        _logger.warn(logMsg, e);
	}
	
	private void logRemoveSubscriptionFailed(Exception e) {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_WSE_REMOVE_SUBSCRIPTION_FAILED);
        setLogMsg(logMsg);
        logMsg.addException(e);
        _logger.warn(logMsg, e);
	}

	private void setLogMsg(LogMessage logMsg){
		// Each group of parameters is added only when its source is set, so these log helpers work
		// even when _subscription was never assigned.
		if(_principal != null) {
			logMsg.addParm(ErrorCode.PARM_DEVICE_ID, _principal.getDeviceId());
			logMsg.addParm(ErrorCode.PARM_WICLET_ID, _principal.getWicletId());
		}
		if (_subscription != null) {
			logMsg.addParm(ErrorCode.PARM_DEVICE_SUBSCR_ID, _subscription.getDeviceSubscriptionId());
			logMsg.addParm(ErrorCode.PARM_SUBSCR_ID, _subscription.getSubscriptionId());
			logMsg.addParm(ErrorCode.PARM_SUBSCR_EXTERNAL_ID, _subscription.getExternalId());
		}
	}
	
	/**
	 * returns an error message to the Bus using the <code>_wseHandler</code>
	 * 
	 * @param cem - error message defined in this class
	 */
	private void returnErrorMessage(ConnectorErrorMessage cem){
		// Sets the fault on the request's own internal message, changing the request object, and
		// sends that same message back as the response.
		InternalMessage requestInternalMsg = _wseRequest.getMessage();
		requestInternalMsg.setFaultMessage(cem);			
		ConnectorMessage wseResponse = new WseConnectorResponse(requestInternalMsg, _wseRequest);
		_wseHandler.response(_principal, wseResponse);
	}
}
