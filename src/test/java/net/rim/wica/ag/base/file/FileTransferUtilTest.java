/*
 * Starts a JDK HTTP server on a free local port that serves one file only when the Basic
 * credentials match exactly. The tests fetch that file with FileTransferUtil using the right and
 * the wrong password, and also fetch a local file: URL. FileTransferUtil is started after the
 * server is up and stopped before the server is shut down.
 */
package net.rim.wica.ag.base.file;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Fetches a file over HTTP from a local server that asks for Basic credentials.
 */
public class FileTransferUtilTest
{
    private static final byte[] CONTENT = "file content".getBytes(Charset.forName("US-ASCII"));
    /**
     * The expected header is "Basic " followed by the Base64 of "admin:secret", the credentials
     * that getsFileWithCredentials sends.
     */
    private static final String EXPECTED_AUTHORIZATION = "Basic "
            + Base64.getEncoder().encodeToString("admin:secret".getBytes(Charset.forName("US-ASCII")));

    private static HttpServer _server;
    private static String _url;

    @BeforeClass
    public static void startServer() throws Exception
    {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/file.bin", exchange -> {
            // Any other header, or no header at all, gets a 401 with a Basic challenge and no
            // body, since -1 means no response body.
            if (EXPECTED_AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.sendResponseHeaders(200, CONTENT.length);
                OutputStream out = exchange.getResponseBody();
                out.write(CONTENT);
            } else {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"files\"");
                exchange.sendResponseHeaders(401, -1);
            }
            exchange.close();
        });
        _server.start();
        // Port 0 at creation lets the system pick the port; the URL uses the port actually bound.
        _url = "http://127.0.0.1:" + _server.getAddress().getPort() + "/file.bin";
        FileTransferUtil.getInstance().start();
    }

    @AfterClass
    public static void stopServer()
    {
        FileTransferUtil.getInstance().stop();
        _server.stop(0);
    }

    @Test
    public void getsFileWithCredentials() throws Exception
    {
        assertArrayEquals(CONTENT, FileTransferUtil.getInstance().getFile(_url, "admin", "secret"));
    }

    @Test
    public void getsFileWhosePathHasASpace() throws Exception
    {
        // The space in the file name is encoded as %20 in the file: URL, so getFile has to resolve
        // the encoded path.
        File file = File.createTempFile("a b", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), CONTENT);
        assertArrayEquals(CONTENT, FileTransferUtil.getInstance().getFile(file.toURI().toURL().toString()));
    }

    @Test(expected = FileTransferAuthenticationException.class)
    public void refusedCredentialsAreAnAuthenticationFailure() throws Exception
    {
        // The server answers 401 to the wrong password, and that must reach the caller as
        // FileTransferAuthenticationException.
        FileTransferUtil.getInstance().getFile(_url, "admin", "wrong");
    }
}
