/*
 * Converts values to and from their XML Schema text form by looking up a converter in one of two
 * static tables keyed by the local part of an Axis XSD type name. The tables are filled once in
 * the static initializer. getValueAsString and deserialize both try the given type, then extType,
 * then the entry stored under "default". The converters are small nested classes, several holding
 * a static date format each. deserialize turns a ParseException into DeserializationException.
 */
package net.rim.wica.ag.base.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.rim.wica.ag.services.transformer.serializer.DeserializationException;

import org.apache.axis.Constants;
import org.apache.axis.types.HexBinary;
import org.apache.axis.types.Time;

public class SerializationUtil {
  /**
   * Filled only by the static block; nothing here adds or removes entries later.
   */
  static Map<String, TypeSerializer> serializers = new HashMap<String, TypeSerializer>();
  static Map<String, TypeDeserializer> deserializers = new HashMap<String, TypeDeserializer>();
  
  static {
    TypeSerializer sr = new TimeSerializer();
    serializers.put(Constants.XSD_TIME.getLocalPart(), sr);
    
    sr = new DateTimeSerializer();
    serializers.put(Constants.XSD_DATETIME.getLocalPart(), sr);
    
    sr = new DateSerializer();
    serializers.put(Constants.XSD_DATE.getLocalPart(), sr);
    
    sr = new NormalizedStringSerializer();
    serializers.put(Constants.XSD_NORMALIZEDSTRING.getLocalPart(), sr);
    
    sr = new TokenSerializer();
    serializers.put(Constants.XSD_TOKEN.getLocalPart(), sr);
    
    sr = new HexSerializer();
    serializers.put(Constants.XSD_HEXBIN.getLocalPart(), sr);  

    sr = new DefaultSerializer();
    // Both lookups fall back on the "default" key, so without this entry sr would be null for
    // unknown types.
    serializers.put("default", sr);
    
    // Fewer types are deserialized than serialized: time, normalizedString, token and hexBinary
    // text falls through to the default deserializer, which returns the string unchanged.
    TypeDeserializer desr = new DateTimeDeserializer();
    deserializers.put(Constants.XSD_DATETIME.getLocalPart(), desr);
    
    desr = new DateDeserializer();
    deserializers.put(Constants.XSD_DATE.getLocalPart(), desr);
       
    desr = new ByteDeserializer();
    deserializers.put(Constants.XSD_BYTE.getLocalPart(), desr);
    
    desr = new DoubleDeserializer();
    deserializers.put(Constants.XSD_DOUBLE.getLocalPart(), desr);    

    desr = new DefaultDeserializer();
    deserializers.put("default", desr);    
  }

  /**
   * @param value the value to be serialized
   * @param type the type to search the serializtion table for
   * @param extType an alternative type to search the serialization table for
   *
   * @return the serialized value.  If no serializer is defined for type, then
   * the serializer for extType is used. In the case that there is no seralizer
   * for either type or extType, then the default serializer is used.
   */
  public static String getValueAsString(Object value, String type, String extType) {

    TypeSerializer sr;
    // A null type simply misses, since HashMap allows null keys, and falls through. An unknown
    // type with extType set to XSD_TIME's local part uses TimeSerializer; two unknown names end at
    // DefaultSerializer's toString().
    sr = serializers.get(type);
    if (sr == null) {
      if(extType != null) {
        sr = serializers.get(extType);
      }

      if(sr == null) {
        sr = serializers.get("default");
      }
    }

    return sr.serialize(value);
  }

  /**
   * @param value the value to be deserialized
   * @param type the type to search the deserialization table for
   * @param extType an alternative type to search the deserialization table for
   *
   * @return the deserialized value.  If no deserializer is defined for type, then
   * the deserializer for extType is used. In the case that there is no deseralizer
   * for either type or extType, then the default deserializer is used.
   */
  public static Object deserialize(String value, String type, String extType)
      throws DeserializationException {

    TypeDeserializer sr;
    sr = deserializers.get(type);
    if (sr == null) {
      if(extType != null) {
        sr = deserializers.get(extType);
      }

      if(sr == null) {
        sr = deserializers.get("default");
      }
    }

    Object deserializedValue = null;
    try {
      // Only ParseException is wrapped. NumberFormatException from the byte and double converters
      // is unchecked and reaches the caller as is.
      deserializedValue = sr.deserialize(value);
    }
    catch (ParseException exc) {
      throw new DeserializationException(exc);
    }
    return deserializedValue;
  }

  public interface TypeSerializer {
    public String serialize(Object value);
  }

  static class DefaultSerializer implements TypeSerializer {
    public String serialize(Object value) {
      // value must not be null here, since toString() is called on it.
      return (value.toString());
    }
  }

  static class TimeSerializer implements TypeSerializer {
    protected static final DateFormat timeFormat = new SimpleDateFormat(
        "HH:mm:ss.SSS'Z'");

    static {
      // Formatting in GMT is what makes the literal 'Z' suffix in the pattern accurate.
      timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public String serialize(Object value) {
      String theString = null;
      // A String is taken as already formatted and returned unchanged. Time goes through its
      // Calendar, a Date is formatted directly, any other non-null value must be a Calendar, and
      // null yields null.
      if (value instanceof String) {
        theString = (String) value;
      }
      else if (value instanceof Time) {
        theString = "" + timeFormat.format(((Time) value).
                                            getAsCalendar().getTime());
      }
      else if (value instanceof Date) {
        theString = "" + timeFormat.format((Date) value);
      }
      else if (value != null) {
        theString = "" + timeFormat.format(((Calendar) value).getTime());
      }
      return theString;
    }
  }

  static class DateSerializer implements TypeSerializer {
    protected static final SimpleDateFormat dateFormat = new SimpleDateFormat(
        "yyyy-MM-dd");

    public String serialize(Object value) {
      String theString = null;
      if (value instanceof String) {
        theString = (String) value;
      }
      else {
        if (value instanceof Date) {
          // The Date is passed as its millisecond count boxed in a Long, which DateFormat.format
          // accepts as a Number. This format has no time zone set, so the JVM default zone decides
          // the day.
          theString = dateFormat.format(Long.valueOf( ( (Date) value).getTime()));
        }
        else {
          theString = dateFormat.format( ( (Calendar) value).getTime());
        }
      }
      return theString;
    }
  }

  static class DateTimeSerializer implements TypeSerializer {
    protected static final DateFormat dateTimeFormat = new SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
      dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public String serialize(Object value) {
      String theString = null;
      if (value instanceof String) {
        theString = (String) value;
      }
      else if (value != null) {
        // Only String and Calendar are handled; any other non-null type fails the cast.
        theString = dateTimeFormat.format( ( (Calendar) value).getTime());
      }
      return theString;
    }
  }

  static class HexSerializer implements TypeSerializer {
    public String serialize(Object value) {
      // Encodes a byte[] as hexadecimal text using Axis's HexBinary.
      return (HexBinary.encode( (byte[]) value));
    }
  }

  static class NormalizedStringSerializer implements TypeSerializer {
    public String serialize(Object value) {
      return (SerializationUtil.normalize(value.toString()));
    }
  }

  static class TokenSerializer implements TypeSerializer {
    public String serialize(Object value) {
      String strVal = SerializationUtil.normalize(value.toString());
      strVal = strVal.trim();
      // Runs of two or more whitespace characters become one space; e.g. "  a   b " trims to "a
      // b" and then becomes "a b".
      strVal = strVal.replaceAll("\\s{2,}", " ");

      return (strVal);
    }
  }

  public interface TypeDeserializer {
     public Object deserialize(String value)
         throws ParseException;
   }

  static class DefaultDeserializer implements TypeDeserializer {
    public Object deserialize(String value)
        throws ParseException {
      // Unknown types come back as the original string.
      return value;
    }
  }

  static class DateDeserializer implements TypeDeserializer {
     protected static final SimpleDateFormat dateFormat = new SimpleDateFormat(
         "yyyy-MM-dd");

     public Object deserialize(String value)
         throws ParseException {
       // Parses in the JVM default time zone and returns a GregorianCalendar rather than a Date.
       Date myDate = dateFormat.parse(value);
       GregorianCalendar myCalendar = new GregorianCalendar();
       myCalendar.setTime(myDate);

       return myCalendar;
     }
   }

  static class DateTimeDeserializer implements TypeDeserializer {
     protected static final DateFormat dateTimeFormat = new SimpleDateFormat(
         "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

     static {
       // Text is parsed as GMT with the same pattern DateTimeSerializer writes, so the millisecond
       // part and the trailing Z must be present.
       dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
     }

     public Object deserialize(String value)
         throws ParseException {
       Date myDate = dateTimeFormat.parse(value);
       GregorianCalendar myCalendar = new GregorianCalendar();
       myCalendar.setTime(myDate);

       return myCalendar;
     }
 }

  static class ByteDeserializer implements TypeDeserializer {
    public Object deserialize(String value)
       throws ParseException {
      // Accepts decimal text in the range -128..127; anything else throws NumberFormatException.
      return Byte.valueOf(value);
    }
  }

  static class DoubleDeserializer implements TypeDeserializer {
    public Object deserialize(String value)
       throws ParseException {
      return Double.valueOf(value);
    }
  }

  /**
   * Deletes, rather than replaces, each newline, carriage return and tab, so "a", a newline, then
   * "b" becomes "ab".
   */
  private static String normalize(String strVal) {
    // remove any \n, \r or \t characters from the string

    strVal = strVal.replaceAll("\n", "");
    strVal = strVal.replaceAll("\r", "");
    strVal = strVal.replaceAll("\t", "");

    return (strVal);
  }
}
