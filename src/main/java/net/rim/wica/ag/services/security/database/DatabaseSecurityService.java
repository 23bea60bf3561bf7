package net.rim.wica.ag.services.security.database;

/**
 * DatabaseSecurityService is a centralized service for handling database
 * security tasks such as data encryption and MAC generation.
 */
public interface DatabaseSecurityService
{
    /**
     * Encrypts the plaintext.
     * @param plaintext The plaintext to encrypt.
     * @return The resulting ciphertext.
     * @throws DatabaseSecurityException An error occurred during encryption.
     */
    byte[] encrypt(byte[] plaintext)
        throws DatabaseSecurityException;

    /**
     * Decrypts the ciphertext.
     * @param ciphertext The ciphertext to decrypt.
     * @return The resulting plaintext.
     * @throws DatabaseSecurityException An error occurred during decryption.
     */
    byte[] decrypt(byte[] ciphertext)
        throws DatabaseSecurityException;

    /**
     * Encrypts the plaintext.
     * @param plaintext The plaintext to encrypt.
     * @param type The type of encryption to use.
     * @return The resulting ciphertext.
     * @throws DatabaseSecurityException An error occurred during encryption.
     */
    byte[] encrypt(byte[] plaintext, DatabaseSecurityType type)
        throws DatabaseSecurityException;

    /**
     * Decrypts the ciphertext.
     * @param ciphertext The ciphertext to decrypt.
     * @param type The type of decryption to use.
     * @return The resulting plaintext.
     * @throws DatabaseSecurityException An error occurred during decryption.
     */
    byte[] decrypt(byte[] ciphertext, DatabaseSecurityType type)
        throws DatabaseSecurityException;

    /**
     * Creates a MAC which can be used to verify the integrity
     * of the text.
     * @param text The text from which the MAC is created.
     * @param textOffset The offset within 'text' where the MAC data
     *                   begins.
     * @param textLength The length of the MAC data within 'text'.
     * @return The resulting MAC data.
     * @throws DatabaseSecurityException An error occurred in hashing the text.
     */
    byte[] mac(byte[] text, int textOffset, int textLength)
        throws DatabaseSecurityException;

    /**
     * Generates a MAC which can be used to verify the integrity
     * of the text and writes it to the output.
     * @param text The text from which the MAC is created.
     * @param textOffset The offset within 'text' where the MAC data
     *                   begins.
     * @param textLength The length of the MAC data within 'text'.
     * @param output The output where the hashed data will
     *               be written.
     * @param outputOffset The offset within 'output' to begin
     *                     writing the MAC.
     * @return The length of the MAC that was created and written
     *         to the output buffer.
     * @throws DatabaseSecurityException An error occurred in hashing the text.
     */
    int mac(byte[] text, int textOffset, int textLength,
            byte[] output, int outputOffset)
        throws DatabaseSecurityException;

    /**
     * Determines if the given MAC is valid for the given text.
     * @param text The text to check for authenticity.
     * @param textOffset The offset within 'text' where the MAC data
     *                   begins.
     * @param textLength The length of the MAC data within 'text'.
     * @param mac The MAC which purportedly is a hash of the text.
     * @param macOffset The offset within 'mac' where the MAC data
     *                  begins.
     * @return True if the MAC is a valid hash for the text, false otherwise.
     * @throws DatabaseSecurityException An error occurred in verifying the mac.
     */
    boolean verifyMac(byte[] text, int textOffset, int textLength,
                      byte[] mac, int macOffset)
        throws DatabaseSecurityException;
}
