/*
 * Adapts a DataStreamV2 to the compactor's DataInputStream interface so the transformer layer can
 * read typed values from a device message. Every read method forwards to the matching DataStreamV2
 * call and turns its DataException into a DataStreamException carrying
 * MESSAGE_MALFORMED_COMPACT_MSG, so callers see one error type for any malformed input. The read
 * position lives in the wrapped stream: reads advance it, rewind resets it, and isNextUnspecified
 * lets a caller check for an unspecified marker before reading. The raw payload is held only so
 * toByteArray can serialize the whole message again.
 */
package net.rim.wica.ag.services.message.v3;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.services.transformer.compactor.DataInputStream;
import net.rim.wica.ag.services.transformer.compactor.DataStreamException;
import net.rim.wica.transport.Serializable;
import net.rim.wica.transport.message.data.DataStreamV2;
import net.rim.wica.transport.util.DataException;

/**
 * Wrapper implementation of @link(DataInputStream) for WICA Transport Message.
 *
 */
public class DataInputStream_TM3 implements DataInputStream
{
  /**
   * Every read failure is reported with this one code, whatever its cause in the wrapped stream,
   * so a caller cannot tell a truncated stream from a type mismatch by the code alone.
   */
  private static final ErrorCode READ_ERROR = ErrorCode.MESSAGE_MALFORMED_COMPACT_MSG;

  /**
   * Holds the read position; it is protected so subclasses can reach it, and any other holder of
   * the same DataStreamV2 instance sees the position move as this wrapper reads.
   */
  protected DataStreamV2  _impl;
  /**
   * Only toByteArray uses this; no read method touches it, so it is unaffected by how far the
   * stream has been read.
   */
  private Serializable _rawPayload;

  /**
   * Neither argument is checked here; MessageFromDevice_TM3 passes a message's data stream
   * together with that same message as the payload.
   */
  public DataInputStream_TM3(DataStreamV2 impl, Serializable payload)
  {
    _impl = impl;
    _rawPayload = payload;
  }

  public boolean isNextUnspecified()
  {
    boolean res = false;

    // A DataException here yields false rather than an error, so a caller that goes on to read the
    // value meets the failure as a DataStreamException from that read instead.
    try {
      res = _impl.isNextUnspecified();
    } catch (DataException exc) {
      // noop
    }

    return res;
  }

  /**
   * Unlike the read methods, available, eod and rewind call through without a try block, so
   * anything they throw reaches the caller unwrapped.
   */
  public int available()
  {
    return _impl.available();
  }

  /**
     Tell if we're at the end of this WICA Message.

     @return True if there's no more data to be read from the WICA Message,
     false otherwise.
  */
  public boolean eod()
  {
    return _impl.eod();
  }

  /**
   * Rewind the input stream and start reading again from the beginning.
   */
  public void rewind()
  {
    _impl.rewind();
  }

  /**
   * Reads one value at the current position and advances it; the DataException is kept as the
   * cause so its detail survives the translation, and the scalar, array and component reads below
   * follow the same pattern.
   */
  public byte readByte()
    throws DataStreamException
  {
    try {
      return _impl.readByte();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public boolean readBoolean()
    throws DataStreamException
  {
    try {
      return _impl.readBoolean();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public int readInt()
    throws DataStreamException
  {
    try {
      return _impl.readInt();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public long readLong()
    throws DataStreamException
  {
    try {
      return _impl.readLong();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public float readFloat()
    throws DataStreamException
  {
    try {
      return _impl.readFloat();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public double readDouble()
    throws DataStreamException
  {
    try {
      return _impl.readDouble();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public String readString()
    throws DataStreamException
  {
    try {
      return _impl.readString();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public byte readByte(byte defaultValue)
    throws DataStreamException
  {
    try {
      if (_impl.isNextUnspecified()) {
        return defaultValue;
      }
      return _impl.readByte();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public boolean readBoolean(boolean defaultValue)
    throws DataStreamException
  {
    try {
      if (_impl.isNextUnspecified()) {
        return defaultValue;
      }
      return _impl.readBoolean();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public int readInt(int defaultValue)
    throws DataStreamException
  {
    try {
      if (_impl.isNextUnspecified()) {
        return defaultValue;
      }
      return _impl.readInt();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public long readLong(long defaultValue)
    throws DataStreamException
  {
    try {
      if (_impl.isNextUnspecified()) {
        return defaultValue;
      }
      return _impl.readLong();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public float readFloat(float defaultValue)
    throws DataStreamException
  {
    try {
      if (_impl.isNextUnspecified()) {
        return defaultValue;
      }
      return _impl.readFloat();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public double readDouble(double defaultValue)
    throws DataStreamException
  {
    try {
      if (_impl.isNextUnspecified()) {
        return defaultValue;
      }
      return _impl.readDouble();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public String readString(String defaultValue)
    throws DataStreamException
  {
    try {
      if (_impl.isNextUnspecified()) {
        return defaultValue;
      }
      return _impl.readString();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  /**
   * Array reads return whatever array the wrapped stream builds; its length and any null result
   * come from the stream.
   */
  public byte[] readBlob()
    throws DataStreamException
  {
    try {
      return _impl.readBlob();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public byte[][] readBlobArray()
    throws DataStreamException
  {
    try {
      return _impl.readBlobArray();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public boolean[] readBooleanArray()
    throws DataStreamException
  {
    try {
      return _impl.readBooleanArray();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public int[] readIntArray()
    throws DataStreamException
  {
    try {
      return _impl.readIntArray();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public long[] readLongArray()
    throws DataStreamException
  {
    try {
      return _impl.readLongArray();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public float[] readFloatArray()
    throws DataStreamException
  {
    try {
      return _impl.readFloatArray();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public double[] readDoubleArray()
    throws DataStreamException
  {
    try {
      return _impl.readDoubleArray();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public String[] readStringArray()
    throws DataStreamException
  {
    try {
      return _impl.readStringArray();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public boolean startComponentRead()
    throws DataStreamException
  {
    try {
      // Hands back the wrapped stream's boolean unchanged; on the output side the matching
      // startComponentWrite writes either an unspecified marker or a component start with its null
      // flag.
      return _impl.startComponentRead();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  public int startComponentArrayRead()
    throws DataStreamException
  {
    try {
      // Returns the int the wrapped stream reads for a component array, which the output side
      // writes from the length given to startComponentArrayWrite.
      return _impl.startComponentArrayRead();
    } catch (DataException e) {
      throw new DataStreamException(READ_ERROR, e);
    }
  }

  /**
     Serialize the raw payload this stream was created from.
     */
  public byte[] toByteArray()
  {
    // Serializes the whole payload message, so the result does not depend on the current read
    // position.
    return _rawPayload.serialize();
  }
}
