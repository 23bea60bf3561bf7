/*
 * Holds the connection settings and the SQL statement list of one database connector mapping.
 * Statements are stored as a single delimited string, which addStatement builds and
 * parseStatements splits into ordered StatementInfo objects. The split runs eagerly in
 * setStatements or lazily on the first getStatementInfo. The transient fields hold only derived or
 * paging data, so after Java deserialization _parsed is false and the list is rebuilt from the
 * string on demand.
 */
package net.rim.wica.ag.services.connector.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.ConnectorMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.application.parser.ServiceDescriptor;

/**
 * The <code>DBConnectorMapping</code> used to map the database.
 */

public class DBConnectorMapping extends ConnectorMapping {

    private String _driver;
    private String _jdbcURL;
    private String _username;
    private String _password;
    private String _statements;
    /**
     * Built from _statements by parseStatements; it stays null until a parse has run.
     */
    private transient List<StatementInfo> _stmtList;
    /**
     * setStatements parses without setting this flag, so the first getStatementInfo after it
     * parses once more and builds an equivalent list.
     */
    private transient boolean _parsed;
    private transient List<TypeMapping> _pagingReqList;
    private transient List<TypeMapping> _pagingRespList;
    private transient Map<QName, TypeMapping> _pagingReqMap;

    public DBConnectorMapping() {
    }

    /**
     * The descriptor's endpoint is used as the JDBC URL; statements are not taken from the
     * descriptor and must be added separately.
     */
    public DBConnectorMapping(ServiceDescriptor serviceDesc) {
        _username = serviceDesc.getUsername();
        _password = serviceDesc.getPassword();
        _driver = serviceDesc.getDriverId();
        _jdbcURL = serviceDesc.getEndPoint();
    }

    public String getDriver() {
        return _driver;
    }

    public void setDriver(String driver) {
        _driver = driver;
    }

    public String getJdbcURL() {
        return _jdbcURL;
    }

    public void setJdbcURL(String jdbcURL) {
        _jdbcURL = jdbcURL;
    }

    public String getUsername() {
        return _username;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public String getStatements() {
        return _statements;
    }

    public void setStatements(String stmtStr) {
        _statements = stmtStr;
        parseStatements();
    }

    /**
     * Returns null when _statements is null and no parse has ever run. Once parsed, later changes
     * made through addStatement are not picked up, because the flag stays set.
     */
    public List<StatementInfo> getStatementInfo() {
        if ((_statements != null) && !_parsed) {
            parseStatements();
            _parsed = true;
        }

        return _stmtList;
    }

    // helper method to build the info in the following format:
    // "<statement>|@@|<type>;@@;<statement>|@@|<type>;@@;..."
    public void addStatement(String sqlStatement, String sqlType) {
        // For example, addStatement("A","x") then addStatement("B","y") leaves "A|@@|x;@@;B|@@|y".
        // Only the string is changed; an already parsed list is not rebuilt.
        if (_statements == null) {
            _statements = sqlStatement + "|@@|" + sqlType;
        } else {
            _statements += ";@@;" + sqlStatement + "|@@|" + sqlType;
        }
    }

    private void parseStatements() {
        _stmtList = new ArrayList<StatementInfo>();

        // A null or blank string leaves an empty list rather than null.
        if ((_statements == null) || (_statements.trim().length() < 1)) {
            // no statements to parse
            return;
        }

        int order = 0;

        // first, parse the list entries
        StringBuffer sbuf = new StringBuffer(_statements);
        List<String> list = new ArrayList<String>();
        int pos;

        // Splits on ";@@;" and deletes the entry together with its four delimiter characters each
        // pass. The remainder is always added as the last entry, even when it is empty.
        while (true) {
            if ((pos = sbuf.indexOf(";@@;")) >= 0) {
                String str = sbuf.substring(0, pos);
                list.add(str);
                sbuf = sbuf.delete(0, pos + 4);
            } else {
                // the last one
                String str = sbuf.toString();
                list.add(str);
                break;
            }
        }

        // we now have a list of all statements in the form of
        // <statement>|@@|<type>
        for (String str : list) {
            // Needs "|@@|" at a position above 0, so an entry with an empty statement or no
            // separator is dropped and does not use an order number. For example,
            // "A|@@|t;@@;|@@|u;@@;B|@@|v" gives A with order 0 and B with order 1.
            if ((pos = str.indexOf("|@@|")) > 0) {
                StatementInfo sInfo =
                        new StatementInfo(str.substring(0, pos), str.substring(pos + 4), order++);

                _stmtList.add(sInfo);
            }
        }
    }

    public List<TypeMapping> getPagingReqList() {
        return _pagingReqList;
    }

    public void setPagingReqList(List<TypeMapping> pagingReqList) {
        _pagingReqList = pagingReqList;
    }

    public List<TypeMapping> getPagingRespList() {
        return _pagingRespList;
    }

    public void setPagingRespList(List<TypeMapping> pagingRespList) {
        _pagingRespList = pagingRespList;
    }

    public Map<QName, TypeMapping> getPagingReqMap() {
        return _pagingReqMap;
    }

    public void setPagingReqMap(Map<QName, TypeMapping> pagingReqMap) {
        _pagingReqMap = pagingReqMap;
    }

    // implementation of the ConnectorMapping type method
    @Override
    public Integer getConnectorType() {
        // Identifies this mapping as belonging to the database connector.
        return Constants.DB_CONNECTOR;
    }
}
