/*
 * Stores and queries device lifecycle data over JDBC: device rows with their keys and runtime
 * version, per-device feature versions, the wiclets installed on each device, and browser push
 * registrations keyed by PIN. Every public method gets its own connection through getConnection,
 * binds one of the SQL constants, and closes statement and connection in a finally block, so no
 * state is held between calls. Writes that span several statements (create, reactivate, update,
 * delete) turn autocommit off, commit once, roll back on SQLException and then restore the mode.
 * Rows become objects through the shared readers getDevices and getDeviceWiclets, which depend on
 * the fixed column order of the select constants. Version strings pass through toDigitVersion both
 * when stored and in every version comparison.
 */
package net.rim.wica.ag.services.lifecycle.depot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.util.Base64;
import net.rim.wica.ag.services.application.WicletDuplicateException;
import net.rim.wica.ag.services.connector.browserPush.BrowserPushDeviceDetail;
import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.DeviceNotFoundException;
import net.rim.wica.ag.services.lifecycle.DevicePublicKey;
import net.rim.wica.ag.services.lifecycle.DeviceWiclet;
import net.rim.wica.ag.services.lifecycle.DeviceWicletNotFoundException;
import net.rim.wica.ag.services.lifecycle.FeatureVersion;
import net.rim.wica.ag.services.lifecycle.LifecycleConstants;
import net.rim.wica.ag.services.lifecycle.RegistrationKey;
import net.rim.wica.ag.services.security.database.DatabaseSecurityException;

/**
 * This class provides the interface for managing device related information in database
 */

public class LifecycleDepot {
    /**
     * Gives a new device its row in DEVICE_SEC_SEQ_INFO; only DEVICE_ID is supplied, so the other
     * columns take their table defaults. It is written inside the createDevice transaction.
     */
    private static final String CREATE_DEVICE_SEC_SEQ = "insert into DEVICE_SEC_SEQ_INFO (DEVICE_ID) values (?)";

    /**
     * Twelve placeholders: id, PIN, MDS id, primary public key, primary registration key, FLAGS,
     * REG_DATE, VER_1 to VER_4 and RESET_KEY. IS_OFFLINE, IS_LOW_MEMORY and POLICY_ID start at 0,
     * and FIRST_REG_DATE is not named in the insert.
     */
    private static final String CREATE_DEVICE = "insert into DEVICE (DEVICE_ID, DEVICE_PIN, MDS_ID, IS_OFFLINE, IS_LOW_MEMORY, POLICY_ID, PRIMARY_PUBLIC_KEY, PRIMARY_REG_KEY, FLAGS, REG_DATE, VER_1, VER_2, VER_3, VER_4, RESET_KEY) values (?, ?, ?, 0, 0, 0, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Run as a batch with one row per FeatureVersion; DEVICE_ID is bound last, as parameter 5.
     */
    private static final String CREATE_DEVICE_FEATURE_VERSIONS = "insert into FEATURE_VERSION (NAME, MIN_VERSION, MAX_VERSION, CURRENT_VERSION, DEVICE_ID) "
            + "values (?, ?, ?, ?, ?)";

    /**
     * Clears every feature version of a device; updateFeatureVersions runs it first so that the
     * inserts that follow replace the stored set rather than add to it.
     */
    private static final String DELETE_DEVICE_FEATURE_VERSIONS = "delete from FEATURE_VERSION where DEVICE_ID = ?";

    private static final String SELECT_DEVICE_DETAIL = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d ";

    private static final String SELECT_DISTINCT_DEVICE_DETAIL = "select distinct d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d ";

    /**
     * Read by getDeviceFeatureVersions, which passes the four columns in this order to the
     * FeatureVersion constructor.
     */
    private static final String GET_DEVICE_FEATURE_VERSIONS = "select NAME, MIN_VERSION, MAX_VERSION, CURRENT_VERSION "
            + "from FEATURE_VERSION where DEVICE_ID = ?";

    /**
     * All device selects share these 18 columns in this exact order, because getDevices reads them
     * by position (1 is DEVICE_ID, 18 is RESET_KEY). Adding or reordering a column in one query
     * means changing getDevices and every sibling query together.
     */
    private static final String GET_DEVICE_DETAIL = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d  where DEVICE_ID = ? ";

    private static final String FIND_ALL_DEVICES = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d ";

    private static final String FIND_DEVICES_ONLINE = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d  where IS_OFFLINE = 0";

    private static final String FIND_DEVICES_OFFLINE = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d  where IS_OFFLINE = 1";

    private static final String FIND_DEVICES_LOW_MEMORY = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d  where IS_LOW_MEMORY = 1";

    /**
     * The inner join on POLICY means a device is returned only if its POLICY_ID also exists in
     * POLICY.
     */
    private static final String FIND_DEVICES_WITH_POLICY = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , POLICY p where p.POLICY_ID = d.POLICY_ID and p.POLICY_ID = ?";

    /**
     * Also an inner join on POLICY, so devices whose POLICY_ID has no POLICY row are left out,
     * along with those that have the given policy.
     */
    private static final String FIND_DEVICES_WITHOUT_POLICY = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , POLICY p where p.POLICY_ID = d.POLICY_ID and p.POLICY_ID <> ?";

    /**
     * distinct collapses repeated device rows if the join with MDS yields more than one match for
     * the id.
     */
    private static final String FIND_DEVICES_WITH_MDS = "select distinct d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , MDS m where d.MDS_ID = m.MDS_ID and m.MDS_ID = ?";

    /**
     * Exact-version match. Parameter 1 is a lower-cased URI compared with lower(a.APP_URI),
     * followed by VER_D, VER_M and VER_F; LOCALE_CONDITION may be appended.
     */
    private static final String FIND_DEVICES_WITH_WICLET = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID and "
            + "lower(a.APP_URI) = ? and a.VER_D = ? and a.VER_M = ? and a.VER_F = ?";

    /**
     * Lexicographic older-than test over (VER_D, VER_M, VER_F) with seven parameters: the URI,
     * then d, d, m, d, m, f. For version 4.2.1 it keeps rows with VER_D below 4, or VER_D 4 and
     * VER_M below 2, or 4.2 with VER_F below 1.
     */
    private static final String FIND_DEVICES_WITH_OLD_WICLET = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and lower(a.APP_URI) = ? and (a.VER_D < ? or (a.VER_D = ? and a.VER_M < ?) or (a.VER_D = ? and a.VER_M = ? and a.VER_F < ?))";

    /**
     * Mirror of the older-than test with > in place of <, using the same seven-parameter order.
     * Version 4.2.1 therefore matches 5.0.0, 4.3.0 and 4.2.2, but not 4.2.1 itself.
     */
    private static final String FIND_DEVICES_WITH_NEW_WICLET = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and lower(a.APP_URI) = ? and (a.VER_D > ? or (a.VER_D = ? and a.VER_M > ?) or (a.VER_D = ? and a.VER_M = ? and a.VER_F > ?))";
    
    /**
     * Appended after the last version predicate, so its placeholder is the final one: index 5 for
     * the exact query and index 8 for the older and newer queries.
     */
    private static final String LOCALE_CONDITION = " and lower(a.LOCALE) = ?";

    /**
     * A device qualifies when none of its DEVICE_WICLET rows points at an application with the
     * given lower-cased URI. Devices with no wiclets at all are included.
     */
    private static final String FIND_DEVICES_WITHOUT_WICLET = "select distinct d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d  where d.DEVICE_ID not in (select distinct dw.DEVICE_ID "
            + "from DEVICE_WICLET dw, APPLICATION a where a.APP_ID = dw.WICLET_ID and lower(a.APP_URI) = ?)";

    /**
     * Matches URI and locale case-insensitively and compares only the first two version parts.
     * VER_F is ignored, so 4.2.0 and 4.2.7 both match 4.2.
     */
    private static final String FIND_DEVICES_WITH_WICLET_DMX = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and lower(a.APP_URI) = ? and lower(a.LOCALE) = ? and a.VER_D = ? and a.VER_M = ?";
    
    /**
     * Pattern for the per-wiclet status queries below: each binds only the application id as
     * parameter 1 and adds one filter on the DEVICE_WICLET status columns.
     */
    private static final String FIND_DEVICES_WITH_WICLET_ID = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and a.APP_ID = ?";

    /**
     * Union of the messaging-alert and backend-alert filters: MESSAGING_STATUS = 2 or
     * BACKEND_STATUS = 4.
     */
    private static final String FIND_DEVICES_WITH_WICLET_ALERTING = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and a.APP_ID = ? and (dw.MESSAGING_STATUS = 2 or dw.BACKEND_STATUS = 4)";

    /**
     * Combines the messaging and backend values 3 and 5 with any non-zero DEVICE_ALERT.
     */
    private static final String FIND_DEVICES_WITH_WICLET_ERROR = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and a.APP_ID = ? and (dw.MESSAGING_STATUS = 3 or dw.BACKEND_STATUS = 5 or dw.DEVICE_ALERT <> 0)";

    private static final String FIND_DEVICES_WITH_WICLET_BACKEND_ALERT = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and a.APP_ID = ? and dw.BACKEND_STATUS = 4";

    private static final String FIND_DEVICES_WITH_WICLET_BACKEND_ERROR = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and a.APP_ID = ? and dw.BACKEND_STATUS = 5";

    private static final String FIND_DEVICES_WITH_WICLET_DEVICE_ALERTING = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and a.APP_ID = ? and dw.DEVICE_ALERT <> 0";

    private static final String FIND_DEVICES_WITH_WICLET_MESSAGING_ALERTING = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and a.APP_ID = ? and dw.MESSAGING_STATUS = 2";

    private static final String FIND_DEVICES_WITH_WICLET_MESSAGING_ERROR = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and a.APP_ID = ? and dw.MESSAGING_STATUS = 3";

    private static final String FIND_DEVICES_WITH_WICLET_QUARANTINED = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and a.APP_ID = ? and dw.IS_QUARANTINED <> 0";

    /**
     * Any non-zero messaging, backend or device-alert column qualifies; the messaging-only and
     * backend-only variants follow.
     */
    private static final String FIND_DEVICES_WITH_WICLET_PROBLEM = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and a.APP_ID = ? and (dw.MESSAGING_STATUS <>0 or dw.BACKEND_STATUS <> 0 or dw.DEVICE_ALERT <> 0)";

    private static final String FIND_DEVICES_WITH_WICLET_MESSAGING_PROBLEM = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and a.APP_ID = ? and dw.MESSAGING_STATUS <>0";

    private static final String FIND_DEVICES_WITH_WICLET_BACKEND_PROBLEM = "select d.DEVICE_ID, d.DEVICE_PIN, d.IS_OFFLINE, d.IS_LOW_MEMORY, "
            + "d.FLAGS, d.VER_1, d.VER_2, d.VER_3, d.VER_4, d.REG_DATE, d.POLICY_ID, d.PRIMARY_PUBLIC_KEY, "
            + "d.SECONDARY_PUBLIC_KEY, d.PRIMARY_REG_KEY, d.SECONDARY_REG_KEY, d.MDS_ID, d.FIRST_REG_DATE, d.RESET_KEY "
            + "from DEVICE d , APPLICATION a, DEVICE_WICLET dw where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = a.APP_ID "
            + "and a.APP_ID = ? and dw.BACKEND_STATUS <> 0";

    /**
     * Counts every device except those with FLAGS 2 or 3, the same FLAGS values that
     * CLEAR_OBSOLETED_DEVICE removes.
     */
    private static final String GET_NUM_OF_ALL_DEVICES = "select count(DEVICE_ID) from DEVICE d where (FLAGS < 2 or FLAGS > 3)";

    private static final String GET_NUM_OF_DEVICES_OFFLINE = "select count(DEVICE_ID) from DEVICE d where IS_OFFLINE <> 0 ";

    private static final String GET_NUM_OF_DEVICES_LOW_MEMORY = "select count(DEVICE_ID) from DEVICE d where IS_LOW_MEMORY <> 0";

    private static final String GET_NUM_OF_DEVICES_ONLINE = "select count(DEVICE_ID) from DEVICE d where IS_OFFLINE = 0";

    /**
     * The per-wiclet counts use count(distinct) and skip DEVICE_WICLET rows whose DELETE_MODE is
     * 2, so each device counts once and rows in that mode are not counted. The matching find
     * queries apply no DELETE_MODE filter.
     */
    private static final String GET_NUM_OF_DEVICES_WITH_WICLET_BACKEND_ALERT = "select count(distinct d.DEVICE_ID) from DEVICE_WICLET dw, DEVICE d "
            + "where WICLET_ID= ? and dw.DEVICE_ID = d.DEVICE_ID and BACKEND_STATUS = 4 and DELETE_MODE <> 2 ";

    private static final String GET_NUM_OF_DEVICES_WITH_WICLET_BACKEND_ERROR = "select count(distinct d.DEVICE_ID) from DEVICE_WICLET dw, "
            + "DEVICE d where WICLET_ID= ? and dw.DEVICE_ID = d.DEVICE_ID and BACKEND_STATUS = 5 and DELETE_MODE <> 2 ";

    private static final String GET_NUM_OF_DEVICES_WITH_WICLET_BACKEND_PROBLEM = "select count(distinct d.DEVICE_ID) from DEVICE_WICLET dw, "
            + "DEVICE d where WICLET_ID= ? and dw.DEVICE_ID = d.DEVICE_ID and BACKEND_STATUS <> 0 and DELETE_MODE <> 2 ";

    private static final String GET_NUM_OF_DEVICES_WITH_WICLET_DEVICE_ALERTING = "select count(distinct d.DEVICE_ID) from DEVICE_WICLET dw, "
            + "DEVICE d where WICLET_ID= ? and dw.DEVICE_ID = d.DEVICE_ID and DEVICE_ALERT <> 0 and DELETE_MODE <> 2 ";

    private static final String GET_NUM_OF_DEVICES_WITH_WICLET_MESSAGING_ALERTING = "select count(distinct d.DEVICE_ID) from DEVICE_WICLET dw, "
            + "DEVICE d where WICLET_ID= ? and dw.DEVICE_ID = d.DEVICE_ID and MESSAGING_STATUS = 2 and DELETE_MODE <> 2 ";

    private static final String GET_NUM_OF_DEVICES_WITH_WICLET_WITH_MESSAGING_ERROR = "select count(distinct d.DEVICE_ID) from DEVICE_WICLET dw, "
            + "DEVICE d where WICLET_ID= ? and dw.DEVICE_ID = d.DEVICE_ID and MESSAGING_STATUS = 3 and DELETE_MODE <> 2 ";

    private static final String GET_NUM_OF_DEVICES_WITH_WICLET_MESSAGING_PROBLEM = "select count(distinct d.DEVICE_ID) from DEVICE_WICLET dw, "
            + "DEVICE d where WICLET_ID= ? and dw.DEVICE_ID = d.DEVICE_ID and MESSAGING_STATUS <> 0 and DELETE_MODE <> 2 ";

    private static final String GET_NUM_OF_DEVICES_WITH_WICLET_QUARANTINED = "select count(distinct d.DEVICE_ID) from DEVICE_WICLET dw, "
            + "DEVICE d where WICLET_ID= ? and dw.DEVICE_ID = d.DEVICE_ID and IS_QUARANTINED <> 0 and DELETE_MODE <> 2 ";

    /**
     * Installed count for a wiclet: any DEVICE_WICLET row for it, except rows with DELETE_MODE 2.
     */
    private static final String GET_NUM_OF_DEVICES_WITH_WICLET_INSTALLED = "select count(distinct d.DEVICE_ID) from DEVICE_WICLET dw, DEVICE d where WICLET_ID= ? and dw.DEVICE_ID = d.DEVICE_ID and DELETE_MODE <> 2 ";

    /**
     * prepareUpdate(PreparedStatement, Device) fills these sixteen placeholders in this order.
     * DEVICE_PIN and FIRST_REG_DATE are not in the set list, so update never changes them.
     */
    private static final String STORE_DEVICE_DETAIL = "update DEVICE set IS_OFFLINE = ?, IS_LOW_MEMORY = ?, PRIMARY_PUBLIC_KEY = ?, "
            + "SECONDARY_PUBLIC_KEY = ?, FLAGS = ?, POLICY_ID = ?, VER_1 = ?, VER_2 = ?, VER_3 = ?, VER_4 = ?, PRIMARY_REG_KEY = ?, "
            + "SECONDARY_REG_KEY = ?, MDS_ID = ?,  REG_DATE = ?, RESET_KEY = ? where DEVICE_ID = ?";

    /**
     * Suffix for the batch deletes in deleteObsoletedDevice. The subquery reads DEVICE, so these
     * deletes must run before CLEAR_OBSOLETED_DEVICE removes the matching DEVICE rows.
     */
    private static final String OBSOLETED_DEVICE_CONDITION = " where device_id in (select device_id from device where FLAGS = 2 or FLAGS = 3)";

    /**
     * Tables holding rows keyed by DEVICE_ID. deleteDevice and deleteObsoletedDevice clear each of
     * them before deleting from DEVICE itself.
     */
    private static final String[] DEVICE_RELATED_TABLE = { "WSE_SUBSCR", "DEVICE_WICLET", "DEVICE_SEC_SEQ_INFO",
            "FEATURE_VERSION" };

    private static final String DELETE_DEVICE = "delete from DEVICE where DEVICE_ID = ?";

    /**
     * Resets a device in place: online, normal memory, policy 0 and secondary keys nulled. Eleven
     * placeholders set MDS id, primary registration key, primary public key, FLAGS, REG_DATE, the
     * four versions, the reset key and finally DEVICE_ID. FIRST_REG_DATE is untouched, so a
     * reactivated device keeps its stored first registration date.
     */
    private static final String RE_ACTIVATE_DEVICE = "update DEVICE set IS_OFFLINE = 0, IS_LOW_MEMORY = 0, POLICY_ID = 0, "
            + "SECONDARY_PUBLIC_KEY = null, SECONDARY_REG_KEY = null, MDS_ID = ?, PRIMARY_REG_KEY = ?, PRIMARY_PUBLIC_KEY = ?,  "
            + "FLAGS = ?, REG_DATE = ?, VER_1 = ?, VER_2 = ?, VER_3 = ?, VER_4 = ?, RESET_KEY = ? where DEVICE_ID = ?";

    /**
     * Removes the DEVICE rows that OBSOLETED_DEVICE_CONDITION selects; it must be the last
     * statement of its batch.
     */
    private static final String CLEAR_OBSOLETED_DEVICE = "delete from device where FLAGS = 2 or FLAGS = 3";

    /**
     * Five placeholders: device, wiclet, quarantined, provision date and external id. All counters
     * and status columns, DELETE_MODE included, start at 0.
     */
    private static final String ADD_WICLET_TO_DEVICE = "insert into DEVICE_WICLET (DEVICE_ID, WICLET_ID, IS_QUARANTINED, "
            + "PROVISION_DATE, EXTERNAL_WICLET_ID, IS_SUSPENDED, MESSAGING_STATUS, BACKEND_STATUS, INVOCATION_RESULTS, "
            + "DEVICE_ALERT, QUARANTINED_NOTIFICATION_COUNT, SEND_WINDOW_SIZE, DELETE_MODE) values "
            + "(?, ?, ?, ?, ?, 0, 0, 0, 0, 0, 0, 0, 0)";

    /**
     * Browser push registrations are keyed by PIN and APP_ID rather than DEVICE_ID; HASH starts at
     * 0.
     */
    private static final String CREATE_DEVICE_FOR_BROWSER_PUSH_APP = "insert into BROWSER_PUSH_APP (DEVICE_PIN, APP_ID, HASH, CREATE_DATE) values (?, ?, 0, ?)";

    /**
     * Used as the existence test in createDeviceForBrowserPush: an update count of 0 means there
     * is no row for this PIN and app.
     */
    private static final String CHECK_DEVICE_EXISTENCE_FOR_BROWSER_PUSH_APP = "update BROWSER_PUSH_APP set CREATE_DATE = ? where DEVICE_PIN = ? and APP_ID = ?";

    /**
     * Parameter order differs from the other browser push statements: hash and push date first,
     * then APP_ID and DEVICE_PIN.
     */
    private static final String UPDATE_DEVICE_FOR_BROWSER_PUSH_APP = "update BROWSER_PUSH_APP set HASH = ? , PUSH_DATE = ? where APP_ID = ? AND DEVICE_PIN = ?";

    /**
     * Returns PIN and hash pairs for every registration of one app; read by
     * loadDeviceDetailsForBrowserPush.
     */
    private static final String LOAD_DEVICE_DETAIL_FOR_BROWSER_PUSH_APP = "select DEVICE_PIN, HASH from BROWSER_PUSH_APP where APP_ID = ?";

    /**
     * Looks up by PIN alone. findBrowserPushAppOnDevice supplies the device id itself because
     * BROWSER_PUSH_APP has no such column.
     */
    private static final String FIND_BROWSER_PUSH_APP_FOR_DEVICE = "select APP_ID, CREATE_DATE from BROWSER_PUSH_APP where DEVICE_PIN = ?";

    private static final String REMOVE_DEVICE_FOR_BROWSER_PUSH_APP = "delete from BROWSER_PUSH_APP where APP_ID = ? AND DEVICE_PIN = ?";

    private static final String FIND_DEVICE_WITH_BROWSER_PUSH_APP = "select DEVICE_PIN from BROWSER_PUSH_APP b, APPLICATION a where b.APP_ID = a.APP_ID and a.APP_ID = ?";

    /**
     * Same seven-parameter version comparison as FIND_DEVICES_WITH_OLD_WICLET, but limited to one
     * APP_ID and returning only PINs.
     */
    private static final String FIND_DEVICE_WITH_OLD_BROWSER_PUSH_APP = "select DEVICE_PIN from BROWSER_PUSH_APP b, APPLICATION a where b.APP_ID = a.APP_ID and "
            + "a.APP_ID = ? and (a.VER_D < ? or (a.VER_D = ? and a.VER_M < ?) or (a.VER_D = ? and a.VER_M = ? and a.VER_F < ?))";

    private static final String FIND_DEVICE_WITH_NEW_BROWSER_PUSH_APP = "select DEVICE_PIN from BROWSER_PUSH_APP b, APPLICATION a where b.APP_ID = a.APP_ID and "
            + "a.APP_ID = ? and (a.VER_D > ? or (a.VER_D = ? and a.VER_M > ?) or (a.VER_D = ? and a.VER_M = ? and a.VER_F > ?))";

    /**
     * The URI variants compare a.APP_URI exactly, without lower(), and consider only applications
     * with TYPE 2. They return both PIN and APP_ID.
     */
    private static final String FIND_DEVICE_WITH_BROWSER_PUSH_APP_BY_URI = "select b.DEVICE_PIN, b.APP_ID from BROWSER_PUSH_APP b, APPLICATION a where b.APP_ID = a.APP_ID and a.TYPE = 2"
            + " and a.APP_URI = ?";

    private static final String FIND_DEVICE_WITH_OLD_BROWSER_PUSH_APP_BY_URI = "select b.DEVICE_PIN, b.APP_ID from BROWSER_PUSH_APP b, APPLICATION a where b.APP_ID = a.APP_ID and a.TYPE = 2"
            + " and a.APP_URI = ? and (a.VER_D < ? or (a.VER_D = ? and a.VER_M < ?) or (a.VER_D = ? and a.VER_M = ? and a.VER_F < ?))";

    private static final String FIND_DEVICE_WITH_NEW_BROWSER_PUSH_APP_BY_URI = "select b.DEVICE_PIN, b.APP_ID from BROWSER_PUSH_APP b, APPLICATION a where b.APP_ID = a.APP_ID and a.TYPE = 2"
            + " and a.APP_URI = ? and (a.VER_D > ? or (a.VER_D = ? and a.VER_M > ?) or (a.VER_D = ? and a.VER_M = ? and a.VER_F > ?))";

    /**
     * Bound with the app id by getDeviceNumByWicletStatus under criterion 36; counts distinct
     * PINs.
     */
    private static final String GET_NUM_OF_DEVICES_WITH_BROWSER_PUSH_APP = "select count(distinct DEVICE_PIN) from BROWSER_PUSH_APP where app_id = ?";

    /**
     * Removes one device-wiclet pairing by its composite key; the DEVICE row and the device's
     * other wiclets stay.
     */
    private static final String DELETE_DEVICE_WICLET = "delete from DEVICE_WICLET where DEVICE_ID = ? and WICLET_ID = ?";

    private static final String SELECT_DEVICE_WICLET_DETAIL = "select dw.DEVICE_ID, dw.WICLET_ID, dw.PROVISION_DATE, "
            + "dw.IS_QUARANTINED, dw.IS_SUSPENDED, dw.MESSAGING_STATUS, dw.BACKEND_STATUS, dw.DEVICE_ALERT, "
            + "dw.INVOCATION_RESULTS, dw.QUARANTINE_DATE, d.DEVICE_PIN, dw.MESSAGING_ALERT_DATE, dw.BACKEND_ALERT_DATE, "
            + "dw.DEVICE_ALERT_DATE, dw.EXTERNAL_WICLET_ID, dw.QUARANTINED_NOTIFICATION_COUNT, dw.SEND_WINDOW_SIZE, "
            + "dw.DELETE_MODE from DEVICE d, DEVICE_WICLET dw ";

    /**
     * All device-wiclet selects share these 18 columns in this order, because getDeviceWiclets
     * reads them by position. Column 5 is IS_SUSPENDED and column 18 is DELETE_MODE.
     */
    private static final String GET_DEVICE_WICLET_DETAIL = "select dw.DEVICE_ID, dw.WICLET_ID, dw.PROVISION_DATE, "
            + "dw.IS_QUARANTINED, dw.IS_SUSPENDED, dw.MESSAGING_STATUS, dw.BACKEND_STATUS, dw.DEVICE_ALERT, "
            + "dw.INVOCATION_RESULTS, dw.QUARANTINE_DATE, d.DEVICE_PIN, dw.MESSAGING_ALERT_DATE, dw.BACKEND_ALERT_DATE, "
            + "dw.DEVICE_ALERT_DATE, dw.EXTERNAL_WICLET_ID, dw.QUARANTINED_NOTIFICATION_COUNT, dw.SEND_WINDOW_SIZE, "
            + "dw.DELETE_MODE from DEVICE d, DEVICE_WICLET dw  where d.DEVICE_ID = dw.DEVICE_ID and dw.DEVICE_ID = ? and dw.WICLET_ID = ?";

    /**
     * Same shape as GET_DEVICE_WICLET_DETAIL, but keyed by EXTERNAL_WICLET_ID instead of
     * WICLET_ID.
     */
    private static final String GET_DEVICE_WICLET_BY_EXTERNAL = "select dw.DEVICE_ID, dw.WICLET_ID, dw.PROVISION_DATE, "
            + "dw.IS_QUARANTINED, dw.IS_SUSPENDED, dw.MESSAGING_STATUS, dw.BACKEND_STATUS, dw.DEVICE_ALERT, "
            + "dw.INVOCATION_RESULTS, dw.QUARANTINE_DATE, d.DEVICE_PIN, dw.MESSAGING_ALERT_DATE, dw.BACKEND_ALERT_DATE, "
            + "dw.DEVICE_ALERT_DATE, dw.EXTERNAL_WICLET_ID, dw.QUARANTINED_NOTIFICATION_COUNT, dw.SEND_WINDOW_SIZE, "
            + "dw.DELETE_MODE from DEVICE d, DEVICE_WICLET dw  where d.DEVICE_ID = dw.DEVICE_ID and dw.DEVICE_ID = ? and dw.EXTERNAL_WICLET_ID = ? ";

    /**
     * Every device carrying a given wiclet; used by findDeviceWicletsByStatus under criterion 1.
     */
    private static final String GET_DEVICE_WICLET_BY_WICLET = "select dw.DEVICE_ID, dw.WICLET_ID, dw.PROVISION_DATE, "
            + "dw.IS_QUARANTINED, dw.IS_SUSPENDED, dw.MESSAGING_STATUS, dw.BACKEND_STATUS, dw.DEVICE_ALERT, "
            + "dw.INVOCATION_RESULTS, dw.QUARANTINE_DATE, d.DEVICE_PIN, dw.MESSAGING_ALERT_DATE, dw.BACKEND_ALERT_DATE, "
            + "dw.DEVICE_ALERT_DATE, dw.EXTERNAL_WICLET_ID, dw.QUARANTINED_NOTIFICATION_COUNT, dw.SEND_WINDOW_SIZE, "
            + "dw.DELETE_MODE from DEVICE d, DEVICE_WICLET dw  where d.DEVICE_ID = dw.DEVICE_ID and dw.WICLET_ID = ?";

    /**
     * Every wiclet on one device; read by findWicletsOnDevice.
     */
    private static final String GET_WICLETS_ON_DEVICE = "select dw.DEVICE_ID, dw.WICLET_ID, dw.PROVISION_DATE, "
            + "dw.IS_QUARANTINED, dw.IS_SUSPENDED, dw.MESSAGING_STATUS, dw.BACKEND_STATUS, dw.DEVICE_ALERT, "
            + "dw.INVOCATION_RESULTS, dw.QUARANTINE_DATE, d.DEVICE_PIN, dw.MESSAGING_ALERT_DATE, dw.BACKEND_ALERT_DATE, "
            + "dw.DEVICE_ALERT_DATE, dw.EXTERNAL_WICLET_ID, dw.QUARANTINED_NOTIFICATION_COUNT, dw.SEND_WINDOW_SIZE, "
            + "dw.DELETE_MODE from DEVICE d, DEVICE_WICLET dw  where d.DEVICE_ID = dw.DEVICE_ID and dw.DEVICE_ID = ?";

    /**
     * The only device-wiclet lookup that joins APPLICATION; the URI is compared lower-cased on
     * both sides.
     */
    private static final String GET_DEVICE_WICLET_BY_URI = "select dw.DEVICE_ID, dw.WICLET_ID, dw.PROVISION_DATE, "
            + "dw.IS_QUARANTINED, dw.IS_SUSPENDED, dw.MESSAGING_STATUS, dw.BACKEND_STATUS, dw.DEVICE_ALERT, "
            + "dw.INVOCATION_RESULTS, dw.QUARANTINE_DATE, d.DEVICE_PIN, dw.MESSAGING_ALERT_DATE, dw.BACKEND_ALERT_DATE, "
            + "dw.DEVICE_ALERT_DATE, dw.EXTERNAL_WICLET_ID, dw.QUARANTINED_NOTIFICATION_COUNT, dw.SEND_WINDOW_SIZE, "
            + "dw.DELETE_MODE from DEVICE d, DEVICE_WICLET dw , APPLICATION a where d.DEVICE_ID = dw.DEVICE_ID "
            + "and dw.WICLET_ID = a.APP_ID and d.DEVICE_ID = ? and lower(a.APP_URI) = ?";

    /**
     * Fourteen placeholders, the last two forming the key (DEVICE_ID, WICLET_ID).
     * prepareUpdate(PreparedStatement, DeviceWiclet) fills them in this order with a running
     * index.
     */
    private static final String UPDATE_DEVICE_WICLET = "update DEVICE_WICLET set IS_QUARANTINED = ?, IS_SUSPENDED = ?, "
            + "MESSAGING_STATUS = ?, BACKEND_STATUS = ?, DEVICE_ALERT = ?, INVOCATION_RESULTS = ?, MESSAGING_ALERT_DATE = ?, "
            + "BACKEND_ALERT_DATE = ?, DEVICE_ALERT_DATE = ?, QUARANTINED_NOTIFICATION_COUNT = ?, SEND_WINDOW_SIZE = ?, DELETE_MODE = ? "
            + "where DEVICE_ID = ? and WICLET_ID = ? ";

    private static final String UPDATE_APP_QUARANTINED = "update APPLICATION set IS_QUARANTINED = ? where APP_ID = ?";

    private static final String UPDATE_DEVICE_WICLETS_QUARANTINED = "update DEVICE_WICLET set IS_QUARANTINED = ? where WICLET_ID = ?";

    /**
     * Constructor
     */
    public LifecycleDepot() {
    }

    /**
     * Create a new Device in the database
     * 
     * @param deviceID
     *            - The device ID associated with the device.
     * @param devicePIN
     *            - The PIN number of the device.
     * @param mdsID
     *            - The ID of the MDS to which the device registers.
     * @param isDefault
     *            - Indicates whether or not this is the default device for the user.
     * @param pubKey
     *            - The public key associated with the device.
     * @param regKey
     *            - The registration key of the device.
     * @param resetKey
     *            - The reset key of the device.
     * @param featureVersions
     *            - Feature Versions on the device.
     * @param reVersion
     *            - The runtime environment version of the device.
     * @return the new Device object.
     * @exception SQLException
     *                if DB access error occurs
     * @exception DatabaseSecurityException
     *                if database field security codec fails
     */
    public Device createDevice(long deviceID, String devicePIN, long mdsID, boolean isDefault,
            DevicePublicKey pubKey, RegistrationKey regKey, RegistrationKey resetKey, FeatureVersion[] featureVersions,
            String reVersion) throws SQLException, DatabaseSecurityException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        boolean autoCommit = true;
        try {
            conn = getConnection();

            // Save the autocommit mode of the connection
            autoCommit = conn.getAutoCommit();
            // set autocommit to false to start transaction
            conn.setAutoCommit(false);
            pStmt = conn.prepareStatement(CREATE_DEVICE);
            pStmt.setLong(1, deviceID);
            pStmt.setString(2, devicePIN);
            pStmt.setLong(3, mdsID);

            // The public key is stored as Base64 of getEncoded; a null key and an empty encoding
            // both become SQL NULL.
            if (pubKey != null && pubKey.getEncoded() != null && pubKey.getEncoded().length > 0) {
                pStmt.setString(4, Base64.encode(pubKey.getEncoded()));
            } else
                pStmt.setNull(4, Types.VARCHAR);
            // The guard checks getEncoded, but the stored value is getEncodedForDatabase, which
            // getDevices later restores through RegistrationKey.createFromDatabase.
            if (regKey != null && regKey.getEncoded() != null && regKey.getEncoded().length > 0) {
                pStmt.setString(5, Base64.encode(regKey.getEncodedForDatabase()));
            } else
                pStmt.setNull(5, Types.VARCHAR);
            // isDefault fills the FLAGS placeholder.
            pStmt.setBoolean(6, isDefault);
            // One timestamp serves as REG_DATE in the row and as both the register date and first
            // register date of the returned Device.
            Timestamp regDate = new Timestamp(System.currentTimeMillis());
            pStmt.setTimestamp(7, regDate);
            // For "4.2", toDigitVersion gives {4, 2, -1, -1}. The -1 parts are stored as they are,
            // and getDevices skips negative parts, so the version reads back as "4.2". A null
            // version, or one that does not start with a number, stores four NULLs.
            int[] ver = toDigitVersion(reVersion);
            if (ver != null && ver.length > 0) {
                pStmt.setInt(8, ver[0]);
                pStmt.setInt(9, ver[1]);
                pStmt.setInt(10, ver[2]);
                pStmt.setInt(11, ver[3]);
            } else {
                pStmt.setNull(8, Types.SMALLINT);
                pStmt.setNull(9, Types.SMALLINT);
                pStmt.setNull(10, Types.SMALLINT);
                pStmt.setNull(11, Types.SMALLINT);
            }
            // Unlike the other keys, only a null reset key becomes NULL; a reset key with an empty
            // encoding is still encoded and stored.
            if (resetKey != null) {
                pStmt.setString(12, Base64.encode(resetKey.getEncodedForDatabase()));
            } else
                pStmt.setNull(12, Types.VARCHAR);
            pStmt.executeUpdate();

            // The security sequence row and the feature versions go through the same connection
            // before the single commit, so a failure in either also undoes the DEVICE insert.
            createDeviceSecuritySeq(conn, deviceID);

            updateFeatureVersions(conn, deviceID, featureVersions);
            conn.commit();

            // The returned Device is built from the arguments rather than re-read. Offline,
            // low-memory and policy fields are not set on it, although the row holds 0 for each.
            Device dev = new Device();
            dev.setDefault(isDefault);
            dev.setDeviceID(deviceID);
            dev.setFeatureVersions(featureVersions);
            dev.setMdsID(mdsID);
            dev.setPIN(devicePIN);
            dev.setPrimaryPublicKey(pubKey);
            dev.setPrimaryRegistrationKey(regKey);
            dev.setResetKey(resetKey);
            dev.setRegisterDate(regDate);
            dev.setFirstRegisterDate(regDate);
            dev.setREVersion(reVersion);

            return dev;
        } catch (SQLException sqle) {

            // roll back in case of exception
            if (conn != null)
                conn.rollback();

            // Rethrown after the rollback so the caller sees the database error itself.
            throw sqle;
        } finally {
            // Set the autocommit mode to the original value.
            if (conn != null)
                conn.setAutoCommit(autoCommit);

            // Autocommit is restored before the connection is closed, so it leaves in the mode
            // getConnection handed out.
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Reactivate a device in the database
     * 
     * @param deviceID
     *            - The device ID associated with the device.
     * @param devicePIN
     *            - The PIN number of the device.
     * @param mdsID
     *            - The ID of the MDS to which the device registers.
     * @param isDefault
     *            - Indicates whether or not this is the default device for the user.
     * @param pubKey
     *            - The public key associated with the device.
     * @param regKey
     *            - The registration key of the device.
     * @param resetKey
     *            - The reset key of the device.
     * @param featureVersions
     *            - Feature Versions on the device.
     * @param reVersion
     *            - The runtime environment version of the device.
     * @return the Device object.
     * @exception SQLException
     *                if DB access error occurs
     * @exception DatabaseSecurityException
     *                if database field security codec fails
     */
    public Device reActivateDevice(long deviceID, String devicePIN, long mdsID, boolean isDefault,
            DevicePublicKey pubKey, RegistrationKey regKey, RegistrationKey resetKey, FeatureVersion[] featureVersions,
            String reVersion) throws SQLException, DatabaseSecurityException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        boolean autoCommit = true;
        try {
            conn = getConnection();

            // Save the autocommit mode of the connection
            autoCommit = conn.getAutoCommit();
            // set autocommit to false to start transaction
            conn.setAutoCommit(false);
            pStmt = conn.prepareStatement(RE_ACTIVATE_DEVICE);
            // Binding follows RE_ACTIVATE_DEVICE, which lists the registration key before the
            // public key, unlike CREATE_DEVICE.
            pStmt.setLong(1, mdsID);
            if (regKey != null && regKey.getEncoded() != null && regKey.getEncoded().length > 0) {
                pStmt.setString(2, Base64.encode(regKey.getEncodedForDatabase()));
            } else
                pStmt.setNull(2, Types.VARCHAR);
            if (pubKey != null && pubKey.getEncoded() != null && pubKey.getEncoded().length > 0) {
                pStmt.setString(3, Base64.encode(pubKey.getEncoded()));
            } else
                pStmt.setNull(3, Types.VARCHAR);
            pStmt.setBoolean(4, isDefault);
            Timestamp regDate = new Timestamp(System.currentTimeMillis());
            pStmt.setTimestamp(5, regDate);
            // Same version handling as createDevice: for "5.0.1" the columns get 5, 0, 1 and -1;
            // with no parseable major part they all get NULL.
            int[] ver = toDigitVersion(reVersion);
            if (ver != null && ver.length > 0) {
                pStmt.setInt(6, ver[0]);
                pStmt.setInt(7, ver[1]);
                pStmt.setInt(8, ver[2]);
                pStmt.setInt(9, ver[3]);
            } else {
                pStmt.setNull(6, Types.SMALLINT);
                pStmt.setNull(7, Types.SMALLINT);
                pStmt.setNull(8, Types.SMALLINT);
                pStmt.setNull(9, Types.SMALLINT);
            }
            // Here both a null reset key and a null encoding store NULL.
            if (resetKey != null && resetKey.getEncoded() != null) {
                pStmt.setString(10, Base64.encode(resetKey.getEncodedForDatabase()));
            } else
                pStmt.setNull(10, Types.VARCHAR);
            pStmt.setLong(11, deviceID);
            // executeUpdate returns the number of DEVICE rows changed; 0 means no row exists for
            // deviceID.
            int result = pStmt.executeUpdate();

            // reactivation couldn't be done, create a record
            Device dev = null;
            // Fallback when nothing was reactivated: deleteDevice clears any leftover dependent
            // rows, then createDevice inserts afresh. Both open their own connections and commit
            // on their own, so the commit below does not cover them, and deleteDevice hides its
            // own failures.
            if (result < 1) {
                deleteDevice(deviceID);
                dev = createDevice(deviceID, devicePIN, mdsID, isDefault, pubKey, regKey, resetKey, featureVersions,
                        reVersion);
            } else {
                // update feature versions after the device is reactivated
                updateFeatureVersions(conn, deviceID, featureVersions);
                // In this branch the Device is built from the arguments and the new timestamp. The
                // first registration date is not set on it because the row is not re-read.
                dev = new Device();
                dev.setDefault(isDefault);
                dev.setDeviceID(deviceID);
                dev.setFeatureVersions(featureVersions);
                dev.setMdsID(mdsID);
                dev.setPIN(devicePIN);
                dev.setPrimaryPublicKey(pubKey);
                dev.setPrimaryRegistrationKey(regKey);
                if (resetKey != null && resetKey.getEncoded() != null)
                    dev.setResetKey(resetKey);
                dev.setRegisterDate(regDate);
                dev.setREVersion(reVersion);
            }

            // Commits the reactivation update and the feature version rewrite together.
            conn.commit();
            return dev;
        } catch (SQLException sqle) {

            // roll back in case of exception
            if (conn != null)
                conn.rollback();

            throw sqle;
        } finally {
            // Set the autocommit mode to the original value.
            if (conn != null)
                conn.setAutoCommit(autoCommit);

            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Replaces a device's feature versions on the caller's connection without committing, so the
     * work joins the caller's transaction. Two FeatureVersion entries yield one delete followed by
     * a batch of two inserts. A null or empty array leaves the device with no feature versions.
     */
    private void updateFeatureVersions(Connection conn, long deviceID, FeatureVersion[] fvs)
            throws SQLException {
        PreparedStatement pStmt = null;
        try {
            pStmt = conn.prepareStatement(DELETE_DEVICE_FEATURE_VERSIONS);
            pStmt.setLong(1, deviceID);
            pStmt.executeUpdate();

            if (fvs != null && fvs.length > 0) {
                // The delete statement is closed before the variable is reused, so the finally
                // block only has to close the insert statement.
                pStmt.close();
                pStmt = conn.prepareStatement(CREATE_DEVICE_FEATURE_VERSIONS);
                for (int i = 0; i < fvs.length; i++) {
                    pStmt.setString(1, fvs[i].getName());
                    pStmt.setString(2, fvs[i].getMinVersion());
                    pStmt.setString(3, fvs[i].getMaxVersion());
                    pStmt.setString(4, fvs[i].getCurrentVersion());
                    pStmt.setLong(5, deviceID);
                    pStmt.addBatch();
                }
                pStmt.executeBatch();
            }

        } finally {
            JdbcManager.closeStatement(pStmt);
        }
    }

    /**
     * Inserts the DEVICE_SEC_SEQ_INFO row on the caller's connection without committing, so the
     * row persists only when createDevice commits.
     */
    private void createDeviceSecuritySeq(Connection conn, long deviceID) throws SQLException {
        PreparedStatement pStmt = null;
        try {
            pStmt = conn.prepareStatement(CREATE_DEVICE_SEC_SEQ);
            pStmt.setLong(1, deviceID);
            pStmt.executeUpdate();

        } finally {
            JdbcManager.closeStatement(pStmt);
        }
    }

    /**
     * Updates the Device in the database
     * 
     * @param device
     *            - Device object whose parameters can be updated. The calling application must do retrieves before updates to
     *            ensure that non-updatable parameters are not inadvertantly overwritten.
     * @param renewFeatureVersions
     *            - if set to true then the feature version information will be overwritten by that contained in the given device
     *            object; if set to false then no change will be made to the feature version information on file.
     * @exception SQLException
     *                if DB access error occurs
     * @exception DatabaseSecurityException
     *                if database field security codec fails
     */
    public void update(Device device, boolean renewFeatureVersions) throws SQLException,
            DatabaseSecurityException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        boolean autoCommit = true;
        try {
            conn = getConnection();

            // Save the autocommit mode of the connection
            autoCommit = conn.getAutoCommit();
            // set autocommit to false to start transaction
            conn.setAutoCommit(false);

            // Feature versions are rewritten before the DEVICE row, inside the same transaction,
            // so a failure in the row update also undoes the feature version rewrite.
            if (renewFeatureVersions) {
                updateFeatureVersions(conn, device.getDeviceID(), device.getFeatureVersions());
            }
            pStmt = conn.prepareStatement(STORE_DEVICE_DETAIL);
            prepareUpdate(pStmt, device);
            pStmt.executeUpdate();
            conn.commit();
        } catch (SQLException sqle) {
            // roll back in case of exception
            if (conn != null)
                conn.rollback();
            throw sqle;
        } catch (DatabaseSecurityException dse) {
            // roll back in case of exception
            conn.rollback();
            throw dse;
        } finally {
            // Set the autocommit mode to the original value.
            if (conn != null)
                conn.setAutoCommit(autoCommit);

            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Binds all 16 STORE_DEVICE_DETAIL parameters from the Device by fixed index. Every column is
     * overwritten, which is why callers must load the device first. A key with a null object or a
     * null encoding becomes NULL.
     */
    private void prepareUpdate(PreparedStatement pStmt, Device device) throws SQLException,
            DatabaseSecurityException {
        pStmt.setBoolean(1, device.isOffline());
        pStmt.setBoolean(2, device.isLowMemory());
        if (device.getPrimaryPublicKey() != null && device.getPrimaryPublicKey().getEncoded() != null) {
            pStmt.setString(3, Base64.encode(device.getPrimaryPublicKey().getEncoded()));
        } else {
            pStmt.setNull(3, Types.VARCHAR);
        }
        if (device.getSecondaryPublicKey() != null && device.getSecondaryPublicKey().getEncoded() != null) {
            pStmt.setString(4, Base64.encode(device.getSecondaryPublicKey().getEncoded()));
        } else
            pStmt.setNull(4, Types.VARCHAR);
        // FLAGS is bound as a byte, matching the getByte read in getDevices.
        pStmt.setByte(5, device.getFlags());
        pStmt.setLong(6, device.getPolicyID());
        // A RE version that is null, or does not start with a number, puts NULL in all four
        // version columns. "3.1.2" stores 3, 1, 2 and -1.
        int[] ver = toDigitVersion(device.getREVersion());
        if (ver != null && ver.length > 0) {
            pStmt.setInt(7, ver[0]);
            pStmt.setInt(8, ver[1]);
            pStmt.setInt(9, ver[2]);
            pStmt.setInt(10, ver[3]);
        } else {
            pStmt.setNull(7, Types.SMALLINT);
            pStmt.setNull(8, Types.SMALLINT);
            pStmt.setNull(9, Types.SMALLINT);
            pStmt.setNull(10, Types.SMALLINT);
        }
        if (device.getPrimaryRegistrationKey() != null
                && device.getPrimaryRegistrationKey().getEncoded() != null) {
            pStmt.setString(11, Base64.encode(device.getPrimaryRegistrationKey().getEncodedForDatabase()));
        } else
            pStmt.setNull(11, Types.VARCHAR);
        if (device.getSecondaryRegistrationKey() != null
                && device.getSecondaryRegistrationKey().getEncoded() != null) {
            pStmt.setString(12, Base64.encode(device.getSecondaryRegistrationKey().getEncodedForDatabase()));
        } else
            pStmt.setNull(12, Types.VARCHAR);
        // getCsID supplies the MDS_ID column.
        pStmt.setLong(13, device.getCsID());
        // REG_DATE is taken from the object unchanged; no fresh timestamp is made here, unlike in
        // createDevice and reActivateDevice.
        pStmt.setTimestamp(14, device.getRegisterDate());
        if (device.getResetKey() != null && device.getResetKey().getEncoded() != null) {
            pStmt.setString(15, Base64.encode(device.getResetKey().getEncodedForDatabase()));
        } else
            pStmt.setNull(15, Types.VARCHAR);
        pStmt.setLong(16, device.getDeviceID());
    }

    /**
     * Loads a Device from the database
     * 
     * @param deviceID
     *            - Id of device
     * @exception DeviceNotFoundException
     *                if device is not found in the database
     * @exception SQLException
     *                if DB access error occurs
     * @exception DatabaseSecurityException
     *                if database field security codec fails
     */
    public Device loadDevice(long deviceID) throws DeviceNotFoundException, SQLException,
            DatabaseSecurityException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(GET_DEVICE_DETAIL);
            pStmt.setLong(1, deviceID);
            // Only the first row of the result is used.
            List<Device> list = getDevices(pStmt);
            if (list.size() > 0) {
                // The second query reuses the same connection. The first statement is closed
                // before the variable is reassigned, so the finally block closes the second one.
                pStmt.close();
                pStmt = conn.prepareStatement(GET_DEVICE_FEATURE_VERSIONS);
                pStmt.setLong(1, deviceID);
                Device dev = list.get(0);
                // Feature versions live in FEATURE_VERSION, not in the DEVICE row, so they are
                // attached after getDevices has built the Device.
                dev.setFeatureVersions(getDeviceFeatureVersions(pStmt));
                return dev;
            }
            // Reached only when no DEVICE row has this id.
            throw new DeviceNotFoundException(deviceID);
        }
        finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds devices with wicletURI with a certain versioning condition such as equal, less than and greater than.
     * 
     * @param wicletURI
     *            - The URI of the wiclet that we are looking for
     * @param version
     *            - Version of this wiclet
     * @param locale
     *            - locale of this wiclet
     * @param compareCondition
     *            - less than zero, zero or greater than zero for <, = and > with the given version.
     * @return List - list of Device.
     * @exception SQLException
     *                if DB access error occurs
     * @exception DatabaseSecurityException
     *                if database field security codec fails
     */
    public List<Device> findDevicesByWicletVersion(String wicletURI, String version, String locale, int compareCondition)
            throws SQLException, DatabaseSecurityException {
        // A null version returns an empty list before any connection is opened.
        if (version == null)
            return new ArrayList<Device>();
        
        // verify digit version
        int[] ver = toDigitVersion(version);
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            // compareCondition is read by sign only: 0 picks the exact query, any negative value
            // the older query, and any positive value the newer query.
            if (compareCondition == 0) {
                String sqlStmt = locale == null ? FIND_DEVICES_WITH_WICLET : FIND_DEVICES_WITH_WICLET
                        + LOCALE_CONDITION;
                pStmt = conn.prepareStatement(sqlStmt);
                // The URI is lower-cased to match the lower() in the SQL. The exact query binds
                // the three version parts once and puts the locale at index 5.
                pStmt.setString(1, wicletURI.toLowerCase());
                pStmt.setInt(2, ver[0]);
                pStmt.setInt(3, ver[1]);
                pStmt.setInt(4, ver[2]);
                if (locale != null)
                    pStmt.setString(5, locale.toLowerCase());
            } else if (compareCondition < 0) {
                String sqlStmt = locale == null ? FIND_DEVICES_WITH_OLD_WICLET : FIND_DEVICES_WITH_OLD_WICLET
                        + LOCALE_CONDITION;
                pStmt = conn.prepareStatement(sqlStmt);
            } else {
                String sqlStmt = locale == null ? FIND_DEVICES_WITH_NEW_WICLET : FIND_DEVICES_WITH_NEW_WICLET
                        + LOCALE_CONDITION;
                pStmt = conn.prepareStatement(sqlStmt);
            }
            // The older and newer queries share one binding order: URI, then major, major, minor,
            // major, minor, fix, with the locale at index 8. Version "4.2.1" binds 4, 4, 2, 4, 2,
            // 1.
            if (compareCondition != 0) {
                pStmt.setString(1, wicletURI.toLowerCase());
                pStmt.setInt(2, ver[0]);
                pStmt.setInt(3, ver[0]);
                pStmt.setInt(4, ver[1]);
                pStmt.setInt(5, ver[0]);
                pStmt.setInt(6, ver[1]);
                pStmt.setInt(7, ver[2]);
                if (locale != null)
                    pStmt.setString(8, locale.toLowerCase());
            }
            return getDevices(pStmt);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds Browser Push devices with wicletURI with a certain versioning condition such as equal, less than and greater than.
     * 
     * @param wicletURI
     *            - The URI of the browser push app that we are looking for
     * @param version
     *            - Version of this app
     * @param compareCondition
     *            - one of three options ( < (-1), = (0), > (1) ) to be used with the given version.
     * @return List - list of DeviceWiclets.
     * @exception SQLException
     *                if DB access error occurs
     */
    public List<DeviceWiclet> findDevicesByBrowserPushAppVersion(String wicletURI, String version, int compareCondition)
            throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        // verify digit version
        int[] ver = toDigitVersion(version);
        // toDigitVersion runs before the switch, so the version is parsed even for case 0, whose
        // query does not use it.
        ArrayList<DeviceWiclet> list = new ArrayList<DeviceWiclet>();
        try {
            conn = getConnection();
            // Only exactly -1, 0 and 1 are accepted; any other compareCondition returns the empty
            // list without a query. findDevicesByWicletVersion, by contrast, goes by sign.
            switch (compareCondition) {
                case 0:
                    pStmt = conn.prepareStatement(FIND_DEVICE_WITH_BROWSER_PUSH_APP_BY_URI);
                    // The URI is bound as given, because these queries compare APP_URI without
                    // lower-casing.
                    pStmt.setString(1, wicletURI);
                    break;
                case -1:
                    pStmt = conn.prepareStatement(FIND_DEVICE_WITH_OLD_BROWSER_PUSH_APP_BY_URI);
                    pStmt.setString(1, wicletURI);
                    pStmt.setInt(2, ver[0]);
                    pStmt.setInt(3, ver[0]);
                    pStmt.setInt(4, ver[1]);
                    pStmt.setInt(5, ver[0]);
                    pStmt.setInt(6, ver[1]);
                    pStmt.setInt(7, ver[2]);
                    break;
                case 1:
                    pStmt = conn.prepareStatement(FIND_DEVICE_WITH_NEW_BROWSER_PUSH_APP_BY_URI);
                    pStmt.setString(1, wicletURI);
                    pStmt.setInt(2, ver[0]);
                    pStmt.setInt(3, ver[0]);
                    pStmt.setInt(4, ver[1]);
                    pStmt.setInt(5, ver[0]);
                    pStmt.setInt(6, ver[1]);
                    pStmt.setInt(7, ver[2]);
                    break;
                default:
                    return list;
            }
            rs = pStmt.executeQuery();
            while (rs.next()) {
                // Each result is a partial DeviceWiclet holding only the PIN and the app id, since
                // BROWSER_PUSH_APP carries no device id.
                DeviceWiclet dw = new DeviceWiclet();
                dw.setDevicePIN(rs.getString(1));
                dw.setWicletID(rs.getLong(2));
                list.add(dw);
            }
            return list;
        } finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds devices that have the wiclet with the given URI and locale and whose major and minor versions match.
     * 
     * @param wicletURI
     *            - The URI of the wiclet that we are looking for
     * @param version
     *            - Version of this wiclet
     * @param locale
     *            - locale of this wiclet
     * @return List - list of devices whose major and minor versions match with the given version.
     * @exception SQLException
     *                if DB access error occurs
     * @exception DatabaseSecurityException
     *                if database field security codec fails
     */
    public List<Device> findDevicesByWicletDMXVersion(String wicletURI, String version, String locale)
            throws SQLException, DatabaseSecurityException {
        List<Device> deviceEntities = new ArrayList<Device>();
        // Any null argument yields an empty list rather than an error.
        if (wicletURI == null || version == null || locale == null)
            return deviceEntities;

        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(FIND_DEVICES_WITH_WICLET_DMX);
            pStmt.setString(1, wicletURI.toLowerCase());
            pStmt.setString(2, locale.toLowerCase());
            // Only the major and minor parts are bound; for "4.2.9" the query receives 4 and 2.
            int[] ver = toDigitVersion(version);
            pStmt.setInt(3, ver[0]);
            pStmt.setInt(4, ver[1]);
            deviceEntities = getDevices(pStmt);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }

        return deviceEntities;
    }

    /**
     * Finds all devices that do not have the given wiclet
     * 
     * @param wicletURI
     *            - The URI of the wiclet that we are looking for
     * @return List - list of devices
     * @exception SQLException
     *                if DB access error occurs
     * @exception DatabaseSecurityException
     *                if database field security codec fails
     */
    public List<Device> findDevicesWithoutWiclet(String wicletURI) throws SQLException, DatabaseSecurityException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(FIND_DEVICES_WITHOUT_WICLET);
            // Lower-cased to match lower(a.APP_URI) in the subquery.
            pStmt.setString(1, wicletURI.toLowerCase());
            return getDevices(pStmt);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds all devices that match the given device status
     * 
     * @param searchCriteria
     *            - the searching criteria based on a device property such as on-line, low-memory and all
     * @return List - list of devices
     * @exception SQLException
     *                if DB access error occurs
     * @exception DatabaseSecurityException
     *                if database field security codec fails
     */
    public List<Device> findDevicesByStatus(int searchCriteria) throws SQLException, DatabaseSecurityException {
        String sqlStmt = null;
        // Only criteria 17, 22, 23 and 25 select a query; any other value returns an empty list
        // without touching the database. getDeviceNumByType maps the same four codes to count
        // queries.
        switch (searchCriteria) {
            case LifecycleConstants.DEVICE_LOW_MEMORY:
                sqlStmt = FIND_DEVICES_LOW_MEMORY;
                break;
            case LifecycleConstants.DEVICE_ONLINE:
                sqlStmt = FIND_DEVICES_ONLINE;
                break;
            case LifecycleConstants.DEVICE_OFFLINE:
                sqlStmt = FIND_DEVICES_OFFLINE;
                break;
            case LifecycleConstants.DEVICE_REGISTERED:
                sqlStmt = FIND_ALL_DEVICES;
                break;
            default:
                return new ArrayList<Device>();
        }
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(sqlStmt);
            return getDevices(pStmt);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds all devices that have the given policy
     * 
     * @param policyID
     *            - The id of the policy that we are looking for
     * @return List - list of devices
     * @exception SQLException
     *                if DB access error occurs
     * @exception DatabaseSecurityException
     *                if database field security codec fails
     */
    public List<Device> findDevicesByPolicy(long policyID) throws SQLException, DatabaseSecurityException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(FIND_DEVICES_WITH_POLICY);
            // The single placeholder is the policy id; devices come back through getDevices with
            // the shared column mapping.
            pStmt.setLong(1, policyID);
            return getDevices(pStmt);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds all devices that do not have the given policy
     * 
     * @param policyID
     *            - The id of the policy that we are looking for
     * @return List - list of devices
     * @exception SQLException
     *                if DB access error occurs
     * @exception DatabaseSecurityException
     *                if database field security codec fails
     */
    public List<Device> findDevicesWithoutPolicy(long policyID) throws SQLException, DatabaseSecurityException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(FIND_DEVICES_WITHOUT_POLICY);
            pStmt.setLong(1, policyID);
            return getDevices(pStmt);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds all devices that belongs to the given MDS Server
     * 
     * @param mdsID
     *            - The id of the MDS Server that we are looking for
     * @return List - list of devices
     * @exception SQLException
     *                if DB access error occurs
     * @exception DatabaseSecurityException
     *                if database field security codec fails
     */
    public List<Device> findDevicesByMDS(long mdsID) throws SQLException, DatabaseSecurityException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(FIND_DEVICES_WITH_MDS);
            pStmt.setLong(1, mdsID);
            return getDevices(pStmt);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds all devices that has the given wiclet and is in the given status.
     * 
     * @param wicletID
     *            - the unique ID of the wiclet.
     * @param searchCriteria
     *            - the searching criteria based on a wiclet property such as device alerting and messaging alerting etc.
     * @return List - list of devices
     * @exception SQLException
     *                if DB access error occurs
     * @exception DatabaseSecurityException
     *                if database field security codec fails
     */
    public List<Device> findDevicesByWicletStatus(long wicletID, int searchCriteria) throws SQLException,
            DatabaseSecurityException {
        String sqlStmt = null;

        // Criterion 8 and unknown criteria return an empty list, and criteria 6 and 7 both run the
        // quarantined query. getDeviceNumByWicletStatus gives counts for the same codes, except
        // that it has no 7, 9, 10 or 12 and adds 36.
        switch (searchCriteria) {
            case LifecycleConstants.WICLET_INSTALLED:
                sqlStmt = FIND_DEVICES_WITH_WICLET_ID;
                break;
            case LifecycleConstants.WICLET_MESSAGING_ALERT:
                sqlStmt = FIND_DEVICES_WITH_WICLET_MESSAGING_ALERTING;
                break;
            case LifecycleConstants.WICLET_MESSAGING_ERROR:
                sqlStmt = FIND_DEVICES_WITH_WICLET_MESSAGING_ERROR;
                break;
            case LifecycleConstants.WICLET_BACKEND_ALERT:
                sqlStmt = FIND_DEVICES_WITH_WICLET_BACKEND_ALERT;
                break;
            case LifecycleConstants.WICLET_BACKEND_ERROR:
                sqlStmt = FIND_DEVICES_WITH_WICLET_BACKEND_ERROR;
                break;
            case LifecycleConstants.WICLET_QUARANTINED:
            case LifecycleConstants.WICLET_QUARANTINED_ON_DEVICE:
                sqlStmt = FIND_DEVICES_WITH_WICLET_QUARANTINED;
                break;
            case LifecycleConstants.WICLET_ALERT:
                sqlStmt = FIND_DEVICES_WITH_WICLET_ALERTING;
                break;
            case LifecycleConstants.WICLET_ERROR:
                sqlStmt = FIND_DEVICES_WITH_WICLET_ERROR;
                break;
            case LifecycleConstants.WICLET_DEVICE_ALERT:
                sqlStmt = FIND_DEVICES_WITH_WICLET_DEVICE_ALERTING;
                break;
            case LifecycleConstants.WICLET_PROBLEM:
                sqlStmt = FIND_DEVICES_WITH_WICLET_PROBLEM;
                break;
            case LifecycleConstants.WICLET_MESSAGING_PROBLEM:
                sqlStmt = FIND_DEVICES_WITH_WICLET_MESSAGING_PROBLEM;
                break;
            case LifecycleConstants.WICLET_BACKEND_PROBLEM:
                sqlStmt = FIND_DEVICES_WITH_WICLET_BACKEND_PROBLEM;
                break;
            default:
                return new ArrayList<Device>();
        }

        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(sqlStmt);
            // Every query in the switch has a single placeholder, the application id.
            pStmt.setLong(1, wicletID);
            return getDevices(pStmt);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }
    
    /**
     * Finds the PINs of the devices that have the given Browser Push App.
     * 
     * @param wicletID
     *            - the unique ID of the app.
     * @param version
     *            - Version of this app
     * @param verOption
     *            - one of three options ( < (-1), = (0), > (1) ) to be used with the given version.
     * @return List - list of pins
     * @exception SQLException
     *                if DB access error occurs
     */
    public List<String> findDevicesWithBrowserPushApp(long wicletID, String version, int verOption) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        // verify digit version
        int[] ver = toDigitVersion(version);
        ArrayList<String> list = new ArrayList<String>();
        try {
            conn = getConnection();
            // As in findDevicesByBrowserPushAppVersion, only -1, 0 and 1 are accepted; case 0
            // matches on the app id alone and ignores the version.
            switch (verOption) {
                case 0:
                    pStmt = conn.prepareStatement(FIND_DEVICE_WITH_BROWSER_PUSH_APP);
                    pStmt.setLong(1, wicletID);
                    break;
                case -1:
                    pStmt = conn.prepareStatement(FIND_DEVICE_WITH_OLD_BROWSER_PUSH_APP);
                    pStmt.setLong(1, wicletID);
                    // The version is bound after the app id in the seven-slot pattern d, d, m, d,
                    // m, f; "2.0.3" gives 2, 2, 0, 2, 0, 3.
                    pStmt.setInt(2, ver[0]);
                    pStmt.setInt(3, ver[0]);
                    pStmt.setInt(4, ver[1]);
                    pStmt.setInt(5, ver[0]);
                    pStmt.setInt(6, ver[1]);
                    pStmt.setInt(7, ver[2]);
                    break;
                case 1:
                    pStmt = conn.prepareStatement(FIND_DEVICE_WITH_NEW_BROWSER_PUSH_APP);
                    pStmt.setLong(1, wicletID);
                    pStmt.setInt(2, ver[0]);
                    pStmt.setInt(3, ver[0]);
                    pStmt.setInt(4, ver[1]);
                    pStmt.setInt(5, ver[0]);
                    pStmt.setInt(6, ver[1]);
                    pStmt.setInt(7, ver[2]);
                    break;
                default:
                    return list;
            }
            rs = pStmt.executeQuery();
            while (rs.next()) {
                list.add(rs.getString(1));                
            }
            return list;
        } finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds number of devices based on the given device property
     * 
     * @param searchCriteria
     *            - the searching criteria based on a device property such as on-line, low-memory and all
     * @return int - number of devices
     * @exception SQLException
     *                if DB access error occurs
     */
    public int getDeviceNumByType(int searchCriteria) throws SQLException {
        String sqlStmt = null;
        // Unknown criteria return 0 without a query, so a count of 0 does not tell an empty table
        // from an unsupported code.
        switch (searchCriteria) {
            case LifecycleConstants.DEVICE_LOW_MEMORY:
                sqlStmt = GET_NUM_OF_DEVICES_LOW_MEMORY;
                break;
            case LifecycleConstants.DEVICE_ONLINE:
                sqlStmt = GET_NUM_OF_DEVICES_ONLINE;
                break;
            case LifecycleConstants.DEVICE_OFFLINE:
                sqlStmt = GET_NUM_OF_DEVICES_OFFLINE;
                break;
            case LifecycleConstants.DEVICE_REGISTERED:
                sqlStmt = GET_NUM_OF_ALL_DEVICES;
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
            // A count query yields one row; the 0 fallback covers a result with no row at all.
            if (rs.next()) {
                return rs.getInt(1);
            }
            return 0;
        } finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds number of devices that have a given wiclet installed and are in the given wiclet status
     * 
     * @param wicletID
     *            - the unique ID of the wiclet.
     * @param searchCriteria
     *            - the searching criteria based on a wiclet property such as device alerting and messaging alerting etc.
     * @return int - number of devices
     * @exception SQLException
     *                if DB access error occurs
     */
    public int getDeviceNumByWicletStatus(long wicletID, int searchCriteria) throws SQLException {
        String sqlStmt = null;
        switch (searchCriteria) {
            case LifecycleConstants.WICLET_INSTALLED:
                sqlStmt = GET_NUM_OF_DEVICES_WITH_WICLET_INSTALLED;
                break;
            case LifecycleConstants.WICLET_MESSAGING_ALERT:
                sqlStmt = GET_NUM_OF_DEVICES_WITH_WICLET_MESSAGING_ALERTING;
                break;
            case LifecycleConstants.WICLET_MESSAGING_ERROR:
                sqlStmt = GET_NUM_OF_DEVICES_WITH_WICLET_WITH_MESSAGING_ERROR;
                break;
            case LifecycleConstants.WICLET_BACKEND_ALERT:
                sqlStmt = GET_NUM_OF_DEVICES_WITH_WICLET_BACKEND_ALERT;
                break;
            case LifecycleConstants.WICLET_BACKEND_ERROR:
                sqlStmt = GET_NUM_OF_DEVICES_WITH_WICLET_BACKEND_ERROR;
                break;
            case LifecycleConstants.WICLET_QUARANTINED:
                sqlStmt = GET_NUM_OF_DEVICES_WITH_WICLET_QUARANTINED;
                break;
            case LifecycleConstants.WICLET_DEVICE_ALERT:
                sqlStmt = GET_NUM_OF_DEVICES_WITH_WICLET_DEVICE_ALERTING;
                break;
            case LifecycleConstants.WICLET_MESSAGING_PROBLEM:
                sqlStmt = GET_NUM_OF_DEVICES_WITH_WICLET_MESSAGING_PROBLEM;
                break;
            case LifecycleConstants.WICLET_BACKEND_PROBLEM:
                sqlStmt = GET_NUM_OF_DEVICES_WITH_WICLET_BACKEND_PROBLEM;
                break;
            // Criterion 36 counts browser push registrations for the app rather than DEVICE_WICLET
            // rows.
            case LifecycleConstants.BROWSER_PUSH_APP_INSTALLED:
                sqlStmt = GET_NUM_OF_DEVICES_WITH_BROWSER_PUSH_APP;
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
            pStmt.setLong(1, wicletID);
            rs = pStmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
            return 0;
        } finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Delete the Device for a given device ID from the database. Errors are rolled back and not reported.
     * 
     * @param deviceID
     *            - The unique ID of the device we are looking for
     * @exception SQLException
     *                if DB access error occurs
     */
    public void deleteDevice(long deviceID) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        boolean autoCommit = true;
        try {
            conn = getConnection();

            // Save the autocommit mode of the connection
            autoCommit = conn.getAutoCommit();
            // set autocommit to false to start transaction
            conn.setAutoCommit(false);

            // clear all device related tables;
            Statement stmt = conn.createStatement();
            // The device id is a long, so concatenating it adds only digits, and the table names
            // come from the fixed DEVICE_RELATED_TABLE list.
            for (String table : LifecycleDepot.DEVICE_RELATED_TABLE) {
                stmt.addBatch("delete from " + table + " where DEVICE_ID=" + deviceID);
            }
            stmt.executeBatch();
            // The plain Statement is closed right after its batch, because the finally block
            // tracks only pStmt.
            JdbcManager.closeStatement(stmt);

            // The DEVICE row goes last, after its dependent rows, and all the deletes commit
            // together.
            pStmt = conn.prepareStatement(DELETE_DEVICE);
            pStmt.setLong(1, deviceID);
            pStmt.executeUpdate();
            conn.commit();
        }
        catch (Throwable sqle) {
            // Any Throwable, not only SQLException, is rolled back and swallowed, so callers such
            // as reActivateDevice cannot tell whether the delete happened.
            if (conn != null) {
                conn.rollback();
            }
        }
        finally {
            // Set the autocommit mode to the original value.
            if (conn != null) {
                conn.setAutoCommit(autoCommit);
            }
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Delete all obsoleted Devices from the database
     * 
     * @exception SQLException
     *                if DB access error occurs
     */
    public void deleteObsoletedDevice() throws SQLException {
        Connection conn = null;
        Statement pStmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            // set autocommit to false to start transaction
            conn.setAutoCommit(false);
            pStmt = conn.createStatement();
            // The related-table deletes are batched first because their subquery finds obsoleted
            // devices in DEVICE; once CLEAR_OBSOLETED_DEVICE has run, that subquery would find
            // none.
            for (String table : LifecycleDepot.DEVICE_RELATED_TABLE) {
                pStmt.addBatch("delete from " + table + LifecycleDepot.OBSOLETED_DEVICE_CONDITION);
            }
            pStmt.addBatch(LifecycleDepot.CLEAR_OBSOLETED_DEVICE);
            pStmt.executeBatch();
            conn.commit();
        }
        catch (SQLException e) {
            if (conn != null) {
                conn.rollback();
            }
            throw e;
        }
        finally {
            // Restore autocommit mode.
            if (conn != null)
                conn.setAutoCommit(true);
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Get an array of Feature Version from a prepared statement
     * 
     * @exception SQLException
     *                if DB access error occurs
     */
    private FeatureVersion[] getDeviceFeatureVersions(PreparedStatement stmt) throws SQLException {
        // Executes the caller's statement; a device with no feature versions yields an empty
        // array, not null.
        ArrayList<FeatureVersion> list = new ArrayList<FeatureVersion>();
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            while (rs.next()) {
                FeatureVersion f = new FeatureVersion(rs.getString(1), rs.getString(2), rs.getString(3),
                        rs.getString(4));
                list.add(f);
            }
            return list.toArray(new FeatureVersion[0]);
        } finally {
            JdbcManager.closeResultSet(rs);
        }
    }

    /**
     * Get a list of Device from a prepared statement
     * 
     * @exception SQLException
     *                if DB access error occurs
     * @exception DatabaseSecurityException
     *                if database field security codec fails
     */
    private List<Device> getDevices(PreparedStatement stmt) throws SQLException, DatabaseSecurityException {
        // Builds one Device per row by position, following the 18-column order shared by the
        // device select constants. The caller owns and closes the statement; only the ResultSet is
        // closed here.
        ArrayList<Device> devList = new ArrayList<Device>();
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            while (rs.next()) {
                Device dev = new Device();
                dev.setDeviceID(rs.getLong(1));
                // PINs are upper-cased as they are read, so callers see upper-case PINs whatever
                // case is stored.
                dev.setPIN(rs.getString(2).toUpperCase());
                dev.setOffline(rs.getBoolean(3));
                dev.setLowMemory(rs.getBoolean(4));
                dev.setFlags(rs.getByte(5));
                // SQL NULL, which getInt would return as 0, is read as -1, like the -1 values
                // written for missing parts.
                int ver1 = rs.getInt(6);
                if (rs.wasNull())
                    ver1 = -1;
                int ver2 = rs.getInt(7);
                if (rs.wasNull())
                    ver2 = -1;
                int ver3 = rs.getInt(8);
                if (rs.wasNull())
                    ver3 = -1;
                int ver4 = rs.getInt(9);
                if (rs.wasNull())
                    ver4 = -1;
                // Rebuilds the version string from the non-negative parts: stored 4, 2, -1, -1
                // gives "4.2". A negative first part with a later non-negative one gives a string
                // starting with a dot, and four negative parts leave the RE version unset.
                StringBuffer sBuf = new StringBuffer();
                if (ver1 >= 0) {
                    sBuf.append(ver1);
                }
                if (ver2 >= 0) {
                    sBuf.append("." + ver2);
                }
                if (ver3 >= 0) {
                    sBuf.append("." + ver3);
                }
                if (ver4 >= 0) {
                    sBuf.append("." + ver4);
                }
                if (sBuf.length() > 0)
                    dev.setREVersion(sBuf.toString());
                dev.setRegisterDate(rs.getTimestamp(10));
                dev.setPolicyID(rs.getLong(11));

                // Keys are stored in Base64. Public keys are rebuilt through
                // DevicePublicKey.create, registration and reset keys through
                // RegistrationKey.createFromDatabase, matching how each was written.
                String key = rs.getString(12);
                if (key != null) {
                    byte[] decodedKey = Base64.decode(key);
                    DevicePublicKey dpk = DevicePublicKey.create(decodedKey);
                    dev.setPrimaryPublicKey(dpk);
                }

                key = rs.getString(13);
                if (key != null) {
                    byte[] decodedKey = Base64.decode(key);
                    DevicePublicKey dsk = DevicePublicKey.create(decodedKey);
                    dev.setSecondaryPublicKey(dsk);
                }

                key = rs.getString(14);
                if (key != null) {
                    byte[] decodedKey = Base64.decode(key);
                    RegistrationKey rk = RegistrationKey.createFromDatabase(decodedKey);
                    dev.setPrimaryRegistrationKey(rk);
                }
                key = rs.getString(15);
                if (key != null) {
                    byte[] decodedKey = Base64.decode(key);
                    RegistrationKey rk = RegistrationKey.createFromDatabase(decodedKey);
                    dev.setSecondaryRegistrationKey(rk);
                }
                dev.setMdsID(rs.getLong(16));
                // FIRST_REG_DATE is read back here, although neither update statement writes it.
                dev.setFirstRegisterDate(rs.getTimestamp(17));

                key = rs.getString(18);
                if (key != null) {
                    byte[] decodedKey = Base64.decode(key);
                    RegistrationKey rk = RegistrationKey.createFromDatabase(decodedKey);
                    dev.setResetKey(rk);
                }

                devList.add(dev);
            }
            return devList;
        } finally {
            JdbcManager.closeResultSet(rs);
        }
    }

    /**
     * Parses up to four dot-separated integers into a four-element array, with -1 for missing or
     * non-numeric parts. "4.2" gives {4, 2, -1, -1}; "1.x.3" gives {1, -1, 3, -1} because the bad
     * token is consumed; parts past the fourth are ignored. Returns null for null input or when
     * the first part is not a number, as in "x.1".
     */
    private int[] toDigitVersion(String strVersion) {
        int[] digits = { -1, -1, -1, -1 };
        if (strVersion == null)
            return null;

        StringTokenizer st = new StringTokenizer(strVersion, ".");
        for (int i = 0; i < 4; i++) {
            try {
                // A non-numeric token or running out of tokens throws inside the loop, and the
                // slot stays at -1.
                digits[i] = Integer.parseInt(st.nextToken());
            } catch (Exception e) {
            }
        }
        // The major part alone decides validity; callers treat null as having no version.
        if (digits[0] < 0)
            return null;
        return digits;
    }

    /**
     * Returns a JDBC Connection from the JdbcManager.
     * 
     * @return a JDBC Connection object.
     * @exception SQLException
     *                if DB access error occurs
     */
    private Connection getConnection() throws SQLException {
        // An AGException from JdbcManager is turned into an SQLException that carries only its
        // message, so callers handle a single exception type.
        try {
            return JdbcManager.getInstance().getConnection();
        } catch (AGException e) {
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Inserts a DEVICE_WICLET row and returns a DeviceWiclet built from the arguments with zero
     * statuses. If the insert fails, the existing row is loaded: when its status (the DELETE_MODE
     * column) is 0, WicletDuplicateException is thrown. When that status is non-zero or no row
     * exists, the original SQLException is rethrown.
     */
    public DeviceWiclet addWicletToDevice(long deviceID, long wicletID, long externalWicletID,
            Timestamp provisionDate, boolean quarantined) throws WicletDuplicateException, SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        DeviceWiclet dw = new DeviceWiclet(deviceID, wicletID, externalWicletID, quarantined, 0, 0, 0);
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(ADD_WICLET_TO_DEVICE);
            pStmt.setLong(1, deviceID);
            pStmt.setLong(2, wicletID);
            pStmt.setBoolean(3, quarantined);
            pStmt.setTimestamp(4, provisionDate);
            pStmt.setLong(5, externalWicletID);
            pStmt.executeUpdate();
        } catch (SQLException sqle) {

            // the insert may have failed because the wiclet is already on the device
            try {
                // The lookup runs on a new connection inside loadDeviceWiclet, and an SQLException
                // from it replaces the original one.
                dw = loadDeviceWiclet(deviceID, wicletID);
                if (dw.getStatus() == 0)
                    throw new WicletDuplicateException(wicletID);
            } catch (DeviceWicletNotFoundException ex) {
            }
            throw sqle;
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
        return dw;
    }

    /**
     * Delete the device wiclet information for a given ID from the database
     * 
     * @param deviceID
     *            - The unique ID of the device we are looking for
     * @param wicletID
     *            - The unique ID of the wiclet we are looking for
     * @exception SQLException
     *                if DB access error occurs
     */
    public void deleteDeviceWiclet(long deviceID, long wicletID) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            // Runs without an explicit transaction; deleting a pair that does not exist changes
            // nothing and raises no error.
            pStmt = conn.prepareStatement(DELETE_DEVICE_WICLET);
            pStmt.setLong(1, deviceID);
            pStmt.setLong(2, wicletID);
            pStmt.executeUpdate();
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * The running index i must follow UPDATE_DEVICE_WICLET's column order, so inserting a set call
     * shifts every later parameter.
     */
    private void prepareUpdate(PreparedStatement pStmt, DeviceWiclet wiclet) throws SQLException {
        int i = 1;
        pStmt.setBoolean(i++, wiclet.isQuarantined());
        // The flow control state goes into IS_SUSPENDED, and getDeviceWiclets reads that column
        // back into the same property.
        pStmt.setInt(i++, wiclet.getFlowControlState());
        pStmt.setInt(i++, wiclet.getMessagingStatus());
        pStmt.setInt(i++, wiclet.getBackendStatus());
        pStmt.setBoolean(i++, wiclet.isDeviceAlert());
        pStmt.setLong(i++, wiclet.getInvocationResultsInLong());
        Timestamp t = wiclet.getMessagingAlertTime();
        // Each alert time may be null, and a null time clears its column.
        if (t != null)
            pStmt.setTimestamp(i++, t);
        else
            pStmt.setNull(i++, Types.TIMESTAMP);
        t = wiclet.getBackendAlertTime();
        if (t != null)
            pStmt.setTimestamp(i++, t);
        else
            pStmt.setNull(i++, Types.TIMESTAMP);
        t = wiclet.getDeviceAlertTime();
        if (t != null)
            pStmt.setTimestamp(i++, t);
        else
            pStmt.setNull(i++, Types.TIMESTAMP);
        pStmt.setInt(i++, wiclet.getQuarantineNotificationCount());
        pStmt.setInt(i++, wiclet.getSendWindowSize());
        // The status is narrowed to a byte for DELETE_MODE; getDeviceWiclets reads it back with
        // getByte.
        pStmt.setByte(i++, (byte) wiclet.getStatus());
        // The key columns come last, matching the where clause.
        pStmt.setLong(i++, wiclet.getDeviceID());
        pStmt.setLong(i++, wiclet.getWicletID());
    }

    /**
     * Store all updatable properties of device wiclet to a given ID from the database
     * 
     * @param dw
     *            - the wiclet reference object to be stored.
     * @exception SQLException
     *                if DB access error occurs
     */
    public void update(DeviceWiclet dw) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmtDW = null;
        try {
            conn = getConnection();
            pStmtDW = conn.prepareStatement(UPDATE_DEVICE_WICLET);
            prepareUpdate(pStmtDW, dw);
            // A single statement on its own connection, with no explicit transaction. If the
            // device-wiclet pair does not exist, zero rows change and no error is raised.
            pStmtDW.executeUpdate();
        } finally {
            JdbcManager.closeStatement(pStmtDW);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Sets the quarantine mark of an application and of every device's copy of it.
     */
    public void setWicletQuarantined(long wicletID, boolean quarantined) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(UPDATE_APP_QUARANTINED);
            pStmt.setBoolean(1, quarantined);
            pStmt.setLong(2, wicletID);
            pStmt.executeUpdate();
            JdbcManager.closeStatement(pStmt);
            pStmt = conn.prepareStatement(UPDATE_DEVICE_WICLETS_QUARANTINED);
            pStmt.setBoolean(1, quarantined);
            pStmt.setLong(2, wicletID);
            pStmt.executeUpdate();
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Loads the device wiclet object for the given device and wiclet IDs from the database
     * 
     * @param deviceID
     *            - The unique ID of the device we are looking for
     * @param wicletID
     *            - The unique ID of the wiclet we are looking for
     * @exception DeviceWicletNotFoundException
     *                if no such device wiclet exists
     * @exception SQLException
     *                if DB access error occurs
     */
    public DeviceWiclet loadDeviceWiclet(long deviceID, long wicletID) throws DeviceWicletNotFoundException,
            SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(GET_DEVICE_WICLET_DETAIL);
            pStmt.setLong(1, deviceID);
            pStmt.setLong(2, wicletID);
            List<DeviceWiclet> list = getDeviceWiclets(pStmt);
            // An empty result becomes DeviceWicletNotFoundException; otherwise only the first row
            // is returned.
            if (list.size() <= 0)
                throw new DeviceWicletNotFoundException(deviceID, wicletID);
            return list.get(0);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds the device wiclet object based on the given external ID from the database
     * 
     * @param deviceID
     *            - The unique ID of the device we are looking for
     * @param externalWicletID
     *            - The external ID of the wiclet we are looking for
     * @exception DeviceWicletNotFoundException
     *                if no such device wiclet exists
     * @exception SQLException
     *                if DB access error occurs
     */
    public DeviceWiclet findDeviceWicletByExternal(long deviceID, long externalWicletID)
            throws DeviceWicletNotFoundException, SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(GET_DEVICE_WICLET_BY_EXTERNAL);
            pStmt.setLong(1, deviceID);
            pStmt.setLong(2, externalWicletID);
            List<DeviceWiclet> list = getDeviceWiclets(pStmt);
            // The exception carries the external id where the wiclet id would normally go.
            if (list.size() <= 0)
                throw new DeviceWicletNotFoundException(deviceID, externalWicletID);
            return list.get(0);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds the device wiclet object based on the given wiclet URI from the database
     * 
     * @param deviceID
     *            - The unique ID of the device we are looking for
     * @param wicletURI
     *            - The URI of the wiclet we are looking for
     * @exception DeviceWicletNotFoundException
     *                if no such device wiclet exists
     * @exception SQLException
     *                if DB access error occurs
     */
    public DeviceWiclet getDeviceWiclet(long deviceID, String wicletURI) throws DeviceWicletNotFoundException,
            SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(GET_DEVICE_WICLET_BY_URI);
            pStmt.setLong(1, deviceID);
            // Lower-cased to match lower(a.APP_URI) in the query.
            pStmt.setString(2, wicletURI.toLowerCase());
            List<DeviceWiclet> lst = getDeviceWiclets(pStmt);
            if (lst.size() <= 0)
                throw new DeviceWicletNotFoundException(deviceID, wicletURI);
            return lst.get(0);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds wiclet objects on a given device
     * 
     * @param deviceID
     *            - The unique ID of the device we are looking for
     * @return a list of DeviceWiclet objects
     * @exception SQLException
     *                if DB access error occurs
     */
    public List<DeviceWiclet> findWicletsOnDevice(long deviceID) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(GET_WICLETS_ON_DEVICE);
            pStmt.setLong(1, deviceID);
            return getDeviceWiclets(pStmt);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds device wiclets that match the given wiclet status
     * 
     * @param wicletID
     *            - The unique ID of the wiclet we are looking for
     * @param searchCriteria
     *            - the searching criteria
     * @return a list of DeviceWiclet objects
     * @exception SQLException
     *                if DB access error occurs
     */
    public List<DeviceWiclet> findDeviceWicletsByStatus(long wicletID, int searchCriteria) throws SQLException {
        String sqlStmt = null;
        boolean wicletIDRequired = true;
        // Only criterion 1 runs a query. wicletIDRequired stays true on that path, so the single
        // placeholder receives the wiclet id.
        switch (searchCriteria) {
            case LifecycleConstants.WICLET_INSTALLED:
                sqlStmt = GET_DEVICE_WICLET_BY_WICLET;
                break;
            default:
                return new ArrayList<DeviceWiclet>();
        }
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(sqlStmt);
            if (wicletIDRequired)
                pStmt.setLong(1, wicletID);
            return getDeviceWiclets(pStmt);
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Retrieve a list of DeviceWiclet objects from a PreparedStatement
     * 
     * @exception SQLException
     *                if DB access error occurs
     */
    private List<DeviceWiclet> getDeviceWiclets(PreparedStatement stmt) throws SQLException {
        // Maps each row by position into a DeviceWiclet; the caller's statement stays open for the
        // caller to close.
        ArrayList<DeviceWiclet> lst = new ArrayList<DeviceWiclet>();
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            while (rs.next()) {
                DeviceWiclet wic = new DeviceWiclet();
                wic.setDeviceID(rs.getLong(1));
                wic.setWicletID(rs.getLong(2));
                wic.setProvisionDate(rs.getTimestamp(3));
                wic.setQuarantined(rs.getBoolean(4));
                // Column 5 is IS_SUSPENDED and becomes the flow control state; column 18,
                // DELETE_MODE, becomes the status.
                wic.setFlowControlState(rs.getInt(5));
                wic.setMessagingStatus(rs.getInt(6));
                wic.setBackendStatus(rs.getInt(7));
                wic.setDeviceAlert(rs.getBoolean(8));
                wic.setInvocationResults(rs.getLong(9));
                wic.setQuarantineTime(rs.getTimestamp(10));
                wic.setDevicePIN(rs.getString(11));
                wic.setMessagingAlertTime(rs.getTimestamp(12));
                wic.setBackendAlertTime(rs.getTimestamp(13));
                wic.setDeviceAlertTime(rs.getTimestamp(14));
                wic.setExternalWicletID(rs.getLong(15));
                wic.setQuarantineNotificationCount(rs.getInt(16));
                wic.setSendWindowSize(rs.getInt(17));
                wic.setStatus(rs.getByte(18));
                lst.add(wic);
            }
        } finally {
            JdbcManager.closeResultSet(rs);
        }
        return lst;
    }

    /**
     * Registers a PIN for a browser push app as update-then-insert within one transaction. The
     * update refreshes CREATE_DATE when the pair exists; only when it changes no row is a new row
     * inserted with HASH 0. Both steps use the same timestamp.
     */
    public void createDeviceForBrowserPush(String devicePIN, long appId) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        boolean autoCommit = true;
        try {
            conn = getConnection();

            // Save the autocommit mode of the connection
            autoCommit = conn.getAutoCommit();
            // set autocommit to false to start transaction
            conn.setAutoCommit(false);
            
            // Check the existance of the device 
            // The device is only inserted when there is no record on that device
            // Otherwise, update the register date for the existed device
            pStmt = conn.prepareStatement(CHECK_DEVICE_EXISTENCE_FOR_BROWSER_PUSH_APP);
            Timestamp regDate = new Timestamp(System.currentTimeMillis());
            pStmt.setTimestamp(1, regDate);
            pStmt.setString(2, devicePIN);
            pStmt.setLong(3, appId);
            // executeUpdate returns the changed row count; 0 means this PIN has no registration
            // for the app yet.
            if (pStmt.executeUpdate() < 1) {
                pStmt.close();
                // device is not registered, insert one record
                pStmt = conn.prepareStatement(CREATE_DEVICE_FOR_BROWSER_PUSH_APP);
                pStmt.setString(1, devicePIN);
                pStmt.setLong(2, appId);
                pStmt.setTimestamp(3, regDate);
                pStmt.executeUpdate();               
            }
            conn.commit();
        } catch (SQLException sqle) {
            // roll back in case of exception
            try {
                // A failure during rollback is ignored so that the original SQLException is the
                // one thrown.
                conn.rollback();
            } catch (Exception e) {
            }
            throw sqle;
        } finally {
            // Set the autocommit mode to the original value.
            JdbcManager.closeStatement(pStmt);
            // Wrapped because conn is null when getConnection failed; any exception while
            // restoring autocommit is ignored.
            try {
                conn.setAutoCommit(autoCommit);
            } catch (Exception e) {
            }
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Stores a new hash and stamps PUSH_DATE with the current time for one PIN and app. If the
     * pair is not registered, no row changes and no error is raised.
     */
    public void updateDeviceForBrowserPush(String devicePin, long appId, long hash) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(UPDATE_DEVICE_FOR_BROWSER_PUSH_APP);
            pStmt.setLong(1, hash);
            Timestamp regDate = new Timestamp(System.currentTimeMillis());
            pStmt.setTimestamp(2, regDate);
            pStmt.setLong(3, appId);
            pStmt.setString(4, devicePin);
            pStmt.executeUpdate();
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Deletes the registration for one PIN and app; a missing pair is not an error.
     */
    public void removeDeviceForBrowserPush(String devicePin, long appId) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(REMOVE_DEVICE_FOR_BROWSER_PUSH_APP);
            pStmt.setLong(1, appId);
            pStmt.setString(2, devicePin);
            pStmt.executeUpdate();
        } finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Lists every PIN registered for the app together with its stored hash, or an empty list when
     * there are none.
     */
    public List<BrowserPushDeviceDetail> loadDeviceDetailsForBrowserPush(long appId) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        ArrayList<BrowserPushDeviceDetail> pins = new ArrayList<BrowserPushDeviceDetail>();
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(LOAD_DEVICE_DETAIL_FOR_BROWSER_PUSH_APP);
            pStmt.setLong(1, appId);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                BrowserPushDeviceDetail device = new BrowserPushDeviceDetail();
                device.setPin(rs.getString(1));
                device.setHash(rs.getLong(2));
                pins.add(device);
            }
            return pins;
        } finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Finds the browser push apps registered for the PIN and wraps each in a DeviceWiclet. The
     * deviceID argument is only copied into the results and plays no part in the query.
     */
    public List<DeviceWiclet> findBrowserPushAppOnDevice(long deviceID, String pin) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        ArrayList<DeviceWiclet> apps = new ArrayList<DeviceWiclet>();
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(FIND_BROWSER_PUSH_APP_FOR_DEVICE);
            pStmt.setString(1, pin);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                DeviceWiclet wic = new DeviceWiclet();
                wic.setDeviceID(deviceID);
                wic.setWicletID(rs.getLong(1));
                // CREATE_DATE serves as the provision date.
                wic.setProvisionDate(rs.getTimestamp(2));
                wic.setDevicePIN(pin);
                // The external wiclet id is set equal to the app id, since BROWSER_PUSH_APP has no
                // separate external id.
                wic.setExternalWicletID(wic.getWicletID());
                apps.add(wic);
            }
            return apps;
        } finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }
}
