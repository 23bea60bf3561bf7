/*
 * Builds a server definition with two applications, /mds running the Axis servlet and /mds-admin
 * running an echo servlet, both on the same URL patterns. It wraps the definition in one
 * JeeHttpServletConverter and serves it on a free port for each test. The echo servlet reports its
 * context path, servlet path, path info, query and the real path of WEB-INF. The tests compare
 * that report with the request URL, and they also call the Axis Version service through /mds.
 */
package net.rim.wica.ag.base.jeeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.firefly.http.HttpServer;
import net.rim.firefly.http.HttpServletFactory;

import org.apache.axis.transport.http.AxisServlet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Requests reach the servlets of the applications the way ApplicationMgr sets them up: the
 * application is picked by context path and the rest is split into servlet path and path info.
 */
public class JeeHttpServletConverterTest
{
    /**
     * Both applications are mapped on the same patterns, so only the context path decides which
     * servlet answers.
     */
    private static final List<String> AXIS_URLS = Arrays.asList("/servlet/AxisServlet", "/services/*");

    private HttpServer _server;
    private int _port;
    private File _wsConfigDir;

    /**
     * Answers with what the servlet API tells it about the request.
     */
    public static class EchoServlet extends HttpServlet
    {
        /**
         * The fields are joined with "|" in a fixed order; the expected strings in
         * dispatchesByContextPathAndSplitsThePath follow that order.
         */
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
        {
            res.setContentType("text/plain");
            res.getWriter().print(req.getContextPath() + "|" + req.getServletPath() + "|"
                    + req.getPathInfo() + "|" + req.getQueryString() + "|"
                    + getServletContext().getRealPath("/WEB-INF"));
        }
    }

    @Before
    public void setUp() throws Exception
    {
        // Each application's WEB-INF is expected to be resolved as <this folder>/<application
        // name>/WEB-INF.
        _wsConfigDir = new File(System.getProperty("java.io.tmpdir"), "ws-config-test");
        final JeeServerDefinition def = new JeeServerDefinition("http", "127.0.0.1", 0,
                _wsConfigDir.getPath());
        def.addJeeHttpApplication("mds", "/mds");
        def.addJeeHttpApplication("mds-admin", "/mds-admin");
        def.addJeeHttpServlet("mds", "AxisServlet", AXIS_URLS, AxisServlet.class,
                new HashMap<String, String>());
        def.addJeeHttpServlet("mds-admin", "Echo", AXIS_URLS, EchoServlet.class,
                new HashMap<String, String>());
        final JeeHttpServletConverter converter = new JeeHttpServletConverter(def);
        ServerSocket socket = new ServerSocket(0);
        _port = socket.getLocalPort();
        socket.close();
        // The factory returns the same converter for every request, so all requests go through one
        // instance of the definition.
        _server = new HttpServer(new HttpServletFactory() {
            public net.rim.firefly.http.HttpServlet newServlet()
            {
                return converter;
            }
        });
        _server.start(_port);
    }

    @After
    public void tearDown() throws Exception
    {
        _server.stop(0);
    }

    /**
     * Asserts the status first, then reads the body. For 400 and above the body comes from the
     * error stream, which may be null; in that case an empty string is returned.
     */
    private String get(String path, int expectedStatus) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + _port + path).openConnection();
        assertEquals(expectedStatus, conn.getResponseCode());
        InputStream in = expectedStatus < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void dispatchesByContextPathAndSplitsThePath() throws Exception
    {
        String webInf = new File(new File(_wsConfigDir, "mds-admin"), "WEB-INF").getPath();
        // "/mds" is a prefix of "/mds-admin", yet this goes to the admin application.
        assertEquals("/mds-admin|/services|/AdminService|wsdl|" + webInf,
                get("/mds-admin/services/AdminService?wsdl", 200));
        // An exact pattern match takes the whole rest of the path as the servlet path, so the path
        // info and the query are both null.
        assertEquals("/mds-admin|/servlet/AxisServlet|null|null|" + webInf,
                get("/mds-admin/servlet/AxisServlet", 200));
        get("/mds-admin/other", 404);
        get("/mdsx/services/AdminService", 404);
    }

    @Test
    public void hostsAxis() throws Exception
    {
        // With no server-config.wsdd in the application's WEB-INF, Axis deploys its own Version
        // service.
        String body = get("/mds/services/Version?method=getVersion", 200);
        // The body is passed as the message, so a failure shows what Axis answered.
        assertTrue(body, body.contains("Apache Axis version"));
    }
}
