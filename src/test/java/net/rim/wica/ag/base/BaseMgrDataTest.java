/*
 * Starts only the base layer, with the config and data folders of the source tree, and then starts
 * the admin, connection-service and filter services on it; they stop in the reverse order. Each
 * test reads or writes the tables of one service and removes what it created in a finally block.
 * Three tests change shared singletons: the private config map of ConfigManager through
 * reflection, the JdbcManager profiler, and the LogMessage debug filters. Each of them restores
 * the singleton before it ends.
 */
package net.rim.wica.ag.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.rim.wica.ag.application.admin.proxy.LogProxy;
import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.DiscoveryException;
import net.rim.wica.ag.application.discovery.DiscoveryFactory;
import net.rim.wica.ag.application.discovery.DiscoveryRegistry;
import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.error.ErrorManager;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ClientAdminPolicy;
import net.rim.wica.ag.services.cs.CSConfigService;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.cs.MDS;
import net.rim.wica.ag.services.filter.Filter;
import net.rim.wica.ag.services.filter.FilterService;
import net.rim.wica.ag.services.filter.FilterServiceFactory;
import net.rim.wica.ag.services.filter.FilterType;
import net.rim.wica.ag.services.profiler.depot.AbstractDepotProfiler;
import net.rim.wica.ag.services.security.authentication.User;
import net.rim.wica.ag.services.security.authentication.UserRole;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The base layer starts on the shipped config folder against the database made from schema.sql,
 * and the services that need only the base layer read and write their tables.
 */
public class BaseMgrDataTest {

    private static AdminService _admin;
    private static CSConfigService _cs;
    private static FilterService _filters;

    @BeforeClass
    public static void start() throws Exception {
        // These properties point the base layer at src/main/config and src/main/data, and they are
        // set before BaseMgr starts.
        System.setProperty("SERVER_CONFIG_DIR", new File("src/main/config").getAbsolutePath());
        System.setProperty("SERVER_DATA_DIR", new File("src/main/data").getAbsolutePath());
        BaseMgr.getInstance().start();
        _admin = AdminServiceFactory.createAdminService();
        _cs = CSConfigServiceFactory.createCSConfigService();
        _filters = FilterServiceFactory.createFilterService();
        // The services start only after BaseMgr, since they depend on the base layer it starts.
        _admin.start();
        _cs.start();
        _filters.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stops everything in the reverse order of start().
        _filters.stop();
        _cs.stop();
        _admin.stop();
        BaseMgr.getInstance().stop();
    }

    @Test
    public void baseLayerUsesConfigFolderAndDatabase() throws Exception {
        // The message for SERVER_STARTED shows that the error bundle named in the config folder
        // was loaded.
        assertEquals("Server started", ErrorManager.getInstance().getError(ErrorCode.SERVER_STARTED));
        Connection c = JdbcManager.getInstance().getConnection();
        try {
            // The database built from schema.sql gives the admin user the role "mdsadmin".
            ResultSet rs = c.createStatement().executeQuery("select ROLE_NAME from USER_ROLE where USER_NAME = 'admin'");
            assertTrue(rs.next());
            assertEquals("mdsadmin", rs.getString(1));
        } finally {
            JdbcManager.closeConnection(c);
        }
    }

    @Test
    public void adminSettingsAndPolicies() throws Exception {
        assertEquals(7080, _admin.getServerSettings().getServerPort());
        assertEquals("http://127.0.0.1:7080/mds", _admin.getURL());
        _admin.updateSettings(true, true);
        assertTrue(_admin.allowUnsignedApplications());
        assertEquals("Default Policy", _admin.getRegistrationInfo().getClientAdminPolicy().getName());

        ClientAdminPolicy policy = new ClientAdminPolicy();
        // With ID -1 the call is expected to create a new policy and return its new id, which must
        // be positive.
        policy.setID(-1);
        policy.setName("BaseMgrDataTest");
        policy.setAllowPullProvisioning(1);
        policy.setAllowMultiDomain(true);
        policy.setInboundWicletQueueLimit(10);
        policy.setOutboundWicletQueueLimit(20);
        long id = _admin.createOrUpdateClientAdminPolicy(policy);
        try {
            assertTrue(id > 0);
            // The lookup uses the name in lower case and still finds "BaseMgrDataTest", so
            // matching by description ignores case.
            ClientAdminPolicy read = _admin.getClientAdminPolicyByDesc("basemgrdatatest");
            assertEquals(id, read.getID());
            assertEquals(1, read.getAllowPullProvisioning());
            assertTrue(read.isAllowMultiDomain());
            assertEquals(20, read.getOutboundWicletQueueLimit());
        } finally {
            _admin.removeClientAdminPolicy(id);
        }
    }

    @Test
    public void connectionServices() throws Exception {
        String url = "http://127.0.0.1:9/BaseMgrDataTest";
        // Stored with user "user", password "secret", length 0 and central push on. The canonical
        // name is derived from the URL.
        _cs.addOrUpdateCS(url, "user", "secret", 0, true, MDS.createCanonicalName(url));
        try {
            MDS mds = _cs.getCS(url);
            assertEquals("user", mds.getUserName());
            assertTrue(mds.isCentralPush());
            assertTrue(mds.getCsID() >= 0);
        } finally {
            _cs.deleteCS(url);
        }
    }

    @Test
    public void bootstrapConnectionServiceWithoutPushSize() throws Exception {
        String url = "http://127.0.0.1:9/BaseMgrDataTest";
        String bootstrap = "net.rim.wica.ag.services.cs.CSConfigServiceImpl.bootstrap_cs";
        String pushSize = MDS.class.getName() + "." + MDS.MDS_PUSH_SIZE;
        // The private config map is reached through reflection. The test adds a bootstrap
        // connection service and removes the push-size key, so that the service restart below
        // reads this changed config.
        Field field = ConfigManager.class.getDeclaredField("_configMap");
        field.setAccessible(true);
        Map<String, List<String>> config = (Map<String, List<String>>) field.get(ConfigManager.getInstance());
        config.put(bootstrap, Collections.singletonList(url));
        List<String> size = config.remove(pushSize);
        try {
            // The restart makes the service read the bootstrap entry again. Without a push size
            // the bootstrap service gets a maximum length of 256 * 1024 = 262144.
            _cs.stop();
            _cs.start();
            assertEquals(256 * 1024, _cs.getCS(url).getMaxLength());
        } finally {
            // Puts back the config map as it was and deletes the connection service the bootstrap
            // entry created.
            config.remove(bootstrap);
            config.put(pushSize, size);
            _cs.deleteCS(url);
        }
    }

    @Test
    public void filters() throws Exception {
        String expression = "BaseMgrDataTest.example";
        _filters.createFilter(new Filter(FilterType.NOTIFICATION_FILTER, expression));
        assertTrue(_filters.match(FilterType.NOTIFICATION_FILTER, expression));
        _filters.removeFilter(FilterType.NOTIFICATION_FILTER, expression);
        assertFalse(_filters.match(FilterType.NOTIFICATION_FILTER, expression));
    }

    @Test
    public void users() throws Exception {
        User admin = new User("admin");
        // The shipped admin account has password "admin" and the MDS_ADMIN role.
        assertTrue(admin.verifyPassword("admin"));
        assertTrue(admin.hasRole(Collections.singletonList(UserRole.MDS_ADMIN)));

        List<UserRole> roles = Collections.singletonList(UserRole.PUBLISHER);
        // This constructor stores a new user; each new User(name) below reads it back from the
        // table.
        new User("BaseMgrDataTest", "pw", roles);
        try {
            User read = new User("BaseMgrDataTest");
            assertTrue(read.verifyPassword("pw"));
            assertFalse(read.verifyPassword("admin"));
            assertEquals(roles, read.getUserRoles());
        } finally {
            User.remove("BaseMgrDataTest");
        }
    }

    @Test
    public void samePasswordIsStoredUnderANewSalt() throws Exception {
        User user = new User("BaseMgrDataTest", "pw", null);
        try {
            String stored = user.getPassword();
            // Setting the same password again stores a different string that still verifies,
            // because a new salt is stored with it.
            user.updatePassword("pw");
            assertNotEquals(stored, new User("BaseMgrDataTest").getPassword());
            assertTrue(new User("BaseMgrDataTest").verifyPassword("pw"));
        } finally {
            User.remove("BaseMgrDataTest");
        }
    }

    @Test
    public void discoveryRegistryGivesItsConnectionsBackInAutoCommit() throws Exception {
        final List<Connection> inTransaction = new ArrayList<Connection>();
        // The profiler sees each connection as it is closed and records those that still have
        // auto-commit off. Because the callback cannot throw SQLException, the exception is
        // rethrown unchecked.
        JdbcManager.getInstance().setProfiler(new AbstractDepotProfiler() {
            public void closeConnRequest(Connection conn) {
                try {
                    if (!conn.getAutoCommit()) {
                        inTransaction.add(conn);
                    }
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        try {
            DiscoveryRegistry registry = DiscoveryFactory.createDiscoveryRegistry();
            registry.publishApp(descriptor("example.net/basemgrdatatest", "en"), null);
            registry.deleteApp("example.net/basemgrdatatest");
        } finally {
            // Puts back a plain profiler even if publishing fails, so later tests are not
            // recorded.
            JdbcManager.getInstance().setProfiler(new AbstractDepotProfiler());
        }
        assertEquals(Collections.emptyList(), inTransaction);
    }

    @Test
    public void aPublishWithoutLanguagesStoresNothing() throws Exception {
        DiscoveryRegistry registry = DiscoveryFactory.createDiscoveryRegistry();
        try {
            // With no language arguments, the descriptor gets an empty language array. The publish
            // then fails, and the check below shows that no row for the URI was left behind.
            registry.publishApp(descriptor("example.net/nolanguages"), null);
            fail("DiscoveryException expected");
        } catch (DiscoveryException e) {
        }
        assertNull(registry.getApp("example.net/nolanguages"));
    }

    @Test
    public void everyComponentDebugFilterIsListed() {
        LogProxy logs = new LogProxy();
        String[] components = logs.getAllowedDebugComponentFilters();
        // Turns on two of the allowed components; the filter list must then hold both of them. The
        // test needs at least two allowed components.
        LogMessage.addDebugFilter(components[0]);
        LogMessage.addDebugFilter(components[1]);
        try {
            assertEquals(2, logs.getDebugComponentFilters().length);
        } finally {
            // The filters are cleared in finally so that later tests log without them.
            LogMessage.clearDebugFilters();
        }
    }

    /**
     * Builds a version 1.0.0 descriptor with the given languages; with no languages the array is
     * empty.
     */
    private static ApplicationDescriptor descriptor(String uri, String... languages) {
        ApplicationDescriptor ad = new ApplicationDescriptor();
        ad.setAppURI(uri);
        ad.setAppVersion("1.0.0");
        ad.setAppName("BaseMgrDataTest");
        ad.setBundleURL("http://127.0.0.1/webdav/basemgrdatatest.jar");
        ad.setLanguages(languages);
        return ad;
    }
}
