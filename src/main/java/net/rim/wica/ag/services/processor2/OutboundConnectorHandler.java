/*
 * Takes responses from connectors and decides whether each goes to a device. A zero wiclet ID is
 * replaced by the principal's wiclet. The response is logged and profiled. Only faults, and
 * messages whose mapping has a wiclet response, are converted into a device message and sent
 * through the outbound messaging system. They are sent inside an OutboundCommittableMessage. That
 * message's commit acks the original connector message and its rollback nacks it. Everything else
 * is logged as dropped and acked at once, so the connector always gets exactly one outcome.
 */
package net.rim.wica.ag.services.processor2;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.MessagingSystem;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.message.MessageException;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.message.MessageToDevice;
import net.rim.wica.ag.services.message.MessageUtil;
import net.rim.wica.ag.services.monitor.MonitorServiceFactory;
import net.rim.wica.ag.services.ms.MessagingSystemServiceFactory;
import net.rim.wica.ag.services.profiler.MessagingProfiler;
import net.rim.wica.ag.services.profiler.ProfilerService;
import net.rim.wica.ag.services.profiler.ProfilerServiceFactory;
import net.rim.wica.ag.services.transformer.compactor.TransformerException;

import org.apache.commons.logging.Log;

public class OutboundConnectorHandler implements ConnectorHandler
{
    private static final Log LOGGER = LogFactory.getLog(OutboundConnectorHandler.class);

    /**
     * Constructor
     */
    public OutboundConnectorHandler()
    {}

    /**
     * Method response
     * 
     * @see net.rim.wica.ag.services.connector.ConnectorHandler#response(net.rim.wica.ag.services.connector.ServerPrincipal,
     *      net.rim.wica.ag.services.connector.ConnectorMessage)
     */
    public void response(ServerPrincipal principal, ConnectorMessage connMsg)
    {
        // apps could send messages with blank wiclet id,
        // meaning it's within the context of the current wiclet.
        long wicletID = connMsg.getMessage().getDeviceAddress().getWiclet();
        // A zero wiclet ID means the message belongs to the current wiclet, so the address is
        // changed in place to use the principal's wiclet before the logging, routing and
        // destination steps read it.
        if (wicletID == 0) {
            connMsg.getMessage().getDeviceAddress().setWiclet(principal.getWicletId());
        }

        if (LOGGER.isDebugEnabled()) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME, ErrorCode.PROCESSOR_EVENT_INTERNAL_RESPONSE);
            MessageUtil.addMsgParms(connMsg.getMessage(), logMsg);
            LOGGER.debug(logMsg);
        }

        // Log profiler checkpoint if profiling
        ProfilerService profiler = ProfilerServiceFactory.createProfilerService();
        if (profiler.isProfiling()) {
            profiler.getMessagingProfiler().setCheckpoint(MessagingProfiler.CHECKPOINT_CONNECTOR_INVOKE_RESPONSE, connMsg.getMessage());
        }

        // Faults and messages with a wiclet response are sent on to the
        // device. Otherwise, it's a dropped message.
        if (connMsg.getMessage().isFault()
                || connMsg.getMessage().getMapping().hasWicletResponse()) {
            // Create the destination to which the message will be sent
            MessagingSystem ms = MessagingSystemServiceFactory.createMessagingSystemService().getOutboundMessagingSystem();
            // The background flag from the mapping is carried into the destination together with
            // the device address, which may already have been rewritten above.
            DeviceDestination dest = new DeviceDestination(connMsg.getMessage().getDeviceAddress(), connMsg.getMessage().getMapping()
                    .isBackground());

            // Create the CommittableMessage and send it along.
            try {
                MessageToDevice mtd = createMessageToDevice(connMsg.getMessage());
                // The connector message is held by the committable wrapper, so its ack or nack
                // waits until the outbound system settles the device message.
                OutboundCommittableMessage msg = new OutboundCommittableMessage(mtd, connMsg);
                ms.send(dest, msg);
            } catch (AGException e) {
                // A failure while building the device message means nothing is sent, so the drop
                // is logged with its cause and the connector message is nacked here.
                logMessageDroppedWarn(connMsg.getMessage(), e);
                connMsg.nack(e);
            }
        } else {
            logMessageDroppedWarn(connMsg.getMessage());
            // A message with no wiclet response and no fault is not delivered anywhere, but it is
            // still acked so the connector sees it as handled.
            connMsg.ack();
        }
    }

    /**
     * Builds the device message in three steps: the factory creates it, the internal message
     * writes its values into the message's data stream, and then the type and the internal
     * message's code are stamped on it. The internal message and its device form are then passed
     * to the monitor service before being returned.
     */
    private MessageToDevice createMessageToDevice(InternalMessage im) throws MessageException,
            TransformerException
    {
        MessageToDevice msgToDevice = MessageFactory.createMessageToDevice(im);
        im.prepareValuesForDevice(msgToDevice.getDataOutputStream());
        
        if(msgToDevice != null)
        {
        	msgToDevice.setType(Message.WICLET_MESSAGE_RESPONSE);
            msgToDevice.setMessageCode(im.getMessageCode());
        }

        // Monitor the messages going out.
        MonitorServiceFactory.createMonitorService().monitorMessage(im, msgToDevice);

        return msgToDevice;
    }

    /**
     * Warn-level drop log with the failure cause; the overload below is used when there is no
     * exception.
     */
    private void logMessageDroppedWarn(InternalMessage msg, Throwable t)
    {
        if (LOGGER.isWarnEnabled()) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME,
                    ErrorCode.PROCESSOR_EVENT_DROP_MSGS);
            MessageUtil.addMsgParms(msg, logMsg);
            LOGGER.warn(logMsg, t);
        }
    }

    private void logMessageDroppedWarn(InternalMessage msg)
    {
        if (LOGGER.isWarnEnabled()) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME,
                    ErrorCode.PROCESSOR_EVENT_DROP_MSGS);
            MessageUtil.addMsgParms(msg, logMsg);
            LOGGER.warn(logMsg);
        }
    }

    private class OutboundCommittableMessage extends CommittableMessage
    {
        private boolean _done = false;
        private ConnectorMessage _connMsg;

        OutboundCommittableMessage(MessageToDevice msg, ConnectorMessage connMsg)
        {
            super(msg);
            _connMsg = connMsg;
        }

        /**
         * Acks the connector message on the first commit only; later commits, and any rollback,
         * are ignored.
         */
        public synchronized void commit()
        {
            if (!_done) {
                _done = true;
                _connMsg.ack();
            }
        }

        public synchronized void rollback(Throwable t)
        {
            if (!_done) {
                // The error is logged before _done is set and the connector message is nacked, so
                // a second rollback call neither logs again nor nacks twice.
                LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME,
                                                             ErrorCode.PROCESSOR_PROCESS_MSG_ERROR);
                MessageUtil.addMsgParms(_connMsg.getMessage(), logMsg);
                logMsg.addParm(ErrorCode.PARM_ERR_CAUSE, t);
                LOGGER.error(logMsg, t);
                _done = true;
                _connMsg.nack(t);
            }
        }

    }
}
