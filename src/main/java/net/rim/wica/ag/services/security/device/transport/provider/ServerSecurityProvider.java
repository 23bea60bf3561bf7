package net.rim.wica.ag.services.security.device.transport.provider;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.spec.CurveOIDParameterSpec;

import net.rim.wica.transport.security.Key;
import net.rim.wica.transport.security.KeyPair;
import net.rim.wica.transport.security.KeyType;
import net.rim.wica.transport.security.SecurityAlgorithm;
import net.rim.wica.transport.security.SecurityProvider;
import net.rim.wica.transport.security.SecurityProviderException;

/**
 * This class is an implementation of the SecurityProvider interface that
 * performs its security operations through the named JCE security provider.
 */
public class ServerSecurityProvider implements SecurityProvider
{
  private static final String PRNG = "SHA1PRNG";
  
  private static final String WRONG_KEY = "Wrong key";
  private static final String WRONG_ALGORITHM = "Wrong algorithm";
  
  /** The name of the security provider **/
  private String _provider;
  
  /**
   * Constructor
   * 
   * @param provider The name of the security provider
   */
  public ServerSecurityProvider(String provider)
  {
    _provider = provider;
  }
  
  /**
   * This method creates a digital signature or MAC of the given text 
   * using the specified signature algorithm and key.
   * 
   * 
   * @param text The text to sign
   * @param algorithm The algorithm to use for signing the text 
   *  
   * @param key The key to use for signing the text
   * 
   * @return The signature or MAC of the given text
   */
  @Override
  public byte[] sign(byte[] text, SecurityAlgorithm algorithm, Key key) 
  throws SecurityProviderException
  {
    byte[] signature = null;
    
    // Verify the key was made for this algorithm
    if (wrongKey(algorithm, key))
      throw new SecurityProviderException(WRONG_KEY);
    
    try
    {
      if (algorithm.isMacCipher())
      {
        SecretKey secretKey = (SecretKey) key.getNativeKey();
        signature = mac(text,algorithm.getName(), secretKey);
      }
      else if (algorithm.isSignatureCipher())
      {
        PrivateKey privateKey = (PrivateKey) key.getNativeKey();
        signature = sign(text, algorithm.getName(), privateKey);
      }
      else
        throw new SecurityProviderException(WRONG_ALGORITHM);
      
      return signature;
    }
    catch (GeneralSecurityException e)
    {
      throw new SecurityProviderException(e);
    }
  }
  
  /**
   * This method creates a digital signature or MAC of the given text 
   * using the specified signature algorithm and key.
   * 
   * 
   * @param text The text to sign
   * @param textOffset position in text to start
   * @param textLength number of bytes of text to sign
   * @param output The byte array where the signature or MAC is stored 
   * @param outputOffset The offset into the byte array to start writing
   * @param algorithm The algorithm to use for signing the text 
   *  
   * @param key The key to use for signing the text
   * 
   * @return The number of bytes written into the output.  The signature length
   * for a MAC cipher is specified by calling getMacLength() on the 
   * corresponding MAC object.
   * 
   */
  @Override
  public int sign(byte[] text, int textOffset, int textLength, 
      byte[] output, int outputOffset, 
      SecurityAlgorithm algorithm, Key key) throws SecurityProviderException
  {
    int signatureLength;

    // Verify the key was made for this algorithm
    if (wrongKey(algorithm, key))
      throw new SecurityProviderException(WRONG_KEY);

    try
    {
      if (algorithm.isMacCipher())
      {
        SecretKey secretKey = (SecretKey) key.getNativeKey();
        signatureLength = mac(text, textOffset, textLength, 
            output, outputOffset, algorithm.getName(), secretKey);
      }
      else if (algorithm.isSignatureCipher())
      {
        PrivateKey privateKey = (PrivateKey) key.getNativeKey();
        signatureLength = sign(text, textOffset, textLength, output, outputOffset, 
            algorithm.getName(), privateKey);
      }
      else
        throw new SecurityProviderException(WRONG_ALGORITHM);
      
      return signatureLength;
    }
    catch (GeneralSecurityException e)
    {
      throw new SecurityProviderException(e);
    }
  }
  
  /**
   * This method verifies the authenticity of a given signature given the 
   * text, signature algorithm and key
   * 
   * @param text The text to verify
   *  
   * @param signature The signature or MAC of the given text
   * 
   * @param algorithm The algorithm to use
   * 
   * @param key The key to use for verifying the signature
   * 
   * @return True if the signature is determined to be the authentic signature of
   * the text, false otherwise
   */
  @Override
  public boolean verifySignature(byte[] text, byte[] signature, SecurityAlgorithm algorithm, Key key) 
  throws SecurityProviderException
  {
    boolean ok = false;
    
    // Verify the key was made for this algorithm
    if (wrongKey(algorithm, key))
      throw new SecurityProviderException(WRONG_KEY);

    try
    {
      String algorithmName = algorithm.getName();
      
      if (algorithm.isMacCipher())
      {
        SecretKey secretKey = (SecretKey) key.getNativeKey();
        ok = verifyMac(text, 0, text.length, signature, 0, algorithmName, secretKey);
      }
      else if (algorithm.isSignatureCipher())
      {
        PublicKey publicKey = (PublicKey) key.getNativeKey();
        ok = verifySignature(text, 0, text.length, signature, 0, signature.length, 
            algorithmName, publicKey);
      }
      else
        throw new SecurityProviderException(WRONG_ALGORITHM);
      
      return ok;
    }
    catch (GeneralSecurityException e)
    {
      throw new SecurityProviderException(e);
    }
  }

  
  /**
   * This method verifies the authenticity of a given signature given the 
   * text, signature algorithm and key
   * 
   * @param text The text to verify
   * @param textOffset position in text to start
   * @param textLength number of bytes of text to verify
   * @param signature The signature or MAC of the given text
   * @param signatureOffset The offset into the signature to start verifying the signature
   * @param signatureLength The length of the signature
   * @param algorithm The algorithm to use
   * @param key The key to use for verifying the signature
   * 
   * @return True if the signature is determined to be the authentic signature of
   * the text, false otherwise
   * 
   */
  @Override
  public boolean verifySignature(byte[] text, int textOffset, int textLength,
      byte[] signature, int signatureOffset, int signatureLength,
      SecurityAlgorithm algorithm, Key key) 
  throws SecurityProviderException
  {
    boolean ok = false;
    
    // Verify the key was made for this algorithm
    if (wrongKey(algorithm, key))
      throw new SecurityProviderException(WRONG_KEY);

    try
    {
      String algorithmName = algorithm.getName();
      
      if (algorithm.isMacCipher())
      {
        SecretKey secretKey = (SecretKey) key.getNativeKey();
        ok = verifyMac(text, textOffset, textLength, signature, signatureOffset, 
            algorithmName, secretKey);
      }
      else if (algorithm.isSignatureCipher())
      {
        PublicKey publicKey = (PublicKey) key.getNativeKey();
        ok = verifySignature(text, textOffset, textLength, 
            signature, signatureOffset, signatureLength, 
            algorithmName, publicKey);
      }
      else
        throw new SecurityProviderException(WRONG_ALGORITHM);
      
      return ok;
    }
    catch (GeneralSecurityException e)
    {
      throw new SecurityProviderException(e);
    }
  }

  /**
   * This method creates a digital signature of a given plaintext 
   * using a signature algorithm and a private key
   * 
   * @param text The text to sign
   * @param textOffset position in text to start
   * @param textLength number of bytes of text to sign
   * @param output The byte array where the signature is stored 
   * @param outputOffset The offset into the byte array to start writing 
   * @param algorithm The algorithm to use for signing the text 
   *  
   * @param key The private key to use for signing the text
   * 
   * @return The number of bytes written into the output.
   * 
   */
  private int sign(byte[] text, int textOffset, int textLength, byte[] output, int outputOffset, 
                   String algorithm, PrivateKey key) throws GeneralSecurityException
  {
    Signature s = Signature.getInstance(algorithm, _provider);
    s.initSign(key);
    s.update(text, textOffset, textLength);
    return s.sign(output, outputOffset, output.length - outputOffset);
  }

  /**
   * This method creates a digital signature of a given plaintext 
   * using a signature algorithm and a private key
   * 
   * @param text The text to sign
   *  
   * @param algorithm The algorithm to use for signing the text
   * 
   * @param key The private key to use for signing the text
   * 
   * @return The digital signature of the given text
   */
  private byte[] sign(byte[] text, String algorithm, PrivateKey key) throws GeneralSecurityException 
  {
    Signature s = Signature.getInstance(algorithm, _provider);
    s.initSign(key);
    s.update(text);
    return s.sign();
  }
  
  /**
   * This method creates a digital signature of a given plaintext 
   * using a signature algorithm and a private key
   * 
   * @param text The text to sign
   * @param textOffset position in text to start
   * @param textLength number of bytes of text to sign
   * @param algorithm The algorithm to use for signing the text
   * 
   * @param key The private key to use for signing the text
   * 
   * @return The digital signature of the given text
   */
  private byte[] sign(byte[] text, int textOffset, int textLength, 
      String algorithm, PrivateKey key) throws GeneralSecurityException 
  {
    Signature s = Signature.getInstance(algorithm, _provider);
    s.initSign(key);
    s.update(text, textOffset, textLength);
    return s.sign();
  }
  
  
  /**
   * This method computes the MAC of the given text using the specified 
   * MAC algorithm and key.
   * 
   * @param text The text to apply the MAC algorithm on 
   * @param textOffset The offset into the text to begin the MAC
   * @param textLength The length of the text to MAC
   *  
   * @param output The byte array where the MAC is stored 
   * @param outputOffset The offset into the byte array to start writing
   * 
   * @param algorithm The algorithm to use for computing the MAC of the 
   *  given text
   * 
   * @param key The secret key to use for computing the MAC
   * 
   * @return The number of bytes written into the output, as given by
   * getMacLength() on the corresponding MAC object.
   * 
   */
  private int mac(byte[] text, int textOffset, int textLength, byte[] output, 
      int outputOffset, String algorithm, SecretKey key) 
  throws GeneralSecurityException
  {
    Mac m = Mac.getInstance(algorithm, _provider);
    m.init(key);
    m.update(text, textOffset, textLength);
    m.doFinal(output, outputOffset);
    return m.getMacLength();
  }
  
  /**
   * This method computes the MAC of the given text using the specified 
   * MAC algorithm and key.
   * 
   * @param text The text to apply the MAC algorithm on 
   *  
   * @param algorithm The algorithm to use for computing the MAC of the 
   *  given text
   * 
   * @param key The secret key to use for computing the MAC
   * 
   * @return The MAC of the given text
   */
  private byte[] mac(byte[] text, String algorithm, SecretKey key) 
  throws GeneralSecurityException
  {
    Mac m = Mac.getInstance(algorithm, _provider);
    m.init(key);
    m.update(text);
    return m.doFinal();
  }
  
  /**
   * This method computes the MAC of the given text using the specified 
   * MAC algorithm and key.
   * 
   * @param text The text to apply the MAC algorithm on 
   * @param textOffset The offset into the text to begin the MAC
   * @param textLength The length of the text to MAC   
   * @param algorithm The algorithm to use for computing the MAC of the 
   *  given text
   * 
   * @param key The secret key to use for computing the MAC
   * 
   * @return The MAC of the given text
   * 
   */
  private byte[] mac(byte[] text, int textOffset, int textLength, String algorithm, SecretKey key) 
  throws GeneralSecurityException
  {
    Mac m = Mac.getInstance(algorithm, _provider);
    m.init(key);
    m.update(text, textOffset, textLength);
    return m.doFinal();
  }
    
  /**
   * This method verifies the authenticity of a given signature given the 
   * text, signature algorithm, and public key
   * 
   * @param text The text to verify
   * @param textOffset position in text to start 
   * @param textLength number of bytes of text to verify
   * @param signature The signature of the given text
   * @param signatureOffset The offset into the signature to start verifying the signature
   * @param signatureLength The length of the signature
   * @param algorithm The algorithm to use
   * @param key The public key to use for verifying the signature
   * 
   * @return True if the signature is determined to be the authentic signature of
   * the text, false otherwise
   */
  private boolean verifySignature(byte[] text, int textOffset, int textLength, 
      byte[] signature, int signatureOffset, int signatureLength, 
      String algorithm, PublicKey key) 
  throws GeneralSecurityException
  {
    Signature s = Signature.getInstance(algorithm, _provider);
    s.initVerify(key);
    s.update(text, textOffset, textLength);
    return s.verify(signature, signatureOffset, signatureLength);
  }
  
  /**
   * This method verifies the authenticity of a given MAC given the 
   * text, MAC algorithm, and secret key
   * 
   * @param text The text to verify
   * @param textOffset position in text to start
   * @param textLength number of bytes of text to verify
   * @param signature The MAC of the given text
   * @param signatureOffset The offset into the signature to start verifying the MAC
   * @param algorithm The algorithm to use
   * @param key The secret key to use for verifying the MAC
   * 
   * @return True if the MAC is determined to be the authentic MAC of
   * the text, false otherwise
   */
  private boolean verifyMac(byte[] text, int textOffset, int textLength, 
      byte[] signature, int signatureOffset, String algorithm, SecretKey key) 
  throws GeneralSecurityException
  {
    byte[] mac = mac (text, textOffset, textLength, algorithm, key);
    return arraysEqual(mac, 0, signature, signatureOffset, mac.length);
  }
    
  /**
   * This method encrypts the given plaintext using the specified cipher algorithm, 
   * key, and IV
   * 
   * 
   * @param plaintext The plaintext to encrypt
   *  
   * @param algorithm The algorithm to use for encrypting the plaintext
   * 
   * @param key The key to use for encrypting the plaintext
   * 
   * @param iv The initialization vector to use for encryption
   * 
   * @return The ciphertext of the given plaintext
   */
  @Override
  public byte[] encrypt(byte[] plaintext, SecurityAlgorithm algorithm, Key key, byte[] iv)
  throws SecurityProviderException
  {
    return encryptDecrypt(Cipher.ENCRYPT_MODE, plaintext, 
        0, plaintext.length, iv, 0, (iv == null) ? 0 : iv.length, algorithm, key);
  }
  
  /**
   * This method encrypts the given plaintext using the specified cipher algorithm, 
   * key, and IV
   * 
   * 
   * @param plaintext The plaintext to encrypt
   * 
   * @param plaintextOffset The offset into the plaintext to begin encrypting
   * @param plaintextLength The length of the plaintext to encrypt   
   *  
   * @param algorithm The algorithm to use for encrypting the plaintext
   * 
   * @param key The key to use for encrypting the plaintext
   * 
   * @param iv The initialization vector to use for encryption
   * 
   * @param ivOffset The offset of the initialization vector in iv
   * @param ivLength The length of the initialization vector
   * 
   * @return The ciphertext of the given plaintext
   */
  @Override
  public byte[] encrypt(byte[] plaintext, int plaintextOffset, int plaintextLength,
      byte[] iv, int ivOffset, int ivLength,
      SecurityAlgorithm algorithm, Key key)
  throws SecurityProviderException
  {
    return encryptDecrypt(Cipher.ENCRYPT_MODE, plaintext, 
        plaintextOffset, plaintextLength, iv, ivOffset, ivLength, algorithm, key);
  }
  
  /**
   * This method decrypts the given ciphertext using the specified cipher algorithm, 
   * key, and IV
   * 
   * @param ciphertext The ciphertext to decrypt
   *  
   * @param algorithm The algorithm to use for decrypting the ciphertext
   * 
   * @param key The key to use for decrypting the ciphertext
   * 
   * @param iv The initialization vector to use for decryption
   * 
   * @return The deciphered text of the given ciphertext
   */
  @Override
  public byte[] decrypt(byte[] ciphertext, SecurityAlgorithm algorithm, Key key, byte[] iv)
  throws SecurityProviderException
  {
    return encryptDecrypt(Cipher.DECRYPT_MODE, ciphertext, 
        0, ciphertext.length, iv, 0, (iv == null) ? 0 : iv.length, algorithm, key);
  }
  
  /**
   * This method decrypts the given ciphertext using the specified cipher algorithm, 
   * key, and IV
   * 
   * @param ciphertext The ciphertext to decrypt
   * 
   * @param ciphertextOffset The offset into the ciphertext to begin decrypting
   * @param ciphertextLength The length of the ciphertext to decrypt
   *  
   * @param algorithm The algorithm to use for decrypting the ciphertext
   * 
   * @param key The key to use for decrypting the ciphertext
   * 
   * @param iv The initialization vector to use for decryption
   * 
   * @param ivOffset The offset of the initialization vector in iv
   * @param ivLength The length of the initialization vector
   * 
   * @return The deciphered text of the given ciphertext
   */
  @Override
  public byte[] decrypt(byte[] ciphertext, int ciphertextOffset, int ciphertextLength,
      byte[] iv, int ivOffset, int ivLength,
      SecurityAlgorithm algorithm, Key key)
  throws SecurityProviderException
  {
    return encryptDecrypt(Cipher.DECRYPT_MODE, ciphertext, 
        ciphertextOffset, ciphertextLength, iv, ivOffset, ivLength, algorithm, key);
  }

  /**
   * This method encrypts or decrypts the given text using the specified cipher 
   * algorithm, key, and IV.
   * 
   * @param mode The operation mode of the cipher (i.e., ENCRYPT_MODE or DECRYPT_MODE)
   * 
   * @param text The text to encrypt or decrypt
   * 
   * @param textOffset The offset into the text to begin encrypting or decrypting
   * @param textLength The length of the text to encrypt or decrypt   
   *  
   * @param iv The initialization vector to use for encrypting or decrypting
   * 
   * @param ivOffset The offset of the initialization vector in iv
   * @param ivLength The length of the initialization vector
   * 
   * @param algorithm The algorithm to use for encrypting or 
   * decrypting the given text
   * 
   * @param key The key to use for encrypting or decrypting the given text
   * 
   * @return The ciphertext or decrypted text of the given text
   */
  private byte[] encryptDecrypt(int mode, byte[] text, 
      int textOffset, int textLength, byte[] iv, 
      int ivOffset, int ivLength, SecurityAlgorithm algorithm, Key key) 
  throws SecurityProviderException
  {
    byte[] result = null;

    if (algorithm.isSignatureCipher())
      throw new SecurityProviderException(WRONG_ALGORITHM);
    else
    {
      // Verify the key was made for this algorithm
      if (wrongKey(algorithm, key))
        throw new SecurityProviderException(WRONG_KEY);
    }

    try
    {
      Cipher cipher = Cipher.getInstance(algorithm.getName(), _provider);
      java.security.Key nativeKey = (java.security.Key) key.getNativeKey();

      if (algorithm.needsIv())
      {
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv, ivOffset, ivLength);
        cipher.init(mode, nativeKey, paramSpec);
      }
      else
        cipher.init(mode, nativeKey);

      result = cipher.doFinal(text, textOffset, textLength);
      return result;
    }
    catch (GeneralSecurityException e)
    {
      throw new SecurityProviderException(e);
    }
  }

  /**
   * Generating shared keys is not supported by this security provider;
   * this method always throws.
   *  
   * @param keyType The key type to create
   * 
   * @return Never returns normally
   */
  @Override
  public Key generateKey(KeyType keyType)  throws SecurityProviderException
  {
    throw new SecurityProviderException("Method not supported");
  }

  /**
   * This method creates a public/private key pair of the given type.  The supported value is:
   *  <ul>
   *    <li>  {@link KeyType#ECDSA ECDSA}
   *  </ul>
   *  
   * @param keyType The key type to create
   * 
   * @return The key pair
   */
  @Override
  public KeyPair generateKeyPair(KeyType keyType) throws SecurityProviderException
  {
    if (keyType == KeyType.ECDSA)
    {
      KeyPairGenerator kpGen = null;
      
      // The curve parameters are generated from the curve spec of the key type
      try
      {        
        AlgorithmParameterSpec curveSpec = new CurveOIDParameterSpec(keyType.getCurveSpec());
                
        AlgorithmParameterGenerator curveGenerator = AlgorithmParameterGenerator.getInstance("ECDSA");
        curveGenerator.init(curveSpec );
        AlgorithmParameters curveOpaque = curveGenerator.generateParameters();
        
        AlgorithmParameterSpec curveParameterSpec =
            curveOpaque.getParameterSpec(AlgorithmParameterSpec.class);
        
        kpGen = KeyPairGenerator.getInstance(KeyType.ECDSA.getName(),_provider);
        kpGen.initialize(curveParameterSpec);
      }
      catch(GeneralSecurityException e)
      {
        throw new SecurityProviderException(e);
      }
      
      java.security.KeyPair nativeKeyPair = kpGen.genKeyPair();

      Key publicKey = new Key(nativeKeyPair.getPublic(), KeyType.ECDSA);
      Key privateKey = new Key(nativeKeyPair.getPrivate(), KeyType.ECDSA);

      return new KeyPair(privateKey, publicKey);
    }
    else
      throw new SecurityProviderException("Key type not supported");
  }

  /**
   * This method encodes the given key into a byte array
   * 
   * @param key The key to encode
   * 
   * @return The encoded key
   */
  @Override
  public byte[] encodeKey(Key key) throws SecurityProviderException
  {
    java.security.Key nativeKey = (java.security.Key) key.getNativeKey();
    return nativeKey.getEncoded();
  }

  /**
   * This method creates a key from the given byte array
   *  The supported key types include:
   *  <ul>
   *    <li>  {@link KeyType#ECDSA ECDSA}
   *    <li>  {@link KeyType#RSA RSA}
   *    <li>  {@link KeyType#AES AES}
   *  </ul>
   * @param keyType The key type to create
   * 
   * @param encodedKey The byte array containing the encoded key
   * 
   * @return The key
   */
  @Override
  public Key decodeKey(KeyType keyType, byte[] encodedKey) throws SecurityProviderException
  {
    String algorithm = keyType.getName();

    Key key;

    if (keyType == KeyType.AES)
    {
      try
      {
        SecretKeyFactory f = SecretKeyFactory.getInstance(algorithm, _provider);
        SecretKeySpec secretKeySpec = new SecretKeySpec(encodedKey, algorithm);
        SecretKey secretKey = f.generateSecret(secretKeySpec);

        key = new Key(secretKey, keyType);
      }
      catch (GeneralSecurityException e)
      {
        throw new SecurityProviderException(e);
      }
    }
    else if (keyType == KeyType.ECDSA || keyType == KeyType.RSA)
    {
      try
      {
        KeyFactory f = KeyFactory.getInstance(algorithm,_provider);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(encodedKey) ;
        PublicKey publicKey = f.generatePublic(x509EncodedKeySpec);
        key = new Key(publicKey, keyType);
      }
      catch (GeneralSecurityException e)
      {
        throw new SecurityProviderException(e);
      }
    }
    else
      throw new SecurityProviderException("Key type not supported");

    return key;
  }

  /**
   * This method calculates a symmetric secret shared by two entities.
   * 
   * @param algorithm The algorithm to use
   * 
   * @param privateKey The local private key
   * 
   * @param remotePublicKey The other party's public key
   * 
   * @return The shared secret
   */
  @Override
  public byte[] deriveSecret(SecurityAlgorithm algorithm, Key privateKey, Key remotePublicKey) throws SecurityProviderException
  {
    PrivateKey localPrivate = (PrivateKey)privateKey.getNativeKey();
    PublicKey remotePublic = (PublicKey)remotePublicKey.getNativeKey();

    try
    {
      KeyAgreement ka = KeyAgreement.getInstance(algorithm.getName(),_provider);
      ka.init(localPrivate);
      ka.doPhase(remotePublic, true);
      return ka.generateSecret();
    }
    catch (GeneralSecurityException e)
    {
      throw new SecurityProviderException(e);
    }
  }
  
  /**
   * This method creates a random initialization vector of the given length
   * 
   * @param length The length of the vector
   * 
   * @return The random initialization vector
   */
  @Override
  public byte[] generateIV(int length) throws SecurityProviderException
  {
    byte[] iv = new byte[length];

    try
    {
      SecureRandom sr = SecureRandom.getInstance(PRNG);
      sr.nextBytes(iv);

      return iv;
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new SecurityProviderException(e);
    }
  }
  
  @Override
  public boolean isServer()
  {
    return true;
  }
  
  private boolean wrongKey(SecurityAlgorithm algorithm, Key key)
  {
    return (algorithm.getKeyType() != key.getKeyType());
  }
  
  private boolean arraysEqual(byte[] a1, int a1Offset, byte[] a2, 
      int a2Offset, int length)
  {
    boolean arraysEqual = false;
    
    if (a1 == null && a2 == null)
      arraysEqual = true;
    else if (a1 != null && a2 != null)
    {
      boolean a1InRange = (a1Offset + length <= a1.length);
      boolean a2InRange = (a2Offset + length <= a2.length);
      
      if (a1InRange && a2InRange) 
      {
        int diff = 0;
        for (int i = 0; i < length; i++)
        {
          diff |= a1[i + a1Offset] ^ a2[i + a2Offset];
        }
        
        // If no byte differed, then the arrays are equal
        arraysEqual = (diff == 0);
      }
    }
    
    return arraysEqual;
  }
  
}
