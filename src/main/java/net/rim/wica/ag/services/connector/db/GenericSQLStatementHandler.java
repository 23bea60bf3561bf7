/*
 * Runs SQL statements, paged selects and stored procedure calls on the handler's JDBC connection
 * for a connector message, and converts between message values and JDBC parameters and columns.
 * Every execute method calls prepareStatement, which gets a statement from createStatement and
 * binds each SQLParameterInfo in list order through prepareSQLStatementParameter.
 * DBConnectorHelper is handed this handler when it binds, registers or reads values, and results
 * go to handleResultSet or setResponseValue. The inherited _conn, _stmtInfo and _ds are used on
 * every execute path. Only a few type codes are handled here; all others go to
 * handleUnsupportedType, which logs and throws.
 */
package net.rim.wica.ag.services.connector.db;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.message.InternalMessage;

import org.apache.commons.logging.Log;

public class GenericSQLStatementHandler extends SQLStatementHandler
{
    private final static Log _logger = LogFactory.getLog( GenericSQLStatementHandler.class );

    public GenericSQLStatementHandler()
    {
    }

    /**
     * Moves the session's open result set to the requested offset, then emits one page through
     * populateResultSet. The cursor only goes forward. If offset is ahead of the session offset,
     * rows are skipped. If it is behind but inside the page, the page is shortened instead.
     * Otherwise nothing is adjusted.
     */
    public void getNextPage( InternalMessage msg
                           , DBConnectorSession session
                           , int pageSize
                           , final int offset
                           ) throws SQLException
                                  , DBConnectorException
    {
        ResultSet rs = session.getResultSet();

        int currOffset = offset;

        //If offset > session.getOffset, move resultSet till the offset
        if( currOffset > session.getOffset() )
        {
            // Each rs.next() moves one row; for example, session offset 3 and offset 7 skip four
            // rows (3, 4, 5, 6).
            for( int i = session.getOffset(); i < currOffset; i++ )
            {
                rs.next();
            }
            // Records the new cursor position so the next page request compares against it.
            session.setOffset( currOffset );
        }
        //If offset < session.getOffset, set pageSize = pageSize - (session.getOffset-offset)
        else if( ( currOffset < session.getOffset() ) && ( session.getOffset() < ( currOffset + pageSize ) ) )
        {
            // Example: session offset 10, offset 5, pageSize 10; since 10 < 15 the page becomes 10
            // - 5 = 5 rows, covering positions 10 to 14.
            pageSize -= session.getOffset() - currOffset;
        }

        // The caller's offset is passed on unchanged; only pageSize may have been adjusted.
        populateResultSet( msg, session, pageSize, offset, true, true );
    }

    /**
     * Runs a statement whose result is not read; the statement goes to _ds in finally, so this
     * also happens when execute throws.
     */
    public void executeBlock( InternalMessage msg, List<SQLParameterInfo> paramList ) throws DBConnectorException,
                                                                                             SQLException
    {
	    PreparedStatement pStmt = prepareStatement( msg, paramList, false );
	    try
        {
		    pStmt.execute();
	    }
        finally
        {
		    _ds.checkAndCloseFinishedStatement( pStmt );
	    }
    }

    public void executeSelect( InternalMessage msg,
                               List<SQLParameterInfo> paramList ) throws DBConnectorException,
                                                                         SQLException
    {
	    PreparedStatement pStmt = prepareStatement( msg, paramList, false );
	    try
        {
		    // The count runs on its own statement before the main query and does not touch pStmt;
		    // on any failure it yields Integer.MAX_VALUE.
		    int total = getResultSetTotalByQuery( msg, paramList );

		    ResultSet rs = pStmt.executeQuery();

            TypeMapping tm = _stmtInfo.getReturnType();
            handleResultSet( msg, rs, tm, total, true );
        }
        finally
        {
            _ds.checkAndCloseFinishedStatement( pStmt );
        }
    }

    /**
     * Runs an insert and returns the executeUpdate row count. Generated keys are requested from
     * the driver only when the flattened return mapping contains an element with type code 31.
     */
    public int executeInsert( InternalMessage msg,
                              List<SQLParameterInfo> paramList ) throws DBConnectorException,
                                                                        SQLException
    {
        int rows = 0;
        PreparedStatement stmt = null;
        try
        {
            // Search through the internal response structure for a generated
            // key type mapping.  If present, use the "getGeneratedKeys()" of
            // the statement to obtain the value.
            //
            ArrayList retTmList = new ArrayList();
            // Fills retTmList with the nested return mapping flattened into one list, so the
            // search below also sees inner elements.
            getSubTypeMappingFlatList( retTmList, _stmtInfo.getReturnType() );
            boolean genKeyPresent = false;
            TypeMapping genKeyTypeMap = null;
            if( ( retTmList != null ) && ( retTmList.size() > 0 ) )
            {
                Iterator iter = retTmList.iterator();
                while( iter.hasNext() )
                {
                    TypeMapping tm = (TypeMapping)iter.next();
                    // The break means only the first element with code 31 is used.
                    if( DBConnectorHelper.getTypeCode( tm.getExtType() ) == DBConnectorHelper.GENERATED_KEY_TYPE )
                    {
                        genKeyPresent = true;
                        genKeyTypeMap = tm;
                        break;
                    }
                }
            }

            // genKeyPresent decides whether createStatement asks for RETURN_GENERATED_KEYS, which
            // getGeneratedKeys below depends on.
            stmt = prepareStatement( msg, paramList, genKeyPresent );
            rows = stmt.executeUpdate();

            // If we've found a generated key type map then we should extract
            // the generated key value and place it within the response.
            //
            if( ( genKeyPresent ) && ( genKeyTypeMap != null ) )
            {
                ResultSet rs = stmt.getGeneratedKeys();
                if( rs != null )
                {
                    TypeMapping tmKeys = getGeneratedKeysTypeMapping( genKeyTypeMap );
                    if( tmKeys != null )
                    {
                        // A total of -1 is passed here, unlike the query-based count used by
                        // executeSelect.
                        handleResultSet( msg, rs, genKeyTypeMap, -1, true );
                    }
                }
            }
        }
        finally
        {
            _ds.checkAndCloseFinishedStatement( stmt );
        }

        return rows;
    }

    /**
     * Returns the affected row count; this path closes the statement directly rather than passing
     * it to _ds.
     */
    public int executeUpdate( InternalMessage msg,
                              List<SQLParameterInfo> paramList ) throws DBConnectorException,
                                                                        SQLException
    {
        int rows = 0;
        PreparedStatement pStmt = prepareStatement( msg, paramList, false );
        try
        {
            rows = pStmt.executeUpdate();
        }
        finally
        {
            pStmt.close();
        }

        return rows;
    }

    /**
     * Calls a procedure in fixed order: execute, then read any result sets, then copy out values.
     * The cast holds because createStatement uses prepareCall for sqlType 4 or 5.
     */
    public void executeProcedure( InternalMessage msg,
                                  List<SQLParameterInfo> paramList,
                                  boolean function ) throws DBConnectorException,
                                                            SQLException
    {
        CallableStatement pStmt = (CallableStatement)prepareStatement( msg, paramList, false );
	    try
        {
            pStmt.execute();

            processImplicitResultSets( msg, pStmt, _stmtInfo.getReturnType() );

            // Index i+1 is the same 1-based position prepareStatement gave this parameter, so
            // paramList order must match placeholder order.
            for( int i = 0; i < paramList.size(); i++ )
            {
                SQLParameterInfo pInfo = paramList.get( i );
                // every parameter that is not IN-only carries an out value
                if( pInfo.getParamDirection() != DBConnectorHelper.IN )
                {
                    DBValue value = DBConnectorHelper.getStatementOutParam( msg,
                                                                            pStmt,
                                                                            pInfo.getOutParamTypeMap(),
                                                                            i + 1,
                                                                            this );
                    // A null DBValue leaves the response unchanged for that parameter.
                    if( null != value )
                    {
                        setResponseValue( pInfo.getOutParamTypeMap(), value );
                    }
                }
            }
	    }
        finally
        {
            _ds.checkAndCloseFinishedStatement( pStmt );
        }
    }

    /**
     * Walks the direct elements of the return mapping, and each code-29 element takes the next
     * result set. The first uses the current result set and later ones call getMoreResults first.
     * For example, three such elements read one result set, then advance and read twice.
     * Integer.MAX_VALUE as the total lets every row be handled.
     */
    protected void processImplicitResultSets( InternalMessage msg, CallableStatement pStmt, TypeMapping retMap ) throws DBConnectorException,
                                                                                                                        SQLException
    {
        List list = retMap.getElements();
        if( list == null )
        {
            // A mapping with no element list has no result sets to read.
            return; //nothing to process
        }

        boolean isFirstResultSet = true;
        for( Iterator it = list.iterator(); it.hasNext(); )
        {
            TypeMapping tm = (TypeMapping)it.next();
            // result set type mapping
            if( DBConnectorHelper.getTypeCode( tm.getExtType() ) == DBConnectorHelper.CURSOR_TYPE )
            {
                if( !isFirstResultSet )
                {
                    pStmt.getMoreResults(); //if proc has > 1 resultset, get next ResultSet
                }
                else
                {
                    isFirstResultSet = false;
                }

                ResultSet rs = pStmt.getResultSet();
                if( rs != null )
                {
                    // handle all remaining records.
                    handleResultSet( msg, rs, tm, Integer.MAX_VALUE, true );
                }
            }
        }
    }

    /**
     * Logs the statement text at debug level. It uses prepareCall for sqlType 4 or 5, so the
     * CallableStatement casts elsewhere work. Otherwise it builds a plain PreparedStatement, with
     * RETURN_GENERATED_KEYS only when requested. The generated-key flag is ignored for calls.
     */
    protected PreparedStatement createStatement( Connection conn, StatementInfo stmtInfo, boolean getAutoGeneratedKey ) throws SQLException
    {
        if( _logger.isDebugEnabled() )
        {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_DB_SQL_STATEMENT );
            logMsg.addParm( ErrorCode.PARM_STATEMENT, stmtInfo.getStmt() );
            _logger.debug( logMsg );
        }

        // stored procedure or function call
        if( ( stmtInfo.getSqlType() == DBConnectorHelper.PROCEDURE ) || ( stmtInfo.getSqlType() == DBConnectorHelper.FUNCTION ) )
        {
            return conn.prepareCall( stmtInfo.getStmt() );
        }
        else
        {
            if( getAutoGeneratedKey )
            {
                return conn.prepareStatement( stmtInfo.getStmt(), Statement.RETURN_GENERATED_KEYS );
            }
            else
            {
                return conn.prepareStatement( stmtInfo.getStmt() );
            }
        }
    }

    /**
     * Creates the statement and binds parameters at 1-based positions in list order. OUT-only
     * parameters still reach prepareSQLStatementParameter, with a null value, so they get
     * registered. Component or array inputs go to prepareComplexRequestValue, which here always
     * throws.
     */
    protected PreparedStatement prepareStatement( InternalMessage msg, List<SQLParameterInfo> paramList, boolean getAutoGeneratedKey ) throws DBConnectorException,
                                                                                                                                             SQLException
    {
        PreparedStatement pStmt = createStatement( _conn, _stmtInfo, getAutoGeneratedKey );

        if( ( paramList != null ) && ( paramList.size() > 0 ) )
        {
            int i = 0;
            for( Iterator it = paramList.iterator(); it.hasNext(); )
            {
                SQLParameterInfo pInfo = (SQLParameterInfo)it.next();
                Object value = null;

                // OUT-only parameters take no input value
                if( pInfo.getParamDirection() != DBConnectorHelper.OUT )
                {
                    if( pInfo.getInParamTypeMap().isComponent() ||
                        pInfo.getInParamTypeMap().isArray() )
                    {
                        value = prepareComplexRequestValue( msg, pInfo.getInParamTypeMap() );
                    }
                    else
                    {
                        value = msg.getValue( pInfo.getInParamTypeMap() );
                    }
                }

                // The pre-increment makes the first parameter index 1, as JDBC requires.
                prepareSQLStatementParameter( pStmt, pInfo, value, ++i );
            }
        }

        return pStmt;
    }

    /**
     * Chooses the binding by direction. For IN/OUT, the output type is registered before the input
     * value is set at the same index. Any other direction code leaves the slot untouched.
     */
    protected void prepareSQLStatementParameter( PreparedStatement pStmt,
                                                 SQLParameterInfo pInfo,
                                                 Object paramValue,
                                                 int index ) throws SQLException,
                                                                    DBConnectorException
    {
        switch( pInfo.getParamDirection() )
        {
            case DBConnectorHelper.IN: // IN
                DBConnectorHelper.prepareStatementParam( pStmt, pInfo.getInParamTypeMap(), paramValue, index, this );
                break;
            case DBConnectorHelper.OUT: // OUT
                // This cast needs a CallableStatement, which only createStatement's prepareCall
                // branch produces.
                DBConnectorHelper.registerStatementOutParam( (CallableStatement)pStmt, pInfo.getOutParamTypeMap(), index, this );
                break;
            case DBConnectorHelper.INOUT: // IN/OUT
                DBConnectorHelper.registerStatementOutParam( (CallableStatement)pStmt, pInfo.getOutParamTypeMap(), index, this );
                DBConnectorHelper.prepareStatementParam( pStmt, pInfo.getInParamTypeMap(), paramValue, index, this );
                break;
            default:
                ;
        }
    }

    /**
     * Registers JDBC output types by element type code: 24 BINARY, 25 BLOB, 26 CLOB, 27 CHAR, 28
     * VARCHAR. Any other code logs and throws UnSupportedTypeException.
     */
    public void registerOutParameter( CallableStatement pStmt, TypeMapping tm, int index ) throws UnSupportedTypeException,
                                                                                                 SQLException
    {
        switch( DBConnectorHelper.getTypeCode( tm.getElementType() ) )
        {
            case DBConnectorHelper.HEXBINARY_TYPE:
                pStmt.registerOutParameter( index, Types.BINARY );
                break;
            case DBConnectorHelper.BLOB_TYPE:
                pStmt.registerOutParameter( index, Types.BLOB );
                break;
            case DBConnectorHelper.CLOB_TYPE:
                pStmt.registerOutParameter( index, Types.CLOB );
                break;
            case DBConnectorHelper.NCHAR_TYPE:
                pStmt.registerOutParameter( index, Types.CHAR );
                break;
            case DBConnectorHelper.NVARCHAR_TYPE:
                pStmt.registerOutParameter( index, Types.VARCHAR );
                break;
            default:
                handleUnsupportedType( tm );
        }
    }

    /**
     * Reads an out value with the same codes as registerOutParameter. Codes 27 and 28 both read as
     * strings. Byte, BLOB and CLOB values pass the size check in the private helpers, which may
     * throw ResultOverSizeException.
     */
    public DBValue getStatementOutParam( InternalMessage msg, CallableStatement pStmt, TypeMapping tm, int index ) throws SQLException,
                                                                                                                          DBConnectorException
    {
        switch( DBConnectorHelper.getTypeCode( tm.getElementType() ) )
        {
            case DBConnectorHelper.HEXBINARY_TYPE:
            {
                byte[] bin = pStmt.getBytes( index );
                return getBytesbValue( bin );
            }
            case DBConnectorHelper.BLOB_TYPE:
            {
                Blob blob = pStmt.getBlob( index );
                return getBlobValue( blob );
            }
            case DBConnectorHelper.CLOB_TYPE:
            {
                Clob clob = pStmt.getClob( index );
                return getClobValue( clob );
            }
            case DBConnectorHelper.NCHAR_TYPE:
            case DBConnectorHelper.NVARCHAR_TYPE:
                return new DBValue( pStmt.getString( index ) );
            default:
                return handleUnsupportedType( tm );
        }
    }

    /**
     * Reads a column by the mapping's local name as the column label. Only codes 24, 25 and 26 are
     * handled; 27, 28 and all others go to handleUnsupportedType.
     */
    public DBValue getResultSetColumn( ResultSet rs,
                                       TypeMapping tm ) throws SQLException,
                                                               DBConnectorException
    {
        switch( DBConnectorHelper.getTypeCode( tm.getElementType() ) )
        {
            case DBConnectorHelper.HEXBINARY_TYPE:
            {
                byte[] bin = rs.getBytes( tm.getElementLocalname() );
                return getBytesbValue( bin );
            }
            case DBConnectorHelper.BLOB_TYPE:
            {
                Blob blob = rs.getBlob( tm.getElementLocalname() );
                return getBlobValue( blob );
            }
            case DBConnectorHelper.CLOB_TYPE:
            {
                Clob clob = rs.getClob( tm.getElementLocalname() );
                return getClobValue( clob );
            }
            default:
                return handleUnsupportedType( tm );
        }
    }

    /**
     * Same as getResultSetColumn but reads by 1-based column index, with the same handled codes.
     */
    public DBValue getResultSetColumnByIndex( ResultSet rs,
                                              TypeMapping tm,
                                              int index ) throws SQLException,
                                                                 DBConnectorException
    {
        switch( DBConnectorHelper.getTypeCode( tm.getElementType() ) )
        {
            case DBConnectorHelper.HEXBINARY_TYPE:
            {
                byte[] bin = rs.getBytes( index );
                return getBytesbValue( bin );
            }
            case DBConnectorHelper.BLOB_TYPE:
            {
                Blob blob = rs.getBlob( index );
                return getBlobValue( blob );
            }
            case DBConnectorHelper.CLOB_TYPE:
            {
                Clob clob = rs.getClob( index );
                return getClobValue( clob );
            }
            default:
                return handleUnsupportedType( tm );
        }
    }

    /**
     * Binds one input value by element type code, and a null value becomes setNull with a matching
     * JDBC type. Code 9 must be a Double and is bound as a BigDecimal built from the double. Codes
     * 24 and 25 must be byte arrays, while 26 to 28 are bound with toString.
     */
    public void setInParameterValue( PreparedStatement pStmt, TypeMapping tm, Object paramValue, int index ) throws DBConnectorException,
                                                                                                                    SQLException
    {
        switch( DBConnectorHelper.getTypeCode( tm.getElementType() ) )
        {
            case DBConnectorHelper.DECIMAL_TYPE:
                if( paramValue == null )
                {
                    pStmt.setNull( index, Types.DECIMAL );
                }
                else
                {
                    pStmt.setBigDecimal( index, new BigDecimal( ( (Double)paramValue ).doubleValue() ) );
                }
                break;
            case DBConnectorHelper.HEXBINARY_TYPE:
            case DBConnectorHelper.BLOB_TYPE:
                if( paramValue != null )
                {
                    byte[] bin = (byte[])paramValue;
                    pStmt.setBytes( index, bin );
                }
                else
                {
                    // Codes 24 and 25 share the BLOB null type, even though 24 is registered as
                    // BINARY for output.
                    pStmt.setNull( index, Types.BLOB );
                }
                break;
            case DBConnectorHelper.CLOB_TYPE:
                if( paramValue != null )
                {
                    pStmt.setString( index, paramValue.toString() );
                }
                else
                {
                    pStmt.setNull( index, Types.CLOB );
                }
                break;
            case DBConnectorHelper.NCHAR_TYPE:
            case DBConnectorHelper.NVARCHAR_TYPE:
                if( paramValue != null )
                {
                    pStmt.setString( index, paramValue.toString() );
                }
                else
                {
                    pStmt.setNull( index, Types.CHAR );
                }
                break;
            default:
                handleUnsupportedType( tm );
        }
    }

    /**
     * Counts the rows the statement would return by wrapping it as a subquery in select count(*),
     * with the same parameters bound. No row yields 0. Any Throwable, including the missing-value
     * exception thrown below, yields Integer.MAX_VALUE.
     */
    protected int getResultSetTotalByQuery( InternalMessage msg,
                                            List<SQLParameterInfo> paramList )
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            StringBuffer stmt = new StringBuffer( "select count(*) from (" + _stmtInfo.getStmt().trim() );
            if( stmt.charAt( stmt.length()-1 ) == ';' )
            {
                // Start equals end, so the text is inserted before the trailing semicolon, not in
                // its place. For example, "select a from t;" becomes "select count(*) from (select
                // a from t) tmpTable;".
                stmt.replace( stmt.length()-1, stmt.length()-1, ") tmpTable" );
            }
            else
            {
                stmt.append( ") tmpTable" );
            }
            pStmt = _conn.prepareStatement( stmt.toString() );

            if( ( paramList != null ) && ( paramList.size() > 0 ) )
            {
                int size = paramList.size();
                for( int i = 0; i < size; i++ )
                {
                    SQLParameterInfo pInfo = paramList.get( i );
                    Object value = null;

                    // OUT-only parameters take no input value
                    if( pInfo.getParamDirection() != DBConnectorHelper.OUT )
                    {
                        // Unlike prepareStatement, component and array inputs are not treated
                        // specially here, and a null value is not allowed.
                        value = msg.getValue( pInfo.getInParamTypeMap() );
                        if( value == null )
                        {
                            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_DB_PARAM_VALUE_NOT_FOUND );
                            logMsg.addParm( ErrorCode.PARM_FIELD_NAME, pInfo.getInParamTypeMap().getElementName() );
                            logMsg.addParm( ErrorCode.PARM_TYPE, pInfo.getInParamTypeMap().getElementType().toString() );
                            _logger.warn( logMsg );
                            throw new DBAppException( ErrorCode.CONNECTOR_DB_PARAM_VALUE_NOT_FOUND );
                        }
                    }

                    prepareSQLStatementParameter( pStmt, pInfo, value, i+1 );
                }
            }
            rs = pStmt.executeQuery();
            if( rs.next() )
            {
                return rs.getInt(1);
            }
            else
            {
                return 0;
            }
        }
        catch( Throwable e )
        {
            // Integer.MAX_VALUE stands for an unknown total, and is the same value
            // processImplicitResultSets passes to mean all rows.
            return Integer.MAX_VALUE;
        }
        finally
        {
            // Close failures are ignored so they cannot replace the count already being returned.
            if( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( Exception e )
                {
                }
            }
            if( pStmt != null )
            {
                try
                {
                    pStmt.close();
                }
                catch( Exception e )
                {
                }
            }
        }
    }

    /**
     * In this class, every complex request value ends in handleUnsupportedType, so the method
     * never returns normally.
     */
    protected Object prepareComplexRequestValue( InternalMessage msg, TypeMapping tm ) throws DBConnectorException,
                                                                                              SQLException
    {
        return handleUnsupportedType( tm );
    }

    /**
     * Always throws after logging the field name and type. The DBValue return type lets switch
     * branches write return handleUnsupportedType(tm).
     */
    protected DBValue handleUnsupportedType( TypeMapping tm ) throws UnSupportedTypeException
    {
        LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_DB_UNSUPPORTED_TYPE );
        logMsg.addParm( ErrorCode.PARM_FIELD_NAME, tm.getElementName() );
        logMsg.addParm( ErrorCode.PARM_TYPE, tm.getElementType().toString() );
        _logger.warn( logMsg );
        throw new UnSupportedTypeException();
    }

    //
    // private methods
    //
    private DBValue getClobValue( Clob clob ) throws SQLException,
                                                     ResultOverSizeException
    {
        // A null CLOB becomes a DBValue holding a null String, not an error.
        if( clob == null )
        {
            return new DBValue( (String)null );
        }
        else
        {
            // The length is checked with isMessageOverSize before any data is read, and
            // getSubString starts at position 1 because LOB positions are 1-based.
            long len = clob.length();
            if( isMessageOverSize( len, false ) == true )
            {
                throw new ResultOverSizeException();
            }
            else
            {
                return new DBValue( clob.getSubString( 1L, (int)len ) );
            }
        }
    }

    /**
     * A null Blob becomes a DBValue holding a null array. Otherwise its length is checked before
     * reading from 1-based position 1, and an oversize result throws ResultOverSizeException.
     */
    private DBValue getBlobValue( Blob blob ) throws SQLException,
                                                     ResultOverSizeException
    {
        if( blob == null )
        {
            return new DBValue( (byte[])null );
        }
        else
        {
            long len = blob.length();
            if( isMessageOverSize( len, false ) == true )
            {
                throw new ResultOverSizeException();
            }
            else
            {
                return new DBValue( blob.getBytes( 1L, (int)len ) );
            }
        }
    }

    /**
     * A null array passes with no size check; otherwise its length must pass isMessageOverSize.
     */
    private DBValue getBytesbValue( byte[] bytes ) throws SQLException,
                                                          ResultOverSizeException
    {
        if( bytes != null )
        {
            if( isMessageOverSize( bytes.length, false ) == true )
            {
                throw new ResultOverSizeException();
            }
        }

        return new DBValue( bytes );
    }
}
