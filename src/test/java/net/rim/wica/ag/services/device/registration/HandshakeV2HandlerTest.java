/*
 * Tests the server side of device registration by running the in-process services once for the
 * class and driving HandshakeV2Handler the way a device would. The first test sends a client-hello
 * through ServerHandshakeMessageHandler and takes the server's public key from the returned
 * certificate. It then builds a Register secured with that key, serializes and reparses it, and
 * checks the Ok that handleRegister returns. The second test registers a PIN and expects a later
 * Register signed with an unregistered key to be refused. The third test calls LifecycleService
 * directly to check that re-creating a device moves it to the new MDS.
 */
package net.rim.wica.ag.services.device.registration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import net.rim.wica.ag.InProcessServices;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.cache.CacheServiceFactory;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.cs.MDS;
import net.rim.wica.ag.services.lifecycle.DevicePublicKey;
import net.rim.wica.ag.services.lifecycle.FeatureVersion;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.provisioning.ProvisioningFactory;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.versioning.VersioningServiceFactory;
import net.rim.wica.transport.handshake.ClientHelloV1_1;
import net.rim.wica.transport.handshake.HandshakeMessageFactory;
import net.rim.wica.transport.handshake.OkV1_1;
import net.rim.wica.transport.handshake.RegisterV1_1;
import net.rim.wica.transport.handshake.ServerHelloV1_1;
import net.rim.wica.transport.security.Key;
import net.rim.wica.transport.security.KeyType;
import net.rim.wica.transport.security.SecurityProvider;
import net.rim.wica.versioning.DeviceFeatureVersion;
import net.rim.wica.versioning.DeviceVersions;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A device's registration handshake: its client-hello is answered with the server-hello that
 * carries the server's certificate, and its Register, secured with the certified key, is answered
 * by HandshakeV2Handler with an Ok signed with the registration key the device sent.
 */
public class HandshakeV2HandlerTest
{
    /**
     * InProcessServices gets this same array in start and stop, so the instances started are the
     * ones stopped.
     */
    private static final ManagedService[] SERVICES = {
        AdminServiceFactory.createAdminService(),
        ListenerServiceFactory.getListenerService(),
        SecurityServiceFactory.getInstance(),
        // the cache invalidation of a device updated by a second Register goes to the cluster's peers
        ClusterServiceFactory.createClusterService(),
        CacheServiceFactory.getInstance().createCacheService(),
        CSConfigServiceFactory.createCSConfigService(),
        ApplicationServiceFactory.createApplicationService(),
        LifecycleServiceFactory.createLifecycleService(),
        // deploys the system messages wiclet the server ships in its data folder
        ProvisioningFactory.createProvisioningService(),
        VersioningServiceFactory.getInstance(),
    };

    @BeforeClass
    public static void start() throws Exception
    {
        // Services start once for all tests, and registered devices stay between them, which is
        // why each test draws its own random PIN.
        InProcessServices.start(SERVICES);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        InProcessServices.stop(SERVICES);
    }

    @Test
    public void registersTheDeviceAndSignsTheOkWithItsNewKey() throws Exception
    {
        SecurityProvider sp = SecurityServiceFactory.getInstance().createSecurityProvider();
        HandshakeMessageFactory hmf = new HandshakeMessageFactory(sp, 1, 2);
        SecureRandom random = new SecureRandom();

        ClientHelloV1_1 hello = new ClientHelloV1_1();
        hello.setDeviceVersion(2);
        RecordingSender sender = new RecordingSender();
        // The serialized hello is dispatched to ServerHandshakeMessageHandler, which answers
        // through sender.send(byte[]); after this call _payload holds the server-hello bytes.
        hmf.handleMessage(hello.serialize(), new ServerHandshakeMessageHandler(hmf, sender, "127.0.0.1"));
        ServerHelloV1_1 serverHello = new ServerHelloV1_1(sender._payload);
        assertEquals(2, serverHello.getServerVersion());
        PublicKey serverKey = CertificateFactory.getInstance("X.509").generateCertificate(
            new ByteArrayInputStream(serverHello.getServerCertificateChain()[0].getCertificate())).getPublicKey();

        // nextInt(0x0fffffff) yields 0 to 0x0FFFFFFE, so the PIN is always eight hex digits from
        // 20000000 to 2FFFFFFE; for example, 0x20000000 + 0x1A2B3C4D gives "3A2B3C4D".
        String pin = Integer.toHexString(0x20000000 + random.nextInt(0x0fffffff)).toUpperCase();
        byte[] rk = new byte[16];
        byte[] resetKey = new byte[16];
        byte[] nonce = new byte[8];
        random.nextBytes(rk);
        random.nextBytes(resetKey);
        random.nextBytes(nonce);
        // The Register advertises System versions 1 to 4 and Transport version 3 only, serialized
        // through DeviceVersions.
        List<DeviceFeatureVersion.Handler> features = new ArrayList<DeviceFeatureVersion.Handler>();
        features.add(new DeviceFeatureVersion.MinMaxVersionHandler("System", 1, 4));
        features.add(new DeviceFeatureVersion.MinMaxVersionHandler("Transport", 3, 3));
        RegisterV1_1 register = new RegisterV1_1(sp, 2);
        register.setPIN(pin);
        register.setDeviceVersion(2);
        register.setReVersion("4.2.0");
        register.setDeviceVersions(new DeviceVersions(features).serialize());
        register.setNonce(nonce);
        register.setRK(rk);
        register.setResetKey(resetKey);
        register.secure(new Key(serverKey, KeyType.RSA));

        // the message as the server rebuilds it from the device's bytes
        RegisterV1_1 received = new RegisterV1_1(register.serialize(), sp);
        // handleRegister returns the Ok as bytes, and OkV1_1 parses them with the same security
        // provider.
        OkV1_1 ok = new OkV1_1(new HandshakeV2Handler(hmf, "127.0.0.1").handleRegister(received), sp);

        // The signature is verified with the key the device sent in its Register, not with any
        // server key.
        assertTrue(ok.verifySignature(sp.decodeKey(KeyType.AES, rk)));
        assertArrayEquals(nonce, ok.getNonce());
        // The device id is looked up by PIN after registration, so this also checks that
        // handleRegister stored the device.
        assertEquals(LifecycleServiceFactory.createLifecycleService().getDeviceID(pin), ok.getDeviceId());
        assertEquals(AdminServiceFactory.createAdminService().getID(), ok.getServerId());
    }

    @Test
    public void refusesARegisterNotSignedWithTheDevicesRegistrationKey() throws Exception
    {
        SecurityProvider sp = SecurityServiceFactory.getInstance().createSecurityProvider();
        // One handler serves both Registers, so the second one is checked against the key stored
        // by the first.
        HandshakeV2Handler handler = new HandshakeV2Handler(new HandshakeMessageFactory(sp, 1, 2), "127.0.0.1");
        SecureRandom random = new SecureRandom();
        String pin = Integer.toHexString(0x20000000 + random.nextInt(0x0fffffff)).toUpperCase();
        byte[] rk = new byte[16];
        random.nextBytes(rk);
        // A null signingKey leaves this first Register unsigned, and it registers the PIN with rk.
        handler.handleRegister(received(register(sp, pin, rk, null), sp));

        byte[] otherKey = new byte[16];
        random.nextBytes(otherKey);
        try
        {
            // This Register carries a new key and is signed with that same key, which the server
            // has not registered for this PIN.
            handler.handleRegister(received(register(sp, pin, otherKey, otherKey), sp));
            fail("a Register signed with another key was taken");
        }
        catch (BadHandshakeMessageException e)
        {
            // The comparison is against a fresh exception carrying the invalid-signature code, so
            // it relies on how BadHandshakeMessageException defines equality.
            assertEquals(new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_REGISTER_INVALID_SIGNATURE), e);
        }
        // signed with the key the device registered, the same Register is taken
        handler.handleRegister(received(register(sp, pin, otherKey, rk), sp));
    }

    @Test
    public void aDeviceRegisteringAgainThroughAnotherMdsKeepsThatMds() throws Exception
    {
        LifecycleService devices = LifecycleServiceFactory.createLifecycleService();
        String pin = Integer.toHexString(0x20000000 + new SecureRandom().nextInt(0x0fffffff)).toUpperCase();
        // The device is first created on the dummy CS with no public key, no RE version and no
        // feature versions.
        devices.createDevice(pin, CSConfigServiceFactory.createCSConfigService().getDummyCS(), true, (DevicePublicKey) null, null, new FeatureVersion[0]);
        // a device that sent no version reads back with none
        assertNull(devices.getDevice(devices.getDeviceID(pin)).getREVersion());
        MDS other = new MDS(7, "http://127.0.0.1:7100", "other", "user", "pass", 4096, false, true);
        // Creating the same PIN again with another MDS is expected to update the device rather
        // than fail.
        devices.createDevice(pin, other, true, (DevicePublicKey) null, "4.2.0", new FeatureVersion[0]);
        assertEquals(7, devices.getDevice(devices.getDeviceID(pin)).getCsID());
    }

    /**
     * A Register for the PIN carrying the new registration key, secured with the server's public
     * key and, when signingKey is given, signed with it.
     */
    private static RegisterV1_1 register(SecurityProvider sp, String pin, byte[] rk, byte[] signingKey) throws Exception
    {
        List<DeviceFeatureVersion.Handler> features = new ArrayList<DeviceFeatureVersion.Handler>();
        features.add(new DeviceFeatureVersion.MinMaxVersionHandler("System", 1, 4));
        features.add(new DeviceFeatureVersion.MinMaxVersionHandler("Transport", 3, 3));
        RegisterV1_1 register = new RegisterV1_1(sp, 2);
        register.setPIN(pin);
        register.setDeviceVersion(2);
        register.setReVersion("4.2.0");
        register.setDeviceVersions(new DeviceVersions(features).serialize());
        // The nonce and reset key are all zero bytes because the tests that call this helper never
        // check them.
        register.setNonce(new byte[8]);
        register.setRK(rk);
        register.setResetKey(new byte[16]);
        // The server key is taken straight from the key pair service rather than from a
        // server-hello certificate.
        register.secure(new Key(SecurityServiceFactory.getInstance().createServerKeyPairService().getPublicKey(), KeyType.RSA));
        // A Register can be left unsigned, as in the first registration of the refusal test.
        if (signingKey != null)
        {
            register.sign(sp.decodeKey(KeyType.AES, signingKey));
        }
        return register;
    }

    /**
     * @return the message as the server rebuilds it from the device's bytes
     */
    private static RegisterV1_1 received(RegisterV1_1 sent, SecurityProvider sp) throws Exception
    {
        return new RegisterV1_1(sent.serialize(), sp);
    }

    /**
     * Only send(byte[]) is recorded, because the test reads nothing but the server-hello; the
     * other callbacks do nothing.
     */
    private static class RecordingSender implements DeviceInitSender
    {
        /**
         * This stays null until send(byte[]) is called, and each call overwrites it.
         */
        byte[] _payload;

        public void send(byte[] payload)
        {
            _payload = payload;
        }

        public void send(long deviceId, long serverId, byte[] serverPublicKey)
        {
        }

        public void sendBadRequestError()
        {
        }

        public void sendInternalServerError()
        {
        }
    }
}
