/*
 * Sets up once for the class. It starts the server and a ConnectionService on a free port that
 * forwards to the server's messaging port, then registers a StandinDevice through it. It also
 * starts an HTTP back-end that records requests in _backendRequests, adds a JDBC driver, and
 * provisions the flowtest bundle and pushes it to the device. Setup ends only once the device's
 * install report is recorded. The tests share _device, _appId and the back-end queue. Each one
 * sends a message and takes the next one the device receives, so they must run one at a time and
 * leave no unread message behind. zip packs a resource folder with its back-end and JDBC addresses
 * replaced, and awaitDeviceWiclet polls the lifecycle service for a device's report.
 */
package net.rim.wica.ag.services.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.security.KeyPairGenerator;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.rim.wica.ag.InProcessServices;
import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.application.admin.ws.AdminMgmtSoapBindingImpl;
import net.rim.wica.ag.application.admin.ws.DatabaseDriverInfo;
import net.rim.wica.ag.application.admin.ws.DbDriverType;
import net.rim.wica.ag.application.admin.ws.Vendor;
import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.connector.db.DataSourceManager;
import net.rim.wica.ag.services.connector.db.DriverDuplicateException;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.cs.MDS;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.provisioning.ProvisioningConfiguration;
import net.rim.wica.ag.services.provisioning.ProvisioningFactory;
import net.rim.wica.standin.cs.ConnectionService;
import net.rim.wica.standin.device.StandinDevice;
import net.rim.wica.transport.message.TransportMessageV3;
import net.rim.wica.transport.message.data.DataStreamV2;

import org.junit.AfterClass;
import org.postgresql.Driver;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The device message flow with the server running in this JVM: a stand-in device registers
 * through a stand-in connection service, an application bundle is deployed and pushed to the
 * device through the admin web service (the device reports it installed with a lifecycle status
 * system message under the id the push gave), and the device's messages reach the application's
 * back-ends and their answers come back to the device; so do those of a bundle whose WSDL imports
 * other files of the bundle. A new device's first status report gets it the policies and the reserved
 * applications, which are found with their bundles after a reload. A V1 device registers and unregisters with its PIN and public key alone.
 */
public class DeviceMessageFlowTest
{
    /**
     * start removes any deployment left under this URI by an earlier run before provisioning it
     * again.
     */
    private static final String APP_URI = "example.net/flowtest";
    /** a bundle whose mapping WSDL imports a second WSDL of the bundle, whose types import a schema of it */
    private static final String IMPORT_APP_URI = "example.net/importtest";

    @ClassRule
    public static TemporaryFolder _folder = new TemporaryFolder();

    private static ConnectionService _cs;
    private static HttpServer _backend;
    /**
     * Only quote adds to it, not stock. Each test that calls the / back-end polls it once, so an
     * entry left unpolled would be taken by the next test's poll.
     */
    private static final BlockingQueue<String> _backendRequests = new LinkedBlockingQueue<String>();
    /**
     * The server's messaging URL; new devices and postV1 use it too.
     */
    private static String _serverUrl;
    private static StandinDevice _device;
    private static long _deviceId;
    private static long _wicletId;
    /** the install push the device received, and the application's id on the device it gave */
    private static TransportMessageV3 _installPush;
    /**
     * Read in start as the first long of the install push's data.
     */
    private static long _appId;

    @BeforeClass
    public static void start() throws Exception
    {
        InProcessServices.useCopiesOfShippedFolders(_folder);
        ServerMgr.getInstance().start();

        // Read after ServerMgr starts, from the cluster service's configuration.
        _serverUrl = "http://127.0.0.1:" + ClusterServiceFactory.createClusterService().getConfig().getMessagingPort();
        String serverUrl = _serverUrl;
        String csUrl;
        // The socket only finds a free port; it closes when the try ends, which frees the port for
        // ConnectionService to bind in start.
        try (ServerSocket socket = new ServerSocket(0)) {
            csUrl = "http://127.0.0.1:" + socket.getLocalPort();
            _cs = new ConnectionService(socket.getLocalPort(), serverUrl);
        }
        _cs.start();
        // the connection service of this host, as the admin web service's updateConnectionService sets it
        CSConfigServiceFactory.createCSConfigService().addOrUpdateCS(csUrl, null, null, 0, false, MDS.createCanonicalName(csUrl));

        // A random PIN keeps this device apart from devices registered in earlier runs.
        _device = new StandinDevice(serverUrl, newPin());
        _device.attach(_cs);
        // register returns the server's id for the device, which later lookups by PIN and
        // awaitDeviceWiclet use.
        _deviceId = _device.register();

        // the HTTP back-end of the bundle's getQuote operation
        _backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // "/" takes every path except /stock, since HttpServer picks the context with the longest
        // matching prefix.
        _backend.createContext("/", DeviceMessageFlowTest::quote);
        _backend.createContext("/stock", DeviceMessageFlowTest::stock);
        _backend.start();

        // the JDBC driver of the bundle's getSetting operation, as the admin web service adds it;
        // PostgreSQL stands in for SQL Server
        File driverJar = new File(Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        DatabaseDriverInfo[] drivers = { new DatabaseDriverInfo("postgresql", Driver.class.getName(), DbDriverType.SQLSERVER,
            "PostgreSQL", null, driverJar.getParent(), driverJar.getName(), false, null) };
        // The driver may already be on record, for example from an earlier run; the duplicate
        // exception then turns the add into an update.
        try {
            DataSourceManager.getInstance().addDatabaseDriver(drivers);
        }
        catch (DriverDuplicateException e) {
            DataSourceManager.getInstance().updateDatabaseDriver(drivers);
        }

        // Packs the flowtest resource folder next to this class, replacing its back-end address
        // with the live server's and its JDBC URL with the server's configured one.
        File bundle = zip(Paths.get(DeviceMessageFlowTest.class.getResource("flowtest").toURI()),
            "127.0.0.1:" + _backend.getAddress().getPort(),
            ConfigManager.getInstance().getProperty(JdbcManager.class, "Server.jdbc_url"));
        // an earlier run's deployment names another back-end: remove it, as the admin does
        for (Wiclet earlier : ApplicationServiceFactory.createApplicationService().findWicletsByURI(APP_URI)) {
            ApplicationServiceFactory.createApplicationService().removeWiclet(earlier.getWicletID());
        }
        // provisionWiclet returns the deployment whose internal id later tests compare against.
        _wicletId = ProvisioningFactory.createProvisioningService().provisionWiclet(APP_URI, "1.0.0", "en", null,
            bundle.toURI().toString(), null).getWicletId();

        new AdminMgmtSoapBindingImpl().installApplication(APP_URI, "1.0.0", new Vendor(), bundle.toURI().toString(),
            _device.getPIN(), true);
        // Waits up to 20000 ms; the first long of this push's data is the device-side application
        // id.
        _installPush = _device.receive(20000);
        _appId = _installPush.getDataStream().readLong();  // sysPushWicletInstall's wicletId
        awaitDeviceWiclet(_deviceId, _appId);  // the device's report, before the application is used
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // Null checks cover a start that failed before these were created.
        if (_cs != null) {
            _cs.stop();
        }
        if (_backend != null) {
            _backend.stop(0);
        }
        // The server stops last, after the components that talk to it.
        ServerMgr.getInstance().stop();
    }

    @Test
    public void deviceIsRegisteredUnderItsPin() throws Exception
    {
        assertEquals(LifecycleServiceFactory.createLifecycleService().getDeviceID(_device.getPIN()), _deviceId);
    }

    @Test
    public void installPushReachesTheDeviceWhoseReportIsRecorded() throws Exception
    {
        assertEquals(0, _installPush.getCommonHeader().getWicletId());  // the system messages
        assertEquals(133, _installPush.getMessageHeader().getMessageCode());  // sysPushWicletInstall
        // Boxed to Long because awaitDeviceWiclet returns a Long, and null if the report never
        // comes.
        assertEquals(Long.valueOf(_wicletId), awaitDeviceWiclet(_deviceId, _appId));
    }

    @Test
    public void bundleIsDeployedWithItsOperations() throws Exception
    {
        ApplicationService applications = ApplicationServiceFactory.createApplicationService();
        assertEquals(_wicletId, applications.getInternalWicletID(APP_URI, "1.0.0", "en"));
        // Request message ids 3 and 4 map to the bundle's getQuote and getSetting operations.
        assertEquals("getQuote", applications.getOperationMappingByRequestMsgId(_wicletId, 3).getOperationName().getLocalPart());
        assertEquals("getSetting", applications.getOperationMappingByRequestMsgId(_wicletId, 4).getOperationName().getLocalPart());
    }

    @Test
    public void messageReachesHttpBackendAndAnswerComesBack() throws Exception
    {
        TransportMessageV3 request = _device.createMessage(_appId, 3);  // outQuote
        request.getDataStream().writeString("ACME");
        _device.send(request);

        String backendRequest = _backendRequests.poll(20, TimeUnit.SECONDS);
        assertNotNull("the back-end was called", backendRequest);
        // ">ACME<" checks that the symbol arrived as element text in the back-end's request body.
        assertEquals(true, backendRequest.contains(">ACME<"));
        TransportMessageV3 answer = _device.receive(20000);
        assertNotNull("the answer came back", answer);
        assertEquals(1, answer.getMessageHeader().getMessageCode());  // inQuote
        // 42.5 is the fixed price the quote handler returns.
        assertEquals("42.5", answer.getDataStream().readString());
    }

    @Test
    public void componentArrayEntriesReachTheXmlBackEndEachWithItsOwnValue() throws Exception
    {
        // As all three getSymbols tests write it, the message holds a component array, a day
        // value, two long-array fields and the symbol string.
        TransportMessageV3 request = _device.createMessage(_appId, 5);  // outSymbols
        DataStreamV2 out = request.getDataStream();
        // The count of 2 must match the two components written after it, each with a symbol and an
        // exchange.
        out.startComponentArrayWrite(2);
        out.startComponentWrite(false);
        out.writeString("IBM");
        out.writeString("NYSE");
        out.startComponentWrite(false);
        out.writeString("XYZ");
        out.writeString("TSX");
        // Each unspecified value fills one field left empty: the day here and the two long-array
        // fields.
        out.writeUnspecified();
        out.writeUnspecified();
        out.writeUnspecified();
        out.writeString("ACME");
        String body = sendSymbols(request);
        // The items keep their order, and each keeps its own exchange attribute and symbol.
        assertTrue(body, body.contains("<ns1:item exchange=\"NYSE\"><ns1:symbol>IBM</ns1:symbol></ns1:item>"
            + "<ns1:item exchange=\"TSX\"><ns1:symbol>XYZ</ns1:symbol></ns1:item>"));
    }

    @Test
    public void dayWithADefaultIsReadAndTheFieldsAfterItStayInPlace() throws Exception
    {
        TransportMessageV3 request = _device.createMessage(_appId, 5);  // outSymbols
        DataStreamV2 out = request.getDataStream();
        out.startComponentArrayWrite(0);
        // 4 × 86,400,000 = 345,600,000 ms, which the back-end receives as the gDay value ---05.
        out.writeLong(4 * 86400000L);  // the fifth day of the month
        out.writeUnspecified();
        out.writeUnspecified();
        out.writeString("ACME");
        String body = sendSymbols(request);
        assertTrue(body, body.contains("<ns1:day>---05</ns1:day>"));
        assertTrue(body, body.contains("<ns1:symbol>ACME</ns1:symbol>"));
    }

    @Test
    public void noMonthOrDurationArrayReachesTheBackEndWithoutThem() throws Exception
    {
        TransportMessageV3 request = _device.createMessage(_appId, 5);  // outSymbols
        DataStreamV2 out = request.getDataStream();
        out.startComponentArrayWrite(0);
        out.writeUnspecified();
        // Null arrays stand for absent values, unlike an empty array.
        out.writeLongArray(null);
        out.writeLongArray(null);
        out.writeString("ACME");
        // The exact adjacency checks that nothing is written between day and symbol when both
        // arrays are null.
        assertTrue(sendSymbols(request).contains("<ns1:day></ns1:day><ns1:symbol>ACME</ns1:symbol>"));
    }

    @Test
    public void dbMappedMessageRunsItsSqlOnPostgreSql() throws Exception
    {
        // Message 4 maps to getSetting, which runs its SQL through the added PostgreSQL driver
        // against the server's database.
        TransportMessageV3 request = _device.createMessage(_appId, 4);  // outSetting
        request.getDataStream().writeString("SERVER_HOST");
        _device.send(request);

        TransportMessageV3 answer = _device.receive(20000);
        assertNotNull("the rows came back", answer);
        assertEquals(2, answer.getMessageHeader().getMessageCode());  // inSetting
        DataStreamV2 rows = answer.getDataStream();
        // startComponentArrayRead returns the row count, one here, and startComponentRead returns
        // true for a present row.
        assertEquals(1, rows.startComponentArrayRead());
        assertTrue(rows.startComponentRead());
        assertEquals("127.0.0.1", rows.readString());
    }

    @Test
    public void pushReachesTheDevice() throws Exception
    {
        int port = AdminServiceFactory.createAdminService().getServerSettings().getNotificationPort();
        HttpURLConnection push = (HttpURLConnection) new URL("http://127.0.0.1:" + port
            + "/mds/PushListener?destination=" + _device.getPIN() + "&appUri=" + APP_URI).openConnection();
        push.setRequestMethod("POST");
        push.setDoOutput(true);
        push.setRequestProperty("Content-Type", "text/xml");
        // The credentials are ASCII, so the platform charset used by getBytes() gives the same
        // bytes.
        push.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()));
        try (OutputStream out = push.getOutputStream()) {
            // The body has the same shape as the quote back-end's response, so it arrives as
            // inQuote with price 99.
            out.write("<quoteResponse xmlns=\"urn:quote\"><price>99</price></quoteResponse>".getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the listener's status.
        assertEquals(200, push.getResponseCode());
        TransportMessageV3 pushed = _device.receive(20000);
        assertNotNull("the push came to the device", pushed);
        assertEquals(1, pushed.getMessageHeader().getMessageCode());  // inQuote
        assertEquals("99", pushed.getDataStream().readString());
    }

    @Test
    public void bundleWhoseWsdlImportsOthersDeploysAndItsOperationAnswers() throws Exception
    {
        File bundle = zip(Paths.get(DeviceMessageFlowTest.class.getResource("importtest").toURI()),
            "127.0.0.1:" + _backend.getAddress().getPort(), ConfigManager.getInstance().getProperty(JdbcManager.class, "Server.jdbc_url"));
        for (Wiclet earlier : ApplicationServiceFactory.createApplicationService().findWicletsByURI(IMPORT_APP_URI)) {
            ApplicationServiceFactory.createApplicationService().removeWiclet(earlier.getWicletID());
        }
        ProvisioningFactory.createProvisioningService().provisionWiclet(IMPORT_APP_URI, "1.0.0", "en", null,
            bundle.toURI().toString(), null);
        new AdminMgmtSoapBindingImpl().installApplication(IMPORT_APP_URI, "1.0.0", new Vendor(), bundle.toURI().toString(),
            _device.getPIN(), true);
        // As in start, the install push's first long is the device-side id, which the report and
        // later messages use.
        long appId = _device.receive(20000).getDataStream().readLong();
        awaitDeviceWiclet(_deviceId, appId);  // the device's report, before the application is used

        // Message 2 of this bundle maps to the /stock back-end, whose handler does not record
        // requests.
        TransportMessageV3 request = _device.createMessage(appId, 2);  // outStock
        request.getDataStream().writeString("ACME");
        _device.send(request);
        TransportMessageV3 answer = _device.receive(20000);
        assertNotNull("the answer came back", answer);
        assertEquals(1, answer.getMessageHeader().getMessageCode());  // inStock
        assertEquals("42.5", answer.getDataStream().readString());
    }

    @Test
    public void newDeviceGetsThePoliciesAndTheReservedApplications() throws Exception
    {
        // A fresh PIN makes the server treat this as a new device, which triggers the policies and
        // the reserved installs.
        StandinDevice device = new StandinDevice(_serverUrl, newPin());
        device.attach(_cs);
        long deviceId = device.register();
        // Sent under wicletId 0 as a system message, with an empty application array, then the
        // version string, then -1 for having no policy.
        TransportMessageV3 status = device.createMessage(0, 4);  // sysREStatus: no applications, the RE version, no policy yet
        status.getDataStream().startComponentArrayWrite(0);
        status.getDataStream().writeString("4.2.0");
        status.getDataStream().writeLong(-1);
        device.send(status);

        Set<Integer> codes = new HashSet<Integer>();
        Set<String> installed = new HashSet<String>();
        // Exactly four messages are taken, in any order, so codes and URIs are collected in sets.
        for (int i = 0; i < 4; i++) {
            TransportMessageV3 pushed = device.receive(20000);
            assertNotNull("the policies and three install pushes came", pushed);
            codes.add(pushed.getMessageHeader().getMessageCode());
            if (pushed.getMessageHeader().getMessageCode() == 133) {  // sysPushWicletInstall: wicletId, action, url, dd
                DataStreamV2 in = pushed.getDataStream();
                long appId = in.readLong();
                // The action and the url are read only to step past them and reach the URI inside
                // the descriptor component.
                in.readInt();
                in.readString();
                in.startComponentRead();
                String uri = in.readString();
                // Each install is checked against the server's id for that reserved application at
                // 1.1.0 and en, once the device's report is recorded.
                assertEquals(Long.valueOf(ApplicationServiceFactory.createApplicationService().getInternalWicletID(uri, "1.1.0", "en")),
                    awaitDeviceWiclet(deviceId, appId));
                installed.add(uri);
            }
        }
        // Set equality also proves that no code other than 5 and 133 came among the four messages.
        assertEquals(new HashSet<Integer>(Arrays.asList(5, 133)), codes);  // sysPushPolicies and the installs
        assertEquals(new HashSet<String>(Arrays.asList("rim.net/mds/controlcentre", "rim.net/mds/discovery",
            "rim.net/mds/provisioning")), installed);
    }

    @Test
    public void reservedApplicationReloadedFromItsBundleIsFoundWithIt() throws Exception
    {
        // as the start does for each bundle of the data folder when RELOAD_MAPPING is 1
        ApplicationService applications = ApplicationServiceFactory.createApplicationService();
        // Recorded before the reload, so the final check shows that reloading added no reserved
        // entry.
        int reserved = applications.getNumOfReservedWiclets();
        applications.prepareReloadReservedWiclet("rim.net/mds/discovery", "1.1.0", "en");
        // The URI holds slashes, so the bundle sits in subfolders of the bundles directory.
        File bundle = new File(new ProvisioningConfiguration().getBundlesDirectoryFullPath(), "rim.net/mds/discovery-1.1.0-en.jar");
        ProvisioningFactory.createProvisioningService().provisionWiclet("rim.net/mds/discovery", "1.1.0", "en", null,
            bundle.toURI().toString(), null);

        // what a push of the reserved applications looks up
        assertNotNull(applications.vaidateWicletExist("rim.net/mds/discovery", "1.1.0", "en", null).getWirelessBundle());
        assertEquals(reserved, applications.getNumOfReservedWiclets());
    }

    @Test
    public void v1DeviceRegistersAndUnregisters() throws Exception
    {
        String pin = newPin();
        // getEncoded gives the RSA public key in its X.509 encoding, which becomes the
        // registration body.
        byte[] key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
        // with the system messages of version 1.1.0, which a V1 device uses
        assertEquals(200, postV1(pin, "re_version", "4.2.0", key));
        assertEquals(200, postV1(pin, "device_un_registration", "true", new byte[0]));
    }

    private static int postV1(String pin, String header, String value, byte[] body) throws Exception
    {
        // Posted to the messaging port's DeviceInitListener, with the PIN carried in the
        // device_pin header.
        HttpURLConnection post = (HttpURLConnection) new URL(_serverUrl + "/mds/DeviceInitListener").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("device_pin", pin);
        post.setRequestProperty(header, value);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body);
        }
        // getResponseCode sends the request and returns the listener's status.
        return post.getResponseCode();
    }

    /**
     * Sends a getSymbols request and takes the device's answer.
     *
     * @return the body the HTTP back-end received for it
     */
    private static String sendSymbols(TransportMessageV3 request) throws Exception
    {
        _device.send(request);
        // The back-end request is polled before the device's answer, as the back-end is called
        // first on the way.
        String backendRequest = _backendRequests.poll(20, TimeUnit.SECONDS);
        assertNotNull("the back-end was called", backendRequest);
        TransportMessageV3 answer = _device.receive(20000);
        assertNotNull("the answer came back", answer);
        // getSymbols is answered by the quote handler, hence inQuote.
        assertEquals(1, answer.getMessageHeader().getMessageCode());  // inQuote
        return backendRequest;
    }

    /**
     * @return the server's id of the application the device reported installed under appId, once
     *         the report is recorded (waiting up to ten seconds for it); null if it is not
     */
    private static Long awaitDeviceWiclet(long deviceId, long appId) throws InterruptedException
    {
        // 100 attempts 100 ms apart give about ten seconds; any exception from the lookup counts
        // as a report not recorded yet.
        for (int i = 0; i < 100; i++) {
            try {
                return LifecycleServiceFactory.createLifecycleService().getWicletIDByExternalWicletID(deviceId, appId);
            }
            catch (Exception e) {
                Thread.sleep(100);
            }
        }
        return null;
    }

    private static String newPin()
    {
        // 0x20000000 plus a value below 0x0fffffff always gives eight hex digits starting with 2;
        // for example, 0x1A gives "2000001A".
        return Integer.toHexString(0x20000000 + new Random().nextInt(0x0fffffff)).toUpperCase();
    }

    private static void quote(HttpExchange exchange) throws java.io.IOException
    {
        // Queued before the answer is sent, so the entry is there by the time the device's answer
        // arrives.
        _backendRequests.add(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
        answer(exchange, "<quoteResponse xmlns=\"urn:quote\"><price>42.5</price></quoteResponse>");
    }

    private static void stock(HttpExchange exchange) throws java.io.IOException
    {
        // The body is drained but not recorded.
        read(exchange.getRequestBody());
        answer(exchange, "<stockResponse xmlns=\"urn:stock:types\"><price>42.5</price></stockResponse>");
    }

    private static void answer(HttpExchange exchange, String xml) throws java.io.IOException
    {
        byte[] answer = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] read(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop ends when read returns -1 at the end of the body.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Packs the bundle's files, pointing its HTTP back-end (127.0.0.1:7099) and its database at the
     * given ones.
     */
    private static File zip(Path folder, String backend, String jdbcUrl) throws Exception
    {
        // Named after the folder; writing to an existing jar of that name replaces it, which
        // happens when zip is called again for the same folder.
        File jar = new File(_folder.getRoot(), folder.getFileName() + "-1.0.0-en.jar");
        // Both are closed; the stream from Files.walk holds open directory handles until it is
        // closed.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar)); Stream<Path> paths = Files.walk(folder)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                if (!Files.isDirectory(path)) {
                    // Entry names are relative to the folder and use '/' even where the file
                    // system separator is '\'.
                    out.putNextEntry(new ZipEntry(folder.relativize(path).toString().replace('\\', '/')));
                    // Every file is decoded as UTF-8 and written back with the back-end address
                    // and the JDBC URL replaced wherever they appear.
                    out.write(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)
                        .replace("127.0.0.1:7099", backend).replace("jdbc:postgresql://127.0.0.1:5432/mds", jdbcUrl)
                        .getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return jar;
    }
}
