/*
 * Carries a V1 registration (device PIN, re_version, device public key and remote address) through
 * the cluster router so that the routing target can run the handler. serialize and deserialize
 * must write and read the fields in the same order: PIN, device ID, re_version, remote address,
 * payload. deliver runs HandshakeV1Handler and returns either its result bytes or a serialized
 * exception. complete reads a leading exception name from those bytes, where null means success,
 * and replies through the DeviceInitSender. That sender is set only by the constructor, so an
 * instance rebuilt by deserialize never replies.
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
 * RoutableMessage that wraps the handling of a v1 device registration
 */

public class DeviceRegistrationV1RoutableMessage extends HandshakeRoutableMessage {
	
	/**
	 * Performs the registration; after deserialize it is rebuilt from the remote address alone.
	 */
	private HandshakeV1Handler _handler;
	private String _reVersion;
	/**
	 * Null on an instance built by deserialize or by the no-argument constructor, in which case
	 * complete sends nothing.
	 */
	private DeviceInitSender _diSender;
	
	private static Log _logger = LogFactory.getLog(DeviceRegistrationV1RoutableMessage.class);
	
	/**
	 * creates a DeviceRegistrationV1RoutableMessage 
	 */
	public DeviceRegistrationV1RoutableMessage() {
	}
	
	/**
	 * creates a DeviceRegistrationV1RoutableMessage 
	 * 
	 * @param devicePIN, pin of the device
	 * @param payload, byte array that gets passed to the handler
	 * @param reVersion, re_version header as can be found in the http message
	 * @param handler, HandshakeV1Handler instance
	 * @param diSender, DeviceInitSender instance
	 * 
	 */
	public DeviceRegistrationV1RoutableMessage(String devicePIN, byte[] payload, String reVersion,
			HandshakeV1Handler handler, DeviceInitSender diSender)
	throws LifecycleException
	{
		// The PIN and the public key payload are kept by the base class, and serialize reads them
		// back through its getters.
		super(devicePIN, payload);
		_reVersion = reVersion;
		_handler = handler;
		_diSender = diSender;
	}
	
	/* (non-Javadoc)
	 * @see net.rim.wica.ag.services.device.registration.HandshakeRoutableMessage#deserialize(byte[])
	 */
	@Override
	public void deserialize(byte[] payload) throws RoutableMessageSerializationException {
		try {
			BinaryInputStream bis = new BinaryInputStream(payload);
			// Device PIN
            setDevicePIN(bis.readString());
            // Device ID
            setDeviceID(bis.readLong());
            // re version
            _reVersion = bis.readString();
            // remote address
            String remoteAddr = bis.readString();
            // payload
            setPayload(bis.readBytes());
            
            // Only the remote address travels with the message, so the receiving side constructs
            // its own handler.
            _handler   = new HandshakeV1Handler(remoteAddr);
		}catch (BinaryStreamException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
            		ErrorCode.CLUSTER_ROUTABLE_MESSAGE_DESERIALIZATION_ERROR);
            logMsg.addException(e);
            _logger.error(logMsg);
            // The failure is logged before it is wrapped, so callers see
            // RoutableMessageSerializationException with the same error code.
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
            // re version
            bos.writeString(_reVersion);
            // remote address
            bos.writeString(_handler.getRemoteAddress());
            // payload
            bos.writeBytes(getPayload());
        } catch (BinaryStreamException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
            		ErrorCode.CLUSTER_ROUTABLE_MESSAGE_SERIALIZATION_ERROR);
            logMsg.addException(e);
            _logger.error(logMsg);
            throw new RoutableMessageSerializationException(ErrorCode.CLUSTER_ROUTABLE_MESSAGE_SERIALIZATION_ERROR, e);
        }
        // Adding a field means writing it here and reading it in deserialize at the same position.
        return bos.toByteArray();
	}

	/* (non-Javadoc)
	 * @see net.rim.wica.ag.services.cluster.router.RoutableMessage#deliver()
	 */
	@Override
	public byte[] deliver() {
		// Stays null if encoding a serialized exception fails; complete turns a null result into a
		// 500.
		byte[] result = null;
		try {
			try {
				// The handler's bytes are returned unchanged; complete reads them as a null
				// exception name followed by the device ID, server ID and key bytes.
				result = _handler.handleV1Regsiter(getDevicePIN(), _reVersion, getPayload());
			}catch (BadHandshakeMessageException e) {
				// Known handshake failures become bytes that name the exception class, so complete
				// can choose 400 or 500 without the exception object.
				result = RoutingUtility.serializeException(e);
			}catch (HandshakeInternalErrorException e) {
				result = RoutingUtility.serializeException(e);
			}
		}
		catch (BinaryStreamException e) {
            // A BinaryStreamException here is only logged; the method then returns null.
            LogMessage msg = LogUtil.createLogMessage(ErrorCode.DEVICE_REGISTRATION_NAME,
                    ErrorCode.DEVICE_REGISTRATION_SENDING_RESPONSE_ERROR);
            msg.addException(e);
            _logger.error(msg, e);
        }
        return result;
	}

	/* (non-Javadoc)
	 * @see net.rim.wica.ag.services.cluster.router.RoutableMessage#complete(byte[])
	 */
	@Override
	public void complete(byte[] result) {
		// Only an instance built with a sender answers; any other instance returns silently.
		if (_diSender != null){
			if (result == null){
				_diSender.sendInternalServerError();
				return;
			}
			try {
				BinaryInputStream bis = new BinaryInputStream(result);
				// A null name marks a success record; for example, null, 7, 9 and the key bytes
				// produce the headers device_id 7 and server_id 9.
				String exceptionName = bis.readString();
				if (exceptionName == null){
					// result contains good data
					long deviceId = bis.readLong();
					long serverId = bis.readLong();
					byte[] publicKey = bis.readBytes();
					_diSender.send(deviceId, serverId, publicKey);
				}else{
					// something goes wrong, just summarize it in a few cases
					if (BadHandshakeMessageException.class.getName().equals(exceptionName)){
						// Only BadHandshakeMessageException maps to 400;
						// HandshakeInternalErrorException or any other name gives 500.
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
	            
	            // A truncated or malformed result still gets an answer, a 500, so the HTTP request
	            // is not left open.
	            _diSender.sendInternalServerError();
	        }
		}
	}

}
