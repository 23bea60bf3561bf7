/*
 * Base class for outgoing system messages. push looks up the device's wiclet and finds the
 * operation mapping named by the subclass. It then creates an InternalMessage from that mapping,
 * addresses it to the device and wiclet, and lets the subclass fill it through
 * createSystemMessage. The result goes to the SystemConnector singleton. Lookup and mapping
 * failures are rethrown as InvalidSystemMessageException.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.MappingLoadException;
import net.rim.wica.ag.services.application.MappingNotFoundException;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.lifecycle.DeviceWiclet;
import net.rim.wica.ag.services.lifecycle.DeviceWicletNotFoundException;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.system.action.OutgoingSystemMessageAction;

public abstract class SystemMessagePusher implements SystemMessagePushHandler {

	/**
	 * Operation name used for the mapping lookup, and also the error text when the mapping cannot
	 * be found or loaded.
	 */
	private String _sysMsgName;

	public void push(long deviceID, OutgoingSystemMessageAction action)
			throws InvalidSystemMessageException {
		try {
			
			// The wiclet found here supplies the id for the mapping lookup, the device address and
			// the server principal, so all three refer to the same wiclet.
			DeviceWiclet dw = LifecycleServiceFactory
					.createLifecycleService().getDeviceWicletExternal(deviceID,
							0L);

			ApplicationService ms = ApplicationServiceFactory
					.createApplicationService();

			OperationMapping operMap = ms.getOperationMappingByOpName(dw
					.getWicletID(), _sysMsgName);

			InternalMessage iMsg = MessageFactory
					.createInternalMessage(operMap);

			iMsg.setType(Message.WICLET_MESSAGE_RESPONSE);
			iMsg.setDeviceAddress(new DeviceAddress(deviceID, dw
					.getWicletID()));

			ServerPrincipal sp = new ServerPrincipal(deviceID, dw
					.getWicletID());

			// createSystemMessage runs only after the addressing is set, so subclasses receive a
			// message already bound to the device; they may return it or a different message.
			ConnectorMessage msg = new SystemConnectorMessage(
					createSystemMessage(iMsg, action));

			// SystemConnector.push forwards to its stored ConnectorHandler, so a connector handler
			// must have been set before any push.
			SystemConnector.getInstance().push(sp, msg);
		} catch (DeviceWicletNotFoundException e) {
			throw new InvalidSystemMessageException(
					"Error Creating System Message.", e);
		} catch (LifecycleException e) {
			throw new InvalidSystemMessageException(
					"Error Creating System Message.", e);
		} catch (MappingNotFoundException e) {
			throw new InvalidSystemMessageException(this._sysMsgName, e);
		} catch (MappingLoadException e) {
			throw new InvalidSystemMessageException(this._sysMsgName, e);
		}

	}
	
	/**
	 * Extend this method to create a system message.
	 * 
	 * @param msg the internal message created from the operation mapping
	 * @param action the outgoing system message action
	 * @return the system message to push
	 * @throws InvalidSystemMessageException if the system message cannot be created
	 */
	public abstract InternalMessage createSystemMessage(InternalMessage msg,
			OutgoingSystemMessageAction action)
			throws InvalidSystemMessageException;

	public SystemMessagePusher(String sysMsgName) {
		this._sysMsgName = sysMsgName;
	}
}
