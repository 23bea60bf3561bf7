package net.rim.wica.ag.services.connector.db;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.message.InternalMessage;

/**
 * CustomTypeHandler.
 * This interface is used to register an object which contain specials methods for type which is directly go to and retrieve from the database.
 * This interface is only used when you're using your own type configurations.
 * All methods receive the current context, which can be a ResultSet or a Statement.
 *
 */
public interface CustomTypeHandler
{
    /**
     * Set the parameter according to the different parameter type.
     *
     * @param   statement   the statement context
     * @param   typeMap     the mapping type for the parameter
     * @param   param       the parameter object value itself
     * @param   paramIndex  the parameter index
     */
   void setInParameterValue(PreparedStatement	statement,
			                TypeMapping 		typeMap,			
							Object				param,
							int                 paramIndex) throws DBConnectorException, SQLException;
    
                            
    /**
     * Register the parameter according to the different parameter type.
     *
     * @param   statement   the statement context
     * @param   typeMap     the mapping type for the parameter
     * @param   paramIndex  the parameter index
     */
   void registerOutParameter(CallableStatement   statement,
                             TypeMapping     	 typeMap,                             
                             int                 paramIndex) throws DBConnectorException, SQLException;
    
    /**
     * Get the out parameter for the type you declare.
     *
     * @param   request     the request message
     * @param   statement   the statement context
     * @param   typeMap     the mapping type for the parameter
     * @param   paramIndex  the parameter index
     */
   DBValue           getStatementOutParam(InternalMessage    request,
                                          CallableStatement  statement, 
                                          TypeMapping        typeMap, 
                                          int                paramIndex) throws SQLException, DBConnectorException;
    
    /**
     * Retrieve a column from the result set.
     *
     * @param   resultSet   the result set context
     * @param   typeMap     the mapping type for the column
     */
   DBValue           getResultSetColumn(ResultSet       resultSet, 
                                        TypeMapping     typeMap) throws SQLException, DBConnectorException;
    
                                          
    /**
     * Retrieve a column from the result set by its index.
     *
     * @param   resultSet   the result set context
     * @param   typeMap     the mapping type for the column
     * @param   columnIndex the column index
     */
   DBValue           getResultSetColumnByIndex(ResultSet       resultSet, 
                                        TypeMapping     typeMap,
                                        int             columnIndex) throws SQLException, DBConnectorException;
                                        
}
