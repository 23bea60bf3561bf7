/*
 * Adapts a DataStreamV2 to the compactor's DataOutputStream interface so the transformer layer can
 * append typed values to an outgoing message. Each write method emits either an unspecified marker
 * or the value itself, chosen by isSpecified alone, and that marker is what isNextUnspecified
 * detects on the reading side. The wrapped stream owns all buffer state, and values land in it in
 * the order the methods are called.
 */
package net.rim.wica.ag.services.message.v3;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.services.transformer.compactor.DataOutputStream;
import net.rim.wica.transport.Serializable;
import net.rim.wica.transport.message.data.DataStreamV2;

/**
 * Wrapper implementation of @link(DataOutputStream) for WICA Transport
 * Message.
 *
 */
public class DataOutputStream_TM3 implements DataOutputStream
{
  private static final ErrorCode READ_ERROR = ErrorCode.MESSAGE_MALFORMED_COMPACT_MSG;

  /**
   * The stream handed in by the caller; MessageToDevice_TM3 passes the one returned by its
   * message's getDataStream.
   */
  protected DataStreamV2 _impl;

  public DataOutputStream_TM3(DataStreamV2 impl, Serializable payload)
  {
    _impl = impl;
    // payload is not used
  }

  /**
   * Used by MessageToDevice_TM3; both constructors leave the wrapper in the same state.
   */
  public DataOutputStream_TM3(DataStreamV2 dataStream)
  {
    _impl = dataStream;
  }

  /**
   * With isSpecified false the value argument is ignored and only the unspecified marker is
   * written, so a reader must test isNextUnspecified before reading this slot.
   */
  public void writeByte(boolean hasDefault, boolean useDefaultValue, boolean isSpecified, byte value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeByte(value);
    }
  }

  public void writeBoolean(boolean hasDefault, boolean useDefaultValue, boolean isSpecified, boolean value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeBoolean(value);
    }
  }

  public void writeInt(boolean hasDefault, boolean useDefaultValue, boolean isSpecified, int value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeInt(value);
    }
  }

  public void writeLong(boolean hasDefault, boolean useDefaultValue, boolean isSpecified, long value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeLong(value);
    }
  }

  public void writeFloat(boolean hasDefault, boolean useDefaultValue, boolean isSpecified, float value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeFloat(value);
    }
  }

  public void writeDouble(boolean hasDefault, boolean useDefaultValue, boolean isSpecified, double value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeDouble(value);
    }
  }

  public void writeString(boolean hasDefault, boolean useDefaultValue, boolean isSpecified, String value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeString(value);
    }
  }

  public void writeBlob(boolean hasDefault, boolean useDefaultValue, boolean isSpecified, byte[] value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeBlob(value);
    }
  }

  /**
   * Array writes take only isSpecified; a specified array, even a null one, is passed to the
   * wrapped stream as it is.
   */
  public void writeBlobArray(boolean isSpecified, byte[][] value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeBlobArray(value);
    }
  }

  public void writeBooleanArray(boolean isSpecified, boolean[] value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeBooleanArray(value);
    }
  }

  public void writeIntArray(boolean isSpecified, int[] value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeIntArray(value);
    }
  }

  public void writeLongArray(boolean isSpecified, long[] value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeLongArray(value);
    }
  }

  public void writeFloatArray(boolean isSpecified, float[] value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeFloatArray(value);
    }
  }

  public void writeDoubleArray(boolean isSpecified, double[] value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeDoubleArray(value);
    }
  }

  public void writeStringArray(boolean isSpecified, String[] value)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.writeStringArray(value);
    }
  }

  /**
   * An unspecified component writes only the marker and no null flag; a specified one passes
   * isNull, so a null component is still recorded as present.
   */
  public void startComponentWrite(boolean isSpecified, boolean isNull)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.startComponentWrite(isNull);
    }
  }

  /**
   * The length reaches the stream only when isSpecified is true; an unspecified array is the same
   * single marker as any other unspecified value.
   */
  public void startComponentArrayWrite(boolean isSpecified,
                                       int     length)
  {
    if (!isSpecified) {
      _impl.writeUnspecified();
    } else {
      _impl.startComponentArrayWrite(length);
    }
  }
}
