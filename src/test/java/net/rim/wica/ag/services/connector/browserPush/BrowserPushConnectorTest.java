/*
 * Holds one integration test and two parsing tests that share a jar builder. The integration test
 * writes cs.properties before the server starts and runs a local HTTP server. That server serves
 * /content and records each /pap request body in _pushes. The test then registers the server's
 * address as a connection service, asks the system service to install the bundle for PIN, and
 * waits up to 20 seconds for a push that names the PIN. The parsing tests build bundles with a
 * chosen title or interval and read them through BrowserPushConnectorMapping and
 * PollingConnectorMapping.
 */
package net.rim.wica.ag.services.connector.browserPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.rim.wica.ag.InProcessServices;
import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.services.connector.polling.PollingConnectorMapping;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.cs.MDS;
import net.rim.wica.ag.services.system.SystemServiceFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A browser-push install, as the admin web service starts it, fetches the application's content
 * and pushes it to the central push connection service, whose address is stored with its scheme.
 */
public class BrowserPushConnectorTest
{
    /**
     * The push body must contain this value after "WAPPUSH=".
     */
    private static final String PIN = "2100B0B1";

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Filled by the HTTP server's thread and polled by the test thread; JUnit makes a new
     * instance, and so a new queue, for each test.
     */
    private final BlockingQueue<String> _pushes = new LinkedBlockingQueue<String>();

    @Test
    public void installIsPushedToTheConnectionService() throws Exception
    {
        // Runs before cs.properties is written and before ServerMgr starts, so the server reads
        // the round-robin setting when it starts.
        InProcessServices.useCopiesOfShippedFolders(_folder);
        // single domain mode: browser pushes go to a central push connection service
        Files.write(Paths.get(System.getProperty(ServerMgr.SERVER_CONFIG_DIR), "cs.properties"),
            "net.rim.wica.ag.services.cs.CSConfigServiceImpl.cs_round_robin=true\n".getBytes(StandardCharsets.US_ASCII));
        // the application's content and the connection service's PAP address
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/content", exchange -> answer(exchange, "<html><body>news</body></html>"));
        http.createContext("/pap", exchange -> {
            // The \A delimiter makes next() return the whole body as one token; ISO-8859-1 maps
            // every byte to one char, so no input fails to decode.
            _pushes.add(new Scanner(exchange.getRequestBody(), "ISO-8859-1").useDelimiter("\\A").next());
            // The empty answer is sent with no body, since answer passes -1 for an empty string.
            answer(exchange, "");
        });
        http.start();
        ServerMgr.getInstance().start();
        try {
            String address = "http://127.0.0.1:" + http.getAddress().getPort();
            CSConfigServiceFactory.createCSConfigService().addOrUpdateCS(address, null, null, 0, true, MDS.createCanonicalName(address));
            // The bundle's datasourceUrl points at /content on the same server and is passed as a
            // file: URI.
            SystemServiceFactory.createSystemService().pushApplicationInstall(PIN, "example.net/newspush", "1.0.0",
                new String[] { "en" }, bundle(address + "/content").toURI().toString(), null, false);

            // Null after 20 seconds without a push; the next assertion then fails with its
            // message.
            String push = _pushes.poll(20, TimeUnit.SECONDS);
            assertNotNull("the push reached the connection service", push);
            assertTrue(push.contains("WAPPUSH=" + PIN));
        }
        finally {
            // Runs in finally, so a failed assertion still stops the server manager and then the
            // HTTP server.
            ServerMgr.getInstance().stop();
            http.stop(0);
        }
    }

    @Test
    public void headerValuesKeepTheirNames() throws Exception
    {
        // A title with a space and '#' checks that the header value passes through unchanged.
        BrowserPushConnectorMapping mapping = new BrowserPushConnectorMapping(
            Files.readAllBytes(bundle("http://127.0.0.1/content", "Top #10", "PT1H").toPath()));
        assertEquals("Top #10", mapping.getHttpHeadersAdd().get("X-Rim-Push-Title"));
        // The channel-ID header takes its value from the bundle's datasourceUrl.
        assertEquals("http://127.0.0.1/content", mapping.getHttpHeadersAdd().get("X-Rim-Push-Channel-ID"));
    }

    @Test
    public void anIntervalNotWrittenAsADurationFallsBackToTheMinimum() throws Exception
    {
        // "1h" is not written as a duration the way "PT1H" is, so the mapping falls back to
        // "1800".
        PollingConnectorMapping mapping = new PollingConnectorMapping(
            Files.readAllBytes(bundle("http://127.0.0.1/content", "News", "1h").toPath()));
        assertEquals("1800", mapping.getInterval());
    }

    private File bundle(String contentUrl) throws Exception
    {
        // Uses the title "News" and the duration "PT1H".
        return bundle(contentUrl, "News", "PT1H");
    }

    /**
     * A browser-push bundle: its application config and a deployment config that polls the
     * content URL.
     */
    private File bundle(String contentUrl, String title, String interval) throws Exception
    {
        // TemporaryFolder.newFile fails if the file already exists, so each test can build one
        // bundle; the Rule gives each test a fresh folder.
        File jar = _folder.newFile("newspush-1.0.0.jar");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("application.xml"));
            out.write(("<application uri=\"example.net/newspush\" version=\"1.0.0\"><ApplicationType>Browser-Channel"
                + "</ApplicationType><ContentType>text/html</ContentType></application>").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("deployment-config.xml"));
            // title, contentUrl and interval are placed in the attributes unescaped; none of the
            // values used here holds a quote, '<' or '&'.
            out.write(("<deploymentConfig><port name=\"BrowserPushApp\">"
                + "<property key=\"dataSourceConnector.id\" value=\"Polling\"/>"
                + "<property key=\"presentationConnector.id\" value=\"BrowserPush\"/>"
                + "<property key=\"title\" value=\"" + title + "\"/><property key=\"datasourceUrl\" value=\"" + contentUrl + "\"/>"
                + "<property key=\"timeInterval\" value=\"" + interval + "\"/><property key=\"pushContent\" value=\"true\"/>"
                + "</port></deploymentConfig>").getBytes(StandardCharsets.UTF_8));
        }
        return jar;
    }

    private static void answer(HttpExchange exchange, String body) throws java.io.IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        // A length of -1 tells HttpExchange there is no body, whereas 0 would mean a chunked body
        // of any length.
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
