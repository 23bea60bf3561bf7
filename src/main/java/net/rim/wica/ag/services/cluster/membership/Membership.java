/*
 * Tracks the cluster nodes that can take load, keyed by node ID, and decides when a silent node
 * has failed. Heartbeat reports arrive through the HTTP listener registered in init and reach
 * processHeartbeatRequest, which refreshes a node's timestamp and load. updateClusterTopology
 * compares those timestamps against the configured interval and threshold. It drops failed nodes
 * from memory and from the MEMBERSHIP table, and fires node-down events only if this node's own
 * row is still present. Listeners are armed per node and event with armEvent and are one-shot:
 * fireEvent removes them before dispatching each one on a small thread pool. The _nodes and
 * _eventListeners maps are each guarded by synchronizing on the map itself.
 */
package net.rim.wica.ag.services.cluster.membership;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import net.rim.firefly.http.HttpServlet;
import net.rim.mustang.thread.ThreadAllocationException;
import net.rim.mustang.thread.ThreadAllocator;
import net.rim.mustang.thread.ThreadAllocatorFactory;
import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.CPUMonitor;
import net.rim.wica.ag.services.cluster.ClusterConfig;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.listener.ListenerService;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.listener.ListenerType;

import org.apache.commons.logging.Log;

/**
 * The membership class represents the group cluster nodes that are available to take load.
 *
 */
public class Membership {

  /* *****************************************************************************************************************/
  // Constants
  /* *****************************************************************************************************************/

  /**
   * Thread pool parameters.
   */
  private static final int DFLT_THREAD_POOL_NUM_THREADS = 4;
  /**
   * The event pool runs 4 threads and holds up to 1600 pending listener tasks; when allocateThread
   * throws, fireEvent logs the failure and skips that listener.
   */
  private static final int DFLT_THREAD_POOL_TASK_QUEUE_SIZE = 1600;

  /**
   * Name of the flag indicating that membership service is set to trace mode
   */
  private static final String TRACE = "trace";

  /**
   * Logger.
   */
  private static final Log LOGGER = LogFactory.getLog(Membership.class);

  /**
   * URI on which the membership listener is registered.
   */
  public static String MEMBERSHIP_URI = "/mds/membership";

  /* *****************************************************************************************************************/
  // Constants for STONITH
  /* *****************************************************************************************************************/
  /**
   * SQL used to shoot nodes that have been declared dead.
   */
  private final static String STONITH_PART1_SQL = "DELETE FROM MEMBERSHIP WHERE NODE_ID IN (";
  /**
   * Appended after the placeholder list so the delete runs only when this node's own row exists
   * exactly once; a node whose own row is already gone removes nobody.
   */
  private final static String STONITH_SELF_CHECK_SQL = ") AND (SELECT COUNT(*) FROM MEMBERSHIP WHERE NODE_ID=?)=1";

  /**
   * SQL used for checking the status of the node on which the software is currently running
   */
  private final static String CHECK_SELF_STATUS_SQL = "SELECT * FROM MEMBERSHIP WHERE NODE_ID=?";


  /* *****************************************************************************************************************/
  // Properties
  /* *****************************************************************************************************************/

  /**
   * membership_heartbeat_interval - defines heartbeat interval in ms
   * membership_heartbeat_failure_threshold - defines how many heartbeat intervals may pass without a heartbeat
   * before declaring failure
   */
  private final static String HEARTBEAT_INTERVAL = "membership_heartbeat_interval";
  /**
   * Heartbeat interval in ms, default 5000, read in the constructor with bounds 1000 and 10000; it
   * is also the time unit for failure detection.
   */
  private static final long DEFAULT_HEARTBEAT_INTERVAL = 5000;
  private static final long MIN_HEARTBEAT_INTERVAL = 1000;
  private static final long MAX_HEARTBEAT_INTERVAL = 10000;

  /**
   * Number of intervals without a heartbeat before a node is declared failed; with the defaults
   * that is 3 x 5000 = 15000 ms of silence. A node is first reported as missing after threshold -
   * 1 intervals, so the minimum of 2 always leaves a warning window.
   */
  private final static String HEARTBEAT_FAILURE_THRESHOLD = "membership_heartbeat_failure_threshold";
  private static final int DEFAULT_HEARTBEAT_FAILURE_THRESHOLD = 3;
  private static final int MIN_HEARTBEAT_FAILURE_THRESHOLD = 2;
  private static final int MAX_HEARTBEAT_FAILURE_THRESHOLD = 1000000;

  /**
   * Period of the failure monitor timer, 1000 to 10000 ms.
   */
  private final static String FAILURE_MONITOR_INTERVAL = "failure_monitor_interval";
  private final static long DEFAULT_FAILURE_MONITOR_INTERVAL = 1000;
  private final static long MIN_FAILURE_MONITOR_INTERVAL = 1000;
  private final static long MAX_FAILURE_MONITOR_INTERVAL = 10000;

  /**
   * Specifies the factor that needs to be taken into account for failover delays based on earlier CPU activity
   */
  private final static String HEARTBEAT_NOISE_REDUCTION_FACTOR = "heartbeat_noise_reduction_factor";
  /**
   * Multiplier applied to CPUMonitor.getDelay() to get the pause before failover; a factor of 0
   * always gives a zero pause. It is read anew each time failed nodes are found, not in the
   * constructor.
   */
  private static final long DEFAULT_HEARTBEAT_NOISE_REDUCTION_FACTOR = 100;
  private static final long MIN_HEARTBEAT_NOISE_REDUCTION_FACTOR = 0;
  private static final long MAX_HEARTBEAT_NOISE_REDUCTION_FACTOR = 1000;

  /**
   * Specifies the maximum duration of the failover delay when failover can proceed immediately
   */
  private final static String FAILOVER_DELAY_LOW_BOUNDARY = "failover_delay_low_boundary";
  /**
   * Pauses of this many ms or less are skipped. With the defaults, a getDelay() of 3 gives 300 ms
   * and no sleep, while 4 gives 400 ms and a sleep.
   */
  private static final long DEFAULT_FAILOVER_DELAY_LOW_BOUNDARY = 300;
  private static final long MIN_FAILOVER_DELAY_LOW_BOUNDARY = 0;
  private static final long MAX_FAILOVER_DELAY_LOW_BOUNDARY = 10000;


  /* *****************************************************************************************************************/
  // Instance variables
  /* *****************************************************************************************************************/

  /**
   * List of node that are currently available.
   */
  private final Map<String, Node> _nodes;

  /**
   * List of registered event listeners.
   */
  private final Map<String, Set<MembershipEventListener>> _eventListeners;

  /**
   * Hearbeat frequency in ms.
   */
  private long _heartbeatInterval;

  /**
   * Max numbers of missed heartbeats.
   */
  private int _heartbeatThreshold;

  /**
   * Timer that is responsible for sending heartbeats between multiple nodes.
   */
  private Timer _heartbeatTimer = new Timer("Heartbeat Timer");

  /**
   * Interval for monitor that checks if any of the Global Agents died
   */
  private long _failureMonitorInterval;

  /**
   * Timer that is responsible for monitor that checks if any of the Global Agents died
   */
  private Timer _failureMonitorTimer = new Timer("Heartbeat Monitor Timer");

  /**
   * Trace boolean that is responsible for displaying debugging information
   */
  private boolean _trace = false;

  /**
   * Thread allocator used for dispatching events to threads and isolated event listeners.
   */
  private ThreadAllocator _threadAllocator;

  /* *****************************************************************************************************************/
  // Public Methods
  /* *****************************************************************************************************************/

  /**
   * Constructs a membership.
   *
   * @param nodes
   *          initial list of available nodes
   */
  public Membership(Map<String, Node> nodes) {
    // Each setting is read with its default and its min/max bounds, then kept for the life of this
    // instance.
    _heartbeatInterval = ConfigManagerUtil.getPropertyAsLong(Membership.class,
        HEARTBEAT_INTERVAL, DEFAULT_HEARTBEAT_INTERVAL,
        MIN_HEARTBEAT_INTERVAL, MAX_HEARTBEAT_INTERVAL);
    _heartbeatThreshold = ConfigManagerUtil.getPropertyAsInt(Membership.class,
        HEARTBEAT_FAILURE_THRESHOLD, DEFAULT_HEARTBEAT_FAILURE_THRESHOLD,
        MIN_HEARTBEAT_FAILURE_THRESHOLD, MAX_HEARTBEAT_FAILURE_THRESHOLD);
    _failureMonitorInterval = ConfigManagerUtil.getPropertyAsLong(Membership.class,
        FAILURE_MONITOR_INTERVAL, DEFAULT_FAILURE_MONITOR_INTERVAL,
        MIN_FAILURE_MONITOR_INTERVAL, MAX_FAILURE_MONITOR_INTERVAL);
    _eventListeners = new HashMap<String, Set<MembershipEventListener>>();
    _nodes = new HashMap<String, Node>();
    // The caller's map is copied, so later additions and removals do not touch it; the Node
    // objects themselves are shared.
    _nodes.putAll(nodes);

    // A trace flag
    _trace = Boolean.valueOf(ConfigManager.getInstance().getProperty(Membership.class, TRACE));

    // Initialize thread allocator
    _threadAllocator = ThreadAllocatorFactory.createThreadAllocator(
        DFLT_THREAD_POOL_NUM_THREADS, DFLT_THREAD_POOL_TASK_QUEUE_SIZE, "Membership Event Handling");
  }

  /**
   * Retrieves copy of the available nodes information.
   *
   * @return notes available for load processing.
   */
  public List<Node> getMemberNodes() {
    List<Node> copyList;
    // Built under the _nodes lock so concurrent registration or failure removal cannot disturb the
    // iteration. The returned list is new, but it holds the same Node instances.
    synchronized (_nodes) {
      copyList = new ArrayList<Node>();
      //Only copy nodes whose type is set to MEMBER
      Node node;
      for (Iterator<Node> iterator = _nodes.values().iterator(); iterator.hasNext();) {
        node = iterator.next();
        // Candidates are left out until their first heartbeat promotes them to MEMBER in
        // processHeartbeatRequest.
        if (node.getNodeType().isMember()) {
          copyList.add(node);
        }
      }
    }
    return copyList;
  }

  /**
   * Verify the status of the nodes available for load processing. If more than
   * "heartbeat-failure-threshold" number of messages are lost then node should be declared "dead".
   *
   * @return boolean, false: if self is down, true: if self is up/alive
   * @throws MembershipException
   *          thrown when cluster management service was unable to perform action.
   */
  public boolean updateClusterTopology() throws MembershipException {

    // Stays true unless failed nodes were found and this node's own row is gone from the table.
    boolean result = true;
    List<Node> failedNodes = new ArrayList<Node>();
    List<NodeDelay> missedHeartbeatsNodes = new ArrayList<NodeDelay>();
    //Keep track of the number of heartbeats elapsed from the last heartbeat
    synchronized (_nodes) {
      // One timestamp for the whole scan, so every node is judged against the same instant.
      long currTime = System.currentTimeMillis();
      //Scan through the nodes to find the ones that have not reported in for _heartbeatThreshold intervals;
      //update the remaining nodes
      for (Iterator<Node> iter = _nodes.values().iterator(); iter.hasNext();) {
        Node node = iter.next();
        //looks like its dead
        if (currTime - _heartbeatThreshold * _heartbeatInterval > node.getLastHeartbeatTime()) {
          // Failed nodes leave the in-memory map at once, so processHeartbeatRequest ignores any
          // late heartbeat from them. Example with interval 5000 and threshold 3 at currTime
          // 100000: a node last heard at 84000 is 16000 ms silent, past 15000, and is removed. One
          // last heard at 88000 is 12000 ms silent, past 10000 but not 15000, and is only reported
          // as missing.
          iter.remove();
          failedNodes.add(node);
        } else if (currTime - (_heartbeatThreshold - 1) * _heartbeatInterval > node.getLastHeartbeatTime()) {
          // The delay is the full silence in ms; reportMissesHeartbeats converts it to whole
          // seconds.
          NodeDelay nd = new NodeDelay(node.getID(), currTime - node.getLastHeartbeatTime());
          missedHeartbeatsNodes.add(nd);
        }
      }
    }

    // Logging, sleeping and database work all happen after the lock is released, so heartbeat
    // processing is not blocked meanwhile.
    if (missedHeartbeatsNodes.size() != 0) {
      reportMissesHeartbeats(missedHeartbeatsNodes);
    }

    if (failedNodes.size() != 0) {
      // The Noice Reduction Factor simly multiplies the CPU's activity delay
      long noiseReductionFactor = ConfigManagerUtil.getPropertyAsLong(Membership.class,
                                                                      HEARTBEAT_NOISE_REDUCTION_FACTOR,
                                                                      DEFAULT_HEARTBEAT_NOISE_REDUCTION_FACTOR,
                                                                      MIN_HEARTBEAT_NOISE_REDUCTION_FACTOR,
                                                                      MAX_HEARTBEAT_NOISE_REDUCTION_FACTOR);
      // With the default factor 100, a CPUMonitor delay of 5 gives a 500 ms pause before acting on
      // the failures.
      long failoverDelay = noiseReductionFactor * CPUMonitor.getDelay();
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
                                                   ErrorCode.CLUSTER_MEMBERSHIP_FAILOVER_DELAY);
      logMsg.addParm(ErrorCode.PARM_FAILOVER_DELAY, failoverDelay);
      LOGGER.info(logMsg);
      long failoverDelayLowerBoundary = ConfigManagerUtil.getPropertyAsLong(Membership.class,
                                                                            FAILOVER_DELAY_LOW_BOUNDARY,
                                                                            DEFAULT_FAILOVER_DELAY_LOW_BOUNDARY,
                                                                            MIN_FAILOVER_DELAY_LOW_BOUNDARY,
                                                                            MAX_FAILOVER_DELAY_LOW_BOUNDARY);
      if (failoverDelay > failoverDelayLowerBoundary) {
        try {
          // An interrupt ends the pause early, and failover continues.
          Thread.sleep(failoverDelay);
        } catch (InterruptedException ex) {
        }
      }

      //Remove the failed nodes from the database; if this node is still registered,
      //dispatch down events to all appropriate listeners
      shootInTheHead(failedNodes);
      // The delete runs first and the self check second, so a node that another member already
      // removed returns false instead of firing down events. A MembershipException from either
      // step propagates, and then no events fire.
      if (isSelfUp()) {
        triggerFailover(failedNodes);
      } else {
        LogMessage nodeDownMsg =
          LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,ErrorCode.CLUSTER_MEMBERSHIP_NODE_MARKED_DOWN);
        LOGGER.info(nodeDownMsg);
        // Tells the caller that this node is no longer in the membership table.
        result = false;
      }
    }

    return result;
  }

  /**
   * Logs one warning per late node, with the delay truncated to seconds; for example, 12500 ms
   * becomes 12.
   */
  private void reportMissesHeartbeats(List<NodeDelay> missedHeartbeatsNodes) {
    NodeDelay nd;
    for (Iterator<NodeDelay> iterator = missedHeartbeatsNodes.iterator();iterator.hasNext();) {
      nd = iterator.next();
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,ErrorCode.CLUSTER_MEMBERSHIP_HEARTBEAT_MISSING);
      logMsg.addParm(ErrorCode.PARM_NODE_ID,nd.getID());
      logMsg.addParm(ErrorCode.PARM_MISSED_HEARTBEAT_DELAY,nd.getDelay()/1000);
      LOGGER.warn(logMsg);
    }
  }


  /**
   * Add a new node to membership
   */
  public void addNode(String nodeIP, String nodeID){
    // A node ID already present is left unchanged, including its stored IP and last heartbeat
    // time.
    Node node;
    synchronized (_nodes) {
      node = _nodes.get(nodeID);
      if (node != null) {
        return;
      } else {
        node = new Node(nodeID, nodeIP);
        _nodes.put(nodeID, node);
      }
    }
  }

  /**
   * Handle membership HTTP request.
   *
   * @param nodeID Id of the node.
   * @param load Load that node is currently processing.
   */
  public void processHeartbeatRequest(String nodeID, int load) {
    // Only the lookup is under the lock; the timestamp, load and type are updated on the Node
    // afterwards.
    Node node;
    synchronized (_nodes) {
      node = _nodes.get(nodeID);
    }

    // if node is null we received a delayed heart beat from a node that was already removed
    if (node == null) {
      // Heartbeats from unknown IDs, including nodes already declared failed, change nothing and
      // fire no event.
      return;
    }
    node.setLastHeartbeatTime(System.currentTimeMillis());
    node.setLoad(load);
    //Promote a candidate node to member so that the router can start using this node.
    if (node.getNodeType().isCandidate()) {
      // After promotion the node appears in getMemberNodes.
      node.setNodeType(NodeType.MEMBER);
    }

    // Fired on every heartbeat, so any NODE_UP listener armed for this node runs at its next
    // heartbeat and is then discarded.
    fireEvent(nodeID, MembershipEvent.NODE_UP_EVENT);
  }

  /**
   * Add event listeners.
   *
   * @param event
   *          a MembershipEvent
   * @param listener
   *          a listener MembershipEventListener
   */
  public void armEvent(MembershipEvent event, String nodeID, MembershipEventListener listener) {
    Set<MembershipEventListener> listeners;
    // Listeners are stored under a string of node ID, underscore and event name, for example
    // n1_NODE_DOWN_EVENT.
    EventListenerKey key = new EventListenerKey(nodeID, event);
    synchronized (_eventListeners) {
      listeners = _eventListeners.get(key.getKey());
      if (listeners == null) {
        // A set, so arming an equal listener twice under one key keeps a single entry.
        listeners = Collections.synchronizedSet(new HashSet<MembershipEventListener>());
        _eventListeners.put(key.getKey(), listeners);
      }
      listeners.add(listener);
    }
  }

  /**
   * Perform bean initialization.
   */
  public void init() {
    // Each task first runs one full period after init and then repeats at that period; calling
    // init again would schedule second copies on the same timers.
    _heartbeatTimer.schedule(new HeartbeatSender(), _heartbeatInterval, _heartbeatInterval);
    _failureMonitorTimer.schedule(new FailureMonitor(), _failureMonitorInterval, _failureMonitorInterval);

    // Register listener
    ListenerService ls = ListenerServiceFactory.getListenerService();
    HttpServlet membershipListener = new MembershipListener();
    ls.registerListener(ListenerType.INTER_NODE, MEMBERSHIP_URI, membershipListener);
  }

  /**
   * Cleanup method.
   */
  public void destroy() {
    // Cancelled timers cannot take new tasks, so after destroy this instance cannot be started
    // again with init.
    _heartbeatTimer.cancel();
    _failureMonitorTimer.cancel();
    _threadAllocator.destroy();
  }

  /**
   * Fires node down events for each of the failed nodes.
   */
  private void triggerFailover(List<Node> failedNodes) {
    // Fires one NODE_DOWN event per failed node, in list order.
    Iterator<Node> it = failedNodes.iterator();
    Node node;
    while (it.hasNext()) {
      node = it.next();
      fireEvent(node.getID(), MembershipEvent.NODE_DOWN_EVENT);
    }
  }

  /**
   * Fire the membership event to dispatch associated listeners
   */
   private void fireEvent(String nodeID, MembershipEvent event) {
    Set<MembershipEventListener> listeners;
    // Taking the set out of the map makes each registration one-shot. A down event also discards
    // the node's pending NODE_UP listeners, so they never run for a node that has left.
    synchronized (_eventListeners) {
      listeners = _eventListeners.remove(new EventListenerKey(nodeID, event).getKey());
      if (event.isNodeDownEvent()) {
        _eventListeners.remove(new EventListenerKey(nodeID, MembershipEvent.NODE_UP_EVENT).getKey());
      }
    }

    MembershipEventListener listener;
    // Handlers are queued on the pool after the lock is released, so listener code never runs on
    // the caller's thread or under the _eventListeners lock.
    if (listeners != null) {
      for (Iterator<MembershipEventListener> iter = listeners.iterator(); iter.hasNext();) {
        listener = iter.next();
        try {
          _threadAllocator.allocateThread(new MembershipEventHandler(listener, event, nodeID));
        } catch (ThreadAllocationException e) {
          LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
                                                       ErrorCode.CLUSTER_MEMBERSHIP_EVENT_ERROR);
          logMsg.addParm(ErrorCode.PARM_NODE_ID, nodeID);
          logMsg.addParm(ErrorCode.PARM_EVENT_PARM, event.getName());
          // The registration was already removed, so a listener that cannot be queued is not
          // retried.
          LOGGER.error(logMsg, e);
        }
      }
    }
  }

  /**
   * Performs an action that shoots the node in the head when it might be not as dead as expected.
   *
   * @param list
   *          list of nodes to be deleted from the membership table
   * @throws MembershipException
   *          thrown when cluster management service was unable to perform action.
   */
  private void shootInTheHead(List<Node> list) throws MembershipException {
    //Issue "DELETE FROM MEMBERSHIP WHERE NODE_ID IN (node1,node2,..) AND
    //(SELECT COUNT(*) FROM MEMBERSHIP WHERE NODE_ID=self.ID)=1"
    StringBuffer buff = new StringBuffer();
    // Builds one ? per failed node; for example, three nodes give ?,?,?. The only caller passes a
    // non-empty list, so the IN clause always has a placeholder.
    for (int i = 0; i < list.size(); i++) {
      //One placeholder per failed node
      if (buff.length() != 0) {
        buff.append(",");
      }
      buff.append("?");
    }

    ClusterConfig cfg = ClusterServiceFactory.createClusterService().getConfig();
    final String sqlStr = STONITH_PART1_SQL + buff.toString() + STONITH_SELF_CHECK_SQL;

    Connection connection = null;
    PreparedStatement statement = null;

    try {
      connection = JdbcManager.getInstance().getConnection();
      statement = connection.prepareStatement(sqlStr);
      // Failed node IDs fill parameters 1 to n in list order, and this node's ID takes n + 1 for
      // the self check.
      int index = 1;
      for (Node node : list) {
        statement.setString(index++, node.getID());
      }
      statement.setString(index, cfg.getID());
      // The delete count is not used; rows another node already deleted simply match nothing.
      statement.executeUpdate();
    } catch (SQLException e) {
      // JDBC failures and failures inside JdbcManager are wrapped with separate error codes.
      throw new MembershipException(ErrorCode.CLUSTER_MEMBERSHIP_STONITH_DB_ERROR,e);
    } catch (AGException e) {
      throw new MembershipException(ErrorCode.CLUSTER_MEMBERSHIP_STONITH_INTERNAL_ERROR,e);
    } finally {
      // The statement and connection are closed on every path, including after an exception.
      JdbcManager.closeStatement(statement);
      JdbcManager.closeConnection(connection);
    }
  }

  /**
   * This method checks the status of the node on which the code is currently executed against the database
   *
   * @return true if the node is found in MEMBERSHIP table and false otherwise
   * @throws MembershipException
   */
  private boolean isSelfUp() throws MembershipException{
    ClusterConfig cfg = ClusterServiceFactory.createClusterService().getConfig();
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet result = null;

    try {
      connection = JdbcManager.getInstance().getConnection();
      statement = connection.prepareStatement(CHECK_SELF_STATUS_SQL);
      statement.setString(1, cfg.getID());
      result = statement.executeQuery();
      // Any row for this node's ID counts as up; the row contents are not read.
      if (result.next()) {
        return true;
      }else {
        return false;
      }
    } catch (SQLException e) {
      throw new MembershipException(ErrorCode.CLUSTER_MEMBERSHIP_CHECK_SELF_STATUS_DB_ERROR,e);
    } catch (AGException e) {
      throw new MembershipException(ErrorCode.CLUSTER_MEMBERSHIP_CHECK_SELF_STATUS_INTERNAL_ERROR,e);
    } finally {
      // Cleanup
      JdbcManager.closeResultSet(result);
      JdbcManager.closeStatement(statement);
      JdbcManager.closeConnection(connection);
    }
  }


  /**
   * Returns membership trace mode
   */
  public boolean isTracable(){
    return _trace;
  }

  /**
   * Prints current view of the cluster, including lodad on each node
   */
  public void printClusterView(){
    // Nothing is built unless trace mode is on.
    if (!_trace) return;

    StringBuffer buff = new StringBuffer();

    // Print self information
    ClusterConfig cfg = ClusterServiceFactory.createClusterService().getConfig();
    // This node's entry comes from the cluster config, not from _nodes.
    Node self = cfg.getNode();
    buff.append(" \n[ID=").append(self.getID())
      .append(":Status=").append(self.getNodeType()).append(":Timestamp=")
      .append( new Time(self.getLastHeartbeatTime()).toString())
      .append(":Load=").append(self.getLoad()).append("]\n");

    // Print other node status
    Map<String, Node> nodes = getNodes();
    // Iterates a snapshot, so the lock is not held while formatting; Time shows only the time of
    // day of each heartbeat.
    for (Node node : nodes.values()){
      buff.append("[ID=").append(node.getID())
        .append(":Status=").append(node.getNodeType()).append(":Timestamp=")
        .append( new Time(node.getLastHeartbeatTime()).toString())
        .append(":Load=").append(node.getLoad()).append("]\n");
    }

    LOGGER.debug(buff.toString());

  }

  /**
   * Get copy of the nodes map.
   */
  private Map<String, Node> getNodes() {
    HashMap<String, Node> copyMap;
    // Shallow copy under the lock: the map is new, but the Node values are shared.
    synchronized (_nodes) {
      copyMap = new HashMap<String, Node>();
      copyMap.putAll(_nodes);
    }
    return copyMap;
  }

  /* *****************************************************************************************************************/
  // Private Classes
  /* *****************************************************************************************************************/

  private class EventListenerKey {

    private String _key;

    private EventListenerKey(String nodeID, MembershipEvent event) {
      // For example, node n1 with NODE_UP_EVENT gives n1_NODE_UP_EVENT; armEvent and fireEvent
      // build the key the same way, so their lookups match.
      _key = nodeID + "_" + event.getName();
    }

    private String getKey() {
      return _key;
    }
  }

  /**
   * Class to pass information about nodes that missed heartbeats
   */
  private class NodeDelay {
    private String _id;
    private long _delay;

    /**
     * Carries the silence in ms measured inside updateClusterTopology, so logging can happen
     * outside the lock.
     */
    private NodeDelay(String id, long delay) {
      _id = id;
      _delay = delay;
    }

    private String getID() {
      return _id;
    }


    private long getDelay() {
      return _delay;
    }
  }

  /**
   * Static, so queued tasks hold no reference to the Membership instance; run calls the listener
   * on a pool thread and catches nothing itself.
   */
  private static class MembershipEventHandler implements Runnable {

    private final MembershipEventListener _listener;
    private final MembershipEvent _event;
    private final String _nodeID;

    private MembershipEventHandler(MembershipEventListener listener, MembershipEvent event, String nodeID) {
      _listener = listener;
      _event = event;
      _nodeID = nodeID;
    }

    public void run() {
      _listener.handleEvent(_event, _nodeID);
    }
  }
}
