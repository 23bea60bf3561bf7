/*
 * Builds and checks opaque 36-byte identifiers, Base64-encoded. The public generateSecureId draws
 * the next sequence number for a realm. The private overload appends the current time and a keyed
 * MAC from the database security service. verifySecureId decodes a string and asks the same
 * service to check that MAC. Both directions rely on the same layout constants, since verification
 * only covers bytes 0 to 15 against bytes 16 to 35.
 */
package net.rim.wica.ag.services.security.secureid;

import net.rim.wica.ag.base.id.IDException;
import net.rim.wica.ag.base.id.IDFactory;
import net.rim.wica.ag.base.id.IDRealm;
import net.rim.wica.ag.base.id.IDSequencer;
import net.rim.wica.ag.base.util.Base64;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.database.DatabaseSecurityException;
import net.rim.wica.ag.services.security.database.DatabaseSecurityService;

public class SecureIdServiceImpl
    implements SecureIdService
{
  private static final int LONG_LENGTH = 8;
  private static final int UNIQUE_PART_LENGTH = LONG_LENGTH;
  private static final int REDUNDANCY_PART_LENGTH = LONG_LENGTH;
  /**
   * Length of the MAC the database security service writes; with the two 8-byte parts this makes
   * 36 bytes in total.
   */
  private static final int SECURE_HASH_LENGTH = 20;

  private static final int BITS_IN_BYTE = 8;
  private static final int HASHABLE_PART_LENGTH =
      UNIQUE_PART_LENGTH + REDUNDANCY_PART_LENGTH;
  /**
   * Total decoded length, 16 + 20 = 36; verifySecureId treats any decoded array of another length
   * as not secure.
   */
  private static final int SECURE_ID_LENGTH =
      HASHABLE_PART_LENGTH + SECURE_HASH_LENGTH;

  /**
   * Generates a secure id with bytes with the following structure (64 bits sequencer part, 
   * 64 bits timestamp part, 160 bits secure hash part) using the MAC of the first hashable 
   * 128 bits to generate the last secure hash 160 bits.  The entire lot is then base64 encoded
   * to generate the id string.
   */
  public String generateSecureId( IDRealm idRealm )
      throws SecureIdException
  {
    String id;
    try {
      // 1. Generate an outer usable sequence number.
      IDFactory idFactory = IDFactory.getInstance();
      // A sequencer is obtained from the factory on every call, so the realm alone decides which
      // sequence the number comes from.
      IDSequencer idSequencer = idFactory.createSequenceID( idRealm );
      long uniqueId = idSequencer.next();

      id = generateSecureId( uniqueId );
    }
    catch (IDException e) {
      // ID and MAC failures are both wrapped, so callers only ever catch SecureIdException.
      throw new SecureIdException( e );
    }
    catch( DatabaseSecurityException e ) {
      throw new SecureIdException( e );
    }
    return id;
  }

  /**
   * Writes uniqueId into bytes 0-7 and the millisecond clock into bytes 8-15, then has the MAC
   * filled into bytes 16-35. The two copies must come first because the MAC is computed over them.
   */
  private String generateSecureId( long uniqueId )
      throws DatabaseSecurityException
  {
    // Create an array buffer to hold up to 36 bytes.
    byte[] secureIdBytes = new byte[SECURE_ID_LENGTH];

    // 2. Generate the unique timestamp.
    long timeStamp = System.currentTimeMillis();

    // 3. Create a inner 16 byte data cluster to present to the message digest.
    // Fill the first 8 bytes with the unique part.
    copyLongToBytes(uniqueId, secureIdBytes, 0);
    
    // Fill the second 8 bytes with the redundancy part.
    copyLongToBytes(timeStamp, secureIdBytes, UNIQUE_PART_LENGTH);

    // 4. Generate the secure hash and fill the remaining part.
    // In this format, we use the database security hashing scheme
    // because it has a key built in.
    SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
    DatabaseSecurityService dbSecurity = ssf.createDatabaseSecurityService();
    dbSecurity.mac(
        secureIdBytes,
        0,
        HASHABLE_PART_LENGTH,
        secureIdBytes,
        HASHABLE_PART_LENGTH);

    // Encode and return the secure id.
    return Base64.encode( secureIdBytes );
  }

  /**
   * Tests the formatted as described in the above generateSecureId method.
   */
  public boolean verifySecureId(String secureId)
      throws SecureIdException
  {
    // Stays false for a null string or a wrong decoded length, so those inputs return false
    // instead of throwing.
    boolean ok = false;

    // 1. Decode so we can read the contents.
    if( secureId != null ) {
      byte[] secureIdBytes = Base64.decode( secureId );

      // 2. Test the length of the decode.
      if (secureIdBytes.length == SECURE_ID_LENGTH) {
        // 3. Test the hash part to determine if it is valid.
        // In this format, we use the database security hashing scheme
        // because it has a key built in.
        SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
        DatabaseSecurityService dbSecurity = ssf.createDatabaseSecurityService();
        try {
          // The first 16 bytes are the data and offset 16 of the same array is the MAC to check,
          // mirroring the layout the private generateSecureId writes.
          ok = dbSecurity.verifyMac(
              secureIdBytes,
              0,
              HASHABLE_PART_LENGTH,
              secureIdBytes,
              HASHABLE_PART_LENGTH );
        }
        catch( DatabaseSecurityException e ) {
          throw new SecureIdException( e );
        }
      }
    }
    return( ok );
  }

  /**
   * Copy 8 bytes of the long into the byte array, starting at the index specified.
   */
  private void copyLongToBytes(long number, byte[] bytes, int fromIndex)
  {
    // Least significant byte first: byte i holds bits 8i to 8i+7, so 0x0102 puts 0x02 at
    // fromIndex, 0x01 at fromIndex+1 and zeros after. fromIndex + 8 must not exceed the array
    // length.
    for (int i = 0; i < LONG_LENGTH; i++)
      bytes[fromIndex + i] = (byte) ((number >> (BITS_IN_BYTE * i)) & 0xFF);
  }
}
