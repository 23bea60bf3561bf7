/*
 * Encrypts and decrypts stored message payloads with the database security service. It always uses
 * one preferred DatabaseSecurityType, fixed when the class loads.
 * SerialMessagePersistenceProviderImpl uses it for table rows and records getDBSecurityType's id
 * beside each row; SerialMessageSwapProviderImpl uses it for whole swap pages.
 */
package net.rim.wica.ag.services.ms;

import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.database.DatabaseSecurityException;
import net.rim.wica.ag.services.security.database.DatabaseSecurityService;
import net.rim.wica.ag.services.security.database.DatabaseSecurityType;

/**
 * Utility methods for applying and removing storage encryption of messages kept in both local
 * cache and database.
 */
class StorageSecurityUtil {

    /**
     * Resolved once at class initialization and shared by encryptPayload, decryptPayload and
     * getDBSecurityType, so all three agree for the life of the class.
     */
    private static final DatabaseSecurityType DB_SECURITY_TYPE = DatabaseSecurityType.getPreferredType();

    /**
     * Applies preferred storage encryption to payload.
     * 
     * @param payload
     *            byte[]
     * @throws DatabaseSecurityException
     *            if unable to encrypt database payload
     * @return byte[] secured payload
     */
    public static byte[] encryptPayload(byte[] payload) throws DatabaseSecurityException {
        // Obtain the database security service for payload encryption. 
        final SecurityServiceFactory dbSecurityFactory = SecurityServiceFactory.getInstance();
        // The service is obtained from the factory on every call rather than cached.
        final DatabaseSecurityService dbSecurityService = dbSecurityFactory.createDatabaseSecurityService();
        return dbSecurityService.encrypt(payload, DB_SECURITY_TYPE);
    }

    /**
     * Removes preferred storage encryption from payload.
     * 
     * @param payload
     *            byte[]
     * @throws DatabaseSecurityException
     *            if unable to decrypt database payload
     * @return byte[] unsecured payload
     */
    public static byte[] decryptPayload(byte[] payload) throws DatabaseSecurityException {
        // Obtain the database security service for payload decryption. 
        final SecurityServiceFactory dbSecurityFactory = SecurityServiceFactory.getInstance();
        final DatabaseSecurityService dbSecurityService = dbSecurityFactory.createDatabaseSecurityService();
        // decryptPayload undoes encryptPayload only because both pass the same DB_SECURITY_TYPE.
        return dbSecurityService.decrypt(payload, DB_SECURITY_TYPE);
    }

    /**
     * Returns preferred type of database security to be used for storage encryption.
     */
    public static DatabaseSecurityType getDBSecurityType() {
        return DB_SECURITY_TYPE;
    }
}
