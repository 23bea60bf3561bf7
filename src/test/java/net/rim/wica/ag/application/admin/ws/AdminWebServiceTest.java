/*
 * Calls the admin management and discovery web services as the server deploys them, with the
 * server running in this JVM on the shipped config (database mds): AdminMgmt through the project's
 * client stub over HTTPS, the discovery services through the registry the server and the console
 * use.
 */
package net.rim.wica.ag.application.admin.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.util.Random;

import net.rim.wica.ag.InProcessServices;
import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.DiscoveryFactory;
import net.rim.wica.ag.application.discovery.DiscoveryRegistry;
import net.rim.wica.ag.application.discovery.WSDiscoveryRegistry;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.cs.CSConfigService;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.cs.MDS;
import net.rim.wica.ag.services.lifecycle.DevicePublicKey;
import net.rim.wica.ag.services.lifecycle.FeatureVersion;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * All tests share one in-JVM server, started once before the class and stopped after it, and one
 * application installed on one device in start(). Each test leaves that application and device as
 * it found them.
 */
public class AdminWebServiceTest {
    private static final String APP_URI = "example.net/adminwstest";

    @ClassRule
    public static TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Client stub for the AdminMgmt service at the server's secure port, logged in as admin/admin.
     * It is created only after the server is running and its certificate is accepted.
     */
    private static AdminMgmt _admin;

    /** version 1.0.0 of the application, installed on a device */
    private static long _appId;

    @BeforeClass
    public static void start() throws Exception {
        // The order matters: the folders are set up before the server starts, and the server
        // certificate is accepted after the start, because the server makes its certificate when
        // it starts.
        InProcessServices.useCopiesOfShippedFolders(_folder);
        ServerMgr.getInstance().start();
        InProcessServices.trustServerCertificate(_folder);
        AdminService settings = AdminServiceFactory.createAdminService();
        _admin = new SecureAdminMgmtServiceLocator().getAdminMgmt(new URL("https://" + settings.getServerSettings().getServerHost()
                + ":" + settings.getServerSettings().getServerSecurePort() + "/mds-admin/services/AdminMgmt"), "admin", "admin");

        ApplicationService apps = ApplicationServiceFactory.createApplicationService();
        // Removes every wiclet already stored under APP_URI, so that the one created next is the
        // only installed version for findAppUpgrades to compare against.
        for (Wiclet earlier : apps.findWicletsByURI(APP_URI)) {
            apps.removeWiclet(earlier.getWicletID());
        }
        _appId = apps.createWiclet(APP_URI, "1.0.0", "en", null, "AdminWebServiceTest", new byte[1], null, null).getWicletID();
        LifecycleService devices = LifecycleServiceFactory.createLifecycleService();
        // nextInt(0x0fffffff) returns 0 to 0x0FFFFFFE, so the PIN lies between 0x20000000 and
        // 0x2FFFFFFE, printed as eight uppercase hex digits. For example, 0x20000000 + 0x1A2B
        // gives "20001A2B". It therefore can never be the "2FFFFFFF" used in
        // faultsReachTheClientAsThemselves.
        String pin = Integer.toHexString(0x20000000 + new Random().nextInt(0x0fffffff)).toUpperCase();
        devices.createDevice(pin, CSConfigServiceFactory.createCSConfigService().getDummyCS(), false, (DevicePublicKey) null, null, new FeatureVersion[0]);
        // Installing version 1.0.0 on a device makes the application count as installed, which
        // findAppUpgrades needs.
        devices.addWicletToDevice(devices.getDeviceID(pin), _appId, 0, null, false);
    }

    @AfterClass
    public static void stop() throws Exception {
        ServerMgr.getInstance().stop();
    }

    @Test
    public void quarantineIsReadBackAndAnUnknownAppIsNotFound() throws Exception {
        _admin.quarantineApp(_appId, QuarantineAppOption.ALL, 0, 0);
        assertTrue(_admin.getApp(_appId).isQuarantined());
        _admin.unQuarantineApp(_appId, UnquarantineAppOption.ALL, 0, 0);
        assertFalse(_admin.getApp(_appId).isQuarantined());
        try {
            // -1 is never a wiclet id, so the call faults, and the fault's parameter names the id
            // it could not find.
            _admin.quarantineApp(-1, QuarantineAppOption.ALL, 0, 0);
            fail("AppNotFoundFault expected");
        }
        catch (AppNotFoundFault f) {
            assertEquals("appID=-1", f.getParam());
        }
    }

    @Test
    public void findAppUpgradesListsANewerPublishedVersion() throws Exception {
        // Uses the same remote registry as the server. Any descriptor already under APP_URI is
        // deleted first so the publish below starts from an empty slot.
        DiscoveryRegistry registry = DiscoveryFactory.createRemoteDiscoveryRegistry();
        if (registry.getApp(APP_URI) != null) {
            registry.deleteApp(APP_URI);
        }
        ApplicationDescriptor ad = new ApplicationDescriptor();
        ad.setAppURI(APP_URI);
        ad.setAppVersion("1.1.0");
        ad.setAppName("AdminWebServiceTest");
        ad.setBundleURL("http://127.0.0.1/webdav/adminwstest.jar");
        ad.setLanguages(new String[] { "en" });
        // Version 1.1.0 is newer than the installed 1.0.0, so exactly one upgrade is expected.
        registry.publishApp(ad, null);

        AppInfo[] upgrades = _admin.findAppUpgrades();
        assertEquals(1, upgrades.length);
        assertEquals(APP_URI, upgrades[0].getUri());
        assertEquals("1.1.0", upgrades[0].getVersion());
        assertSame(RunningStatus.NORMAL, _admin.getServerStatus(true).getRunningStatus());

        // the console finds it through the v3 inquiry
        AdminService settings = AdminServiceFactory.createAdminService();
        String publish = settings.getDiscoveryPublishEndpointURL();
        WSDiscoveryRegistry console = new WSDiscoveryRegistry(publish, "http://127.0.0.1/webdav",
                publish.substring(0, publish.lastIndexOf('/') + 1) + "DiscoveryInquiryV3", settings.getDiscoveryPublishUsername(),
                settings.getDiscoveryPublishPassword());
        assertEquals("1.1.0", console.findApps(APP_URI, null, null, null, null).get(0).getAppVersion());
    }

    @Test
    public void aBlankNameFindsNoApplication() throws Exception {
        // A pattern of one space matches nothing, and the service then returns null rather than an
        // empty array.
        assertNull(_admin.findApps(AppSearchOption.NAME_PATTERN, " "));
    }

    @Test
    public void faultsReachTheClientAsThemselves() throws Exception {
        try {
            // Empty inputs are rejected with an InvalidInputFault carrying
            // AdminWSUtil.INVALID_INPUT as its fault code.
            _admin.setPushInitiator("", "");
            fail("InvalidInputFault expected");
        }
        catch (InvalidInputFault f) {
            assertEquals(AdminWSUtil.INVALID_INPUT, f.getFaultCode());
        }
        try {
            // no device with this PIN holds the application
            _admin.quarantineAppOnDevices(_appId, new String[] { "2FFFFFFF" }, 0, 0);
            fail("MDSFault expected");
        }
        catch (MDSFault f) {
            // assertSame on the class makes the test fail if a subclass of MDSFault arrives
            // instead of MDSFault itself.
            assertSame(MDSFault.class, f.getClass());
        }
    }

    @Test
    public void connectionServiceLengthReadsBackInTheUnitItWasSetIn() throws Exception {
        String csUrl = "http://127.0.0.1:39998/AdminWebServiceTest";
        CSConfigService csConfig = CSConfigServiceFactory.createCSConfigService();
        // Stores the connection service with a maximum message length of 32, so the admin service
        // must report 32 back, in the same unit.
        csConfig.addOrUpdateCS(csUrl, null, null, 32, false, MDS.createCanonicalName(csUrl));
        try {
            // Stays -1 if the URL is missing from the list, which fails the assertion below.
            int length = -1;
            for (ConnectionService cs : _admin.getAllConnectionServices()) {
                if (csUrl.equals(cs.getUrl())) {
                    length = cs.getMaxMsgLength();
                }
            }
            assertEquals(32, length);
        }
        finally {
            // Deleted in finally so that a failed assertion does not leave the connection service
            // stored.
            csConfig.deleteCS(csUrl);
        }
    }
}
