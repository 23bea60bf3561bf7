/*
 * Converts between the XML schema type names used in connector mappings and JDBC calls for the
 * database connector. A static table, filled once when the class loads, maps the string form of
 * each type QName to an int code. getTypeCode looks codes up, and every other method switches on
 * that code. prepareStatementParam binds input values, registerStatementOutParam declares the JDBC
 * type of out parameters, and the three reader methods wrap values taken from a ResultSet or
 * CallableStatement in a DBValue. Any code without a built-in case, including -1 for unknown
 * types, goes to the CustomTypeHandler passed in, so the handler must be non-null whenever a type
 * can fall through.
 */
package net.rim.wica.ag.services.connector.db;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.message.InternalMessage;

import org.apache.commons.logging.Log;

/**
 * The <code>DBConnectorHelper</code> used to help database connector.
 */
public class DBConnectorHelper {

    /**
     * Operation kind codes, numbered 0 through 8; each value is distinct, so callers can compare
     * against them directly.
     */
    public static final int SELECT = 0;
    public static final int INSERT = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;
    public static final int PROCEDURE = 4;
    public static final int FUNCTION = 5;
    public static final int BLOCK = 6;
    public static final int MORE = 7;
    public static final int CLOSE = 8;

    /**
     * Parameter direction codes for statement parameters: input only, output only, or both.
     */
    public static final int IN = 0;
    public static final int OUT = 1;
    public static final int INOUT = 2;

    /**
     * Status strings that describe the state of a paging session.
     */
    public static final String STATUS_MORE = "more";
    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_ERROR = "error";
    public static final String STATUS_TIMEOUT = "timeout";
    public static final String STATUS_OVER_SIZE = "oversize";

    /**
     * QNames of the paging session elements; their string forms are registered in _typeMap against
     * the *_FIELD codes below, so getTypeCode can recognise them.
     */
    public static final QName PAGING_SESSION = new QName("http://rim.net/mdss/paging/2006/05/15", "session");
    public static final QName PAGING_SESSION_PAGE_SIZE = new QName("http://rim.net/mdss/paging/2006/05/15", "pageSize");
    public static final QName PAGING_SESSION_OFFSET = new QName("http://rim.net/mdss/paging/2006/05/15", "offset");
    public static final QName PAGING_SESSION_STATUS = new QName("http://rim.net/mdss/paging/2006/05/15", "status");
    public static final QName PAGING_SESSION_RESULTSET_SIZE = new QName("http://rim.net/mdss/paging/2006/05/15",
            "resultSetSize");

    /**
     * Type codes returned by getTypeCode and switched on by every method below; they must stay
     * unique, and -1 is kept for unknown types. A code can only be returned if the static block
     * puts an entry for it into _typeMap.
     */
    public static final int STRING_TYPE = 1;
    public static final int INTEGER_TYPE = 2;
    public static final int FLOAT_TYPE = 3;
    public static final int DOUBLE_TYPE = 4;
    public static final int BOOLEAN_TYPE = 5;
    public static final int SHORT_TYPE = 6;
    public static final int LONG_TYPE = 7;
    public static final int BYTE_TYPE = 8;
    public static final int DECIMAL_TYPE = 9;
    public static final int DATE_TYPE = 10;
    public static final int QNAME_TYPE = 11;
    public static final int TIME_TYPE = 12;
    public static final int BASE64BINARY_TYPE = 13;
    public static final int DURATION_TYPE = 14;
    public static final int NON_NEGATIVE_INTEGER_TYPE = 15;
    public static final int NON_POSITIVE_INTEGER_TYPE = 16;
    public static final int MONTH_TYPE = 17;
    public static final int YEAR_TYPE = 18;
    public static final int YEAR_MONTH_TYPE = 19;
    public static final int DAY_TYPE = 20;
    public static final int MONTH_DAY_TYPE = 21;
    public static final int DATE_TIME_TYPE = 22;
    public static final int BIG_INTEGER_TYPE = 23;
    public static final int HEXBINARY_TYPE = 24;
    public static final int BLOB_TYPE = 25;
    public static final int CLOB_TYPE = 26;
    public static final int NCHAR_TYPE = 27;
    public static final int NVARCHAR_TYPE = 28;
    public static final int CURSOR_TYPE = 29;
    public static final int STRUCT_TYPE = 30;
    public static final int GENERATED_KEY_TYPE = 31;
    public static final int NCLOB_TYPE = 32;

    // Paging types
    public static final int PAGING_SESSION_ID_TYPE = 40;
    public static final int PAGING_NEXT_PAGE_TYPE = 41;
    public static final int PAGING_RESULTSET_INFO_TYPE = 42;

    /**
     * Codes for the individual paging session elements; they start above the paging type codes so
     * no value collides with a type code.
     */
    public static final int PAGING_SESSION_FIELD = 43;
    public static final int PAGING_SESSION_PAGE_SIZE_FIELD = 44;
    public static final int PAGING_SESSION_OFFSET_FIELD = 45;
    public static final int PAGING_SESSION_STATUS_FIELD = 46;
    public static final int PAGING_SESSION_RESULTSET_SIZE_FIELD = 47;

    /**
     * Keys are QName.toString() strings of the form {namespace}localPart, and values are Integer
     * type codes. The map is written only in the static block and only read afterwards.
     */
    private static Map _typeMap = new HashMap();
    private static Log _logger = LogFactory.getLog(DBConnectorHelper.class);

    static {
        // build the mapping table
        _typeMap.put(Constants.XSD_BOOLEAN.toString(), new Integer(BOOLEAN_TYPE));
        // The 1999 and 2000 schema namespace variants map to the same code, so a type from any of
        // these namespaces is treated the same everywhere.
        _typeMap.put(Constants.XSD_BOOLEAN_1999.toString(), new Integer(BOOLEAN_TYPE));
        _typeMap.put(Constants.XSD_BOOLEAN_2000.toString(), new Integer(BOOLEAN_TYPE));

        _typeMap.put(Constants.XSD_BASE64.toString(), new Integer(BASE64BINARY_TYPE));

        _typeMap.put(Constants.XSD_BYTE.toString(), new Integer(BYTE_TYPE));
        _typeMap.put(Constants.XSD_BYTE_1999.toString(), new Integer(BYTE_TYPE));
        _typeMap.put(Constants.XSD_BYTE_2000.toString(), new Integer(BYTE_TYPE));

        _typeMap.put(Constants.XSD_DATE.toString(), new Integer(DATE_TYPE));
        _typeMap.put(Constants.XSD_DATE_1999.toString(), new Integer(DATE_TYPE));
        _typeMap.put(Constants.XSD_DATE_2000.toString(), new Integer(DATE_TYPE));

        _typeMap.put(Constants.XSD_DATETIME.toString(), new Integer(DATE_TIME_TYPE));

        _typeMap.put(Constants.XSD_DAY.toString(), new Integer(DAY_TYPE));

        _typeMap.put(Constants.XSD_DECIMAL.toString(), new Integer(DECIMAL_TYPE));
        _typeMap.put(Constants.XSD_DECIMAL_1999.toString(), new Integer(DECIMAL_TYPE));
        _typeMap.put(Constants.XSD_DECIMAL_2000.toString(), new Integer(DECIMAL_TYPE));

        _typeMap.put(Constants.XSD_DOUBLE.toString(), new Integer(DOUBLE_TYPE));
        _typeMap.put(Constants.XSD_DOUBLE_1999.toString(), new Integer(DOUBLE_TYPE));
        _typeMap.put(Constants.XSD_DOUBLE_2000.toString(), new Integer(DOUBLE_TYPE));

        _typeMap.put(Constants.XSD_FLOAT.toString(), new Integer(FLOAT_TYPE));
        _typeMap.put(Constants.XSD_FLOAT_1999.toString(), new Integer(FLOAT_TYPE));
        _typeMap.put(Constants.XSD_FLOAT_2000.toString(), new Integer(FLOAT_TYPE));

        _typeMap.put(Constants.XSD_INT.toString(), new Integer(INTEGER_TYPE));
        _typeMap.put(Constants.XSD_INT_1999.toString(), new Integer(INTEGER_TYPE));
        _typeMap.put(Constants.XSD_INT_2000.toString(), new Integer(INTEGER_TYPE));

        _typeMap.put(Constants.XSD_LONG.toString(), new Integer(LONG_TYPE));
        _typeMap.put(Constants.XSD_LONG_1999.toString(), new Integer(LONG_TYPE));
        _typeMap.put(Constants.XSD_LONG_2000.toString(), new Integer(LONG_TYPE));

        _typeMap.put(Constants.XSD_SHORT.toString(), new Integer(SHORT_TYPE));
        _typeMap.put(Constants.XSD_SHORT_1999.toString(), new Integer(SHORT_TYPE));
        _typeMap.put(Constants.XSD_SHORT_2000.toString(), new Integer(SHORT_TYPE));

        _typeMap.put(Constants.XSD_STRING.toString(), new Integer(STRING_TYPE));
        _typeMap.put(Constants.XSD_STRING_1999.toString(), new Integer(STRING_TYPE));
        _typeMap.put(Constants.XSD_STRING_2000.toString(), new Integer(STRING_TYPE));

        _typeMap.put(Constants.XSD_TIME.toString(), new Integer(TIME_TYPE));
        _typeMap.put(Constants.XSD_TIME_1999.toString(), new Integer(TIME_TYPE));
        _typeMap.put(Constants.XSD_TIME_2000.toString(), new Integer(TIME_TYPE));

        _typeMap.put(Constants.XSD_HEXBIN.toString(), new Integer(HEXBINARY_TYPE));

        _typeMap.put(Constants.DB_BLOB.toString(), new Integer(BLOB_TYPE));

        _typeMap.put(Constants.DB_CLOB.toString(), new Integer(CLOB_TYPE));
        _typeMap.put(Constants.DB_NCLOB.toString(), new Integer(NCLOB_TYPE));
        // DB_NTEXT shares CLOB_TYPE with DB_CLOB, so every method below handles it exactly as a
        // CLOB.
        _typeMap.put(Constants.DB_NTEXT.toString(), new Integer(CLOB_TYPE));

        _typeMap.put(Constants.DB_NCHAR.toString(), new Integer(NCHAR_TYPE));
        _typeMap.put(Constants.DB_NVARCHAR2.toString(), new Integer(NVARCHAR_TYPE));
        // Both DB_NVARCHAR2 and DB_NVARCHAR resolve to NVARCHAR_TYPE.
        _typeMap.put(Constants.DB_NVARCHAR.toString(), new Integer(NVARCHAR_TYPE));

        _typeMap.put(Constants.DB_CURSOR.toString(), new Integer(CURSOR_TYPE));
        _typeMap.put(Constants.DB_GENERATED_KEY.toString(), new Integer(GENERATED_KEY_TYPE));

        _typeMap.put(Constants.PAGING_SESSION_ID.toString(), new Integer(PAGING_SESSION_ID_TYPE));
        _typeMap.put(Constants.PAGING_NEXT_PAGE.toString(), new Integer(PAGING_NEXT_PAGE_TYPE));
        _typeMap.put(Constants.PAGING_RESULTSET_INFO.toString(), new Integer(PAGING_RESULTSET_INFO_TYPE));
        // The paging QNames declared in this class map to field codes 43 to 47, not to type codes.
        _typeMap.put(PAGING_SESSION.toString(), new Integer(PAGING_SESSION_FIELD));
        _typeMap.put(PAGING_SESSION_PAGE_SIZE.toString(), new Integer(PAGING_SESSION_PAGE_SIZE_FIELD));
        _typeMap.put(PAGING_SESSION_OFFSET.toString(), new Integer(PAGING_SESSION_OFFSET_FIELD));
        _typeMap.put(PAGING_SESSION_STATUS.toString(), new Integer(PAGING_SESSION_STATUS_FIELD));
        _typeMap.put(PAGING_SESSION_RESULTSET_SIZE.toString(), new Integer(PAGING_SESSION_RESULTSET_SIZE_FIELD));
    }

    public DBConnectorHelper() {

    }

    /**
     * mapping type
     */
    public static int getTypeCode(QName typeName) {
        // Starts at -1 and keeps that value for a null name or a name with no map entry; no case
        // below matches -1, so such types always take the handler branch.
        int retType = -1;
        if (typeName != null) {
            // The lookup uses toString, which carries the namespace and local part but not the
            // prefix, so names that differ only by prefix resolve to the same code.
            Integer it = (Integer) _typeMap.get(typeName.toString());
            if (it != null) {
                retType = it.intValue();
            }
        }
        return retType;
    }

    /**
     * prepare statement
     * 
     * @param statement
     * @param param
     * @param value
     * @param index
     * @param handler
     * @throws SQLException
     * @throws DBConnectorException
     */
    public static void prepareStatementParam(PreparedStatement statement, TypeMapping param, Object value, int index,
            CustomTypeHandler handler) throws SQLException, DBConnectorException {
        // The value must be the Java type that matches the code: Boolean, byte[], Byte, Calendar,
        // Double, Float, Integer, Long, Short or String. Any other type throws ClassCastException.
        // A null value binds SQL NULL with the JDBC type named in each case. The index follows
        // JDBC and counts from 1.
        switch (getTypeCode(param.getElementType())) {
        case DBConnectorHelper.BOOLEAN_TYPE:
            if (value == null) {
                statement.setNull(index, java.sql.Types.BOOLEAN);
            } else {
                statement.setBoolean(index, ((Boolean) value).booleanValue());
            }
            break;

        case DBConnectorHelper.BASE64BINARY_TYPE:
            if (value == null) {
                statement.setNull(index, java.sql.Types.BINARY);
            } else {
                statement.setBytes(index, (byte[]) value);
            }
            break;

        case DBConnectorHelper.BYTE_TYPE:
            if (value == null) {
                statement.setNull(index, java.sql.Types.INTEGER);
            } else {
                statement.setByte(index, ((Byte) value).byteValue());
            }
            break;

        case DBConnectorHelper.DATE_TYPE:
            if (value == null) {
                statement.setNull(index, java.sql.Types.DATE);
            } else {
                // Only the instant is taken from the Calendar through getTimeInMillis. For
                // example, a Calendar at millis 0 becomes Date(0), and setDate without a Calendar
                // argument leaves the time zone to the driver's default.
                Date d = new Date(((Calendar) value).getTimeInMillis());
                statement.setDate(index, d);
            }
            break;

        case DBConnectorHelper.DOUBLE_TYPE:
            if (value == null) {
                statement.setNull(index, java.sql.Types.DOUBLE);
            } else {
                statement.setDouble(index, ((Double) value).doubleValue());
            }
            break;

        case DBConnectorHelper.FLOAT_TYPE:
            if (value == null) {
                statement.setNull(index, java.sql.Types.FLOAT);
            } else {
                statement.setFloat(index, ((Float) value).floatValue());
            }
            break;

        case DBConnectorHelper.INTEGER_TYPE:
            if (value == null) {
                statement.setNull(index, java.sql.Types.INTEGER);
            } else {
                statement.setInt(index, ((Integer) value).intValue());
            }
            break;

        case DBConnectorHelper.LONG_TYPE:
            if (value == null) {
                statement.setNull(index, java.sql.Types.BIGINT);
            } else {
                statement.setLong(index, ((Long) value).longValue());
            }
            break;

        case DBConnectorHelper.SHORT_TYPE:
            if (value == null) {
                statement.setNull(index, java.sql.Types.SMALLINT);
            } else {
                statement.setShort(index, ((Short) value).shortValue());
            }
            break;

        case DBConnectorHelper.STRING_TYPE:
            if (value == null) {
                statement.setNull(index, java.sql.Types.VARCHAR);
            } else {
                statement.setString(index, (String) value);
            }
            break;

        case DBConnectorHelper.TIME_TYPE:
            if (value == null) {
                statement.setNull(index, java.sql.Types.TIME);
            } else {
                Time t = new Time(((Calendar) value).getTimeInMillis());
                statement.setTime(index, t);
            }
            break;

        case DBConnectorHelper.DATE_TIME_TYPE: // the xsd:dateTime or db2:TIMESTAMP
            if (value == null) {
                statement.setNull(index, java.sql.Types.TIMESTAMP);
            } else {
                // The full millisecond instant is kept here, so a Calendar at millis 1500 binds
                // Timestamp(1500).
                Timestamp time = new Timestamp(((Calendar) value).getTimeInMillis());
                statement.setTimestamp(index, time);
            }
            break;

        // Every code without a case here takes this branch, including DECIMAL, NCHAR, NVARCHAR,
        // BLOB, CLOB, CURSOR, the paging codes and -1. The handler then binds the value itself.
        default:
            handler.setInParameterValue(statement, param, value, index);
            break;
        }
    }

    /**
     * prepare statement out param
     * 
     * @param statement
     * @param param
     * @param index
     * @param handler
     * @throws SQLException
     * @throws DBConnectorException
     */
    public static void registerStatementOutParam(CallableStatement statement, TypeMapping param, int index,
            CustomTypeHandler handler) throws SQLException, DBConnectorException {
        // Each built-in case assigns paramType before the single registerOutParameter call at the
        // end.
        int paramType = 0;
        int scale = 0;

        // Register the type of the out param - JDBC type
        switch (getTypeCode(param.getElementType())) {
        case DBConnectorHelper.STRING_TYPE:
            paramType = java.sql.Types.VARCHAR;
            break;

        // NCHAR is registered as CHAR. NVARCHAR has no case here and goes to the handler.
        case DBConnectorHelper.NCHAR_TYPE:
            paramType = java.sql.Types.CHAR;
            break;

        case DBConnectorHelper.BOOLEAN_TYPE:
            paramType = java.sql.Types.BOOLEAN;
            break;

        case DBConnectorHelper.BASE64BINARY_TYPE:
            paramType = java.sql.Types.BINARY;
            break;

        // Byte out parameters are registered with the wider INTEGER JDBC type.
        case DBConnectorHelper.BYTE_TYPE:
            paramType = java.sql.Types.INTEGER;
            break;

        case DBConnectorHelper.DATE_TYPE:
            paramType = java.sql.Types.DATE;
            break;

        case DBConnectorHelper.DECIMAL_TYPE:
            paramType = java.sql.Types.DECIMAL;
            break;

        case DBConnectorHelper.DOUBLE_TYPE:
            paramType = java.sql.Types.DOUBLE;
            break;

        case DBConnectorHelper.FLOAT_TYPE:
            paramType = java.sql.Types.FLOAT;
            break;

        case DBConnectorHelper.INTEGER_TYPE:
            paramType = java.sql.Types.INTEGER;
            break;

        case DBConnectorHelper.LONG_TYPE:
            paramType = java.sql.Types.BIGINT;
            break;

        case DBConnectorHelper.SHORT_TYPE:
            paramType = java.sql.Types.SMALLINT;
            break;

        case DBConnectorHelper.TIME_TYPE:
            paramType = java.sql.Types.TIME;
            break;

        case DBConnectorHelper.DATE_TIME_TYPE: // the xsd:dateTime or db2:TIMESTAMP
            paramType = java.sql.Types.TIMESTAMP;
            break;

        // BLOB and CLOB are registered generically here, but when reading input parameters and
        // result columns they go to the handler.
        case BLOB_TYPE:
            paramType = java.sql.Types.BLOB;
            break;

        case CLOB_TYPE:
            paramType = java.sql.Types.CLOB;
            break;

        default:
            // Try the connector specific type if the generic type fails
            handler.registerOutParameter(statement, param, index);
            // This return skips the generic registration below, so a parameter the handler has
            // already registered is not registered again with the default paramType of 0.
            return;

        }

        // register the type of the out param
        statement.registerOutParameter(index, paramType);
    }

    /**
     * get the column of the resultSet
     * 
     * @param rs
     * @param tm
     * @param handler
     * @return DBValue
     * @throws SQLException
     * @throws DBConnectorException
     */
    public static DBValue getResultSetColumn(ResultSet rs, TypeMapping tm, CustomTypeHandler handler)
            throws SQLException, DBConnectorException {
        // Reads by column label, using the element's local name, so that name must match a label
        // in the result set. Under JDBC, the primitive getters (boolean, byte, short, int, long,
        // float, double) return false or 0 for SQL NULL. The object getters (string, bytes, date,
        // time, timestamp, decimal) return null.
        DBValue value = null;

        switch (getTypeCode(tm.getElementType())) {
        case DBConnectorHelper.BOOLEAN_TYPE:
            value = new DBValue(rs.getBoolean(tm.getElementLocalname()));
            break;

        case DBConnectorHelper.BASE64BINARY_TYPE:
            value = new DBValue(rs.getBytes(tm.getElementLocalname()));
            break;

        case DBConnectorHelper.BYTE_TYPE:
            value = new DBValue(rs.getByte(tm.getElementLocalname()));
            break;

        case DBConnectorHelper.DATE_TYPE:
            value = new DBValue(rs.getDate(tm.getElementLocalname()));
            break;

        case DBConnectorHelper.DECIMAL_TYPE:
            value = new DBValue(rs.getBigDecimal(tm.getElementLocalname()));
            break;

        case DBConnectorHelper.DOUBLE_TYPE:
            value = new DBValue(rs.getDouble(tm.getElementLocalname()));
            break;

        case DBConnectorHelper.FLOAT_TYPE:
            value = new DBValue(rs.getFloat(tm.getElementLocalname()));
            break;

        case DBConnectorHelper.INTEGER_TYPE:
            value = new DBValue(rs.getInt(tm.getElementLocalname()));
            break;

        case DBConnectorHelper.LONG_TYPE:
            value = new DBValue(rs.getLong(tm.getElementLocalname()));
            break;

        case DBConnectorHelper.SHORT_TYPE:
            value = new DBValue(rs.getShort(tm.getElementLocalname()));
            break;

        case DBConnectorHelper.STRING_TYPE:
        // The three character types share getString because JDBC returns them all as Java strings.
        case DBConnectorHelper.NCHAR_TYPE:
        case DBConnectorHelper.NVARCHAR_TYPE:
            value = new DBValue(rs.getString(tm.getElementLocalname()));
            break;

        case DBConnectorHelper.TIME_TYPE:
            value = new DBValue(rs.getTime(tm.getElementLocalname()));
            break;

        case DBConnectorHelper.DATE_TIME_TYPE: // the xsd:dateTime or db2:TIMESTAMP
            value = new DBValue(rs.getTimestamp(tm.getElementLocalname()));
            break;

        // BLOB, CLOB, CURSOR, the paging codes, unknown types and any other unlisted code are read
        // by the handler, which returns its own DBValue.
        default:
            value = handler.getResultSetColumn(rs, tm);
            break;
        }

        return value;
    }

    /**
     * get the column in resultSet by the index
     * 
     * @param rs
     * @param tm
     * @param index
     * @param handler
     * @return DBValue
     * @throws SQLException
     * @throws DBConnectorException
     */
    public static DBValue getResultSetColumnByIndex(ResultSet rs, TypeMapping tm, int index, CustomTypeHandler handler)
            throws SQLException, DBConnectorException {
        // Does the same mapping as getResultSetColumn but reads by 1-based column position. The
        // cases should stay in step with that method so a type reads the same way through both
        // paths.
        DBValue value = null;

        switch (getTypeCode(tm.getElementType())) {
        case DBConnectorHelper.BOOLEAN_TYPE:
            value = new DBValue(rs.getBoolean(index));
            break;

        case DBConnectorHelper.BASE64BINARY_TYPE:
            value = new DBValue(rs.getBytes(index));
            break;

        case DBConnectorHelper.BYTE_TYPE:
            value = new DBValue(rs.getByte(index));
            break;

        case DBConnectorHelper.DATE_TYPE:
            value = new DBValue(rs.getDate(index));
            break;

        case DBConnectorHelper.DECIMAL_TYPE:
            value = new DBValue(rs.getBigDecimal(index));
            break;

        case DBConnectorHelper.DOUBLE_TYPE:
            value = new DBValue(rs.getDouble(index));
            break;

        case DBConnectorHelper.FLOAT_TYPE:
            value = new DBValue(rs.getFloat(index));
            break;

        case DBConnectorHelper.INTEGER_TYPE:
            value = new DBValue(rs.getInt(index));
            break;

        case DBConnectorHelper.LONG_TYPE:
            value = new DBValue(rs.getLong(index));
            break;

        case DBConnectorHelper.SHORT_TYPE:
            value = new DBValue(rs.getShort(index));
            break;

        case DBConnectorHelper.STRING_TYPE:
        case DBConnectorHelper.NCHAR_TYPE:
        case DBConnectorHelper.NVARCHAR_TYPE:
            value = new DBValue(rs.getString(index));
            break;

        case DBConnectorHelper.TIME_TYPE:
            value = new DBValue(rs.getTime(index));
            break;

        case DBConnectorHelper.DATE_TIME_TYPE: // the xsd:dateTime or db2:TIMESTAMP
            value = new DBValue(rs.getTimestamp(index));
            break;

        default:
            // The handler gets the same position, so custom types are read from the same column a
            // built-in type would be.
            value = handler.getResultSetColumnByIndex(rs, tm, index);
            break;

        }

        return value;
    }

    /**
     * get the value of out parameters in statement
     * 
     * @param msg
     * @param stmt
     * @param tm
     * @param index
     * @param handler
     * @return DBValue
     * @throws SQLException
     * @throws DBConnectorException
     */
    public static DBValue getStatementOutParam(InternalMessage msg, CallableStatement stmt, TypeMapping tm, int index,
            CustomTypeHandler handler) throws SQLException, DBConnectorException {
        // Must be called after the statement has run, with the same index that was passed to
        // registerStatementOutParam. The msg argument is used only by the handler branch.
        DBValue value = null;

        switch (getTypeCode(tm.getElementType())) {
        // Only STRING is read with getString here; NCHAR and NVARCHAR have no case and go to the
        // handler.
        case DBConnectorHelper.STRING_TYPE:
            value = new DBValue(stmt.getString(index));
            break;

        case DBConnectorHelper.BOOLEAN_TYPE:
            value = new DBValue(stmt.getBoolean(index));
            break;

        case DBConnectorHelper.BASE64BINARY_TYPE:
            value = new DBValue(stmt.getBytes(index));
            break;

        case DBConnectorHelper.BYTE_TYPE:
            value = new DBValue(stmt.getByte(index));
            break;

        case DBConnectorHelper.DATE_TYPE:
            value = new DBValue(stmt.getDate(index));
            break;

        case DBConnectorHelper.DECIMAL_TYPE:
            value = new DBValue(stmt.getBigDecimal(index));
            break;

        case DBConnectorHelper.DOUBLE_TYPE:
            value = new DBValue(stmt.getDouble(index));
            break;

        case DBConnectorHelper.FLOAT_TYPE:
            value = new DBValue(stmt.getFloat(index));
            break;

        case DBConnectorHelper.INTEGER_TYPE:
            value = new DBValue(stmt.getInt(index));
            break;

        case DBConnectorHelper.LONG_TYPE:
            value = new DBValue(stmt.getLong(index));
            break;

        case DBConnectorHelper.SHORT_TYPE:
            value = new DBValue(stmt.getShort(index));
            break;

        case DBConnectorHelper.TIME_TYPE:
            value = new DBValue(stmt.getTime(index));
            break;

        case DBConnectorHelper.DATE_TIME_TYPE: // the xsd:dateTime or db2:TIMESTAMP
            value = new DBValue(stmt.getTimestamp(index));
            break;

        default:
            // NCHAR, NVARCHAR, BLOB, CLOB, CURSOR, unknown types and the other unlisted codes are
            // read by the handler, which also receives the message.
            value = handler.getStatementOutParam(msg, stmt, tm, index);
            break;
        }

        return value;
    }
}
