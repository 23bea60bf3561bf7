/*
 * Carries a RegisterV1 handshake message through the cluster router; it holds the message object
 * rather than a raw key, unlike the V1 routable message. deliver asks HandshakeV2Handler to
 * register the device and passes the reply through packResult, which puts a null exception name in
 * front of it; on failure it returns a serialized exception instead. complete unpacks those bytes
 * and sends the raw reply, or a 400 or 500 error, through the DeviceInitSender. serialize writes
 * the PIN, device ID, remote address, the message's class name and the payload; deserialize uses
 * the class name and payload to rebuild the message reflectively with a fresh security provider.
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
import net.rim.wica.transport.handshake.RegisterV1;
import net.rim.wica.transport.security.SecurityProvider;

import org.apache.commons.logging.Log;

/**
 * RoutableMessage that wraps the handling of a v2 device registration
 */

public class DeviceRegistrationV2RoutableMessage extends HandshakeRoutableMessage {
	
	/**
	 * The registration message itself; after deserialize it is recreated as the same concrete
	 * subtype from the class name.
	 */
	private RegisterV1 _message;
	private HandshakeV2Handler _handler;
	/**
	 * Set only by the argument constructor; it is null after deserialize, and complete then does
	 * nothing.
	 */
	private DeviceInitSender _diSender;
	
	private static Log _logger = LogFactory.getLog(DeviceRegistrationV2RoutableMessage.class);
	
	/**
	 * creates a DeviceRegistrationV2RoutableMessage 
	 */
	public DeviceRegistrationV2RoutableMessage() {
	}
	
	/**
	 * creates a DeviceRegistrationV2RoutableMessage 
	 * 
	 * @param message, RegisterV1 object containing the registration info
	 * @param handler, HandshakeV2Handler instance
	 * @param diSender, DeviceInitSender instance
	 * 
	 */
	public DeviceRegistrationV2RoutableMessage(RegisterV1 message,
			HandshakeV2Handler handler, DeviceInitSender diSender)
	throws LifecycleException, HandshakeMessageException
	{
		// message.serialize() produces the payload kept by the base class; a
		// HandshakeMessageException from it propagates out of this constructor.
		super(message.getPIN(), message.serialize());
		_diSender = diSender;
		_message = message;
		_handler = handler;
	}
	
	/* (non-Javadoc)
	 * @see net.rim.wica.ag.services.cluster.router.RoutableMessage#deliver()
	 */
	@Override
	public byte[] deliver() {
		// Stays null if encoding fails, which complete reports as a 500.
		byte[] result = null;
		try {
			try {
				// packResult puts a null exception name in front of the reply, so complete can
				// tell it apart from a serialized exception.
				result = packResult(_handler.handleRegister(_message));
			}catch (BadHandshakeMessageException e) {
				// Both exception types are encoded by class name; complete maps only the first of
				// them to 400.
				result = RoutingUtility.serializeException(e);
			}catch (HandshakeInternalErrorException e) {
				result = RoutingUtility.serializeException(e);
			}
		}
		catch (BinaryStreamException e) {
            LogMessage msg = LogUtil.createLogMessage(ErrorCode.DEVICE_REGISTRATION_NAME,
                    ErrorCode.DEVICE_REGISTRATION_SENDING_RESPONSE_ERROR);
            msg.addException(e);
            _logger.error(msg, e);
        }
        return result;
	}
	
	/**
	 * adds a "null" exception name to allow the complete method to
	 * detect whether or not the "result" is an exception
	 * 
	 * @param result, byte array representation of a response message
	 * @return byte array representation of a response message + "null" exception name info
	 */
	private byte[] packResult(byte[] result) throws BinaryStreamException {
		// For a reply R the output is a null string marker followed by R as a byte block, which is
		// the layout complete reads back.
		BinaryOutputStream bos = new BinaryOutputStream();
		// write null name
		bos.writeString(null);
		// write payload
		bos.writeBytes(result);
		
		return bos.toByteArray();
	}

	/* (non-Javadoc)
	 * @see net.rim.wica.ag.services.cluster.router.RoutableMessage#complete(byte[])
	 */
	@Override
	public void complete(byte[] result) {
		// Only the instance given a sender replies; a null result means deliver could not encode
		// anything and becomes a 500.
		if (_diSender != null){
			if (result == null){
				_diSender.sendInternalServerError();
				return;
			}
			try {
				BinaryInputStream bis = new BinaryInputStream(result);
				String exceptionName = bis.readString();
				if (exceptionName == null){
					// result contains good data
					byte[] response = bis.readBytes();
					// The response bytes are sent unchanged as the 200 body.
					_diSender.send(response);
				}else{
					// something goes wrong, just summarize it in a few cases
					if (BadHandshakeMessageException.class.getName().equals(exceptionName)){
						// Only BadHandshakeMessageException maps to 400; every other exception
						// name gives 500.
						_diSender.sendBadRequestError();
					}else{
						_diSender.sendInternalServerError();
					}
				}
			}
			catch (BinaryStreamException e) {		
	            LogMessage msg = LogUtil.createLogMessage(ErrorCode.DEVICE_REGISTRATION_NAME,
	                    ErrorCode.DEVICE_REGISTRATION_SENDING_RESPONSE_ERROR);
	            msg.addException(e);
	            _logger.error(msg, e);
	            
	            // A malformed result still closes the exchange with a 500 after logging.
	            _diSender.sendInternalServerError();
	        }
		}
	}

	/* (non-Javadoc)
	 * @see net.rim.wica.ag.services.device.registration.HandshakeRoutableMessage#deserialize(byte[])
	 */
	@Override
	public void deserialize(byte[] payload) throws RoutableMessageSerializationException {
		// The version range and the security provider come from this node's services, so the
		// rebuilt message and handler use local settings, not anything carried in the bytes.
		VersioningService versioning = VersioningServiceFactory.getInstance();
		
        int minSupportedVersion = versioning.getMinSupportedSecurityVersion();
        int maxSupportedVersion = versioning.getMaxSupportedSecurityVersion();
		
		SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
		SecurityProvider sp = ssf.createSecurityProvider();
		try{
			BinaryInputStream bis = new BinaryInputStream(payload);
			// Device PIN
            setDevicePIN(bis.readString());
            // Device ID
            setDeviceID(bis.readLong());
            // remote address
            String remoteAddr = bis.readString();
            // className
            String className = bis.readString();
            
            // The class name comes from the serialized bytes; the check below rejects anything
            // that is not a RegisterV1 subtype before any constructor is looked up.
            Class clazz = Class.forName(className);
            // only RegisterV1 message classes may be instantiated
            if (!RegisterV1.class.isAssignableFrom(clazz)) {
                throw new ClassCastException(className);
            }
            Class[] parameterTypes = new Class [2];
            parameterTypes[0] = byte[].class;
            parameterTypes[1] = SecurityProvider.class;
            // The message class must have a public (byte[], SecurityProvider) constructor; if it
            // does not, the reflection error ends in the catch below.
            Constructor ctor = clazz.getConstructor(parameterTypes);
            byte[] msgPayload = bis.readBytes();
            Object[] initargs = new Object[2];
            initargs[0] = msgPayload;
            initargs[1] = sp;
            // The same bytes are then stored as the base-class payload, so serialize can write
            // them out again unchanged.
            _message = (RegisterV1) ctor.newInstance(initargs);
            
            // payload
            setPayload(msgPayload);
            
            // A new factory limited to this node's supported range backs the handler, which is
            // rebuilt for the remote address that was carried over.
            HandshakeMessageFactory hmf = new HandshakeMessageFactory(sp, minSupportedVersion, maxSupportedVersion);
			_handler   = new HandshakeV2Handler(hmf, remoteAddr);
		}catch(Exception e) { // stream and reflection errors
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
            		ErrorCode.CLUSTER_ROUTABLE_MESSAGE_DESERIALIZATION_ERROR);
            logMsg.addException(e);
            _logger.error(logMsg);
            // Any stream or reflection failure, including the ClassCastException thrown above, is
            // logged and rethrown with the deserialization error code.
            throw new RoutableMessageSerializationException(ErrorCode.CLUSTER_ROUTABLE_MESSAGE_DESERIALIZATION_ERROR, e);
        }
	}

	/* (non-Javadoc)
	 * @see net.rim.wica.ag.services.device.registration.HandshakeRoutableMessage#serialize()
	 */
	@Override
	public byte[] serialize() throws RoutableMessageSerializationException {
        BinaryOutputStream bos;
        try {
        	bos = new BinaryOutputStream();
            // Device PIN
            bos.writeString(getDevicePIN());
            // Device ID
            bos.writeLong(getDeviceID());
            // remote address
            bos.writeString(_handler.getRemoteAddress());
            // class name
            bos.writeString(_message.getClass().getName());
            // payload
            bos.writeBytes(getPayload());
        } catch (BinaryStreamException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
            		ErrorCode.CLUSTER_ROUTABLE_MESSAGE_SERIALIZATION_ERROR);
            logMsg.addException(e);
            _logger.error(logMsg);
            throw new RoutableMessageSerializationException(ErrorCode.CLUSTER_ROUTABLE_MESSAGE_SERIALIZATION_ERROR, e);
        }
        // Writing the concrete class name lets deserialize recreate the same RegisterV1 subtype;
        // the field order must match deserialize exactly.
        return bos.toByteArray();
	}

}
