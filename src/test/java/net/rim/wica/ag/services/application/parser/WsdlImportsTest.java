package net.rim.wica.ag.services.application.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.Scanner;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.rim.wica.ag.InProcessServices;
import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.cs.MDS;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.provisioning.ProvisioningFactory;
import net.rim.wica.standin.cs.ConnectionService;
import net.rim.wica.standin.device.StandinDevice;
import net.rim.wica.transport.message.TransportMessageV3;
import net.rim.wica.transport.message.data.DataStreamV2;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A bundle whose mapping WSDL imports a second WSDL of the bundle, whose types import a schema of
 * the bundle, is deployed through provisioning, and its operation answers a device.
 */
public class WsdlImportsTest
{
    private static final String APP_URI = "example.net/importtest";

    @ClassRule
    public static TemporaryFolder _folder = new TemporaryFolder();

    private static ConnectionService _cs;
    private static HttpServer _backend;
    private static StandinDevice _device;
    private static long _deviceId;

    @BeforeClass
    public static void start() throws Exception
    {
        InProcessServices.useCopiesOfShippedFolders(_folder);
        ServerMgr.getInstance().start();
        String serverUrl = "http://127.0.0.1:" + ClusterServiceFactory.createClusterService().getConfig().getMessagingPort();
        String csUrl;
        try (ServerSocket socket = new ServerSocket(0)) {
            csUrl = "http://127.0.0.1:" + socket.getLocalPort();
            _cs = new ConnectionService(socket.getLocalPort(), serverUrl);
        }
        _cs.start();
        CSConfigServiceFactory.createCSConfigService().addOrUpdateCS(csUrl, null, null, 0, false, MDS.createCanonicalName(csUrl));
        _device = new StandinDevice(serverUrl, Integer.toHexString(0x20000000 + new Random().nextInt(0x0fffffff)).toUpperCase());
        _device.attach(_cs);
        _deviceId = _device.register();

        _backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _backend.createContext("/", WsdlImportsTest::stock);
        _backend.start();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        if (_cs != null) {
            _cs.stop();
        }
        if (_backend != null) {
            _backend.stop(0);
        }
        ServerMgr.getInstance().stop();
    }

    @Test
    public void bundleWithImportsDeploysAndItsOperationAnswers() throws Exception
    {
        for (Wiclet earlier : ApplicationServiceFactory.createApplicationService().findWicletsByURI(APP_URI)) {
            ApplicationServiceFactory.createApplicationService().removeWiclet(earlier.getWicletID());
        }
        ProvisioningFactory.createProvisioningService().provisionWiclet(APP_URI, "1.0.0", "en", null, zip().toURI().toString(), null);

        // the device reports the application installed (action 0, status 900) as its application 1
        TransportMessageV3 installed = _device.createMessage(0, 132);
        DataStreamV2 data = installed.getDataStream();
        data.startComponentWrite(false);
        data.writeLong(1);
        data.writeString(APP_URI);
        data.writeString("1.0.0");
        data.writeString("en");
        data.writeInt(0);
        data.writeInt(900);
        data.writeUnspecified();
        data.writeUnspecified();
        _device.send(installed);
        for (int i = 0; i < 100 && !installed(); i++) {
            Thread.sleep(100);
        }

        TransportMessageV3 request = _device.createMessage(1, 2);  // outStock
        request.getDataStream().writeString("ACME");
        _device.send(request);
        TransportMessageV3 answer = _device.receive(20000);
        assertNotNull("the answer came back", answer);
        assertEquals(1, answer.getMessageHeader().getMessageCode());  // inStock
        assertEquals("42.5", answer.getDataStream().readString());
    }

    private static boolean installed()
    {
        try {
            LifecycleServiceFactory.createLifecycleService().getWicletIDByExternalWicletID(_deviceId, 1);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    private static void stock(HttpExchange exchange) throws java.io.IOException
    {
        String request = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
        String price = request.contains(">ACME<") ? "42.5" : "0";
        byte[] answer = ("<stockResponse xmlns=\"urn:stock:types\"><price>" + price + "</price></stockResponse>")
            .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Packs the bundle's files, pointing its back-end at the test's. */
    private static File zip() throws Exception
    {
        Path folder = Paths.get(WsdlImportsTest.class.getResource("importtest").toURI());
        File jar = new File(_folder.getRoot(), "importtest-1.0.0-en.jar");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar)); Stream<Path> paths = Files.walk(folder)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                if (!Files.isDirectory(path)) {
                    out.putNextEntry(new ZipEntry(folder.relativize(path).toString().replace('\\', '/')));
                    out.write(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)
                        .replace("127.0.0.1:7099", "127.0.0.1:" + _backend.getAddress().getPort()).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return jar;
    }
}
