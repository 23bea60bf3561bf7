/*
 * Routes system messages between devices and the gateway through one shared connector instance.
 * Incoming messages arrive through sendMessage, which reads the request message code from the
 * message's mapping and dispatches to the handler registered for that code. When the handler
 * rejects the message or no handler exists, it logs instead of throwing. Outgoing messages go the
 * other way: SystemMessagePusher calls push, which forwards to the ConnectorHandler stored by init
 * or by the three-argument sendMessage. The start, stop, suspend, resume and destroy hooks do
 * nothing.
 */
package net.rim.wica.ag.services.connector.system;

import java.util.HashMap;
import java.util.Map;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.connector.Acknowledgable;
import net.rim.wica.ag.services.connector.Connector;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.common.SystemMessageCodes;

import org.apache.commons.logging.Log;

/**
 * The class allows the Adaptive Gateway to communicate with the end device using
 * protocol messages.
 * 
 */
public class SystemConnector extends AbstractManagedService implements
		Connector {
	private static final Log LOGGER = LogFactory
			.getLog(SystemConnector.class);

	/**
	 * Created lazily by getInstance and kept for the life of the class.
	 */
	private static SystemConnector _instance;

	/**
	 * Set by init or by the three-argument sendMessage and read by push; whichever caller sets it
	 * last wins.
	 */
	private ConnectorHandler _connectorHandler = null;

	private final Map<Integer, SystemMessageHandler> _handlers;

	public static SystemConnector getInstance() {
		// The check and the creation both happen under the class lock, so concurrent first calls
		// still build only one instance.
		synchronized (SystemConnector.class) {
			if (_instance == null) {
				_instance = new SystemConnector();
			}
		}

		return _instance;
	}

	private SystemConnector() {

		// Each code maps to one handler object that is reused for every message with that code;
		// putting a second handler under an existing code replaces the first.
		_handlers = new HashMap<Integer, SystemMessageHandler>();

		// keyed by the request message code of the system message
		_handlers.put(SystemMessageCodes.LIFECYCLE_STATUS, new LifecycleStatusHandler());
		_handlers.put(SystemMessageCodes.RE_STATUS, new ReStatusHandler());
		_handlers.put(SystemMessageCodes.FLOW_CONTROL, new WicletFlowControlHandler());
		_handlers.put(SystemMessageCodes.USER_AUTHENTICATION_RESPONSE, new AuthenticationResponseHandler());
		_handlers.put(SystemMessageCodes.USER_AUTHENTICATION_CANCEL, new CancelAuthenticationHandler());
		_handlers.put(SystemMessageCodes.PROVISIONING_REQUEST, new ProvisioningRequestHandler());
		_handlers.put(SystemMessageCodes.HEARTBEAT, new HearbeatHandler());
	}

	public void sendMessage(ServerPrincipal serverPrincipal,
			ConnectorMessage connectorRequestMsg) {
		// Acknowledged before dispatch, so the message counts as delivered whatever the handler
		// then does with it.
		connectorRequestMsg.ack();

		InternalMessage msg = connectorRequestMsg.getMessage();

		int mappedCode = msg.getMapping().getRequestMessageCode();

		DeviceAddress deviceAddress = msg.getDeviceAddress();

		long deviceId = deviceAddress.getDevice();

		SystemMessageHandler handler = _handlers.get(mappedCode);

		if (handler != null) {
			try {

				// The InternalMessage itself is passed as the handler's data model, so handlers
				// read fields straight from it by path.
				handler.handle(deviceId, msg);
			} catch (InvalidSystemMessageException e) {
				// Handler failures are logged with the device id and not rethrown, so the sender
				// never sees them.
				logInvalidSystemMessage(deviceId, e);
			}
		} else {

			logSystemMessageHandlerNotFound(deviceId, mappedCode);
		}
	}

	public void sendMessage(ServerPrincipal serverPrincipal,
			ConnectorMessage connectorRequestMsg, ConnectorHandler connectorHandler) {

		_connectorHandler = connectorHandler;
		this.sendMessage(serverPrincipal, connectorRequestMsg);
	}
	
	
	/**
	 * this method is called from {@link SystemMessagePusher}.
	 * it is used to send a connector message to the server.
	 *
	 */
	public void push(ServerPrincipal serverPrincipal,
			ConnectorMessage connectorResponseMsg){
		
		// Needs a handler from init or from the three-argument sendMessage; while none is set,
		// _connectorHandler is null and this call throws NullPointerException.
		this._connectorHandler.response(serverPrincipal, connectorResponseMsg);
		
	}

	@Override
	public void init(ConnectorHandler ch) {
		_connectorHandler = ch;

	}

	@Override
	public String getServiceName() {

		return "SystemConnector";
	}

	@Override
	public void handleStart() throws AGException {

		// do nothing
	}

	@Override
	public void handleStop() throws AGException {

		// do nothing
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.rim.wica.ag.services.connector.Connector#destroy(net.rim.wica.ag.services
	 * .connector .ServerPrincipal,
	 * net.rim.wica.ag.services.connector.Acknowledgable)
	 */
	@Override
	public void destroy(ServerPrincipal serverPrincipal,
			Acknowledgable connectorHandler) {
		// do nothing

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.rim.wica.ag.services.connector.Connector#resume(net.rim.wica.ag.services
	 * .connector .ServerPrincipal,
	 * net.rim.wica.ag.services.connector.Acknowledgable)
	 */
	@Override
	public void resume(ServerPrincipal serverPrincipal,
			Acknowledgable connectorHandler) {
		// do nothing

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.rim.wica.ag.services.connector.Connector#suspend(net.rim.wica.ag.services
	 * .connector .ServerPrincipal,
	 * net.rim.wica.ag.services.connector.Acknowledgable)
	 */
	@Override
	public void suspend(ServerPrincipal serverPrincipal,
			Acknowledgable connectorHandler) {
		// do nothing
	}

	private void logInvalidSystemMessage(long deviceId, Throwable t) {
		LogMessage logMsg = LogUtil.createLogMessage(
				ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
				ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
		logMsg.addParm(ErrorCode.PARM_DEVICE_ID, deviceId);
		logMsg.addException(t);
		LOGGER.warn(logMsg, t);
	}

	private void logSystemMessageHandlerNotFound(long deviceId, int msgCode) {
		LogMessage logMsg = LogUtil
				.createLogMessage(
						ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
						ErrorCode.CONNECTOR_SYSTEM_SYSTEM_MESSAGE_HANDLER_NOT_FOUND);
		logMsg.addParm(ErrorCode.PARM_DEVICE_ID, deviceId);
		logMsg.addParm(ErrorCode.PARM_MSG_CODE, msgCode);
		LOGGER.warn(logMsg);
	}
}
