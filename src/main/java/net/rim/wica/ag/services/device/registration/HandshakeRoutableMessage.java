package net.rim.wica.ag.services.device.registration;

import net.rim.wica.ag.services.cluster.router.OriginalRoutableMessage;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;

/**
 * This message is a base for specific handshake routable messages. It carries
 * common attributes used in all messages.
 */
public abstract class HandshakeRoutableMessage extends OriginalRoutableMessage {
    /** Device PIN. */
    private String _devicePIN;
    
    /** Device ID. */
    private long _deviceID;
    
    /** Message payload. */
    private byte[] _payload;

    /**
     * Default constructor.
     */
    public HandshakeRoutableMessage() {
        
    }

    /**
     * Constructor.
     * 
     * @param devicePIN         Device PIN.
     * @param payload           Payload.
     * @throws LifecycleException If DeviceService could not be found or an error occurs while loading the ID.
     */
    public HandshakeRoutableMessage(String devicePIN, byte[] payload) throws LifecycleException {
        _devicePIN = devicePIN;
        _payload = payload;
        LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();
        _deviceID = lifecycleService.getDeviceID(devicePIN);
    }

    /**
     * Returns device ID.
     * 
     * @return Device ID.
     */
    @Override
    public long getDeviceID() {
        return _deviceID;
    }
    
    /**
     * Sets device ID.
     * 
     * @param id        Device ID.
     */
    protected void setDeviceID(long id) {
        _deviceID = id;
    }

    /**
     * Returns device PIN.
     * 
     * @return devicePIN        Device PIN.
     */
    public String getDevicePIN() {
        return _devicePIN;
    }

    /**
     * Sets device PIN.
     * 
     * @param pin        Device PIN.
     */
    protected void setDevicePIN(String pin) {
        _devicePIN = pin;
    }

    /**
     * Returns the message payload.
     * 
     * @return payload      Message payload.
     */
    public byte[] getPayload() {
        return _payload;
    }
    
    /**
     * Sets the message payload.
     * 
     * @param payload      Message payload.
     */
    protected void setPayload(byte[] payload) {
        _payload = payload;
    }
}
