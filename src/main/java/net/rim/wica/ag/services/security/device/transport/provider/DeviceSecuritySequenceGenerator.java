/*
 * Hands out increasing outgoing sequence ids for one device and writes to the database only at
 * block boundaries, so there is one write per 32 ids. The constructor reads the next block start
 * from the device's DEVICE_SEC_SEQ_INFO row. next() serves ids from memory; when the current id is
 * a multiple of BLOCK_SIZE, it first records the following block start, so a restart resumes past
 * every id already issued. reset() zeroes both the row and the counter. Each database step opens
 * and closes its own JdbcManager connection, and the public methods are synchronized on the
 * instance.
 */
package net.rim.wica.ag.services.security.device.transport.provider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;

public class DeviceSecuritySequenceGenerator {
    private static final String GET_BLOCK_START = "select OUT_SEQ_ID_NEXT_BLOCK_START "+
        " from DEVICE_SEC_SEQ_INFO where DEVICE_ID=?";
    private static final String UPDATE_BLOCK_START = 
        "update DEVICE_SEC_SEQ_INFO set OUT_SEQ_ID_NEXT_BLOCK_START=?"+
        " where DEVICE_ID = ?";

    private final static int BLOCK_SIZE = 32;
    
    /**
     * Next id to return. It is loaded from the stored block start and changed only by next() and
     * reset().
     */
    private int _sequenceId;
    private long _deviceId;

    public DeviceSecuritySequenceGenerator(long deviceId)
        throws DeviceSecuritySequenceAccessException
    {
        _deviceId = deviceId;
        loadBlockStart();
    }

    public synchronized int next()
        throws DeviceSecuritySequenceAccessException
    {
        // The block is reserved before the id is handed out. Starting at 0, the first call writes
        // 32 and returns 0, calls for 1..31 touch no database, and the call for 32 writes 64. A
        // restart anywhere in 0..31 loads 32, so unused ids are skipped rather than reused. If the
        // write throws, it does so before the increment, so the next call retries the same id.
        if ((_sequenceId % BLOCK_SIZE) == 0) {
            reserveNextBlock();
        }
        int nextSequenceId = _sequenceId;
        _sequenceId++;
        return nextSequenceId;
    }
    
    public synchronized void reset()
        throws DeviceSecuritySequenceAccessException
    {
        // The row is cleared before the counter, so a failed update leaves the in-memory sequence
        // as it was. After success, the next next() sees 0 and reserves 0..31 again.
        resetReservedBlocks();
        _sequenceId = 0;
    }

    private void loadBlockStart()
        throws DeviceSecuritySequenceAccessException
    {
        PreparedStatement stmt = null;
        Connection connection = null;
        try {
            connection = JdbcManager.getInstance().getConnection();
            stmt = connection.prepareStatement(GET_BLOCK_START);
            stmt.setLong(1, _deviceId);
            ResultSet rs = stmt.executeQuery();
            // A device with no DEVICE_SEC_SEQ_INFO row cannot get a generator; the missing row is
            // reported as an access error.
            if (!rs.next()) {
                throw new DeviceSecuritySequenceAccessException();
            }
            _sequenceId = rs.getInt(1);
        } catch (AGException e) {
            throw new DeviceSecuritySequenceAccessException(e);
        } catch (SQLException e) {
            throw new DeviceSecuritySequenceAccessException(e);
        } finally {
            JdbcManager.closeStatement(stmt);
            JdbcManager.closeConnection(connection);
        }
    }

    private void reserveNextBlock()
        throws DeviceSecuritySequenceAccessException
    {
        PreparedStatement stmt = null;
        Connection connection = null;
        try {
            connection = JdbcManager.getInstance().getConnection();
            stmt = connection.prepareStatement(UPDATE_BLOCK_START);
            // Stores the first id not covered by the block now beginning.
            stmt.setInt(1, _sequenceId + BLOCK_SIZE);
            stmt.setLong(2, _deviceId);
            int rowsUpdated = stmt.executeUpdate(); 
            // Exactly one row per device is expected; zero rows counts as an access failure.
            if (rowsUpdated != 1) {
                throw new DeviceSecuritySequenceAccessException();
            }
        } catch (AGException e) {
            throw new DeviceSecuritySequenceAccessException(e);
        } catch (SQLException e) {
            throw new DeviceSecuritySequenceAccessException(e);
        } finally {
            JdbcManager.closeStatement(stmt);
            JdbcManager.closeConnection(connection);
        }
    }

    private void resetReservedBlocks()
        throws DeviceSecuritySequenceAccessException
    {
        PreparedStatement stmt = null;
        Connection connection = null;
        try {
            connection = JdbcManager.getInstance().getConnection();
            stmt = connection.prepareStatement(UPDATE_BLOCK_START);
            stmt.setInt(1, 0);
            stmt.setLong(2, _deviceId);
            int rowsUpdated = stmt.executeUpdate(); 
            if (rowsUpdated != 1) {
                throw new DeviceSecuritySequenceAccessException();
            }
        } catch (AGException e) {
            throw new DeviceSecuritySequenceAccessException(e);
        } catch (SQLException e) {
            throw new DeviceSecuritySequenceAccessException(e);
        } finally {
            JdbcManager.closeStatement(stmt);
            JdbcManager.closeConnection(connection);
        }
    }
}
