/*
 * Carries a V1 device unregistration between cluster nodes and turns the outcome into a reply to
 * the device. The originating node builds it with a PIN, a handler and a sender, then calls
 * serialize(). The handling node rebuilds it through the default constructor and deserialize(),
 * then runs deliver(). The byte array that deliver() returns comes back to the object that holds
 * the sender, and complete() maps it to a success, bad-request or internal-error reply.
 * serialize() and deserialize() must read and write the same fields in the same order.
 */
package net.rim.wica.ag.services.device.registration;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.stream.BinaryInputStream;
import net.rim.wica.ag.base.stream.BinaryOutputStream;
import net.rim.wica.ag.base.stream.BinaryStreamException;
import net.rim.wica.ag.services.cluster.router.RoutableMessageSerializationException;
import net.rim.wica.ag.services.cluster.router.RoutingUtility;
import net.rim.wica.ag.services.lifecycle.LifecycleException;

import org.apache.commons.logging.Log;

/**
 * Routable message that carries a V1 device unregistration to the node that handles it.
 */
public class DeviceUnregistrationV1RoutableMessage extends HandshakeRoutableMessage
{
    /** handler to process */
    private HandshakeV1Handler _handler;

    /** sender used to return the response to the device */
    private DeviceInitSender _diSender;

    /** Logger */
    private static Log _logger = LogFactory.getLog(DeviceUnregistrationV1RoutableMessage.class);


    /**
     * Default constructor, used before deserialize()
     */
    public DeviceUnregistrationV1RoutableMessage() {}


    /**
     * Creates a message for the given device PIN.
     * 
     * @param devicePIN
     * @param handler
     * @param diSender
     * @throws LifecycleException
     */
    public DeviceUnregistrationV1RoutableMessage(String devicePIN, HandshakeV1Handler handler,
        DeviceInitSender diSender) throws LifecycleException
    {
        // No payload is supplied here, so getPayload() returns whatever the superclass keeps for
        // null, and serialize() writes that. The device ID is not set by this constructor.
        super(devicePIN, null);
        _diSender = diSender;
        _handler = handler;
    }


    /**
     * Deserialize message to local object representation.
     * 
     * @param buffer
     * @throws RoutableMessageSerializationException
     */
    public void deserialize(byte[] buffer) throws RoutableMessageSerializationException
    {
        try
        {
            BinaryInputStream stream = new BinaryInputStream(buffer);
            // The read order (PIN, device ID, remote address, payload) must match the write order
            // in serialize(). A mismatch either raises BinaryStreamException or loads fields with
            // the wrong values.
            setDevicePIN(stream.readString());
            setDeviceID(stream.readLong());
            String remoteAddr = stream.readString();
            setPayload(stream.readBytes());
            // Only the remote address travels in the buffer, so a new handler is built on this
            // node for deliver() to use.
            _handler = new HandshakeV1Handler(remoteAddr);
        } catch (BinaryStreamException e)
        {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
                ErrorCode.CLUSTER_ROUTABLE_MESSAGE_DESERIALIZATION_ERROR);
            logMsg.addException(e);
            _logger.error(logMsg);
            throw new RoutableMessageSerializationException(
                ErrorCode.CLUSTER_ROUTABLE_MESSAGE_DESERIALIZATION_ERROR, e);
        }

    }


    /**
     * Serialize local object into stream of bytes.
     * 
     * @see net.rim.wica.ag.services.cluster.router.RoutableMessage#serialize()
     */
    public byte[] serialize() throws RoutableMessageSerializationException
    {
        BinaryOutputStream stream;

        try
        {
            stream = new BinaryOutputStream();
            stream.writeString(getDevicePIN());
            stream.writeLong(getDeviceID());
            // _handler must be set before this line runs. On an instance made with the default
            // constructor, that happens only in deserialize().
            stream.writeString(_handler.getRemoteAddress());
            stream.writeBytes(getPayload());
        } catch (BinaryStreamException e)
        {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
                ErrorCode.CLUSTER_ROUTABLE_MESSAGE_SERIALIZATION_ERROR);
            logMsg.addException(e);
            _logger.error(logMsg);
            throw new RoutableMessageSerializationException(
                ErrorCode.CLUSTER_ROUTABLE_MESSAGE_SERIALIZATION_ERROR, e);
        }

        return stream.toByteArray();
    }


    /**
     * Ask the locally-instantiated HandshakeV1Handler object to handle the unregistration.
     * An exception thrown by the handler is serialized into the returned byte array.
     * 
     * @see net.rim.wica.ag.services.cluster.router.RoutableMessage#deliver()
     */
    public byte[] deliver()
    {
        byte[] result = null;

        try
        {
            // The inner try turns handler failures into an encoded result. The outer try catches a
            // failure while encoding that exception, and in that case result stays null.
            try
            {
                _handler.handleV1Unregsiter(getDevicePIN());
                // no exception: a null exception name, which complete() answers as a success
                result = RoutingUtility.serializeException(null);
            } catch (BadHandshakeMessageException e)
            {
                // The encoded form starts with the exception's class name, which complete() reads
                // first to choose the reply.
                result = RoutingUtility.serializeException(e);
            } catch (HandshakeInternalErrorException e)
            {
                result = RoutingUtility.serializeException(e);
            }
        } catch (BinaryStreamException e)
        {
            LogMessage msg = LogUtil.createLogMessage(ErrorCode.DEVICE_REGISTRATION_NAME,
                ErrorCode.DEVICE_REGISTRATION_SENDING_RESPONSE_ERROR);
            msg.addException(e);
            // The error is logged and null is returned; complete() answers a null result with an
            // internal server error.
            _logger.error(msg, e);
        }

        return result;
    }


    /**
     * For a message being delivered on the node where the device is connected,
     * take the result as obtained by the deliver() method and send back the obtained
     * response to the DeviceInitSender associated with this message.
     * 
     * A null result denotes an internal server error.
     */
    public void complete(byte[] result)
    {
        // Only the three-argument constructor sets _diSender. An instance rebuilt through
        // deserialize() therefore does nothing here.
        if (_diSender != null)
        {
            if (result != null)
            {
                try
                {
                    BinaryInputStream stream = new BinaryInputStream(result);
                    // A null name means the result carries no exception; any other name identifies
                    // the exception the remote handler threw.
                    String exceptionName = stream.readString();
                    if (exceptionName == null)
                    {
                        // no exception: send an empty reply back
                        _diSender.send(new byte[0]);
                    } else
                    {
                        // Matching uses the fully qualified class name. Only
                        // BadHandshakeMessageException becomes a bad-request reply; every other
                        // exception name becomes an internal server error.
                        if (BadHandshakeMessageException.class.getName().equals(exceptionName))
                        {
                            // bad request
                            _diSender.sendBadRequestError();
                        } else
                        {
                            // unknown remote exception name
                            _diSender.sendInternalServerError();
                        }
                    }
                } catch (Exception e)
                {
                    // Any parse or send failure is logged and answered with an internal server
                    // error, so the device still gets a reply.
                    LogMessage msg = LogUtil.createLogMessage(ErrorCode.DEVICE_REGISTRATION_NAME,
                        ErrorCode.DEVICE_REGISTRATION_SENDING_RESPONSE_ERROR);
                    msg.addException(e);
                    _logger.error(msg, e);
                    _diSender.sendInternalServerError();
                }
            } else
            {
                _diSender.sendInternalServerError();
            }
        }
    }
}
