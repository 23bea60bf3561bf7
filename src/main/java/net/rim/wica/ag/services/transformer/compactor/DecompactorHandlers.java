/*
 * Rebuilds Java values for XML Schema simple types from a compact binary DataInputStream, with one
 * handler per family of types. Two static maps are filled once when the class loads. Each maps an
 * XSD type's local name to a handler object, one map for single values and one for arrays; callers
 * look up a handler and call handle with the stream, two TypeMappings and a flag. The first
 * mapping decides what is read (enumeration index, default, element type). The second decides the
 * shape of the result, such as joining an array into a space-separated list or normalizing
 * whitespace. Date-like values travel as millisecond counts and are rebuilt through GMT calendars,
 * and parse or number failures end in reportError, which logs and throws.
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
import java.util.Map;
import java.util.TimeZone;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.Base64;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.TypeMapping;

import org.apache.axis.types.Day;
import org.apache.axis.types.Duration;
import org.apache.axis.types.Month;
import org.apache.axis.types.MonthDay;
import org.apache.axis.types.NonNegativeInteger;
import org.apache.axis.types.NonPositiveInteger;
import org.apache.axis.types.Year;
import org.apache.axis.types.YearMonth;
import org.apache.commons.logging.Log;

public class DecompactorHandlers
{
    /** The compactor logger. */
    private static final Log  _logger                    = LogFactory.getLog(DecompactorHandlers.class);

    /** The inbound client formats of calendar/date/time. */
    private static final DateFormat _dateFormat      = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats dateTime enumeration entries and list items as text such as
     * 1970-01-01T00:00:00.000Z. The trailing Z is a literal, and the GMT zone set in the static
     * block below is what makes that literal correct.
     */
    private static final DateFormat _dateTimeFormat  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Used for time enumeration entries and list items. Because the zone is set to GMT below,
     * 37800000 ms formats as 10:30:00.000Z and the date part is dropped.
     */
    private static final DateFormat _timeFormat      = new SimpleDateFormat("HH:mm:ss.SSS'Z'");
    /**
     * Parses schema default values and some enumeration entries for date-like types. Unlike the
     * three formats above, it is never given a zone, so the pattern letter Z must carry the
     * offset: 1970-01-01T00:00:00.+0000 parses to 0 ms.
     */
    private static       DateFormat _defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.Z");

    static {
        // Fixing these formats to GMT keeps the text and millisecond forms independent of the
        // host. With it, 0 ms formats as 1970-01-01 whatever the server's default zone is.
        _dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        _dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        _timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private static String formatDate(DateFormat fmt, Date date)
    {
        synchronized (fmt) {
            return fmt.format(date);
        }
    }


    /**
     * Maps an XSD type's local name, such as int, to the SimpleTypeHandler that decodes one value
     * of that type. Keys ignore the namespace. One handler object can serve several keys because
     * the handlers keep no state between calls.
     */
    static Map simpleDecompactingHandlers = new HashMap();

    /**
     * Keyed the same way as simpleDecompactingHandlers, but holding ArrayTypeHandler instances for
     * repeated fields; a type absent here has no array decoder.
     */
    static Map arrayDecompactingHandlers = new HashMap();


    static {
        // All string-like XSD types share this one handler. It reads text or an enumeration index
        // and applies the normalizedString or token whitespace rules when the target mapping asks
        // for them.
        SimpleTypeHandler hd = new HandleString();

        simpleDecompactingHandlers.put(Constants.XSD_STRING.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_NORMALIZEDSTRING.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_ANYSIMPLETYPE.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_ANYTYPE.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_ANY.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_ANYURI.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_TOKEN.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_NMTOKEN.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_NAME.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_QNAME.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_NCNAME.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_LANGUAGE.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_ID.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_NOTATION.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_NMTOKEN.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_NMTOKENS.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_ENTITIES.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_ENTITY.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_IDREFS.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_IDREF.getLocalPart(), hd);

        // unsignedShort and unsignedByte both fit in a Java int, so they reuse the int decoder.
        hd = new HandleInt();
        simpleDecompactingHandlers.put(Constants.XSD_INT.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_UNSIGNEDSHORT.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_UNSIGNEDBYTE.getLocalPart(), hd);

        // integer and unsignedLong can exceed the long range, so they are returned as BigInteger
        // even though the stream value is a long or a double.
        hd = new HandleBigInt();
        simpleDecompactingHandlers.put(Constants.XSD_INTEGER.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_UNSIGNEDLONG.getLocalPart(), hd);

        // unsignedInt reaches 4294967295, above Integer.MAX_VALUE, so it is read and returned as a
        // long.
        hd = new HandleLong();
        simpleDecompactingHandlers.put(Constants.XSD_UNSIGNEDINT.getLocalPart(), hd);

        hd = new HandleNonNegativeInt();
        simpleDecompactingHandlers.put(Constants.XSD_POSITIVEINTEGER.getLocalPart(), hd);

        // negativeInteger shares the nonPositiveInteger decoder, so both produce an Axis
        // NonPositiveInteger.
        hd = new HandleNonPosInt();
        simpleDecompactingHandlers.put(Constants.XSD_NEGATIVEINTEGER.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_NONPOSITIVEINTEGER.getLocalPart(), hd);

        // HashMap keeps the last put for a key, so positiveInteger ends up mapped to this second
        // HandleNonNegativeInt instance; both instances behave the same.
        hd = new HandleNonNegativeInt();
        simpleDecompactingHandlers.put(Constants.XSD_POSITIVEINTEGER.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_NONNEGATIVEINTEGER.getLocalPart(), hd);

        // Each of the date-part handlers registered below reads a millisecond count and keeps only
        // the calendar fields its type needs.
        hd = new HandleYearMonth();
        simpleDecompactingHandlers.put(Constants.XSD_YEARMONTH.getLocalPart(), hd);

        hd = new HandleMonthDay();
        simpleDecompactingHandlers.put(Constants.XSD_MONTHDAY.getLocalPart(), hd);

        hd = new HandleYear();
        simpleDecompactingHandlers.put(Constants.XSD_YEAR.getLocalPart(), hd);

        hd = new HandleMonth();
        simpleDecompactingHandlers.put(Constants.XSD_MONTH.getLocalPart(), hd);

        hd = new HandleDay();
        simpleDecompactingHandlers.put(Constants.XSD_DAY.getLocalPart(), hd);

        hd = new HandleShort();
        simpleDecompactingHandlers.put(Constants.XSD_SHORT.getLocalPart(), hd);

        hd = new HandleFloat();
        simpleDecompactingHandlers.put(Constants.XSD_FLOAT.getLocalPart(), hd);

        hd = new HandleDouble();
        simpleDecompactingHandlers.put(Constants.XSD_DOUBLE.getLocalPart(), hd);

        hd = new HandleDecimal();
        simpleDecompactingHandlers.put(Constants.XSD_DECIMAL.getLocalPart(), hd);

        hd = new HandleBoolean();
        simpleDecompactingHandlers.put(Constants.XSD_BOOLEAN.getLocalPart(), hd);

        hd = new HandleLong();
        simpleDecompactingHandlers.put(Constants.XSD_LONG.getLocalPart(), hd);

        hd = new HandleDate();
        simpleDecompactingHandlers.put(Constants.XSD_DATE.getLocalPart(), hd);

        hd = new HandleDuration();
        simpleDecompactingHandlers.put(Constants.XSD_DURATION.getLocalPart(), hd);

        hd = new HandleDateTime();
        simpleDecompactingHandlers.put(Constants.XSD_DATETIME.getLocalPart(), hd);

        // The timeInstant keys from the 1999 and 2000 schema constants decode exactly like time.
        hd = new HandleTime();
        simpleDecompactingHandlers.put(Constants.XSD_TIME.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_TIMEINSTANT1999.getLocalPart(), hd);
        simpleDecompactingHandlers.put(Constants.XSD_TIMEINSTANT2000.getLocalPart(), hd);

        hd = new HandleByte();
        simpleDecompactingHandlers.put(Constants.XSD_BYTE.getLocalPart(), hd);

        // hexBinary is returned as the raw byte array, whereas base64Binary below is returned
        // already encoded as a String.
        hd = new HandleHexBinary();
        simpleDecompactingHandlers.put(Constants.XSD_HEXBIN.getLocalPart(), hd);

        hd = new HandleBase64Binary();
        simpleDecompactingHandlers.put(Constants.XSD_BASE64.getLocalPart(), hd);


        // The array handlers follow the simple ones type by type. Most of them return a single
        // space-separated String instead of an array when the target mapping is a list.
        ArrayTypeHandler ahd = new HandleStringArray();

        arrayDecompactingHandlers.put(Constants.XSD_STRING.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_NORMALIZEDSTRING.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_ANYSIMPLETYPE.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_ANYTYPE.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_ANY.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_ANYURI.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_TOKEN.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_NAME.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_QNAME.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_NCNAME.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_LANGUAGE.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_ID.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_NOTATION.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_NMTOKEN.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_NMTOKENS.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_ENTITY.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_ENTITIES.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_IDREF.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_IDREFS.getLocalPart(), ahd);

        ahd = new HandleIntArray();
        arrayDecompactingHandlers.put(Constants.XSD_INT.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_UNSIGNEDBYTE.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_UNSIGNEDSHORT.getLocalPart(), ahd);

        ahd = new HandleShortArray();
        arrayDecompactingHandlers.put(Constants.XSD_SHORT.getLocalPart(), ahd);

        // unsignedInt arrays travel as longs, for the same range reason as the single value.
        ahd = new HandleLongArray();
        arrayDecompactingHandlers.put(Constants.XSD_LONG.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_UNSIGNEDINT.getLocalPart(), ahd);

        ahd = new HandleBigIntegerArray();
        arrayDecompactingHandlers.put(Constants.XSD_INTEGER.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_UNSIGNEDLONG.getLocalPart(), ahd);

        ahd = new HandleFloatArray();
        arrayDecompactingHandlers.put(Constants.XSD_FLOAT.getLocalPart(), ahd);

        ahd = new HandleDoubleArray();
        arrayDecompactingHandlers.put(Constants.XSD_DOUBLE.getLocalPart(), ahd);

        ahd = new HandleDecimalArray();
        arrayDecompactingHandlers.put(Constants.XSD_DECIMAL.getLocalPart(), ahd);

        ahd = new HandleBooleanArray();
        arrayDecompactingHandlers.put(Constants.XSD_BOOLEAN.getLocalPart(), ahd);

        ahd = new HandleDateArray();
        arrayDecompactingHandlers.put(Constants.XSD_DATE.getLocalPart(), ahd);

        ahd = new HandleTimeArray();
        arrayDecompactingHandlers.put(Constants.XSD_TIME.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_TIMEINSTANT1999.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_TIMEINSTANT2000.getLocalPart(), ahd);

        ahd = new HandleDateTimeArray();
        arrayDecompactingHandlers.put(Constants.XSD_DATETIME.getLocalPart(), ahd);

        ahd = new HandleDurationArray();
        arrayDecompactingHandlers.put(Constants.XSD_DURATION.getLocalPart(), ahd);

        ahd = new HandleByteArray();
        arrayDecompactingHandlers.put(Constants.XSD_BYTE.getLocalPart(), ahd);

        ahd = new HandleNonNegIntegerArray();
        arrayDecompactingHandlers.put(Constants.XSD_POSITIVEINTEGER.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_NONNEGATIVEINTEGER.getLocalPart(), ahd);

        ahd = new HandleNonPosIntegerArray();
        arrayDecompactingHandlers.put(Constants.XSD_NEGATIVEINTEGER.getLocalPart(), ahd);
        arrayDecompactingHandlers.put(Constants.XSD_NONPOSITIVEINTEGER.getLocalPart(), ahd);

        ahd = new HandleMonthArray();
        arrayDecompactingHandlers.put(Constants.XSD_MONTH.getLocalPart(), ahd);

        ahd = new HandleYearArray();
        arrayDecompactingHandlers.put(Constants.XSD_YEAR.getLocalPart(), ahd);

        ahd = new HandleYearMonthArray();
        arrayDecompactingHandlers.put(Constants.XSD_YEARMONTH.getLocalPart(), ahd);

        ahd = new HandleDayArray();
        arrayDecompactingHandlers.put(Constants.XSD_DAY.getLocalPart(), ahd);

        ahd = new HandleMonthDayArray();
        arrayDecompactingHandlers.put(Constants.XSD_MONTHDAY.getLocalPart(), ahd);

        // hexBinary arrays come back as byte[][] and base64Binary arrays as String[], matching the
        // simple handlers.
        ahd = new HandleBinArray();
        arrayDecompactingHandlers.put(Constants.XSD_HEXBIN.getLocalPart(), ahd);

        ahd = new HandleBase64Array();
        arrayDecompactingHandlers.put(Constants.XSD_BASE64.getLocalPart(), ahd);
    }


    /**
     * Private so the class cannot be instantiated; everything is reached through the static maps.
     */
    private DecompactorHandlers() { }


    /**
     * Decodes one field value. The first TypeMapping decides what is read and how (enumeration,
     * default, element type), and the second is consulted for the output form; HandleString
     * accepts a null second mapping. When isSpecified is false, most implementations read nothing
     * from the stream and return a zero, null or epoch value instead.
     */
    public interface SimpleTypeHandler
    {
        Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException;
    }


    /**
     * Decodes a repeated field. Most implementations return null when isSpecified is false or the
     * stream yields no array. They return a typed array when the second mapping is not a list, and
     * one space-joined String when it is.
     */
    public interface ArrayTypeHandler
    {
        Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Handlers for simple types
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static class HandleString
        implements SimpleTypeHandler
    {
        /**
         * Enumerations are resolved through getEnumValue even when isSpecified is false. Otherwise
         * text is read only when the field is specified, so an unspecified plain string returns
         * null. With a default, the default string is passed to the stream read as it is.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            String strVal = null;
            if (wMapping.isEnumeration()) {
                strVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
            }
            else if (isSpecified) {
                if (wMapping.hasDefault()) {
                    strVal = dis.readString(defaultValue);
                }
                else {
                    strVal = dis.readString();
                }
            }
            // The whitespace rules follow the target mapping's element type, and the null checks
            // let callers omit that mapping. For normalizedString, newline, carriage return and
            // tab are deleted, not turned into spaces. Token also trims and collapses runs of two
            // or more whitespace characters: ' a' plus a tab plus 'b   c ' becomes ' ab   c ',
            // then 'ab   c', then 'ab c'.
            if (strVal != null && beMapping != null && (beMapping.getElementType().getLocalPart().equals("normalizedString") || beMapping.getElementType().getLocalPart().equals("token")) ) {
                strVal = strVal.replaceAll("\n" , "");
                strVal = strVal.replaceAll("\r" , "");
                strVal = strVal.replaceAll("\t" , "");
                if (beMapping.getElementType().getLocalPart().equals("token") ) {
                    strVal = strVal.trim();
                    strVal = strVal.replaceAll("\\s{2,}"," ");

                }
            }
            return strVal;
        }
    }


    static class HandleInt
        implements SimpleTypeHandler
    {
        /**
         * Returns an Integer through autoboxing. An enumerated int stores its value as enumeration
         * text, so the looked-up string is parsed with Integer.parseInt; a non-numeric entry
         * throws NumberFormatException out of this method. Unspecified, non-enumerated fields
         * yield 0.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            int intVal = 0;
            if (wMapping.isEnumeration()) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                intVal = Integer.parseInt(enumVal);
            }
            else if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    // The default arrives from the mapping as text and is parsed before being
                    // handed to the stream read. A null or non-numeric default throws
                    // NumberFormatException here, before anything is read.
                    intVal = dis.readInt(Integer.parseInt(defaultValue));
                }
                else {
                    intVal = dis.readInt();
                }
            }
            return intVal ;
        }

    }


    static class HandleNonNegativeInt
        implements SimpleTypeHandler
    {
        /**
         * The wire form depends on the source element type: a decimal source was sent as a double
         * and is truncated toward zero, and any other source was sent as a long. Both paths end in
         * a decimal string that builds the Axis NonNegativeInteger. An unspecified, non-enumerated
         * field yields the string 0.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            long lVal = 0;
            double dbl = 0;
            String str;
            if (wMapping.getElementType().equals(Constants.XSD_DECIMAL)) {
                if (wMapping.isEnumeration()) {
                    String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                    dbl = Double.parseDouble(enumVal);
                }
                else if (isSpecified) {
                    if (wMapping.hasDefault() ) {
                        dbl = dis.readDouble(Double.parseDouble(defaultValue));
                    }
                    else {
                        dbl = dis.readDouble();
                    }
                }
                // Going through the double's text keeps BigDecimal from picking up binary noise,
                // and toBigInteger drops the fraction. For example, 3.7 gives "3.7" and then 3,
                // and 1.0E10 gives 10000000000 because BigDecimal accepts exponent notation. A NaN
                // or infinite double has no such text form and throws NumberFormatException.
                str = new BigDecimal("" + dbl).toBigInteger().toString();
            }
            else {
                if (wMapping.isEnumeration()) {
                    String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                    lVal = Long.parseLong(enumVal);
                }
                else if (isSpecified) {
                    if (wMapping.hasDefault() ) {
                        lVal = dis.readLong(Long.parseLong(defaultValue));
                    }
                    else {
                        lVal = dis.readLong();
                    }
                }
                str = "" + lVal;
            }
            return new NonNegativeInteger(str);
        }
    }


    static class HandleMonth
        implements SimpleTypeHandler
    {
        /**
         * A month travels as a millisecond timestamp, not as a month number, and only the GMT
         * month of that instant is kept. Enumerated values go to the Axis Month string constructor
         * instead. An unspecified, non-enumerated field returns null.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            long mVal = 0;
            Month monthVal = null;
            if (wMapping.isEnumeration()) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                monthVal = new Month(enumVal);
            }
            else if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    try	{
                        // The default is schema text, so it is parsed into milliseconds before
                        // being handed to the stream read. On a parse failure reportError throws,
                        // so the calendar code below never runs with a half-set value.
                        mVal = dis.readLong(CompactorHandlers.parseText(_defaultDateFormat, defaultValue).getTime()) ;
                    }
                    catch (ParseException exc) {
                        reportError(wMapping, exc);
                    }
                }
                else {
                    mVal = dis.readLong();
                }
                // The zone is set before the instant so the fields are computed in GMT, and
                // Calendar.MONTH is zero-based, hence the +1. Example: 0 ms is 1970-01-01 in GMT
                // and gives month 1.
                GregorianCalendar mgc = new GregorianCalendar();
                mgc.setTimeZone(TimeZone.getTimeZone("GMT"));
                mgc.setTimeInMillis(mVal);
                monthVal = new Month(mgc.get(Calendar.MONTH) + 1);
            }
            return monthVal;
        }
    }


    static class HandleYear
        implements SimpleTypeHandler
    {
        /**
         * Uses the same timestamp scheme as HandleMonth but keeps the GMT year, so 0 ms gives
         * 1970. Enumerated values go straight to the Axis Year string constructor, and an
         * unspecified plain field returns null.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            long yVal = 0;
            Year yearVal = null;
            if (wMapping.isEnumeration()) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                yearVal = new Year(enumVal);
            }
            else if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    try	{
                        // reportError always throws, so a malformed default stops decoding here
                        // instead of going on with yVal still 0.
                        yVal = dis.readLong(CompactorHandlers.parseText(_defaultDateFormat, defaultValue).getTime()) ;
                    }
                    catch (ParseException exc) {
                        reportError(wMapping, exc);
                    }
                }
                else {
                    yVal = dis.readLong();
                }
                GregorianCalendar ygc = new GregorianCalendar();
                ygc.setTimeZone(TimeZone.getTimeZone("GMT"));
                ygc.setTimeInMillis(yVal);
                yearVal = new Year(ygc.get(Calendar.YEAR));
            }
            return yearVal;
        }
    }


    static class HandleYearMonth
        implements SimpleTypeHandler
    {
        /**
         * Keeps the GMT year and the one-based month of the decoded instant, so 0 ms becomes year
         * 1970, month 1. Enumeration text is handed to the Axis YearMonth parser instead.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            long ymVal = 0;
            YearMonth yearMonthVal = null;
            if (wMapping.isEnumeration()) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                yearMonthVal = new YearMonth(enumVal);
            }
            else if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    try	{
                        ymVal = dis.readLong(CompactorHandlers.parseText(_defaultDateFormat, defaultValue).getTime());
                    }
                    catch (ParseException exc) {
                        reportError(wMapping, exc);
                    }
                }
                else {
                    ymVal = dis.readLong();
                }
                // Both fields are read from the same calendar, so the year and the month always
                // describe one instant; the zero-based MONTH gets +1.
                GregorianCalendar ymgc = new GregorianCalendar();
                ymgc.setTimeZone(TimeZone.getTimeZone("GMT"));
                ymgc.setTimeInMillis(ymVal);
                yearMonthVal = new YearMonth(ymgc.get(Calendar.YEAR), ymgc.get(Calendar.MONTH) + 1);
            }
            return yearMonthVal;
        }
    }


    static class HandleDay
        implements SimpleTypeHandler
    {
        /**
         * Keeps only the GMT day of month of the decoded instant, so 0 ms gives day 1 and 86400000
         * ms gives day 2. Enumerated values are parsed by the Axis Day string constructor.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            long dVal = 0;
            Day dayVal = null;
            if (wMapping.isEnumeration()) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                dayVal = new Day(enumVal);
            }
            else if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    try	{
                        dVal = dis.readLong(CompactorHandlers.parseText(_defaultDateFormat, defaultValue).getTime());
                    }
                    catch (ParseException exc) {
                        reportError(wMapping, exc);
                    }
                }
                else {
                    dVal = dis.readLong();
                }
                GregorianCalendar dgc = new GregorianCalendar();
                dgc.setTimeZone(TimeZone.getTimeZone("GMT"));
                dgc.setTimeInMillis(dVal);
                dayVal = new Day(dgc.get(Calendar.DATE));
            }
            return dayVal;
        }
    }


    static class HandleMonthDay
        implements SimpleTypeHandler
    {
        /**
         * Builds the Axis MonthDay from the one-based GMT month and the day of month of the
         * decoded instant, so 86400000 ms gives month 1, day 2. Enumeration text takes the string
         * constructor path instead.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            long mdVal = 0;
            MonthDay monthDayVal = null;
            if (wMapping.isEnumeration()) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                monthDayVal = new MonthDay(enumVal);
            }
            else if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    try	{
                        mdVal = dis.readLong(CompactorHandlers.parseText(_defaultDateFormat, defaultValue).getTime());
                    }
                    catch (ParseException exc) {
                        reportError(wMapping, exc);
                    }
                }
                else {
                    mdVal = dis.readLong();
                }
                GregorianCalendar mdgc = new GregorianCalendar();
                mdgc.setTimeZone(TimeZone.getTimeZone("GMT"));
                mdgc.setTimeInMillis(mdVal);
                monthDayVal = new MonthDay(mdgc.get(Calendar.MONTH) + 1, mdgc.get(Calendar.DATE));
            }
            return monthDayVal;
        }
    }


    static class HandleNonPosInt
        implements SimpleTypeHandler
    {
        /**
         * Mirrors the non-negative handler for NonPositiveInteger. A decimal source element is
         * read as a double and truncated toward zero, so -2.9 becomes -2; other sources are read
         * as a long. An unspecified, non-enumerated field produces the string 0, which is still a
         * non-positive value.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            long lVal = 0;
            double dbl = 0;
            String str = null;
            if (wMapping.getElementType().equals(Constants.XSD_DECIMAL)) {
                if (wMapping.isEnumeration()) {
                    String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                    dbl = Double.parseDouble(enumVal);
                }
                else if (isSpecified) {
                    if (wMapping.hasDefault() ) {
                        dbl = dis.readDouble(Double.parseDouble(defaultValue));
                    }
                    else {
                        dbl = dis.readDouble();
                    }
                }
                // BigDecimal.toBigInteger discards the fraction without rounding, so -0.5 gives 0,
                // not -1.
                str = new BigDecimal("" + dbl).toBigInteger().toString();
            }
            else {
                if (wMapping.isEnumeration()) {
                    String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                    lVal = Long.parseLong(enumVal);
                }
                else if (isSpecified) {
                    if (wMapping.hasDefault() ) {
                        lVal = dis.readLong(Long.parseLong(defaultValue));
                    }
                    else {
                        lVal = dis.readLong();
                    }
                }
                str = "" + lVal;
            }
            return new NonPositiveInteger(str);
        }
    }


    static class HandleShort
        implements SimpleTypeHandler
    {
        /**
         * Shorts travel as ints. Enumeration text is parsed with Short.parseShort, which rejects
         * text outside the short range. A stream int, however, is narrowed with a plain cast that
         * keeps the low 16 bits, so 70000 becomes 4464.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            short shVal = 0;
            if (wMapping.isEnumeration()) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                shVal = Short.parseShort(enumVal);
            }
            else if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    // The default must parse as a short; Short.parseShort throws
                    // NumberFormatException for text such as 40000 before anything is read.
                    shVal = (short) dis.readInt(Short.parseShort(defaultValue));
                }
                else {
                    shVal = (short) dis.readInt();
                }
            }
            return shVal;
        }
    }


    static class HandleFloat
        implements SimpleTypeHandler
    {
        /**
         * Floats travel as doubles. The value is converted through its decimal text rather than a
         * cast, so the double 0.1 becomes the float nearest 0.1, and doubles beyond the float
         * range parse to infinity. Returns a Float, which is 0.0 when the field is unspecified and
         * not enumerated.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            float flVal = 0;
            if (wMapping.isEnumeration()) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                flVal = Float.parseFloat(enumVal);
            }
            else if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    flVal = Float.parseFloat("" + dis.readDouble(Double.parseDouble(defaultValue)));
                }
                else {
                    flVal = Float.parseFloat("" + dis.readDouble());
                }
            }
            return flVal;
        }
    }


    static class HandleDouble
        implements SimpleTypeHandler
    {
        /**
         * Returns a boxed Double. Enumeration text goes through Double.parseDouble; otherwise the
         * value is the stream double, or, with a default, the result of the read after the parsed
         * default is handed to it.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            double dbVal = 0;
            if (wMapping.isEnumeration()) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                dbVal = Double.parseDouble(enumVal);
            }
            else if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    dbVal = dis.readDouble(Double.parseDouble(defaultValue));
                }
                else {
                    dbVal = dis.readDouble();
                }
            }
            return dbVal;
        }
    }


    static class HandleDecimal
        implements SimpleTypeHandler
    {
        /**
         * xsd:decimal is carried as a double and returned as a boxed Double, not a BigDecimal, so
         * its precision is what a double holds. The value is 0 when the field is unspecified and
         * not enumerated.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            double decVal = 0;
            if (wMapping.isEnumeration()) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                decVal = Double.parseDouble(enumVal);
            }
            else if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    decVal = dis.readDouble(Double.parseDouble(defaultValue));
                }
                else {
                    decVal = dis.readDouble();
                }
            }
            return decVal;
        }
    }


    static class HandleBoolean
        implements SimpleTypeHandler
    {
        /**
         * Booleans have no enumeration path. The default is interpreted by Boolean's string
         * constructor, so only "true" in any letter case counts as true; anything else, null
         * included, counts as false.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            boolean boolVal = false;
            if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    boolVal = dis.readBoolean(new Boolean(defaultValue).booleanValue());
                }
                else {
                    boolVal = dis.readBoolean();
                }
            }
            return boolVal;
        }
    }


    static class HandleBigInt
        implements SimpleTypeHandler
    {
        /**
         * Produces a BigInteger for integer and unsignedLong. A decimal source element is read as
         * a double and truncated through its text, so 12.9 becomes 12; otherwise the long becomes
         * a BigInteger through its decimal string. An unspecified plain field gives BigInteger 0.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            long lVal = 0;
            double dbl = 0;
            BigInteger bi;
            if (wMapping.getElementType().equals(Constants.XSD_DECIMAL)) {
                if (wMapping.isEnumeration()) {
                    String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                    dbl = Double.parseDouble(enumVal);
                }
                else if (isSpecified) {
                    if (wMapping.hasDefault() ) {
                        dbl = dis.readDouble(Double.parseDouble(defaultValue));
                    }
                    else {
                        dbl = dis.readDouble();
                    }
                }
                bi = new BigDecimal("" + dbl).toBigInteger();
            }
            else {
                if (wMapping.isEnumeration()) {
                    String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                    lVal = Long.parseLong(enumVal);
                }
                else if (isSpecified) {
                    if (wMapping.hasDefault() ) {
                        lVal = dis.readLong(Long.parseLong(defaultValue));
                    }
                    else {
                        lVal = dis.readLong();
                    }
                }
                bi = new BigInteger("" + lVal);
            }
            return bi;
        }
    }


    static class HandleLong
        implements SimpleTypeHandler
    {
        /**
         * Returns a boxed Long. Enumeration text must parse with Long.parseLong, and the default
         * is parsed the same way before the stream read. Unspecified plain fields give 0.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            long lVal = 0;
            double dbl = 0;
            if (wMapping.isEnumeration()) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                lVal = Long.parseLong(enumVal);
            }
            else if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    lVal = dis.readLong(Long.parseLong(defaultValue));
                }
                else {
                    lVal = dis.readLong();
                }
            }
            return lVal;
        }
    }


    static class HandleDate
        implements SimpleTypeHandler
    {
        /**
         * Always returns a GMT GregorianCalendar, never null. When the field is neither enumerated
         * nor specified, the millisecond value stays 0 and the calendar is the epoch,
         * 1970-01-01T00:00 GMT. Enumeration text is parsed with _defaultDateFormat, so plain
         * yyyy-MM-dd text fails to parse and goes to reportError.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            long dtVal = 0;
            if (wMapping.isEnumeration()) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                try	{
                    dtVal = CompactorHandlers.parseText(_defaultDateFormat, enumVal).getTime();
                }
                catch (ParseException exc) {
                    reportError(wMapping, exc);
                }
            }
            else if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    try	{
                        dtVal = dis.readLong(CompactorHandlers.parseText(_defaultDateFormat, defaultValue).getTime());
                    }
                    catch (ParseException exc) {
                        reportError(wMapping, exc);
                    }
                }
                else {
                    dtVal = dis.readLong();
                }
            }
            // A new calendar is made on each call, so the returned object is never shared. Its
            // zone is set before the instant so that the caller reads its fields in GMT.
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTimeZone(TimeZone.getTimeZone("GMT"));
            gc.setTimeInMillis(dtVal);
            return gc;
        }
    }


    static class HandleDuration
        implements SimpleTypeHandler
    {
        /**
         * Durations travel as signed millisecond counts. The sign is split off, the magnitude is
         * laid out as a GMT calendar instant, and that instant's fields become the Duration parts.
         * Enumeration text goes to the Axis Duration parser instead, and unspecified plain fields
         * return null.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue() ;
            long dVal = 0;
            Duration durValue = null;
            if (wMapping.isEnumeration() ) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified) ;
                durValue = new Duration(enumVal);
            }
            else if  (isSpecified) {
                if (wMapping.hasDefault() ) {
                    try	{
                        dVal = dis.readLong(CompactorHandlers.parseText(_defaultDateFormat, defaultValue).getTime()) ;
                    }
                    catch (ParseException exc) {
                        reportError(wMapping, exc) ;
                    }
                }
                else {
                    dVal = dis.readLong() ;
                }
                boolean neg = false;
                if (dVal < 0) {
                    neg = true;
                    // Taking the magnitude lets the calendar decomposition work on a non-negative
                    // instant, while neg keeps the sign for the long case below.
                    dVal = Math.abs(dVal);
                }
                GregorianCalendar gc = new GregorianCalendar() ;
                gc.setTimeZone(TimeZone.getTimeZone("GMT")) ;
                gc.setTimeInMillis(dVal) ;
                // For a long source the count is an elapsed time, so the epoch base is taken off
                // each field: the year minus 1970, the zero-based MONTH as it is, and the day of
                // month minus 1. Example: 90061500 ms is 1970-01-02T01:01:01.500, giving 0 years,
                // 0 months, 1 day, 1 hour, 1 minute and 1.5 seconds.
                if (wMapping.getElementType().equals(Constants.XSD_LONG)) {
                    // The seconds combine SECOND with MILLISECOND / 1000.0, so 1 s and 500 ms give
                    // 1.5; the string round trip leaves that double unchanged.
                    durValue = new Duration(neg, gc.get(Calendar.YEAR) - 1970, gc.get(Calendar.MONTH), gc.get(Calendar.DATE) - 1, gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE), Double.parseDouble("" + (gc.get(Calendar.SECOND) + gc.get(Calendar.MILLISECOND) / 1000.0)));
                }
                else {
                    // For other source types, the instant's calendar fields are used directly as
                    // the year, the one-based month and the day of month.
                    durValue = new Duration(false, gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, gc.get(Calendar.DATE), gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE), Double.parseDouble("" + (gc.get(Calendar.SECOND) + gc.get(Calendar.MILLISECOND) / 1000.0)));
                }
            }
            return durValue ;
        }
    }


    static class HandleTime
        implements SimpleTypeHandler
    {
        /**
         * Returns a GMT calendar holding the time on the epoch day. Enumeration text uses
         * _timeFormat, so 10:30:00.000Z becomes 37800000 ms, while a default is parsed with the
         * fuller _defaultDateFormat pattern. Unspecified plain fields give the epoch instant,
         * 00:00 GMT.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            long tmVal = 0;
            if (wMapping.isEnumeration()) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                try {
                    tmVal = CompactorHandlers.parseText(_timeFormat, enumVal).getTime();
                }
                catch (ParseException exc) {
                    reportError(wMapping, exc);
                }
            }
            else if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    try {
                        tmVal = dis.readLong(CompactorHandlers.parseText(_defaultDateFormat, defaultValue).getTime());
                    }
                    catch (ParseException exc) {
                        reportError(wMapping, exc);
                    }
                }
                else {
                    tmVal = dis.readLong();
                }
            }
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTimeZone(TimeZone.getTimeZone("GMT"));
            gc.setTimeInMillis(tmVal);
            return gc;
        }
    }


    static class HandleDateTime
        implements SimpleTypeHandler
    {
        /**
         * One try block covers both parse sites, the enumeration text and the default text, and
         * each uses _defaultDateFormat. On failure, reportError throws before a calendar is built.
         * The result is always a fresh GMT calendar, which is the epoch when nothing is read.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            long dtmVal = 0;
            try	{
                if (wMapping.isEnumeration()) {
                    String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                    dtmVal = CompactorHandlers.parseText(_defaultDateFormat, enumVal).getTime();
                }
                else if (isSpecified) {
                    if (wMapping.hasDefault() ) {
                        dtmVal = dis.readLong(CompactorHandlers.parseText(_defaultDateFormat, defaultValue).getTime());
                    }
                    else {
                        dtmVal = dis.readLong();
                    }
                }
            }
            catch (ParseException exc) {
                reportError(wMapping, exc);
            }
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTimeZone(TimeZone.getTimeZone("GMT"));
            gc.setTimeInMillis(dtmVal);
            return gc;
        }
    }


    static class HandleByte
        implements SimpleTypeHandler
    {
        /**
         * Bytes travel as ints. The final Byte.parseByte of the value's text checks the range: 100
         * returns Byte 100, while 200 throws NumberFormatException, which is not caught here and
         * propagates to the caller. Unspecified plain fields give 0.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            String defaultValue = wMapping.getDefaultValue();
            int btVal = 0;
            if (wMapping.isEnumeration()) {
                String enumVal = getEnumValue(wMapping, defaultValue, dis, isSpecified);
                btVal = Byte.parseByte(enumVal);
            }
            else if (isSpecified) {
                if (wMapping.hasDefault() ) {
                    btVal = dis.readInt(Byte.parseByte(defaultValue));
                }
                else {
                    btVal = dis.readInt();
                }
            }
            return Byte.parseByte("" + btVal);
        }
    }


    static class HandleBase64Binary
        implements SimpleTypeHandler
    {
        /**
         * Reads raw bytes and returns them as Base64 text, or null when the field is unspecified
         * or the stream yields no blob. The enumeration flag and the default are not consulted.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            byte[] bufVal = null;
            if (isSpecified) {
                bufVal = dis.readBlob();
            }
            return (bufVal == null ? null : Base64.encode(bufVal));
        }
    }


    static class HandleHexBinary
        implements SimpleTypeHandler
    {
        /**
         * Returns the blob bytes untouched, with no hex encoding at this stage; the result is null
         * when the field is unspecified.
         */
        public Object handle(DataInputStream dis, TypeMapping wMapping, TypeMapping beMapping, boolean isSpecified) throws TransformerException
        {
            byte[] bufVal = null;
            if (isSpecified) {
                bufVal = dis.readBlob();
            }
            return bufVal;
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Handlers for arrays
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static class HandleStringArray
        implements ArrayTypeHandler
    {
        /**
         * An enumerated array travels as an int array of indexes, each resolved through
         * getEnumValueByIndex; otherwise a string array is read. If the target mapping is a list,
         * the strings are joined with single spaces: {"a", "b"} gives "a b", and an empty array
         * gives "". Otherwise the String[] is returned.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            String[] arr = null;
            Object ret = null;
            try {
                // When isSpecified is false, neither branch reads, so arr stays null and the
                // method returns null without touching the stream.
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new String[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = wtpm.getEnumValueByIndex(iarr[ind]);
                        }
                    }
                }
                else if (isSpecified) {
                    arr = dis.readStringArray();
                }
                if (arr != null) {
                    ret = arr;
                    // check if the type mapping is a list
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length ; ind++) {
                            String strVal = arr[ind] ;
                            // Here the whitespace rule is chosen by the target's extension type,
                            // not by its element type as in HandleString, and it runs only in list
                            // mode, so a non-list String[] is returned unchanged. Each item is
                            // cleaned before it is joined.
                            if (btpm != null  && (btpm.getExtType().getLocalPart().equals("normalizedString") || btpm.getExtType().getLocalPart().equals("token")) ) {
                                strVal = strVal.replaceAll("\n" , "");
                                strVal = strVal.replaceAll("\r" , "");
                                strVal = strVal.replaceAll("\t" , "");
                                if (btpm.getExtType().getLocalPart().equals("token") ) {
                                    strVal = strVal.trim();
                                    strVal = strVal.replaceAll("\\s{2,}"," ");
                                }
                            }
                            list += strVal ;
                            // The separator is added only between items, so the joined list never
                            // ends in a space.
                            if (ind + 1 < arr.length) {
                                list += " ";
                            }
                        }
                        ret = list;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleIntArray
        implements ArrayTypeHandler
    {
        /**
         * Returns int[] or, for a list target, the decimal values joined by spaces: {1, -2, 3}
         * gives "1 -2 3". Enumeration entries must parse as ints; a NumberFormatException there
         * goes to reportError, as a stream failure does. The result is null when the field is
         * unspecified or the stream returns no array.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                int[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new int[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = Integer.parseInt(wtpm.getEnumValueByIndex(iarr[ind]));
                        }
                    }
                }
                else if (isSpecified) {
                    arr = dis.readIntArray();
                }
                if (arr != null) {
                    ret = arr;
                    // The list check uses the target mapping; the source mapping only decided how
                    // the items were read.
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length ; ind++) {
                            list += arr[ind];
                            if (ind + 1 < arr.length) {
                                list += " ";
                            }
                        }
                        ret = list;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            catch (NumberFormatException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleShortArray
        implements ArrayTypeHandler
    {
        /**
         * Shorts travel as an int array, and the non-list result stays an int[] whose items have
         * been range-checked. In list mode each item is checked by Short.parseShort as it is
         * appended, so 40000 aborts the whole array through reportError instead of being narrowed.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                int[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new int[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = Integer.parseInt(wtpm.getEnumValueByIndex(iarr[ind]));
                        }
                    }
                }
                else if (isSpecified) {
                    arr = dis.readIntArray();
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length; ind++) {
                            list = (list + Short.parseShort("" + arr[ind]));
                            if (ind + 1 < arr.length) {
                                list = (list + " ");
                            }
                        }
                        ret = list;
                    }
                    else {
                        // values outside the short range fail here
                        for (int ind = 0; ind < arr.length; ind++) {
                            arr[ind] = Short.parseShort("" + arr[ind]);
                        }
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            catch (NumberFormatException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleBigIntegerArray
        implements ArrayTypeHandler
    {
        /**
         * Branches on the source element type, as HandleBigInt does: decimal sources arrive as
         * doubles and are truncated toward zero through their text, and other sources arrive as
         * longs. Non-list targets receive a BigInteger[]. List targets receive a space-joined
         * string, so doubles {1.9, -2.5} give "1 -2".
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                if (wtpm.getElementType().equals(Constants.XSD_DECIMAL)) {
                    double[] arr = null;
                    if (wtpm.isEnumeration() && isSpecified) {
                        int[] iarr = dis.readIntArray();
                        if (iarr != null) {
                            arr = new double[iarr.length];
                            for (int ind = 0; ind < iarr.length; ind++) {
                                arr[ind] = Double.parseDouble(wtpm.getEnumValueByIndex(iarr[ind]));
                            }
                        }
                    }
                    else if (isSpecified) {
                        arr = dis.readDoubleArray();
                    }
                    if (arr != null) {
                        ret = arr;
                        if (btpm.isList()) {
                            String list = new String();
                            for (int ind = 0; ind < arr.length; ind++) {
                                // Each item is truncated toward zero through its double text
                                // before it is joined, so the list output never shows a fraction.
                                list = list + new BigDecimal("" + arr[ind]).toBigInteger().toString();
                                if (ind + 1 < arr.length) {
                                    list = list + " ";
                                }
                            }
                            ret = list;
                        }
                        else {
                            BigInteger[] elemArr = new BigInteger[arr.length];
                            for (int ind = 0; ind < arr.length; ind++) {
                                elemArr[ind] = new BigDecimal("" + arr[ind]).toBigInteger();
                            }
                            ret = elemArr;
                        }
                    }
                }
                else {
                    long[] arr = null;
                    if (wtpm.isEnumeration() && isSpecified) {
                        int[] iarr = dis.readIntArray();
                        if (iarr != null) {
                            arr = new long[iarr.length];
                            for (int ind = 0; ind < iarr.length; ind++) {
                                arr[ind] = Long.parseLong(wtpm.getEnumValueByIndex(iarr[ind]));
                            }
                        }
                    }
                    else if (isSpecified) {
                        arr = dis.readLongArray();
                    }
                    if (arr != null) {
                        ret = arr;
                        if (btpm.isList()) {
                            String list = new String();
                            for (int ind = 0; ind < arr.length; ind++) {
                                list = (list + arr[ind]);
                                if (ind + 1 < arr.length) {
                                    list = (list + " ");
                                }
                            }
                            ret = list;
                        }
                        else {
                            BigInteger[] elemArr = new BigInteger[arr.length];
                            for (int ind = 0; ind < arr.length; ind++) {
                                elemArr[ind] = new BigDecimal("" + arr[ind]).toBigInteger();
                            }
                            ret = elemArr;
                        }
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            catch (NumberFormatException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleLongArray
        implements ArrayTypeHandler
    {
        /**
         * Returns the long[] unchanged or, for a list target, the values joined with spaces, such
         * as "5 6". Enumeration text must parse with Long.parseLong, and both parse failures and
         * stream errors end in reportError.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                long[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new long[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = Long.parseLong(wtpm.getEnumValueByIndex(iarr[ind]));
                        }
                    }
                }
                else if (isSpecified) {
                    arr = dis.readLongArray();
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length; ind++) {
                            list = (list + arr[ind]);
                            if (ind + 1 < arr.length) {
                                list = (list + " ");
                            }
                        }
                        ret = list;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            catch (NumberFormatException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleFloatArray
        implements ArrayTypeHandler
    {
        /**
         * Floats travel as doubles. In list mode the double text is used as it is, so an item
         * prints as 0.1 or 1.0E10 without being narrowed. Otherwise each item is narrowed through
         * its text into a Float[], and out-of-range values become infinity.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                double[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new double[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = Double.parseDouble(wtpm.getEnumValueByIndex(iarr[ind]));
                        }
                    }
                }
                else if (isSpecified) {
                    arr = dis.readDoubleArray();
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length; ind++) {
                            list = (list + arr[ind]);
                            if (ind + 1 < arr.length) {
                                list = (list + " ");
                            }
                        }
                        ret = list;
                    }
                    else {
                        Float[] elemArr = new Float[arr.length];
                        for (int ind = 0; ind < arr.length; ind++) {
                            // Float.parseFloat of the double's text rounds to the nearest float;
                            // 2.5 becomes 2.5f exactly.
                            elemArr[ind] = Float.parseFloat("" + arr[ind]);
                        }
                        ret = elemArr;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            catch (NumberFormatException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleDoubleArray
        implements ArrayTypeHandler
    {
        /**
         * Returns the double[] or its space-joined text, where Java's double formatting applies,
         * so {1.0, 2.5} gives "1.0 2.5".
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                double[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new double[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = Double.parseDouble(wtpm.getEnumValueByIndex(iarr[ind]));
                        }
                    }
                }
                else if (isSpecified) {
                    arr = dis.readDoubleArray();
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length ; ind++) {
                            list += arr[ind] ;
                            if (ind + 1 < arr.length) {
                                list += " ";
                            }
                        }
                        ret = list;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            catch (NumberFormatException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleDecimalArray
        implements ArrayTypeHandler
    {
        /**
         * Decimals travel as doubles. The non-list result is a BigDecimal[] built from each
         * double's shortest text, so 0.1 becomes exactly 0.1 and not the long binary expansion
         * that new BigDecimal(double) would give. List targets get the double texts joined by
         * spaces.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                double[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new double[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = Double.parseDouble(wtpm.getEnumValueByIndex(iarr[ind]));
                        }
                    }
                }
                else if (isSpecified) {
                    arr = dis.readDoubleArray();
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length; ind++) {
                            list = (list + arr[ind]);
                            if (ind + 1 < arr.length) {
                                list = (list + " ");
                            }
                        }
                        ret = list;
                    }
                    else {
                        BigDecimal[] elemArr = new BigDecimal[arr.length];
                        for (int ind = 0; ind < arr.length; ind++) {
                            elemArr[ind] = new BigDecimal("" + arr[ind]);
                        }
                        ret = elemArr;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            catch (NumberFormatException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleBooleanArray
        implements ArrayTypeHandler
    {
        /**
         * There is no enumeration path: the boolean array is read only when the field is
         * specified. A list target receives the words joined by spaces, for example "true false";
         * otherwise the boolean[] is returned.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            boolean[] arr = null;
            try {
                if (isSpecified) {
                    arr = dis.readBooleanArray();
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length ; ind++) {
                            list += arr[ind] ;
                            if (ind + 1 < arr.length) {
                                list += " ";
                            }
                        }
                        ret = list;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleDateArray
        implements ArrayTypeHandler
    {
        /**
         * Dates travel as millisecond counts. Enumeration entries are parsed with the GMT
         * yyyy-MM-dd format, so 1970-01-02 becomes 86400000. A list target gets each value
         * formatted back in that pattern, which drops any time of day; otherwise each count
         * becomes its own GMT GregorianCalendar. Parse failures go to reportError.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try	{
                long[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new long[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = (CompactorHandlers.parseText(_dateFormat, wtpm.getEnumValueByIndex(iarr[ind]))).getTime();
                        }
                    }
                }
                else if (isSpecified) {
                    arr = dis.readLongArray();
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length; ind++) {
                            list = (list + formatDate(_dateFormat, new Date(arr[ind])));
                            if (ind + 1 < arr.length) {
                                list = (list + " ");
                            }
                        }
                        ret = list;
                    }
                    else {
                        GregorianCalendar[] elemArr = new GregorianCalendar[arr.length];
                        for (int ind = 0; ind < arr.length; ind++) {
                            GregorianCalendar gc = new GregorianCalendar();
                            gc.setTimeZone(TimeZone.getTimeZone("GMT"));
                            gc.setTimeInMillis(arr[ind]);
                            elemArr[ind] = gc;
                        }
                        ret = elemArr;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            catch (ParseException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleTimeArray
        implements ArrayTypeHandler
    {
        /**
         * Works like the date array but with the GMT HH:mm:ss.SSS'Z' format: the enumeration text
         * 10:30:00.000Z parses to 37800000. In list mode each count is formatted back the same
         * way, so the date part of a count is lost in the text. Non-list targets get GMT
         * calendars.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try	{
                long[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new long[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = (CompactorHandlers.parseText(_timeFormat, wtpm.getEnumValueByIndex(iarr[ind]))).getTime();
                        }
                    }
                }
                else if (isSpecified) {
                    arr = dis.readLongArray();
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length; ind++) {
                            list = (list + formatDate(_timeFormat, new Date(arr[ind])));
                            if (ind + 1 < arr.length) {
                                list = (list + " ");
                            }
                        }
                        ret = list;
                    }
                    else {
                        GregorianCalendar[] elemArr = new GregorianCalendar[arr.length];
                        for (int ind = 0; ind < arr.length; ind++) {
                            GregorianCalendar gc = new GregorianCalendar();
                            gc.setTimeZone(TimeZone.getTimeZone("GMT"));
                            gc.setTimeInMillis(arr[ind]);
                            elemArr[ind] = gc;
                        }
                        ret = elemArr;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            catch (ParseException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleDateTimeArray
        implements ArrayTypeHandler
    {
        /**
         * Uses the full GMT dateTime format both to parse enumeration entries and to write list
         * output, so 0 round-trips as 1970-01-01T00:00:00.000Z. Non-list targets get one GMT
         * calendar per count. Unlike the simple HandleDateTime, enumeration text here uses the
         * literal-Z pattern, not the offset pattern of _defaultDateFormat.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try	{
                long[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new long[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = CompactorHandlers.parseText(_dateTimeFormat, wtpm.getEnumValueByIndex(iarr[ind])).getTime();
                        }
                    }
                }
                else if (isSpecified) {
                    arr = dis.readLongArray();
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length; ind++) {
                            list = (list + formatDate(_dateTimeFormat, new Date(arr[ind])));
                            if (ind + 1 < arr.length) {
                                list = (list + " ");
                            }
                        }
                        ret = list;
                    }
                    else {
                        GregorianCalendar[] elemArr = new GregorianCalendar[arr.length];
                        for (int ind = 0; ind < arr.length; ind++) {
                            GregorianCalendar gc = new GregorianCalendar();
                            gc.setTimeZone(TimeZone.getTimeZone("GMT"));
                            gc.setTimeInMillis(arr[ind]);
                            elemArr[ind] = gc;
                        }
                        ret = elemArr;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            catch (ParseException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleDurationArray
        implements ArrayTypeHandler
    {
        /**
         * Each signed millisecond count is broken down as in HandleDuration, using elapsed-time
         * fields when the source element type is long. Enumerated entries go to the Axis Duration
         * parser. List targets get each Duration's text form, joined by spaces.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                Duration[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new Duration[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = new Duration(wtpm.getEnumValueByIndex(iarr[ind]));
                        }
                    }
                }
                else if (isSpecified) {
                    long[] larr = dis.readLongArray();
                    if (larr != null) {
                        arr = new Duration[larr.length];
                        for (int ind = 0; ind < larr.length; ind++) {
                            boolean neg = false;
                            if (larr[ind] < 0) {
                                neg = true;
                                // The absolute value is written back into larr, so the array read
                                // from the stream is changed in place; neg keeps the sign for this
                                // item only.
                                larr[ind] = Math.abs(larr[ind]);
                            }
                            GregorianCalendar gc = new GregorianCalendar();
                            gc.setTimeZone(TimeZone.getTimeZone("GMT"));
                            gc.setTimeInMillis(larr[ind]);
                            if (wtpm.getElementType().equals(Constants.XSD_LONG)) {
                                // Example for a long source: 3661000 ms is 01:01:01 on the epoch
                                // day, which gives 0 years, 0 months, 0 days, 1 hour, 1 minute and
                                // 1.0 second.
                                arr[ind] = new Duration(neg, gc.get(Calendar.YEAR) - 1970, gc.get(Calendar.MONTH), gc.get(Calendar.DATE) - 1, gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE), Double.parseDouble("" + (gc.get(Calendar.SECOND) + gc.get(Calendar.MILLISECOND) / 1000.0)));
                            }
                            else {
                                arr[ind] = new Duration(false, gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, gc.get(Calendar.DATE), gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE), Double.parseDouble("" + (gc.get(Calendar.SECOND) + gc.get(Calendar.MILLISECOND) / 1000.0)));
                            }
                        }
                    }
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length; ind++) {
                            list = (list + arr[ind]);
                            if (ind + 1 < arr.length) {
                                list = (list + " ");
                            }
                        }
                        ret = list;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            catch (NumberFormatException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleByteArray
        implements ArrayTypeHandler
    {
        /**
         * Bytes travel as ints. Every item is range-checked through Byte.parseByte: when parsing
         * enumeration entries, when joining a list and when boxing into the Byte[] result. A
         * single value such as 200 throws NumberFormatException, and the whole field goes to
         * reportError.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                int[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new int[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = Byte.parseByte(wtpm.getEnumValueByIndex(iarr[ind]));
                        }
                    }
                }
                else if (isSpecified) {
                    arr = dis.readIntArray();
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length; ind++) {
                            list = (list + Byte.parseByte("" + arr[ind]));
                            if (ind + 1 < arr.length) {
                                list = (list + " ");
                            }
                        }
                        ret = list;
                    }
                    else {
                        Byte[] elemArr = new Byte[arr.length];
                        for (int ind = 0; ind < arr.length; ind++) {
                            elemArr[ind] = Byte.parseByte("" + arr[ind]);
                        }
                        ret = elemArr;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            catch (NumberFormatException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleNonNegIntegerArray
        implements ArrayTypeHandler
    {
        /**
         * Works like HandleBigIntegerArray, but each truncated value is wrapped in an Axis
         * NonNegativeInteger. The result is a NonNegativeInteger[] or, for a list target, their
         * texts joined by spaces; a decimal source of {2.7, 3.0} yields 2 and 3.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                if (wtpm.getElementType().equals(Constants.XSD_DECIMAL)) {
                    double[] arr = null;
                    if (wtpm.isEnumeration() && isSpecified) {
                        int[] iarr = dis.readIntArray();
                        if (iarr != null) {
                            arr = new double[iarr.length];
                            for (int ind = 0; ind < iarr.length; ind++) {
                                arr[ind] = Double.parseDouble(wtpm.getEnumValueByIndex(iarr[ind]));
                            }
                        }
                    }
                    else if (isSpecified) {
                        arr = dis.readDoubleArray();
                    }
                    if (arr != null) {
                        ret = arr;
                        if (btpm.isList()) {
                            String list = new String();
                            for (int ind = 0; ind < arr.length; ind++) {
                                String str = new BigDecimal("" + arr[ind]).toBigInteger().toString();
                                list = list + new NonNegativeInteger(str);
                                if (ind + 1 < arr.length) {
                                    list = list + " ";
                                }
                            }
                            ret = list;
                        }
                        else {
                            NonNegativeInteger[] elemArr = new NonNegativeInteger[arr.length];
                            for (int ind = 0; ind < arr.length; ind++) {
                                String str = new BigDecimal("" + arr[ind]).toBigInteger().toString();
                                elemArr[ind] = new NonNegativeInteger(str);
                            }
                            ret = elemArr;
                        }
                    }
                }
                else {
                    long[] arr = null;
                    if (wtpm.isEnumeration() && isSpecified) {
                        int[] iarr = dis.readIntArray();
                        if (iarr != null) {
                            arr = new long[iarr.length];
                            for (int ind = 0; ind < iarr.length; ind++) {
                                arr[ind] = Long.parseLong(wtpm.getEnumValueByIndex(iarr[ind]));
                            }
                        }
                    }
                    else if (isSpecified) {
                        arr = dis.readLongArray();
                    }
                    if (arr != null) {
                        ret = arr;
                        if (btpm.isList()) {
                            String list = new String();
                            for (int ind = 0; ind < arr.length; ind++) {
                                list = list + new NonNegativeInteger("" + arr[ind]);
                                if (ind + 1 < arr.length) {
                                    list = list + " ";
                                }
                            }
                            ret = list;
                        }
                        else {
                            NonNegativeInteger[] elemArr = new NonNegativeInteger[arr.length];
                            for (int ind = 0; ind < arr.length; ind++) {
                                elemArr[ind] = new NonNegativeInteger("" + arr[ind]);
                            }
                            ret = elemArr;
                        }
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            catch (NumberFormatException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleNonPosIntegerArray
        implements ArrayTypeHandler
    {
        /**
         * The counterpart for NonPositiveInteger: decimal sources are truncated toward zero, so
         * -2.7 becomes -2, and long sources are wrapped directly. Failures from the stream and
         * from number parsing all go to reportError.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                if (wtpm.getElementType().equals(Constants.XSD_DECIMAL)) {
                    double[] arr = null;
                    if (wtpm.isEnumeration() && isSpecified) {
                        int[] iarr = dis.readIntArray();
                        if (iarr != null) {
                            arr = new double[iarr.length];
                            for (int ind = 0; ind < iarr.length; ind++) {
                                arr[ind] = Double.parseDouble(wtpm.getEnumValueByIndex(iarr[ind]));
                            }
                        }
                    }
                    else if (isSpecified) {
                        arr = dis.readDoubleArray();
                    }
                    if (arr != null) {
                        ret = arr;
                        if (btpm.isList()) {
                            String list = new String();
                            for (int ind = 0; ind < arr.length; ind++) {
                                String str = new BigDecimal("" + arr[ind]).toBigInteger().toString();
                                list = list + new NonPositiveInteger(str);
                                if (ind + 1 < arr.length) {
                                    list = list + " ";
                                }
                            }
                            ret = list;
                        }
                        else {
                            NonPositiveInteger[] elemArr = new NonPositiveInteger[arr.length];
                            for (int ind = 0; ind < arr.length; ind++) {
                                String str = new BigDecimal("" + arr[ind]).toBigInteger().toString();
                                elemArr[ind] = new NonPositiveInteger(str);
                            }
                            ret = elemArr;
                        }
                    }
                }
                else {
                    long[] arr = null;
                    if (wtpm.isEnumeration() && isSpecified) {
                        int[] iarr = dis.readIntArray();
                        if (iarr != null) {
                            arr = new long[iarr.length];
                            for (int ind = 0; ind < iarr.length; ind++) {
                                arr[ind] = Long.parseLong(wtpm.getEnumValueByIndex(iarr[ind]));
                            }
                        }
                    }
                    else if (isSpecified) {
                        arr = dis.readLongArray();
                    }
                    if (arr != null) {
                        ret = arr;
                        if (btpm.isList()) {
                            String list = new String();
                            for (int ind = 0; ind < arr.length; ind++) {
                                list = list + new NonPositiveInteger("" + arr[ind]);
                                if (ind + 1 < arr.length) {
                                    list = list + " ";
                                }
                            }
                            ret = list;
                        }
                        else {
                            NonPositiveInteger[] elemArr = new NonPositiveInteger[arr.length];
                            for (int ind = 0; ind < arr.length; ind++) {
                                elemArr[ind] = new NonPositiveInteger("" + arr[ind]);
                            }
                            ret = elemArr;
                        }
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            catch (NumberFormatException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleMonthArray
        implements ArrayTypeHandler
    {
        /**
         * Each millisecond count becomes the one-based GMT month of that instant, so 0 gives month
         * 1, while enumerated entries use the Axis Month string constructor. List targets join the
         * Month texts with spaces.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                Month[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new Month[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = new Month(wtpm.getEnumValueByIndex(iarr[ind]));
                        }
                    }
                }
                else if (isSpecified) {
                    // Here each array element is a timestamp, not a month number, and a fresh GMT
                    // calendar pulls the month out of it.
                    long[] larr = dis.readLongArray();
                    if (larr != null) {
                        arr = new Month[larr.length];
                        for (int ind = 0; ind < larr.length; ind++) {
                            GregorianCalendar mgc = new GregorianCalendar();
                            mgc.setTimeZone(TimeZone.getTimeZone("GMT"));
                            mgc.setTimeInMillis(larr[ind]);
                            arr[ind] = new Month(mgc.get(Calendar.MONTH) + 1);
                        }
                    }
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length; ind++) {
                            list += arr[ind];
                            if (ind + 1 < arr.length) {
                                list += " ";
                            }
                        }
                        ret = list;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleMonthDayArray
        implements ArrayTypeHandler
    {
        /**
         * Each count yields the GMT month and day of month, so 86400000 gives month 1, day 2. List
         * targets join the MonthDay texts with spaces.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                MonthDay[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new MonthDay[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = new MonthDay(wtpm.getEnumValueByIndex(iarr[ind]));
                        }
                    }
                }
                else if (isSpecified) {
                    long[] larr = dis.readLongArray();
                    if (larr != null) {
                        arr = new MonthDay[larr.length];
                        for (int ind = 0; ind < larr.length; ind++) {
                            GregorianCalendar mdgc = new GregorianCalendar();
                            mdgc.setTimeZone(TimeZone.getTimeZone("GMT"));
                            mdgc.setTimeInMillis(larr[ind]);
                            arr[ind] = new MonthDay(mdgc.get(Calendar.MONTH) + 1, mdgc.get(Calendar.DATE));
                        }
                    }
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length; ind++) {
                            list += arr[ind];
                            if (ind + 1 < arr.length) {
                                list += " ";
                            }
                        }
                        ret = list;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleYearArray
        implements ArrayTypeHandler
    {
        /**
         * Each count yields the GMT year of that instant, with 0 giving 1970; enumeration text
         * goes to the Axis Year string constructor.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                Year[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new Year[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = new Year(wtpm.getEnumValueByIndex(iarr[ind]));
                        }
                    }
                }
                else if (isSpecified) {
                    long[] larr = dis.readLongArray();
                    if (larr != null) {
                        arr = new Year[larr.length];
                        for (int ind = 0; ind < larr.length; ind++) {
                            GregorianCalendar ygc = new GregorianCalendar();
                            ygc.setTimeZone(TimeZone.getTimeZone("GMT"));
                            ygc.setTimeInMillis(larr[ind]);
                            arr[ind] = new Year(ygc.get(Calendar.YEAR));
                        }
                    }
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length; ind++) {
                            list = (list + arr[ind]);
                            if (ind + 1 < arr.length) {
                                list = (list + " ");
                            }
                        }
                        ret = list;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleBinArray
        implements ArrayTypeHandler
    {
        /**
         * Returns the blobs as byte[][], with no list joining and no enumeration handling; the
         * result is null when the field is unspecified.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            byte[][] arr = null;
            if (isSpecified) {
                arr = dis.readBlobArray();
            }
            return arr;
        }
    }


    static class HandleBase64Array
        implements ArrayTypeHandler
    {
        /**
         * Encodes each blob to Base64 in order, so the result is a String[] of the same length. It
         * is never joined, even for a list target, and it is null when the field is unspecified.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            byte[][] arr = null;
            String[] res = null;
            if (isSpecified) {
                arr = dis.readBlobArray();
            }
            if (arr != null) {
                res = new String[arr.length];
                for (int ind = 0; ind < arr.length; ind++) {
                    res[ind] = Base64.encode(arr[ind]);
                }
            }
            return res;
        }
    }


    static class HandleYearMonthArray
        implements ArrayTypeHandler
    {
        /**
         * Each count gives the GMT year and the one-based month, both from one calendar, so 0
         * becomes 1970 and 1.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                YearMonth[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new YearMonth[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = new YearMonth(wtpm.getEnumValueByIndex(iarr[ind]));
                        }
                    }
                }
                else if (isSpecified) {
                    long[] larr = dis.readLongArray();
                    if (larr != null) {
                        arr = new YearMonth[larr.length];
                        for (int ind = 0; ind < larr.length; ind++) {
                            GregorianCalendar ymgc = new GregorianCalendar();
                            ymgc.setTimeZone(TimeZone.getTimeZone("GMT"));
                            ymgc.setTimeInMillis(larr[ind]);
                            arr[ind] = new YearMonth(ymgc.get(Calendar.YEAR), ymgc.get(Calendar.MONTH) + 1);
                        }
                    }
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length; ind++) {
                            list = (list + arr[ind]);
                            if (ind + 1 < arr.length) {
                                list = (list + " ");
                            }
                        }
                        ret = list;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    static class HandleDayArray
        implements ArrayTypeHandler
    {
        /**
         * Each count keeps only the GMT day of month, so 0 gives day 1 and 172800000 gives day 3.
         */
        public Object handle(DataInputStream dis, TypeMapping wtpm, TypeMapping btpm, boolean isSpecified) throws TransformerException
        {
            Object ret = null;
            try {
                Day[] arr = null;
                if (wtpm.isEnumeration() && isSpecified) {
                    int[] iarr = dis.readIntArray();
                    if (iarr != null) {
                        arr = new Day[iarr.length];
                        for (int ind = 0; ind < iarr.length; ind++) {
                            arr[ind] = new Day(wtpm.getEnumValueByIndex(iarr[ind]));
                        }
                    }
                }
                else if (isSpecified) {
                    long[] larr = dis.readLongArray();
                    if (larr != null) {
                        arr = new Day[larr.length];
                        for (int ind = 0; ind < larr.length; ind++) {
                            GregorianCalendar dgc = new GregorianCalendar();
                            dgc.setTimeZone(TimeZone.getTimeZone("GMT"));
                            dgc.setTimeInMillis(larr[ind]);
                            arr[ind] = new Day(dgc.get(Calendar.DATE));
                        }
                    }
                }
                if (arr != null) {
                    ret = arr;
                    if (btpm.isList()) {
                        String list = new String();
                        for (int ind = 0; ind < arr.length; ind++) {
                            list = (list + arr[ind]);
                            if (ind + 1 < arr.length) {
                                list = (list + " ");
                            }
                        }
                        ret = list;
                    }
                }
            }
            catch (AGException exc) {
                reportError(wtpm, exc);
            }
            return ret;
        }
    }


    /**
     * Enumerations travel as an index into the mapping's list of values. With a default, the
     * default string is first turned into its index so it can be handed to the stream read. When
     * isSpecified is false nothing is read and index 0 is looked up. The returned text is what
     * each caller parses into its own type.
     */
    private static String getEnumValue(TypeMapping wMapping, String defaultValue, DataInputStream dis, boolean isSpecified) throws TransformerException
    {
        int index = 0;
        if (isSpecified) {
            if (wMapping.hasDefault() ) {
                int def = wMapping.getEnumIndexForString(defaultValue);
                index = dis.readInt(def);
            }
            else {
                index = dis.readInt();
            }
        }
        return wMapping.getEnumValueByIndex(index);
    }


    /**
     * Logs which element failed, then throws TransformerElementCreationException carrying the
     * element name and the cause. It never returns normally, so handler code after a catch that
     * calls it is never reached with a bad value.
     */
    private static void reportError(TypeMapping tpm, Exception exc) throws TransformerException
    {

	_logger.error("Failed to decompact field " + tpm.getElementName().toString());
	throw new TransformerElementCreationException(tpm.getElementName().toString(), exc);
    }

}
