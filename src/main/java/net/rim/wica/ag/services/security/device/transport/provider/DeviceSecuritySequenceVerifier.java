/*
 * Rejects repeated or too-old incoming sequence ids for one device, using a 64-id sliding window
 * whose bitmap and start are kept in the device's DEVICE_SEC_SEQ_INFO row. The constructor loads
 * the window. verify() checks and marks an id in memory through verifyWindow() and writes the
 * window back only on every ninth call, so up to eight recent updates live only in memory between
 * writes. reset() clears the stored row first and then the in-memory state. Public methods are
 * synchronized on the instance.
 */
package net.rim.wica.ag.services.security.device.transport.provider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;

public class DeviceSecuritySequenceVerifier {
    private static final String GET_SEQUENCE_ID_WINDOW = "select IN_SEQ_ID_WINDOW, " +
        "IN_SEQ_ID_WINDOW_START from DEVICE_SEC_SEQ_INFO where DEVICE_ID=?";
    private static final String UPDATE_SEQUENCE_ID_WINDOW = "update DEVICE_SEC_SEQ_INFO " +
        "set IN_SEQ_ID_WINDOW=?, IN_SEQ_ID_WINDOW_START=? where DEVICE_ID=?";
    
    private static final int WINDOW_SIZE = 64;
    private static final int MAX_NUM_NON_STORED_VERIFICATIONS = 8;
    
    private long _deviceId; 
    /**
     * Bit k stands for id _windowStart + 63 - k.
     */
    private long _window;
    /**
     * Lowest id the window still covers; ids below it are always rejected.
     */
    private int _windowStart;
    /**
     * Calls since the last write-back, whether or not they were accepted.
     */
    private int _numNonStoredVerifications;

    public DeviceSecuritySequenceVerifier(long deviceId)
        throws DeviceSecuritySequenceAccessException
    {

        _deviceId = deviceId;
        loadSequenceIdWindow();
        _numNonStoredVerifications = 0;
    }

    public synchronized boolean verify(int sequenceId)
        throws DeviceSecuritySequenceAccessException
    {
        boolean verified = verifyWindow(sequenceId);
        // Rejected ids count as well. The counter passes 8 on the ninth call, which stores the
        // window and restarts the count. If the store throws, the count is kept and the following
        // call tries again. The caller then gets the exception instead of the result, even though
        // the in-memory window already includes this id.
        _numNonStoredVerifications++;
        if (_numNonStoredVerifications > MAX_NUM_NON_STORED_VERIFICATIONS) {
            storeSequenceIdWindow();
            _numNonStoredVerifications = 0;
        }
        return verified;
    }
    
    public synchronized void reset()
        throws DeviceSecuritySequenceAccessException
    {
        resetSequenceIdWindow();
        _window = 0;
        _windowStart = 0;
        _numNonStoredVerifications = 0;
    }

    // Sliding-window replay check: each bit of _window marks a sequence id already seen,
    // with the lowest bit standing for the window end.
    private boolean verifyWindow(int sequenceId) {
        boolean verified = false;
        // An id past the window end slides the window forward and is always accepted. From start
        // 0, id 70 gives end 63 and shift 7. The bitmap moves left by 7, bit 0 marks 70, and the
        // window now covers 7..70.
        if (sequenceId >= (_windowStart + WINDOW_SIZE)) {
            int windowEnd = _windowStart + WINDOW_SIZE - 1;
            int shiftDistance = sequenceId - windowEnd;
            // Java uses only the low six bits of a long shift distance, so shifting by 64 would
            // leave the bitmap unchanged. Jumps of 64 or more must therefore clear it explicitly.
            _window = (shiftDistance >= WINDOW_SIZE) ? 0 : (_window << shiftDistance);
            _window |= 1;
            _windowStart = _windowStart + shiftDistance;
            verified = true;
        } else if (sequenceId >= _windowStart) {
            int windowEnd = _windowStart + WINDOW_SIZE - 1;
            int shiftDistance = windowEnd - sequenceId;
            long mark = 1l << shiftDistance;
            verified = ((_window & mark) == 0);
            if (verified) {
                _window |= mark;
            }
        }

        return verified;
    }

    private void loadSequenceIdWindow()
        throws DeviceSecuritySequenceAccessException
    {
        PreparedStatement stmt = null;
        Connection connection = null;
        try {
            connection = JdbcManager.getInstance().getConnection();
            stmt = connection.prepareStatement(GET_SEQUENCE_ID_WINDOW);
            stmt.setLong(1, _deviceId);
            ResultSet rs = stmt.executeQuery();
            // Without a stored row for the device, construction fails.
            if (!rs.next()) {
                throw new DeviceSecuritySequenceAccessException();
            }
            _window = rs.getLong(1);
            _windowStart = rs.getInt(2);
        } catch (AGException e) {
            throw new DeviceSecuritySequenceAccessException(e);
        } catch (SQLException e) {
            throw new DeviceSecuritySequenceAccessException(e);
        } finally {
            JdbcManager.closeStatement(stmt);
            JdbcManager.closeConnection(connection);
        }
    }

    private void storeSequenceIdWindow()
        throws DeviceSecuritySequenceAccessException
    {
        PreparedStatement stmt = null;
        Connection connection = null;
        try {
            connection = JdbcManager.getInstance().getConnection();
            stmt = connection.prepareStatement(UPDATE_SEQUENCE_ID_WINDOW);
            stmt.setLong(1, _window);
            stmt.setInt(2, _windowStart);
            stmt.setLong(3, _deviceId);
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

    private void resetSequenceIdWindow()
        throws DeviceSecuritySequenceAccessException
    {
        PreparedStatement stmt = null;
        Connection connection = null;
        try {
            connection = JdbcManager.getInstance().getConnection();
            stmt = connection.prepareStatement(UPDATE_SEQUENCE_ID_WINDOW);
            stmt.setLong(1, 0l);
            stmt.setInt(2, 0);
            stmt.setLong(3, _deviceId);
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
