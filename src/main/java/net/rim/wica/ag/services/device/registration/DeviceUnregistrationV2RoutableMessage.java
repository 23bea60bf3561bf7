/*
 * Carries a V2 device unregistration between cluster nodes, runs it on the handling node and
 * relays the handler's response to the device. The full constructor stores the UnregisterV1
 * message and its serialized bytes. serialize() also records the message's concrete class name, so
 * deserialize() can rebuild the same subclass by reflection. deserialize() shares one security
 * provider, and the supported security-version range, between that message and a new
 * HandshakeMessageFactory. deliver() wraps either the response or the thrown exception behind a
 * leading exception-name string. complete() reads that string back to choose the reply sent
 * through the sender.
 */
package net.rim.wica.ag.services.device.registration;

import java.lang.reflect.Constructor;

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
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.versioning.VersioningService;
import net.rim.wica.ag.services.versioning.VersioningServiceFactory;
import net.rim.wica.transport.handshake.HandshakeMessageException;
import net.rim.wica.transport.handshake.HandshakeMessageFactory;
import net.rim.wica.transport.handshake.UnregisterV1;
import net.rim.wica.transport.security.SecurityProvider;

import org.apache.commons.logging.Log;

/**
 * Routable message that carries a device unregistration message to the node that handles it.
 */
public class DeviceUnregistrationV2RoutableMessage extends HandshakeRoutableMessage
{
    /** message ref to process */
    private UnregisterV1 _message;

    /** handler to process */
    private HandshakeV2Handler _handler;

    /** sender used to return the response to the device */
    private DeviceInitSender _diSender;

    /** Logger */
    private static Log _logger = LogFactory.getLog(DeviceUnregistrationV2RoutableMessage.class);


    /**
     * Default constructor, used before deserialize()
     */
    public DeviceUnregistrationV2RoutableMessage()
    {
    }


    /**
     * Creates a message wrapping the given unregister message.
     * 
     * @param message
     * @param handler
     * @param diSender
     * @throws LifecycleException
     * @throws HandshakeMessageException
     */
    public DeviceUnregistrationV2RoutableMessage(UnregisterV1 message, HandshakeV2Handler handler,
        DeviceInitSender diSender) throws LifecycleException, HandshakeMessageException
    {
        // The message is serialized once, here. Those bytes become the payload that serialize()
        // forwards unchanged.
        super(message.getPIN(), message.serialize());
        _message = message;
        _diSender = diSender;
        _handler = handler;
    }


    /**
     * Ask the locally-instantiated HandshakeV2Handler object to handle the unregistration.
     * The result from that method is packaged into a byte array.
     * 
     * @see net.rim.wica.ag.services.cluster.router.RoutableMessage#deliver()
     */
    public byte[] deliver()
    {
        byte[] result = null;

        try
        {
            try
            {
                // On success, the handler's response is wrapped with a null exception name so
                // complete() can tell it apart from an encoded exception.
                result = packResult(_handler.handleUnregister(_message));
            } catch (BadHandshakeMessageException e)
            {
                // The encoded exception begins with its class name, which complete() compares
                // against BadHandshakeMessageException.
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
            // result stays null, and complete() answers null with an internal server error.
            _logger.error(msg, e);
        }

        return result;
    }


    /**
     * Packs a successful result: a null exception name followed by the response bytes.
     * 
     * @param result
     * @return the packed result
     * @throws BinaryStreamException
     */
    private byte[] packResult(byte[] result) throws BinaryStreamException
    {
        BinaryOutputStream bos = new BinaryOutputStream();
        // The null string is the success marker that complete() tests first. The response bytes
        // follow it.
        bos.writeString(null);
        bos.writeBytes(result);
        return bos.toByteArray();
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
        // _diSender is set only by the full constructor, so instances built by deserialize() skip
        // completion entirely.
        if (_diSender != null)
        {
            if (result != null)
            {
                try
                {
                    BinaryInputStream stream = new BinaryInputStream(result);
                    String exceptionName = stream.readString();
                    if (exceptionName == null)
                    {
                        // success
                        byte[] response = stream.readBytes();
                        // The layout written by packResult() is a null name then the bytes, so
                        // this reads the response that follows the marker.
                        _diSender.send(response);
                    } else
                    {
                        // Only BadHandshakeMessageException maps to a bad-request reply; any other
                        // class name is treated as an internal error.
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
                    LogMessage msg = LogUtil.createLogMessage(ErrorCode.DEVICE_REGISTRATION_NAME,
                        ErrorCode.DEVICE_REGISTRATION_SENDING_RESPONSE_ERROR);
                    msg.addException(e);
                    _logger.error(msg, e);
                    // Malformed results and failures while sending both fall back to an internal
                    // server error after logging.
                    _diSender.sendInternalServerError();
                }
            } else
            {
                _diSender.sendInternalServerError();
            }
        }
    }


    /**
     * Deserialize message to local object representation.
     * 
     * @param buffer
     * @throws RoutableMessageSerializationException
     */
    public void deserialize(byte[] buffer) throws RoutableMessageSerializationException
    {
        // The version range is read before parsing so it can configure the factory that the
        // rebuilt handler uses.
        VersioningService versioningService = VersioningServiceFactory.getInstance();
        int minSupportedVersion = versioningService.getMinSupportedSecurityVersion();
        int maxSupportedVersion = versioningService.getMaxSupportedSecurityVersion();

        SecurityServiceFactory sf = SecurityServiceFactory.getInstance();
        // A single provider instance is passed both to the rebuilt message and to the
        // HandshakeMessageFactory.
        SecurityProvider securityProvider = sf.createSecurityProvider();
        try
        {
            BinaryInputStream stream = new BinaryInputStream(buffer);
            setDevicePIN(stream.readString());
            setDeviceID(stream.readLong());
            String remoteAddr = stream.readString();

            // construct the proper message
            String className = stream.readString();
            // The class name comes from the buffer. An unknown name throws ClassNotFoundException,
            // which the catch below reports as a deserialization error.
            Class clazz = Class.forName(className);
            Class[] ctorArgs = new Class[] { byte[].class, SecurityProvider.class };
            // The named class must have a public constructor taking (byte[], SecurityProvider), or
            // NoSuchMethodException is thrown.
            Constructor ctor = clazz.getConstructor(ctorArgs);

            byte[] msgPayload = stream.readBytes();
            // The cast throws ClassCastException if the named class is not an UnregisterV1. Like
            // every other failure in this block, that is caught below.
            this._message = (UnregisterV1) ctor.newInstance(new Object[] { msgPayload,
                securityProvider });
            // The raw bytes are kept as the payload so that a later serialize() forwards exactly
            // what was received.
            setPayload(msgPayload);

            // create a handshake factory and handler
            HandshakeMessageFactory hmf = new HandshakeMessageFactory(securityProvider,
                minSupportedVersion, maxSupportedVersion);
            _handler = new HandshakeV2Handler(hmf, remoteAddr);
        } catch (Exception e)
        {
            // A broad catch also covers reflection and construction failures. Each one is logged
            // and rethrown as a single deserialization error.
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
            stream.writeString(_handler.getRemoteAddress());

            // save the class name so the message can be reconstructed on the other side
            stream.writeString(_message.getClass().getName());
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

}
