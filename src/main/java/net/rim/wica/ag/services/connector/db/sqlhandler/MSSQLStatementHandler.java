/*
 * Binds prepared-statement input parameters, changing only type code 9 of the mapping's element
 * type. A null is bound as a SQL DECIMAL null and any other value is bound as a double. Every
 * other code goes unchanged to GenericSQLStatementHandler.
 */
package net.rim.wica.ag.services.connector.db.sqlhandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.connector.db.DBConnectorException;
import net.rim.wica.ag.services.connector.db.DBConnectorHelper;
import net.rim.wica.ag.services.connector.db.GenericSQLStatementHandler;

import org.apache.commons.logging.Log;

public class MSSQLStatementHandler extends GenericSQLStatementHandler
{
  private static Log _logger = LogFactory.getLog( MSSQLStatementHandler.class );

  public void setInParameterValue( PreparedStatement pStmt, TypeMapping tm, Object paramValue, int index )
      throws DBConnectorException, SQLException
  {
    switch ( DBConnectorHelper.getTypeCode( tm.getElementType() ) )
    {
    case DBConnectorHelper.DECIMAL_TYPE:
      if ( paramValue == null )
        pStmt.setNull( index, java.sql.Types.DECIMAL );
      else
      {
        // A non-null value must be a Double. Any other class throws ClassCastException here and
        // nothing is bound.
        pStmt.setDouble( index, ((Double)paramValue).doubleValue() );
      }
      break;
    default:
      super.setInParameterValue( pStmt, tm, paramValue, index );
    }
  }
}
