package net.rim.wica.ag.services.security.secureid;

import net.rim.wica.ag.base.id.IDRealm;

/**
 * This is the secure ID service interface. The secure ID service is
 * used to generate a secure ID, or verify ID has a "secure" ID.
 */ 
public interface SecureIdService
{
  /**
   * Generate a new secure unique ID. 
   * 
   * @param idRealm the ID realm to generate a unique sequence number for. 
   * @return the secure ID (in string format).
   */
  public String generateSecureId( IDRealm idRealm )
    throws SecureIdException;

  /**
   * Test a given ID object to determine if it has a secure ID.
   * 
   * @param secureId the ID (in string format) to test for security.
   * @return true if it is an secure ID.
   */
  public boolean verifySecureId( String secureId )
    throws SecureIdException;
}
