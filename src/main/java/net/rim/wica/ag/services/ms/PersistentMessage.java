/*
 * Holder for one message row read back from a message table, with no setters. loadMessages in
 * SerialMessagePersistenceProviderImpl fills it with the decrypted payload, the row's security
 * type id resolved to a DatabaseSecurityType, and the caller's DeviceAddress.
 */
package net.rim.wica.ag.services.ms;

import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.security.database.DatabaseSecurityType;

/**
 * Interchange data class representing a message that has a serialized format.
 */
class PersistentMessage {
    /** unique id */
	private long _msgID;
    /** message type */
	private int _msgType;
    /** address of target device-wiclet */
	private DeviceAddress _address;
    /** keep last criteria ( <code>null</code> if does not apply) */
    private String _keepLastCriteria;
    /** serialized payload */
	private byte[] _payload;
    /** database-level encryption type applied to payload */
    private DatabaseSecurityType _dbSecurityType;
    /** expiry */
    private long _expiry;
    
    /**
     * The payload array is kept as passed, and getPayload returns that same array, so a caller
     * that changes its contents changes this message.
     */
    PersistentMessage(long msgID, int msgType, DeviceAddress address, String keepLastCriteria, byte[] payload,
    		          DatabaseSecurityType dbSecurityType, long expiry) {
    	
    	_msgID = msgID;
    	_msgType = msgType;
    	_address = address;
    	_keepLastCriteria = keepLastCriteria;
    	_payload = payload;
        _dbSecurityType = dbSecurityType;
        _expiry = expiry;
    }

	long getMessageID() { return _msgID; }
	int getMessageType() { return _msgType; }
	DeviceAddress getAddress() { return _address; }
	String getKeepLastCriteria() { return _keepLastCriteria; } 
	byte[] getPayload() { return _payload; }
    DatabaseSecurityType getDatabaseSecurityType() { return _dbSecurityType; }
    /**
     * When built by loadMessages this holds the fixed 12-hour term in milliseconds (43,200,000),
     * not a point in time.
     */
    long getExpiry() { return _expiry; }

}
