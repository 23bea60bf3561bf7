/*
 * Converts exceptions to and from bytes by class name alone, and wraps a payload plus an optional
 * AGException into a serialized ForwardedRoutableMessageResponse. serializeException and
 * deserializeException form a pair: bytes written by the first are read back by the second through
 * BinaryInputStream. A round trip therefore yields a fresh instance of the same class, without the
 * original message, cause or stack trace.
 */
package net.rim.wica.ag.services.cluster.router;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.stream.BinaryInputStream;
import net.rim.wica.ag.base.stream.BinaryOutputStream;
import net.rim.wica.ag.base.stream.BinaryStreamException;

import org.apache.commons.logging.Log;

public class RoutingUtility {

    private static final Log LOGGER = LogFactory
            .getLog(RoutingUtility.class);

    public static byte[] serializeException(Throwable e)
            throws BinaryStreamException {

        BinaryOutputStream bos = new BinaryOutputStream();
        // A null throwable is written as a null string, which deserializeException turns back into
        // a null result.
        if (e == null) {
            bos.writeString(null);

        } else {
            bos.writeString(e.getClass().getName());
        }
        return bos.toByteArray();
    }

    public static Exception deserializeException(byte[] bytes)
            throws BinaryStreamException, ClassNotFoundException,
            IllegalArgumentException, InstantiationException,
            IllegalAccessException {

        Exception e = null;
        BinaryInputStream bis = new BinaryInputStream(bytes);
        String className = bis.readString();
        if (className != null) {
            Class clazz = Class.forName(className, false, RoutingUtility.class.getClassLoader());
            // The named class must be an Exception with an accessible no-argument constructor;
            // otherwise asSubclass or newInstance throws before any other class is made.
            e = (Exception) clazz.asSubclass(Exception.class).newInstance();
        }
        return e;
    }

    public static byte[] packResult(long deviceID, byte[] payload,
            AGException exc) {
        ForwardedRoutableMessageResponse response =
            new ForwardedRoutableMessageResponse(payload, exc);
        // Stays null if serialization fails, so callers receive null rather than an exception;
        // deviceID is used only for the log entry.
        byte[] result = null;
        try {
            result = response.serialize();
        } catch (BinaryStreamException e) {
            //We should never get in here
            LogMessage logMsg = LogUtil.createLogMessage(
                    ErrorCode.CLUSTER_SERVICE_NAME,
                    ErrorCode.CLUSTER_ROUTABLE_MESSAGE_SERIALIZATION_ERROR);
            logMsg.addParm(ErrorCode.PARM_DEVICE_ID, deviceID);
            logMsg.addException(e);
            LOGGER.error(logMsg);
        }
        return result;
    }

}
