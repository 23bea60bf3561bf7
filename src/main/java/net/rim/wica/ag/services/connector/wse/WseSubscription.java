/*
 * Maps rows of the WSE_SUBSCR table to objects. Rows are written with JDBC, and single rows are
 * read by subscription id through a static cache shared by all instances. Each instance wraps a
 * WseSubscriptionData holder plus a _persisted flag that records whether a row is known to back
 * it. A new subscription is built with the three-id constructor, which either loads a matching row
 * or generates a secure id; create() then inserts it, and one of the complete() overloads later
 * updates it. Every write that touches a row drops that id's cache entry, so the next lookup by id
 * rereads the database. The static methods list, move, cancel, resume or delete groups of rows by
 * device and wiclet, and every method opens its own connection and closes the statement and
 * connection in a finally block.
 */
package net.rim.wica.ag.services.connector.wse;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.rim.wica.ag.base.cache.Cache;
import net.rim.wica.ag.base.cache.CacheBuilder;
import net.rim.wica.ag.base.cache.CacheKey;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.id.IDRealm;
import net.rim.wica.ag.base.jdbc.JdbcException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.services.cache.CacheIdentifier;
import net.rim.wica.ag.services.cache.CacheServiceFactory;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.secureid.SecureIdException;
import net.rim.wica.ag.services.security.secureid.SecureIdService;

/**
 * A WseSubscription represents a subscription for a device and wiclet instance.
 * The data associated with the subscription is recorded in the WSE_SUBSCR table.
 * <p/>
 * This class provides methods that allow the creation and removal of
 * subscriptions, as well as some plumbing accessors that expose the
 * details related to subscriptions.
 * <p/>
 * Note that a new subscription is persisted in the database only after it is
 * created using the method WseSubscription#create.
 */
public class WseSubscription {

	// SQL statement templates
	private static final String CREATE_SUBSCR = "insert into WSE_SUBSCR (SUBSCR_ID, WICLET_ID, DEVICE_ID, EXTERNAL_ID, MGMT_URL, " +
											    "MGMT_SOAP_ACTION, MGMT_USERNAME, MGMT_PASSWORD, DEVICE_SUBSCR_ID, " +
 												"IS_CANCELLED, EXPIRY, FLAGS, SUSPENDED_NOTIF_COUNT) values " +
   												"(?, ?, ?, 'NYA', ?, ?, ?, ?, ?, ?, ?, 0, ?)";

	/**
	 * Used by remove(). The update count is ignored, so an id with no row deletes nothing and
	 * raises no error.
	 */
	private static final String REMOVE_SUBSCR_BY_SUBSCR_ID           = "delete from WSE_SUBSCR where SUBSCR_ID=?";
	/**
	 * Used by removeSubscriptions(). Unlike the list queries it has no IS_CANCELLED filter, so
	 * cancelled rows of the pair are deleted too.
	 */
	private static final String REMOVE_SUBSCR_BY_DEVICE_ID_AND_WICLET_ID =
		"delete from WSE_SUBSCR where DEVICE_ID=? and WICLET_ID=?";

	/**
	 * Matches a row by id whatever its cancelled state. It is the only query run by
	 * SubscriptionDataCacheBuilder.
	 */
	private static final String SELECT_SUBSCR_BY_ID  = "select * from WSE_SUBSCR where SUBSCR_ID=?";
	/**
	 * Used by the three-id constructor. It also ignores IS_CANCELLED, so a cancelled row can be
	 * found and reloaded this way.
	 */
	private static final String SELECT_SUBSCR_BY_THREE_IDS =
			"select * from WSE_SUBSCR where WICLET_ID=? and DEVICE_ID=? and DEVICE_SUBSCR_ID=?";
	/**
	 * The IS_CANCELLED = 0 filter here and in the next three queries keeps cancelled rows out of
	 * every list result. The static invalidate(long, long) relies on these lists, which is why
	 * setCancelled invalidates around its update.
	 */
	private static final String SELECT_SUBSCR_ALL  = "select * from WSE_SUBSCR where IS_CANCELLED = 0";
	private static final String SELECT_SUBSCR_BY_WICLET_ID  = "select * from WSE_SUBSCR where WICLET_ID=? and IS_CANCELLED = 0";
	private static final String SELECT_SUBSCR_BY_DEVICE_ID  = "select * from WSE_SUBSCR where DEVICE_ID=?  and IS_CANCELLED = 0";
	private static final String SELECT_SUBSCR_BY_DEVCE_ID_AND_WICLET_ID =
			"select * from WSE_SUBSCR where DEVICE_ID=? and WICLET_ID=? and IS_CANCELLED = 0";

	/**
	 * The new wiclet id is bound first, then the device id and the old wiclet id that the WHERE
	 * clause matches.
	 */
	private static final String REPLACE_WICLET_ID =
			"update WSE_SUBSCR set WICLET_ID=? where DEVICE_ID=? and WICLET_ID=?";

	/**
	 * Parameters are url, username, password, external id and expiry, then the id for the WHERE
	 * clause. complete(String, String, Date) binds username and password to SQL NULL.
	 */
	private static final String UPDATE_SUBSCR_LONG  = "update WSE_SUBSCR set MGMT_URL=?, MGMT_USERNAME=?, MGMT_PASSWORD=?, " +
												 "EXTERNAL_ID=?, EXPIRY=? where SUBSCR_ID=?";
	/**
	 * Leaves MGMT_URL, MGMT_USERNAME and MGMT_PASSWORD as they were stored by create().
	 */
	private static final String UPDATE_SUBSCR_SHORT = "update WSE_SUBSCR set EXTERNAL_ID=?, EXPIRY=? where SUBSCR_ID=?";

	/**
	 * Applies to every row of a device and wiclet pair in one statement. It always zeroes
	 * SUSPENDED_NOTIF_COUNT, both when cancelling and when resuming.
	 */
	private static final String UPDATE_CANCELLED    = "update WSE_SUBSCR set IS_CANCELLED=?, SUSPENDED_NOTIF_COUNT=0 " +
													  "where DEVICE_ID=? and WICLET_ID=?";
	
	/**
	 * Adds one to the stored column, so the row's current value is used rather than the
	 * caller's in-memory copy.
	 */
	private static final String UPDATE_SUSPENDED_NOTIF_COUNT =
		"update WSE_SUBSCR set SUSPENDED_NOTIF_COUNT=SUSPENDED_NOTIF_COUNT+1 where SUBSCR_ID=?";

	/**
	 * Matches every row of a device and wiclet pair whatever its cancelled state.
	 */
	private static final String SELECT_SUBSCR_BY_DEVICE_ID_AND_WICLET_ID_ALL =
			"select * from WSE_SUBSCR where DEVICE_ID=? and WICLET_ID=?";
	
	//
	// Cache of the WSE Subscriptions
	//

	private static Cache<SubscriptionDataCacheKey, WseSubscriptionData> _subscriptionDataCache =
			CacheServiceFactory.getInstance().createCacheService().getCache(
					CacheIdentifier.SUBSCRIPTION_BY_ID_CACHE_REGION,
					new SubscriptionDataCacheBuilder());

	//
	// Instance fields
	//

	private WseSubscriptionData _data;
	/**
	 * Starts false. It becomes true when a row is loaded or inserted and false after remove().
	 * After complete() or incrementSuspendedNotificationsCount() it follows whether the UPDATE
	 * touched any row. It is held only in this object, so writes made through other instances or
	 * the static methods do not change it.
	 */
	private boolean _persisted;

	// The filter instance is not stored in the database, so it is only known
	// after #create has been called on this object; a subscription loaded
	// from the database has a null filter instance.
	private String _filterInstance;

	/**
	 * Creates a WseSubscription based upon a known WseSubscriptionData object.
	 *
	 * @param data the data for the subscription
	 */
	private WseSubscription(WseSubscriptionData data) {
		// Used by copy() and by the result-set reader. _persisted stays false unless the caller
		// sets it afterwards.
		_data = data;
	}

	/**
	 * Creates a WseSubscription based upon a subscriptionId with the
	 * subscription data retrieved from the cache.
	 *
	 * @param subscriptionId         the id of the subscription to retrieve
	 * @throws SubscriptionAccessException
	 * 		thrown if there is a problem creating the WseSubscription
	 */
	public WseSubscription(String subscriptionId) throws SubscriptionAccessException {
		// Any failure, including one raised by the cache lookup, is wrapped in
		// SubscriptionAccessException together with the requested id.
		try {
			SubscriptionDataCacheKey key = new SubscriptionDataCacheKey(subscriptionId);
			// The builder given to this shared cache returns null when no row has the id; that is
			// the case handled below.
			_data = _subscriptionDataCache.get(key);

			// Handle the case where a select returned nothing from the database.
			if(_data == null) {
				// A fresh holder gets only the id set below. Device, wiclet and the other fields
				// keep WseSubscriptionData's defaults, and create() would insert those defaults.
				_data = new WseSubscriptionData();
				_persisted = false;
			}
			else {
				_persisted = true;
			}

			// Runs in both branches, so getSubscriptionId() returns the requested id even when no
			// row was found.
			_data.setSubscriptionId(subscriptionId);
		}
		catch (Exception e) {
			throw new SubscriptionAccessException(e, subscriptionId);
		}
	}

	//
	// Cache related code
	//

	/**
	 * Given a CacheKey, return the associated WseSubscriptionData.
	 */
	private static class SubscriptionDataCacheBuilder
			implements CacheBuilder<SubscriptionDataCacheKey, WseSubscriptionData> {
		/**
		 * Reads one row by SUBSCR_ID into a new holder, or returns null when the query finds none.
		 * JdbcException and SQLException propagate to whoever invoked the builder.
		 */
		public WseSubscriptionData get(SubscriptionDataCacheKey key) throws JdbcException, SQLException {
			WseSubscriptionData data = null;
			PreparedStatement stmt = null;
			Connection connection  = null;
			try {
				connection  = JdbcManager.getInstance().getConnection();
				stmt = connection.prepareStatement(SELECT_SUBSCR_BY_ID);
				// The key's id binds the single parameter of SELECT_SUBSCR_BY_ID.
				stmt.setString(1, key.getSubscriptionID());
				ResultSet rs = stmt.executeQuery();

				// Currently handle the case where there is more than one entry by using the first one found
				boolean found = rs.next();
				// Only the first row is read. With several rows for the id, which one is used
				// depends on the order the database returns them in.
				if (found) {
					data = new WseSubscriptionData();

					// The id is taken from the key rather than the SUBSCR_ID column; the WHERE
					// clause makes the two equal.
					data.setSubscriptionId(key.getSubscriptionID());
					data.setWicletId(rs.getLong("WICLET_ID"));
					data.setDeviceId(rs.getLong("DEVICE_ID"));
					data.setExternalId(rs.getString("EXTERNAL_ID"));
					data.setMgmtUrl(rs.getString("MGMT_URL"));
					data.setDeviceSubscriptionId(rs.getString("DEVICE_SUBSCR_ID"));
					// Only a stored value of 1 counts as cancelled; 0 or any other number reads as
					// not cancelled.
					data.setCancelled(rs.getInt("IS_CANCELLED") == 1);
					// A NULL EXPIRY column gives a null expiry in the holder.
					data.setExpiry(rs.getTimestamp("EXPIRY"));
					data.setFlags(rs.getInt("FLAGS"));
					data.setMgmtUsername(rs.getString("MGMT_USERNAME"));
					data.setMgmtPassword(rs.getString("MGMT_PASSWORD"));
					data.setMgmtSoapAction(rs.getString("MGMT_SOAP_ACTION"));
					data.setSuspendedNotificationsCount(rs.getInt("SUSPENDED_NOTIF_COUNT"));
				}
			}
			finally {
				JdbcManager.closeStatement(stmt);
				JdbcManager.closeConnection(connection);
			}
			return data;
		}
	}

	/**
	 * The cache key used by the WseSubscription for storage.
	 */
	private class SubscriptionDataCacheKey implements CacheKey {

		private String _subscriptionID;

		/**
		 * Creates a key for the given subscription id.
		 *
		 * @param id the subscription id to be used as the key
		 */
		public SubscriptionDataCacheKey(String id) {
			_subscriptionID = id;
		}

		/**
		 * Gets the subscription id associated with this CacheKey.
		 *
		 * @return the subscription id
		 */
		public String getSubscriptionID() {
			return _subscriptionID;
		}

		/**
		 *
		 * @return the ID
		 */
		public String getID() {
			// Returns the same value as getSubscriptionID(), so both accessors of the key agree.
			return _subscriptionID;
		}
	}

	//
	// Constructors
	//

	/**
	 * Creates a WseSubscription for the given device subscription id, device and wiclet.
	 * If a matching row exists in the database, its data is loaded and the
	 * subscription is marked as persisted; otherwise a new subscription id is generated
	 * and the #create() method must be called to actually create the subscription.
	 *
	 * @param deviceSubscriptionId
	 * 		the device namespace subscription id
	 * @param deviceId
	 * 		the device id
	 * @param wicletId
	 * 		the wiclet id
	 * @throws SubscriptionAccessException
	 * 		indicates a problem with getting a new subscription.
	 */
	public WseSubscription(String deviceSubscriptionId, long deviceId, long wicletId)
		throws SubscriptionAccessException {
		// The three ids are set before the query because they are its parameters. They also remain
		// the object's ids when no row is found.
		_data = new WseSubscriptionData();
		_data.setDeviceSubscriptionId(deviceSubscriptionId);
		_data.setDeviceId(deviceId);
		_data.setWicletId(wicletId);

		// Look in the database for an existing row matching these values.
		// If we find one, then overwrite all of our attributes with it.
		PreparedStatement stmt = null;
		Connection    connection  = null;
		try {
			connection  = JdbcManager.getInstance().getConnection();
			// The WHERE clause order is wiclet, device, then device subscription id, and the
			// setters below follow it.
			stmt = connection.prepareStatement(SELECT_SUBSCR_BY_THREE_IDS);
			stmt.setLong(1, _data.getWicletId());
			stmt.setLong(2, _data.getDeviceId());
			stmt.setString(3, _data.getDeviceSubscriptionId());
			ResultSet rs = stmt.executeQuery();

			// Currently handle the case where there is more than one entry by using the first one found
			boolean found = rs.next();
			if (found) {
				// The three ids are not reread from the row; they already equal the row's values
				// because the WHERE clause matched them.
				_data.setSubscriptionId(rs.getString("SUBSCR_ID"));
				_data.setExternalId(rs.getString("EXTERNAL_ID"));
				_data.setMgmtUrl(rs.getString("MGMT_URL"));
				_data.setCancelled(rs.getInt("IS_CANCELLED") == 1);
				_data.setExpiry(rs.getTimestamp("EXPIRY"));
				_data.setFlags(rs.getInt("FLAGS"));
				_data.setMgmtUsername(rs.getString("MGMT_USERNAME"));
				_data.setMgmtPassword(rs.getString("MGMT_PASSWORD"));
				_data.setMgmtSoapAction(rs.getString("MGMT_SOAP_ACTION"));
				_data.setSuspendedNotificationsCount(rs.getInt("SUSPENDED_NOTIF_COUNT"));
				_persisted = true;
			} else {
				// When no row matches, a newly generated id is used and _persisted stays false
				// until create() inserts the row.
				_data.setSubscriptionId(generateSubscriptionId());
			}
		}
		catch (SQLException e) {
			// Both catch clauses wrap the failure with the wiclet, device and device subscription
			// ids so the subscription can be identified.
			throw new SubscriptionAccessException(e,_data.getWicletId(), _data.getDeviceId(), _data.getDeviceSubscriptionId() );
		}
		catch (AGException e) {
			throw new SubscriptionAccessException(e,_data.getWicletId(), _data.getDeviceId(), _data.getDeviceSubscriptionId() );
		}
		finally {
			JdbcManager.closeStatement(stmt);
			JdbcManager.closeConnection(connection);
		}
	}

	//
	// Public methods
	//
	
	/**
	 * Create data for a new subscription.
	 * This method will insert a new row in the WSE_SUBSCR table for the subscription.
	 *
	 * @param filterInstance
	 * 		the filter instance to which this subscription pertains. The filter instance
	 * 		is not stored in the database.
	 * @param mgmtUrl
	 * 		the url to which all messages should be posted
	 * @param mgmtSoapAction
	 * 		the soap action for messages posted to the mgmtUrl
	 * @param mgmtUsername
	 * 		the username to be used when authenticating messages posted to mgmtUrl
	 * 		null if no username will be supplied with the message
	 * @param mgmtPassword
	 * 		the password associated with authenticating messages posted to mgmtUrl
	 * 		null if no password will be supplied with the message.
	 * @param expiryDate
	 * 		the time at which the subscription should expire
	 * @throws SubscriptionAccessException
	 * 		thrown in case there is an error writing the subscription
	 */
	public void create(String filterInstance,
					   String mgmtUrl, String mgmtSoapAction, String mgmtUsername, String mgmtPassword,
					   Date expiryDate) throws SubscriptionAccessException {
		// The values are stored in the holder before the insert, so this object reflects them even
		// if the insert then fails.
		_filterInstance = filterInstance;
		_data.setMgmtUrl(mgmtUrl);
		_data.setMgmtSoapAction(mgmtSoapAction);
		_data.setMgmtUsername(mgmtUsername);
		_data.setMgmtPassword(mgmtPassword);
		_data.setExpiry(expiryDate);

		PreparedStatement stmt = null;
		Connection    connection  = null;
		try {
			connection  = JdbcManager.getInstance().getConnection();
			// Placeholders map as follows: 1 SUBSCR_ID, 2 WICLET_ID, 3 DEVICE_ID, 4 MGMT_URL, 5
			// MGMT_SOAP_ACTION, 6 MGMT_USERNAME, 7 MGMT_PASSWORD, 8 DEVICE_SUBSCR_ID, 9
			// IS_CANCELLED, 10 EXPIRY, 11 SUSPENDED_NOTIF_COUNT. EXTERNAL_ID and FLAGS are fixed
			// literals in the SQL text, and complete() later writes EXTERNAL_ID.
			stmt = connection.prepareStatement(CREATE_SUBSCR);
			// The insert reuses whatever id the constructor set, whether that id was generated or
			// loaded from an existing row.
			stmt.setString(1, _data.getSubscriptionId());
			stmt.setLong(2,_data.getWicletId());
			stmt.setLong(3,_data.getDeviceId());
			stmt.setString(4, _data.getMgmtUrl());
			stmt.setString(5, _data.getMgmtSoapAction());
			stmt.setString(6, _data.getMgmtUsername());
			stmt.setString(7, _data.getMgmtPassword());
			stmt.setString(8, _data.getDeviceSubscriptionId());	
			// true is stored as 1 and false as 0, matching the == 1 test used when rows are read
			// back. For an object made by copy() this flag and the count come from the source
			// subscription.
			stmt.setInt(9, _data.isCancelled() ? 1 : 0);
			
			// A null expiry date is bound as SQL NULL. Otherwise the Date's millisecond value is
			// carried unchanged into the Timestamp.
			Timestamp expiryTimestamp = null;
			if (expiryDate != null) {
				expiryTimestamp = new Timestamp(expiryDate.getTime());
			}

			stmt.setTimestamp(10, expiryTimestamp);
			stmt.setInt(11, _data.getSuspendedNotificationsCount());
			// The update count is not checked; reaching the next line only means the driver raised
			// no SQLException.
			stmt.executeUpdate();

			// Mark this subscription as being persisted in the DB.
			_persisted = true;
		}
		catch (SQLException e) {
			throw new SubscriptionAccessException(e,_data.getWicletId(), _data.getDeviceId(), _data.getDeviceSubscriptionId() );
		}
		catch (AGException e) {
			throw new SubscriptionAccessException(e,_data.getWicletId(), _data.getDeviceId(), _data.getDeviceSubscriptionId() );
		}
		finally {
			JdbcManager.closeStatement(stmt);
			JdbcManager.closeConnection(connection);
		}
	}

	/**
	 * Completes the subscription with the values provided by the app server.
	 * The management username and password are cleared.
	 * This method should only be called after a subscription is created using the method create
	 * (i.e. it assumes the subscription already exists in the database).
	 *
	 * @param externalId the app server's subscription id
	 * @param managementUrl the management URL provided by the app server
	 * @param expiryDate   the expiry date, possibly refreshed by the app server
	 * @throws SubscriptionAccessException  indicates an error while persisting this subscription
	 */
	public void complete(String externalId, String managementUrl, Date expiryDate) throws SubscriptionAccessException {
		// Update the database with the given values
		PreparedStatement stmt = null;
		Connection    connection  = null;
		try {
			connection  = JdbcManager.getInstance().getConnection();
			// Unlike create(), this method does not update the in-memory holder. getMgmtUrl(),
			// getExternalId() and getExpiry() on this object keep their old values; only objects
			// loaded after the invalidation below see the new ones.
			stmt = connection.prepareStatement(UPDATE_SUBSCR_LONG);
			stmt.setString(1, managementUrl);
			// Username and password are always cleared to SQL NULL, whatever create() stored.
			stmt.setNull(2, Types.VARCHAR);
			stmt.setNull(3, Types.VARCHAR);
			stmt.setString(4, externalId);

			Timestamp expiryTimestamp = null;
			if (expiryDate != null) {
				expiryTimestamp = new Timestamp(expiryDate.getTime());
			}

			stmt.setTimestamp(5, expiryTimestamp);
			// The row is matched only by subscription id, so this works only for an id that
			// already has a row.
			stmt.setString(6, _data.getSubscriptionId());

			int numRowsUpdated = stmt.executeUpdate();
			// If zero rows are updated, for example after remove(), _persisted becomes false even
			// though no exception is raised.
			_persisted = (numRowsUpdated > 0) ? true : false;

			// Drop the cached data so it is reloaded from the database.
			invalidate();
		}
		catch (SQLException e) {
			throw new SubscriptionAccessException(e,_data.getWicletId(), _data.getDeviceId(), _data.getDeviceSubscriptionId() );
		}
		catch (AGException e) {
			throw new SubscriptionAccessException(e,_data.getWicletId(), _data.getDeviceId(), _data.getDeviceSubscriptionId() );
		}
		finally {
			JdbcManager.closeStatement(stmt);
			JdbcManager.closeConnection(connection);
		}
	}

	/**
	 * Completes the subscription with the external id and expiry date provided by the app server.
	 * This method should only be called after a subscription is created using the method create
	 * (i.e. it assumes the subscription already exists in the database).
	 * <p/>
	 * Unlike the overloaded complete method, this method leaves the mgmt url,
	 * mgmt username and mgmt password untouched, and therefore should be used when an
	 * application server does not return them.
	 *
	 * @param externalId the app server's subscription id
	 * @param expiryDate the expiry date, possibly refreshed by the app server
	 * @throws SubscriptionAccessException indicates an error while persisting this subscription
	 */
	public void complete(String externalId, Date expiryDate) throws SubscriptionAccessException {

		// Update the database with the given values
		PreparedStatement stmt = null;
		Connection connection = null;
		try {
			connection = JdbcManager.getInstance().getConnection();
			// Binds the external id, expiry and subscription id in that order. The mgmt url and
			// credentials in the row stay as they were.
			stmt = connection.prepareStatement(UPDATE_SUBSCR_SHORT);
			stmt.setString(1, externalId);
			Timestamp expiryTimestamp = null;
			if (expiryDate != null) {
				expiryTimestamp = new Timestamp(expiryDate.getTime());
			}

			stmt.setTimestamp(2, expiryTimestamp);
			stmt.setString(3, _data.getSubscriptionId());

			int numRowsUpdated = stmt.executeUpdate();
			// As in the other overload, an update that touches no row clears _persisted without
			// raising an error.
			_persisted = (numRowsUpdated > 0) ? true : false;

			// Drop the cached data so it is reloaded from the database.
			invalidate();
		}
		catch (SQLException e) {
			throw new SubscriptionAccessException(e,_data.getWicletId(), _data.getDeviceId(), _data.getDeviceSubscriptionId() );
		}
		catch (AGException e) {
			throw new SubscriptionAccessException(e,_data.getWicletId(), _data.getDeviceId(), _data.getDeviceSubscriptionId() );
		}
		finally {
			JdbcManager.closeStatement(stmt);
			JdbcManager.closeConnection(connection);
		}
	}

	/**
	 * Increments the suspended notifications count for this subscription.
	 *
	 * @throws SubscriptionAccessException  indicates an error while incrementing count
	 */
	public void incrementSuspendedNotificationsCount() throws SubscriptionAccessException {
		// Update the database with the given values
		PreparedStatement stmt = null;
		Connection    connection  = null;
		try {
			connection  = JdbcManager.getInstance().getConnection();
			stmt = connection.prepareStatement(UPDATE_SUSPENDED_NOTIF_COUNT);
			// The database adds one to the row's stored count; this object's in-memory count is
			// raised by one as well.
			int newSuspendedNotificationsCount = _data.getSuspendedNotificationsCount() + 1;
			stmt.setString(1, _data.getSubscriptionId());

			int numRowsUpdated = stmt.executeUpdate();
			// The in-memory count changes only after executeUpdate returns, so a failed update
			// leaves it as it was. It still changes when zero rows matched.
			_data.setSuspendedNotificationsCount(newSuspendedNotificationsCount);
			_persisted = (numRowsUpdated > 0) ? true : false;

			// Drop the cached data so it is reloaded from the database.
			invalidate();
		}
		catch (SQLException e) {
			throw new SubscriptionAccessException(e,_data.getWicletId(), _data.getDeviceId(), _data.getDeviceSubscriptionId());
		}
		catch (AGException e) {
			throw new SubscriptionAccessException(e,_data.getWicletId(), _data.getDeviceId(), _data.getDeviceSubscriptionId());
		}
		finally {
			JdbcManager.closeStatement(stmt);
			JdbcManager.closeConnection(connection);
		}
	}

	/**
	 * Removes the subscription, both from the db and the cache.
	 *
	 * @throws SubscriptionAccessException
	 * 		thrown in case of an error while deleting the subscription
	 */
	public void remove() throws SubscriptionAccessException {
		PreparedStatement stmt = null;
		Connection    connection  = null;
		try {
			// Delete the subscription from the cache and the db.

			connection  = JdbcManager.getInstance().getConnection();
			stmt = connection.prepareStatement(REMOVE_SUBSCR_BY_SUBSCR_ID);
			stmt.setString(1, _data.getSubscriptionId());
			// The delete matches by id only. Its row count is ignored, so removing an id with no
			// row is not an error.
			stmt.executeUpdate();

			// Runs after the delete, so a later lookup by this id goes back to the database, finds
			// no row and gets null.
			invalidate();

			// Reached only if both the delete and the invalidation succeeded; on an exception
			// _persisted keeps its earlier value. _data is left intact, so the getters still
			// answer after removal.
			_persisted = false;
		}
		catch (SQLException e) {
			throw new SubscriptionAccessException(e,_data.getWicletId(), _data.getDeviceId(), _data.getDeviceSubscriptionId() );
		}
		catch (AGException e) {
			throw new SubscriptionAccessException(e,_data.getWicletId(), _data.getDeviceId(), _data.getDeviceSubscriptionId() );
		}
		finally {
			JdbcManager.closeStatement(stmt);
			JdbcManager.closeConnection(connection);
		}
	}
	
	
	
	/**
	 * Returns a non-persisted copy of this subscription with a newly generated
	 * subscription id. Only the device subscription id, device id, wiclet id,
	 * cancelled flag and suspended notifications count are copied.
	 * @return A copy of this subscription with a different subscription id.
	 * @throws SubscriptionAccessException The subscription data could not be copied.
	 */
	public WseSubscription copy() throws SubscriptionAccessException{
		// The new holder leaves out the external id, mgmt fields, expiry and flags, which keep
		// WseSubscriptionData's defaults until create() sets the mgmt values and expiry. The
		// filter instance is not carried over either.
		WseSubscriptionData data = new WseSubscriptionData();
		try {
			data.setSubscriptionId(generateSubscriptionId());
			data.setDeviceSubscriptionId(_data.getDeviceSubscriptionId());
			data.setDeviceId(_data.getDeviceId());
			data.setWicletId(_data.getWicletId());
			data.setCancelled(_data.isCancelled());
			data.setSuspendedNotificationsCount(_data.getSuspendedNotificationsCount());
		} catch (AGException e) {
			throw new SubscriptionAccessException(e,_data.getWicletId(), _data.getDeviceId(), _data.getDeviceSubscriptionId() );
		}
		// The private constructor leaves _persisted false, so the copy has no row until create()
		// is called on it.
		return new WseSubscription(data);
	}
	
	/**
	 * Creates a unique id for this subscription.
	 */
	private String generateSubscriptionId() throws SecureIdException {
		// The SecureIdService is obtained from the factory on every call, and ids are drawn from
		// the IDRealm.SUBSCRIPTION realm.
		SecurityServiceFactory securityFactory = SecurityServiceFactory.getInstance();
		SecureIdService secureIdService = securityFactory.createSecureIdService();

		return secureIdService.generateSecureId(IDRealm.SUBSCRIPTION);
	}

	/**
	 * Builds a key from the current subscription id and drops only that entry from the shared
	 * cache. Other entries and the database row are untouched.
	 */
	private void invalidate() {
		SubscriptionDataCacheKey key =
			new SubscriptionDataCacheKey(_data.getSubscriptionId());
		_subscriptionDataCache.invalidate(key);
	}

	/**
	 * Drops the cached data of every subscription of a device, wiclet pair, cancelled or not.
	 */
	private static void invalidateAll(Connection connection, long deviceId, long wicletId) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = connection.prepareStatement(SELECT_SUBSCR_BY_DEVICE_ID_AND_WICLET_ID_ALL);
			stmt.setLong(1, deviceId);
			stmt.setLong(2, wicletId);
			for (WseSubscription subscription : getSubscriptions(stmt.executeQuery())) {
				subscription.invalidate();
			}
		}
		finally {
			JdbcManager.closeStatement(stmt);
		}
	}

	/**
	 * Invalidates the cached data of all the non-cancelled subscriptions
	 * for a certain device, wiclet pair.
	 *
	 * @param deviceId the device id
	 * @param wicletId the wiclet id
	 * @throws SubscriptionAccessException thrown in case there is a low level problem
	 */
	private static void invalidate(long deviceId, long wicletId)
		throws SubscriptionAccessException {
		// Runs its own list query, which only returns non-cancelled rows. Cached entries of
		// cancelled subscriptions for the pair are therefore not dropped, and the callers order
		// their updates around this.
		Set<WseSubscription> subscriptions = 
			WseSubscription.getSubscriptions(deviceId,wicletId);
		// Each object found drops the entry for its own subscription id through the instance
		// invalidate().
		for(WseSubscription subscription:subscriptions) {
			subscription.invalidate();
		}
	}
	
	/**
	 * Returns the WseSubscriptions found in this ResultSet.
	 *
	 * @param rs the ResultSet containing 1 or more WSE Susbcriptions
	 *
	 * @return a set of WseSubscriptions
	 */
	private static Set<WseSubscription> getSubscriptions(ResultSet rs) throws SQLException {
		// Reads every remaining row. An empty result set gives an empty set, never null. The
		// caller owns the statement behind rs and closes it.
		Set<WseSubscription> result = new HashSet<WseSubscription>();

		while (rs.next()) {
			WseSubscriptionData data = new WseSubscriptionData();

			data.setSubscriptionId(rs.getString("SUBSCR_ID"));
			data.setWicletId(rs.getLong("WICLET_ID"));
			data.setDeviceId(rs.getLong("DEVICE_ID"));
			data.setExternalId(rs.getString("EXTERNAL_ID"));
			data.setMgmtUrl(rs.getString("MGMT_URL"));
			data.setDeviceSubscriptionId(rs.getString("DEVICE_SUBSCR_ID"));
			data.setCancelled(rs.getInt("IS_CANCELLED") == 1);
			data.setExpiry(rs.getTimestamp("EXPIRY"));
			data.setFlags(rs.getInt("FLAGS"));
			data.setMgmtUsername(rs.getString("MGMT_USERNAME"));
			data.setMgmtPassword(rs.getString("MGMT_PASSWORD"));
			data.setMgmtSoapAction(rs.getString("MGMT_SOAP_ACTION"));
			data.setSuspendedNotificationsCount(rs.getInt("SUSPENDED_NOTIF_COUNT"));

			WseSubscription s = new WseSubscription(data);
			// Set directly because the private constructor leaves it false; the private field is
			// reachable because this code is in the same class. Objects built here are not put
			// into the cache.
			s._persisted = true;
			result.add(s);
		}
		return result;
	}

	/**
	 * Gets all the non-cancelled subscriptions in the database.
	 *
	 * @return a set of all the non-cancelled subscriptions
	 *
	 * @throws SubscriptionAccessException thrown in case there is a low level problem
	 */
	public static Set<WseSubscription> getSubscriptions() throws SubscriptionAccessException {
		PreparedStatement stmt = null;
		Connection    connection  = null;
		Set<WseSubscription> result;
		try {
			connection  = JdbcManager.getInstance().getConnection();
			stmt = connection.prepareStatement(SELECT_SUBSCR_ALL);
			ResultSet rs = stmt.executeQuery();
			// The result set is fully read into objects before finally closes the statement and
			// connection, so the returned set does not depend on them.
			result = getSubscriptions(rs);
		}
		catch (SQLException e) {
			// Both catch clauses wrap the failure without ids, because no single subscription is
			// involved.
			throw new SubscriptionAccessException(e);
		}
		catch (AGException e) {
			throw new SubscriptionAccessException(e);
		}
		finally {
			JdbcManager.closeStatement(stmt);
			JdbcManager.closeConnection(connection);
		}
		return result;
	}

	/**
	 * Gets all the non-cancelled subscriptions in the database associated with the specified wicletId and deviceId.
	 *
	 * @param deviceId the device id
	 * @param wicletId the wiclet id
	 *
	 * @return a set of all the non-cancelled subscriptions for the specified wiclet and device
	 *
	 * @throws SubscriptionAccessException thrown in case there is a low level problem
	 */
	public static Set<WseSubscription> getSubscriptions(long deviceId, long wicletId)
			throws SubscriptionAccessException {
		PreparedStatement stmt = null;
		Connection    connection  = null;
		Set<WseSubscription> result;
		try {
			connection  = JdbcManager.getInstance().getConnection();
			// Binds the device first, then the wiclet, which is the order of the WHERE clause.
			stmt = connection.prepareStatement(SELECT_SUBSCR_BY_DEVCE_ID_AND_WICLET_ID);
			stmt.setLong(1, deviceId);
			stmt.setLong(2, wicletId);
			ResultSet rs = stmt.executeQuery();
			result = getSubscriptions(rs);
		}
		catch (SQLException e) {
			throw new SubscriptionAccessException(e);
		}
		catch (AGException e) {
			throw new SubscriptionAccessException(e);
		}
		finally {
			JdbcManager.closeStatement(stmt);
			JdbcManager.closeConnection(connection);
		}
		return result;
	}

	/**
	 *  Gets all the non-cancelled subscriptions in the database associated with the specified deviceId
	 *
	 * @param deviceId the device id
	 *
	 * @return a set of all the non-cancelled subscriptions for the specified device
	 *
	 * @throws SubscriptionAccessException thrown in case there is a low level problem
	 */
	public static Set<WseSubscription> getSubscriptionsByDeviceId(long deviceId)
			throws SubscriptionAccessException {
		PreparedStatement stmt = null;
		Connection    connection  = null;
		Set<WseSubscription> result;
		try {
			connection  = JdbcManager.getInstance().getConnection();
			// Only the device filter applies, so non-cancelled rows for every wiclet on the device
			// are returned.
			stmt = connection.prepareStatement(SELECT_SUBSCR_BY_DEVICE_ID);			
			stmt.setLong(1, deviceId);
			ResultSet rs = stmt.executeQuery();
			result = getSubscriptions(rs);
		}
		catch (SQLException e) {
			throw new SubscriptionAccessException(e);
		}
		catch (AGException e) {
			throw new SubscriptionAccessException(e);
		}
		finally {
			JdbcManager.closeStatement(stmt);
			JdbcManager.closeConnection(connection);
		}
		return result;
	}

	/**
	 * Returns all the non-cancelled subscriptions in the database associated with the specified wicletId.
	 *
	 * @param wicletId the wiclet id
	 *
	 * @return a set of all the non-cancelled subscriptions for the specified wicletId
	 *
	 * @throws SubscriptionAccessException thrown in case there is a low level problem
	 */
	public static Set<WseSubscription> getSubscriptionsByWicletId(long wicletId)
			throws SubscriptionAccessException {
		PreparedStatement stmt = null;
		Connection    connection  = null;
		Set<WseSubscription> result;
		try {
			connection  = JdbcManager.getInstance().getConnection();
			// Only the wiclet filter applies, so non-cancelled rows for that wiclet on every
			// device are returned.
			stmt = connection.prepareStatement(SELECT_SUBSCR_BY_WICLET_ID);
			stmt.setLong(1, wicletId);
			ResultSet rs = stmt.executeQuery();
			result = getSubscriptions(rs);
		}
		catch (SQLException e) {
			throw new SubscriptionAccessException(e);
		}
		catch (AGException e) {
			throw new SubscriptionAccessException(e);
		}
		finally {
			JdbcManager.closeStatement(stmt);
			JdbcManager.closeConnection(connection);
		}
		return result;
	}

	/**
	 * Replaces the wiclet id {@code wicletId} in a device's subscriptions
	 * with {@code newWicletId}.
	 *
	 * @param deviceId the device id
	 * @param wicletId the wiclet id which will be replaced in the param deviceId's subscriptions
	 * @param newWicletId the new wiclet id which will be set for these subscriptions
	 *
	 * @throws SubscriptionAccessException indicates low level problems
	 */
	public static void replaceWicetId(long deviceId, long wicletId, long newWicletId)
			throws SubscriptionAccessException
	{
		PreparedStatement stmt =   null;
		Connection connection  = null;
		try
		{
			connection  = JdbcManager.getInstance().getConnection();
			stmt = connection.prepareStatement(REPLACE_WICLET_ID);
			stmt.setLong(1, newWicletId);
			stmt.setLong(2, deviceId);
			stmt.setLong(3, wicletId);
			// Moves every row of the pair whatever its cancelled state. The update count is
			// ignored, so a pair with no rows changes nothing and raises no error.
			stmt.executeUpdate();

			// Uses newWicletId because after the update the rows can only be found under the new
			// id, while their cached entries, keyed by subscription id, still hold the old wiclet
			// id. Cancelled rows are found this way too.
			invalidateAll(connection, deviceId, newWicletId);
		}
		catch (SQLException e)
		{
			throw new SubscriptionAccessException(e);
		}
		catch (AGException e)
		{
			throw new SubscriptionAccessException(e);
		}
		finally
		{
			JdbcManager.closeStatement(stmt);
			JdbcManager.closeConnection(connection);
		}
	}

	/**
	 * Removes all the subscriptions associated with the specified wicletId and deviceId.
	 *
	 * @param deviceId the device that will use the subscriptions
	 * @param wicletId the wiclet being used
	 *
	 * @throws SubscriptionAccessException thrown in case there is a low level problem
	 */
	public static void removeSubscriptions(long deviceId, long wicletId)
			throws SubscriptionAccessException {
		PreparedStatement stmt = null;
		Connection    connection  = null;
		try {
			connection  = JdbcManager.getInstance().getConnection();
			// Binds the device first, then the wiclet, matching the WHERE clause of the delete.
			stmt = connection.prepareStatement(REMOVE_SUBSCR_BY_DEVICE_ID_AND_WICLET_ID);
			stmt.setLong(1, deviceId);
			stmt.setLong(2, wicletId);

			// Invalidate while the rows can still be found in the database.
			invalidateAll(connection, deviceId, wicletId);

			// Runs only after the invalidation has succeeded; if that lookup throws, nothing is
			// deleted.
			stmt.executeUpdate();
		}
		catch (SQLException e) {
			throw new SubscriptionAccessException(e);
		}
		catch (AGException e) {
			throw new SubscriptionAccessException(e);
		}
		finally {
			JdbcManager.closeStatement(stmt);
			JdbcManager.closeConnection(connection);
		}
	}


	/**
	 * Cancels the subscriptions by setting their cancelled flag and resetting their
	 * suspended notifications count. Cancelled subscriptions are kept in the database.
	 *
	 * @param deviceId the device id
	 * @param wicletId the wiclet being used on the specified device
	 */
	public static void cancelSubscriptions(long deviceId, long wicletId)
			throws SubscriptionAccessException  {
		// Sets IS_CANCELLED to 1 and SUSPENDED_NOTIF_COUNT to 0 on every row of the pair. Those
		// rows then disappear from the list queries.
		setCancelled(deviceId, wicletId, true);
	}

	/**
	 * Reinstates the subscriptions by clearing their cancelled flag and resetting their
	 * suspended notifications count.
	 *
	 * @param deviceId the device id
	 * @param wicletId the wiclet being used on the specified device
	 */
	public static void resumeSubscriptions(long deviceId, long wicletId)
			throws SubscriptionAccessException {
		// Sets IS_CANCELLED to 0 and SUSPENDED_NOTIF_COUNT to 0 on every row of the pair, so the
		// rows show up in the list queries again.
		setCancelled(deviceId, wicletId, false);
	}
	
	/**
	 * Sets the cancelled flag for subscriptions.
	 *
	 * @param deviceId the device id
	 * @param wicletId the wiclet being used on the specified device
	 * @param cancelled true to set the cancelled flag, false to clear it
	 *
	 * @throws SubscriptionAccessException thrown in case there is a low level problem
	 */
	private static void setCancelled(long deviceId, long wicletId, boolean cancelled)
			throws SubscriptionAccessException {
		PreparedStatement stmt = null;
		Connection    connection  = null;
		try {
			connection  = JdbcManager.getInstance().getConnection();
			stmt = connection.prepareStatement(UPDATE_CANCELLED);
			// true is stored as 1 and false as 0, matching the == 1 test used when rows are read
			// back.
			stmt.setInt(1, cancelled ? 1 : 0);
			stmt.setLong(2, deviceId);
			stmt.setLong(3, wicletId);

			// Only non-cancelled rows are found, so invalidate both before and after the update.
			invalidate(deviceId, wicletId);

			stmt.executeUpdate();

			// Catches rows the update has just made visible. When resuming a pair with one
			// cancelled row, the first pass finds nothing, the update clears the flag, and this
			// pass finds the row and drops its entry. When cancelling, the first pass does the
			// work and this one finds none.
			invalidate(deviceId, wicletId);
		}
		catch (SQLException e) {
			throw new SubscriptionAccessException(e);
		}
		catch (AGException e) {
			throw new SubscriptionAccessException(e);
		}
		finally {
			JdbcManager.closeStatement(stmt);
			JdbcManager.closeConnection(connection);
		}
	}


	//
	// plumbing methods
	//

	/**
	 * Gets the id for this subscription.
	 *
	 * @return the subscription id.
	 */
	public String getSubscriptionId() {
		return _data.getSubscriptionId();
	}

	/**
	 * Gets the device subscription id (as obtained by the device namespace) for this subscription.
	 * @return The device subscription id.
	 */
	public String getDeviceSubscriptionId(){
		return _data.getDeviceSubscriptionId();
	}

	/**
	 * Gets the wiclet id for this subscription.
	 *
	 * @return the wiclet id
	 */
	public long getWicletId() {
		return _data.getWicletId();
	}

	/**
	 * Gets the device id for this subscription.
	 *
	 * @return the device id
	 */
	public long getDeviceId() {
		return _data.getDeviceId();
	}

	/**
	 * Gets the external id for this subscription.
	 *
	 * @return the external id
	 */
	public String getExternalId() {
		return _data.getExternalId();
	}

	/**
	 * Gets the Management URL for this subscription.
	 *
	 * @return the Management URL
	 */
	public String getMgmtUrl() {
		return _data.getMgmtUrl();
	}

	/**
	 * Returns the SOAP action for the mgmtUrl for this
	 * subscription.
	 *
	 * @return the SOAP action for the mgmt Url
	 */
	public String getMgmtSoapAction()
	{
		return _data.getMgmtSoapAction();
	}

	/**
	 * Returns the username that the message should provide
	 * in the message sent to the app server
	 *
	 * @return the username
	 */
	public String getMgmtUsername()
	{
		return _data.getMgmtUsername();
	}

	/**
	 * Returns the password that the message should provide
	 * in the message sent to the app server
	 *
	 * @return the password
	 */
	public String getMgmtPassword()
	{
		// The three-argument complete() clears this column in the row, but the value here changes
		// only on objects loaded afterwards.
		return _data.getMgmtPassword();
	}


	/**
	 * Gets the expiry date and time for this subscription.
	 *
	 * @return the expiry date and time
	 */
	public Date getExpiry() {
		// Null when no expiry was given to create() or when the EXPIRY column was NULL.
		return _data.getExpiry();
	}

	/**
	 * Gets the filter instance to which this subscription pertains.
	 *
	 * @return the filter instance
	 */
	public String getFilterInstance() {
		// Null on any object that has not gone through create(), including objects made by copy()
		// or loaded by the static list methods.
		return _filterInstance;
	}

	/**
	 * Indicates if this object is backed by a row in the db
	 *
	 * @return true - this is a row in the DB
	 */
	public boolean isPersisted() {
		// Reflects only the calls made on this object. Rows changed through other objects or
		// through the static methods do not update it.
		return _persisted;
	}
	
	/**
	 * @return true if this subscription is cancelled.
	 */
	public boolean isSuspended() {
		// Returns the cancelled flag read from IS_CANCELLED. After cancelSubscriptions() it is
		// true only for objects loaded afterwards.
		return _data.isCancelled();
	}

	/**
	 * Tells how many suspended notifications exist at the AG.
	 * @return The number of suspended notifications pending this subscription. 
	 */
	public int getSuspendedNotificationsCount() {
		// Holds the value as loaded, or as last written by incrementSuspendedNotificationsCount()
		// on this object. Cancelling or resuming resets the row to 0 without changing objects
		// already in memory.
		return _data.getSuspendedNotificationsCount();
	}

}
