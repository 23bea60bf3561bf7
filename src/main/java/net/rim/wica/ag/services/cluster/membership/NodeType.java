/*
 * Defines the fixed set of node roles as singleton instances behind a private constructor. Peers
 * start as CANDIDATE, and Registration.register makes them MEMBER or PREDECESSOR. The name strings
 * must be declared before the instances, because static fields initialise in order and each
 * constructor reads one of them.
 */
package net.rim.wica.ag.services.cluster.membership;

/**
 * Type-safe enumeration of node types.
 */
public class NodeType {

	/** A candidate node type. */
	public static String CANDIDATE_TYPE = "CANDIDATE";

	/** A member node type. */
	public static String MEMBER_TYPE = "MEMBER";

	/** A predecessor node type. */
	public static String PREDECESSOR_TYPE = "PREDECESSOR";

	/** This node type. */
	public static String SELF_TYPE = "SELF";
	
	/** A candidate node type. */
	public static NodeType CANDIDATE = new NodeType(CANDIDATE_TYPE);

	/** A member node type. */
	public static NodeType MEMBER = new NodeType(MEMBER_TYPE);

	/** A predecessor node type. */
	public static NodeType PREDECESSOR = new NodeType(PREDECESSOR_TYPE);

	/** A self node type. */
	public static NodeType SELF = new NodeType(SELF_TYPE);

	/** The node type name. */
	private String _name;

	/**
	 * Creates a new node with the given string representation of its type.
	 * @param nodeType the string representation of the node type.
	 */
	private NodeType(String nodeType) {
		_name = nodeType;
	}

	/**
	 * Gets the node type name.
	 * @return the node type name.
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
	 * Is this node a candidate node?
	 * @returns <code>true</code> if it is, <code>false</code> othwerwise.
	 */
	public boolean isCandidate() {
		
		// The predicates compare names ignoring case, and since the four names differ, each
		// predicate is true for exactly one constant.
		return CANDIDATE_TYPE.equalsIgnoreCase(_name);
	}

	/**
	 * Is this node a member node?
	 * @returns <code>true</code> if it is, <code>false</code> othwerwise.
	 */
	public boolean isMember() {
		
		return MEMBER_TYPE.equalsIgnoreCase(_name);
	}

	/**
	 * Is this node the predecessor of this node (<code>SELF</code>)?
	 * @returns <code>true</code> if it is, <code>false</code> othwerwise.
	 */
	public boolean isPredecessor() {
		
		// PREDECESSOR is assigned in register to nodes whose IP equals this server's own node IP.
		return PREDECESSOR_TYPE.equalsIgnoreCase(_name);
	}
}
