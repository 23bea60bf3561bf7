/*
 * Holds the fields of one message exchanged between cluster nodes and converts them to and from
 * bytes. Each typed setter stores its value in one shared string-keyed map under a fixed key, and
 * each getter casts it back out. pack writes an entry count and then each key followed by its
 * value: MESSAGE_ID and NODE_LOAD are written as ints, and everything else as a string through
 * toString. unpack reads the same layout back and turns the message type string into one of the
 * MessageType constants. unpack adds to the current map and does not clear it first.
 */
package net.rim.wica.ag.services.cluster.membership;

import java.util.HashMap;
import java.util.Map;

import net.rim.wica.ag.base.stream.BinaryInputStream;
import net.rim.wica.ag.base.stream.BinaryOutputStream;
import net.rim.wica.ag.base.stream.BinaryStreamException;

/**
 * A message payload represents the content of messages exchanged between nodes participating in the AGentry cluster.
 * The data structure is a map of object keyed on a string.
 */
public class MessagePayload {

	/** The backing map of message payload elements. */
	private HashMap<String, Object> _nvPairs = new HashMap<String, Object>();
	
	/** Message type. */
	private static final String MESSAGE_TYPE = "MESSAGE_TYPE";

	/** The destination node ID. */
	private static final String DESTINATION_ID = "DEST_ID";

	/** The destination node IP address. */
	private static final String DESTINATION_IP = "DEST_IP";

	/** The source node ID. */
	private static final String SOURCE_ID = "SOURCE_ID";

	/** The source node IP address. */
	private static final String SOURCE_IP = "SOURCE_IP";

	/** The source node load. */
	private static final String NODE_LOAD = "NODE_LOAD";

	/** The delivery mechanism message id. */
	private static final String MESSAGE_ID = "MESSAGE_ID";

	/**
	 * Sets the message type.
	 * @param messageType The message type.
	 */
	public void setMessageType(MessageType messageType) {
		// The MessageType object itself is stored here, and pack writes it through toString, which
		// gives its name.
		_nvPairs.put(MESSAGE_TYPE, messageType);
	}

	/**
	 * Gets the message type.
	 * @return The message type.
	 */
	public MessageType getMessageType() {
		return (MessageType) _nvPairs.get(MESSAGE_TYPE);
	}

	/**
	 * Sets the destination node ID.
	 * @param nodeID The destination node ID.
	 */
	public void setDestinationID(String nodeID) {
		_nvPairs.put(DESTINATION_ID, nodeID);
	}
	
	/**
	 * Gets the destination node ID.
	 * @return The destination node ID.
	 */
	public String getDestinationID() {
		return (String) _nvPairs.get(DESTINATION_ID);
	}

	/**
	 * Sets the destination node IP address.
	 * @param nodeIP The destination node IP.
	 */
	public void setDestinationIP(String nodeIP) {
		_nvPairs.put(DESTINATION_IP, nodeIP);
	}

	/**
	 * Gets the destination node IP address.
	 * @return The destination node IP address.
	 */
	public String getDestinationIP() {
		return (String) _nvPairs.get(DESTINATION_IP);	
	}
	
	/**
	 * Sets the source node ID.
	 * @param nodeID The source node ID.
	 */
	public void setSourceID(String nodeID) {
		_nvPairs.put(SOURCE_ID, nodeID);
	}

	/**
	 * Gets the source node ID.
	 * @return The source node ID.
	 */
	public String getSourceID() {
		return (String) _nvPairs.get(SOURCE_ID);
	}

	/**
	 * Sets the source node IP address.
	 * @param selfIP The source node IP.
	 */
	public void setSourceIP(String selfIP) {
		_nvPairs.put(SOURCE_IP, selfIP);
	}

	/**
	 * Gets the source node IP address.
	 * @return The source node IP address.
	 */
	public String getSourceIP() {
		return (String) _nvPairs.get(SOURCE_IP);
	}
	
	/**
	 * Sets the node load.
	 * @param nodeLoad The node load.
	 */
	public void setNodeLoad(int nodeLoad) {
		// Boxed so that pack can cast it back to Integer; this key must only ever hold an Integer.
		_nvPairs.put(NODE_LOAD, Integer.valueOf(nodeLoad));
	}

	/**
	 * Gets the node load. 
	 * @return The node load. <code>Integer.MAX_VALUE</code> is returned if the load cannot be determined.
	 */
	public int getNodeLoad() {
		Integer load = (Integer) _nvPairs.get(NODE_LOAD);
		// An absent load falls back to Integer.MAX_VALUE, which is the same value a new Node
		// starts with.
		if (load == null) load = Integer.MAX_VALUE;
		return load.intValue();
	}

	/**
	 * Sets the message id.
	 * @param id a message id.
	 */
	public void setMessageID(int id) {
		// Autoboxed to Integer, which both pack and unpack expect for this key.
		_nvPairs.put(MESSAGE_ID, id);
	}
	
	/**
	 * Gets the message id.
	 * @return a message id.
	 */
	public int getMessageID() {
		// Precondition: a message id must have been set or unpacked, because unboxing an absent
		// entry throws NullPointerException.
		return ((Integer) _nvPairs.get(MESSAGE_ID)).intValue();
	}
	
	/**
	 * Packages the message payload into an array of bytes.
	 * @return a byte array representation of a message.
	 * @throws BinaryStreamException on binary freeze/thaw failure.
	 */
	public byte[] pack() throws BinaryStreamException {
		
		BinaryOutputStream bos = new BinaryOutputStream();
		// The count comes first so that unpack knows how many key/value pairs to read. Entries
		// follow HashMap iteration order, which is harmless because every value directly follows
		// its own key.
		bos.writeInt(_nvPairs.entrySet().size());
		for (Map.Entry<String, Object> entry : _nvPairs.entrySet()) {
			bos.writeString(entry.getKey());
			// The int-typed keys here must match the int branches in unpack exactly, or the reader
			// would try to read a string where an int was written.
			if (MESSAGE_ID.equals(entry.getKey())) {
				bos.writeInt(((Integer)entry.getValue()).intValue());
			} else if (NODE_LOAD.equals(entry.getKey())) {
				bos.writeInt(((Integer)entry.getValue()).intValue());	
			} else {
				// For a MessageType this writes its name, for example "REGISTRATION", which unpack
				// maps back to a constant.
				bos.writeString(entry.getValue().toString());
			}
		}
		
		return bos.toByteArray();
	}
	
	/**
	 * Unpacks a byte array into this message payload.
	 * @param byteData a byte array representing a message.
	 * @throws BinaryStreamException on binary freeze/thaw failure.
	 */
	public void unpack(byte[] byteData) throws BinaryStreamException {
		
		BinaryInputStream bis = new BinaryInputStream(byteData);
		
		// If the count is 0, no pairs are read and the map is left unchanged.
		int size = bis.readInt();
		for (int i = 0; i < size; i++) {
			String key = bis.readString();
			Object value = null;
			if (MESSAGE_TYPE.equals(key)) {
				String typeString = bis.readString();
				// The match ignores case, so "registration" becomes REGISTRATION, while any
				// unrecognised string such as "PING" becomes OTHER.
				if (MessageType.HEARTBEAT_TYPE.equalsIgnoreCase(typeString)) {
					value = MessageType.HEARTBEAT;
				} else if (MessageType.REGISTRATION_TYPE.equalsIgnoreCase(typeString)) {
					value = MessageType.REGISTRATION;
				} else {
					value = MessageType.OTHER;
				}
			} else if (MESSAGE_ID.equals(key)) {
				value = Integer.valueOf(bis.readInt());
			} else if (NODE_LOAD.equals(key)) {
				value = Integer.valueOf(bis.readInt());	
			} else {
				value = bis.readString();
			}
			// A key that is already present is overwritten, and keys missing from the byte data
			// keep their earlier values.
			_nvPairs.put(key, value);
		}
	}
	
}
