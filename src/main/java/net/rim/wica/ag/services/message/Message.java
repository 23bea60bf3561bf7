/*
 * Base for messages routed between a device and backend operations, carrying the message ID,
 * direction type, fault flag, device address, operation mapping and keep-last criteria. The type
 * must be WICLET_MESSAGE_REQUEST or WICLET_MESSAGE_RESPONSE: isRequest throws for any other value,
 * and isContentSecure and subclasses rely on it to choose per-direction settings. The fault flag
 * is only ever set, through setAsFault, and nothing here clears it.
 */
package net.rim.wica.ag.services.message;

import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.common.SecurityConstants;

public abstract class Message
{
  /**
     * An identifier for a message being sent from the device.
     */
    public static final int WICLET_MESSAGE_REQUEST = 0;

    /**
     * An identifier for a message being sent to the device.
     */
    public static final int WICLET_MESSAGE_RESPONSE = 1;
    /**
     * An array of descriptions for each message type.  Descriptions will be returned in response to
     * {@link Message#getTypeAsString(int) getTypeAsString}.
     * @see #WICLET_MESSAGE_REQUEST
     * @see #WICLET_MESSAGE_RESPONSE
     */
    private static final String[] MESSAGE_TYPE_DESC = { "MESSAGE_FROM_DEVICE", "MESSAGE_TO_DEVICE", "FAULT"};
    /**
     * Returns a description for a given message type.
     * @param type A message type, either {@link Message#WICLET_MESSAGE_REQUEST WICLET_MESSAGE_REQUEST} or {@link Message#WICLET_MESSAGE_RESPONSE WICLET_MESSAGE_RESPONSE}.
     * @return Returns a description of the given type, else if there's no mapping to
     * a known type then a description for this generic message.
     */
    public static String getTypeAsString(int type)
    {
        // Out-of-range types get a fixed text; e.g. -1 or 3 returns the unknown text, while 2
        // returns FAULT, which has no matching type constant.
        if ( ( type < 0) || (type >= MESSAGE_TYPE_DESC.length))
        {
            return "UNKNOWN MESSAGE TYPE";
        }
        return MESSAGE_TYPE_DESC[type];
    }

    /**
     * New messages default to device requests.
     */
    private int _type = WICLET_MESSAGE_REQUEST;

    /**
     * A flag indicating whether the message is a fault or not.
     */
    private boolean _isFault = false;

    /**
     * A unique identifier by which the message can be identified.
     */
    private long _messageID = -1L;

    /**
     * This is an address that identities either the end-point to which the message
     * must be routed, or the end point from which the message originated.
     */
    private DeviceAddress _deviceAddress;
    /**
     * A definition of the operation for this message
     */
    private OperationMapping _mapping;

    /**
     * Compared by KeepLastSearchCriteria to match messages; subclasses may filter what
     * getKeepLastCriteria returns.
     */
    private String _keepLastCriteria;

    public OperationMapping getMapping() {
        return _mapping;
    }
    public void setMapping(OperationMapping _mapping) {
        this._mapping = _mapping;
    }
    public DeviceAddress getDeviceAddress() {
        return _deviceAddress;
    }
    public void setDeviceAddress(DeviceAddress deviceAddress) {
        _deviceAddress = deviceAddress;
    }
    public int getType() {
        return _type;
        
    }

    public String getTypeAsString()
    {
        return Message.getTypeAsString( _type);
    }

    public void setType(int type) {
        _type = type;
    }
    public void setAsFault()
    {
        _isFault = true;
    }
    public boolean isFault()
    {
        return _isFault;
    }
    public long getMessageID()
    {
        return _messageID;
    }

    public void setMessageID(long messageID)
    {
        _messageID = messageID;
    }

	public String getKeepLastCriteria()
	{
	    return _keepLastCriteria;
	}
	
	public void setKeepLastCriteria(String keepLastCriteria)
	{
	    _keepLastCriteria = keepLastCriteria;
	}
    
    /**
     * Returns true if the mapping marks the message content as secure, depending
     * on the type of message.
     * @return boolean
     */
    public boolean isContentSecure()
    {
        // Without a mapping no security mode is known, so content is treated as not secure.
        if ( _mapping == null)
        {
            return false;
        }
        
        int securityMode;
        
        if(isRequest())
        {
            securityMode = _mapping.getRequestSecurityMode();
        }
        else
        {
            securityMode = _mapping.getResponseSecurityMode();
        }
        
        // The encrypted security mode marks the content as secure and any other mode does not; the
        // isRequest call above throws for an invalid type.
        return (securityMode == SecurityConstants.SECURITY_MODE_ENCRYPTED);
    }
    
    public String toString()
    {
        StringBuffer buffer = new StringBuffer(128);    
        buffer.append(" msgID=").append(_messageID);
        buffer.append(" type name=").append(getTypeAsString());
        buffer.append(" daddr={").append(_deviceAddress).append('}');

        return buffer.toString();
    }

    Message()
    {
    }
    
    /**
     * Copies ID, type and mapping, and clones a non-null device address so the copy's address is a
     * separate object; the fault flag and keep-last criteria keep their defaults.
     */
    Message(Message msgToClone)
    {
        _messageID = msgToClone.getMessageID();
        _type = msgToClone.getType();
        _mapping = msgToClone.getMapping();
        DeviceAddress deviceAddr = msgToClone.getDeviceAddress();
        if (deviceAddr != null)
        {
            _deviceAddress = (DeviceAddress) deviceAddr.clone();
        }    
    }
    
    boolean isRequest()
    {
        boolean isRequest = false;
        switch (_type)
        {
            case WICLET_MESSAGE_REQUEST:
                isRequest = true;
                break;
            case WICLET_MESSAGE_RESPONSE:
                isRequest = false;
                break;
            default:
                // Any other type value is rejected, so anything calling isRequest needs a valid
                // type set first.
                throw new IllegalArgumentException("Invalid message type: " + _type);
        }
        return isRequest;
    }
}
