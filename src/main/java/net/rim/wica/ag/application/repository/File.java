/*
 * Loads, replaces and removes rows of the REPOSITORY table, which hold content keyed by URI, and
 * wraps each row as a mutable object. The constructor reads a row once and records whether it was
 * found. The setters change only memory until save() rewrites the row as a delete followed by an
 * insert in one transaction. Every database call takes its own connection from JdbcManager and
 * closes it before returning. Both SQL and framework errors surface as
 * RepositoryFileAccessException, and a compact XOR digest of the content can also be produced.
 */
package net.rim.wica.ag.application.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.util.Base64;

/**
 * A Class for handling the Repository files
 * 
 */
public class File {

    private static final String CREATE_FILE =
        "insert into REPOSITORY (URI, CONTENT_TYPE, CONTENT, CREATION_TIME) "
        + "values (?, ?, ?, ?)";

    private static final String REMOVE_FILE =
        "delete from REPOSITORY where URI=?";

    private static final String SELECT_FILE =
        "select * from REPOSITORY where URI=?";

    /**
     * Number of bytes in the digest produced by getContentHash(); content bytes fold into it
     * cyclically.
     */
    private static final int CONTENT_HASH_LENGTH = 8;

    /**
     * Only the constructor sets this flag; save() and delete() do not change it.
     */
    private boolean _found;
    private String _uri;
    private String _contentType;
    private byte[] _content;
    private Date _creationDate;


    /**
     * Create a new File.
     *
     * @param uri The logical location of the file.
     * @throws RepositoryFileAccessException
     */
    public File(String uri) throws RepositoryFileAccessException {

        Connection connection = null;
        PreparedStatement stmt = null;

        try {
            connection = JdbcManager.getInstance().getConnection();

            stmt = connection.prepareStatement(SELECT_FILE);
            stmt.setString(1, uri);

            ResultSet rs = stmt.executeQuery();
            // Only the first matching row is read, and its columns are picked by name from the
            // select-all query.
            _found = rs.next();

            if (_found) {
                _uri = rs.getString("URI");
                _contentType = rs.getString("CONTENT_TYPE");
                _content = rs.getBytes("CONTENT");
                _creationDate = rs.getTimestamp("CREATION_TIME");
            } else {
                // On a miss the requested URI is kept so that save() can insert it, while content
                // type, content and creation date stay null.
                _uri = uri;
            }

        } catch (SQLException e) {
            // Failures from the query and from JdbcManager are both wrapped with their cause, and
            // the statement and connection are closed in the finally block either way.
            throw new RepositoryFileAccessException(e);
        } catch (AGException e) {
            throw new RepositoryFileAccessException(e);
        } finally {
            JdbcManager.closeStatement(stmt);
            JdbcManager.closeConnection(connection);
        }
    }

    /**
     * Indicates whether the file actually exists in the database.
     *
     * @return
     */
    public boolean exists() {
        return _found;
    }

    /**
     * Save the content of this file to the database. This File must reference
     * a valid repository entry or the file must be new (the uri does not exist
     * in the database). If this object does not reference a valid repository
     * entry, then a new row is inserted.
     *
     * @return True if this object represents a new file. False otherwise.
     * @throws RepositoryFileAccessException
     */
    public boolean save() throws RepositoryFileAccessException {

        Connection connection = null;
        // Starts as true so that, if reading the setting fails, the finally block restores the
        // JDBC default.
        boolean autoCommit = true;
        PreparedStatement deleteStmt = null;
        PreparedStatement insertStmt = null;

        boolean newFile;

        try {
            connection = JdbcManager.getInstance().getConnection();

            // Disable auto commit so we can execute the delete and insert as a
            // single transaction
            autoCommit = connection.getAutoCommit();
            connection.setAutoCommit(false);

            deleteStmt= connection.prepareStatement(REMOVE_FILE);
            deleteStmt.setString(1, _uri);

            // Because the row is replaced by a delete and then an insert, a deleted count of 0
            // marks a new URI. An existing row gives a count of 1, so save() returns false.
            int rowsDeleted = deleteStmt.executeUpdate();
            newFile = (rowsDeleted == 0);

            insertStmt = connection.prepareStatement(CREATE_FILE);
            insertStmt.setString(1, _uri);
            insertStmt.setString(2, _contentType);
            insertStmt.setBytes(3, _content);

            // The stored creation time is reset to now on every save, while the in-memory creation
            // date keeps the value the constructor loaded.
            long currentDate = (new Date()).getTime();
            insertStmt.setTimestamp(4, new Timestamp(currentDate));
            insertStmt.executeUpdate();

            // Committing here makes the delete and the insert visible together; a failure before
            // this point leaves the old row in place after rollback.
            connection.commit();

        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException se) {
                    // nothing more we can do...
                }
            }
            throw new RepositoryFileAccessException(e);
        } catch (AGException e) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException se) {
                    // nothing more we can do...
                }
            }
            throw new RepositoryFileAccessException(e);
        } finally {
            // Restores the connection's original auto-commit mode before closing it, whether the
            // transaction succeeded or not.
            if (connection != null) {
                try {
                    connection.setAutoCommit(autoCommit);
                } catch (SQLException se) {
                    // nothing to do here...
                }
            }
            JdbcManager.closeStatement(deleteStmt);
            JdbcManager.closeStatement(insertStmt);
            JdbcManager.closeConnection(connection);
        }
        return newFile;

    }

    /**
     * This method delete the file with the specified URI.
     *
     * @param uri The logical location of the file.
     * @return boolean true if the file was deleted.
     * @throws RepositoryFileAccessException
     */
    public static boolean delete(String uri)
        throws RepositoryFileAccessException {

        Connection connection = null;
        PreparedStatement stmt = null;
        boolean deleted;

        try {
            connection = JdbcManager.getInstance().getConnection();

            stmt= connection.prepareStatement(REMOVE_FILE);
            stmt.setString(1, uri);

            int rowsUpdated = stmt.executeUpdate();
            // A URI that has no row yields false rather than an error.
            deleted = (rowsUpdated > 0);

        } catch (SQLException e) {
            throw new RepositoryFileAccessException(e);
        } catch (AGException e) {
            throw new RepositoryFileAccessException(e);
        } finally {
            JdbcManager.closeStatement(stmt);
            JdbcManager.closeConnection(connection);
        }

        return deleted;
    }

    /**
     * Get the contentType associated with this file.
     *
     * @return
     */
    public String getContentType() {
        return _contentType;
    }

    /**
     * Set the contentType to be associated with this file.
     *
     * @param contentType
     */
    public void setContentType(String contentType) {
        _contentType = contentType;
    }

    /**
     * Get the content this file.
     *
     * @return
     */
    public byte[] getContent() {
        return _content;
    }

    /**
     * Set the content to be associated with this file.
     *
     * @param content
     */
    public void setContent(byte[] content) {
        _content = content;
    }

    /**
     * Get the uri associated with this file DB entry.
     *
     * @return _uri
     */
    public String getUri() {
        return _uri;
    }

    /**
     * Get the creation date that is associated with this file DB entry.
     *
     * @return _creationDate
     */
    public Date getCreationDate() {
        return _creationDate;
    }

    /**
     * Return a Base64-encoded 8-byte XOR checksum of the contents of the file,
     * or "0" if there is no content.
     *
     * @return the content hash
     */
    public String getContentHash() {
        String contentHashString = "0";

        if(_content != null) {
            byte[] contentHash = new byte[CONTENT_HASH_LENGTH];
            // Byte i is XORed into slot i mod 8. With 10 bytes, bytes 8 and 9 fold into slots 0
            // and 1, and content shorter than 8 bytes leaves the remaining slots zero.
            for(int i = 0; i < _content.length; i++) {
                contentHash[i % CONTENT_HASH_LENGTH] ^= _content[i];
            }
            // The 8-byte digest is Base64-encoded so it can be returned as text.
            contentHashString = Base64.encode(contentHash);
        }
        return contentHashString;
    }
}
