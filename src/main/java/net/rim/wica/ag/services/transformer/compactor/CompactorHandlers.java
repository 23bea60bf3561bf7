/*
 * Turns typed field values (XSD simple types held as Java numbers, Axis types, calendars or
 * strings) into a compact binary form written through DataOutputStream. The static block fills two
 * maps, one for scalar handlers and one for array handlers, keyed by the local part of the XSD
 * type name, and a caller picks a handler by that name and calls handle. Scalar handlers reduce
 * the value to an int, long, double, boolean or string and pass it to a writeOut helper, which
 * works out the default flag before the single stream write. Array handlers build one primitive
 * array from the list, or an array of enumeration indexes, and write it in one call. Date and time
 * values become milliseconds since the epoch in GMT, using the shared parsers and decode helpers.
 */
package net.rim.wica.ag.services.transformer.compactor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.base.util.SerializationUtil;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.application.TypeMapping;

import org.apache.axis.types.Day;
import org.apache.axis.types.Duration;
import org.apache.axis.types.Month;
import org.apache.axis.types.MonthDay;
import org.apache.axis.types.NonNegativeInteger;
import org.apache.axis.types.NonPositiveInteger;
import org.apache.axis.types.Time;
import org.apache.axis.types.UnsignedByte;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedLong;
import org.apache.axis.types.UnsignedShort;
import org.apache.axis.types.Year;
import org.apache.axis.types.YearMonth;
import org.apache.commons.logging.Log;

/** 
 * A collection of serialization handlers. For each value, a handler is picked out based on the value's type
 * and the value is then serialized to a DataOutputStream
 */
public class CompactorHandlers
{
  private static final Log _logger = LogFactory.getLog( CompactorHandlers.class );

   /**
    * Scalar handlers keyed by the local part of the XSD type name. The static block fills this map
    * once, and classes in the same package read it. One handler instance often serves several type
    * names; handlers keep no fields, so one instance can serve every call.
    */
   static Map simpleCompactingHandlers = new HashMap();
   /**
    * Array handlers, keyed the same way and read through getArrayCompactingHandler. The key set
    * differs from the scalar map: NMTOKENS, ENTITIES and IDREFS get no entry here, so an array
    * lookup for them returns null.
    */
   static Map arrayCompactingHandlers = new HashMap();

   /**
    * Created once, when the class is initialized, by the factory call.
    */
   static AdminService admin = AdminServiceFactory.createAdminService();
   /**
    * Shared parsers for date, dateTime and time text. The static block sets all three to GMT
    * before any handler can run, so parsed strings are always read as GMT. The dateTime and time
    * patterns need exactly the fraction digits and a literal trailing Z.
    */
   private static final DateFormat _dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
   private static final DateFormat _dateTimeFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
   private static final DateFormat _timeFormat = new SimpleDateFormat( "HH:mm:ss.SSS'Z'" );

   /**
    * Runs once at class load. It first fixes the parsers' time zone and then registers every
    * handler. A later put with the same key replaces the earlier one, so each type name ends up
    * with one scalar handler and at most one array handler.
    */
   static
   {
      _dateFormat.setTimeZone( TimeZone.getTimeZone( "GMT") );
      _dateTimeFormat.setTimeZone( TimeZone.getTimeZone( "GMT") );
      _timeFormat.setTimeZone( TimeZone.getTimeZone( "GMT") );

      // All string-like XSD types share one handler that writes the value's text unchanged, with
      // no parsing or validation of the lexical form.
      TypeHandler hd = new HandleString();
      simpleCompactingHandlers.put( Constants.XSD_STRING.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_NORMALIZEDSTRING.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_ANYSIMPLETYPE.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_ANYTYPE.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_ANY.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_ANYURI.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_TOKEN.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_NAME.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_QNAME.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_NCNAME.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_LANGUAGE.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_ID.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_NOTATION.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_NMTOKEN.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_NMTOKENS.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_ENTITY.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_ENTITIES.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_IDREF.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_IDREFS.getLocalPart(), hd );

      hd = new HandleInt();
      simpleCompactingHandlers.put( Constants.XSD_INT.getLocalPart(), hd );

      hd = new HandleUnsignedByte();
      simpleCompactingHandlers.put( Constants.XSD_UNSIGNEDBYTE.getLocalPart(), hd );

      hd = new HandleUnsignedShort();
      simpleCompactingHandlers.put( Constants.XSD_UNSIGNEDSHORT.getLocalPart(), hd );

      hd = new HandleShort();
      simpleCompactingHandlers.put( Constants.XSD_SHORT.getLocalPart(), hd );

      hd = new HandleFloat();
      simpleCompactingHandlers.put( Constants.XSD_FLOAT.getLocalPart(), hd );

      hd = new HandleDouble();
      simpleCompactingHandlers.put( Constants.XSD_DOUBLE.getLocalPart(), hd );

      hd = new HandleDecimal();
      simpleCompactingHandlers.put( Constants.XSD_DECIMAL.getLocalPart(), hd );

      // Positive and non-negative integers share one handler. It picks double or long output from
      // the mapping's element type, not from which of the two XSD names matched.
      hd = new HandleNonNegInteger();
      simpleCompactingHandlers.put( Constants.XSD_POSITIVEINTEGER.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_NONNEGATIVEINTEGER.getLocalPart(), hd );

      // Negative and non-positive integers share a handler in the same way, also choosing output
      // by the mapping's element type.
      hd = new HandleNonPosInteger();
      simpleCompactingHandlers.put( Constants.XSD_NEGATIVEINTEGER.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_NONPOSITIVEINTEGER.getLocalPart(), hd );

      hd = new HandleMonth();
      simpleCompactingHandlers.put( Constants.XSD_MONTH.getLocalPart(), hd );

      hd = new HandleYear();
      simpleCompactingHandlers.put( Constants.XSD_YEAR.getLocalPart(), hd );

      hd = new HandleYearMonth();
      simpleCompactingHandlers.put( Constants.XSD_YEARMONTH.getLocalPart(), hd );

      hd = new HandleDay();
      simpleCompactingHandlers.put( Constants.XSD_DAY.getLocalPart(), hd );

      hd = new HandleMonthDay();
      simpleCompactingHandlers.put( Constants.XSD_MONTHDAY.getLocalPart(), hd );

      hd = new HandleBoolean();
      simpleCompactingHandlers.put( Constants.XSD_BOOLEAN.getLocalPart(), hd );

      // xsd:long and xsd:unsignedInt get separate scalar handlers, although HandleLong also
      // accepts UnsignedInt values that reach it.
      hd = new HandleLong();
      simpleCompactingHandlers.put( Constants.XSD_LONG.getLocalPart(), hd );

      hd = new HandleUnsignedInteger();
      simpleCompactingHandlers.put( Constants.XSD_UNSIGNEDINT.getLocalPart(), hd );

      // xsd:integer uses HandleInteger for scalars but HandleBigIntegerArray for arrays.
      // xsd:unsignedLong uses HandleBigInteger for scalars and HandleUnsLongArray for arrays. Keep
      // the pairs in mind when changing either map.
      hd = new HandleInteger();
      simpleCompactingHandlers.put( Constants.XSD_INTEGER.getLocalPart(), hd );

      hd = new HandleBigInteger();
      simpleCompactingHandlers.put( Constants.XSD_UNSIGNEDLONG.getLocalPart(), hd );

      hd = new HandleDate();
      simpleCompactingHandlers.put( Constants.XSD_DATE.getLocalPart(), hd );

      hd = new HandleDuration();
      simpleCompactingHandlers.put( Constants.XSD_DURATION.getLocalPart(), hd );

      // Both time-instant names go to the time handler, so their values are decoded by
      // decodeTimeVal like plain xsd:time.
      hd = new HandleTime();
      simpleCompactingHandlers.put( Constants.XSD_TIME.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_TIMEINSTANT1999.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_TIMEINSTANT2000.getLocalPart(), hd );

      hd = new HandleDateTime();
      simpleCompactingHandlers.put( Constants.XSD_DATETIME.getLocalPart(), hd );

      hd = new HandleByte();
      simpleCompactingHandlers.put( Constants.XSD_BYTE.getLocalPart(), hd );

      // Hex and base64 binary both reach the handler as raw byte arrays and are written as blobs.
      hd = new HandleBin();
      simpleCompactingHandlers.put( Constants.XSD_HEXBIN.getLocalPart(), hd );
      simpleCompactingHandlers.put( Constants.XSD_BASE64.getLocalPart(), hd );

      // String-like array handler. No entry is added for the list types NMTOKENS, ENTITIES or
      // IDREFS, although the scalar map has them.
      ArrayTypeHandler ahd = new HandleStringArray();
      arrayCompactingHandlers.put( Constants.XSD_STRING.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_NORMALIZEDSTRING.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_ANYSIMPLETYPE.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_ANYTYPE.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_ANY.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_ANYURI.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_TOKEN.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_NAME.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_QNAME.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_NCNAME.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_LANGUAGE.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_ID.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_NOTATION.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_NMTOKEN.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_ENTITY.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_IDREF.getLocalPart(), ahd );

      ahd = new HandleIntArray();
      arrayCompactingHandlers.put( Constants.XSD_INT.getLocalPart(), ahd );

      ahd = new HandleUnsByteArray();
      arrayCompactingHandlers.put( Constants.XSD_UNSIGNEDBYTE.getLocalPart(), ahd );

      ahd = new HandleUnsShortArray();
      arrayCompactingHandlers.put( Constants.XSD_UNSIGNEDSHORT.getLocalPart(), ahd );

      ahd = new HandleYearMonthArray();
      arrayCompactingHandlers.put( Constants.XSD_YEARMONTH.getLocalPart(), ahd );

      ahd = new HandleMonthDayArray();
      arrayCompactingHandlers.put( Constants.XSD_MONTHDAY.getLocalPart(), ahd );

      ahd = new HandleYearArray();
      arrayCompactingHandlers.put( Constants.XSD_YEAR.getLocalPart(), ahd );

      ahd = new HandleMonthArray();
      arrayCompactingHandlers.put( Constants.XSD_MONTH.getLocalPart(), ahd );

      ahd = new HandleDayArray();
      arrayCompactingHandlers.put( Constants.XSD_DAY.getLocalPart(), ahd );

      ahd = new HandleShortArray();
      arrayCompactingHandlers.put( Constants.XSD_SHORT.getLocalPart(), ahd );

      ahd = new HandleFloatArray();
      arrayCompactingHandlers.put( Constants.XSD_FLOAT.getLocalPart(), ahd );

      ahd = new HandleDoubleArray();
      arrayCompactingHandlers.put( Constants.XSD_DOUBLE.getLocalPart(), ahd );

      ahd = new HandleDecimalArray();
      arrayCompactingHandlers.put( Constants.XSD_DECIMAL.getLocalPart(), ahd );

      ahd = new HandleNonNegIntegerArray();
      arrayCompactingHandlers.put( Constants.XSD_POSITIVEINTEGER.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_NONNEGATIVEINTEGER.getLocalPart(), ahd );

      ahd = new HandleNonPosIntegerArray();
      arrayCompactingHandlers.put( Constants.XSD_NEGATIVEINTEGER.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_NONPOSITIVEINTEGER.getLocalPart(), ahd );

      ahd = new HandleBooleanArray();
      arrayCompactingHandlers.put( Constants.XSD_BOOLEAN.getLocalPart(), ahd );

      ahd = new HandleLongArray();
      arrayCompactingHandlers.put( Constants.XSD_LONG.getLocalPart(), ahd );

      ahd = new HandleUnsIntArray();
      arrayCompactingHandlers.put( Constants.XSD_UNSIGNEDINT.getLocalPart(), ahd );

      ahd = new HandleBigIntegerArray();
      arrayCompactingHandlers.put( Constants.XSD_INTEGER.getLocalPart(), ahd );

      ahd = new HandleUnsLongArray();
      arrayCompactingHandlers.put( Constants.XSD_UNSIGNEDLONG.getLocalPart(), ahd );

      ahd = new HandleDateArray();
      arrayCompactingHandlers.put( Constants.XSD_DATE.getLocalPart(), ahd );

      ahd = new HandleDurationArray();
      arrayCompactingHandlers.put( Constants.XSD_DURATION.getLocalPart(), ahd );

      ahd = new HandleTimeArray();
      arrayCompactingHandlers.put( Constants.XSD_TIME.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_TIMEINSTANT1999.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_TIMEINSTANT2000.getLocalPart(), ahd );

      ahd = new HandleDateTimeArray();
      arrayCompactingHandlers.put( Constants.XSD_DATETIME.getLocalPart(), ahd );

      ahd = new HandleByteArray();
      arrayCompactingHandlers.put( Constants.XSD_BYTE.getLocalPart(), ahd );

      ahd = new HandleBinArray();
      arrayCompactingHandlers.put( Constants.XSD_HEXBIN.getLocalPart(), ahd );
      arrayCompactingHandlers.put( Constants.XSD_BASE64.getLocalPart(), ahd );
   }

   /**
    * Return the appropriate array handler based on the type of array elements
    *
    * @param type            type of array elements
    * @return                the array handler
    */
   public static ArrayTypeHandler getArrayCompactingHandler( String type )
   {
      // Lookup is by exact key, so the caller must pass the local part and not a full qualified
      // name. A type with no registered array handler yields null, and the caller must check for
      // it before calling handle.
      return (ArrayTypeHandler)arrayCompactingHandlers.get( type );
   }

   static class HandleString implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         // Null stays null rather than becoming the text "null", so writeOutString sees a missing
         // value and can set the default flag. Any other object is accepted and written as its
         // toString.
         String sVal = (val == null) ? null : "" + val;
         writeOutString( val, typeMapping, sVal, dos, isSpecified );
      }
   }

   static class HandleInt implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified  )
      {
         int iVal = 0;
         if( val != null )
         {
            // The value must be an Integer; any other type throws ClassCastException. A null value
            // is written as 0 and, if the mapping has a default, flagged as default.
            iVal = ( (Integer)val ).intValue();
         }

         writeOutInt( val, typeMapping, iVal, dos, isSpecified );
      }
   }

   static class HandleUnsignedByte implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified   )
      {
         int iVal = 0;
         if( val != null )
         {
            // UnsignedByte is widened to int, so it shares the int encoding used by xsd:int.
            iVal = ( (UnsignedByte)val ).intValue();
         }

         writeOutInt( val, typeMapping, iVal, dos, isSpecified );
      }
   }

   static class HandleUnsignedShort implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         int iVal = 0;
         if( val != null )
         {
            // UnsignedShort is also widened to int and written through the same int path.
            iVal = ( (UnsignedShort)val ).intValue();
         }

         writeOutInt( val, typeMapping, iVal, dos, isSpecified );
      }
   }

   static class HandleShort implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         // The short is widened to int on the call, so shorts use the same int encoding as
         // xsd:int; null is written as 0.
         short sVal = (val == null) ? 0 : ( (Short)val ).shortValue();

         writeOutInt( val, typeMapping, sVal, dos, isSpecified );
      }
   }

   static class HandleFloat implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         // Goes through the float's decimal text instead of a widening cast, so 0.1f becomes the
         // double 0.1 and not 0.10000000149011612. The double encoding is then shared with
         // xsd:double.
         double dval = (val == null) ? 0.0 : Double.parseDouble( "" + ( (Float)val ).floatValue() );

         writeOutDouble( val, typeMapping, dval, dos, isSpecified );
      }
   }

   static class HandleDouble implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         double dval = (val == null) ? 0.0 : ( (Double)val ).doubleValue();

         writeOutDouble( val, typeMapping, dval, dos, isSpecified );
      }
   }

   static class HandleDecimal implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         double dval = 0.0;

         if( val != null )
         {
            // The doubleValue is printed and parsed back, which yields the same double. Precision
            // beyond a double is lost: a BigDecimal with 20 significant digits keeps only about
            // 16.
            dval = Double.parseDouble( "" + ( (BigDecimal)val ).doubleValue() );
         }

         writeOutDouble( val, typeMapping, dval, dos, isSpecified );
      }
   }

   static class HandleNonPosInteger implements TypeHandler
   {
      /**
       * NonPositiveInteger is written as integer or decimal, depending on the mapped element type
       *
       */
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         // Both locals start at zero, so a null value is written as 0.0 or 0 in whichever form the
         // mapping's element type asks for.
         double dbl= 0.0; 
         long lval = 0;
         NonPositiveInteger npiVal = null;

         if (val != null)
         {
            npiVal =  (NonPositiveInteger) val;
         }

         // if the elements are of type decimal
         if (typeMapping.getElementType().equals(Constants.XSD_DECIMAL))
         {
            if (npiVal != null)
               dbl = npiVal.doubleValue();
            writeOutDouble( val, typeMapping, dbl, dos, isSpecified );
         }
         //  if the elements are of type integer
         else
         {
            if (npiVal != null)
               lval = npiVal.longValue();
            writeOutLong( val, typeMapping, lval, dos, isSpecified );
         }
      }
   } 

   static class HandleMonth implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         // Month is represented as long value representing the time in milliseconds since 1970
         GregorianCalendar gc = null;
         // decodeMonthVal maps the month to midnight on the first day of that month in 1970 GMT.
         // For example, month 3 gives 5097600000; null or another type gives 0.
         long lval = decodeMonthVal( val );

         writeOutLong( val, typeMapping, lval, dos, isSpecified );
      }
   }

   static class HandleYear implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         GregorianCalendar dt = null;
         long lval = 0;
         if( val != null )
         {
            // Starts from the epoch in GMT and replaces only the year, giving midnight on 1
            // January of that year. Year 2005 gives 12784 days after the epoch, 1104537600000.
            dt = new GregorianCalendar();
            dt.setTimeZone( TimeZone.getTimeZone( "GMT") );
            dt.setTimeInMillis( 0 );
            dt.set( Calendar.YEAR, ( (Year)val ).getYear() );
            lval = dt.getTimeInMillis();
         }

         // The calendar is passed instead of val. It is null exactly when val is null, so a
         // missing year still reaches writeOutLong as null.
         writeOutLong( dt, typeMapping, lval, dos, isSpecified );
      }
   }

   static class HandleYearMonth implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         GregorianCalendar dt = null;
         long lval = 0;
         if( val != null )
         {
            dt = new GregorianCalendar();
            dt.setTimeZone( TimeZone.getTimeZone( "GMT") );
            dt.setTimeInMillis( 0 );
            dt.set( Calendar.YEAR, ( (YearMonth)val).getYear() );
            // Values hold 1-based months while Calendar.MONTH is 0-based, hence the minus one.
            // 2005 with month 2 gives 1 February 2005 00:00 GMT, 1107216000000.
            dt.set( Calendar.MONTH, ( (YearMonth)val).getMonth() - 1 );
            lval = dt.getTimeInMillis();
         }

         writeOutLong( dt, typeMapping, lval, dos, isSpecified );
      }
   }

   static class HandleDay implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         GregorianCalendar dt = null;
         long lval = 0;
         if( val != null )
         {
            dt = new GregorianCalendar();
            dt.setTimeZone( TimeZone.getTimeZone( "GMT") );
            dt.setTimeInMillis( 0 );
            // Only the day of month changes, so day 15 gives 15 January 1970 GMT, 14 days after
            // the epoch, 1209600000.
            dt.set( Calendar.DATE, ( (Day)val ).getDay() );
            lval = dt.getTimeInMillis();
         }

         writeOutLong( dt, typeMapping, lval, dos, isSpecified );
      }

   }

   static class HandleMonthDay implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified)
      {
         // Month 3 day 15 decodes to 15 March 1970 GMT, 73 days after the epoch, 6307200000. Null
         // or another type gives 0.
         long lval = decodeMonthDayVal( val );
         writeOutLong( val, typeMapping, lval, dos, isSpecified );
      }
   }

   static class HandleNonNegInteger implements TypeHandler
   {  
      /**
       * NonNegativeInteger is written as integer or decimal, depending on the mapped element type
       *
       */
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         // The mapping's element type, not the value's type, picks the wire form. getElementType
         // must return non-null or the equals call below throws NullPointerException.
         long lval = 0;
         double dbl = 0.0;
         NonNegativeInteger nniVal = null;

         if (val != null)
         {
            nniVal =  (NonNegativeInteger) val;
         }

         // if the elements are of type decimal
         if (typeMapping.getElementType().equals(Constants.XSD_DECIMAL))
         {
            if (nniVal != null)
               dbl = nniVal.doubleValue();
            writeOutDouble( val, typeMapping, dbl, dos, isSpecified );
         }
         // if the elements are of type integer
         else
         {
            if (nniVal != null)
               lval = nniVal.longValue();
            writeOutLong( val, typeMapping, lval, dos, isSpecified );
         }
      }

   }

   static class HandleBoolean implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         // Null is written as false and flagged as default only when the mapping has one.
         boolean bval = (val == null) ? false : ( (Boolean)val ).booleanValue();
         writeOutBoolean( val, typeMapping, bval, dos, isSpecified );
      }
   }

   static class HandleBigInteger implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         // Starts at zero, so null and any type other than BigInteger or UnsignedLong are written
         // as 0.
         BigInteger bival = new BigInteger( "0" );
         if (val instanceof BigInteger)
         {
            bival = (val == null) ? new BigInteger( "0" ) : (BigInteger)val;
         }
         else if (val instanceof UnsignedLong)
         {
            // An UnsignedLong is carried into a BigInteger through its text form.
            bival = (val == null) ? new BigInteger( "0" ) : new BigInteger( "" + (UnsignedLong)val );
         }

         // A decimal element type writes doubleValue; any other writes longValue, which keeps only
         // the low 64 bits. An unsignedLong of 18446744073709551615 is therefore written as -1.
         if( typeMapping.getElementType().equals( Constants.XSD_DECIMAL ) )
         {
            writeOutDouble( val, typeMapping, bival.doubleValue(), dos, isSpecified );
         }
         else
         {
            writeOutLong( val, typeMapping, bival.longValue(), dos, isSpecified );
         }
      }
   }

   static class HandleInteger implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         long lval = 0;

         // Accepts Integer or BigInteger. Null and any other type are written as 0, and
         // BigInteger.longValue keeps only the low 64 bits.
         if (val != null)
         {
            if (val instanceof Integer)
            {
               lval = ( (Integer) val ).longValue();
            }
            else if (val instanceof BigInteger)
            {
               lval = ( (BigInteger) val).longValue();
            }
         }

         writeOutLong( val, typeMapping, lval, dos, isSpecified );
      }
   }

   static class HandleLong implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         long lval = 0;
         // Registered for xsd:long but also takes UnsignedInt. Because instanceof is false for
         // null, a null val skips both branches and stays 0; other types do too.
         if (val instanceof Long)
         {
            lval = (val == null) ? 0 : ( (Long)val ).longValue();
         }
         else if (val instanceof UnsignedInt)
         {
            lval = (val == null) ? 0 : ( (UnsignedInt)val ).longValue();
         }

         writeOutLong( val, typeMapping, lval, dos, isSpecified );
      }
   }

   static class HandleUnsignedInteger implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         // Null gives 0; a value that is not an UnsignedInt throws ClassCastException.
         long lval = (val == null) ? 0 : ( (UnsignedInt)val ).longValue();

         writeOutLong( val, typeMapping, lval, dos, isSpecified );
      }
   }

   static class HandleDate implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         // decodeDateVal accepts a calendar, a Date or yyyy-MM-dd text. Text that fails to parse
         // and unsupported types give 0.
         long lval = decodeDateVal( val );

         writeOutLong( val, typeMapping, lval, dos, isSpecified );
      }

   }

   static class HandleDuration implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         GregorianCalendar dt = null;
         long lval = 0;

         // A fresh GMT calendar at the epoch is the base, and each field is then replaced. The
         // calendar is lenient by default, so out-of-range fields roll over: 30 hours becomes one
         // day and six hours.
         if (val != null)
         {
            dt = new GregorianCalendar();
            dt.setTimeZone( TimeZone.getTimeZone( "GMT") );
            dt.setTimeInMillis( 0 );

            // For a long element type the duration becomes a length in milliseconds. Years are
            // offset from 1970 and days from day 1, so zero fields leave the epoch untouched.
            // P1DT2H sets DATE 2 and HOUR 2, giving 93600000, and the negative form gives
            // -93600000.
            if( typeMapping.getElementType().equals( Constants.XSD_LONG ) )
            {
               Duration durVal = (Duration)val;
               dt.set( Calendar.YEAR, durVal.getYears() + 1970 );
               dt.set( Calendar.MONTH, durVal.getMonths() );
               dt.set( Calendar.DATE, durVal.getDays() + 1 );
               dt.set( Calendar.HOUR_OF_DAY, durVal.getHours() );
               dt.set( Calendar.MINUTE, durVal.getMinutes() );
               dt.set(Calendar.SECOND, (int)durVal.getSeconds());
               // Fractional seconds are split off: 1.5 seconds sets SECOND 1 and MILLISECOND
               // round(1500 - 1000) = 500.
               int ms =
                     (int)Math.round( durVal.getSeconds()*1000
                           - (int)durVal.getSeconds()*1000);
               dt.set(Calendar.MILLISECOND, ms );
               if (durVal.isNegative())
                  lval = 0 - dt.getTimeInMillis();
               else
                  lval = dt.getTimeInMillis();
            }
            else
            {
               // For other element types the duration's years, months and days are placed directly
               // as a calendar year, month and day. The result is the instant of that date, not a
               // length from the epoch, and the sign is not applied.
               Duration durVal = (Duration) val;
               dt.set( Calendar.YEAR, durVal.getYears() );
               dt.set( Calendar.MONTH, durVal.getMonths() - 1 );
               dt.set( Calendar.DATE, durVal.getDays() );
               dt.set( Calendar.HOUR_OF_DAY, durVal.getHours() );
               dt.set( Calendar.MINUTE, durVal.getMinutes() );
               dt.set( Calendar.SECOND, (int)durVal.getSeconds() );
               // Here the millisecond part is truncated instead of rounded as in the long branch;
               // both give 500 for 1.5 seconds.
               int ms =
                     (int)( durVal.getSeconds() * 1000
                           - (int)durVal.getSeconds() * 1000 );
               dt.set( Calendar.MILLISECOND, ms );
               lval = dt.getTimeInMillis();
            }
         }

         // dt is null exactly when val is null, so writeOutLong can still tell that the value was
         // missing.
         writeOutLong( dt, typeMapping, lval, dos, isSpecified );
      }

   }

   static class HandleTime implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         // decodeTimeVal gives milliseconds after midnight on 1 January 1970 GMT for text and Time
         // values. For a calendar or Date it keeps the full instant, date included.
         long lval = decodeTimeVal( val );
         writeOutLong( val, typeMapping, lval, dos, isSpecified );
      }
   }

   static class HandleDateTime implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         // decodeDateTimeVal takes only a calendar or dateTime text. A Date object gives 0 here,
         // unlike in the date and time handlers.
         long lval = decodeDateTimeVal( val );

         writeOutLong( val, typeMapping, lval, dos, isSpecified );
      }
   }

   static class HandleByte implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         // The byte is sign-extended to int, so -1 stays -1 and is not written as 255.
         byte bVal = (val == null) ? 0 : ( (Byte)val ).byteValue();

         writeOutInt( val, typeMapping, bVal, dos, isSpecified );
      }
   }

   static class HandleBin implements TypeHandler
   {
      public void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         boolean useDefaultField = false;

         // The value must already be a byte array; any other type throws ClassCastException.
         byte[] bval = (val == null) ? null : ( (byte[])val );

         if( typeMapping.hasDefault() )
         {
            if( (val == null) || ( ( bval.length == 1 ) && typeMapping.getDefaultValue().equals( "" + bval[0] ) ) )
            {
               useDefaultField = true;
            }
         }

         // Unlike the scalar helpers, the blob is written here directly. The call passes whether a
         // default exists, whether to use it, isSpecified and the bytes, which may be null.
         dos.writeBlob( typeMapping.hasDefault(), useDefaultField, isSpecified, bval );
      }
   }

   static class HandleStringArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         // Enumerated strings are written as their index in the mapping's enumeration, as an int
         // array, instead of as text.
         if( ! typeMapping.isEnumeration() )
         {
            String[] outArray = new String[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();
               String val = null;

               // String concatenation turns a null element into the text "null" and any other
               // object into its toString.
               val = "" + obj;

               outArray[ind++] = val;
            }

            // String arrays pass true as the specified flag, whatever isSpecified holds; the
            // enumeration branch below does the same.
            dos.writeStringArray( true, outArray );
         }
         else
         {
            int[] outArray = new int[size];
            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               String val = "" + iter.next();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( true, outArray );
         }
      }
   }

   static class HandleIntArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         // size fixes the output length up front and ind fills it in iteration order, so the
         // written array keeps the list's length and order.
         int size = elems.size();
         int ind = 0;

         if( ! typeMapping.isEnumeration() )
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();
               int val = 0;

               // Integers and numeric strings are accepted. A string that is not a valid int
               // throws NumberFormatException, and null or any other type is written as 0.
               if( obj instanceof Integer )
               {
                  val = ( (Integer)obj ).intValue();
               }
               else if( obj instanceof String )
               {
                  val = Integer.parseInt( (String)obj );
               }

               outArray[ind++] = val;
            }

            dos.writeIntArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // In the enumeration case every element must be an Integer. Its decimal text, such
               // as "7", is the key passed to getEnumIndexForString.
               String val = "" + ( (Integer)iter.next() ).intValue();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleUnsByteArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;

         if( ! typeMapping.isEnumeration() )
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();
               int val = 0;

               // Same shape as the int array: UnsignedByte values and numeric strings become ints,
               // and anything else becomes 0.
               if( obj instanceof UnsignedByte )
               {
                  val = ( (UnsignedByte)obj ).intValue();
               }
               else if( obj instanceof String )
               {
                  val = Integer.parseInt( (String)obj );
               }

               outArray[ind++] = val;
            }

            dos.writeIntArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];
            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // Enumeration elements must be UnsignedByte; the lookup key is the decimal text of
               // the int value.
               String val = "" + ( (UnsignedByte)iter.next() ).intValue();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleUnsShortArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();
               int val = 0;

               // UnsignedShort values and numeric strings become ints; null and other types become
               // 0.
               if( obj instanceof UnsignedShort )
               {
                  val = ( (UnsignedShort)obj ).intValue();
               }
               else if( obj instanceof String )
               {
                  val = Integer.parseInt( (String)obj );
               }

               outArray[ind++] = val;
            }

            dos.writeIntArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // Enumeration elements must be UnsignedShort; a different type throws
               // ClassCastException.
               String val = "" + ( (UnsignedShort)iter.next() ).intValue();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleShortArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();
               int val = 0;

               if( obj instanceof Short )
               {
                  val = ( (Short)obj ).shortValue();
               }
               else if( obj instanceof String )
               {
                  // Strings are parsed as short, so text outside -32768..32767 throws
                  // NumberFormatException before it is widened into the int array.
                  val = Short.parseShort( (String)obj );
               }
               outArray[ind++] = val;
            }

            dos.writeIntArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               String val = "" + ( (Short)iter.next() ).shortValue();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleFloatArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;

         if( ! typeMapping.isEnumeration() )
         {
            double[] outArray = new double[size];
            Iterator iter = elems.iterator();

            while( iter.hasNext() )
            {
               // Each slot starts from the text "0.0", so null and unexpected types are written as
               // 0.0.
               String str = "0.0";
               Object obj = iter.next();
               if( obj instanceof Float )
               {
                  // Going through the float's text makes 0.1f land as the double 0.1, matching
                  // HandleFloat.
                  str = "" + ( (Float)obj ).floatValue();
               }
               else if( obj instanceof String )
               {
                  str = (String)obj;
               }

               outArray[ind++] = Double.parseDouble( str );
            }

            dos.writeDoubleArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // The enumeration key is the float's text; 1.5f looks up "1.5" and 2f looks up
               // "2.0".
               String val = "" + ( (Float)iter.next() ).floatValue();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleDoubleArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;

         if( ! typeMapping.isEnumeration() )
         {
            double[] outArray = new double[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();
               double val = 0.0;

               if( obj instanceof Double )
               {
                  val = ( (Double)obj ).doubleValue();
               }
               else if( obj instanceof String )
               {
                  val = Double.parseDouble( (String)obj );
               }

               outArray[ind++] = val;
            }

            dos.writeDoubleArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();
               int val = 0;

               // Only Double elements are looked up. Anything else, a String included, is written
               // as index 0.
               if( obj instanceof Double )
               {
                  String str = "" + ( (Double)obj ).doubleValue();
                  val = typeMapping.getEnumIndexForString( str );
               }

               outArray[ind++] = val;
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleDecimalArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {
            double[] outArray = new double[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();
               double val = 0.0;

               if( obj instanceof BigDecimal )
               {
                  // The BigDecimal's double is printed and reparsed, so the slot holds the same
                  // value as doubleValue.
                  val = Double.parseDouble( "" + ( (BigDecimal)obj ).doubleValue() );
               }
               else if( obj instanceof String )
               {
                  val = Double.parseDouble( (String)obj );
               }

               outArray[ind++] = val;
            }

            dos.writeDoubleArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();
               int val = 0;

               if( obj instanceof BigDecimal )
               {
                  // The lookup key is the text of the double, not of the BigDecimal, so 2.50 looks
                  // up "2.5". Non-BigDecimal elements are written as 0.
                  String str = "" + ( (BigDecimal)obj ).doubleValue();
                  val = typeMapping.getEnumIndexForString( str );
               }

               outArray[ind++] = val;
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleBooleanArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         int size = elems.size();
         int ind = 0;
         boolean[] outArray = new boolean[size];

         Iterator iter = elems.iterator();
         while( iter.hasNext() )
         {
            Object obj = iter.next();
            boolean val = false;

            // Enumerations are not considered here. Strings go through Boolean.parseBoolean, which
            // is true only for "true" in any letter case, so "yes" gives false; null and other
            // types give false.
            if( obj instanceof Boolean ) 
            {
               val = ( (Boolean)obj ).booleanValue();
            }
            else if( obj instanceof String )
            {
               val = Boolean.parseBoolean( (String)obj );
            }

            outArray[ind++] = val;
         }

         dos.writeBooleanArray( isSpecified, outArray );
      }
   }

   static class HandleBigIntegerArray implements ArrayTypeHandler
   {
      /**
       * Non-enumeration values are written as an array of doubles when the mapped element type is decimal,
       * otherwise as an array of longs. Enumeration values are written as an array of enumeration indexes.
       *
       */
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;

         if( ! typeMapping.isEnumeration() )
         {
            // if the elements are of type decimal
            if( typeMapping.getElementType().equals( Constants.XSD_DECIMAL ) )
            {
               double[] boxedDblArray = new double[size];

               Iterator iter = elems.iterator();
               while (iter.hasNext())
               {
                  double val = 0.0;

                  Object obj = iter.next();
                  if (obj instanceof BigInteger)
                  {
                     val = ( (BigInteger) obj).doubleValue();
                  }
                  else if( obj instanceof String )
                  {
                     // Strings are parsed as BigInteger before conversion, so text too large for a
                     // long still yields a double.
                     BigInteger bival = new BigInteger( (String)obj );

                     val =  bival.doubleValue();
                  }
                  boxedDblArray[ind++] = val;
               }
               dos.writeDoubleArray( isSpecified, boxedDblArray );
            }
            //  if the elements are of type integer
            else
            {
               long[] outArray = new long[size];

               Iterator iter = elems.iterator();
               while( iter.hasNext() )
               {
                  Object obj = iter.next();
                  long val = 0;
                  if( obj instanceof BigInteger )
                  {
                     val = ( (BigInteger)obj ).longValue();
                  }
                  else if( obj instanceof String )
                  {
                     // In this branch strings go through Long.parseLong, which throws
                     // NumberFormatException beyond the long range, while BigInteger elements are
                     // cut to their low 64 bits.
                     val = Long.parseLong( (String)obj );
                  }

                  outArray[ind++] = val;
               }
               dos.writeLongArray( isSpecified, outArray );
            }
         }

         // enumeration values are written as their index
         else
         {
            int[] outArray = new int[size];
            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {

               // Enumeration elements must be BigInteger. A null element becomes the key "null".
               String val = "" + (BigInteger)iter.next();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleUnsLongArray implements ArrayTypeHandler
   {
      /**
       * Non-enumeration values are written as an array of doubles when the mapped element type is decimal,
       * otherwise as an array of longs. Enumeration values are written as an array of enumeration indexes.
       *
       */
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {

            // if the elements are of type decimal
            if( typeMapping.getElementType().equals( Constants.XSD_DECIMAL ) )
            {
               double[] boxedDblArray = new double[size];

               Iterator iter = elems.iterator();
               while (iter.hasNext())
               {
                  Object obj = iter.next();
                  double val = 0.0;
                  if (obj instanceof UnsignedLong)
                  {
                     val = ( (UnsignedLong)obj).doubleValue();
                  }
                  else if( obj instanceof String )
                  {
                     // Decimal-branch strings are parsed directly as doubles, without going
                     // through UnsignedLong.
                     val = Double.parseDouble( (String)obj );
                  }
                  boxedDblArray[ind++] = val;
               }
               dos.writeDoubleArray( isSpecified, boxedDblArray );
            }
            //  if the elements are of type integer
            else
            {
               long[] outArray = new long[size];

               Iterator iter = elems.iterator();
               while( iter.hasNext() )
               {
                  Object obj = iter.next();
                  long val = 0;
                  if( obj instanceof UnsignedLong )
                  {
                     // UnsignedLong elements are written through their longValue; strings use
                     // Long.parseLong and throw on text that is not a long.
                     val = ( (UnsignedLong)obj ).longValue();
                  }
                  else if( obj instanceof String )
                  {
                     val = Long.parseLong( (String)obj );
                  }

                  outArray[ind++] = val;
               }

               dos.writeLongArray( isSpecified, outArray );
            }
         }

         // enumeration values are written as their index
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               int val = 0;
               Object obj = iter.next();
               // Only UnsignedLong elements get an enumeration index, keyed by their text; other
               // types are written as 0.
               if( obj instanceof UnsignedLong )
               {
                  String str = "" + (UnsignedLong)obj;
                  val = typeMapping.getEnumIndexForString( str );
               }

               outArray[ind++] = val;
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleLongArray implements ArrayTypeHandler
   {
      /**
       * Non-enumeration values are written as an array of doubles when the mapped element type is decimal,
       * otherwise as an array of longs. Enumeration values are written as an array of enumeration indexes.
       *
       */
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;

         if( ! typeMapping.isEnumeration() )
         {

            // if the elements are of type decimal
            if( typeMapping.getElementType().equals( Constants.XSD_DECIMAL ) )
            {
               double[] boxedDblArray = new double[size];

               Iterator iter = elems.iterator();
               while (iter.hasNext())
               {
                  Object obj = iter.next();
                  double val = 0.0;
                  if( obj instanceof Long )
                  {
                     val = ( (Long)obj ).longValue();
                  }
                  else if( obj instanceof String )
                  {
                     // Strings in the decimal branch are parsed as a long, as in the integer
                     // branch below.
                     val = Long.parseLong( (String)obj );
                  }
                  boxedDblArray[ind++] = val;
               }
               dos.writeDoubleArray( isSpecified, boxedDblArray );
            }
            //  if the elements are of type integer
            else
            {
               long[] outArray = new long[size];

               Iterator iter = elems.iterator();
               while( iter.hasNext() )
               {
                  Object obj = iter.next();
                  long val = 0;
                  if( obj instanceof Long )
                  {
                     val = ( (Long)obj ).longValue();
                  }
                  else if( obj instanceof String )
                  {
                     val = Long.parseLong( (String)obj );
                  }

                  outArray[ind++] = val;
               }

               dos.writeLongArray( isSpecified, outArray );
            }
         }

         // enumeration values are written as their index
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               int val = 0;

               Object obj = iter.next();
               // Only Long elements get an enumeration index, keyed by their decimal text; other
               // types are written as 0.
               if( obj instanceof Long )
               {
                  String str = "" + ( (Long)obj ).longValue();
                  val = typeMapping.getEnumIndexForString( str );
               }

               outArray[ind++] = val;
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleUnsIntArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {

            // Unsigned ints are widened into a long array, matching the long that the scalar
            // HandleUnsignedInteger writes.
            long[] outArray = new long[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();
               long val = 0;

               if( obj instanceof UnsignedInt )
               {
                  val = ( (UnsignedInt)obj ).longValue();
               }
               else if( obj instanceof String )
               {
                  // Strings are parsed as long without a range check against the unsigned int
                  // range.
                  val = Long.parseLong( (String)obj );
               }

               outArray[ind++] = val;
            }

            dos.writeLongArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               int val = 0;
               Object obj = iter.next();
               if( obj instanceof UnsignedInt )
               {
                  String str = "" + ( (UnsignedInt)obj ).longValue();
                  val = typeMapping.getEnumIndexForString( str );
               }

               outArray[ind++] = val;
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleDateArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {
            long[] outArray = new long[size];
            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();
               // Each element goes through decodeDateVal, so unparsable text or an unsupported
               // type becomes 0 for that slot only.
               outArray[ind++] = decodeDateVal( obj );
            }

            dos.writeLongArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // The enumeration is searched with the text SerializationUtil produces for the date
               // type from each element.
               String val = SerializationUtil.getValueAsString(iter.next(), Constants.XSD_DATE.getLocalPart(), null);
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleTimeArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {
            long[] outArray = new long[size];
            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();
               // decodeTimeVal turns each element into milliseconds, with 0 for anything it cannot
               // read.
               outArray[ind++] = decodeTimeVal( obj );
            }

            dos.writeLongArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // The enumeration key is the text SerializationUtil produces for the time type.
               String val = SerializationUtil.getValueAsString(iter.next(), Constants.XSD_TIME.getLocalPart(), null);
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleDateTimeArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {
            long[] outArray = new long[size];
            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();
               // decodeDateTimeVal handles calendars and dateTime text only; other types, Date
               // included, give 0.
               outArray[ind++] = decodeDateTimeVal( obj );
            }

            dos.writeLongArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // The enumeration key is the text SerializationUtil produces for the dateTime type.
               String val = SerializationUtil.getValueAsString(iter.next(), Constants.XSD_DATETIME.getLocalPart(), null);
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleDurationArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {
            long[] outArray = new long[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // Each element gets a new GMT epoch calendar, so fields set for one element cannot
               // carry into the next.
               GregorianCalendar dt = new GregorianCalendar();
               dt.setTimeZone( TimeZone.getTimeZone( "GMT") );
               dt.setTimeInMillis( 0 );
               Object obj = iter.next();
               long val = 0;
               Duration durVal = null;
               // Duration objects and duration text are accepted; null and other types leave the
               // slot at 0.
               if( obj instanceof Duration )
               {
                  durVal = (Duration)obj;
               }
               else if( obj instanceof String )
               {
                  durVal = new Duration( (String)obj );
               }

               if( durVal != null )
               {
                  // The branches mirror HandleDuration. In the long branch P2M sets MONTH 2, that
                  // is 1 March 1970, 59 days or 5097600000, so a month's length depends on which
                  // 1970 months it spans.
                  if( typeMapping.getElementType().equals( Constants.XSD_LONG ) )
                  {
                     dt.set( Calendar.YEAR, durVal.getYears() + 1970 );
                     dt.set( Calendar.MONTH, durVal.getMonths() );
                     dt.set( Calendar.DATE, durVal.getDays() + 1 );
                     dt.set( Calendar.HOUR_OF_DAY, durVal.getHours() );
                     dt.set( Calendar.MINUTE, durVal.getMinutes() );
                     dt.set(Calendar.SECOND, (int)durVal.getSeconds());
                     int ms =
                           (int)Math.round( durVal.getSeconds()*1000
                                 - (int)durVal.getSeconds()*1000);
                     dt.set(Calendar.MILLISECOND, ms );
                     if (durVal.isNegative())
                        val = 0 - dt.getTimeInMillis();
                     else
                        val = dt.getTimeInMillis();
                  }
                  else
                  {
                     dt.set( Calendar.YEAR, durVal.getYears() );
                     dt.set( Calendar.MONTH, durVal.getMonths() - 1 );
                     dt.set( Calendar.DATE, durVal.getDays() );
                     dt.set( Calendar.HOUR_OF_DAY, durVal.getHours() );
                     dt.set( Calendar.MINUTE, durVal.getMinutes() );
                     dt.set( Calendar.SECOND, (int)durVal.getSeconds() );
                     // Unlike HandleDuration's non-long branch, the millisecond part here is
                     // rounded.
                     int ms =
                           (int)Math.round( durVal.getSeconds() * 1000
                                 - (int)durVal.getSeconds() * 1000 );
                     dt.set( Calendar.MILLISECOND, ms );
                     val = dt.getTimeInMillis();
                  }
               }
               outArray[ind++] = val;
            }

            dos.writeLongArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];
            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // Enumeration elements must be Duration objects; their toString text is the lookup
               // key.
               String val = "" + ( (Duration)iter.next() ).toString();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleMonthArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {
            long[] outArray = new long[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();

               // decodeMonthVal handles Month objects and month text; other types give 0.
               outArray[ind++] = decodeMonthVal( obj );
            }

            dos.writeLongArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // Enumeration elements must be Month; a String element throws ClassCastException.
               String val = "" + ( (Month)iter.next() ).toString();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleYearArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {
            long[] outArray = new long[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // Each slot starts at the epoch, so a null or unexpected element is written as 0,
               // which is also the value for year 1970.
               GregorianCalendar dt = new GregorianCalendar();
               dt.setTimeZone( TimeZone.getTimeZone( "GMT") );
               dt.setTimeInMillis( 0 );
               Year elem = null;
               Object obj = iter.next();

               if( obj instanceof Year )
               {
                  elem = (Year)obj;
               }
               else if( obj instanceof String )
               {
                  elem = new Year( (String)obj );
               }

               if( elem != null )
               {
                  dt.set( Calendar.YEAR, elem.getYear() );
               }

               outArray[ind++] = dt.getTimeInMillis();
            }

            dos.writeLongArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // Enumeration elements must be Year objects; their toString text is the lookup key.
               String val = "" + ( (Year)iter.next() ).toString();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleMonthDayArray implements ArrayTypeHandler
   {
      /**
       * Non-enumeration month-day values are written as an array of longs (milliseconds since 1970).
       * Enumeration values are written as an array of enumeration indexes.
       *
       */
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {
            long[] outArray = new long[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // decodeMonthDayVal accepts MonthDay objects and text; null and other types give 0.
               outArray[ind++] = decodeMonthDayVal(iter.next());
            }
            dos.writeLongArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // Enumeration elements must be MonthDay; the key is their toString text.
               String val = "" + ( (MonthDay)iter.next() ).toString();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleYearMonthArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {
            long outArray[] = new long[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // A new epoch calendar per element; a null or unexpected element is written as 0,
               // the same as January 1970.
               GregorianCalendar dt = new GregorianCalendar();
               dt.setTimeZone( TimeZone.getTimeZone( "GMT") );
               dt.setTimeInMillis( 0 );
               Object obj = iter.next();
               YearMonth elem = null;

               if( obj instanceof YearMonth )
               {
                  elem = (YearMonth)obj;
               }
               else if( obj instanceof String )
               {
                  elem = new YearMonth( (String)obj );
               }

               if( elem != null )
               {
                  dt.set( Calendar.YEAR, elem.getYear() );
                  // The 1-based month becomes the 0-based calendar month, as in HandleYearMonth.
                  dt.set( Calendar.MONTH, elem.getMonth() - 1 );
               }

               outArray[ind++] = dt.getTimeInMillis();
            }
            dos.writeLongArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {

               // Enumeration elements must be YearMonth; the key is their toString text.
               String val = "" + ( (YearMonth)iter.next() ).toString();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleDayArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {
            long outArray[] = new long[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               GregorianCalendar dt = new GregorianCalendar();
               dt.setTimeZone( TimeZone.getTimeZone( "GMT") );
               dt.setTimeInMillis( 0 );
               Day elem = null;
               Object obj = iter.next();

               if( obj instanceof Day )
               {
                  elem = (Day)obj;
               }
               else if( obj instanceof String )
               {
                  elem = new Day( (String)obj );
               }

               if( elem != null )
               {
                  // Only the day of month moves: day 3 gives 2 days after the epoch, 172800000. A
                  // missing element stays 0, the same as day 1.
                  dt.set( Calendar.DATE, elem.getDay() );
               }

               outArray[ind++] = dt.getTimeInMillis();
            }
            dos.writeLongArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {

               // Enumeration elements must be Day; a null element gives the key "null".
               String val = "" + ( (Day)iter.next() );
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleNonNegIntegerArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {
            // NonNegativeInteger is written as integer or decimal, depending on the mapped element type

            // If the elements are of type decimal
            if (typeMapping.getElementType().equals(Constants.XSD_DECIMAL))
            {
               double[] boxedDblArray = new double[size];

               Iterator iter = elems.iterator();
               while (iter.hasNext())
               {
                  double val = 0.0;
                  Object obj = iter.next();
                  NonNegativeInteger nniVal = null;

                  if( obj instanceof NonNegativeInteger )
                  {
                     NonNegativeInteger elem = (NonNegativeInteger)obj;
                     if( elem != null )
                     {
                        nniVal = elem;
                     }
                  }
                  else if( obj instanceof String )
                  {
                     // Strings are parsed as NonNegativeInteger in this decimal branch but with
                     // Long.parseLong in the integer branch below.
                     nniVal = new NonNegativeInteger( (String)obj );
                  }

                  if( nniVal != null )
                  {
                     val = nniVal.doubleValue();
                  }

                  boxedDblArray[ind++] = val;
               }
               dos.writeDoubleArray( isSpecified, boxedDblArray );
            }
            //  If the elements are of type integer
            else
            {
               long[] outArray = new long[size];

               Iterator iter = elems.iterator();
               while( iter.hasNext() )
               {
                  long val = 0;
                  Object obj = iter.next();
                  if( obj instanceof NonNegativeInteger )
                  {
                     val = ( (NonNegativeInteger)obj ).longValue();
                  }
                  else if( obj instanceof String )
                  {
                     val = Long.parseLong( (String)obj );
                  }

                  outArray[ind++] = val;
               }

               dos.writeLongArray( isSpecified, outArray );
            }
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {

               // Enumeration elements must be NonNegativeInteger; the key is their text.
               String val = "" + (NonNegativeInteger)iter.next();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleNonPosIntegerArray implements ArrayTypeHandler
   {

      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;

         if( ! typeMapping.isEnumeration() )
         {
            // NonPositiveInteger is written as integer or decimal, depending on the mapped element type
            // If the elements are of type decimal
            if( typeMapping.getElementType().equals( Constants.XSD_DECIMAL ) )
            {
               double[] boxedDblArray = new double[size];
               Iterator iter = elems.iterator();
               while( iter.hasNext() )
               {
                  double val = 0.0;
                  NonPositiveInteger npiVal = null;
                  Object obj = iter.next();

                  if( obj instanceof NonPositiveInteger )
                  {
                     NonPositiveInteger elem = (NonPositiveInteger)obj;
                     if (elem != null)
                     {
                        npiVal =  elem;
                     }
                  }
                  else if( obj instanceof String )
                  {
                     // Both branches parse strings through NonPositiveInteger, so text is read the
                     // same way whichever form is written.
                     npiVal = new NonPositiveInteger( (String)obj );
                  }

                  if( npiVal != null )
                     val = npiVal.doubleValue();
                  boxedDblArray[ind++] = val;
               }
               dos.writeDoubleArray( isSpecified, boxedDblArray );
            }
            //  If the elements are of type integer

            else
            {
               long[] outArray = new long[size];

               Iterator iter = elems.iterator();

               while( iter.hasNext() )
               {
                  long val = 0;
                  NonPositiveInteger npiVal = null;
                  Object obj = iter.next();
                  if( obj instanceof NonPositiveInteger )
                  {
                     NonPositiveInteger elem = (NonPositiveInteger)obj;
                     if( elem != null )
                     {
                        npiVal =  elem;
                     }
                  }
                  else if( obj instanceof String )
                  {
                     npiVal = new NonPositiveInteger( (String)obj );
                  }

                  if( npiVal != null )
                  {
                     val = npiVal.longValue();
                  }

                  outArray[ind++] = val;
               }

               dos.writeLongArray( isSpecified, outArray );
            }
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // Enumeration elements must be NonPositiveInteger; the key is their toString text.
               String val = "" + ( (NonPositiveInteger)iter.next() ).toString();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleByteArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException
      {
         int size = elems.size();
         int ind = 0;
         if( ! typeMapping.isEnumeration() )
         {
            int[] outArray = new int[size];
            Iterator iter = elems.iterator();

            while( iter.hasNext() )
            {
               // Every element must be a Byte; a null element throws NullPointerException and a
               // string throws ClassCastException. The byte is sign-extended into the int slot.
               byte val = ( (Byte)iter.next() ).byteValue();
               outArray[ind++] = val;
            }

            dos.writeIntArray( isSpecified, outArray );
         }
         else
         {
            int[] outArray = new int[size];

            Iterator iter = elems.iterator();
            while( iter.hasNext() )
            {
               // The enumeration key is the byte's signed decimal text, so -1 looks up "-1".
               String val = "" + ( (Byte)iter.next() ).byteValue();
               outArray[ind++] = typeMapping.getEnumIndexForString( val );
            }

            dos.writeIntArray( isSpecified, outArray );
         }
      }
   }

   static class HandleBinArray implements ArrayTypeHandler
   {
      public void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
      {
         int size = elems.size();
         int ind = 0;
         byte[][] outArray = new byte[size][];

         Iterator iter = elems.iterator();
         while( iter.hasNext() )
         {
            // Elements must be byte arrays and are stored without copying; a null element becomes
            // a null slot. Enumerations are not considered.
            byte[] val = (byte[])iter.next();
            outArray[ind++] = val;
         }

         dos.writeBlobArray( isSpecified, outArray );
      }
   }

   /**
    * Writes an int value; the default value is flagged when the mapping has a default
    * and the value is null or equal to that default.
    */
   private static void writeOutInt( Object val, TypeMapping tpm, int iVal, DataOutputStream dos, boolean isSpecified )
   {
      boolean useDefaultValue = false;

      if( tpm.hasDefault() )
      {
         // The comparison is by text, so a default of "7" matches iVal 7 but "07" does not. A null
         // val sets the flag even though iVal is then 0.
         if( (val == null) || ( tpm.getDefaultValue().equals( "" + iVal ) ) )
         {
            useDefaultValue = true;
         }
      }

      dos.writeInt( tpm.hasDefault(), useDefaultValue, isSpecified, iVal );
   }

   private static void writeOutLong( Object val, TypeMapping tpm, long lVal, DataOutputStream dos, boolean isSpecified )
   {
      boolean useDefaultValue = false;

      if( tpm.hasDefault() )
      {
         // Unlike writeOutInt, the default is compared with the text of the original object, not
         // with lVal: an Integer 5 compares as "5", and callers that pass a calendar have the
         // calendar's text compared.
         if( (val == null) || ( tpm.getDefaultValue().equals( "" + val ) ) )
         {
            useDefaultValue = true;
         }
      }

      dos.writeLong( tpm.hasDefault(), useDefaultValue, isSpecified, lVal );
   }

   private static void writeOutString( Object val, TypeMapping tpm, String sVal, DataOutputStream dos, boolean isSpecified )
   {
      boolean useDefaultValue = false;

      if( tpm.hasDefault() )
      {
         // The comparison is on the exact text, so letter case and surrounding spaces matter. A
         // null val sets the flag, and sVal is then null too.
         if( (val == null) || ( tpm.getDefaultValue().equals( sVal ) ) )
         {
            useDefaultValue = true;
         }
      }

      dos.writeString( tpm.hasDefault(), useDefaultValue, isSpecified, sVal );
   }

   /**
    * The double from each caller is boxed into dVal, whose text is used for the default
    * comparison.
    */
   private static void writeOutDouble( Object val, TypeMapping tpm, Double dVal, DataOutputStream dos, boolean isSpecified )
   {
      boolean useDefaultValue = false;

      if( ( tpm != null ) && ( tpm.hasDefault() ) )
      {
         // A whole number prints with a fraction: 2.0 gives "2.0" and does not match a default of
         // "2".
         if( (val == null) || ( tpm.getDefaultValue().equals( "" + dVal ) ) )
         {
            useDefaultValue = true;
         }
      }

      dos.writeDouble( tpm.hasDefault(), useDefaultValue, isSpecified, dVal );
   }

   private static void writeOutBoolean( Object val, TypeMapping tpm, boolean bVal, DataOutputStream dos, boolean isSpecified )
   {
      boolean useDefaultValue = false;

      if( tpm.hasDefault() )
      {
         // The comparison uses val's text, so a Boolean true matches a default of "true" but not
         // "1".
         if( (val == null) || ( tpm.getDefaultValue().equals( "" + val ) ) )
         {
            useDefaultValue = true;
         }
      }

      dos.writeBoolean( tpm.hasDefault(), useDefaultValue, isSpecified, bVal );
   }

   /**
    * Parses with a shared date format under the format's lock; DecompactorHandlers parses
    * through it too.
    */
   static Date parseText( DateFormat fmt, String text ) throws ParseException
   {
      synchronized( fmt )
      {
         return fmt.parse( text );
      }
   }

   /**
    * Converts a time value to epoch milliseconds. Null, unsupported types and text that fails to
    * parse all give 0, because parse errors are caught and leave gc null.
    */
   private static long decodeTimeVal( Object val )
   {
      long lval = 0;
      GregorianCalendar gc = null;

      if( val instanceof GregorianCalendar )
      {
         gc = (GregorianCalendar)val;
         // The caller's calendar has its zone set to GMT in place. The instant it holds, and so
         // the returned milliseconds, stay the same.
         gc.setTimeZone( TimeZone.getTimeZone( "GMT") );
      }
      else if( val instanceof Date )
      {
         Date dt = (Date)val;
         gc = new GregorianCalendar();
         gc.setTime( dt );
      }
      else if( val instanceof String )
      {
         try
         {
            // Text is read in GMT with the HH:mm:ss.SSS'Z' pattern: "10:30:00.000Z" gives
            // 37800000, while text without the fraction digits fails and gives 0.
            Date dt = parseText( _timeFormat, (String)val );
            gc = new GregorianCalendar();
            gc.setTime( dt );
         }
         catch( Exception exc )
         {
         }
      }
      else if( val instanceof Time )
      {
         Time tm = (Time)val;
         try
         {
            // A Time is rendered to text and reparsed with the same pattern; if its text does not
            // match, the result is 0.
            Date dt = parseText( _timeFormat, tm.toString() );
            gc = new GregorianCalendar();
            gc.setTime( dt );
         }
         catch( Exception exc )
         {
         }
      }

      if( gc != null )
         lval = gc.getTimeInMillis();

      return lval;
   }

   /**
    * Package-visible so other classes here can reuse it. "2005-01-01" parses in GMT to
    * 1104537600000; null, unsupported types and unparsable text give 0.
    */
   static long decodeDateVal( Object val )
   {
      long lval = 0;
      GregorianCalendar gc = null;

      if( val instanceof GregorianCalendar )
      {
         // A calendar is used as given, whatever its zone, since only its instant is read.
         gc = (GregorianCalendar)val;
      }
      else if( val instanceof String )
      {
         try
         {
            Date dt = parseText( _dateFormat, (String)val );
            gc = new GregorianCalendar();
            gc.setTime( dt );
         }
         catch( Exception exc )
         {
         }
      }
      else if( val instanceof Date )
      {
         // A Date gives its own millisecond value; the time of day is kept, not cut to midnight.
         Date dt = (Date)val;
         gc = new GregorianCalendar();
         gc.setTime( dt );
      }

      if( gc != null )
         lval = gc.getTimeInMillis();

      return lval;
   }

   /**
    * Only a calendar or dateTime text produce a value; anything else, Date included, gives 0.
    */
   private static long decodeDateTimeVal( Object val )
   {
      long lval = 0;

      if( val instanceof GregorianCalendar )
      {
         GregorianCalendar gc = (GregorianCalendar)val;
         lval = gc.getTimeInMillis();
      }
      else if( val instanceof String )
      {
         try
         {
            // The pattern needs fraction digits and a trailing Z: "1970-01-01T00:00:01.500Z" gives
            // 1500, while "1970-01-01T00:00:01Z" fails to parse and gives 0.
            Date dt = parseText( _dateTimeFormat, (String)val );
            lval = dt.getTime();
         }
         catch( Exception exc )
         {
         }
      }

      return lval;
   }

   /**
    * Maps a Month or month text to midnight on the first of that month in 1970 GMT; other input
    * gives 0.
    */
   private static long decodeMonthVal( Object val )
   {
      long lval = 0;
      Month elem = null;
      if( val instanceof Month )
      {
         elem = (Month)val;
      }
      else if( val instanceof String )
      {
         elem = new Month( (String)val );
      }

      if( elem != null )
      {
         GregorianCalendar gc = new GregorianCalendar();

         gc.setTimeZone( TimeZone.getTimeZone( "GMT") );
         gc.setTimeInMillis( 0 );
         // Month 3 gives MONTH 2, that is 1 March 1970 GMT, 59 days after the epoch, 5097600000.
         gc.set( Calendar.MONTH, elem.getMonth() - 1 );

         lval = gc.getTimeInMillis();
      }

      return lval;
   }

   /**
    * Maps a MonthDay or its text to midnight on that day in 1970 GMT; other input gives 0.
    */
   private static long decodeMonthDayVal( Object val )
   {
      long lval = 0;
      MonthDay elem = null;

      if( val instanceof MonthDay )
      {
         elem = (MonthDay)val;
      }
      else if( val instanceof String )
      {
         elem = new MonthDay( (String)val );
      }

      if( elem != null )
      {
         GregorianCalendar gc = new GregorianCalendar();

         gc.setTimeZone( TimeZone.getTimeZone( "GMT") );
         gc.setTimeInMillis( 0 );
         // Month is set before day, so with the lenient calendar a day past the month's end rolls
         // forward: month 2 day 30 gives 2 March 1970.
         gc.set( Calendar.MONTH, elem.getMonth() - 1 );
         gc.set( Calendar.DATE, elem.getDay() );

         lval = gc.getTimeInMillis();
      }

      return lval;
   }


   /**
    * Contract for scalar handlers. val may be null; the handler converts it, the writeOut helper
    * decides the default flag, and exactly one value is written to dos.
    */
   public  interface TypeHandler
   {
      void handle( Object val, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified );
   }

   /**
    * Contract for array handlers. The list must be non-null, its size sets the output length, and
    * the whole list is written in one stream call.
    */
   public interface ArrayTypeHandler
   {
      void handle( List elems, TypeMapping typeMapping, DataOutputStream dos, boolean isSpecified )
            throws TransformerException;
   }

   DataOutputStream _resultDos = null;
   HashMap _valuesLookup = null;

}
