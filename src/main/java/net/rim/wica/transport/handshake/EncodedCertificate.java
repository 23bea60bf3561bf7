/*
 * Wraps an encoded certificate byte array. The constructor stores the given array reference and
 * the getter returns that same reference, so changes made through either side are shared.
 */
package net.rim.wica.transport.handshake;

/**
 * Package data structure containing encoded certificate data.
 */
public class EncodedCertificate
{
  private byte[] _certificate;
  
  /**
   * Constructor.
   * @param certificate encoded certificate data.
   */
  public EncodedCertificate(byte[] certificate)
  {
    _certificate=certificate;
  }
  
  /**
   * Get the encoded certificate data
   * @return encoded certificate data
   */
  public byte[] getCertificate()
  {
    return _certificate;
  }
  
}
