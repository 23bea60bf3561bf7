package net.rim.wica.ag.console.services;

import static org.junit.Assert.fail;


import net.rim.wica.ag.InProcessServices;
import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.console.entities.ServerInfo;
import net.rim.wica.ag.console.exception.AuthenticationException;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ServerSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console's login as its Index page does it: the admin service connects with a ping to the
 * server started in this JVM, at the URLs the session's ServerInfo gives.
 */
public class AdminServiceLoginTest
{
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void wrongPasswordIsRefusedAndRightOneConnects() throws Exception
    {
        InProcessServices.useCopiesOfShippedFolders(_folder);
        // The console's Axis client configuration (its webapp's WEB-INF/classes): https through the
        // socket factory that trusts the certificate the SLIP handshake brings.
        System.setProperty("axis.ClientConfigFile", "src/main/webapp/WEB-INF/classes/client-config.wsdd");
        ServerMgr.getInstance().start();
        try {
            ServerSettings settings = AdminServiceFactory.createAdminService().getServerSettings();
            ServerInfo info = new ServerInfo();
            info.setMdsisHost(settings.getServerHost());
            info.setMdsisPort(settings.getServerPort());
            info.setMdsisSecurePort(settings.getServerSecurePort());

            AdminService admin = ServiceLocator.getAdminService();
            try {
                admin.connectToMDSSAdmin(info.getAdminURL(), info.getSLIPURL(), "admin", "wrong", true);
                fail("a wrong password must be refused");
            }
            catch (AuthenticationException e) {
                // refused
            }
            admin.connectToMDSSAdmin(info.getAdminURL(), info.getSLIPURL(), "admin", "admin", true);
        }
        finally {
            ServerMgr.getInstance().stop();
        }
    }
}
