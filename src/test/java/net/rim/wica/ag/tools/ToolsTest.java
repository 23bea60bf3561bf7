/*
 * Copies the shipped folders into a temporary folder, starts the whole server through ServerMgr,
 * and trusts the server's certificate before any test runs. SetLogLevel and SetStackTrace run as
 * mains in child JVMs that get this JVM's class path and trust store; the other tools are
 * constructed and run in this JVM with System.out captured. Each test checks what the tool printed
 * and then the server state it changed, through AGLog, HttpProxyService or direct SQL on the
 * server's database.
 */
package net.rim.wica.ag.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.rim.wica.ag.InProcessServices;
import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.log.AGLog;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ServerSettings;
import net.rim.wica.ag.services.httpproxy.HttpProxyService;
import net.rim.wica.ag.services.httpproxy.HttpProxyServiceFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the command-line tools against the server started in this JVM with the shipped config. They
 * reach the admin web service where the server serves it, over HTTPS, trusting the server's own
 * certificate through the JVM's trust store.
 */
public class ToolsTest
{
    /**
     * A class rule, so the copied folders and the trust store outlive every test and the server
     * started once can keep using them.
     */
    @ClassRule
    public static TemporaryFolder _folder = new TemporaryFolder();

    /**
     * The trust store path read after trustServerCertificate, passed to each child JVM so it
     * trusts the same certificate.
     */
    private static String _trustStore;

    /**
     * Where the server serves the admin web services: over HTTPS on its host and secure port.
     */
    private static String _adminUrl;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Has to run before ServerMgr starts, so that the server works on the temporary copies.
        InProcessServices.useCopiesOfShippedFolders(_folder);
        ServerMgr.getInstance().start();
        ServerSettings settings = AdminServiceFactory.createAdminService().getServerSettings();
        _adminUrl = "https://" + settings.getServerHost() + ":" + settings.getServerSecurePort() + "/mds-admin";

        InProcessServices.trustServerCertificate(_folder);
        // Read only after trustServerCertificate, so that runMain hands the child JVMs the same
        // store.
        _trustStore = System.getProperty("javax.net.ssl.trustStore");
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        ServerMgr.getInstance().stop();
    }

    @Test
    public void setLogLevelChangesServerLevel() throws Exception
    {
        // The tool changes the level in its own JVM's server calls, and AGLog is then checked in
        // this JVM, where the server runs.
        String output = runMain("SetLogLevel", "WARN", _adminUrl, "admin", "admin");
        assertTrue(output, output.contains("Success: LogLevel=WARN"));
        assertEquals(AGLog.LEVEL_WARN, AGLog.getLevel());

        // With no arguments, the tool prints its usage line instead of calling the server.
        output = runMain("SetLogLevel");
        assertTrue(output, output.contains("USAGE:   'set-log-level arg'"));

        // a URL that can't be used is named, not only reported as Failed
        output = runMain("SetLogLevel", "WARN", "htp://127.0.0.1/mds-admin", "admin", "admin");
        assertTrue(output, output.contains("MalformedURLException") && output.contains("Failed"));
    }

    @Test
    public void setStackTraceTurnsTracesOn() throws Exception
    {
        // "1" is the argument that turns traces on, seen in both the printed StackTrace=true and
        // AGLog.getTrace().
        String output = runMain("SetStackTrace", "1", _adminUrl, "admin", "admin");
        assertTrue(output, output.contains("Success: StackTrace=true"));
        assertTrue(AGLog.getTrace());
    }

    @Test
    public void httpProxySetupReplacesAndPrintsTable() throws Exception
    {
        // Arguments are admin URL, user, password, proxy host:port, an empty field, and the bypass
        // pattern *.corp; the printout lists the *.corp rule as DIRECT at priority 1, ahead of the
        // catch-all proxy rule at priority 2, with the host shown in upper case.
        String output = run(() -> new HttpProxySetup(new String[] { _adminUrl, "admin", "admin", "proxy.example:3128", "", "*.corp" }).run());
        assertTrue(output, output.contains("URL Regex: (?i:http(s)?://.*.corp.*)\nProxy setting: DIRECT\nProxy priority: 1"));
        assertTrue(output, output.contains("URL Regex: (?i:http(s)?://.*)\nProxy setting: PROXY PROXY.EXAMPLE:3128\nProxy priority: 2"));
        // plain http:// and https:// back-ends both take the proxy, and both skip it for *.corp
        HttpProxyService proxies = HttpProxyServiceFactory.createHttpProxyService();
        for (String scheme : new String[] { "http", "https" }) {
            // The first proxy returned for a non-corp back-end must be on port 3128 for both
            // schemes.
            assertEquals(scheme, 3128, ((InetSocketAddress) proxies.getProxies(new URL(scheme + "://backend.example/quote")).get(0).address()).getPort());
            // getProxies returns null for a *.corp back-end, meaning no proxy is used there.
            assertNull(scheme, proxies.getProxies(new URL(scheme + "://backend.corp/quote")));
        }

        // the admin password is the one given, so a wrong one changes nothing
        output = run(() -> new HttpProxySetup(new String[] { _adminUrl, "admin", "wrong", "" }).run());
        assertTrue(output, output.contains("Fail setting Http Proxy"));
        assertEquals(3128, ((InetSocketAddress) proxies.getProxies(new URL("http://backend.example/quote")).get(0).address()).getPort());

        // Run with empty user, password and proxy fields, the tool must report that there are no
        // HTTP proxies.
        output = run(() -> new HttpProxySetup(new String[] { _adminUrl, "", "", "" }).run());
        assertTrue(output, output.contains("No Http proxies."));
    }

    @Test
    public void removeDeviceActionRemovesRegisteredDevice() throws Exception
    {
        // A registered device: its row (the ID is the PIN's low word rotated left by 3) and its
        // security sequence row.
        long deviceId = 0x08000051L;
        // Both rows are deleted before inserting, so leftovers from an earlier run cannot break
        // the insert.
        update("delete from DEVICE where DEVICE_ID=?", deviceId);
        update("delete from DEVICE_SEC_SEQ_INFO where DEVICE_ID=?", deviceId);
        update("insert into DEVICE (DEVICE_ID, DEVICE_PIN, MDS_ID, FLAGS) values (?, ?, ?, ?)", deviceId, "2100000A", 0, 0);
        update("insert into DEVICE_SEC_SEQ_INFO (DEVICE_ID) values (?)", deviceId);

        // The tool is given the PIN, not the row id, and must print Done. and remove the DEVICE
        // row.
        String output = run(() -> new RemoveDeviceAction(new String[] { _adminUrl, "admin", "admin", "2100000A" }).run());
        assertTrue(output, output.contains("Done."));
        assertEquals(0, count("select count(*) from DEVICE where DEVICE_ID=?", deviceId));

        // G is not a hexadecimal digit, so the tool must reject this PIN by name.
        output = run(() -> new RemoveDeviceAction(new String[] { _adminUrl, "admin", "admin", "2100000G" }).run());
        assertTrue(output, output.contains("Invalid PIN: 2100000G"));
    }

    @Test
    public void addCentralPushMDSCSActionAddsConnectionService() throws Exception
    {
        String csUrl = "http://127.0.0.1:39999/ToolsTest";
        // This tool talks to the AdminMgmt service path below the admin URL; its arguments end
        // with the connection service URL, an empty field, and "yes".
        String output = run(() -> new AddCentralPushMDSCSAction(
                new String[] { _adminUrl + "/services/AdminMgmt", "admin", "admin", csUrl, "", "yes" }).run());
        assertTrue(output, output.contains("Central push MDS-CS successfully added/updated"));
        // Exactly one MDS row with this URL must be flagged as push (IS_PUSH = 1).
        assertEquals(1, count("select count(*) from MDS where URL=? and IS_PUSH=?", csUrl, 1));
        // The row is removed so that a rerun starts without it.
        update("delete from MDS where URL=?", csUrl);
    }

    /**
     * Runs a tool's main in its own JVM, as its README command does; the mains end with
     * System.exit.
     */
    private static String runMain(String tool, String... args) throws Exception
    {
        // The command is this JVM's java binary, the trust store and its password, the same class
        // path, and the tool's class in this package, followed by the tool's arguments.
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Djavax.net.ssl.trustStore=" + _trustStore, "-Djavax.net.ssl.trustStorePassword=changeit",
                "-cp", System.getProperty("java.class.path"), ToolsTest.class.getPackage().getName() + "." + tool));
        command.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets one read capture both, so the assertions see exceptions
        // as well as results.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing stdin means a tool that reads input sees end of stream instead of waiting
        // forever.
        process.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop ends
        // only when the child closes its output.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        // Waits only after the output is drained, so a child blocked on a full pipe cannot stall
        // the wait.
        process.waitFor();
        return out.toString();
    }

    /**
     * Runs a tool action here, returning what it prints; an action takes System.out when it is made.
     */
    private static String run(Runnable action)
    {
        // The action is constructed inside the Runnable, after System.out has been replaced,
        // because an action takes System.out when it is made.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            action.run();
        }
        finally {
            // Restored in finally, so a tool that throws still leaves the real console in place
            // for later tests.
            System.setOut(console);
        }
        return out.toString();
    }

    private static void update(String sql, Object... values) throws Exception
    {
        try (Connection connection = JdbcManager.getInstance().getConnection();
             PreparedStatement stmt = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are numbered from 1, so value i goes into slot i + 1.
                stmt.setObject(i + 1, values[i]);
            }
            // try-with-resources closes the statement and then the connection, even when the
            // update fails.
            stmt.executeUpdate();
        }
    }

    private static int count(String sql, Object... values) throws Exception
    {
        try (Connection connection = JdbcManager.getInstance().getConnection();
             PreparedStatement stmt = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                stmt.setObject(i + 1, values[i]);
            }
            ResultSet rs = stmt.executeQuery();
            rs.next();
            // COUNT(*) always returns one row, so the single next call reaches it.
            return rs.getInt(1);
        }
    }
}
