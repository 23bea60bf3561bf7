/*
 * Moves batches of device messages between memory and a caller-named JDBC table keyed by device
 * and wiclet. storeMessages first updates the ASSIGNMENT row for the device and this cluster node
 * inside its transaction, and inserts encrypted payloads only if exactly one such row matched.
 * loadMessages reads a device-wiclet queue in MSG_ID order, decrypts each payload and deletes the
 * whole queue in the same transaction. Both methods turn auto-commit off, roll back and wrap any
 * failure in SerialMessagePersistenceException, and restore auto-commit before closing.
 */
package net.rim.wica.ag.services.ms;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.rim.mustang.messaging.serial.SerialMessagePersistenceException;
import net.rim.mustang.messaging.serial.SerialMessagePersistenceProvider;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.MathUtil;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.DeviceMessage;
import net.rim.wica.ag.services.security.database.DatabaseSecurityType;

import org.apache.commons.logging.Log;

/**
 * Abstract utility class for persisting and retrieving a <code>List</code> of serialized
 * <code>DeviceMessage</code>s and supports the implementation of the
 * <code>SerialMessagePersistenceProvider</code>.
 */
abstract class SerialMessagePersistenceProviderImpl implements SerialMessagePersistenceProvider {
    private static final Log LOGGER = LogFactory.getLog(SerialMessagePersistenceProviderImpl.class);
    private static final int BINARY_STREAM_BUFFER_SIZE = 512;
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms; the operands are all int, but the product fits in an
     * int, so nothing overflows before it widens to long.
     */
    private static final long DEFAULT_TEMP_EXPIRE_TERM = 12 * 60 * 60 * 1000; // 12-hour expire time for temporary storage

    /**
     * Used both as the WLOCK value in the lock update and as the IS_DELETED literal in inserts.
     */
    private static final String SQL_FALSE = "0";

    /**
     * Sets WLOCK to the same constant every time. storeMessages relies on two things: the row is
     * touched within its transaction, and the update count is 1 only when this device is assigned
     * to this node.
     */
    private static final String OBTAIN_EXCLUSIVE_LOCK_ON_ASSIGNMENT_SQL =
        "UPDATE ASSIGNMENT SET WLOCK = " + SQL_FALSE + " WHERE DEVICE_ID = ? and NODE_ID = ?";  

    private static final String STORE_MSG_SQL_1 = "INSERT INTO ";
    /**
     * Eight ? markers: id, type, body, security type, expiry, wiclet, device, keep-last criteria.
     * IS_DELETED is fixed at false. Table names cannot be bound as parameters, so callers splice
     * the table between the _1 and _2 parts.
     */
    private static final String STORE_MSG_SQL_2 =
        " (MSG_ID, MSG_TYPE, MSG_BODY, SECURITY_TYPE, IS_DELETED, EXPIRE_DATE, WICLET_ID, DEVICE_ID, KEEP_LAST_CRITERIA)" +
        " VALUES (?, ?, ?, ?, " +
        SQL_FALSE +
        ", ?, ?, ?, ?)";

    private static final String DELETE_DW_MSG_SQL_1 = "DELETE FROM ";
    private static final String DELETE_DW_MSG_SQL_2 = " WHERE DEVICE_ID = ? AND WICLET_ID = ?";

    private static final String FIND_MSG_BY_DEVICEWICLET_SQL_1 =
        "SELECT MSG_ID, MSG_TYPE, MSG_BODY, SECURITY_TYPE, KEEP_LAST_CRITERIA FROM ";
    /**
     * ORDER BY MSG_ID makes the list returned by loadMessages follow message id order.
     */
    private static final String FIND_MSG_BY_DEVICEWICLET_SQL_2 = " WHERE DEVICE_ID = ? AND WICLET_ID = ? ORDER BY MSG_ID";

    /**
     * Places the specified <code>List</code> of <code>DeviceMessage</code>s in the device-wiclet message
     * queue of the specified <code>DeviceAddress</code>. Nothing is stored if the assignment record
     * for this device and this node cannot be locked.
     *
     * @param   address  DeviceAddress of an active MustangDevice.
     * @param   messages List        <code>List</code> of <code>DeviceMessage</code>s.
     * @param   table    name of the message table.
     */
    protected void storeMessages(final DeviceAddress address, final List<? extends DeviceMessage> messages, final String table) throws SerialMessagePersistenceException {
        // Stays 0 when the lock update matched no row; it is only reported in the debug log.
        int totalAddCount = 0;
        Connection dbConn = null;
        PreparedStatement xLockStatement = null;
        PreparedStatement storeStatement = null;

        try {
            dbConn = JdbcManager.getInstance().getConnection();
            // The lock update, the inserts and the commit form one transaction, so either the
            // whole batch lands or, after a rollback, none of it does.
            dbConn.setAutoCommit(false);

            // obtain an exclusive write lock on the assignment record for this device and this node 

            xLockStatement = dbConn.prepareStatement(OBTAIN_EXCLUSIVE_LOCK_ON_ASSIGNMENT_SQL);
            xLockStatement.setLong(1, address.getDevice());
            xLockStatement.setString(2, ClusterServiceFactory.createClusterService().getConfig().getNode().getID());
            int count = xLockStatement.executeUpdate();

            // Any count other than one skips the inserts without error: no assignment for this
            // node, or more than one. The transaction is still committed and the caller sees a
            // normal return.
            if (count==1){
                storeStatement = dbConn.prepareStatement(STORE_MSG_SQL_1 + table + STORE_MSG_SQL_2);

                for (DeviceMessage msg : messages){
                    // Absolute expiry is now plus the message's time to live in ms. For example,
                    // now 1,000,000 and TTL 60,000 give 1,060,000. The add goes through
                    // MathUtil.overflowSafeAdd rather than plain +.
                    long expiryTime = MathUtil.overflowSafeAdd(Calendar.getInstance().getTimeInMillis(),
                                                               msg.getTimeToLive());

                    storeStatement.setLong(1, msg.getMessageID());
                    storeStatement.setInt(2, msg.getType());
                    // Each plain payload is encrypted on its own. The type id stored beside it is
                    // the preferred type in force when it was written.
                    byte[] securePayload = StorageSecurityUtil.encryptPayload(msg.getPlainPayload());
                    storeStatement.setBinaryStream(3, new ByteArrayInputStream(securePayload), securePayload.length);
                    storeStatement.setString(4, StorageSecurityUtil.getDBSecurityType().getId());
                    storeStatement.setTimestamp(5, new Timestamp(expiryTime));
                    // Parameters 6 and 7 are wiclet then device, matching the column order in
                    // STORE_MSG_SQL_2; swapping them would file messages under the wrong queue.
                    storeStatement.setLong(6, msg.getDeviceAddress().getWiclet());
                    storeStatement.setLong(7, msg.getDeviceAddress().getDevice());
                    storeStatement.setString(8, msg.getKeepLastCriteria());
                    storeStatement.addBatch();
                }

                // Returns one element per batch entry; an empty message list gives an empty array
                // and a zero total.
                int[] addCount = storeStatement.executeBatch();

                for (int i = 0;  i < addCount.length; i++) {
                    totalAddCount += addCount[i];
                }
            }
            dbConn.commit();
        } catch (Exception e) { 
            // Any exception, including an encryption failure, rolls back the lock update and any
            // inserts. A rollback error is dropped so that the original cause is the one wrapped.
            if (dbConn != null) {
                try {
                    dbConn.rollback();
                } catch (final SQLException re) {
                    // Ignore rollback exception
                }
            }
            throw new SerialMessagePersistenceException(e);
        } finally {
            if (dbConn != null) {
                try {
                    // Auto-commit is restored before the connection is closed, so it is not left
                    // in manual-commit mode.
                    dbConn.setAutoCommit(true);
                } catch (SQLException e) {
                    // Ignore error in resetting autocommit
                }
            }
            JdbcManager.closeStatement(xLockStatement);
            JdbcManager.closeStatement(storeStatement);
            JdbcManager.closeConnection(dbConn);
        }

        // Logging comes after the finally block, so it runs only on success.
        if (LOGGER.isDebugEnabled()) {
            final LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME,
                ErrorCode.PROCESSOR_EVENT_STORE_MSGS);
            logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, address.getDevicePIN());
            logMsg.addParm(ErrorCode.PARM_APP_NAME, address.getWicletName());
            logMsg.addParm(ErrorCode.PARM_QUEUE_NAME, table);
            logMsg.addParm(ErrorCode.PARM_COUNT, totalAddCount);
            LOGGER.debug(logMsg);
        }
    }

    /**
     * Returns a <code>List</code> of <code>PersistentMessage</code>s and leaves the message queue of the
     * targeted DeviceAddress empty.
     */
    protected List<PersistentMessage> loadMessages(final DeviceAddress address, final String table) throws SerialMessagePersistenceException {
        // Returned empty when the table has no rows for this device and wiclet; the delete and
        // commit still run in that case.
        List<PersistentMessage> result = new ArrayList<PersistentMessage>();
        Connection dbConn = null;
        PreparedStatement queryStatement = null;
        PreparedStatement deleteStatement = null; 
        ResultSet dbResult = null;

        try {
            dbConn = JdbcManager.getInstance().getConnection();
            // The select and the delete share one transaction. If any row fails to read or
            // decrypt, the rollback keeps every row in the table and nothing is returned.
            dbConn.setAutoCommit(false);
            queryStatement = dbConn.prepareStatement(FIND_MSG_BY_DEVICEWICLET_SQL_1 + table + FIND_MSG_BY_DEVICEWICLET_SQL_2);
            queryStatement.setLong(1, address.getDevice());
            queryStatement.setLong(2, address.getWiclet());
            dbResult = queryStatement.executeQuery();

            // iterate through results of query

            while (dbResult.next()) {
                long msgID = dbResult.getLong(1);
                int msgType = dbResult.getInt(2);
                final InputStream mis = dbResult.getBinaryStream(3);
                // The whole blob is read into memory before decryption. Decryption always uses
                // StorageSecurityUtil's preferred type; the row's SECURITY_TYPE is only carried
                // into the PersistentMessage.
                byte[] payload = StorageSecurityUtil.decryptPayload(readMessageBytes(mis));
                final String dbSecurityTypeId = dbResult.getString(4);
                final DatabaseSecurityType dbSecurityType = DatabaseSecurityType.getById(dbSecurityTypeId);
                // Null when the row was stored without keep-last criteria. The message is built
                // with the caller's address rather than one read from the row, and with
                // DEFAULT_TEMP_EXPIRE_TERM as its expiry.
                final String keepLastCriteria = dbResult.getString(5);

                // inject message data into unserialized message 
                result.add(new PersistentMessage(msgID, msgType, address, keepLastCriteria, payload,
                                                 dbSecurityType, DEFAULT_TEMP_EXPIRE_TERM));
            }

            // delete loaded records
                deleteStatement = dbConn.prepareStatement(DELETE_DW_MSG_SQL_1 +
                                                          table +
                                                          DELETE_DW_MSG_SQL_2);
                // Deletes every row for the device and wiclet, not just the ids read above, and
                // runs even when the select found nothing.
                deleteStatement.setLong(1, address.getDevice());
                deleteStatement.setLong(2, address.getWiclet());
                deleteStatement.execute();                                                       
            // The rows are gone only after this commit. The list is returned once the finally
            // block has closed the result set, statements and connection.
            dbConn.commit();

        } 
        catch (Exception e) {
            if (dbConn != null) {
                try {
                    dbConn.rollback();
                } catch (final SQLException re) {
                    // Ignore rollback exception
                }
            }
            throw new SerialMessagePersistenceException(e);
        } finally {
            if (dbConn != null) {
                try {
                    dbConn.setAutoCommit(true);
                } catch (SQLException e) {
                    // Ignore error in resetting autocommit
                }
            }
            JdbcManager.closeResultSet(dbResult);
            JdbcManager.closeStatement(queryStatement);
            JdbcManager.closeStatement(deleteStatement);            
            JdbcManager.closeConnection(dbConn);
        }

        
        if (LOGGER.isDebugEnabled()) {
            final LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME,
                ErrorCode.PROCESSOR_EVENT_GET_MSGS);
            logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, address.getDevicePIN());
            logMsg.addParm(ErrorCode.PARM_APP_NAME, address.getWicletName());
            logMsg.addParm(ErrorCode.PARM_QUEUE_NAME, table);
            logMsg.addParm(ErrorCode.PARM_COUNT, result.size());
            LOGGER.debug(logMsg);
        }

        return result;
    }

    /**
     * Copies bytes from an input stream into a byte array.
     *
     * @param   msgAsStream  serialized message as input stream
     * @returns byte array
     * @throws  IOException if unable to read from the stream
     */
    private byte[] readMessageBytes(final InputStream msgAsStream) throws IOException {
        // Copies in 512-byte chunks until the end of the stream; a 1,300-byte body is read as 512
        // + 512 + 276.
        final BufferedInputStream buffIn = new BufferedInputStream(msgAsStream);
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final byte[] buffer = new byte[BINARY_STREAM_BUFFER_SIZE];
        int read;
        while ((read = buffIn.read(buffer)) != -1) {
            os.write(buffer, 0, read);
        }
        return os.toByteArray();
    }
}
