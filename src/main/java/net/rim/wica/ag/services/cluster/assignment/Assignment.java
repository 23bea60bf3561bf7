/*
 * Maps device IDs to the cluster node that serves them, keeping an in-memory cache in front of the
 * ASSIGNMENT table. Each device has a DestinationEntry in AssignmentTable whose monitor serializes
 * lookups for that device, and entries point at one shared Destination per node held in
 * _destinations. lookupAssignment fills the cache from the database, provisions new devices to the
 * least loaded node, and returns the destination read-locked until returnAssignment.
 * reassignAllDevices, called from Failover when a peer dies, rewrites the dead node's rows to the
 * survivors, purges the dead node's cache under its write lock and reloads this node's share.
 */
package net.rim.wica.ag.services.cluster.assignment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.cluster.ClusterConfig;
import net.rim.wica.ag.services.cluster.ClusterService;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.cluster.membership.Node;

import org.apache.commons.logging.Log;

/**
 * Assignment is an Assignment class that entails structures and methods responsible for 
 * maintaining relationships between a device and a node in the cluster. It contains
 * AssignmentTable holding a DestinationEntry per device ID.
 * 
 * It is cache of assignments maintained in the database. Also, it provides operations to
 * reassign devices from other nodes in the cluster whenever a node gets down.
 */
public class Assignment
{
    /**
     * Node ID to Destination, with one object per node so that all cached entries for that node
     * share its read/write lock; the wrapper makes single get, put and remove calls atomic across
     * threads.
     */
    private Map _destinations = Collections.synchronizedMap(new HashMap());
    /**
     * Device ID string to DestinationEntry; the code synchronizes on whatever getDestinationEntry
     * returns for an ID.
     */
    private AssignmentTable _assignments = new AssignmentTable();
    /**
     * Minimum number of DEVICE_ID remainder buckets used when a dead node's devices are spread
     * over the survivors; see changeDestination.
     */
    private static final int FRAGMENTATION_FACTOR = 20;
    
    // SQL statements used by this class.
    private static final String UPDATE_ASSIGNMENT_SQL = 
        "UPDATE ASSIGNMENT SET WLOCK = 0 WHERE DEVICE_ID = ?";
    /**
     * The left outer join keeps the assignment row even when its node has no MEMBERSHIP row, in
     * which case NODE_IP comes back null and loadAssignment treats the owner as dead.
     */
    private static final String LOAD_ASSIGNMENT_SQL = 
        "SELECT ASSIGNMENT.NODE_ID, MEMBERSHIP.NODE_IP FROM ASSIGNMENT LEFT OUTER JOIN MEMBERSHIP ON ASSIGNMENT.NODE_ID=MEMBERSHIP.NODE_ID WHERE DEVICE_ID=?";
    private static final String PROVISION_ASSIGNMENT_SQL = 
        "INSERT INTO ASSIGNMENT (DEVICE_ID, NODE_ID, WLOCK) values (?, ?, 0)";
    private static final String REMOVE_ASSIGNMENT_SQL = 
        "DELETE FROM ASSIGNMENT WHERE DEVICE_ID = ?";
    /**
     * Moves one remainder bucket of one node's devices; the parameters are the new node ID, the
     * old node ID, the modulus and the remainder.
     */
    private static final String CHANGE_ASSIGNMENT_SQL = 
        "UPDATE ASSIGNMENT SET NODE_ID = ? WHERE NODE_ID = ? AND DEVICE_ID % ? = ?";
    private static final Log _logger = LogFactory.getLog(Assignment.class);
    
    /**
     * Reassign all devices of the specified node to other nodes.
     * 
     * @param nodeID node ID.
     * @throws AssignmentStorageException if assignment storage error occurred.
     */
    public void reassignAllDevices(String nodeID) throws AssignmentStorageException
    {
        if (_logger.isDebugEnabled())
        {
            LogMessage logMsg = 
                LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_ASSIGNMENT_REASSIGNMENT_STARTED);
            logMsg.addParm(ErrorCode.PARM_NODE_ID, nodeID);
            _logger.debug(logMsg);
        }
        
        // First change destination id for the specified peer to other suitable nodes.
        changeDestination(nodeID);
        
        // The database rows were moved first, so any lookup that reloads after the purge already
        // sees the new owner. Taking the write lock waits until every caller holding this
        // destination from lookupAssignment has called returnAssignment, so no in-flight use of
        // the dead node is cut off.
        Destination destination = (Destination)_destinations.get(nodeID);
        if (destination != null)
        {
            Lock writeLock = destination.getReadWriteLock().writeLock();
            writeLock.lock();
            try
            {
                // Clears every cached entry pointing at the dead node's destination and then
                // forgets the destination; both happen while readers of that destination are
                // blocked by the write lock.
                _assignments.purgeDestination(nodeID);
                _destinations.remove(nodeID);
            }
            finally
            {
                writeLock.unlock();
            }
        }
        
        ClusterService svc = ClusterServiceFactory.createClusterService();
        
        // Get current node id and its ip address
        ClusterConfig config = svc.getConfig();
        // Only this node's share is reloaded; rows handed to peers are not cached here, and a
        // later lookup loads them from the database.
        Node self = config.getNode();
        
        // Re-load new assignment ids for this node id
        refreshAssignments(self.getID(), self.getIP());
        
        if (_logger.isDebugEnabled())
        {
            LogMessage logMsg = 
                LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_ASSIGNMENT_REASSIGNMENT_ENDED);
            logMsg.addParm(ErrorCode.PARM_NODE_ID, nodeID);
            _logger.debug(logMsg);
        }
    }
    
    /**
     * Load the assignments of the given node from the database into the memory cache
     * for entries that have no destination yet.
     * 
     * @param nodeID node ID.
     * @param nodeIP node IP.
     * @throws AssignmentStorageException if assignment storage error occurred.
     */
    private void refreshAssignments(String nodeID, String nodeIP) throws AssignmentStorageException
    {
        // A destination is cached only for entries that are still empty, and an entry already
        // pointing at a node is left as it is; a node with no rows yields an empty list and no
        // change.
        List devices = uploadAssignments(nodeID);
        Iterator iter = devices.iterator();
        while (iter.hasNext())
        {
            Long deviceID = (Long)iter.next();
            DestinationEntry entry = _assignments.getDestinationEntry(deviceID.toString());
            synchronized (entry)
            {
                Destination destination = entry.getDestination();
                if (destination == null)
                {
                    // Reuses the node's shared Destination, creating and registering one on first
                    // use so that later entries share its lock.
                    synchronized (_destinations)
                    {
                        destination = (Destination)_destinations.get(nodeID);
                        if (destination == null)
                        {
                            destination = new Destination(nodeID, nodeIP);
                            _destinations.put(nodeID, destination);
                        }
                    }
                    
                    // Assign the destination to the assignment entry
                    entry.setDestination(destination);
                }
            }
        }
    }
    
    /**
     * Whenever a message is received by the AG, the memory cache is quickly consulted to 
     * determine the id of the Node to forward the message to. If entry does not exist in 
     * memory, it is loaded from the database; in provisioning mode new devices are assigned
     * and the assignment is made persistent in the database. Outside provisioning mode only
     * a destination owned by this node is returned. A read lock is grabbed on the returned
     * destination; the caller must release it by calling returnAssignment().
     * 
     * @param deviceID device ID.
     * @param provisioningMode flag indicating provisioning mode for performing assignment
     * without checking for the destination owner.
     * @return the locked Destination object.
     * @throws AssignmentStorageException if assignment storage error occurred.
     * @throws AssignmentNotOwnerException if assignment not granted to this node.
     * @throws AssignmentNotFoundException if no assignment exists for the device.
     */
    public Destination lookupAssignment(long deviceID, boolean provisioningMode) 
        throws AssignmentStorageException, AssignmentNotOwnerException, AssignmentNotFoundException
    {
        // The entry's monitor is held for the whole lookup, so two threads asking for the same
        // device never load it at the same time, while different devices proceed in parallel.
        DestinationEntry entry = _assignments.getDestinationEntry(new Long(deviceID).toString());
        synchronized (entry)
        {
            Destination current = entry.getDestination();
            if (current == null)
            {
                // A null result is stored too, which leaves the entry empty so the next lookup
                // tries the database again.
                current = loadAssignment(deviceID, provisioningMode);
                
                // Assign the destination to the assignment entry
                entry.setDestination(current);
            }
            
            if (current == null)
            {
                // Could not find the assignment for the device.
                throw new AssignmentNotFoundException(ErrorCode.CLUSTER_ASSIGNMENT_LOAD_ERROR);
            }
            
            // Provisioning mode skips the ownership test, so the destination it returns may belong
            // to a peer. Otherwise an entry owned elsewhere is cleared before throwing, so the
            // next lookup reloads the current owner instead of reusing the cached one.
            if (!provisioningMode)
            {
                ClusterService svc = ClusterServiceFactory.createClusterService();
                
                // Learn about who owns this device
                Node self = svc.getConfig().getNode();
                if (!self.getID().equals(current.getID()))
                {
                    // Invalidate the destination reference captured by assignment entry
                    entry.setDestination(null);
                    
                    // The device is now owned by another node, avoid locking it
                    throw new AssignmentNotOwnerException(ErrorCode.CLUSTER_ASSIGNMENT_LOAD_ERROR);
                }
            }
            
            // Increment reference counter to the destination entity
            current.getReadWriteLock().readLock().lock();
            // The destination is returned read-locked: each successful call needs exactly one
            // returnAssignment, otherwise reassignAllDevices can wait indefinitely for the write
            // lock on this destination.
            return current;
        }
    }
    
    /**
     * Returns the assignment.
     * 
     * @param destination the destination to return.
     */
    public void returnAssignment(Destination destination)
    {
        // Release lock on the destination
        destination.getReadWriteLock().readLock().unlock();
    }
    
    /**
     * Count local assignments.
     * 
     * @return the number of assignments cached for this node.
     */
    public int getLocalAssignmentCount()
    {
        // Counts only cached entries that point at this node, not rows in the database, so devices
        // not yet cached are missing from the count.
        final ClusterService svc = ClusterServiceFactory.createClusterService();
        final Node self = svc.getConfig().getNode();
        return _assignments.countDestinationAssignments(self.getID());
    }
    
    /**
     * Remove assignment from the local cache.
     * 
     * @param deviceID assigned device ID.
     */
    public void removeStaleAssignment(long deviceID)
    {
        // Clearing the cached destination makes the next lookupAssignment for this device go back
        // to the database; nothing is written to the database here.
        DestinationEntry entry = _assignments.getDestinationEntry(new Long(deviceID).toString());
        synchronized (entry)
        {
            Destination destination = entry.getDestination();
            if (destination != null)
            {
                // Invalidate destination reference for assignment entry
                entry.setDestination(null);
            }
        }
    }
    
    /**
     * Returns the cached Destination for a node and replaces it with a new one when none exists or
     * when the cached IP is null or differs from nodeIP.
     */
    private Destination refreshDestinationCache(String nodeID, String nodeIP)
    {
        synchronized (_destinations)
        {
            Destination destination = (Destination)_destinations.get(nodeID);
            if ((destination == null) || 
                (destination.getIP() == null) || !destination.getIP().equals(nodeIP))
            {
                destination = new Destination(nodeID, nodeIP);
                _destinations.put(nodeID, destination);
            }
            
            return destination;
        }
    }
    
    /**
     * Move assignments of the given node to the remaining nodes.
     * 
     * @param nodeID node ID.
     * @throws AssignmentStorageException if assignment storage error occurred.
     */
    private void changeDestination(String nodeID) throws AssignmentStorageException
    {
        // Both SQL and AGException failures are logged and rethrown as AssignmentStorageException,
        // and the statement and connection are always closed.
        Connection connection = null;
        PreparedStatement statement = null;
        
        try
        {
            // Retrieve connection
            connection = JdbcManager.getInstance().getConnection();
            
            // Prepare an update statement but do not execute it
            statement = connection.prepareStatement(CHANGE_ASSIGNMENT_SQL);
            
            Node currNode = null;
            ClusterService svc = ClusterServiceFactory.createClusterService();
            
            // Get a list of members in the cluster
            List memberNodes = svc.getMembership().getMemberNodes();
            
            // Add the local AG node to the list of cluster member nodes
            Node self = svc.getConfig().getNode();
            // Adding self lets this node take a share of the dead node's devices as well.
            memberNodes.add(self);
            
            // Determine the greatest value to use, that is, either the number of nodes available
            // in the cluster or the fragmentation factor.
            int factor = Math.max(memberNodes.size(), FRAGMENTATION_FACTOR);
            
            // Update assignments of the given node with IDs between zero and fragmentation factor per node
            for (int i = 0; i < factor; ++i)
            {
                // Bucket i, the rows where DEVICE_ID % factor = i, goes to member i % size, and i
                // runs over every remainder from 0 to factor-1. With 3 members the factor is 20:
                // member 0 gets buckets 0, 3 … 18 (7 buckets), member 1 gets 1, 4 … 19 (7) and
                // member 2 gets 2, 5 … 17 (6). With 25 members the factor becomes 25 and each
                // member gets one bucket.
                currNode = (Node)memberNodes.get(i % memberNodes.size()); // Load distribution algorithm
                statement.setString(1, currNode.getID()); // To NODE_ID
                statement.setString(2, nodeID);           // From NODE_ID
                statement.setLong(3, factor);             // Modulus
                statement.setLong(4, i);                  // Remainder
                statement.executeUpdate();
            }
        }
        catch (SQLException e)
        {
            LogMessage msg = 
                LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_ASSIGNMENT_REASSIGNMENT_ERROR);
            _logger.error(msg, e);
            throw new AssignmentStorageException(ErrorCode.CLUSTER_ASSIGNMENT_REASSIGNMENT_ERROR, e);
        }
        catch (AGException e)
        {
            LogMessage msg = 
                LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_ASSIGNMENT_REASSIGNMENT_ERROR);
            _logger.error(msg, e);
            throw new AssignmentStorageException(ErrorCode.CLUSTER_ASSIGNMENT_REASSIGNMENT_ERROR, e);
        }
        finally
        {
            JdbcManager.closeStatement(statement);
            JdbcManager.closeConnection(connection);
        }
    }
    
    /**
     * Load assignment from the database.
     * 
     * @param deviceID device ID.
     * @param provisioningMode flag indicating mode for assignments table.
     * @return a destination or null if not found.
     * @throws AssignmentStorageException if assignment storage error occurred.
     */
    private Destination loadAssignment(long deviceID, boolean provisioningMode) throws AssignmentStorageException
    {
        // Return destination
        Destination destination = null;
        
        // Database connection object
        Connection connection = null;
        // Boxed so that the finally block can tell whether the original auto-commit mode was ever
        // read and must be restored.
        Boolean autoCommit = null;
        
        // JDBC ResultSet
        ResultSet rs = null;

        // JDBC PreparedStatement
        PreparedStatement updateStatement = null;
        PreparedStatement queryStatement = null;
        PreparedStatement deleteStatement = null;
        PreparedStatement insertStatement = null;
        
        try
        {
            // Retrieve connection
            connection = JdbcManager.getInstance().getConnection();
            autoCommit = connection.getAutoCommit();
            
            // Set auto commit false
            connection.setAutoCommit(false);
            
            // Update the row first so that it is locked within the transaction
            updateStatement = connection.prepareStatement(UPDATE_ASSIGNMENT_SQL);
            updateStatement.setLong(1, deviceID);
            // result is the number of rows matched, so 0 means the device has no assignment row
            // yet.
            int result = updateStatement.executeUpdate();
            
            if (result != 0)
            {
                // This code will execute only if update was successful
                queryStatement = connection.prepareStatement(LOAD_ASSIGNMENT_SQL);
                queryStatement.setLong(1, deviceID);
                rs = queryStatement.executeQuery();
                
                // Retrieve the object from the resultset
                if (rs.next())
                {
                    // Retrieve assignment data from the result set
                    String nodeID = rs.getString(1);
                    // A null IP means the join found no MEMBERSHIP row for the owner. The row is
                    // deleted and result is reset to 0, so provisioning mode can assign the device
                    // afresh, while normal mode returns null.
                    String nodeIP = rs.getString(2);
                    
                    // Check for dead peer
                    if (nodeIP == null)
                    {
                        // Remove assignment that is associated with a dead peer from the database
                        deleteStatement = connection.prepareStatement(REMOVE_ASSIGNMENT_SQL);
                        deleteStatement.setLong(1, deviceID);
                        deleteStatement.executeUpdate();
                        
                        // Allow the device to be provisioned again
                        result = 0;
                    }
                    else
                    {
                        destination = refreshDestinationCache(nodeID, nodeIP);
                    }
                }
            }
            
            // Perform provisioning for new device
            if (provisioningMode && (result == 0))
            {
                // Find node with the least load
                Node leastLoadedNode = findLeastLoadedNode();
                    
                // Assign the new device to the node
                insertStatement = connection.prepareStatement(PROVISION_ASSIGNMENT_SQL);
                // Reached only in provisioning mode when no live assignment exists; this insert
                // and any delete above commit together in the transaction below.
                insertStatement.setLong(1, deviceID);
                insertStatement.setString(2, leastLoadedNode.getID());
                insertStatement.executeUpdate();
                
                // Update destination related information
                destination = refreshDestinationCache(leastLoadedNode.getID(), leastLoadedNode.getIP());
            }
            
            // Commit transaction
            connection.commit();
        }
        catch (JdbcException e)
        {
            // Roll back
            if (connection != null)
            {
                // Every failure path rolls back the update, delete or insert; storage errors are
                // wrapped as AssignmentStorageException, while runtime exceptions and errors are
                // rethrown unchanged. Rollback failures are swallowed so the first exception is
                // the one that surfaces.
                try { connection.rollback(); } catch (SQLException re) {}
            }
            throw new AssignmentStorageException(ErrorCode.CLUSTER_ASSIGNMENT_LOAD_ERROR, e);
        }
        catch (SQLException e)
        {
            // Roll back
            if (connection != null)
            {
                try { connection.rollback(); } catch (SQLException re) {}
            }
            throw new AssignmentStorageException(ErrorCode.CLUSTER_ASSIGNMENT_LOAD_ERROR, e);
        }
        catch (RuntimeException e)
        {
            // Roll back
            if (connection != null)
            {
                try { connection.rollback(); } catch (SQLException re) {}
            }
            throw e;
        }
        catch (Error e)
        {
            // Roll back
            if (connection != null)
            {
                try { connection.rollback(); } catch (SQLException re) {}
            }
            throw e;
        }
        finally
        {
            // Reset the auto commit
            if ((connection != null) && (autoCommit != null))
            {
                // Restores the connection's original mode before it is closed.
                try { connection.setAutoCommit(autoCommit); } catch (SQLException e) {}
            }
            
            // Clean up
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(updateStatement);
            JdbcManager.closeStatement(queryStatement);
            JdbcManager.closeStatement(deleteStatement);
            JdbcManager.closeStatement(insertStatement);
            
            // Close the connection
            JdbcManager.closeConnection(connection);
        }
        
        // Null here means the device has no assignment and provisioning mode was off;
        // lookupAssignment turns that into AssignmentNotFoundException.
        return destination;
    }
    
    /**
     * Find least loaded node that would be used for provisioning.
     * 
     * @return least loaded node.
     */
    private Node findLeastLoadedNode()
    {
        // Starts from this node and switches only to a strictly lower load, so ties keep the
        // earlier node and this node wins any tie with it. For example, self at load 5 with peers
        // at 3 and 3 picks the first peer.
        ClusterService svc = ClusterServiceFactory.createClusterService();
        
        // Begin with the self node
        Node leastLoadedNode = svc.getConfig().getNode();
        
        // Search node with the least load
        List members = svc.getMembership().getMemberNodes();
        Iterator iterator = members.iterator();
        while (iterator.hasNext())
        {
            // Next node in membership
            Node node = (Node)iterator.next();
            
            // Make a check
            if ((leastLoadedNode == null) || 
                (node.getLoad() < leastLoadedNode.getLoad()))
            {
                // Current node has less load than the least loaded
                leastLoadedNode = node;
            }
        }
        
        return leastLoadedNode;
    }
    
    /**
     * Returns the device IDs assigned to nodeID in the database, as Long values, or an empty list
     * when it has none; errors are logged with the node ID and wrapped as
     * AssignmentStorageException.
     */
    private List uploadAssignments(String nodeID) throws AssignmentStorageException
    {
        List devices = new ArrayList();
        
        // Declarations
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        
        try
        {
            // Retrieve connection
            connection = JdbcManager.getInstance().getConnection();
            
            // Prepare a query statement
            statement = connection.prepareStatement(UPLOAD_ASSIGNMENTS_SQL);
            statement.setString(1, nodeID);
            result = statement.executeQuery();
            
            // Iterate through the query result
            while (result.next())
            {
                // Device ID
                long deviceID = result.getLong(1);
                
                // Add to the devices list
                devices.add(new Long(deviceID));
            }
        }
        catch (SQLException e)
        {
            LogMessage msg = 
                LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_ASSIGNMENT_LOAD_ERROR);
            msg.addParm(ErrorCode.PARM_NODE_ID, nodeID);
            _logger.error(msg, e);
            throw new AssignmentStorageException(ErrorCode.CLUSTER_ASSIGNMENT_LOAD_ERROR, e);
        }
        catch (AGException e)
        {
            LogMessage msg = 
                LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_ASSIGNMENT_LOAD_ERROR);
            msg.addParm(ErrorCode.PARM_NODE_ID, nodeID);
            _logger.error(msg, e);
            throw new AssignmentStorageException(ErrorCode.CLUSTER_ASSIGNMENT_LOAD_ERROR, e);
        }
        finally
        {
            JdbcManager.closeResultSet(result);
            JdbcManager.closeStatement(statement);
            JdbcManager.closeConnection(connection);
        }
        
        return devices;
    }
    
    // SQL for uploading all assigned device IDs.
    private static final String UPLOAD_ASSIGNMENTS_SQL = 
        "SELECT DEVICE_ID FROM ASSIGNMENT WHERE NODE_ID=?";
}
