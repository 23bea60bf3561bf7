/*
 * Persists an encoded key store as one row of the DB_KEY_STORE table, found by NAME, and reads it
 * through a cache region that every instance shares. save writes the bytes in one transaction: it
 * updates the existing row, inserts one only when no row matched, and then drops the cached entry.
 * load reads through the cache, whose builder runs the SELECT and turns a missing row into a
 * default EncodedSecureStore. Entries are told apart only by store name, so providers created with
 * the same name read and invalidate the same entry.
 */
package net.rim.wica.ag.services.security.store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.rim.wica.ag.base.cache.Cache;
import net.rim.wica.ag.base.cache.CacheBuilder;
import net.rim.wica.ag.base.cache.CacheException;
import net.rim.wica.ag.base.cache.CacheKey;
import net.rim.wica.ag.base.jdbc.JdbcException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.services.cache.CacheIdentifier;
import net.rim.wica.ag.services.cache.CacheServiceFactory;

/**
 * A <code>DatabaseSecureStorePersistenceProvider</code> implements the persistence mechanism for a
 * <code>DatabaseSecureStore</code>.
 */
public class DatabaseSecureStorePersistenceProvider implements SecureStorePersistenceProvider {

  /**
   * The SQL statement to use to insert a row into the database that contains the DatabaseSecureStore.
   */
  private static final String INSERT = "insert into DB_KEY_STORE (KEY_STORE, NAME, TYPE) values " +
      "(?, ?, ?)";

  /**
   * The SQL statement to use to update a row in the DB_KEY_STORE table that contains the key store.
   */
  private static final String UPDATE = "update DB_KEY_STORE set KEY_STORE=? where NAME=?";

  /**
   * The SQL statement to use to retrieve a row in the DB_KEY_STORE table that contains the key store.
   */
  private static final String SELECT = "select * from DB_KEY_STORE where NAME=?";

  /**
   * Static, so all providers in the process share this one cache and its
   * DatabaseSecureStoreCacheBuilder.
   */
  private static Cache<DatabaseSecureStoreCacheKey, EncodedSecureStore>
      _databaseSecureStoreCache =
      CacheServiceFactory.getInstance()
          .createCacheService()
          .getCache(CacheIdentifier.DATABASE_SECURE_STORE_CACHE_REGION,
              new DatabaseSecureStoreCacheBuilder());

  /**
   * The name of the database key store.
   */
  private final String _name;

  /**
   * Create a new <code>DatabaseSecureStorePersistenceProvider</code> instance.
   *
   * @param name The name of the database key store.
   */
  public DatabaseSecureStorePersistenceProvider(String name) {
    _name = name;
  }

  /**
   * Save an <code>EncodedSecureStore</code> instance.
   *
   * @param encodedSecureStore The <code>EncodedSecureStore</code> to save.
   * @throws net.rim.wica.ag.services.security.store.SecureStoreAccessException
   *          If the database secure store cannot be saved.
   */
  public void save(EncodedSecureStore encodedSecureStore) throws SecureStoreAccessException {

    String secureStoreType = encodedSecureStore.getType();
    byte[] encodedSecureStoreBytes = encodedSecureStore.getBytes();

    PreparedStatement updateStmt = null;
    PreparedStatement insertStmt = null;
    Connection connection = null;
    // Boxed so that null can mean the original auto-commit setting was never read. If
    // getConnection or getAutoCommit fails, the finally block leaves the setting alone.
    Boolean autoCommit = null;
    try {
      connection = JdbcManager.getInstance().getConnection();
      autoCommit = connection.getAutoCommit();

      // With auto-commit off, the UPDATE and any following INSERT form one transaction, so a
      // failure between them is rolled back instead of leaving a half-finished save.
      connection.setAutoCommit(false);

      // First try to update the database secure store.
      updateStmt = connection.prepareStatement(UPDATE);
      updateStmt.setBytes(1, encodedSecureStoreBytes);
      updateStmt.setString(2, _name);

      // The UPDATE replaces only KEY_STORE, so TYPE keeps the value written when the row was
      // inserted. Zero rows updated means no row exists for this name yet, as on the first save of
      // a new store.
      int numRowsUpdated = updateStmt.executeUpdate();
      if (numRowsUpdated == 0) {
        // The database secure store was not updated.
        // Create the database secure store.
        insertStmt = connection.prepareStatement(INSERT);
        insertStmt.setBytes(1, encodedSecureStoreBytes);
        insertStmt.setString(2, _name);
        insertStmt.setString(3, secureStoreType);
        insertStmt.executeUpdate();
      }
      connection.commit();
    } catch (SQLException e) {
      // Every failure path rolls back before it rethrows. A rollback failure is swallowed so the
      // caller sees the original exception. SQL and JDBC failures are wrapped, while runtime
      // exceptions and errors are rethrown unchanged.
      if (connection != null) {
        try {
          connection.rollback();
        } catch (SQLException rollbackException) {
          // Nothing to do.
        }
      }
      throw new SecureStoreAccessException(e);
    } catch (JdbcException e) {
      if (connection != null) {
        try {
          connection.rollback();
        } catch (SQLException rollbackException) {
          // Nothing to do.
        }
      }
      throw new SecureStoreAccessException(e);
    } catch (RuntimeException e) {
      if (connection != null) {
        try {
          connection.rollback();
        } catch (SQLException rollbackException) {
          // Nothing to do.
        }
      }
      throw e;
    } catch (Error e) {
      if (connection != null) {
        try {
          connection.rollback();
        } catch (SQLException rollbackException) {
          // Nothing to do.
        }
      }
      throw e;
    } finally {
      // The caller's auto-commit mode is restored before the connection is closed, on success and
      // on failure alike.
      if (connection != null && autoCommit != null) {
        try {
          connection.setAutoCommit(autoCommit.booleanValue());
        } catch (SQLException e) {
          // Nothing to do.
        }
      }
      JdbcManager.closeStatement(updateStmt);
      JdbcManager.closeStatement(insertStmt);
      JdbcManager.closeConnection(connection);
    }
    // Reached only after a successful commit, because every catch block rethrows. The next load
    // then reads the new row instead of cached bytes.
    DatabaseSecureStoreCacheKey key = new DatabaseSecureStoreCacheKey(_name);
    _databaseSecureStoreCache.invalidate(key);
  }

  /**
   * Load an <code>EncodedSecureStore</code> instance.
   *
   * @return The <code>EncodedSecureStore</code> that was loaded.
   * @throws net.rim.wica.ag.services.security.store.SecureStoreAccessException
   *          If the database secure store cannot be loaded.
   */
  public EncodedSecureStore load() throws SecureStoreAccessException {
    try {
      DatabaseSecureStoreCacheKey key = new DatabaseSecureStoreCacheKey(_name);
      // get the EncodedSecureStore; this will cause it to be loaded if necessary
      return (_databaseSecureStoreCache.get(key));
    }
    catch(CacheException e) {
      // A failure inside the builder arrives as the CacheException's cause. A
      // SecureStoreAccessException is rethrown unchanged so callers see the original; any other
      // cause is wrapped in a new one.
      Throwable cause = e.getCause();
      if(cause instanceof SecureStoreAccessException) {
        throw ((SecureStoreAccessException) cause);
      }
      else {
        throw new SecureStoreAccessException(cause);
      }
    }
  }

  /**
   * Represents a cache key for a data cached object.
   */
  private static class DatabaseSecureStoreCacheKey implements CacheKey {

    private final String _name;
    
    /**
     * Creates a new cache key.
     *
     * @param name The unique name of the database key store.
     */
    public DatabaseSecureStoreCacheKey(String name) {
      _name = name;
    }

    /**
     * Obtains the name of the database key store.
     *
     * @return The name of the database key store.
     */
    public String getName() {
      return _name;
    }
    
    /**
     * @inheritDoc
     */
    public String getID() {
      // Returns the same value as getName, so the key store name alone identifies an entry.
      return _name;
    }
  }

  /**
   * Builder class for a database key store cache.
   */
  private static class DatabaseSecureStoreCacheBuilder implements CacheBuilder
      <DatabaseSecureStoreCacheKey, EncodedSecureStore> {

    /**
     * @inheritDoc
     */
    public EncodedSecureStore get(DatabaseSecureStoreCacheKey key)
        throws SecureStoreAccessException {

      PreparedStatement stmt = null;
      Connection connection = null;
      String name = key.getName();
      try {
        connection = JdbcManager.getInstance().getConnection();

        // Look up the database key store by name.
        stmt = connection.prepareStatement(SELECT);
        stmt.setString(1, name);
        ResultSet rs = stmt.executeQuery();
        EncodedSecureStore encodedSecureStore;
        if(rs.next()) {
          // Columns are read by position, column 1 as the encoded bytes and column 3 as the type,
          // so this relies on the column order of DB_KEY_STORE.
          byte[] encodedSecureStoreBytes = rs.getBytes(1);
          rs.getString(2);
          String secureStoreType = rs.getString(3);
          encodedSecureStore = new EncodedSecureStore(secureStoreType, encodedSecureStoreBytes);
        }
        else {
          // When no row has this name, the result is the default JCEKS store with no bytes.
          // KeyStoreSecureStore.load turns that into a new empty key store, not an error.
          encodedSecureStore = new EncodedSecureStore();
        }
        return encodedSecureStore;
      }
      catch(SQLException e) {
        throw new SecureStoreAccessException(e);
      }
      catch(JdbcException e) {
        throw new SecureStoreAccessException(e);
      }
      finally {
        JdbcManager.closeStatement(stmt);
        JdbcManager.closeConnection(connection);
      }
    }
  }
}
