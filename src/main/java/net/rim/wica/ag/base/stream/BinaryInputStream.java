/*
 * Decodes values from a byte array in the layout BinaryOutputStream writes. Integers are
 * little-endian 32- and 64-bit values, and byte arrays or strings carry a 32-bit length prefix,
 * where -1 stands for null. A single cursor advances through the buffer as each read consumes
 * bytes, so values must be read back in the same order and types they were written. Reading past
 * the end raises BinaryStreamException.
 */
package net.rim.wica.ag.base.stream;

/**
 * This class is an input stream of bytes, strings and primitive types.
 * It handles decoding of strings and non byte types.
 */
public class BinaryInputStream
{
  /**
   * 131072 bytes, the same limit the writer enforces.
   */
  private static final int FIELD_SIZE_LIMIT = 1024 * 128;

  private int _cursor;
  private byte[] _buffer;


  // INIT


  /**
   * <p>Create a <code>BinaryInputStream</code> reading from a byte array.</p>
   *
   * @param buffer the byte array.
   * @throws BinaryStreamException if buffer is null.
   */
  public BinaryInputStream(byte[] buffer) throws BinaryStreamException
  {
    if (buffer == null) {
      throw new BinaryStreamException();
    }

    _cursor = 0;
    _buffer = buffer;
  }


  // ACCESSORS


  /**
   * <p>Read the next length prefixed string from this <code>BinaryInputStream</code>.</p>
   *
   * @return the string, or <code>null</code> if the encoded length is -1.
   * @throws BinaryStreamException if the string maximum length of 128K is exceeded.
   * @throws BinaryStreamException if the buffer underflows.
   */
  public String readString() throws BinaryStreamException
  {
    byte[] bytes = readBytes();
    // Decodes with the platform default charset, so the text matches the writer's
    // String.getBytes() only when both sides share that default.
    return ((bytes == null) ? null : new String(bytes));
  }

  /**
   * <p>Read the next length prefixed byte array from this <code>BinaryInputStream</code>.</p>
   *
   * @return the byte array, or <code>null</code> if the encoded length is -1.
   * @throws BinaryStreamException if the array's maximum length of 128K is exceeded.
   */
  public byte[] readBytes() throws BinaryStreamException
  {
    int length = readInt();
    // The length is checked before the array is allocated, so a corrupt length can't ask for a
    // huge array.
    if (length > FIELD_SIZE_LIMIT || length < -1) throw new BinaryStreamException();

    // For null (-1), the loop below never runs because its bound is negative.
    byte[] bytes = (length == -1) ? null : new byte[length];
    for (int i = 0; i < length; i++) {
      bytes[i] = readByte();
    }

    return bytes;
  }


  // PRIMITIVES


  public byte readByte() throws BinaryStreamException
  {
    // If the buffer runs out partway through a value, the cursor stays past the bytes already
    // consumed.
    if (_cursor == _buffer.length) {
      throw new BinaryStreamException();
    }

    byte b = _buffer[_cursor];
    _cursor++;

    return b;
  }

  /**
   * <p>Reads a little-endian 64-bit value.</p>
   */
  public long readLong() throws BinaryStreamException
  {
    long number = 0;
    for (int i = 0; i < 8; i++) {
      // The mask stops sign extension: byte 0x80 would otherwise become -128 and set all the upper
      // bits.
      long b = 0xFF & readByte();
      number |= (b << (i * 8));
    }

    return number;
  }

  /**
   * <p>Reads a little-endian 32-bit value.</p>
   */
  public int readInt() throws BinaryStreamException
  {
    int number = 0;
    for (int i = 0; i < 4; i++) {
      int b = 0xFF & readByte();
      // For example, bytes 02 01 00 00 give 2 | (1 << 8) = 258.
      number |= (b << (i * 8));
    }

    return number;
  }
}
