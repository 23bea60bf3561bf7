/*
 * Tracks one cluster peer: its id, IP, role, the time of its last heartbeat and its cached load.
 * Registration creates peers as CANDIDATE and, at the end of register, resets their heartbeat time
 * and promotes them through the package-private setters. Heartbeat time is guarded by the object
 * monitor. getLoad returns a live value from LoadCalculator when the id matches this server's
 * configured id, and the cached _load otherwise.
 */
package net.rim.wica.ag.services.cluster.membership;

import net.rim.wica.ag.services.cluster.ClusterConfig;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.cluster.util.LoadCalculator;

/**
 * A node represents a participant in an AGentry server cluster.
 */
public class Node {

	/** The node's ID. */
	private String _id;

	/** The node's IP address. */
	private String _ip;
	
	/** The time of the last heartbeat message received form this node. */	
	private long _lastHeartbeatTime;

	/** The node's load. */
	private int _load;
	
	/** The node's type. */
	private NodeType _type;

	/**
	 * Creates a new node instance.
	 * 
	 * @param id the node's ID.
	 * @param ip the node's IP.
	 */
	public Node(String id, String ip) {

		// When no type is given, the node starts as CANDIDATE, which is how findNewPeers creates
		// discovered peers.
		this(id, ip, NodeType.CANDIDATE);
	}

	/**
	 * Creates a new node instance of the given type.
	 * 
	 * @param id the node's ID.
	 * @param ip the node's IP.
	 * @param type the node's type.
	 */
	public Node(String id, String ip, NodeType type) {

		_id = id;
		_ip = ip;
		_type = type;
		// The heartbeat clock starts at creation, and register sets it again once registration
		// completes.
		_lastHeartbeatTime = System.currentTimeMillis();
		// Integer.MAX_VALUE marks the load as unknown, the same value MessagePayload.getNodeLoad
		// returns when no load was sent.
		_load = Integer.MAX_VALUE;
	}

	/**
	 * Gets the node's ID.
	 * 
	 * @return the node's ID.
	 */
	public String getID() {

		return _id;
	}
	
	/**
	 * Gets the node's IP.
	 * 
	 * @return the node's IP.
	 */
	public String getIP() {

		return _ip;
	}
	
	/**
	 * Gets the node's type.
	 *
	 * @return the node's type.
	 */
	public NodeType getNodeType() {

		return _type;
	}
	
	/**
	 * Gets the timestamp of the last heartbeat message received for this node.
	 * 
	 * @return the timestamp of the last heartbeat, measured in milliseconds since midnight, January 1, 1970 UTC.
	 */
	public synchronized long getLastHeartbeatTime() {

		return _lastHeartbeatTime;
	}

	/**
	 * Gets the node's load or <code>Integer.MAX_VALUE</code> if the load cannot be calculated.
	 * 
	 * @return the node's load.
	 */
	public int getLoad() {

		ClusterConfig cfg = ClusterServiceFactory.createClusterService().getConfig();
		
		// For this server's own node, the cached _load is ignored and the value is computed on
		// every call; this needs a non-null configured id.
		if (cfg.getID().equals(_id)) {
			// get self load from utility
			return LoadCalculator.getInstance().getLoad();
		}
		// get cached load for a node
		return _load;
	}
	
	/**
	 * Sets the timestamp of the last heartbeat response received from this node.
	 * 
	 * @param lastHeartbeatTime the timestamp of the last heartbeat response received from this node.
	 */
	synchronized void setLastHeartbeatTime(long lastHeartbeatTime) {
		
		// The setter is synchronized together with the getter, because a long write is not
		// guaranteed atomic without it.
		_lastHeartbeatTime = lastHeartbeatTime;
	}

	/**
	 * Sets this node's type.
	 *
	 * @param nodeType the node's type.
	 */
	void setNodeType(NodeType nodeType) {

		_type = nodeType;
	}

	/**
	 * Sets the load on this node.
	 * 
	 * @param nodeLoad the load on this node.
	 */
	void setLoad(int nodeLoad) {

		_load = nodeLoad;
	}
	
}
