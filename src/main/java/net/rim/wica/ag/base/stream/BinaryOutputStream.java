/*
 * Encodes values into a growing in-memory buffer in the layout BinaryInputStream reads back.
 * Integers go least significant byte first, and byte arrays or strings go as a 32-bit length
 * followed by the raw bytes, with -1 as the length of null. Callers write fields in order and then
 * take the result with toByteArray.
 */
package net.rim.wica.ag.base.stream;

import java.io.ByteArrayOutputStream;

/**
 * This class is an output stream of bytes, strings and primitive types.
 * It handles encoding of strings and non byte types.
 */
public class BinaryOutputStream
{
  /**
   * Must match the reader's limit, or the reader will reject fields that this side accepted.
   */
  private static final int FIELD_SIZE_LIMIT = 1024 * 128;

  private ByteArrayOutputStream _buffer;


  // INIT


  /**
   * <p>Constructor.</p>
   */
  public BinaryOutputStream()
  {
    // 256 is only the starting capacity; ByteArrayOutputStream grows as needed.
    _buffer = new ByteArrayOutputStream(256);
  }


  // ACCESSORS


  /**
   * <p>Write a length prefixed string to this stream.</p>
   *
   * @param string the string to write; <code>null</code> is written as length -1.
   * @throws BinaryStreamException if the string exceeds 128K
   */
  public void writeString(String string) throws BinaryStreamException
  {
    // Encodes with the platform default charset; the reader decodes with its own default.
    writeBytes((string == null) ? null : string.getBytes());
  }

  /**
   * <p>Write a length prefixed byte array to this stream; <code>null</code>
   * is written as length -1.</p>
   *
   * @throws BinaryStreamException if the array exceeds 128K
   */
  public void writeBytes(byte[] bytes) throws BinaryStreamException
  {
    int length = (bytes == null) ? -1 : bytes.length;
    // The size is checked before any byte is written, so an oversized field leaves the buffer
    // unchanged.
    if (length > FIELD_SIZE_LIMIT) throw new BinaryStreamException();

    writeInt(length);
    for (int i = 0; i < length; i++) {
      writeByte(bytes[i]);
    }
  }

  /**
   * <p>Returns the byte array associated with this objects internal buffer.</p>
   * @return the underlying byte array.
   */
  public byte[] toByteArray()
  {
    // ByteArrayOutputStream returns a copy, so later writes don't change an array already handed
    // out.
    return _buffer.toByteArray();
  }


  // PRIMITIVES


  public void writeByte(byte b) throws BinaryStreamException
  {
    _buffer.write(b);
  }

  /**
   * <p>Writes a 64-bit value in little-endian order.</p>
   */
  public void writeLong(long n) throws BinaryStreamException
  {
    long number = n;
    for (int i = 0; i < 8; i++) {
      long b = (number >>> (i * 8)) & 0xFF;
      writeByte((byte)b);
    }
  }

  /**
   * <p>Writes a 32-bit value in little-endian order.</p>
   */
  public void writeInt(int n) throws BinaryStreamException
  {
    int number = n;
    for (int i = 0; i < 4; i++) {
      // The unsigned shift and mask take one byte at a time, so 258 writes 02 01 00 00 and -1
      // writes FF FF FF FF.
      int b = (number >>> (i * 8)) & 0xFF;
      writeByte((byte)b);
    }
  }

}
