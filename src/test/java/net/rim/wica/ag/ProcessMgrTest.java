/*
 * Starts the server the way "Bootstrap run <port>" does, from a background thread on a free port,
 * and polls ServerMgr until it reports running. It then checks that the mds web services answer
 * over HTTP and that the admin web services over HTTPS refuse a request without credentials and
 * accept the admin login. Finally it starts a second JVM running "Bootstrap stop <port>" and
 * checks three things: the stop command succeeds, runServerProcess returns, and ServerMgr no
 * longer reports running.
 */
package net.rim.wica.ag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ServerSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the server process as "Bootstrap run &lt;port&gt;" does and stops it with "Bootstrap stop
 * &lt;port&gt;" from another JVM, through the command listener.
 */
public class ProcessMgrTest
{
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test(timeout = 300000)
    public void stopCommandEndsServerProcess() throws Exception
    {
        InProcessServices.useCopiesOfShippedFolders(_folder);
        final int port;
        // Binding port 0 lets the operating system pick a free port. The socket is closed before
        // the server starts so that the server can bind the same port as its command port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }

        Thread run = new Thread(() -> ProcessMgr.getInstance().runServerProcess(port));
        run.start();
        // The loop also ends when the run thread dies, so a failed start fails the assertion below
        // at once instead of waiting for the 300000 ms test timeout.
        while (!ServerMgr.getInstance().isRunning() && run.isAlive()) {
            Thread.sleep(200);
        }
        assertTrue("server started", ServerMgr.getInstance().isRunning());

        // Its listeners answer on the SERVER table's ports: the mds web services over HTTP, the
        // admin web services over HTTPS to the administrator alone.
        ServerSettings settings = AdminServiceFactory.createAdminService().getServerSettings();
        URL mds = new URL("http", "127.0.0.1", settings.getServerPort(), "/mds/services");
        assertTrue(read(mds.openStream()).contains("Provisioning"));
        URL admin = new URL("https", "127.0.0.1", settings.getServerSecurePort(), "/mds-admin/services");
        // Without an Authorization header, the admin services answer 401.
        assertEquals(401, openTrusting(admin).getResponseCode());
        HttpURLConnection login = openTrusting(admin);
        // The header value is "Basic " followed by the Base64 of "admin:admin". The connection
        // only opens at getInputStream, so the header set here is sent with the request.
        login.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()));
        assertTrue(read(login.getInputStream()).contains("AdminMgmt"));

        // The child JVM uses the same java executable and class path as this test, so Bootstrap
        // and its classes resolve as they do here.
        Process stop = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), Bootstrap.class.getName(), "stop", String.valueOf(port))
                .redirectErrorStream(true).start();
        // The output is read to end of stream before waitFor, so the child cannot block on a full
        // pipe. Because stderr is merged into this stream, the assertions below show the child's
        // whole output when they fail.
        String output = read(stop.getInputStream());
        assertEquals(output, 0, stop.waitFor());
        assertTrue(output, output.contains("Issuing shutdown command... [OK]"));

        // The join waits at most 60 s, so a server that ignores the stop command fails the next
        // assertion instead of hanging the test.
        run.join(60000);
        assertFalse("runServerProcess returned", run.isAlive());
        assertFalse(ServerMgr.getInstance().isRunning());
    }

    /** The server's certificate is its own, made on its first start for its host: trust it here. */
    private static HttpURLConnection openTrusting(URL url) throws Exception
    {
        SSLContext context = SSLContext.getInstance("TLS");
        // Both check methods are empty and accept any chain, so the handshake succeeds with the
        // certificate the server made for itself.
        context.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {}
            public void checkServerTrusted(X509Certificate[] chain, String authType) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        } }, null);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setSSLSocketFactory(context.getSocketFactory());
        connection.setHostnameVerifier((host, session) -> true);
        return connection;
    }

    /**
     * Copies the stream into memory until read reports end of stream, then decodes the bytes with
     * the platform's default charset.
     */
    private static String read(InputStream in) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toString();
    }
}
