/*
 * Adapts the generic statement handler to the Oracle JDBC driver. It binds inputs through
 * Oracle-specific setters, temporary LOBs and form-of-use settings, registers and reads cursor,
 * STRUCT and CHAR out parameters, and reads BLOB and CLOB columns into byte arrays and strings.
 * Each branch is chosen by DBConnectorHelper.getTypeCode on a mapping's element type or external
 * type, and codes not handled here go to the superclass. Inserts that map generated keys prepare
 * the statement with key column names and read the keys back through handleResultSet. Statement
 * methods use the inherited _conn and _stmtInfo, which must be set before they run.
 */
package net.rim.wica.ag.services.connector.db.sqlhandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.connector.db.DBAppException;
import net.rim.wica.ag.services.connector.db.DBConnectorException;
import net.rim.wica.ag.services.connector.db.DBConnectorHelper;
import net.rim.wica.ag.services.connector.db.DBConnectorSession;
import net.rim.wica.ag.services.connector.db.DBValue;
import net.rim.wica.ag.services.connector.db.GenericSQLStatementHandler;
import net.rim.wica.ag.services.connector.db.ResultOverSizeException;
import net.rim.wica.ag.services.connector.db.SQLParameterInfo;
import net.rim.wica.ag.services.connector.db.UnSupportedTypeException;
import net.rim.wica.ag.services.message.InternalMessage;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.apache.commons.logging.Log;

public class OracleSQLStatementHandler extends GenericSQLStatementHandler
{
  private static Log _logger = LogFactory.getLog( OracleSQLStatementHandler.class );

  /**
   * The prefixes are matched against the upper-cased local name of an element type. NCHAR names do
   * not start with CHAR, so the two prefixes never both match. Any text after the prefix is parsed
   * as a padding length in setInParameterValue.
   */
  private static final String _ORACLE_CHAR_PREFIX  = "CHAR";
  private static final String _ORACLE_NCHAR_PREFIX = "NCHAR";

  /**
   * Prepare Statement for insert operation.
   */
  protected PreparedStatement prepareInsertStatement( InternalMessage msg, List<SQLParameterInfo> paramList, String[] keys )
      throws SQLException, DBConnectorException
  {
    PreparedStatement pStmt = null;
    if ( keys != null )
    {
      // This first asks the driver to return the named key columns. If the driver rejects that
      // form, it falls back to the RETURN_GENERATED_KEYS flag, so the insert can still run.
      try
      {
        pStmt = this._conn.prepareStatement( this._stmtInfo.getStmt(), keys );
      }
      catch ( SQLException e )
      {
        pStmt = this._conn.prepareStatement( this._stmtInfo.getStmt(), PreparedStatement.RETURN_GENERATED_KEYS );
      }
    }
    else
    {
      // With no key names, generated keys are not requested at all.
      pStmt = this._conn.prepareStatement( this._stmtInfo.getStmt() );
    }

    if ( paramList != null && paramList.size() > 0 )
    {
      // JDBC parameter indexes start at 1, hence the pre-increment at the bind call: the first
      // list entry binds at index 1, the second at 2.
      int i = 0;

      for ( SQLParameterInfo pInfo : paramList )
      {
        Object value = null;
        // A parameter with direction 1 is bound with a null value and the message is not read for
        // it. Every other parameter must have a value in the message. Otherwise a warning naming
        // the field is logged and DBAppException stops the insert before anything runs.
        if ( pInfo.getParamDirection() != DBConnectorHelper.OUT )
        {
          value = msg.getValue( pInfo.getInParamTypeMap() );
          if ( value == null )
          {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME,
                ErrorCode.CONNECTOR_DB_PARAM_VALUE_NOT_FOUND );
            logMsg.addParm( ErrorCode.PARM_FIELD_NAME, pInfo.getInParamTypeMap() );
            _logger.warn( logMsg );
            pStmt.close();
            throw new DBAppException( ErrorCode.CONNECTOR_DB_PARAM_VALUE_NOT_FOUND );
          }
        }
        DBConnectorHelper.prepareStatementParam( pStmt, pInfo.getInParamTypeMap(), value, ++i, this );
      }
    }
    return pStmt;
  }

  /**
   * This overrides the inherited processing with a no-op, so calls for implicit result sets do
   * nothing with this driver.
   */
  protected void processImplicitResultSets( InternalMessage msg, CallableStatement pStmt, TypeMapping retMap )
      throws DBConnectorException, SQLException
  {
    // for oracle, does not support implicit result sets
  }

  /**
   * Returns the update count. It scans the flattened return mappings for external type code 31.
   * The first such mapping that has a generated-keys mapping makes the insert run with key names,
   * and its keys are then read. Otherwise the insert runs without requesting keys.
   */
  public int executeInsert( InternalMessage msg, List<SQLParameterInfo> paramList ) throws DBConnectorException, SQLException
  {
    int rows = 0;
    PreparedStatement stmt = null;
    try
    {
      ArrayList<TypeMapping> retTmList = new ArrayList<TypeMapping>();
      // retTmList starts empty and is filled by getSubTypeMappingFlatList. If it stays empty,
      // control goes straight to the plain insert below.
      getSubTypeMappingFlatList( retTmList, _stmtInfo.getReturnType() );
      if ( retTmList != null && retTmList.size() > 0 )
      {
        for ( TypeMapping tm : retTmList )
        {
          if ( DBConnectorHelper.getTypeCode( tm.getExtType() ) == DBConnectorHelper.GENERATED_KEY_TYPE )
          {
            String[] keys = null;
            TypeMapping tmKeys = getGeneratedKeysTypeMapping( tm );
            if ( tmKeys != null )
            {
              // A component mapping gives one key column per child element, named by the child's
              // local name. For example, children ID and SEQ give keys {"ID", "SEQ"}. A simple
              // mapping gives its own local name as the only key.
              if ( tmKeys.isComponent() )
              {
                List<TypeMapping> keyList = tmKeys.getElements();
                keys = new String[keyList.size()];
                for ( int j = 0; j < keyList.size(); j++ )
                  keys[j] = keyList.get( j ).getElementLocalname();
              }
              else
              {
                keys = new String[1];
                keys[0] = tmKeys.getElementLocalname();
              }
              stmt = prepareInsertStatement( msg, paramList, keys );
              rows = stmt.executeUpdate();
              ResultSet rs = stmt.getGeneratedKeys();
              if ( rs != null )
              {
                try
                {
                  // Keys are read with no row limit (Integer.MAX_VALUE), and the session that is
                  // returned is closed right away.
                  DBConnectorSession session = handleResultSet( msg, rs, tmKeys, Integer.MAX_VALUE, true );
                  session.close();
                }
                catch ( SQLException e )
                {
                  // An SQLException while reading keys is only logged as a warning, with the app
                  // name and device PIN. The insert is not failed, and the row count is still
                  // returned.
                  LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME,
                      ErrorCode.CONNECTOR_DB_PARAM_VALUE_NOT_FOUND );
                  logMsg.addParm( ErrorCode.PARM_APP_NAME, msg.getDeviceAddress().getWicletName() );
                  logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, msg.getDeviceAddress().getDevicePIN() );
                  _logger.warn( logMsg, e );
                }
              }
              // This returns after the first code-31 mapping that has keys. Later code-31 mappings
              // are not examined.
              return rows;
            }
          }
        }
      }
      stmt = prepareStatement( msg, paramList, false );
      rows = stmt.executeUpdate();
      return rows;
    }
    finally
    {
      // The statement is closed on every path, including the early return and exceptions. Any
      // generated-keys result set comes from this statement.
      if ( stmt != null )
      {
        stmt.close();
        stmt = null;
      }
    }
  }

  public void registerOutParameter( CallableStatement pStmt, TypeMapping tm, int index )
      throws UnSupportedTypeException, SQLException
  {
    // Dispatch uses the external type code. Code 29 registers an Oracle cursor. Code 30 registers
    // a STRUCT whose SQL type name is the element type's local part.
    switch ( DBConnectorHelper.getTypeCode( tm.getExtType() ) )
    {
    case DBConnectorHelper.CURSOR_TYPE:
      pStmt.registerOutParameter( index, OracleTypes.CURSOR );
      break;
    case DBConnectorHelper.STRUCT_TYPE:
      pStmt.registerOutParameter( index, java.sql.Types.STRUCT, tm.getElementType().getLocalPart() );
      break;
    default:
      // For code 1, an element type whose upper-cased local name starts with CHAR or NCHAR is
      // registered as CHAR. The break leaves the switch, so the superclass is skipped. Other
      // code-1 types reach the superclass.
      if ( DBConnectorHelper.getTypeCode( tm.getExtType() ) == DBConnectorHelper.STRING_TYPE )
      {
        String typeLocalName = tm.getElementType().getLocalPart().toUpperCase();
        if ( typeLocalName.startsWith( _ORACLE_CHAR_PREFIX ) || typeLocalName.startsWith( _ORACLE_NCHAR_PREFIX ) )
        {
          pStmt.registerOutParameter( index, java.sql.Types.CHAR );
          break;
        }
      }

      super.registerOutParameter( pStmt, tm, index );
    }
  }

  public DBValue getStatementOutParam( InternalMessage msg, CallableStatement pStmt, TypeMapping tm, int index )
      throws SQLException, DBConnectorException
  {
    long len = 0;

    // Element type codes 25 and 26 are tried first as LOBs. Only when neither matches is the
    // external type code examined.
    switch ( DBConnectorHelper.getTypeCode( tm.getElementType() ) )
    {
    case DBConnectorHelper.BLOB_TYPE:
      // The value is cast to oracle.sql.BLOB. readBlob turns a null or empty LOB into a null byte
      // array.
      BLOB blob = (BLOB)pStmt.getBlob( index );
      return new DBValue( this.readBlob( blob ) );
    case DBConnectorHelper.CLOB_TYPE:
      CLOB clob = (CLOB)pStmt.getClob( index );
      // A null CLOB gives a DBValue holding a null String. readClob also yields null for an empty
      // LOB.
      if ( clob == null )
        return new DBValue( (String)null );
      else
      {
        return new DBValue( this.readClob( clob ) );
      }
    default:
      switch ( DBConnectorHelper.getTypeCode( tm.getExtType() ) )
      {
      case DBConnectorHelper.STRING_TYPE:
        // External code 1 is read with getString, whatever the element type.
        return new DBValue( pStmt.getString( index ) );
      case DBConnectorHelper.CURSOR_TYPE:
        // A cursor out parameter arrives as a ResultSet. handleResultSet processes every row under
        // this mapping, and the caller then receives null instead of a DBValue.
        ResultSet rs = (ResultSet)pStmt.getObject( index );
        handleResultSet( msg, rs, tm, Integer.MAX_VALUE, true );
        return null;
      case DBConnectorHelper.STRUCT_TYPE:
        STRUCT result = (STRUCT)pStmt.getObject( index );
        if ( result != null )
        {
          try
          {
            Object[] values = result.getOracleAttributes();
            List<TypeMapping> list = tm.getElements();
            int i = 0;
            for ( TypeMapping t : list )
            {
            }
          }
          catch ( Exception e )
          {
            e.printStackTrace();
          }
        }
        // Code 30 returns null whether or not a STRUCT was returned.
        return null;
      default:
        return super.getStatementOutParam( msg, pStmt, tm, index );
      }
    }
  }

  private DBValue getCLOBValue( CLOB clob ) throws SQLException, ResultOverSizeException
  {
    if ( clob == null )
      return new DBValue( (String)null );
    else
    {
      // The LOB length is checked with isMessageOverSize before any data is read. An oversize
      // value therefore fails with ResultOverSizeException without being loaded.
      long len = clob.getLength();
      if ( this.isMessageOverSize( len, false ) )
        throw new ResultOverSizeException();
      else
      {
        return new DBValue( this.readClob( clob ) );
      }
    }
  }

  private DBValue getBLOBValue( BLOB blob ) throws SQLException, ResultOverSizeException
  {
    // A null BLOB gives a DBValue holding a typed null byte array, matching the String null used
    // for CLOBs.
    if ( blob == null )
      return new DBValue( (byte[])null );
    else
    {
      long len = blob.getLength();
      if ( this.isMessageOverSize( len, false ) )
      {
        throw new ResultOverSizeException();
      }
      else
      {
        return new DBValue( this.readBlob( blob ) );
      }
    }
  }

  public DBValue getResultSetColumn( ResultSet rs, TypeMapping tm )
      throws SQLException, DBConnectorException
  {
    // Columns are looked up by the mapping's element local name. Element codes 25 and 26 use the
    // size-checked LOB readers, external code 1 is read as a string, and everything else is
    // delegated.
    switch ( DBConnectorHelper.getTypeCode( tm.getElementType() ) )
    {
    case DBConnectorHelper.BLOB_TYPE:
      BLOB blob = (BLOB)rs.getBlob( tm.getElementLocalname() );
      return this.getBLOBValue( blob );
    case DBConnectorHelper.CLOB_TYPE:
      CLOB clob = (CLOB)rs.getClob( tm.getElementLocalname() );
      return this.getCLOBValue( clob );
    default:
      if ( DBConnectorHelper.getTypeCode( tm.getExtType() ) == DBConnectorHelper.STRING_TYPE )
        return new DBValue( rs.getString( tm.getElementLocalname() ) );
      else
        return super.getResultSetColumn( rs, tm );
    }
  }

  public DBValue getResultSetColumnByIndex( ResultSet rs, TypeMapping tm, int index )
      throws SQLException, DBConnectorException
  {
    // Uses the same dispatch as getResultSetColumn, but reads LOB and string columns by 1-based
    // column index.
    switch ( DBConnectorHelper.getTypeCode( tm.getElementType() ) )
    {
    case DBConnectorHelper.BLOB_TYPE:
      BLOB blob = (BLOB)rs.getBlob( index );
      return this.getBLOBValue( blob );
    case DBConnectorHelper.CLOB_TYPE:
      CLOB clob = (CLOB)rs.getClob( index );
      return this.getCLOBValue( clob );
    default:
      if ( DBConnectorHelper.getTypeCode( tm.getExtType() ) == DBConnectorHelper.STRING_TYPE )
        return new DBValue( rs.getString( index ) );
      else
        return super.getResultSetColumnByIndex( rs, tm, index );
    }
  }

  public void setInParameterValue( PreparedStatement pStmt, TypeMapping tm, Object paramValue, int index )
      throws DBConnectorException, SQLException
  {
    // Each branch binds a null with a SQL type that matches its non-null case, so a missing value
    // still carries a type.
    switch ( DBConnectorHelper.getTypeCode( tm.getElementType() ) )
    {
    // A non-null code-9 value must be a Double and is bound as an Oracle NUMBER.
    case DBConnectorHelper.DECIMAL_TYPE:
      if ( paramValue == null )
        pStmt.setNull( index, java.sql.Types.DECIMAL );
      else
        ((OraclePreparedStatement)pStmt).setNUMBER( index, new NUMBER( ((Double)paramValue).doubleValue() ) );
      break;
    // The bytes are written into a session-duration temporary BLOB created on the statement's own
    // connection, and that BLOB is then bound.
    case DBConnectorHelper.BLOB_TYPE:
      if ( paramValue == null )
        pStmt.setNull( index, java.sql.Types.BLOB );
      else
      {
        ((OraclePreparedStatement)pStmt).setBLOB( index, getBLOB( pStmt.getConnection(), ((byte[])paramValue) ) );
      }
      break;
    // Code 26 binds through a temporary CLOB created with form flag 1. Code 32 below uses flag 2
    // and also sets form of use 2.
    case DBConnectorHelper.CLOB_TYPE:
      if ( paramValue == null )
        pStmt.setNull( index, java.sql.Types.CLOB );
      else
      {
        ((OraclePreparedStatement)pStmt).setCLOB(
            index,
            getCLOB( pStmt.getConnection(), paramValue.toString(), OraclePreparedStatement.FORM_CHAR ) );
      }
      break;
    // Codes 27 and 28 both set form of use 2 before binding the string. They differ only in the
    // SQL type used for a null, CHAR or VARCHAR.
    case DBConnectorHelper.NCHAR_TYPE:
      if ( paramValue == null )
        pStmt.setNull( index, java.sql.Types.CHAR );
      else
      {
        ((OraclePreparedStatement)pStmt).setFormOfUse( index, OraclePreparedStatement.FORM_NCHAR );
        pStmt.setString( index, paramValue.toString() );
      }
      break;
    case DBConnectorHelper.NVARCHAR_TYPE:
      if ( paramValue == null )
        pStmt.setNull( index, java.sql.Types.VARCHAR );
      else
      {
        ((OraclePreparedStatement)pStmt).setFormOfUse( index, OraclePreparedStatement.FORM_NCHAR );
        pStmt.setString( index, paramValue.toString() );
      }
      break;
    case DBConnectorHelper.NCLOB_TYPE:
      if ( paramValue == null )
        pStmt.setNull( index, java.sql.Types.CLOB );
      else
      {
        ((OraclePreparedStatement)pStmt).setFormOfUse( index, OraclePreparedStatement.FORM_NCHAR );
        ((OraclePreparedStatement)pStmt).setCLOB(
            index,
            getCLOB( pStmt.getConnection(), paramValue.toString(), OraclePreparedStatement.FORM_NCHAR ) );
      }
      break;
    default:
      // External code 1 gets CHAR padding, code 30 is bound with setObject as a STRUCT, and any
      // other code goes to the superclass.
      if ( DBConnectorHelper.getTypeCode( tm.getExtType() ) == DBConnectorHelper.STRING_TYPE )
      {
        // charTypeSize stays 0, which means no padding, unless the local name starts with CHAR or
        // NCHAR followed by a parsable number. If parsing fails, the error is printed and the
        // value is bound unpadded. For NCHAR, form of use 2 is set before parsing.
        int charTypeSize = 0;
        try
        {
          String typeLocalName = tm.getElementType().getLocalPart().toUpperCase();
          if ( typeLocalName.startsWith( _ORACLE_CHAR_PREFIX ) )
          {
            // The suffix is taken from the original local part. For example, CHAR5 gives 5.
            String charTypeLength = tm.getElementType().getLocalPart().substring( _ORACLE_CHAR_PREFIX.length() );
            charTypeSize = Integer.parseInt( charTypeLength );
          }
          else if ( typeLocalName.startsWith( _ORACLE_NCHAR_PREFIX ) )
          {
            ((OraclePreparedStatement)pStmt).setFormOfUse( index, OraclePreparedStatement.FORM_NCHAR );
            String charTypeLength = tm.getElementType().getLocalPart().substring( _ORACLE_NCHAR_PREFIX.length() );
            charTypeSize = Integer.parseInt( charTypeLength );
          }
        }
        catch ( Exception e )
        {
          e.printStackTrace();
        }
        // Padding appends spaces up to charTypeSize. For example, size 5 and value "ab" give "ab
        // ". A value already at or over the size is bound as is, not cut.
        StringBuffer sBuf = new StringBuffer( paramValue == null ? "" : paramValue.toString() );
        /* padding for CHAR type */
        if ( charTypeSize > 0 && paramValue != null )
        {
          for ( int i = paramValue.toString().length(); i < charTypeSize; i++ )
            sBuf.append( ' ' );
        }
        if ( paramValue == null )
          pStmt.setNull( index, java.sql.Types.CHAR );
        else
        {
          pStmt.setString( index, sBuf.toString() );
        }
      }
      else if ( DBConnectorHelper.getTypeCode( tm.getExtType() ) == DBConnectorHelper.STRUCT_TYPE )
        pStmt.setObject( index, paramValue, java.sql.Types.STRUCT );
      else
        super.setInParameterValue( pStmt, tm, paramValue, index );
      break;
    }
  }

  public Object prepareComplexRequestValue( InternalMessage msg, TypeMapping tmStruct )
      throws DBConnectorException, SQLException
  {
    // Only external code 30 is built here. Each child mapping's message value is stored in element
    // order as one attribute, and a STRUCT is created on _conn from a descriptor named by the
    // element type's local part.
    if ( DBConnectorHelper.getTypeCode( tmStruct.getExtType() ) == DBConnectorHelper.STRUCT_TYPE )
    {
      List<TypeMapping> list = tmStruct.getElements();
      Object[] obj = new Object[list.size()];
      int i = 0;
      for ( TypeMapping tm : list )
      {
        // A value missing from the message becomes a null attribute, and no check is made.
        obj[i++] = msg.getValue( tm );
      }
      try
      {
        StructDescriptor sd = StructDescriptor.createDescriptor( tmStruct.getElementType().getLocalPart(), _conn );
        return new STRUCT( sd, _conn, obj );
      }
      catch ( Throwable e )
      {
        // Any failure building the descriptor or STRUCT is logged only at debug level. Control
        // then falls through to handleUnsupportedType, as for a non-STRUCT mapping.
        if ( _logger.isDebugEnabled() )
          _logger.debug( "Create STUCT error.", e );
      }
    }
    return handleUnsupportedType( tmStruct );
  }

  private byte[] readBlob( BLOB blob ) throws SQLException
  {
    // Null and empty LOBs both give null. Otherwise the stream is copied in 256-byte chunks until
    // read returns -1, and an IOException is rethrown as an SQLException.
    if ( blob != null && !blob.isEmptyLob() )
    {
      InputStream blobInStream = blob.getBinaryStream();

      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      byte[] buf = new byte[256];
      int bytes = 0;

      try
      {
        while ( (bytes = blobInStream.read( buf )) != -1 )
        {
          byteStream.write( buf, 0, bytes );
        }
        blobInStream.close();
      }
      catch ( IOException e )
      {
        try
        {
          blobInStream.close();
        }
        catch ( IOException ce )
        {
        }
        throw new SQLException( "Load BLOB error" );
      }
      return byteStream.toByteArray();
    }
    else
    {
      return null;
    }
  }

  private String readClob( CLOB clob ) throws SQLException
  {
    // The same chunked copy as readBlob, using a character Reader and a 256-char buffer.
    if ( clob != null && !clob.isEmptyLob() )
    {
      Reader clobInStream = clob.getCharacterStream();

      StringBuffer sBuf = new StringBuffer();
      char[] buf = new char[256];
      int len = 0;

      try
      {
        while ( (len = clobInStream.read( buf )) != -1 )
        {
          sBuf.append( buf, 0, len );
        }
        clobInStream.close();
      }
      catch ( IOException e )
      {
        try
        {
          clobInStream.close();
        }
        catch ( IOException ce )
        {
        }
        throw new SQLException( "Load CLOB error" );
      }

      // A LOB that reads as zero characters also returns null, so callers never get an empty
      // string from here.
      if ( sBuf.length() > 0 )
        return sBuf.toString();
      else
        return null;
    }
    else
    {
      return null;
    }
  }

  private CLOB getCLOB( Connection conn, String str, short oracleFormCharFlag ) throws SQLException
  {
    try
    {
      CLOB tempClob = null;

      // The temporary CLOB lasts for the database session and uses the caller's form flag. The
      // whole string is written and the writer closed before the LOB is returned for binding.
      tempClob = CLOB.createTemporary( conn, true, CLOB.DURATION_SESSION, oracleFormCharFlag );
      Writer clobWriter = tempClob.setCharacterStream( (long)0 );
      clobWriter.write( str );
      clobWriter.flush();
      clobWriter.close();

      return tempClob;
    }
    catch ( IOException e )
    {
      throw new SQLException( "Create CLOB error" );
    }
  }

  private BLOB getBLOB( Connection conn, byte[] buf ) throws SQLException
  {
    try
    {
      BLOB tempBlob = null;

      // This mirrors getCLOB for bytes: a session-duration temporary BLOB is filled with the whole
      // array, and the stream is closed before return.
      tempBlob = BLOB.createTemporary( conn, true, BLOB.DURATION_SESSION );
      OutputStream blobWriter = tempBlob.setBinaryStream( (long)0 );
      blobWriter.write( buf );
      blobWriter.flush();
      blobWriter.close();

      return tempBlob;
    }
    catch ( IOException e )
    {
      throw new SQLException( "Create BLOB error" );
    }
  }

  private Object getDatumValue( TypeMapping tm, Datum data ) throws SQLException
  {
    // Converts an Oracle Datum to a Java object chosen by the element type code. For example, code
    // 6 narrows intValue to a Short, and codes not listed, such as 11, return null.
    switch ( DBConnectorHelper.getTypeCode( tm.getElementType() ) )
    {
    case DBConnectorHelper.STRING_TYPE:
      return data.stringValue();
    case DBConnectorHelper.INTEGER_TYPE:
      return new Integer( data.intValue() );
    case DBConnectorHelper.FLOAT_TYPE:
      return new Float( data.floatValue() );
    case DBConnectorHelper.DOUBLE_TYPE:
      return data.doubleValue();
    case DBConnectorHelper.BOOLEAN_TYPE:
      return new Boolean( data.booleanValue() );
    case DBConnectorHelper.SHORT_TYPE:
      return new Short( (short)data.intValue() );
    case DBConnectorHelper.LONG_TYPE:
      return new Long( data.longValue() );
    case DBConnectorHelper.BYTE_TYPE:
      return new Byte( data.byteValue() );
    case DBConnectorHelper.DECIMAL_TYPE:
      return data.bigDecimalValue();
    case DBConnectorHelper.DATE_TYPE:
      return data.dateValue();
    case DBConnectorHelper.TIME_TYPE:
      return data.timeValue();
    case DBConnectorHelper.BASE64BINARY_TYPE:
      return data.getBytes();
    case DBConnectorHelper.DATE_TIME_TYPE:
      return data.timestampValue();
    default:
      return null;
    }
  }
}
