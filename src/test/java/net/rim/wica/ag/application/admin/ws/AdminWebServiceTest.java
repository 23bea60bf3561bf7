/*
 * Calls the admin and discovery web services through the project's client classes against Axis
 * servlets behind the server's servlet bridge, deployed from the shipped server-config.wsdd files
 * with each service's implementation class replaced by a small port of this test (the real ones
 * need the running server).
 */
package net.rim.wica.ag.application.admin.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.rim.firefly.http.HttpServer;
import net.rim.firefly.http.HttpServlet;
import net.rim.firefly.http.HttpServletFactory;
import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.WSDiscoveryRegistry;
import net.rim.wica.ag.application.discovery.ws.inquiry.v3.FindApplicationsResponse;
import net.rim.wica.ag.application.discovery.ws.inquiry.v3.FindAppsRequest;
import net.rim.wica.ag.base.jeeta.JeeHttpServletConverter;
import net.rim.wica.ag.base.jeeta.JeeServerDefinition;

import org.apache.axis.transport.http.AxisServlet;
import org.junit.Test;

public class AdminWebServiceTest {
    private static final String WS_CONFIG = "002_wica/src/main/data/ws-config/";

    /** Stands for AdminMgmtSoapBindingImpl. */
    public static class AdminMgmtPort {
        static LogLevel _level;

        public void setLogLevel(LogLevel level) throws MDSFault {
            _level = level;
        }

        public ServerStatus getServerStatus(boolean showDetail) throws MDSFault {
            ServerStatus status = new ServerStatus();
            status.setRunningStatus(RunningStatus.WARNING);
            status.setDevicesOnline(3);
            status.setLastServerStopReasonCode(ServerStopReason.STOP_BY_ADMIN);
            status.setLastServerStopTime(Calendar.getInstance());
            return status;
        }

        public DeviceDetail getDevice(String deviceId) throws MDSFault, DeviceNotFoundFault {
            throw new DeviceNotFoundFault("PIN=" + deviceId);
        }
    }

    /** Stands for the v3 DiscoveryInquirySoapBindingImpl. */
    public static class DiscoveryInquiryV3Port {
        public FindApplicationsResponse findApplications(FindAppsRequest request) {
            ApplicationDescriptor ad = new ApplicationDescriptor();
            ad.setAppURI(request.getAppSearchCriteria().getUriPattern());
            ad.setAppVersion("1.1.0");
            ad.setAppType(request.getAppType());
            ad.setLanguages(new String[] { "en" });
            return new FindApplicationsResponse(new ApplicationDescriptor[] { ad });
        }
    }

    /**
     * Serves the application's Axis servlet through the server's servlet bridge, as ApplicationMgr
     * does, from a copy of its ws-config folder that names the given port as the service class.
     */
    private static HttpServer start(String app, String implClass, Class port, int portNumber) throws Exception {
        String wsdd = new String(Files.readAllBytes(Paths.get(WS_CONFIG + app + "/WEB-INF/server-config.wsdd")), "UTF-8");
        File wsConfig = Files.createTempDirectory("ws-config").toFile();
        File webInf = new File(wsConfig, app + "/WEB-INF");
        webInf.mkdirs();
        Files.write(new File(webInf, "server-config.wsdd").toPath(),
                    wsdd.replace("\"" + implClass + "\"", "\"" + port.getName() + "\"").getBytes("UTF-8"));
        JeeServerDefinition definition = new JeeServerDefinition("http", "127.0.0.1", portNumber, wsConfig.getPath());
        definition.addJeeHttpApplication(app, "/" + app);
        definition.addJeeHttpServlet(app, "AxisServlet", Arrays.asList("/servlet/AxisServlet", "/services/*"),
                                     AxisServlet.class, new HashMap<String, String>());
        final JeeHttpServletConverter servlet = new JeeHttpServletConverter(definition);
        HttpServer server = new HttpServer(new HttpServletFactory() {
            public HttpServlet newServlet() {
                return servlet;
            }
        });
        server.start(portNumber);
        return server;
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    @Test
    public void adminMgmtCallsCarryBeansEnumerationsAndTypedFaults() throws Exception {
        int portNumber = freePort();
        HttpServer server = start("mds-admin", "net.rim.wica.ag.application.admin.ws.AdminMgmtSoapBindingImpl",
                                  AdminMgmtPort.class, portNumber);
        try {
            AdminMgmt port = new SecureAdminMgmtServiceLocator().getAdminMgmt(
                    new URL("http://127.0.0.1:" + portNumber + "/mds-admin/services/AdminMgmt"), "admin", "pw");

            port.setLogLevel(LogLevel.fromString("DEBUG"));
            assertSame(LogLevel.DEBUG, AdminMgmtPort._level);

            ServerStatus status = port.getServerStatus(true);
            assertSame(RunningStatus.WARNING, status.getRunningStatus());
            assertEquals(3, status.getDevicesOnline());
            assertSame(ServerStopReason.STOP_BY_ADMIN, status.getLastServerStopReasonCode());

            try {
                port.getDevice("2100000A");
                fail("DeviceNotFoundFault expected");
            }
            catch (DeviceNotFoundFault f) {
                assertEquals("PIN=2100000A", f.getParam());
                assertEquals(AdminWSUtil.DEVICE_NOT_FOUND, f.getFaultCode());
            }
        }
        finally {
            server.stop();
        }
    }

    @Test
    public void consoleRegistryFindsAppsThroughTheV3Service() throws Exception {
        int portNumber = freePort();
        HttpServer server = start("mds-discovery",
                                  "net.rim.wica.ag.application.discovery.ws.inquiry.v3.DiscoveryInquirySoapBindingImpl",
                                  DiscoveryInquiryV3Port.class, portNumber);
        try {
            String base = "http://127.0.0.1:" + portNumber + "/mds-discovery/services/";
            WSDiscoveryRegistry registry = new WSDiscoveryRegistry(base + "DiscoveryPublish", "http://127.0.0.1/webdav",
                                                                   base + "DiscoveryInquiryV3", "admin", "pw");
            List<ApplicationDescriptor> apps = registry.findApps("vendor/app", null, null, null, "Browser Push");
            assertEquals(1, apps.size());
            assertEquals("vendor/app", apps.get(0).getAppURI());
            assertEquals("en", apps.get(0).getLanguages()[0]);
            assertEquals("Browser Push", apps.get(0).getAppType());
        }
        finally {
            server.stop();
        }
    }
}
