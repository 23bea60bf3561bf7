/*
 * Stores and queries application records and their wiclet bundles, signer blobs and mappings in a
 * relational store over plain JDBC. Each public method takes its own connection from JdbcManager,
 * and the methods that write turn auto-commit off, do several statements in one transaction, and
 * then restore the connection's earlier auto-commit mode. The read paths all go through one join
 * query and getWiclets, which folds the joined rows into Wiclet objects. Version strings are split
 * into three integer columns by toDigitVersion, so lookups and comparisons work on numbers, not on
 * text.
 */
package net.rim.wica.ag.services.application.depot;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.MappingNotFoundException;
import net.rim.wica.ag.services.application.MappingStoreException;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.application.WicletDuplicateException;
import net.rim.wica.ag.services.application.WicletMapping;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.lifecycle.LifecycleConstants;
import net.rim.wica.ag.services.security.pki.Signer;

/**
 * Holds no state between calls: every public method opens its own connection and closes it before
 * returning, so one instance can be reused freely.
 */
public class ApplicationDepot {

    //for application
    private static final String CREATE_APP = "insert into APPLICATION "
            + "(APP_ID, APP_URI, LOCALE, VER_D, VER_M, VER_F, PROVISION_DATE, NAME, VENDOR, TYPE,DESCRIPTION,IS_MULTI_DOMAIN,IS_ENDORSED) " +
              "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    //for wiclet
    private static final String CREATE_WICLET = "insert into WICLET "
            + "(WICLET_ID, BUNDLE, MIN_RE_VER) values (?, ?, ?)";

    /**
     * Used both to attach a bundle to an existing wiclet row and, with a null bundle, to clear it.
     */
    private static final String UPDATE_WICLET_BUNDLE =
            "update WICLET set BUNDLE = ? where WICLET_ID = ?";

    private static final String DELETE_DEVICE_WICLET_BY_WICLET =
            "delete from DEVICE_WICLET where WICLET_ID = ?";

    /**
     * Inner-joins WICLET to APPLICATION on the shared id and left-outer-joins APPLICATION_SIGNER,
     * so an application without signers still yields one row with null signer columns. An
     * application with several signers yields one row per signer. The column order here is the
     * column order that getWiclets reads by index, 1 through 17.
     */
    private static final String SELECT_WICLET_DETAIL = "select a.APP_ID, a.APP_URI, a.VER_D, a.VER_M, a.VER_F," +
            " a.PROVISION_DATE, a.LOCALE, a.NAME, a.VENDOR, a.TYPE,a.DESCRIPTION,a.IS_MULTI_DOMAIN,a.IS_ENDORSED," +
            "w.BUNDLE,w.MIN_RE_VER, ws.SIGNER_INFO_TYPE, ws.SIGNER_INFO " +
            "from WICLET w, APPLICATION a left outer join APPLICATION_SIGNER ws on a.APP_ID=ws.APP_ID where a.APP_ID=w.WICLET_ID ";

    //for app signer
    private static final String ADD_APP_SIGNER = "insert into APPLICATION_SIGNER "
            + "(APP_ID, SIGNER_INFO_TYPE, SIGNER_INFO) values (?, ?, ?)";

    private static final String DELETE_APP_SIGNER = "delete from APPLICATION_SIGNER "
            + "where APP_ID = ?";

    private static final String GET_WICLET_DETAIL = SELECT_WICLET_DETAIL +
            " and w.WICLET_ID = ? ";

    /**
     * Matches URI and locale case-insensitively; callers must pass lower-case values, since only
     * the column side is lowered.
     */
    private static final String GET_WICLET_BY_ALL = SELECT_WICLET_DETAIL +
            " and lower(a.APP_URI) = ? and a.VER_D = ? and a.VER_M = ? and a.VER_F = ? and lower(a.LOCALE) = ?";

    private static final String GET_WICLET_BY_URI_VER = SELECT_WICLET_DETAIL +
            " and lower(a.APP_URI) = ? and a.VER_D = ? and a.VER_M = ? and a.VER_F = ?";

    /**
     * Keeps major and minor exact and accepts any fix number at or above the requested one; the
     * highest match is chosen in Java, not by the query.
     */
    private static final String GET_WICLET_COMPATIBLE = SELECT_WICLET_DETAIL +
            " and lower(a.APP_URI) = ? and a.VER_D = ? and a.VER_M = ? and a.VER_F >= ?";

    /**
     * The '!' escape lets callers put "!_" in the pattern to match a literal underscore instead of
     * any single character.
     */
    private static final String GET_WICLET_BY_URI = SELECT_WICLET_DETAIL +
            " and lower(a.APP_URI) like ?  {escape '!'}";

    private static final String GET_WICLET_BY_NAME = SELECT_WICLET_DETAIL +
            " and lower(a.NAME) like ?  {escape '!'}";

    private static final String GET_ALL_WICLETS = SELECT_WICLET_DETAIL;
    
    /**
     * Filters on the TYPE value 2, otherwise the same columns and join as every other lookup.
     */
    private static final String GET_BROWSER_PUSH_APPLICATIONS = SELECT_WICLET_DETAIL +
            " and a.TYPE = 2";

    private static final String GET_NUM_OF_ALL_WICLETS =
        "select count(WICLET_ID) from WICLET ";

    private static final String GET_NUM_OF_APPS =
        "select count(APP_ID) from APPLICATION ";

    private static final String DELETE_APP =
       "delete from APPLICATION where APP_ID = ?";

    private static final String GET_APP_QUARANTINED =
       "select IS_QUARANTINED from APPLICATION where APP_ID = ?";

    /**
     * Lists the distinct versions of a URI that have at least one DEVICE_WICLET row, highest
     * version first.
     */
    private static final String FIND_WICLET_VERSION =
        "select distinct VER_D, VER_M, VER_F from APPLICATION a, DEVICE_WICLET dw " +
        "where a.APP_ID = dw.WICLET_ID and lower(a.APP_URI) = ? " +
        "order by a.VER_D desc, a.VER_M desc, a.VER_F desc";

    /**
     * Appended to the exact-match lookups so that rows come back in URI order.
     */
    private static final String ORDER_BY_WICLET_URI = " order by a.APP_URI";

    public Wiclet createWiclet(
        long id,
        String uri,
        String version,
        String locale,
        String vendor,
        String name,
        byte[] wirelessBundle,
        Set<Signer> signers,
        String dedicatedURL,
        WicletMapping wm
    ) throws SQLException, WicletDuplicateException, MappingStoreException {
        // Adds or completes an application in a single transaction. If no row matches the URI,
        // version and locale, new APPLICATION and WICLET rows are written with the given id. If a
        // matching row exists without a bundle, that row is reused: its id replaces the given one,
        // the bundle is attached, and old signers and connector mappings are cleared before new
        // ones are written. A matching row that already has a bundle raises
        // WicletDuplicateException.
        Connection conn = null;
        PreparedStatement pStmt = null;
        Wiclet w = null;
        boolean autoCommit = true;
        try {
            conn = getConnection();
            // The original mode is saved so that the finally block can put the connection back
            // exactly as it came.
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            pStmt = conn.prepareStatement(GET_WICLET_BY_ALL + ORDER_BY_WICLET_URI);
            // Locale is non-null here in effect, because the query has five placeholders; a null
            // locale would leave the fifth one unbound.
            w = findWiclet(pStmt, uri, version, locale);
            if (w == null) {
                //the application itself is not in the back end
                JdbcManager.closeStatement(pStmt);
                pStmt = conn.prepareStatement(CREATE_APP);
                pStmt.setLong(1, id);
                pStmt.setString(2, uri);
                pStmt.setString(3, locale);
                // A version of "2.5" gives {2, 5, 0}; a null version gives the default {1, 0, 0}.
                int[] dmf = toDigitVersion(version);
                pStmt.setInt(4, dmf[0]);
                pStmt.setInt(5, dmf[1]);
                pStmt.setInt(6, dmf[2]);
                pStmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
                pStmt.setString(8, name);
                if (vendor != null) {
                    pStmt.setString(9, vendor);
                } else {
                    pStmt.setNull(9, Types.VARCHAR);
                }
                // With no mapping, the type falls back to Constants.APPLICATION_TYPE_RE and the
                // row is stored as single-domain.
                pStmt.setInt(10, wm == null ? Constants.APPLICATION_TYPE_RE : wm.getApplicationType());
                // The description is always stored as an empty string on create.
                pStmt.setString(11, "");
                pStmt.setBoolean(12, wm != null && wm.isMultiDomain());
                // The endorsed flag is true whenever a signer set is passed, even an empty one.
                pStmt.setBoolean(13, signers != null);
                pStmt.executeUpdate();
                createWicletExt(conn, id, wirelessBundle, wm == null ? null : wm.getDependentReVersion());
            } else {
                //if the application is already in back end then,
                //1. if it already has wireless bundle,
                //then the application is already deployed onto the back end.
                if (w.getWirelessBundle() != null) {
                    // A stored bundle means the application was already fully deployed, so a
                    // second upload is refused and the transaction is rolled back in the catch
                    // below.
                    throw new WicletDuplicateException(w.getWicletID());
                }
                //the wiclet is already defined, so the record will be updated accordingly.
                id = w.getWicletID();
                updateWicletExt(conn, id, wirelessBundle);            
                // Old signers and connector mappings are removed first so that the inserts below
                // do not pile up on top of them.
                deleteWicletSignerInfo(conn, id);
                MappingDepot md = new MappingDepot();
                md.removeAppConnectorMappings(conn, id); //remove existed mappings.
            }            
            //prepare the object to be returned
            w = new Wiclet(id, uri, version, locale, vendor, name, false, 0, 0, 0, 
                wirelessBundle, signers);
            w.setMinREVersion(wm == null ? null : wm.getDependentReVersion());

            //2.upload signers info
            addWicletSignerInfo(conn, id, signers);

            //3.upload mapping info
            if (wm != null && wm.getOperationMappings() != null &&
                    !wm.getOperationMappings().isEmpty()) {
                MappingDepot md = new MappingDepot();
                md.storeWicletMapping(conn, wm);
            }

            // Only after this commit are the APPLICATION, WICLET, signer and mapping changes
            // visible together.
            conn.commit();
            //prepare the object to be returned without loading again
            if (w.getWirelessBundle() == null) {
                w.setWirelessBundle(wirelessBundle);
            }
            return w;

        } catch (SQLException e) {
            // If getConnection itself failed, conn is null; the resulting exception is swallowed
            // here so that the original exception is the one rethrown.
            try { conn.rollback(); } catch (Exception ex) {}
            throw e;
        } catch (WicletDuplicateException e) {
            try { conn.rollback(); } catch (Exception ex) {}
            throw e;
        } catch (MappingStoreException e) {
            try { conn.rollback(); } catch (Exception ex) {}
            throw e;
        } finally {
            JdbcManager.closeStatement(pStmt);
            // Restored before closing so that the next user of this connection sees its earlier
            // auto-commit mode.
            if (conn != null) conn.setAutoCommit(autoCommit);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Keeps the APPLICATION and WICLET rows but nulls the bundle and removes signers, the wiclet
     * mapping and the connector mappings in one transaction. Afterwards createWiclet treats the
     * same URI, version and locale as not yet deployed and reuses the row.
     */
    public void removeWicletBundle(long wicletID) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        boolean autoCommit = true;
        try {
            conn = getConnection();
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            updateWicletExt(conn, wicletID, null);
            deleteWicletSignerInfo(conn, wicletID);
            MappingDepot md = new MappingDepot();
            md.removeWicletMapping(conn, wicletID);
            md.removeAppConnectorMappings(conn, wicletID);
            conn.commit();
        } catch (SQLException e) {
            try { conn.rollback(); } catch (Exception ex) {}
            throw e;
        } finally {
            JdbcManager.closeStatement(pStmt);
            if (conn != null) conn.setAutoCommit(autoCommit);
            JdbcManager.closeConnection(conn);
        }
    }
    
    /**
     * Writes one APPLICATION_SIGNER row per signer as a single batch, all with the same
     * application id.
     */
    private void addWicletSignerInfo(Connection conn, long wicletID, 
            Set<Signer> signer) throws SQLException {
        if (signer == null || signer.size() < 1) {
            return;
        }
        PreparedStatement pStmt = null;
        try {
            pStmt = conn.prepareStatement(ADD_APP_SIGNER);
            for (Signer bs : signer) {
                pStmt.setLong(1, wicletID);
                pStmt.setString(2, bs.getSignerType());
                pStmt.setBytes(3, bs.getSigner());
                pStmt.addBatch();
            }
            pStmt.executeBatch();
        } finally {
            JdbcManager.closeStatement(pStmt);
        }
    }
    
    /**
     * Removes every signer row of the application; having none is not an error.
     */
    private void deleteWicletSignerInfo(Connection conn, long wicletID) 
            throws SQLException {
        PreparedStatement pStmt = null;
        try {
            pStmt = conn.prepareStatement(DELETE_APP_SIGNER);
            pStmt.setLong(1, wicletID);
            pStmt.executeUpdate();
        } finally {
            JdbcManager.closeStatement(pStmt);
        }
    }

    
    /**
     * A null or zero-length bundle is stored as SQL NULL, so getWiclets later reads it back as a
     * null bundle.
     */
    private void createWicletExt(
        Connection conn, long wicletID, byte[] wirelessBundle,
        String minREVersion
    ) throws SQLException {
        PreparedStatement pStmt = null;
        try {
            pStmt = conn.prepareStatement(CREATE_WICLET);
            pStmt.setLong(1, wicletID);
            if (wirelessBundle != null && wirelessBundle.length > 0) {
                pStmt.setBytes(2, wirelessBundle);
            } else {
                pStmt.setNull(2, Types.VARBINARY);
            }
            if (minREVersion != null) {
                pStmt.setString(3, minREVersion);
            } else {
                pStmt.setNull(3, Types.VARCHAR);
            }
            pStmt.executeUpdate();
        } finally {
            JdbcManager.closeStatement(pStmt);
        }
    }

    /**
     * Same rule as createWicletExt: an empty array is stored as NULL rather than as an empty blob.
     */
    private void updateWicletExt(
            Connection conn, long wicletID, byte[] wirelessBundle
            ) throws SQLException {
        PreparedStatement pStmt = null;
        try {
            pStmt = conn.prepareStatement(UPDATE_WICLET_BUNDLE);
            if (wirelessBundle != null && wirelessBundle.length >= 1) {
                pStmt.setBytes(1, wirelessBundle);
            } else {
                pStmt.setNull(1, Types.VARBINARY);
            }
            pStmt.setLong(2, wicletID);
            pStmt.executeUpdate();
        } finally {
            JdbcManager.closeStatement(pStmt);
        }
    }

    /**
     * Reads one application by id and adds its message delivery mode, which comes from
     * MappingDepot. When no mapping exists the mode is set to -1 rather than failing the load. An
     * unknown id raises WicletNotFoundException.
     */
    public Wiclet loadWiclet(
        long wicletID
    ) throws WicletNotFoundException, SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(GET_WICLET_DETAIL);
            pStmt.setLong(1, wicletID);
            List<Wiclet> list = getWiclets(pStmt);
            if (list.size() <= 0) {
                throw new WicletNotFoundException(wicletID);
            }
            Wiclet w = list.get(0);
            MappingDepot md = new MappingDepot();
            try {
                w.setMsgDeliveryMode(md.getWicletDeliveryMode(conn, wicletID));
            } catch (MappingNotFoundException e) {
                w.setMsgDeliveryMode(-1);
            }
            JdbcManager.closeStatement(pStmt);
            // the quarantine mark that the lifecycle depot sets
            pStmt = conn.prepareStatement(GET_APP_QUARANTINED);
            pStmt.setLong(1, wicletID);
            ResultSet rs = pStmt.executeQuery();
            w.setQuarantined(rs.next() && rs.getBoolean(1));
            rs.close();
            
            return w;
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Exact lookup by URI, version and locale; URI and locale are compared case-insensitively.
     */
    public Wiclet findWiclet(String wicletURI, String wicletVersion, String locale)
    throws WicletNotFoundException, SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(GET_WICLET_BY_ALL + ORDER_BY_WICLET_URI);
            Wiclet w =
                findWiclet(pStmt, wicletURI, wicletVersion, locale);
            if (w == null) {
                throw new WicletNotFoundException(wicletURI, wicletVersion, locale);
            }
            return w;
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Ignores locale, so when several locales share a URI and version, the first row in URI order
     * is returned.
     */
    public Wiclet findWiclet(String wicletURI, String wicletVersion)
        throws WicletNotFoundException, SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(GET_WICLET_BY_URI_VER + ORDER_BY_WICLET_URI);
            Wiclet w =
                findWiclet(pStmt, wicletURI, wicletVersion, null);
            if (w == null) {
                throw new WicletNotFoundException(wicletURI, wicletVersion, "");
            }
            return w;
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Binds the first four placeholders and the fifth only when a locale is given, which matches
     * the 4- and 5-placeholder queries used by the callers. Returns the first Wiclet, or null when
     * nothing matches.
     */
    private Wiclet findWiclet(
        PreparedStatement pStmt, String wicletURI, String wicletVersion,
        String locale
    ) throws SQLException {
        int[] ver = toDigitVersion(wicletVersion);
        // Lowered here to match the lower(...) applied to the column in the SQL.
        pStmt.setString(1, wicletURI.toLowerCase());
        pStmt.setInt(2, ver[0]);
        pStmt.setInt(3, ver[1]);
        pStmt.setInt(4, ver[2]);
        if (locale != null) {
            pStmt.setString(5, locale.toLowerCase());
        }
        List list = getWiclets(pStmt);
        if (list.size() > 0) {
            return (Wiclet)list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Only criterion 1 is handled; it returns every application that has a WICLET row. Any other
     * value returns an empty list without touching the database.
     */
    public List<Wiclet> findWicletsByStatus(
        int searchCriteria
    ) throws SQLException {
        String sqlStmt = null;
        switch (searchCriteria) {
             case LifecycleConstants.WICLET_INSTALLED:
                 sqlStmt = GET_ALL_WICLETS + ORDER_BY_WICLET_URI;
               break;
            default:
                return new ArrayList<Wiclet>();
        }
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(sqlStmt);
            return getWiclets(pStmt);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Applications whose TYPE column equals 2, in no guaranteed order because no ORDER BY is
     * appended.
     */
    public List<Wiclet> findBrowserPushApplications() throws SQLException {
        String sqlStmt = GET_BROWSER_PUSH_APPLICATIONS;
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(sqlStmt);
            return getWiclets(pStmt);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }
    
    /**
     * Substring search on URI. For example, "My_App" becomes "%my!_app%", so the underscore
     * matches only itself.
     */
    public List<Wiclet> findWicletsByURI(
        String wicletURI
    ) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(GET_WICLET_BY_URI);
            pStmt.setString(
                1, '%' + wicletURI.toLowerCase().replaceAll("_", "!_") + '%');
            return getWiclets(pStmt);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Returns the application with the same major and minor and the highest fix at or above the
     * requested one, or null if none exists. For example, a request for 2.1.3 with stored 2.1.3,
     * 2.1.5 and 2.1.4 returns 2.1.5.
     */
    public Wiclet findHighestCompatibleWiclet(
            String wicletURI, String version
    ) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(GET_WICLET_COMPATIBLE);
            pStmt.setString(1, wicletURI.toLowerCase());
            int[] dmf = toDigitVersion(version);
            pStmt.setInt(2, dmf[0]);
            pStmt.setInt(3, dmf[1]);
            pStmt.setInt(4, dmf[2]);
            List<Wiclet> list = getWiclets(pStmt);
            if (list.size() < 1) {
                return null;
            }
            Wiclet w = list.get(0);
            // The query has no ORDER BY, so the list is scanned for the largest fix instead of
            // trusting the first row.
            if (list.size() > 1) {
                dmf = toDigitVersion(w.getVersion());
                int[] vers;
                for (Wiclet wic : list) {
                    vers = toDigitVersion(wic.getVersion());
                    // Only the fix number is compared, because the query has already fixed major
                    // and minor.
                    if (vers[2] > dmf[2]) {
                        w = wic;
                        dmf = vers;
                    }
                }
            }
            return w;
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Substring search on the display name, lower-cased and escaped the same way as
     * findWicletsByURI.
     */
    public List<Wiclet> findWicletsByName(
        String wicletName
    ) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(GET_WICLET_BY_NAME);
            pStmt.setString(
                1, '%' + wicletName.toLowerCase().replaceAll("_", "!_") + '%');
            return getWiclets(pStmt);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Criterion 1 counts all APPLICATION rows, including those without a WICLET row; any other
     * value returns 0 without a query.
     */
    public int getWicletNumByType(
        int searchCriteria
    ) throws SQLException {
        String sqlStmt = null;
        switch (searchCriteria) {
            case LifecycleConstants.WICLET_INSTALLED:
                  sqlStmt = GET_NUM_OF_APPS;
                break;
             default:
                return 0;
         }
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(sqlStmt);
            rs = pStmt.executeQuery();
            // A count query normally returns one row; the check guards the rs.getInt call anyway.
            if (!rs.next()) return 0;
            return rs.getInt(1);
        } finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Deletes connector mappings, then DEVICE_WICLET rows, then the APPLICATION row, so the rows
     * that refer to the application are removed before the application itself. On any SQLException
     * the whole deletion is rolled back.
     */
    public void deleteWiclet(long wicletID) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        boolean autoCommit = true;
        try {
            conn = getConnection();
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            MappingDepot md = new MappingDepot();
            md.removeAppConnectorMappings(conn, wicletID);
            pStmt = conn.prepareStatement(DELETE_DEVICE_WICLET_BY_WICLET);
            pStmt.setLong(1, wicletID);
            pStmt.executeUpdate();
            // The first statement is closed before pStmt is reused, so only the second is left for
            // the finally block.
            JdbcManager.closeStatement(pStmt);
            pStmt = conn.prepareStatement(DELETE_APP);
            pStmt.setLong(1, wicletID);
            pStmt.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            if (conn != null) conn.rollback();
            throw e;
        } finally {
            if (conn != null) conn.setAutoCommit(autoCommit);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Returns true as soon as the given version is higher than one of the versions installed on
     * devices. Rows arrive highest first, so beating the newest one answers at once. For example,
     * 2.0.0 against installed 1.4.2 compares major 2 > 1 and returns true. With no installed
     * versions the result is false.
     */
    public boolean isWicletUpgradable(String wicletURI, String version)
        throws SQLException {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(FIND_WICLET_VERSION);
            pStmt.setString(1, wicletURI.toLowerCase());
            rs = pStmt.executeQuery();
            int verD, verM, verF;
            while (rs.next()) {
                verD = rs.getInt(1);
                verM = rs.getInt(2);
                verF = rs.getInt(3);
                // Parsed inside the loop, but it always yields the same digits for the same
                // string.
                int[] dmf = toDigitVersion(version);
                if ((dmf[0] > verD) ||
                    (dmf[0] == verD && dmf[1] > verM) ||
                    (dmf[0] == verD && dmf[1] == verM && dmf[2] > verF)
                ) {
                    return true;
                }
            }
            return false;
        } finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Turns joined rows into Wiclets, one per application id, in the order each id first appears,
     * and adds each signer row to the Wiclet of its id, wherever the row comes.
     */
    private List<Wiclet> getWiclets(PreparedStatement stmt) throws SQLException {
        ArrayList<Wiclet> lst = new ArrayList<Wiclet>();
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            Map<Long, Wiclet> byId = new HashMap<Long, Wiclet>();
            Wiclet wic = null;
            while (rs.next()) {
                long wicID = rs.getLong(1);
                // A new id starts a new Wiclet; a repeated id skips straight to adding the next
                // signer.
                wic = byId.get(wicID);
                if (wic == null) {
                    wic  = new Wiclet();
                    byId.put(wicID, wic);
                    wic.setWicletID(wicID);
                    wic.setWicletURI(rs.getString(2));
                    int verD = rs.getInt(3);
                    int verM = rs.getInt(4);
                    int verF = rs.getInt(5);
                    // The three integer columns are joined back into text, for example 2, 1 and 5
                    // become "2.1.5".
                    wic.setWicletVersion(verD + "." + verM + "." + verF);
                    wic.setProvisionDate(rs.getTimestamp(6));
                    wic.setLocale(rs.getString(7));
                    wic.setWicletName(rs.getString(8));
                    wic.setVendor(rs.getString(9));
                    wic.setType(rs.getInt(10));
                    wic.setDescription(rs.getString(11));
                    wic.setMultiDomain(rs.getBoolean(12));
                    wic.setEndorsed(rs.getBoolean(13));
                    
                    Blob blob = rs.getBlob(14);
                    byte[] bundle = null;
                    if (blob != null) {
                        long len = blob.length();
                        if (len > 0) {
                            // Blob positions are 1-based, so the whole bundle is read from offset
                            // 1.
                            bundle = blob.getBytes(1L, (int)len);
                        }
                    }
                    wic.setWirelessBundle(bundle);
                    wic.setMinREVersion(rs.getString(15));
                    lst.add(wic);
                }
                // Signer columns are null when the outer join found no signer, and such rows add
                // nothing.
                String type = rs.getString(16);
                Blob blob = rs.getBlob(17);
                byte[] bundle = null;
                if (blob != null) {
                    long len = blob.length();
                    if (len > 0) {
                        bundle = blob.getBytes(1L, (int)len);
                    }
                }
                // A signer is added only when both its type and its data are present.
                if (type != null && bundle != null) {
                    Signer bs = new Signer(type, bundle);
                    wic.addSigner(bs);
                }
            }
            return lst;
        } finally {
            JdbcManager.closeResultSet(rs);
        }
    }

    /**
     * convert a version string to a array of integer.
     * each digit stands for a section: major, minor, revision.
     *
     * @param strVersion the string format of version
     * @return version in array format
     */
    private int[] toDigitVersion(String strVersion) {
        // Any section that is missing or not a number keeps its default. For example, "3.x.7"
        // gives {3, 0, 7} and "4" gives {4, 0, 0}.
        int[] digits = new int[3];
        digits[0] = 1; digits[1] = 0; digits[2] = 0; //warning: hard coding here.
        if (strVersion == null) return digits;
        StringTokenizer st = new StringTokenizer(strVersion, ".");
        for (int i = 0; i < digits.length; i++) {
            try {
               // Also catches the NoSuchElementException thrown when the string has fewer than
               // three sections.
               digits[i]= Integer.parseInt(st.nextToken());
            } catch (Exception e) {
                // no-op
            }
        }
        return digits;
    }

    /**
     * Wraps the AGException from JdbcManager in an SQLException, so callers only need to handle
     * SQL errors.
     */
    private Connection getConnection() throws SQLException {
        try {
            JdbcManager jdbc = JdbcManager.getInstance();
            return jdbc.getConnection();
        } catch (AGException e) {
            throw new SQLException(e.getMessage());
        }
        
    }
}
