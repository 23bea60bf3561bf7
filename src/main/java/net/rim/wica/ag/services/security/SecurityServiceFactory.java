/*
 * Builds and holds one shared instance of every security service, so the create methods hand out
 * the same objects rather than new ones. Nothing exists until the managed-service start calls
 * handleStart, which runs init. Init registers two JCA providers, opens or migrates the server
 * key, trust and database-key secure stores, wires them into the services, and then the SLIP
 * service is started. The factory also caches one sequence generator and one verifier per device
 * id, created on first request and dropped by resetDeviceSecuritySequence; these three methods are
 * synchronized on the factory.
 */
package net.rim.wica.ag.services.security;

import com.certicom.ecc.jcae.Certicom;

import java.io.File;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ServerSettings;
import net.rim.wica.ag.services.security.authentication.AuthenticationService;
import net.rim.wica.ag.services.security.authentication.AuthenticationServiceImpl;
import net.rim.wica.ag.services.security.database.DatabaseKeyGenerator;
import net.rim.wica.ag.services.security.database.DatabaseKeyGeneratorImpl;
import net.rim.wica.ag.services.security.database.DatabaseKeyStore;
import net.rim.wica.ag.services.security.database.DatabaseSecurityService;
import net.rim.wica.ag.services.security.database.DatabaseSecurityServiceImpl;
import net.rim.wica.ag.services.security.device.transport.provider.DeviceSecuritySequenceAccessException;
import net.rim.wica.ag.services.security.device.transport.provider.DeviceSecuritySequenceGenerator;
import net.rim.wica.ag.services.security.device.transport.provider.DeviceSecuritySequenceVerifier;
import net.rim.wica.ag.services.security.device.transport.provider.DeviceVersionProvider;
import net.rim.wica.ag.services.security.device.transport.provider.ServerKeyProvider;
import net.rim.wica.ag.services.security.device.transport.provider.ServerSecurityProvider;
import net.rim.wica.ag.services.security.device.transport.provider.ServerSequenceProvider;
import net.rim.wica.ag.services.security.pki.InvalidCertificateTypeException;
import net.rim.wica.ag.services.security.secureid.SecureIdService;
import net.rim.wica.ag.services.security.secureid.SecureIdServiceImpl;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairAccessException;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairService;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairServiceImpl;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairSpecNotSupportedException;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairStore;
import net.rim.wica.ag.services.security.slip.SlipService;
import net.rim.wica.ag.services.security.slip.SlipServiceImpl;
import net.rim.wica.ag.services.security.store.DatabaseSecureStore;
import net.rim.wica.ag.services.security.store.FileSecureStore;
import net.rim.wica.ag.services.security.store.SecureStore;
import net.rim.wica.ag.services.security.store.SecureStoreAccessException;
import net.rim.wica.ag.services.security.trust.TrustService;
import net.rim.wica.ag.services.security.trust.TrustServiceImpl;
import net.rim.wica.ag.services.security.trust.TrustStore;
import net.rim.wica.transport.VersionProvider;
import net.rim.wica.transport.security.KeyProvider;
import net.rim.wica.transport.security.SecurityProvider;
import net.rim.wica.transport.security.SequenceProvider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This is the main security services factory.
 */
public class SecurityServiceFactory extends AbstractManagedService {
    
    /**
     * The same provider name is passed to the key pair, database and transport security services
     * and the database key generator, so they all ask for one provider.
     */
    private static final String SECURITY_PROVIDER = "Certicom";

    /**
     * Configuration keys whose values unlock the three secure stores; each password is used both
     * to load a store and to build its key, trust or database key store wrapper.
     */
    private static final String SERVERKEY_STORE_PASSWORD_PROPERTY_NAME = "net.rim.wica.ag.services.security.serverkey.storePassword";
    private static final String TRUST_STORE_PASSWORD_PROPERTY_NAME = "net.rim.wica.ag.services.security.trust.storePassword";
    private static final String DB_STORE_PASSWORD_PROPERTY_NAME = "net.rim.wica.ag.services.security.databasekey.storePassword";

    /**
     * Relative to the directory in the SERVER_CONFIG_DIR system property; these files are read
     * only when the matching database store has never been persisted.
     */
    private static final String SERVER_KEYSTORE_FILE = "security/server.key";
    private static final String TRUSTSTORE_FILE = "security/server.truststore";

    /**
     * Names under which each secure store is kept in the database.
     */
    private static final String DATABASE_KEY_SECURE_STORE_NAME = "DATABASE_KEY";
    private static final String SERVER_KEY_SECURE_STORE_NAME = "SERVER_KEY";
    private static final String TRUST_SECURE_STORE_NAME = "SERVER_TRUST";

    /**
     * Eagerly created singleton; the private constructor leaves every service and both caches null
     * until handleStart runs.
     */
    private static final SecurityServiceFactory INSTANCE = new SecurityServiceFactory();

    private DatabaseSecurityService _dbSecurityService;
    private ServerKeyPairService _serverKeyPairService;
    private TrustService _trustService;
    private SecurityProvider _securityProvider;
    private KeyProvider _keyProvider;
    private SequenceProvider _sequenceProvider;
    private VersionProvider _versionProvider;
    private AuthenticationService _authenticationService;
    private SecureIdService _secureIdService;
    private SlipService _slipService;
    
    /**
     * Keyed by device id; plain HashMaps, so they are read and changed only inside init and the
     * synchronized methods below.
     */
    private Map<Long, DeviceSecuritySequenceGenerator> _sequenceGenerators;
    private Map<Long, DeviceSecuritySequenceVerifier> _sequenceVerifiers;
    
    public static SecurityServiceFactory getInstance() {
        return INSTANCE;
    }
    
    private SecurityServiceFactory() {
    }
    
    /**
     * Order matters: init must finish before the SLIP service is started. Any failure, checked or
     * unchecked, is rethrown as SecurityServiceFactoryException with the original as cause.
     */
    protected void handleStart() throws SecurityServiceFactoryException {
        try {
            init();
            _slipService.start();
        } catch (SecureStoreAccessException e) {
            throw new  SecurityServiceFactoryException(e);
        } catch (ServerKeyPairAccessException e) {
            throw new  SecurityServiceFactoryException(e);
        } catch (ServerKeyPairSpecNotSupportedException e) {
            throw new  SecurityServiceFactoryException(e);
        } catch (InvalidCertificateTypeException e) {
            throw new  SecurityServiceFactoryException(e);
        } catch (AdminException e) {
            throw new  SecurityServiceFactoryException(e);
        } catch (Exception e) {
            throw new SecurityServiceFactoryException(e);
        }
    }
    
    /**
     * Only the SLIP service is stopped; the other services and the per-device caches keep their
     * state.
     */
    protected void handleStop() throws Exception {
        try {
            _slipService.stop();
        } catch (Exception e) {
            throw new SecurityServiceFactoryException(e);
        }
    }
    
    protected String getServiceName() {
        return "SecurityServiceFactory";
    }

    /**
     * Precondition: the SERVER_CONFIG_DIR system property and the three password properties are
     * expected to be set. An unset directory makes both file paths begin with the text null.
     */
    private void init() throws SecureStoreAccessException, 
                               ServerKeyPairAccessException, 
                               ServerKeyPairSpecNotSupportedException, 
                               InvalidCertificateTypeException,
                               AdminException
    {
        // Both providers are appended to the JCA provider list; Security.addProvider ignores a
        // provider that is already installed, so repeated starts do not add duplicates.
        Security.addProvider(new Certicom());
        Security.addProvider(new BouncyCastleProvider());
        
        // The server host from the admin settings is passed on to the server key pair service
        // below.
        AdminService as = AdminServiceFactory.createAdminService();
        ServerSettings ss = as.getServerSettings();
        String serverHost = ss.getServerHost();
        
        ConfigManager config = ConfigManager.getInstance();
        String configPath = System.getProperty("SERVER_CONFIG_DIR");
        String serverKeyPairStoreFilename = configPath + File.separator + SERVER_KEYSTORE_FILE;
        String trustStoreFilename = configPath + File.separator + TRUSTSTORE_FILE;
        
        String serverKeyPairStorePassword = config.getProperty(SERVERKEY_STORE_PASSWORD_PROPERTY_NAME);
        String trustStorePassword = config.getProperty(TRUST_STORE_PASSWORD_PROPERTY_NAME);
        String dbKeyStorePassword = config.getProperty(DB_STORE_PASSWORD_PROPERTY_NAME);
        
        // The stores are built first because the store wrappers and services below take them as
        // constructor arguments.
        SecureStore serverKeyPairSecureStore = createServerKeyPairSecureStore(serverKeyPairStoreFilename,
                                                                              serverKeyPairStorePassword);
        SecureStore trustSecureStore = createTrustSecureStore(trustStoreFilename,
                                                              trustStorePassword);
        // Unlike the other two, the database key store has no file fallback; if it is absent, it
        // is saved empty in the database.
        SecureStore dbSecureStore = createDbSecureStore(dbKeyStorePassword);

        DatabaseKeyGenerator dbKeyGenerator = new DatabaseKeyGeneratorImpl(SECURITY_PROVIDER);

        ServerKeyPairStore serverKeyPairStore = new ServerKeyPairStore(serverKeyPairSecureStore,
                                                                       serverKeyPairStorePassword);
        TrustStore trustStore = new TrustStore(trustSecureStore,
                                               trustStorePassword);
        DatabaseKeyStore dbKeyStore = new DatabaseKeyStore(dbSecureStore,
                                                           dbKeyStorePassword,
                                                           dbKeyGenerator);
        
        _serverKeyPairService = new ServerKeyPairServiceImpl(SECURITY_PROVIDER,
                                                             serverHost,
                                                             serverKeyPairStore);
        _trustService = new TrustServiceImpl(trustStore);
        _dbSecurityService = new DatabaseSecurityServiceImpl(SECURITY_PROVIDER, dbKeyStore);
        _securityProvider = new ServerSecurityProvider(SECURITY_PROVIDER);
        _keyProvider = new ServerKeyProvider();
        // The sequence provider receives this factory itself, so it can reach the per-device
        // generator and verifier methods.
        _sequenceProvider = new ServerSequenceProvider(this);
        _versionProvider = new DeviceVersionProvider();
        _authenticationService = new AuthenticationServiceImpl();
        _secureIdService = new SecureIdServiceImpl();
        // The SLIP service is a shared singleton rather than a new object; handleStart starts it
        // right after init returns.
        _slipService = SlipServiceImpl.getInstance();
        
        // The caches are recreated on every init, so a restart drops all cached generators and
        // verifiers.
        _sequenceGenerators = new HashMap<Long, DeviceSecuritySequenceGenerator>();
        _sequenceVerifiers = new HashMap<Long, DeviceSecuritySequenceVerifier>();
    }
    
    /**
     * Lookup order: the database store comes first. If it was never persisted, the file store is
     * loaded, and when that exists its key store is copied into a fresh database store and saved.
     * If neither exists, the empty, unpersisted database store is returned.
     */
    private SecureStore createServerKeyPairSecureStore(String fileName,
                                                       String password) throws SecureStoreAccessException 
    {
        DatabaseSecureStore serverKeySecureStore = new DatabaseSecureStore(SERVER_KEY_SECURE_STORE_NAME);
        serverKeySecureStore.load(password);
        
        if (!serverKeySecureStore.isPersisted()) {
            FileSecureStore fileServerKeySecureStore = new FileSecureStore(fileName);
            fileServerKeySecureStore.load(password);
            
            if (fileServerKeySecureStore.isPersisted()) {
                serverKeySecureStore = new DatabaseSecureStore(SERVER_KEY_SECURE_STORE_NAME);
                // A new instance is loaded from the file's key store with the same password, and
                // then store() writes it to the database so later starts skip the file.
                serverKeySecureStore.load(fileServerKeySecureStore.toKeyStore(), password);
                serverKeySecureStore.store();
            }
        }
        
        return serverKeySecureStore;
    }
    
    private SecureStore createTrustSecureStore(String fileName,
                                               String password) throws SecureStoreAccessException 
    {
        DatabaseSecureStore trustSecureStore = new DatabaseSecureStore(TRUST_SECURE_STORE_NAME);
        trustSecureStore.load(password);
        
        if (!trustSecureStore.isPersisted()) {
            FileSecureStore fileTrustSecureStore = new FileSecureStore(fileName);
            fileTrustSecureStore.load(password);
            
            if (fileTrustSecureStore.isPersisted()) {
                trustSecureStore = new DatabaseSecureStore(TRUST_SECURE_STORE_NAME);
                trustSecureStore.load(fileTrustSecureStore.toKeyStore(), password);
                // Unlike the server key path, this save passes the password to store.
                trustSecureStore.store(password);
            }
        }

        return trustSecureStore;
    }
    
    private SecureStore createDbSecureStore(String password) throws SecureStoreAccessException {
        SecureStore dbSecureStore = new DatabaseSecureStore(DATABASE_KEY_SECURE_STORE_NAME);
        dbSecureStore.load(password);

        // On first start the empty store is saved so later loads find it persisted; init then
        // wraps it together with the key generator.
        if (!dbSecureStore.isPersisted()) {
            dbSecureStore.store();
        }
        
        return dbSecureStore;
    }
    
    /**
     * Returns the Database security service.
     */
    public DatabaseSecurityService createDatabaseSecurityService() {
        // Like the other create methods, this returns the single instance built in init, or null
        // if handleStart has not run.
        return _dbSecurityService;
    }

    /**
     * Returns the Server key pair service.
     */
    public ServerKeyPairService createServerKeyPairService() {
        return _serverKeyPairService;
    }
    
    /**
     * Returns the Security provider for server.
     */
    public SecurityProvider createSecurityProvider() {
        return _securityProvider;
    }
    
    /**
     * Returns the Key provider for server.
     */
    public KeyProvider createKeyProvider() {
        return _keyProvider;
    }
    
    /**
     * Returns the Sequence provider for server.
     */
    public SequenceProvider createSequenceProvider() {
        return _sequenceProvider;
    }
    
    /**
     * Returns the Version provider.
     */
    public VersionProvider createVersionProvider() {
        return _versionProvider;
    }
    
    /**
     * Returns the Trust service.
     */
    public TrustService createTrustService() {
        return _trustService;
    }
    
    /**
     * Returns the Authentication service.
     */
    public AuthenticationService createAuthenticationService() {
        return _authenticationService;
    }
    
    /**
     * Returns the Secure ID service.
     */
    public SecureIdService createSecureIdService() {
        return _secureIdService;
    }

    /**
     * Returns the SLIP service.
     */
    public SlipService createSlipService() {
        return _slipService;
    }

    /**
     * Gets device security sequence verifier or creates a new one.
     */
    public synchronized DeviceSecuritySequenceVerifier getDeviceSecuritySequenceVerifier(long deviceId) throws SecurityServiceFactoryException {
        // Lazily creates one verifier per device id and returns the same one on later calls until
        // resetDeviceSecuritySequence removes it. If construction fails, the error is wrapped and
        // nothing is cached.
        try {
            Long key = new Long(deviceId);
            DeviceSecuritySequenceVerifier verifier = _sequenceVerifiers.get(key); 
            if (verifier == null) {
                verifier = new DeviceSecuritySequenceVerifier(deviceId);
                _sequenceVerifiers.put(key, verifier);
            }
            return verifier;
        } catch (DeviceSecuritySequenceAccessException e) {
            throw new SecurityServiceFactoryException(e);
        }
    }
    
    /**
     * Gets device security sequence generator or creates a new one.
     */
    public synchronized DeviceSecuritySequenceGenerator getDeviceSecuritySequenceGenerator(long deviceId) throws SecurityServiceFactoryException{
        // Same lazy per-device caching as the verifier lookup above, applied to generators.
        try {
            Long key = new Long(deviceId);
            DeviceSecuritySequenceGenerator generator = _sequenceGenerators.get(key); 
            if (generator == null) {
                generator = new DeviceSecuritySequenceGenerator(deviceId);
                _sequenceGenerators.put(key, generator);
            }
            return generator;
        } catch (DeviceSecuritySequenceAccessException e) {
            throw new SecurityServiceFactoryException(e);
        }
    }
    
    
    /**
     * Resets and evicts both the generator and the verifier for a device. Each is fetched through
     * the getters, so a missing one is first created and then immediately reset and removed, and
     * the next request builds fresh ones. The nested calls work because this method and the
     * getters share the factory's reentrant monitor. If the generator step throws, the verifier is
     * left untouched.
     */
    public synchronized void resetDeviceSecuritySequence(long deviceId) throws SecurityServiceFactoryException {
        Long key = new Long(deviceId);
        try {
            // The Long key is unboxed back to long for the getter.
            DeviceSecuritySequenceGenerator seqGen = getDeviceSecuritySequenceGenerator(key);
            seqGen.reset();
            _sequenceGenerators.remove(key);
    
            DeviceSecuritySequenceVerifier seqVer = getDeviceSecuritySequenceVerifier(key);
            seqVer.reset();
            _sequenceVerifiers.remove(key);
        } catch (DeviceSecuritySequenceAccessException e) {
            throw new SecurityServiceFactoryException(e);
        }
    }

}
