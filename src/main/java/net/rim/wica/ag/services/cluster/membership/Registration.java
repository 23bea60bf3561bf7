/*
 * Joins this server to a cluster whose roster is kept in a MEMBERSHIP table, and keeps the map of
 * known peers. register runs a fixed sequence. It repeatedly reads peers and sends each one an
 * HTTP registration request, then blocks until the replies have been counted, inserts its own row,
 * rechecks the table for newcomers and finally assigns roles. Replies arrive through
 * registrationResponse, which RegistrationInvocation calls back. The counters are shared between
 * the registering thread and the callback threads and guarded by this object's monitor, with wait
 * and notify linking collectAllResponses to registrationResponse.
 */
package net.rim.wica.ag.services.cluster.membership;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.rim.firefly.http.HttpCall;
import net.rim.firefly.http.HttpClient;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.cluster.ClusterConfig;
import net.rim.wica.ag.services.cluster.ClusterService;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;

import org.apache.commons.logging.Log;

/**
 * The <code>Registration</code> sub-service registers this AGentry server with the existing cluster
 * as a member. This class also keeps track of all cluster membership <code>Node</code> instances.
 */
public class Registration {

	/** The known cluster nodes. */
	private Map<String, Node> _nodes = Collections.synchronizedMap(new HashMap<String, Node>());

	/** The number of cluster nodes that acknowledged this node's registration request. */
	private int _ackCounter;

	/** The number of cluster nodes that did not acknowledge this node's registration request. */
	private int _nackCounter;

	/** The number of registration requests sent to other cluster nodes. */
	private int _sentCounter;

	/** Statement to query for existing peers. */	
	private static final String FIND_PEERS_SQL =
		"SELECT NODE_ID, NODE_IP FROM MEMBERSHIP WHERE NODE_ID != ?";

	/** Statement to insert self into the cluster. */
	private static final String ADD_SELF_TO_CLUSTER_SQL =
		"INSERT INTO MEMBERSHIP (NODE_ID, NODE_IP) values (?, ?)";
	
	/** Statement to remove self from the cluster. */	
	private static final String REMOVE_SELF_FROM_CLUSTER_SQL =
		"DELETE FROM MEMBERSHIP WHERE NODE_ID = ?";

	/**
	 * The <code>Registration</code> class logger.
	 */
	private static final Log LOGGER = LogFactory.getLog(Registration.class);

	/**
	 * Construct a registration object.
	 */
	public Registration() {
	}
	
	/**
	 * Register this node.
	 * 
	 * @return a map of known nodes.
	 * @throws RegistrationException if this node cannot be added to the cluster record in the database or
	 *                               if the cluster is modified as this registration is in-progress.
	 */
	public synchronized Map<String, Node> register() throws RegistrationException {
		
		// The config is fetched on every call instead of being kept in a field.
		ClusterConfig cfg = ClusterServiceFactory.createClusterService().getConfig();
		LogMessage logMsg = LogUtil.createLogMessage(
			ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_MEMBERSHIP_REGISTRATION_STARTED);
		logMsg.addParm(ErrorCode.PARM_NODE_ID, cfg.getID());
		LOGGER.info(logMsg);

		// keep asking for peers and sending registration requests while there are new peers
		registerWithPeers();

		// block until all nodes to which registration was sent have reported on success/failure of registration
		collectAllResponses();

		// record this node in database for other nodes to discover
		addSelfToCluster();

		// if a new node was inserted into the cluster while this node was asking to be added,
		// registration fails
		checkClusterStability();

		// any nodes that did not fail the registration process must be members
		Node self = ClusterServiceFactory.createClusterService().getConfig().getNode();
		// Every node's heartbeat clock restarts here, so timing begins when registration ends
		// rather than when the node was discovered. A node whose IP matches this server's own node
		// becomes PREDECESSOR; any other surviving node becomes MEMBER.
		for (Node node : _nodes.values()) {
				
			// get heartbeat ready to go
			node.setLastHeartbeatTime(System.currentTimeMillis());
			if (!self.getIP().equals(node.getIP())) { 			
				// node that did not fail registration must be members
				node.setNodeType(NodeType.MEMBER);
				continue;
			}
			node.setNodeType(NodeType.PREDECESSOR);
		}
		logMsg = LogUtil.createLogMessage(
			ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_MEMBERSHIP_REGISTRATION_ENDED);
		logMsg.addParm(ErrorCode.PARM_NODE_ID, cfg.getID());
		LOGGER.info(logMsg);
					
		// A copy of the map is returned so callers cannot change _nodes, but the Node objects
		// inside are shared.
		return new HashMap<String, Node>(_nodes);
	}
	
	/**
	 * Receive the result of a peer registration request.
	 * 
	 * @param node the node from which registration result was received.
	 * @param result <code>true</code> if a registration request was accepted. 
	 */
	public synchronized void registrationResponse(Node node, boolean result) {

		// A true result counts as an acknowledgement and false as a rejection; both are counted
		// under the monitor.
		if (result) {
			_ackCounter++;
			LogMessage logMsg = LogUtil.createLogMessage(
				ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_MEMBERSHIP_REGISTRATION_ACK);
			logMsg.addParm(ErrorCode.PARM_NODE_ID, node.getID());
			LOGGER.info(logMsg);
		} else {
			_nackCounter++;
			LogMessage logMsg = LogUtil.createLogMessage(
				ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_MEMBERSHIP_REGISTRATION_NACK);
			logMsg.addParm(ErrorCode.PARM_NODE_ID, node.getID());
			LOGGER.info(logMsg);
		}

		// we wake up if:
		// 1. any nodes rejected this node's registration request
		// 2. all nodes that received registration requests have responded
		if (_nackCounter != 0 || _ackCounter == _sentCounter) {
			// This wakes the thread waiting in collectAllResponses. For example, with 3 requests
			// sent, a second ack leaves the thread waiting, a third ack wakes it because 3 == 3,
			// and any single nack wakes it at once.
			this.notify();
		}
	}
	
	/**
	 * Unregister this node from the cluster.
	 */
	public synchronized void unregister() {
		
		// Failures are logged as a warning and not rethrown, so unregister never fails its caller.
		ClusterConfig cfg = ClusterServiceFactory.createClusterService().getConfig();
		LogMessage logMsg = LogUtil.createLogMessage(
			ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_MEMBERSHIP_UNREGISTRATION_STARTED);
		logMsg.addParm(ErrorCode.PARM_NODE_ID, cfg.getID());
		LOGGER.info(logMsg);

		// unregister quietly
		try {
			// This removes only this server's row; _nodes and the counters are left as they are.
			removeSelfFromCluster();
			logMsg = LogUtil.createLogMessage(
				ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_MEMBERSHIP_UNREGISTRATION_ENDED);
			logMsg.addParm(ErrorCode.PARM_NODE_ID, cfg.getID());
			LOGGER.info(logMsg);
		} catch (RegistrationException e) {
			logMsg = LogUtil.createLogMessage(
				ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_MEMBERSHIP_UNREGISTRATION_FAILED);
			logMsg.addParm(ErrorCode.PARM_NODE_ID, cfg.getID());
			logMsg.addException(e);
			LOGGER.warn(logMsg);
		}
	}
	
	/**
	 * Register this node with all cluster nodes returned from peer discovery.
	 * @throws RegistrationException
	 */
	private void registerWithPeers() throws RegistrationException {
		
		ClusterConfig cfg = ClusterServiceFactory.createClusterService().getConfig();
		// The loop repeats until a query finds no unknown ids. Each pass adds what it finds to
		// _nodes, so the next pass skips those ids. For example, pass one finds A and B, C is
		// inserted meanwhile, pass two finds C, and pass three finds nothing and stops.
		for (;;) {
			// find peers
			Map<String, Node> newPeers = findNewPeers();
			if (newPeers.isEmpty()) {
				break;
			}
			for (Node node : newPeers.values()) {
				// A node is recorded before the IP check, so nodes on this host's IP are tracked
				// even though no request is sent to them.
				_nodes.put(node.getID(), node);
				// send registration to every node except self
				if (!cfg.getHostIP().equals(node.getIP())) {
					// This is a failure to build the URL, and it propagates out of register
					// immediately.
					sendRegistration(node);
				}
			}
		}
	}
	
	/**
	 * Blocks until all nodes to which registration was sent have reported on success/failure of registration.
	 * @throws RegistrationException if any node rejected the registration request.
	 */
	private void collectAllResponses() throws RegistrationException {
		
		try {
			// When nothing was sent, there is no reply to wait for, and waiting would never be
			// notified.
			if (_sentCounter != 0) {
				// Callbacks cannot be counted before this point, because registrationResponse
				// needs the monitor that register holds until wait releases it. If the thread is
				// interrupted, registration fails before addSelfToCluster.
				while (_nackCounter == 0 && _ackCounter < _sentCounter) {
					wait(); // wait until all nodes respond or at least one node rejects a registration request
				}
				if (_nackCounter != 0) {
					// One rejection fails the whole registration, and this happens before the own
					// row is inserted.
					throw new RegistrationException(ErrorCode.REGISTRATION_SERVICE_STARTUP_ERROR);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RegistrationException(ErrorCode.REGISTRATION_SERVICE_STARTUP_ERROR, e);
		}
	}

	/**
	 * Add this node to the cluster database.
	 * @throws RegistrationException if this node cannot be added to the cluster record in the database.
	 */
	private void addSelfToCluster() throws RegistrationException {
		
		ClusterConfig cfg = ClusterServiceFactory.createClusterService().getConfig();

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = JdbcManager.getInstance().getConnection();
			// unconditional add to database
			statement = connection.prepareStatement(ADD_SELF_TO_CLUSTER_SQL);
			statement.setString(1, cfg.getID());
			statement.setString(2, cfg.getHostIP());
			// The own row is written only after every contacted peer accepted, and any
			// SQLException becomes a startup RegistrationException.
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new RegistrationException(ErrorCode.REGISTRATION_SERVICE_STARTUP_ERROR, e);
		} catch (AGException e) {
			throw new RegistrationException(ErrorCode.REGISTRATION_SERVICE_STARTUP_ERROR, e);
		} finally {
			// Closing happens in finally, in reverse order of opening, so the connection is
			// released on every path.
			JdbcManager.closeResultSet(result);
			JdbcManager.closeStatement(statement);
			JdbcManager.closeConnection(connection);
		}
	}

	/**
	 * Check the cluster for new members. Cluster membership should not change during
	 * the registration process.
	 * @throws RegistrationException if new members joined the cluster.
	 */
	private void checkClusterStability() throws RegistrationException {
		
		// Any id missing from _nodes means a node joined after discovery finished. The row
		// inserted by addSelfToCluster is not removed here.
		Map newPeers = findNewPeers();
		if (!newPeers.isEmpty()) {
			throw new RegistrationException(ErrorCode.REGISTRATION_SERVICE_STARTUP_ERROR);
		}
	}
	
	/**
	 * Finds new cluster peers and returns their IDs/IPs.
	 * @return a map of node instances representing cluster peers.
	 * @throws RegistrationException if peer discovery fails.
	 */
	private Map<String, Node> findNewPeers() throws RegistrationException {
		
		ClusterConfig cfg = ClusterServiceFactory.createClusterService().getConfig();
		
		// A fresh map is built on every call, keyed by node id.
		Map<String, Node> newPeers = Collections.synchronizedMap(new HashMap<String, Node>());
		
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = JdbcManager.getInstance().getConnection();
			// get the full listing of known members, except self
			statement = connection.prepareStatement(FIND_PEERS_SQL);
			// Passing the configured id excludes this server's own row from the results.
			statement.setString(1, cfg.getID());
			result = statement.executeQuery();
			while (result.next()) {
				// for each new member found
				String nodeID = result.getString("NODE_ID");
				String nodeIP = result.getString("NODE_IP");
				// Ids already in _nodes are skipped, so a known node keeps its existing Node
				// object even if its stored IP has changed.
				if (_nodes.get(nodeID) == null) {
					// create a new member, needs to be initialized with last heartbeat time and returned from register() 
					Node node = new Node(nodeID, nodeIP);
					newPeers.put(nodeID, node);
				}
			}
		} catch (SQLException e) {
			throw new RegistrationException(ErrorCode.REGISTRATION_SERVICE_STARTUP_ERROR, e);
		} catch (AGException e) {
			throw new RegistrationException(ErrorCode.REGISTRATION_SERVICE_STARTUP_ERROR, e);
		} finally {
			JdbcManager.closeResultSet(result);
			JdbcManager.closeStatement(statement);
			JdbcManager.closeConnection(connection);
		}
		
		return newPeers;
	}
	
	/**
	 * Remove this node from the cluster database.
	 * @throws RegistrationException if this node cannot be removed from the cluster record in the database.
	 */
	private void removeSelfFromCluster() throws RegistrationException {
		
		ClusterConfig cfg = ClusterServiceFactory.createClusterService().getConfig();

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = JdbcManager.getInstance().getConnection();
			// unconditional removal from the database
			statement = connection.prepareStatement(REMOVE_SELF_FROM_CLUSTER_SQL);
			statement.setString(1, cfg.getID());
			// Deleting zero rows is not treated as an error.
			statement.executeUpdate();
		} catch (SQLException e) {
			// The shutdown error code separates removal failures from startup failures.
			throw new RegistrationException(ErrorCode.REGISTRATION_SERVICE_SHUTDOWN_ERROR, e);
		} catch (AGException e) {
			throw new RegistrationException(ErrorCode.REGISTRATION_SERVICE_SHUTDOWN_ERROR, e);
		} finally {
			JdbcManager.closeResultSet(result);
			JdbcManager.closeStatement(statement);
			JdbcManager.closeConnection(connection);
		}
	}

	/**
	 * Sends this registration request to a peer.
	 * @throws RegistrationException if an error occurs while sending the registration request.
	 */
	private void sendRegistration(Node node) throws RegistrationException {
		
		ClusterService svc = ClusterServiceFactory.createClusterService();
		HttpClient client = svc.getHttpClient();
		RegistrationInvocation handler = new RegistrationInvocation(node, this);
		URL destURL;
		try {
			// The URL is built from the configured protocol and port, the target node's IP and
			// Membership.MEMBERSHIP_URI.
			destURL = new URL(
				svc.getConfig().getInterNodeCommunicationProtocol(),
				node.getIP(),
				svc.getConfig().getInterNodeCommunicationPort(),
				Membership.MEMBERSHIP_URI);
		} catch (MalformedURLException e) {
			throw new RegistrationException(ErrorCode.REGISTRATION_SERVICE_STARTUP_ERROR, e);
		}
		// The handler holds both the node and this Registration, so its callbacks can report the
		// outcome back.
		HttpCall call = client.createHttpCall(destURL, handler);
		call.send();
		// The counter is incremented only after send returns, and collectAllResponses and
		// registrationResponse compare the acknowledgements against it.
		_sentCounter++;
	}
}
