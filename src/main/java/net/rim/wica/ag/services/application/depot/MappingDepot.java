/*
 * Persists mapping descriptions (operation mappings, their request, response and fault
 * type-mapping trees, enumeration values and connector mappings) to relational tables and rebuilds
 * them from those tables. Loading starts at a public method that reads OPER_MAP rows, then for
 * each row pulls four type trees and the faults from TYPE_MAP, enumeration values from
 * TYPE_MAP_ENUM and connector data from CONN_MAP and CONN_EXT. Storing walks the same graph the
 * other way: connectors first, then the OPER_MAP row, then every type tree breadth-first, so each
 * parent row gets its id before its children. All load helpers share one JDBC connection per
 * thread, which only the public entry points close.
 */
package net.rim.wica.ag.services.application.depot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.id.IDFactory;
import net.rim.wica.ag.base.id.IDRealm;
import net.rim.wica.ag.base.jdbc.JdbcException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.util.SoapStyle;
import net.rim.wica.ag.base.util.SoapUse;
import net.rim.wica.ag.services.application.ConnectorMapping;
import net.rim.wica.ag.services.application.FaultMapping;
import net.rim.wica.ag.services.application.MappingBadConnectorException;
import net.rim.wica.ag.services.application.MappingLoadException;
import net.rim.wica.ag.services.application.MappingNotFoundException;
import net.rim.wica.ag.services.application.MappingStoreException;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.application.WicletMapping;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;

public class MappingDepot {

    /**
     * The fault request SOAP message code.
     */
    @SuppressWarnings("unused")
    private static final int FAULT_REQUEST_MSG_CODE = 0;

    /**
     * Holds the connection for the current thread, so nested private load helpers reuse the one
     * the public entry point opened; each public load method clears it in its finally block.
     */
    private ThreadLocal<Connection> _connection = new ThreadLocal<Connection>();

    // The tree types
    private static final int BACKEND_REQUEST_TYPE_MAP  = 0;

    private static final int BACKEND_RESPONSE_TYPE_MAP = 1;

    private static final int WICLET_REQUEST_TYPE_MAP   = 2;

    private static final int WICLET_RESPONSE_TYPE_MAP  = 3;

    private static final int BACKEND_FAULT_TYPE_MAP    = 4;

    private static final int WICLET_FAULT_TYPE_MAP     = 5;

    /**
     * Bit positions within TYPE_MAP.FLAGS. They are persisted, so changing a position reinterprets
     * every stored row; for example attribute plus optional is stored as 1 | 32 = 33.
     */
    private static final int IS_ATTRIBUTE_MASK         = 1 << 0;

    private static final int IS_MIXED_MASK             = 1 << 1;

    private static final int IS_CARRY_OVER_MASK        = 1 << 2;

    private static final int IS_COMPONENT_MASK         = 1 << 3;

    private static final int IS_HEADER_MASK            = 1 << 4;

    private static final int IS_OPTIONAL_MASK          = 1 << 5;

    private static final int IS_NILLABLE_MASK          = 1 << 6;

    private static final int IS_SIMPLE_CONTENT_MASK    = 1 << 7;

    private static final int IS_ARRAY_MASK             = 1 << 8;

    private static final int IS_SOAP_ARRAY_MASK        = 1 << 9;

    private static final int IS_LIST_MASK              = 1 << 10;

    private static final int IS_ENUMERATION            = 1 << 11;

    private static final int IS_ADDED_WRAPPER          = 1 << 12;

    private static final int IS_URI_QUERY              = 1 << 13;

    /**
     * Bit positions within OPER_MAP.FLAGS, a different column from the type flags, so the reuse of
     * low bits does not clash.
     */
    private static final int KEEP_LAST_FLAG_MASK       = 1 << 0;

    private static final int SILENT_FLAG_MASK          = 1 << 1;

    private static final int IS_ONE_WAY_FLAG_MASK      = 1 << 2;

    private static final int CAN_BE_LOGGED_FLAG_MASK   = 1 << 3;

    private static final int UNSPECIFIED_FIELDS_FLAG_MASK = 1 << 4;

    /**
     * Enumeration rows are keyed by both type mapping id and operation mapping id; the loader
     * filters on the same pair.
     */
    private static final String CREATE_TYPE_MAP_ENUM_ENTRY = "insert into TYPE_MAP_ENUM " +
            "(TYPE_MAP_ENUM_ID, OPER_MAP_ID,VALUE, TYPE_MAP_ID) values (?, ?, ? , ?)";

    /**
     * Fifteen placeholders, bound by position in storeTypeMapping; the column order here must
     * match those setX indexes.
     */
    private static final String CREATE_TYPE_MAP_ENTRY = "insert into TYPE_MAP " +
            "(DEFAULT_VALUE, LOCALNAME, NAMESPACE, TYPE_LOCALNAME, TYPE_NAMESPACE, ORD, TYPE_MAP_ID, OPER_TYPE," +
            " PARENT_TYPE_MAP_ID, EXT_TYPE_LOCALNAME, EXT_TYPE_NAMESPACE, MAP_PATH, OPER_MAP_ID, FLAGS,"
            + " MSG_CODE) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String CREATE_OPER_MAP_ENTRY = "insert into OPER_MAP "
            + "(OPER_USE, OPER_STYLE, RESPONSE_SECURITY_MODE, REQUEST_SECURITY_MODE, OPER_NAMESPACE, "
            + "OPER_LOCALNAME, REQUEST_MESSAGE_CODE, RESPONSE_MESSAGE_CODE, EXPIRE_DELTA, "
            + "OPER_MAP_ID, DELIVERY_MODE, WICLET_ID, CONN_MAP_ID, FLAGS,PCONN_MAP_ID) "
            + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String CREATE_CONN_MAP_ENTRY = "insert into CONN_MAP "
            + "(CONN_MAP_ID, CLASS_NAME ) values (?, ?)";

    private static final String CREATE_CONN_EXT_ENTRY = "insert into CONN_EXT "
            + "(CONN_EXT_ID, EXT_NAME, EXT_VALUE, CONN_MAP_ID) values (?, ?, ? ,?)";

    private static final String SELECT_TYPE_MAP_ENUM = "select * from TYPE_MAP_ENUM "
            + "where TYPE_MAP_ID=? and OPER_MAP_ID=? order by TYPE_MAP_ENUM_ID";

    /**
     * Ordering by ORD returns rows in the breadth-first order they were written, so children are
     * attached to their parents in their original order.
     */
    private static final String SELECT_TYPE_MAP =
            "select * from TYPE_MAP "
                    + "where OPER_MAP_ID=? and OPER_TYPE=? order by ORD";

    private static final String SELECT_CONN_MAP = "select * from CONN_MAP " + "where CONN_MAP_ID=?";

    private static final String SELECT_CONN_EXT = "select * from CONN_EXT " + "where CONN_MAP_ID=?";

    private static final String SELECT_OPER_MAP_BY_WICLET_ID = "select * from OPER_MAP where WICLET_ID=?";

    private static final String SELECT_OPER_MAP_BY_WICLET_ID_AND_REQ_MSG_CODE = "select * from OPER_MAP "
            + "where WICLET_ID=? and REQUEST_MESSAGE_CODE=?";

    private static final String SELECT_OPER_MAP_BY_WICLET_ID_AND_RES_MSG_CODE = "select * from OPER_MAP "
            + "where WICLET_ID=? and RESPONSE_MESSAGE_CODE=?";

    /**
     * Rows with a request message code of 0 are left out, so only operations that have a request
     * code count toward the delivery mode.
     */
    private static final String SELECT_DELIVERY_MODE = "select DELIVERY_MODE from OPER_MAP where "
            + "REQUEST_MESSAGE_CODE <> 0 and WICLET_ID=?";

    private static final String SELECT_CONN_MAP_IDS_BY_WICLET_ID = "select DISTINCT CONN_MAP_ID "
            + "from OPER_MAP "
            + "where WICLET_ID=?";

    private static final String SELECT_OPER_MAP_BY_ID = "select * from OPER_MAP where OPER_MAP_ID=?";

    private static final String SELECT_OPER_BY_WICLET_ID = "select OPER_MAP_ID from OPER_MAP where WICLET_ID=?";

    private static final String REMOVE_OPER_MAP = "delete from OPER_MAP where WICLET_ID = ?";

    /**
     * The subquery finds connector ids through OPER_MAP, so this must run before
     * removeWicletMapping deletes those OPER_MAP rows, or nothing matches.
     */
    private static final String REMOVE_APP_CONN_MAP = "delete from CONN_MAP where CONN_MAP.CONN_MAP_ID in " +
            "(select DISTINCT CONN_MAP_ID " +
            "from OPER_MAP " +
            "where WICLET_ID=?)";

    /**
     * Works on the caller's connection and leaves it open; returns the DELIVERY_MODE of the first
     * matching row and throws MappingNotFoundException when no operation with a nonzero request
     * code exists.
     */
    public int getWicletDeliveryMode(Connection connection, long wicletId) throws SQLException,
            MappingNotFoundException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.prepareStatement(SELECT_DELIVERY_MODE);
            stmt.setLong(1, wicletId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getInt("DELIVERY_MODE");
            }
            else {
                throw new MappingNotFoundException(wicletId);
            }
        }
        finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(stmt);
        }
    }

    /**
     * Builds the whole mapping for one wiclet from the thread connection, closing that connection
     * at the end. Operations are keyed by their request message code as text, so two rows with the
     * same request code leave only the later one. One connector cache is shared across all rows,
     * so operations pointing at the same CONN_MAP_ID receive the same ConnectorMapping instance.
     */
    public WicletMapping loadWicletMapping(long wicletId) throws MappingLoadException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<String, OperationMapping> operations = new HashMap<String, OperationMapping>();
        Map<Long, ConnectorMapping> connectorMappings = new HashMap<Long, ConnectorMapping>();
        try {
            Connection connection = getJdbcConnection();
            stmt = connection.prepareStatement(SELECT_OPER_MAP_BY_WICLET_ID);
            stmt.setLong(1, wicletId);
            rs = stmt.executeQuery();
            // While this result set is open, loadOperationMapping runs further queries on the same
            // thread connection.
            while (rs.next()) {
                OperationMapping om = loadOperationMapping(rs, connectorMappings);
                operations.put(String.valueOf(om.getRequestMessageCode()), om);
            }
        }
        catch (AGException e) {
            throw new MappingLoadException(LifecycleUtil.getWicletURI(wicletId), e);
        }
        catch (SQLException e) {
            throw new MappingLoadException(LifecycleUtil.getWicletURI(wicletId), e);
        }
        finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(stmt);
            closeJdbcConnection();
        }

        // No OPER_MAP rows for the wiclet yields null rather than an empty mapping.
        if (operations.size() == 0) {
            return null;
        }

        WicletMapping wm = new WicletMapping(wicletId);

        wm.setOperationMappings(operations);

        // The wiclet's delivery mode is copied from whichever operation the HashMap iterates
        // first.
        if (!operations.isEmpty()) {
            OperationMapping opMap = operations.values().iterator().next();
            wm.setDeliveryMode(opMap.getDeliveryMode());
        }

        return wm;
    }

    /**
     * Looks up the single operation whose request code matches; null when none matches. Any SQL or
     * id failure is wrapped with the wiclet id and code, and the thread connection is closed in
     * every case.
     */
    public OperationMapping loadOperationMappingByRequestId(long wicletId, int requestMessageCode)
            throws MappingLoadException {
        PreparedStatement stmt = null;
        Map<Long, ConnectorMapping> connectorMappings = new HashMap<Long, ConnectorMapping>();

        ResultSet rs = null;
        try {
            Connection connection = getJdbcConnection();
            stmt = connection.prepareStatement(SELECT_OPER_MAP_BY_WICLET_ID_AND_REQ_MSG_CODE);
            stmt.setLong(1, wicletId);
            stmt.setInt(2, requestMessageCode);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }

            return loadOperationMapping(rs, connectorMappings);
        }
        catch (AGException e) {
            throw new MappingLoadException(wicletId, requestMessageCode, e);
        }
        catch (SQLException e) {
            throw new MappingLoadException(wicletId, requestMessageCode, e);
        }
        finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(stmt);
            closeJdbcConnection();
        }
    }

    /**
     * Same flow as loadOperationMappingByRequestId but matches RESPONSE_MESSAGE_CODE; when several
     * rows match, only the first row returned is used.
     */
    public OperationMapping loadOperationMappingByResponseId(long wicletId, int responseMessageCode)
            throws MappingLoadException {
        PreparedStatement stmt = null;
        Map<Long, ConnectorMapping> connectorMappings = new HashMap<Long, ConnectorMapping>();

        ResultSet rs = null;
        try {
            Connection connection = getJdbcConnection();
            stmt = connection.prepareStatement(SELECT_OPER_MAP_BY_WICLET_ID_AND_RES_MSG_CODE);
            stmt.setLong(1, wicletId);
            stmt.setInt(2, responseMessageCode);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }

            return loadOperationMapping(rs, connectorMappings);
        }
        catch (AGException e) {
            throw new MappingLoadException(wicletId, responseMessageCode, e);
        }
        catch (SQLException e) {
            throw new MappingLoadException(wicletId, responseMessageCode, e);
        }
        finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(stmt);
            closeJdbcConnection();
        }
    }

    /**
     * Loads one operation by its OPER_MAP_ID using a fresh connector cache; returns null for an
     * unknown id.
     */
    public OperationMapping loadOperationMappingById(long operationMappingId) throws MappingLoadException {
        PreparedStatement stmt = null;
        Map<Long, ConnectorMapping> connectorMappings = new HashMap<Long, ConnectorMapping>();

        ResultSet rs = null;
        try {
            Connection connection = getJdbcConnection();
            stmt = connection.prepareStatement(SELECT_OPER_MAP_BY_ID);
            stmt.setLong(1, operationMappingId);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }

            return loadOperationMapping(rs, connectorMappings);
        }
        catch (AGException e) {
            throw new MappingLoadException(operationMappingId, e);
        }
        catch (SQLException e) {
            throw new MappingLoadException(operationMappingId, e);
        }
        finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(stmt);
            closeJdbcConnection();
        }
    }

    /**
     * Turns the current OPER_MAP row into an OperationMapping without moving the cursor. The
     * caller must already have called next() and owns the open connection, which the nested type,
     * fault and connector queries reuse.
     */
    private OperationMapping loadOperationMapping(ResultSet rs,
            Map<Long, ConnectorMapping> connectorMappings)
            throws SQLException, MappingLoadException {

        OperationMapping om = new OperationMapping();

        om.setOperationUse(SoapUse.findById(rs.getInt("OPER_USE")));
        om.setOperationStyle(SoapStyle.findById(rs.getInt("OPER_STYLE")));
        om.setResponseSecurityMode(rs.getInt("RESPONSE_SECURITY_MODE"));
        om.setRequestSecurityMode(rs.getInt("REQUEST_SECURITY_MODE"));

        // Namespace and local name are stored in separate columns and recombined into one QName
        // here.
        QName operationName = new QName(rs.getString("OPER_NAMESPACE"), rs.getString("OPER_LOCALNAME"));

        om.setOperationName(operationName);
        om.setRequestMessageCode(rs.getInt("REQUEST_MESSAGE_CODE"));
        om.setResponseMessageCode(rs.getInt("RESPONSE_MESSAGE_CODE"));
        om.setExpiryDelta(rs.getLong("EXPIRE_DELTA"));
        om.setId(rs.getLong("OPER_MAP_ID"));
        om.setDeliveryMode(rs.getInt("DELIVERY_MODE"));
        rs.getLong("WICLET_ID");
        long connectorMappingId = rs.getLong("CONN_MAP_ID");
        long presentationConnectorMappingId = rs.getLong("PCONN_MAP_ID");
        // Decoded below with the OPER_MAP masks; for example a stored 9 (1 | 8) sets keep-last and
        // can-be-logged and clears the other three.
        int flags = rs.getInt("FLAGS");

        // Each call reads only the rows stored under that OPER_TYPE value for this operation id,
        // returning their tree roots.
        om.setBackendRequest(loadTypeMappings(om.getId(), BACKEND_REQUEST_TYPE_MAP));
        om.setBackendResponse(loadTypeMappings(om.getId(), BACKEND_RESPONSE_TYPE_MAP));
        om.setWicletRequest(loadTypeMappings(om.getId(), WICLET_REQUEST_TYPE_MAP));
        om.setWicletResponse(loadTypeMappings(om.getId(), WICLET_RESPONSE_TYPE_MAP));
        om.setFaults(loadFaults(om.getId()));
        om.setNotifKeepLastFlag((flags & KEEP_LAST_FLAG_MASK) != 0);
        om.setIsBackground((flags & SILENT_FLAG_MASK) != 0);
        om.setCanBeLogged((flags & CAN_BE_LOGGED_FLAG_MASK) != 0);
        om.setIsOneWay((flags & IS_ONE_WAY_FLAG_MASK) != 0);
        om.setSupportUnspecifiedFields((flags & UNSPECIFIED_FIELDS_FLAG_MASK) != 0);
        // Called after all fields and trees are set, so it sees the fully populated mapping; the
        // connector mappings are attached afterwards.
        om.load();

        // A stored id of -1 resolves to null, the value storeOperationMapping writes when no
        // connector is present.
        retrieveConnectorMapping(om, connectorMappingId, connectorMappings);
        retrievePresentationConnectorMapping(om, presentationConnectorMappingId, connectorMappings);

        return om;
    }

    /**
     * Looks the id up in the per-load cache first, so one CONN_MAP id is read from the database
     * once per public load call. For id -1 the loader returns null, which is cached as null and
     * therefore re-resolved cheaply each time.
     */
    private void retrieveConnectorMapping(OperationMapping om, long connectorMappingId,
            Map<Long, ConnectorMapping> connectorMappings) throws MappingLoadException {

        ConnectorMapping connectorMapping = connectorMappings.get(connectorMappingId);
        if (connectorMapping == null) {
            connectorMapping = loadConnectorMapping(connectorMappingId);
            connectorMappings.put(connectorMappingId, connectorMapping);
        }

        om.setConnectorMapping(connectorMapping);
    }

    /**
     * Same cache logic as retrieveConnectorMapping, but the result goes to the presentation slot;
     * both slots share one cache, so identical ids give one shared instance.
     */
    private void retrievePresentationConnectorMapping(OperationMapping om, long connectorMappingId,
            Map<Long, ConnectorMapping> connectorMappings) throws MappingLoadException {

        ConnectorMapping connectorMapping = connectorMappings.get(connectorMappingId);
        if (connectorMapping == null) {
            connectorMapping = loadConnectorMapping(connectorMappingId);
            connectorMappings.put(connectorMappingId, connectorMapping);
        }

        om.setPresentationConnectorMapping(connectorMapping);
    }

    /**
     * Reads the class name from CONN_MAP and every name/value pair from CONN_EXT, then lets
     * ConnectorMappingUtil build the instance from them. Uses the thread connection without
     * closing it, so it must be called from inside a public load method.
     */
    private ConnectorMapping loadConnectorMapping(long connectorMappingId) throws MappingLoadException {
        PreparedStatement stmt1 = null;
        PreparedStatement stmt2 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;

        // -1 used for a null value
        if (connectorMappingId == -1) {
            return null;
        }

        String connectorClassName = null;
        Map<String, String> extData = new HashMap<String, String>();
        try {
            Connection connection = getJdbcConnection();
            stmt1 = connection.prepareStatement(SELECT_CONN_MAP);
            stmt1.setLong(1, connectorMappingId);
            rs1 = stmt1.executeQuery();
            // Only the first row's class name is used; the id is the primary key written by
            // storeConnectorMapping.
            if (rs1.next()) {
                connectorClassName = rs1.getString("CLASS_NAME");
            }

            stmt2 = connection.prepareStatement(SELECT_CONN_EXT);
            stmt2.setLong(1, connectorMappingId);
            rs2 = stmt2.executeQuery();
            while (rs2.next()) {
                String extName = rs2.getString("EXT_NAME");
                String extValue = rs2.getString("EXT_VALUE");
                extData.put(extName, extValue);
            }
        }
        catch (AGException e) {
            throw new MappingLoadException(e);
        }
        catch (SQLException e) {
            throw new MappingLoadException(e);
        }
        finally {
            JdbcManager.closeResultSet(rs1);
            JdbcManager.closeResultSet(rs2);
            JdbcManager.closeStatement(stmt1);
            JdbcManager.closeStatement(stmt2);
        }

        // This mirrors storeConnectorMapping, which writes the object's class name and the pairs
        // from readConnectorMapping, so a stored connector rebuilds from the same data.
        ConnectorMappingUtil cmu = ConnectorMappingUtil.getInstance();
        ConnectorMapping connectorMapping = null;
        try {
            connectorMapping = cmu.createConnectorMapping(connectorClassName, extData);
        }
        catch (MappingBadConnectorException e) {
            throw new MappingLoadException(e);
        }
        // The database id is set on the new instance so a later store skips re-inserting it.
        connectorMapping.setId(connectorMappingId);

        return connectorMapping;
    }

    /**
     * Groups fault type trees by message code so each code yields one FaultMapping carrying both
     * sides. For example wiclet fault roots with codes 7 and 9 plus a backend root with code 9
     * give two FaultMappings: code 7 with only a wiclet part, code 9 with both.
     */
    private Set<FaultMapping> loadFaults(long operationMappingId) throws MappingLoadException {
        Map<Integer, FaultMapping> msgCodeToFaultMap = new HashMap<Integer, FaultMapping>();

        // Wiclet faults are read first, but because grouping goes through the map the order of the
        // two passes does not change the result.
        List<TypeMapping> wicletFaults = loadTypeMappings(operationMappingId, WICLET_FAULT_TYPE_MAP);
        for (TypeMapping tm : wicletFaults) {
            int messageCode = tm.getMessageCode();
            FaultMapping faultMapping = msgCodeToFaultMap.get(messageCode);
            if (faultMapping == null) {
                faultMapping = new FaultMapping(messageCode);
                msgCodeToFaultMap.put(messageCode, faultMapping);
            }

            faultMapping.addWicletFaultTypeMapping(tm);
        }

        // Backend fault roots join an existing FaultMapping when a wiclet fault with the same code
        // was found, otherwise they start a new one.
        List<TypeMapping> backendFaults = loadTypeMappings(operationMappingId, BACKEND_FAULT_TYPE_MAP);
        for (TypeMapping tm : backendFaults) {
            int messageCode = tm.getMessageCode();
            FaultMapping faultMapping = msgCodeToFaultMap.get(messageCode);
            if (faultMapping == null) {
                faultMapping = new FaultMapping(messageCode);
                msgCodeToFaultMap.put(messageCode, faultMapping);
            }

            faultMapping.addBackendFaultTypeMapping(tm);
        }

        // The result is a HashSet, so faults carry no stored order.
        return new HashSet<FaultMapping>(msgCodeToFaultMap.values());
    }

    /**
     * Loads Type Mappings; if no rows are found an empty list will be returned.
     */
    private List<TypeMapping> loadTypeMappings(long operationMappingId, int operationType)
            throws MappingLoadException {
        // nodes gives lookup by id for linking parents; nodeIds keeps the ORD order the rows
        // arrived in.
        Map<Long, TypeMapping> nodes = new HashMap<Long, TypeMapping>();
        LinkedList<Long> nodeIds = new LinkedList<Long>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection connection = getJdbcConnection();
            stmt = connection.prepareStatement(SELECT_TYPE_MAP);
            stmt.setLong(1, operationMappingId);
            stmt.setInt(2, operationType);
            // Returns only rows of this OPER_TYPE for this operation, ordered by ORD.
            rs = stmt.executeQuery();
            while (rs.next()) {
                TypeMapping tm = new TypeMapping();
                tm.setDefaultValue(rs.getString("DEFAULT_VALUE"));

                String wsdlNameLocalname = rs.getString("LOCALNAME");
                String wsdlNameNamespace = rs.getString("NAMESPACE");
                QName wsdlName = new QName(wsdlNameNamespace, wsdlNameLocalname);
                tm.setElementName(wsdlName);
                String qNameLocalname = rs.getString("TYPE_LOCALNAME");
                String qNameNamespace = rs.getString("TYPE_NAMESPACE");
                QName qName = new QName(qNameNamespace, qNameLocalname);
                tm.setElementType(qName);
                long id = rs.getLong("TYPE_MAP_ID");
                tm.setId(id);
                // tpmId is the id storeTypeMapping writes to TYPE_MAP_ID, so restoring it here
                // lets a re-store produce the same id.
                tm.setTpmId((int) id);
                rs.getInt("OPER_TYPE");
                // getLong yields 0 for SQL NULL, and storeTypeMapping writes NULL for roots, which
                // is why 0 is read as no parent.
                long parentId = rs.getLong("PARENT_TYPE_MAP_ID");
                // a stored parent id of 0 means no parent, kept as -1
                tm.setParentId((parentId == 0) ? -1 : parentId);
                String extLocalname = rs.getString("EXT_TYPE_LOCALNAME");
                String extNamespace = rs.getString("EXT_TYPE_NAMESPACE");
                tm.setMappingPath(rs.getInt("MAP_PATH")); // -1 means null
                rs.getLong("OPER_MAP_ID");
                // Decoded with the TYPE_MAP masks; for example a stored 96 (32 | 64) marks the
                // node optional and nillable and clears the rest.
                int flags = rs.getInt("FLAGS");
                tm.setAttribute((flags & IS_ATTRIBUTE_MASK) != 0);
                tm.setMixed((flags & IS_MIXED_MASK) != 0);
                tm.setCarryover((flags & IS_CARRY_OVER_MASK) != 0);
                tm.setComponent((flags & IS_COMPONENT_MASK) != 0);
                tm.setHeader((flags & IS_HEADER_MASK) != 0);
                tm.setOptional((flags & IS_OPTIONAL_MASK) != 0);
                tm.setNillable((flags & IS_NILLABLE_MASK) != 0);
                tm.setSimpleContent((flags & IS_SIMPLE_CONTENT_MASK) != 0);
                tm.setAsArray((flags & IS_ARRAY_MASK) != 0);
                tm.setAsSoapArray((flags & IS_SOAP_ARRAY_MASK) != 0);
                tm.setAsList((flags & IS_LIST_MASK) != 0);
                tm.setAsAddedWrapper((flags & IS_ADDED_WRAPPER) != 0);
                tm.setAsEnumeration((flags & IS_ENUMERATION) != 0);
                tm.setUriParam((flags & IS_URI_QUERY) != 0);
                tm.setMessageCode(rs.getInt("MSG_CODE"));

                // An extension type is set only when its local name column is non-null; otherwise
                // getExtType stays unset and the store writes both columns as NULL.
                if (extLocalname != null) {
                    tm.setExtType(new QName(extNamespace, extLocalname));
                }

                // Runs a nested query on the same connection while the type map cursor is still
                // open; yields null when the node has no enumeration rows.
                tm.setEnumeration(loadTypeMappingEnumeration(tm.getId(), operationMappingId));

                // Every row, root or child, goes into both collections; constructTree separates
                // them afterwards.
                nodeIds.addLast(tm.getId());
                nodes.put(tm.getId(), tm);
            }
        }
        catch (AGException e) {
            throw new MappingLoadException(e);
        }
        catch (SQLException e) {
            throw new MappingLoadException(e);
        }
        finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(stmt);
        }

        // We have a list of tms in the nodes hash.
        return constructTree(nodeIds, nodes);
    }

    /**
     * Arrange the type mappings in a tree structure.
     */
    private List<TypeMapping> constructTree(List<Long> nodeIds, Map<Long, TypeMapping> nodes) {
        // Extract tree roots and attach children to their parents.
        LinkedList<TypeMapping> roots = new LinkedList<TypeMapping>();
        // Parents are found through the complete map rather than by position, so a child row need
        // not follow its parent in nodeIds, but the parent must be in this same result set.
        for (Long typeMappingId : nodeIds) {
            TypeMapping node = nodes.get(typeMappingId);
            long parentId = node.getParentId();
            if (parentId == -1) {
                // root found
                roots.addLast(node);
            }
            else {
                // have a parent; look for the parent and attach this child to the parent
                TypeMapping parent = nodes.get(parentId);
                // Children are linked in nodeIds order, which is ORD order, so each parent's
                // element list keeps the stored sequence.
                node.setParent(parent);
                parent.addElement(node);
            }
        }

        // Only the root list is re-sorted, using TypeMapping's natural ordering; child lists keep
        // their ORD order.
        Collections.sort(roots);

        return roots;
    }

    /**
     * Reads enumeration values for one type mapping, ordered by TYPE_MAP_ENUM_ID, which the store
     * assigns one value at a time in list order through generatePK.
     */
    private List<String> loadTypeMappingEnumeration(long typeMappingId, long omId)
            throws MappingLoadException {
        PreparedStatement stmt = null;
        LinkedList<String> enumeration = new LinkedList<String>();
        ResultSet rs = null;
        try {
            Connection connection = getJdbcConnection();
            stmt = connection.prepareStatement(SELECT_TYPE_MAP_ENUM);
            stmt.setLong(1, typeMappingId);
            stmt.setLong(2, omId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                enumeration.addLast(rs.getString("VALUE"));
            }
        }
        catch (AGException e) {
            throw new MappingLoadException(e);
        }
        catch (SQLException e) {
            throw new MappingLoadException(e);
        }
        finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(stmt);
        }

        // Empty is returned as null, and storeAssociatedEnumeration skips a null list, so a node
        // without values round-trips unchanged.
        if (enumeration.size() == 0) {
            return null;
        }
        return enumeration;
    }

    /**
     * True as soon as any OPER_MAP row references the wiclet; only the first row is examined.
     * Closes the thread connection like the other public loaders.
     */
    public boolean mappingForWicletIdExists(long wicletId) throws MappingLoadException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection connection = getJdbcConnection();
            stmt = connection.prepareStatement(SELECT_OPER_BY_WICLET_ID);
            stmt.setLong(1, wicletId);
            rs = stmt.executeQuery();
            return rs.next();
        }
        catch (AGException e) {
            throw new MappingLoadException(LifecycleUtil.getWicletURI(wicletId), e);
        }
        catch (SQLException e) {
            throw new MappingLoadException(LifecycleUtil.getWicletURI(wicletId), e);
        }
        finally {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(stmt);
            closeJdbcConnection();
        }
    }

    /**
     * Deletes only OPER_MAP rows on the caller's connection and does not commit; TYPE_MAP,
     * TYPE_MAP_ENUM, CONN_MAP and CONN_EXT rows are not touched by this statement.
     */
    public void removeWicletMapping(Connection connection, long wicletId) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = connection.prepareStatement(REMOVE_OPER_MAP);
            stmt.setLong(1, wicletId);
            stmt.executeUpdate();
        }
        finally {
            JdbcManager.closeStatement(stmt);
        }

    }

    /**
     * The parameter is bound to WICLET_ID in the subquery, and the delete depends on the OPER_MAP
     * rows still being present.
     */
    public void removeAppConnectorMappings(Connection connection, long appID) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = connection.prepareStatement(REMOVE_APP_CONN_MAP);
            stmt.setLong(1, appID);
            stmt.executeUpdate();
        }
        finally {
            JdbcManager.closeStatement(stmt);
        }
    }

    /**
     * Stores on the caller's connection and leaves commit, rollback and closing to the caller. A
     * null mapping or a wiclet id of -1 is rejected before anything is written.
     */
    public void storeWicletMapping(Connection connection, WicletMapping wm) throws MappingStoreException {
        if (wm == null || wm.getWicletId() == -1) {
            throw new MappingStoreException();
        }

        String wicletUri = wm.getWicletUri();
        String wicletVersion = wm.getWicletVersion();
        String wicletLocale = wm.getWicletLocale();
        Map<String, OperationMapping> operations = wm.getOperationMappings();

        try {

            // store() prepares each operation before its rows are written; any exception,
            // including runtime ones, is wrapped with the wiclet's URI, version and locale.
            for (OperationMapping currentOperationMapping : operations.values()) {
                currentOperationMapping.store();
                storeOperationMapping(connection, currentOperationMapping, wm.getWicletId());
            }
        }
        catch (Exception e) {
            throw new MappingStoreException(e, wicletUri, wicletVersion, wicletLocale);
        }
    }

    /**
     * Stores every operation of the wiclet in one transaction on the thread connection: either all
     * rows are committed or the rollback discards them. The same null and -1 checks apply as in
     * the connection-taking variant.
     */
    public void storeWicletMapping(WicletMapping wm) throws MappingStoreException {
        if (wm == null || wm.getWicletId() == -1) {
            throw new MappingStoreException();
        }

        String wicletUri = wm.getWicletUri();
        String wicletVersion = wm.getWicletVersion();
        String wicletLocale = wm.getWicletLocale();
        Map<String, OperationMapping> operations = wm.getOperationMappings();
        Connection connection = null;
        try {
            connection = getJdbcConnection();
            // Auto-commit is turned off so partial inserts from a failing operation can be rolled
            // back together.
            connection.setAutoCommit(false);
            for (OperationMapping currentOperationMapping : operations.values()) {
                currentOperationMapping.store();
                storeOperationMapping(connection, currentOperationMapping, wm.getWicletId());
            }
            connection.commit();
        }
        catch (Exception e) {
            // A rollback failure is swallowed so the original cause still reaches the caller
            // inside MappingStoreException.
            if (connection != null) {
                try {
                    connection.rollback();
                }
                catch (SQLException re) {
                    // ignore
                }
            }
            throw new MappingStoreException(e, wicletUri, wicletVersion, wicletLocale);
        }
        finally {
            if (connection != null) {
                try {
                    // Auto-commit is restored before closing so the connection is not handed back
                    // in manual-commit mode.
                    connection.setAutoCommit(true);
                }
                catch (SQLException e) {
                    // can't do anything here
                }
            }

            // Clears the thread slot so the next call on this thread obtains a fresh connection.
            closeJdbcConnection();
        }
    }

    /**
     * Inserts one operation and everything under it, in an order that satisfies each parent-id
     * reference. An id other than -1 means the operation is already stored, so it returns without
     * writing anything.
     */
    private void storeOperationMapping(Connection connection, OperationMapping om, long wicletId)
            throws MappingStoreException, SQLException, JdbcException {
        if (om.getId() != -1) {
            return;
        }

        // The sequence id is drawn up front but only set on the mapping after the OPER_MAP insert
        // succeeds.
        long operationMappingId = generatePK();
        long connectorMappingId;

        // Connectors are stored before the OPER_MAP row because their ids go into CONN_MAP_ID and
        // PCONN_MAP_ID; -1 marks an absent connector, which loadConnectorMapping turns back into
        // null.
        if (om.getConnectorMapping() == null) {
            connectorMappingId = -1;
        } else {
            if (om.getConnectorMapping().getId() == -1) {
                storeConnectorMapping(connection, om.getConnectorMapping());
            }
            connectorMappingId = om.getConnectorMapping().getId();
        }
        long presentationConnectorMappingId;

        if (om.getPresentationConnectorMapping() == null) {
            presentationConnectorMappingId = -1;
        } else {
            if (om.getPresentationConnectorMapping().getId() == -1) {
                storeConnectorMapping(connection, om.getPresentationConnectorMapping());
            }
            presentationConnectorMappingId = om.getPresentationConnectorMapping().getId();
        }

        SoapUse operationUse = om.getOperationUse();
        SoapStyle operationStyle = om.getOperationStyle();
        int requestMessageCode = om.getRequestMessageCode();
        int responseMessageCode = om.getResponseMessageCode();

        PreparedStatement stmt = null;

        try {
            stmt = connection.prepareStatement(CREATE_OPER_MAP_ENTRY);

            // Packs the five booleans into one int; for example keep-last and one-way give 1 | 4 =
            // 5.
            int flags =
                    (om.isKeepLast() ? KEEP_LAST_FLAG_MASK : 0)
                            | (om.isBackground() ? SILENT_FLAG_MASK : 0)
                            | (om.canBeLogged() ? CAN_BE_LOGGED_FLAG_MASK : 0)
                            | (om.isOneWay() ? IS_ONE_WAY_FLAG_MASK : 0)
                            | (om.supportUnspecifiedFields() ? UNSPECIFIED_FIELDS_FLAG_MASK : 0);

            // A missing use or style is written as -1 and handed back to findById on load.
            stmt.setInt(1, (operationUse == null) ? -1 : operationUse.getId());
            stmt.setInt(2, (operationStyle == null) ? -1 : operationStyle.getId());
            stmt.setInt(3, om.getResponseSecurityMode());
            stmt.setInt(4, om.getRequestSecurityMode());
            stmt.setString(5, om.getOperationName().getNamespaceURI());
            stmt.setString(6, om.getOperationName().getLocalPart());
            stmt.setInt(7, om.getRequestMessageCode());
            stmt.setInt(8, om.getResponseMessageCode());
            stmt.setLong(9, om.getExpiryDelta());
            stmt.setLong(10, operationMappingId);
            stmt.setInt(11, om.getDeliveryMode());
            stmt.setLong(12, wicletId);
            stmt.setLong(13, connectorMappingId);
            stmt.setInt(14, flags);
            stmt.setLong(15, presentationConnectorMappingId);
            stmt.executeUpdate();
        }
        finally {
            JdbcManager.closeStatement(stmt);
        }
        // The id is needed by the type mapping inserts, which write it to OPER_MAP_ID.
        om.setId(operationMappingId);

        // Request trees are tagged with the request code and response trees with the response
        // code, which becomes each TYPE_MAP row's MSG_CODE.
        if (om.getBackendRequest() != null) {
            storeAssociatedTypeMappings(connection, om, om.getBackendRequest(), BACKEND_REQUEST_TYPE_MAP,
                    requestMessageCode);
        }

        if (om.getBackendResponse() != null) {
            storeAssociatedTypeMappings(connection, om, om.getBackendResponse(), BACKEND_RESPONSE_TYPE_MAP,
                    responseMessageCode);
        }

        if (om.getWicletRequest() != null) {
            storeAssociatedTypeMappings(connection, om, om.getWicletRequest(), WICLET_REQUEST_TYPE_MAP,
                    requestMessageCode);
        }

        if (om.getWicletResponse() != null) {
            storeAssociatedTypeMappings(connection, om, om.getWicletResponse(), WICLET_RESPONSE_TYPE_MAP,
                    responseMessageCode);
        }

        // Fault trees are stored last, each under its own fault message code.
        storeAssociatedFaultTypeMappings(connection, om);
    }

    /**
     * Writes every unstored node of each root's tree, numbering them with one counter across all
     * roots of this list. For example two roots with one child each receive ORD values 0 and 1 for
     * the first tree and 2 and 3 for the second.
     */
    private void storeAssociatedTypeMappings(Connection connection, OperationMapping om,
            List<TypeMapping> typeMappings, int type, int msgCode) throws MappingStoreException,
            SQLException, JdbcException {
        if (typeMappings == null) {
            return;
        }

        // Save the elements and prepare the order in the TypeMapping database
        // table (used for message restoration).

        Iterator<TypeMapping> listIterator = typeMappings.iterator();
        // order grows only for nodes actually written, so already-stored nodes leave no gap in the
        // sequence.
        int order = 0;
        while (listIterator.hasNext()) {
            TypeMapping currentRoot = listIterator.next();

            // Make sure we start with a root node.

            if (currentRoot.getParent() != null) {
                // A non-root at the top level is rejected, because its parent would never be
                // written by this walk.
                throw new MappingStoreException();
            }

            // Breadth-first order writes a parent before its children, which storeTypeMapping
            // needs for its parent check and which the ORD ordering later reproduces on load.
            Iterator<TypeMapping> treeIterator = new BFTypeMappingIterator(currentRoot);
            while (treeIterator.hasNext()) {
                TypeMapping currentTypeMapping = treeIterator.next();
                // Nodes with an id other than -1 are treated as already stored and skipped.
                if (currentTypeMapping.getId() == -1) {
                    storeTypeMapping(connection, om, currentTypeMapping, type, msgCode, order);
                    order++;
                }
            }
        }
    }

    // It is the responsibility of the caller to make sure that this method is not called with a TM already stored
    private void storeTypeMapping(Connection connection, OperationMapping om, TypeMapping tm, int type,
            int msgCode, int order) throws MappingStoreException, SQLException, JdbcException {
        // Returns silently for an already stored node rather than inserting a duplicate.
        if (tm.getId() != -1) {
            return;
        }

        // Packs the fourteen booleans into TYPE_MAP.FLAGS; for example an optional nillable node
        // is stored as 32 | 64 = 96.
        int flags =
                (tm.isAttribute() ? IS_ATTRIBUTE_MASK : 0)
                        | (tm.isMixed() ? IS_MIXED_MASK : 0)
                        | (tm.isCarryover() ? IS_CARRY_OVER_MASK : 0)
                        | (tm.isComponent() ? IS_COMPONENT_MASK : 0)
                        | (tm.isHeader() ? IS_HEADER_MASK : 0)
                        | (tm.isOptional() ? IS_OPTIONAL_MASK : 0)
                        | (tm.isNillable() ? IS_NILLABLE_MASK : 0)
                        | (tm.isSimpleContent() ? IS_SIMPLE_CONTENT_MASK : 0)
                        | (tm.isArray() ? IS_ARRAY_MASK : 0)
                        | (tm.isSoapArray() ? IS_SOAP_ARRAY_MASK : 0)
                        | (tm.isList() ? IS_LIST_MASK : 0)
                        | (tm.isAddedWrapper() ? IS_ADDED_WRAPPER : 0)
                        | (tm.isEnumeration() ? IS_ENUMERATION : 0)
                        | (tm.isUriParam() ? IS_URI_QUERY : 0);

        // The database id comes from the node's tpmId, not from generatePK; setting it before the
        // insert is what lets the node's children pass the parent check below.
        long typeMappingId = tm.getTpmId();
        tm.setId(typeMappingId);

        PreparedStatement stmt = null;
        try {
            stmt = connection.prepareStatement(CREATE_TYPE_MAP_ENTRY);
            stmt.setString(1, tm.getDefaultValue());
            stmt.setString(2, tm.getElementLocalname());
            stmt.setString(3, tm.getElementNamespace());
            stmt.setString(4, tm.getTypeLocalname());
            stmt.setString(5, tm.getTypeNamespace());
            stmt.setInt(6, order);
            stmt.setLong(7, tm.getTpmId());
            stmt.setInt(8, type);

            TypeMapping parent = tm.getParent();

            if (parent != null) {
                // Sanity check to not allow orphans (parent not stored yet).
                if (parent.getId() == -1) {
                    // Raised when the parent has no id yet, since its PARENT_TYPE_MAP_ID would be
                    // meaningless.
                    throw new MappingStoreException();
                }
                stmt.setLong(9, parent.getId());
            }
            else {
                stmt.setNull(9, Types.BIGINT);
            }

            if (tm.getExtType() != null) {
                stmt.setString(10, tm.getExtType().getLocalPart());
                stmt.setString(11, tm.getExtType().getNamespaceURI());
            }
            else {
                stmt.setString(10, null);
                stmt.setString(11, null);
            }

            // A null path is written as -1; a non-numeric path makes parseInt throw, which
            // storeWicletMapping wraps as MappingStoreException.
            stmt.setInt(12, (tm.getMappingPath() == null) ? -1 : Integer.parseInt(tm.getMappingPath()));
            stmt.setLong(13, om.getId());
            stmt.setInt(14, flags);
            stmt.setInt(15, msgCode);
            stmt.executeUpdate();
        }
        finally {
            JdbcManager.closeStatement(stmt);
        }

        // Enumeration values are written after the TYPE_MAP row so they reference an id that now
        // exists.
        storeAssociatedEnumeration(connection, tm, om.getId());
    }

    /**
     * Writes one TYPE_MAP_ENUM row per value in list order; a null list writes nothing. The node
     * must already have an id, otherwise MappingStoreException is thrown.
     */
    private void storeAssociatedEnumeration(Connection connection, TypeMapping tm, long omId)
            throws MappingStoreException {
        if (tm.getId() == -1) {
            throw new MappingStoreException();
        }

        List<String> enumeration = tm.getEnumeration();

        if (enumeration != null) {
            for (String currentEnumerationValue : enumeration) {
                PreparedStatement stmt = null;
                try {
                    stmt = connection.prepareStatement(CREATE_TYPE_MAP_ENUM_ENTRY);
                    // Each value gets its own sequence id, which is what the loader orders by.
                    long currentEnumerationId = generatePK();
                    stmt.setLong(1, currentEnumerationId);
                    stmt.setLong(2, omId);
                    stmt.setString(3, currentEnumerationValue);
                    stmt.setLong(4, tm.getId());
                    stmt.executeUpdate();
                }
                catch (AGException e) {
                    throw new MappingStoreException(e);
                }
                catch (SQLException e) {
                    throw new MappingStoreException(e);
                }
                finally {
                    JdbcManager.closeStatement(stmt);
                }
            }
        }

    }

    /**
     * Draws the next id from the MAPPING sequence; failures to obtain it surface as
     * MappingStoreException so store callers see one exception type.
     */
    private long generatePK() throws MappingStoreException {
        // Next primary key from the mapping ID sequence
        IDFactory idFactory = IDFactory.getInstance();
        try {
            return idFactory.createSequenceID(IDRealm.MAPPING).next();
        }
        catch (AGException e) {
            throw new MappingStoreException(e);
        }
    }

    /**
     * Inserts a CONN_MAP row keyed by a new sequence id with the runtime class name, then its
     * extension rows. An id other than -1 means the connector was already stored, which lets
     * several operations share one instance without duplicate rows.
     */
    private void storeConnectorMapping(Connection connection, ConnectorMapping cm)
            throws MappingStoreException {
        if (cm.getId() != -1) {
            return;
        }

        long connectorMappingId = generatePK();

        PreparedStatement stmt = null;
        try {
            stmt = connection.prepareStatement(CREATE_CONN_MAP_ENTRY);
            stmt.setLong(1, connectorMappingId);
            // The concrete class name is what loadConnectorMapping later passes to
            // createConnectorMapping to rebuild the object.
            stmt.setString(2, cm.getClass().getName());
            stmt.executeUpdate();
        }
        catch (SQLException e) {
            throw new MappingStoreException(e);
        }
        finally {
            JdbcManager.closeStatement(stmt);
        }
        // The id is set before the extensions are written because each CONN_EXT row references it.
        cm.setId(connectorMappingId);
        storeConnectorMappingExtensions(connection, cm);
    }

    /**
     * Writes one CONN_EXT row per name/value pair obtained from ConnectorMappingUtil; the
     * connector must already have an id.
     */
    private void storeConnectorMappingExtensions(Connection connection, ConnectorMapping cm)
            throws MappingStoreException {
        if (cm.getId() == -1) {
            throw new MappingStoreException();
        }

        Map<String, String> instanceData;

        try {
            // A connector that ConnectorMappingUtil cannot read fails the store rather than
            // writing a CONN_MAP row without its data.
            instanceData = ConnectorMappingUtil.getInstance().readConnectorMapping(cm);
        }
        catch (MappingBadConnectorException e) {
            throw new MappingStoreException(e);
        }

        Iterator<String> iterator = instanceData.keySet().iterator();
        while (iterator.hasNext()) {
            String currentFieldName = iterator.next();
            String currentValue =
                    instanceData.get(currentFieldName);
            PreparedStatement stmt = null;
            try {
                stmt = connection.prepareStatement(CREATE_CONN_EXT_ENTRY);
                stmt.setLong(1, generatePK());
                stmt.setString(2, currentFieldName);
                stmt.setString(3, currentValue);
                stmt.setLong(4, cm.getId());
                stmt.executeUpdate();
            }
            catch (SQLException e) {
                throw new MappingStoreException(e);
            }
            finally {
                JdbcManager.closeStatement(stmt);
            }
        }
    }

    /**
     * Each fault contributes up to two trees, wiclet and backend, both stored under the fault's
     * own message code; storeAssociatedTypeMappings returns early for a side that is null.
     */
    private void storeAssociatedFaultTypeMappings(Connection connection, OperationMapping om)
            throws MappingStoreException, JdbcException, SQLException {
        Set<FaultMapping> faults = om.getFaults();
        for (FaultMapping faultMapping : faults) {
            storeAssociatedTypeMappings(connection, om, faultMapping.getWicletFault(),
                    WICLET_FAULT_TYPE_MAP, faultMapping.getMessageCode());

            storeAssociatedTypeMappings(connection, om, faultMapping.getBackendFault(),
                    BACKEND_FAULT_TYPE_MAP, faultMapping.getMessageCode());
        }
    }

    /**
     * Opens a connection lazily and keeps it for the thread, so nested helpers see the same
     * connection the entry point opened.
     */
    private Connection getJdbcConnection() throws JdbcException {
        if (_connection.get() == null) {
            _connection.set(JdbcManager.getInstance().getConnection());
        }

        return _connection.get();
    }

    /**
     * Closes whatever the thread holds and clears the slot; a later getJdbcConnection then obtains
     * a new one.
     */
    private void closeJdbcConnection() {
        JdbcManager.closeConnection(_connection.get());

        _connection.set(null);
    }

}
