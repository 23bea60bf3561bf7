package net.rim.wica.ag.services.lifecycle;

import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.database.DatabaseSecurityException;
import net.rim.wica.ag.services.security.database.DatabaseSecurityService;

/**
 * The registration key is what is sent in the Widget Registration request.
 * <P>
 * It is encrypted by the database security service before being stored and
 * decrypted when read back.
 */
public class RegistrationKey {
  private byte[] _registrationKey;

  public static RegistrationKey create( byte[] registrationKey ) {
    RegistrationKey instance = new RegistrationKey();

    instance._registrationKey = registrationKey;

    return instance;
  }

  public static RegistrationKey createFromDatabase(
      byte[] decodedFromDatabaseBytes ) throws DatabaseSecurityException {
    RegistrationKey instance = new RegistrationKey();

    SecurityServiceFactory ssFactory = SecurityServiceFactory.getInstance();
    DatabaseSecurityService sds = ssFactory.createDatabaseSecurityService();

    byte[] decryptedKey = sds.decrypt( decodedFromDatabaseBytes );
    instance._registrationKey = decryptedKey;

    return instance;
  }

  private RegistrationKey() {
  }

  /**
   * Return the raw key bytes
   */
  public byte[] getEncoded() {
    return _registrationKey;
  }

  /**
   * This method provides a byte[] that can be safely added to the database
   * 
   * @return the encrypted key bytes
   * @throws DatabaseSecurityException
   */
  public byte[] getEncodedForDatabase() throws DatabaseSecurityException {

    SecurityServiceFactory ssFactory = SecurityServiceFactory.getInstance();
    DatabaseSecurityService sds = ssFactory.createDatabaseSecurityService();

    return sds.encrypt( _registrationKey );
  }
}
