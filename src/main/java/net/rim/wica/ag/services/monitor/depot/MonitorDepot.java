/*
 * Stores monitored messages as rows of the MONITORS table and reads them back, either as one full
 * message found by ID and direction, or as lists of summary info objects filtered by device,
 * wiclet and a date range. Every public method takes its own connection, binds parameters by
 * position, runs a single statement and closes the result set, statement and connection in its
 * finally block, so no database state is held between calls. The readers depend on the column
 * order of the INFO and ALL fragments, which must match the order in which indexes are consumed
 * when rows are decoded.
 */
package net.rim.wica.ag.services.monitor.depot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.services.monitor.MonitoredMessage;
import net.rim.wica.ag.services.monitor.MonitoredMessageInfo;
import net.rim.wica.ag.services.monitor.MonitoredMessageNotFoundException;

import org.apache.commons.logging.Log;

/**
 * Manages the storage and retrieval of the monitored messages.
 */
public class MonitorDepot
{
    // Table name.
    private static final String TABLE_NAME = "MONITORS";

    // Useful parts of the SQL statements.
    private static final String INFO = "MSG_ID, DEVICE_ID, WICLET_ID, " +
                                       "MSG_TYPE, DIRECTION, MONITOR_DATE, " +
                                       "SOURCE, MSG_CODE, DELIVERY_MODE, " +
                                       "SECURITY_VER, SECURITY_CODE";
    /**
     * Same as INFO but with INTERNAL_MSG and COMPACT_MSG inserted after MONITOR_DATE;
     * createMessage binds its 13 placeholders and readMonitoredMessage reads its 13 columns in
     * exactly this order, so adding or moving a column means changing all three together.
     */
    private static final String ALL = "MSG_ID, DEVICE_ID, WICLET_ID, " +
                                      "MSG_TYPE, DIRECTION, MONITOR_DATE, " +
                                      "INTERNAL_MSG, COMPACT_MSG, SOURCE, " +
                                      "MSG_CODE, DELIVERY_MODE, SECURITY_VER, SECURITY_CODE";

    // SQL statements.
    private static final String CREATE_MESSAGE = "insert into " + TABLE_NAME +
                                                 " (" + ALL + ") values " +
                                                 "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * BETWEEN includes both ends, so a row stamped exactly at the start or end time is returned.
     */
    private static final String FIND_DEVICE_MESSAGES = "select " + INFO + " from " + TABLE_NAME +
                                                       " where DEVICE_ID=? and MONITOR_DATE between ? and ?";
    /**
     * Placeholders are device ID, wiclet ID, start, end, matching the bind order in
     * findMessagesByDeviceAndWiclet.
     */
    private static final String FIND_DEVICE_WICLET_MESSAGES = "select " + INFO + " from " + TABLE_NAME +
                                                              " where DEVICE_ID=? and WICLET_ID=? and MONITOR_DATE between ? and ?";
    /**
     * Only the date range filters this query, so a wide range can return every row in the table.
     */
    private static final String FIND_ALL_MESSAGES = "select " + INFO + " from " + TABLE_NAME +
                                                    " where MONITOR_DATE between ? and ?";
    private static final String FIND_WICLET_MESSAGES = "select " + INFO + " from " + TABLE_NAME +
                                                       " where WICLET_ID=? and MONITOR_DATE between ? and ?";
    /**
     * The lookup needs both the message ID and the direction, so a message ID alone does not
     * select a row here; it returns the full column list including message bodies.
     */
    private static final String FIND_MESSAGE = "select " + ALL + " from " + TABLE_NAME +
                                               " where MSG_ID=? and DIRECTION=?";
    /**
     * No where clause, so every row in the table is removed.
     */
    private static final String DELETE_ALL_MESSAGES = "delete from " + TABLE_NAME;
    private static final String UNKNOWN_DATA = "UNKNOWN";

    // Logger.
    private Log _logger = LogFactory.getLog(MonitorDepot.class);

    /**
     * Creates a message.
     *
     * @param msg Message to create.
     * @throws SQLException Thrown upon JDBC error.
     */
    public void createMessage(MonitoredMessage msg) throws SQLException
    {
        // Both start as null so the finally block can run even if getConnection throws; the close
        // helpers are then handed null.
        Connection conn = null;
        PreparedStatement pStmt = null;

        try
        {
            // getConnection turns an AGException into an SQLException, so callers only ever see
            // SQLException.
            conn = getConnection();

            // Prepare the statement.
            pStmt = conn.prepareStatement(CREATE_MESSAGE);

            // Set values.
            pStmt.setLong(1, msg.getMessageID());
            // Indexes 1 to 13 follow the column order of ALL; a mismatch would store values in the
            // wrong columns without any error if the types happen to fit.
            pStmt.setLong(2, msg.getDeviceID());
            pStmt.setLong(3, msg.getWicletID());
            pStmt.setInt(4, msg.getMessageType());
            pStmt.setInt(5, msg.getDirection());
            // The java.util.Date is converted through its millisecond value, keeping millisecond
            // precision; a null timestamp would throw NullPointerException here before anything is
            // written.
            pStmt.setTimestamp(6, new java.sql.Timestamp(msg.getTimeStamp().getTime()));
            // getBytes uses the platform default charset, and readMonitoredMessage decodes with
            // new String(bytes), also the default charset, so text round-trips faithfully only
            // when both run with the same default.
            pStmt.setBytes(7, msg.getInternalMessage().getBytes());
            pStmt.setBytes(8, msg.getCompactMessage());
            pStmt.setString(9, msg.getSource());
            pStmt.setInt(10, msg.getMsgCode());
            pStmt.setInt(11, msg.getDeliveryMode());
            pStmt.setInt(12, msg.getSecurityVer());
            // The SECURITY_CODE column receives the security mode value, and readMonitoredMessage
            // reads it back into setSecurityMode.
            pStmt.setInt(13, msg.getSecurityMode());

            // Create the message.
            pStmt.executeUpdate();
        }
        finally
        {
            // The statement is closed before its connection; because this is a finally block it
            // also runs when executeUpdate throws, and the exception still propagates afterwards.
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Retrieves the message with the unique message ID and direction.
     *
     * @param messageID Unique message ID.
     * @param direction Message direction.
     * @return MonitoredMessage Message object.
     * @throws SQLException Thrown upon JDBC error.
     * @throws MonitoredMessageNotFoundException Thrown if message cannot be found.
     */
    public MonitoredMessage findMessage(long messageID, int direction) throws SQLException,
                                                                              MonitoredMessageNotFoundException
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = getConnection();

            // Prepare the statement.
            pStmt = conn.prepareStatement(FIND_MESSAGE);
            // Bound in the order of the where clause: MSG_ID first, then DIRECTION.
            pStmt.setLong(1, messageID);
            pStmt.setInt(2, direction);

            // Execute the query.
            rs = pStmt.executeQuery();

            // Only the first record is read.
            if (rs.next())
            {
                // The message is built before the finally block closes the result set; if more
                // than one row matched, the extra rows are ignored.
                return readMonitoredMessage(rs);
            }
            else
            {
                // An empty result becomes a not-found exception that carries the message ID but
                // not the direction.
                throw new MonitoredMessageNotFoundException(messageID);
            }
        }
        finally
        {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Deletes all monitored messages.
     *
     * @throws SQLException Thrown upon JDBC error.
     */
    public void deleteMessages() throws SQLException
    {
        Connection conn = null;
        PreparedStatement pStmt = null;

        try
        {
            // Unlike the other methods this one asks JdbcManager directly and handles AGException
            // in its own catch below, with the same effect as getConnection.
            conn = JdbcManager.getInstance().getConnection();

            // Prepare the statement.
            pStmt = conn.prepareStatement(DELETE_ALL_MESSAGES);

            // Execute the update.
            pStmt.executeUpdate();
        }
        catch (AGException e)
        {
            // Only the message text of the AGException is carried over; the original exception is
            // not attached as the cause.
            throw new SQLException(e.getMessage());
        }
        finally
        {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds messages with the given device ID between the two timestamps.
     *
     * @param deviceID Device ID.
     * @param start Start timestamp.
     * @param end End timestamp.
     * @return List List of monitored message info objects.
     * @throws SQLException Thrown upon JDBC error.
     */
    public List findMessagesByDevice(long deviceID, Date start, Date end) throws SQLException
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = getConnection();

            // Prepare the statement.
            pStmt = conn.prepareStatement(FIND_DEVICE_MESSAGES);
            // If start is later than end, BETWEEN matches nothing and an empty list is returned; a
            // null start or end throws NullPointerException before the query runs.
            pStmt.setLong(1, deviceID);
            pStmt.setTimestamp(2, new java.sql.Timestamp(start.getTime()));
            pStmt.setTimestamp(3, new java.sql.Timestamp(end.getTime()));

            // Execute the query.
            rs = pStmt.executeQuery();

            // Read results into a list.
            return readMonitoredMessagesInfo(rs);
        }
        finally
        {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds messages with the given device ID and wiclet ID between
     * the two timestamps.
     *
     * @param deviceID Device ID.
     * @param wicletID Wiclet ID.
     * @param start Start timestamp.
     * @param end End timestamp.
     * @return List List of monitored message info objects.
     * @throws SQLException Thrown upon JDBC error.
     */
    public List findMessagesByDeviceAndWiclet(long deviceID, long wicletID, Date start, Date end) throws SQLException
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = getConnection();

            // Prepare the statement.
            pStmt = conn.prepareStatement(FIND_DEVICE_WICLET_MESSAGES);
            // Order must match FIND_DEVICE_WICLET_MESSAGES: device ID, wiclet ID, then the two
            // timestamps.
            pStmt.setLong(1, deviceID);
            pStmt.setLong(2, wicletID);
            pStmt.setTimestamp(3, new java.sql.Timestamp(start.getTime()));
            pStmt.setTimestamp(4, new java.sql.Timestamp(end.getTime()));

            // Execute the query.
            rs = pStmt.executeQuery();

            // Read results into a list.
            return readMonitoredMessagesInfo(rs);
        }
        finally
        {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds messages with the wiclet ID between the two timestamps.
     *
     * @param wicletID Wiclet ID.
     * @param start Start timestamp.
     * @param end End timestamp.
     * @return List List of monitored message info objects.
     * @throws SQLException Thrown upon JDBC error.
     */
    public List findMessagesByWiclet(long wicletID, Date start, Date end) throws SQLException
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = getConnection();

            // Prepare the statement.
            pStmt = conn.prepareStatement(FIND_WICLET_MESSAGES);
            // Wiclet ID fills the first placeholder, followed by the inclusive start and end of
            // the range.
            pStmt.setLong(1, wicletID);
            pStmt.setTimestamp(2, new java.sql.Timestamp(start.getTime()));
            pStmt.setTimestamp(3, new java.sql.Timestamp(end.getTime()));

            // Execute the query.
            rs = pStmt.executeQuery();

            // Read results into a list.
            return readMonitoredMessagesInfo(rs);
        }
        finally
        {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds all messages between the two timestamps.
     *
     * @param start Start timestamp.
     * @param end End timestamp.
     * @return List List of monitored message info objects.
     * @throws SQLException Thrown upon JDBC error.
     */
    public List findAllMessages(Date start, Date end) throws SQLException
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = getConnection();

            // Prepare the statement.
            pStmt = conn.prepareStatement(FIND_ALL_MESSAGES);
            // Only two placeholders here, so the timestamps take indexes 1 and 2 rather than 2 and
            // 3.
            pStmt.setTimestamp(1, new java.sql.Timestamp(start.getTime()));
            pStmt.setTimestamp(2, new java.sql.Timestamp(end.getTime()));

            // Execute the query.
            rs = pStmt.executeQuery();

            // Read results into a list.
            return readMonitoredMessagesInfo(rs);
        }
        finally
        {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /***********************************************************************************************************
     * Internal utility methods.
     **********************************************************************************************************/

    /**
     * Reads a list of monitored msgs from a result set.
     *
     * @param rs Result set.
     * @return List List of monitored msg info objects.
     */
    private List readMonitoredMessagesInfo(ResultSet rs) throws SQLException
    {
        // Create an initial list of reasonable size.
        List msgs = new ArrayList(8);

        // Process rows.
        while (rs.next())
        {
            // Create and populate object.
            msgs.add(readMonitoredMessageInfo(rs));
        }

        // Done.
        return msgs;
    }

    /**
     * Reads a monitored msg object from the result set at the
     * current cursor position.
     *
     * @param rs Result set.
     * @return MonitoredMessage Monitored msg object.
     */
    private MonitoredMessage readMonitoredMessage(ResultSet rs) throws SQLException
    {
        // The counter advances after every read, and Java evaluates constructor arguments left to
        // right, so the five arguments below read columns 1 to 5: MSG_ID, DEVICE_ID, WICLET_ID,
        // MSG_TYPE, DIRECTION.
        int index = 1;

        MonitoredMessage msg = new MonitoredMessage(rs.getLong(index++),
                                                    rs.getLong(index++),
                                                    rs.getLong(index++),
                                                    rs.getInt(index++),
                                                    rs.getInt(index++));
        msg.setTimeStamp(rs.getTimestamp(index++));
        // Column 7 is INTERNAL_MSG; if it holds SQL NULL, getBytes returns null and new String
        // throws NullPointerException.
        msg.setInternalMessage(new String(rs.getBytes(index++)));
        msg.setCompactMessage(rs.getBytes(index++));
        msg.setSource(rs.getString(index++));
        msg.setMsgCode(rs.getInt(index++));
        msg.setDeliveryMode(rs.getInt(index++));
        msg.setSecurityVer(rs.getInt(index++));
        // Index 13 is SECURITY_CODE, the last column of ALL; the cursor must already be on a row,
        // as findMessage ensures by calling next first.
        msg.setSecurityMode(rs.getInt(index++));

        return msg;
    }

    /**
     * Reads a monitored msg info object from the result set at the
     * current cursor position.
     *
     * @param rs Result set.
     * @return MonitoredMessageInfo Monitored msg info object.
     */
    private MonitoredMessageInfo readMonitoredMessageInfo(ResultSet rs) throws SQLException
    {
        int index = 1;

        // Decodes a row selected with INFO, which omits the two message columns, so after
        // MONITOR_DATE at index 6 the next column is SOURCE at index 7, whereas in ALL SOURCE is
        // at index 9.
        MonitoredMessageInfo msgInfo = new MonitoredMessageInfo(rs.getLong(index++),
                                                                rs.getLong(index++),
                                                                rs.getLong(index++),
                                                                rs.getInt(index++),
                                                                rs.getInt(index++));
        msgInfo.setTimeStamp(rs.getTimestamp(index++));
        msgInfo.setSource(rs.getString(index++));
        msgInfo.setMsgCode(rs.getInt(index++));
        msgInfo.setDeliveryMode(rs.getInt(index++));
        msgInfo.setSecurityVer(rs.getInt(index++));
        // Index 11 is SECURITY_CODE, the last column of INFO; reading past it would fail because
        // the info queries select only 11 columns.
        msgInfo.setSecurityMode(rs.getInt(index++));

        return msgInfo;
    }

    /**
     * Returns a database connection.
     *
     * @return Connection Connection to the database.
     * @throws SQLException Thrown if connection cannot be returned.
     */
    private Connection getConnection() throws SQLException
    {
        try
        {
            // Each public method calls this once and closes the connection in its own finally
            // block, so no connection is kept between calls.
            return JdbcManager.getInstance().getConnection();
        }
        catch (AGException e)
        {
            // Converts the manager's AGException into SQLException, keeping only its message, so
            // the public methods can declare SQLException alone.
            throw new SQLException(e.getMessage());
        }
    }
}
