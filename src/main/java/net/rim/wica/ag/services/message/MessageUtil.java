/*
 * Builds dotted bundle ID strings for singlecast and multicast transport messages, and adds
 * message details to log messages for verbose logging. A static map from message class to
 * MessageLogger decides how each message is described. initialize() fills that map once: one
 * shared default logger for Message and the four versioned transport message classes, and an
 * InternalMessageLogger for InternalMessage. addMsgParms looks the logger up by the exact runtime
 * class, so a subclass that was never registered gets only its type and class name.
 * registerMessageLogger can add or replace entries at any time, and every caller shares the same
 * map.
 */
package net.rim.wica.ag.services.message;

import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;
import net.rim.wica.ag.services.message.v1.MessageFromDevice_TM1;
import net.rim.wica.ag.services.message.v1.MessageToDevice_TM1;
import net.rim.wica.ag.services.message.v2.MessageFromDevice_TM2;
import net.rim.wica.ag.services.message.v2.MessageToDevice_TM2;
import net.rim.wica.common.MessageDeliveryModes;
import net.rim.wica.common.SecurityConstants;
import net.rim.wica.common.SystemMessageCodes;

/**
 * Utilities for processing messages.
 */
public class MessageUtil
{
    /**
     * Written as the first field of a bundle ID, so the two ID layouts can be told apart.
     */
    public static final int SINGLECAST_TYPE = 0;
    public static final int MULTICAST_TYPE = 1;

    private static final String BUNDLE_ID_DELIM = ".";
    /**
     * The background flag is stored in a singlecast bundle ID as 1 or 0 rather than as "true" or
     * "false".
     */
    private static final int INT_TRUE = 1;
    private static final int INT_FALSE = 0;

    /**
     * Maps a message Class to the MessageLogger for it; the keys are exact classes, not
     * supertypes.
     */
    private static final Map MSG_LOGGER_MAP = new HashMap();

    /**
     * Lets initialize() register the default loggers only once.
     */
    private static SynchronizedBoolean INITIALIZED = new SynchronizedBoolean(false);

    /**
     * Initializes the utility class (only has a real effect the first time).
     */
    public static void initialize() {
        // commit(false, true) atomically changes the flag from false to true and returns true only
        // for the caller that made the change, so later calls do nothing.
        if (INITIALIZED.commit(false, true)) {
            // A single instance serves all five default registrations below.
            MessageLogger defaultLogger = new MessageLogger();

            registerMessageLogger(Message.class,defaultLogger);
            registerMessageLogger(InternalMessage.class, new InternalMessageLogger());           
            registerMessageLogger(MessageFromDevice_TM1.class,defaultLogger);
            registerMessageLogger(MessageToDevice_TM1.class,defaultLogger);
            registerMessageLogger(MessageFromDevice_TM2.class,defaultLogger);
            registerMessageLogger(MessageToDevice_TM2.class,defaultLogger);
        }
    }  

    /**
     * Creates a legal bundle ID string for a singlecast transport message
     */
    public static String createSinglecastBundleID(
        long startMsgID,
        long endMsgID,
        long wicletID,
        long deviceID,
        boolean isBG)
    {
        // Layout is type.start.end.wiclet.device.bg; for example (10, 12, 3, 7, true) gives
        // "0.10.12.3.7.1".
        StringBuffer buff = new StringBuffer();

        buff.append(SINGLECAST_TYPE).append(BUNDLE_ID_DELIM);
        buff.append(startMsgID).append(BUNDLE_ID_DELIM);
        buff.append(endMsgID).append(BUNDLE_ID_DELIM);
        buff.append(wicletID).append(BUNDLE_ID_DELIM);
        buff.append(deviceID).append(BUNDLE_ID_DELIM);
        buff.append(isBG ? INT_TRUE : INT_FALSE);

        return buff.toString();
    }

    /**
     * Creates a legal bundle ID string for a multicast transport message
     */
    public static String createMulticastBundleID(long startMsgID, long endMsgID, long wicletID) {
        StringBuffer buff = new StringBuffer();

        buff.append(MULTICAST_TYPE).append(BUNDLE_ID_DELIM);
        buff.append(startMsgID).append(BUNDLE_ID_DELIM);
        buff.append(endMsgID).append(BUNDLE_ID_DELIM);
        buff.append(wicletID);

        return buff.toString();
    }

    /**
     * Add an operation mapping's parms to a log message for verbose logging.
     */
    public static void addOpMapParms(boolean isRequest, OperationMapping opMap, LogMessage logMsg) {

        // The message name is always added; only the code and security mode depend on the
        // direction.
        logMsg.addParm(ErrorCode.PARM_MSG_NAME,opMap.getOperationName().getLocalPart());

        // A request logs the mapping's request code and security mode, and a response logs the
        // response ones; the delivery mode is the same for both.
        if (isRequest) {
            logMsg.addParm(ErrorCode.PARM_MSG_CODE,opMap.getRequestMessageCode());
            logMsg.addParm(ErrorCode.PARM_SECURITY_MODE,
                SecurityConstants.securityModeToString(opMap.getRequestSecurityMode()));
        } else {
            logMsg.addParm(ErrorCode.PARM_MSG_CODE,opMap.getResponseMessageCode());
            logMsg.addParm(ErrorCode.PARM_SECURITY_MODE,
                SecurityConstants.securityModeToString(opMap.getResponseSecurityMode()));
        }

        logMsg.addParm(ErrorCode.PARM_DELIVERY_MODE,MessageDeliveryModes.toString(opMap.getDeliveryMode()));
    }

    /**
     * Converts a list of Message instances to a string for verbose logging.
     */
    public static String listOfMessagesToString(List messages) {

        String msgListStr;

        // A null list and an empty list both produce "no msgs".
        if (messages == null || messages.isEmpty()) {
            msgListStr = "no msgs";
        } else {
            StringBuffer buffer = new StringBuffer();

            for (Iterator iterator = messages.iterator() ; iterator.hasNext() ; ) {
                // Each element is cast to Message, so any other element type throws
                // ClassCastException.
                buffer.append(((Message)iterator.next()).getMessageID()).append(", ");
            }

            // Drops the trailing ", " left by the loop; IDs 5 and 9 give "5, 9, " and then "5, 9".
            msgListStr = buffer.substring(0,buffer.length() - 2);
        }

        return msgListStr;
    }

    /**
     * Registers a message logger for Message instances of the given class.
     */
    public static void registerMessageLogger(Class msgClass,MessageLogger msgLogger) {
        // A second registration for the same class replaces the first.
        MSG_LOGGER_MAP.put(msgClass,msgLogger);
    }

    /**
     * Add a Message instance's parms to a log message for verbose logging.
     */
    public static void addMsgParms(Message msg, LogMessage logMsg) {
        // The lookup uses the exact runtime class, so a subclass of a registered class finds no
        // logger unless it was registered itself.
        MessageLogger msgLogger = (MessageLogger)MSG_LOGGER_MAP.get(msg.getClass());
        if (msgLogger != null) {
            msgLogger.addMsgParms(msg,logMsg);
         } else {
             // default if no message logger exists for the class
             logMsg.addParm(ErrorCode.PARM_MSG_TYPE,msg.getTypeAsString());
             // Fallback output has only the type and class name, with no ID, device or mapping
             // details.
             logMsg.addParm(ErrorCode.PARM_MSG_CLASS,msg.getClass().toString());
         }
    }


    /**
     * Default logger: adds the device PIN and app name when the message has an address, then the
     * type and ID, then the operation mapping details when a mapping exists.
     */
    public static class MessageLogger {
        /**
         * Add a Message instance's parms to a log message for verbose logging.
         */
        public void addMsgParms(Message msg, LogMessage logMsg) {
            // Messages without a device address skip the PIN and app name parms.
            DeviceAddress dAddr = msg.getDeviceAddress();
            if (dAddr != null) {
    		    logMsg.addParm(ErrorCode.PARM_DEVICE_PIN,LifecycleUtil.getDevicePIN(dAddr.getDevice()));
    		    logMsg.addParm(ErrorCode.PARM_APP_NAME,LifecycleUtil.getWicletName(dAddr.getWiclet()));
            }
    		logMsg.addParm(ErrorCode.PARM_MSG_TYPE,msg.getTypeAsString());
    		logMsg.addParm(ErrorCode.PARM_MSG_ID,msg.getMessageID());

            // With a mapping, the message's isRequest flag chooses the request or response code
            // and security mode.
            OperationMapping opMap = msg.getMapping();
            if (opMap != null) {
                addOpMapParms(msg.isRequest(),opMap,logMsg);
            }
        }

    }

    /**
     * Logger registered for InternalMessage. It adds the message code and the message contents to
     * the default parms.
     */
    static class InternalMessageLogger extends MessageLogger {
        /**
         * Add an Message instance's parms to a log message for verbose logging.
         */
        public void addMsgParms(Message msg, LogMessage logMsg) {
        	super.addMsgParms(msg,logMsg);

        	// The cast holds because addMsgParms picks this logger only for messages whose exact
        	// class is InternalMessage.
        	InternalMessage internalMsg = (InternalMessage)msg;

            // Runs only without a mapping, because with a mapping addOpMapParms has already added
            // PARM_MSG_CODE.
            if (msg.getMapping() == null) {
                int msgCode = internalMsg.getMessageCode();
                // A wiclet ID of 0 logs the code through SystemMessageCodes.toString; any other
                // wiclet logs the raw int.
                if (msg.getDeviceAddress() != null && msg.getDeviceAddress().getWiclet() == 0) {
                    logMsg.addParm(ErrorCode.PARM_MSG_CODE,SystemMessageCodes.toString(msgCode));
                } else {
                    logMsg.addParm(ErrorCode.PARM_MSG_CODE,msgCode);
                }
            }

    		if (internalMsg == null) {
    			logMsg.addParm(ErrorCode.PARM_INTERNAL_MSG,ErrorCode.MESSAGE_CONTENTS_EMPTY);
    		} else {
                // Adds the message contents as a string under PARM_INTERNAL_MSG.
                logMsg.addParm(ErrorCode.PARM_INTERNAL_MSG,internalMsg.getMessageAsString());
    		}
    	}
    }
}
