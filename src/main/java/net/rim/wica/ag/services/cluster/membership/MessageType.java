/*
 * Defines the fixed set of message kinds as singleton instances behind a private constructor, so
 * only HEARTBEAT, REGISTRATION and OTHER exist. The name strings are declared before the instances
 * because static fields initialise in order and each constructor reads one of them. MessagePayload
 * packs a type through its name and unpacks it by matching that name.
 */
package net.rim.wica.ag.services.cluster.membership;

/**
 * Type-safe enumeration of message types.
 */
public class MessageType {

	/** String representation of the heartbeat message type. */
	public static String HEARTBEAT_TYPE = "HEARTBEAT";

	/** String representation of the registration message type. */
	public static String REGISTRATION_TYPE = "REGISTRATION";

	/** String representation of the other message type. */
	public static String OTHER_TYPE = "OTHER";
	
	/** A registration message type. */
	public static MessageType REGISTRATION = new MessageType(REGISTRATION_TYPE);

	/** A heartbeat message type. */
	public static MessageType HEARTBEAT = new MessageType(HEARTBEAT_TYPE);

	/** A message of any other type. */
	public static MessageType OTHER = new MessageType(OTHER_TYPE);

	/** The message type name. */
	private String _name;

	/**
	 * Creates a new message type with the given string representation.
	 * @param name the string representation of the message type.
	 */
	private MessageType(String name) {
		// Only the three static constants reach this constructor, because it is private.
		_name = name;
	}

	/**
	 * Gets the message type name.
	 * @return the message type name.
	 */
	public String getName() {
		
		return _name;
	}

	/**
	 * Returns the string representation of this object.
	 * @return this object's string representation.
	 */
	public String toString() {

		return _name;
	}

	/**
	 * Is this message a heartbeat message?
	 * @return <code>true</code> if it is, <code>false</code> othwerwise.
	 */
	public boolean isHeartbeat() {
		
		// The check compares names ignoring case rather than object identity, so it holds for the
		// HEARTBEAT constant alone.
		return HEARTBEAT_TYPE.equalsIgnoreCase(_name);
	}

	/**
	 * Is this message a registration message?
	 * @return <code>true</code> if it is, <code>false</code> othwerwise.
	 */
	public boolean isRegistration() {
		
		return REGISTRATION_TYPE.equalsIgnoreCase(_name);
	}
}
