/*
 * Starts the admin, listener and security services in order and stops them after the test, then
 * runs the console's SLIP handshake against /mds/slip on the admin server's port. With the
 * configured secret, the client must receive username slipadmin, some password, and the
 * certificate of the server key pair service. With one bit of the secret flipped, the handshake
 * must throw SLIPHandshakeException.
 */
package net.rim.wica.ag.services.security.slip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.net.URL;

import net.rim.protocol.slip.AuthenticationAttributes;
import net.rim.wica.ag.InProcessServices;
import net.rim.wica.ag.application.admin.slip.SLIPClient;
import net.rim.wica.ag.application.admin.slip.SLIPHandshakeException;
import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.security.SecurityServiceFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console's SLIP handshake against the server's SLIP service at /mds/slip, started as the
 * server starts it (in ServerMgr's order; the security services start the SLIP service).
 */
public class SlipServiceImplTest
{
    private static final ManagedService[] SERVICES = {
        AdminServiceFactory.createAdminService(),
        ListenerServiceFactory.getListenerService(),
        SecurityServiceFactory.getInstance(),
    };

    @BeforeClass
    public static void start() throws Exception
    {
        InProcessServices.start(SERVICES);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        InProcessServices.stop(SERVICES);
    }

    @Test
    public void givesCredentialsOnlyToAClientWithTheSecret() throws Exception
    {
        // The port comes from the running admin service's own settings, so the test follows
        // whatever port the config gives.
        int port = AdminServiceFactory.createAdminService().getServerSettings().getServerPort();
        URL slipUrl = new URL("http://127.0.0.1:" + port + "/mds/slip");
        byte[] secret = ConfigManager.getInstance().getSlipSecret();

        AuthenticationAttributes attributes = SLIPClient.slipHandshake(slipUrl, true, secret);
        assertEquals("slipadmin", attributes.getClientUsername());
        assertNotNull(attributes.getClientPassword());
        assertEquals(SecurityServiceFactory.getInstance().createServerKeyPairService().getCertificate(),
                     attributes.getServerCertificate());

        // clone gives a new array, so flipping the low bit of its first byte leaves the secret
        // used above unchanged.
        byte[] wrongSecret = secret.clone();
        wrongSecret[0] ^= 1;
        try
        {
            // Any exception other than SLIPHandshakeException escapes the method and fails the
            // test, and so does a handshake that succeeds.
            SLIPClient.slipHandshake(slipUrl, true, wrongSecret);
            fail("a client without the secret was given the credentials");
        }
        catch (SLIPHandshakeException expected)
        {
        }
    }
}
