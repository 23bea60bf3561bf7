/*
 * Carries an internal message to a backend connector and ties the connector's outcome back to the
 * inbound committable message. Both a positive and a negative acknowledgement commit that message;
 * the negative one first writes an error log. Only expiry leaves it uncommitted, by rolling it
 * back.
 */
package net.rim.wica.ag.services.processor2;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.util.Committable;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.MessageUtil;

import org.apache.commons.logging.Log;

/**
 * InboundConnectorMessage
 * 
 * This class wraps an InternalMessage to transmit it on the local subsystem 
 * and callback for acknowledgement/expiration on a CommittableMessage.
 *
 */
class InboundConnectorMessage extends ConnectorMessage 
{
    private static final Log LOGGER = LogFactory.getLog(InboundConnectorMessage.class);

    /**
     * The largest int, returned as the time-to-live of every message of this type.
     */
    private static final int DEFAULT_TIME_TO_LIVE = Integer.MAX_VALUE;
    
    private Committable _committable;
    
    InboundConnectorMessage(CommittableMessage msg, InternalMessage im)
    {
        super(im);
        
        _committable = msg;
    }
    
    public void ack()
    {
        if (LOGGER.isDebugEnabled())
        {
            LogMessage logMsg = LogUtil.createLogMessage(
                    ErrorCode.PROCESSOR_SERVICE_NAME, ErrorCode.PROCESSOR_EVENT_MSG_PROCESSED);
            
            MessageUtil.addMsgParms(getMessage(), logMsg);
            
            LOGGER.debug(logMsg);
        }

        // Commit this object will commit the inbound message.
        _committable.commit();
    }

    public void nack(Throwable error)
    {
        // The error entry records the message parameters and the cause before the commit.
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME, 
                ErrorCode.PROCESSOR_PROCESS_MSG_ERROR);
        MessageUtil.addMsgParms(getMessage(), logMsg);
        logMsg.addParm(ErrorCode.PARM_ERR_CAUSE, error);
        
        LOGGER.error(logMsg, error);

        // Commit this message, it is not retried.
        _committable.commit();
    }

    public int getTimeToLive()
    {
        return DEFAULT_TIME_TO_LIVE;
    }

    public void expire()
    {
        // The warning is built only when warn logging is on, but the rollback below happens either
        // way.
        if (LOGGER.isWarnEnabled())
        {
            LogMessage logMsg = LogUtil.createLogMessage("Processor", "Request expired. Message will be removed");
            MessageUtil.addMsgParms(getMessage(), logMsg);
            LOGGER.warn(logMsg);
        }

        // Rollback inbound message.
        _committable.rollback(new Exception("Message expired"));
    }

}
