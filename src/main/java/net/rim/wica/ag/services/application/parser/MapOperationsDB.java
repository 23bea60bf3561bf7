/*
 * Builds operation mappings for database-backed WSDL bindings. processOperation reads the
 * transaction element of each binding operation and records every statement's SQL text and
 * statement type in a DB connector mapping. From the message parts it builds backend request
 * mappings, deduplicated across statements, and one wrapper response mapping per statement. It
 * then attaches the wiclet-side request and response mappings and the message codes. Endpoint
 * validation checks that the JDBC driver is registered, while attribute processing, extra binding
 * info and endpoint rewriting do nothing for this binding.
 */
package net.rim.wica.ag.services.application.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.xml.namespace.QName;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.application.WicletMapping;
import net.rim.wica.ag.services.connector.db.DBConnectorMapping;
import net.rim.wica.ag.services.connector.db.DataSourceManager;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;

import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.commons.logging.Log;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MapOperationsDB extends MapOperations
{
  private final static Log _logger   = LogFactory.getLog(MapOperationsDB.class);
  /**
   * Local names of the elements and attributes read from the transaction binding, plus the two
   * statement type values that allow extra output parts.
   */
  static final String      STATEMENT = "statement";
  static final String      TYPE      = "type";
  static final String      SQL       = "sql";
  static final QName       DB_WRAPPER= new QName("","dbWrapper"); 
  static final String      PART      = "part";
  static final String      PROCEDURE = "procedure";
  static final String      FUNCTION  = "function";

  public MapOperationsDB(String wicletName, String wicletVersion, SymbolTable symTbl, Annotation an, WicletDef wicDef,
      WicletMapping wicletMapping, byte[] bundle)
  {
    super(wicletName, wicletVersion, symTbl, an, wicDef, wicletMapping, bundle);
  }


  /**
   * Returns the first binding extensibility element in the DB binding namespace, or null when the
   * list is null or holds no such element; element is cleared after each miss, so a loop that ends
   * without a match returns null.
   */
  @Override
  ExtensibilityElement getBindingElement(Binding binding)
  {
    List<ExtensibilityElement> elements = binding.getExtensibilityElements();
    ExtensibilityElement element = null;
    if (elements != null)
    {
      Iterator<ExtensibilityElement> iter = elements.iterator();
      while (iter.hasNext())
      {
        element = iter.next();
        if ("http://www.vendor.example/wica/connector/dbBinding".equals(element.getElementType().getNamespaceURI()))
        {
          break;
        }
        else
        {
          element = null;
        }
      }
    }
    return element;
  }


  /**
   * Never returns false. A null endpoint throws MappingTargetException, and a driver id that
   * DataSourceManager does not recognise is logged as fatal and then thrown as
   * MappingDBDriverException.
   */
  @Override
  boolean validateEndPoint(ServiceDescriptor endPoint) throws AGException
  {
    if (endPoint != null)
    {
      if (!DataSourceManager.getInstance().isDriverValid(endPoint.getDriverId()))
      {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.MAPPING_SERVICE_NAME,
            ErrorCode.MAPPING_JDBC_DRIVER_NOT_DEFINED);
        logMsg.addParm(ErrorCode.PARM_APP_URI, LifecycleUtil.getWicletDisplayName(_wicletMapping.getWicletId()));
        logMsg.addParm(ErrorCode.PARM_JDBC_DRIVER_ID, endPoint.getDriverId());
        _logger.fatal(logMsg);
        throw new MappingDBDriverException(LifecycleUtil.getWicletDisplayName(_wicletMapping.getWicletId()), endPoint
            .getDriverId());
      }
      return true;
    }
    else
    {
      throw new MappingTargetException();
    }
  }


  /**
   * Every binding extensibility element is cast to UnknownExtensibilityElement, but only those
   * named transaction in the DB binding namespace are read. Each statement child adds one SQL
   * statement to dbm, request parts and one response wrapper. Any statement therefore needs both
   * an input and an output message, because both are read without a null check.
   */
  @Override
  OperationMapping processOperation(Port port, BindingOperation bindingOperation, ServiceDescriptor serviceDesc,
      boolean isHttpsAllowed) throws AGException
  {
    Operation operation = bindingOperation.getOperation();
    OperationMapping opMap = new OperationMapping(_wicDef.getNextTpmId());
    opMap.setWicletMapping(_wicletMapping);
    DBConnectorMapping dbm = (DBConnectorMapping)ConnectorMappingFactory.getInstance().createConnectorInfoMapping(
        serviceDesc, port, bindingOperation);
    // populate info related to this operation
    List bindingElements = bindingOperation.getExtensibilityElements();
    List<TypeMapping> inPartsTpms = new Vector<TypeMapping>();
    List<TypeMapping> outPartsTpms = new Vector<TypeMapping>();
    // Holds the current statement's child nodes, from which getBackendResponse reads the out
    // elements.
    NodeList params = null;
    int orderOut = 0;
    int orderIn = 0;
    int order = 0;
    // Keyed by element local name across all statements, so a part used by several statements,
    // such as the same procedure called twice, enters the request only once.
    Map<String, TypeMapping> ins = new HashMap<String, TypeMapping>();
    for (int i = 0; i < bindingElements.size(); i++)
    {

      UnknownExtensibilityElement extEl = (UnknownExtensibilityElement)bindingElements.get(i);
      if (extEl.getElementType().equals(new QName("http://www.vendor.example/wica/connector/dbBinding", "transaction")))
      {
        NodeList ndList = extEl.getElement().getChildNodes();
        for (int ind = 0; ind < ndList.getLength(); ind++)
        {
          Node nd = ndList.item(ind);
          if (STATEMENT.equals(nd.getLocalName()))
          {
            NamedNodeMap nnm = nd.getAttributes();
            // The type attribute must be present; it is stored with the SQL and later decides
            // whether extra output parts are appended.
            String type = nnm.getNamedItem(TYPE).getNodeValue();
            NodeList chList = nd.getChildNodes();
            params = chList;
            boolean found = false;
            for (int ind2 = 0; ind2 < chList.getLength() && !found; ind2++)
            {
              Node child = chList.item(ind2);
              if (SQL.equals(child.getLocalName()))
              {
                // An sql element with no text, like a statement with no sql child at all, still
                // records a statement with null text, so each statement has exactly one entry in
                // dbm and one response wrapper.
                if (child != null && child.getFirstChild() != null)
                {
                  dbm.addStatement(child.getFirstChild().getNodeValue(), type);
                }
                else
                { // sql element without content
                  dbm.addStatement(null, type);
                }
                found = true;
              }
            }

            if (!found)
            {
              dbm.addStatement(null, type);
            }

            // process input
            // make sure to avoid adding duplicate tpm's. For example if you call same SP twice.
            // The same logic applies for output entries.
            inPartsTpms.addAll(getBackendRequest(operation, opMap, ins, orderIn));
            orderIn += inPartsTpms.size();
            // The wrapper's order is the statement's index in the transaction, and orderOut grows
            // by its element count so the next statement's outputs continue the numbering: two out
            // parts in the first statement make the second start at 2.
            TypeMapping outWrapper = getBackendResponse(operation, opMap, orderOut, params, type);
            outWrapper.setOrder(order++);
            orderOut += outWrapper.getElements().size();
            outPartsTpms.add(outWrapper);
          }
        }
      }
      opMap.setConnectorMapping(dbm);
    }

    // set info related to this operation
    String namesp = null;
    // Takes the namespace of the request message, or of the response message when there is no
    // input: input message {urn:a}GetReq with operation Get gives {urn:a}Get.
    QName requestMsgQName = operation.getInput() != null ? operation.getInput().getMessage().getQName() : operation
        .getOutput().getMessage().getQName();
    opMap.setOperationName(new QName(namesp == null ? requestMsgQName.getNamespaceURI() : namesp, operation.getName()));

    if (operation.getInput() != null)
    {
      opMap.setBackendRequest(inPartsTpms);
      // Wiclet-side mappings are looked up by the annotated message name and passed through
      // cloneIfUsed before they are attached.
      String wicName = _an.getOperationWicletInputMsgName(operation.getName());
      List<TypeMapping> lst = _wicDef.getTpmForMsg(wicName);
      lst = cloneIfUsed(wicName, lst, opMap);
      opMap.setWicletRequest(lst);
    }
    if (operation.getOutput() != null)
    {
      opMap.setBackendResponse(outPartsTpms);
      String wicName = _an.getOperationWicletOutputMsgName(operation.getName());
      List<TypeMapping> lst = _wicDef.getTpmForMsg(wicName);
      lst = cloneIfUsed(wicName, lst, opMap);
      opMap.setWicletResponse(lst);
    }

    String wicletReqMsgName = null;
    if (operation.getInput() != null && operation.getInput().getMessage() != null)
    {
      wicletReqMsgName = _an.getOperationWicletInputMsgName(operation.getName());

      if (wicletReqMsgName != null)
      {
        opMap.setRequestMessageCode(_wicDef.getMessageId(wicletReqMsgName));
      }
    }

    if (operation.getOutput() != null && operation.getOutput().getMessage() != null)
    {
      String wicletMsgName = _an.getOperationWicletOutputMsgName(operation.getName());

      if (wicletMsgName != null)
      {
        opMap.setResponseAndRequestMsgCodes(_wicDef.getMessageId(wicletMsgName));
      }
    }

    // When neither message name produced a request code, a fresh id is allocated, so every
    // operation mapping leaves here with one.
    int msgCode = opMap.getRequestMessageCode();
    if (msgCode == OperationMapping.UNDEFINED_MESSAGE_CODE)
    {
      msgCode = _wicDef.allocateNextMessageId();
      opMap.setRequestMessageCode(msgCode);
    }

    return opMap;
  }


  /**
   * Maps every input part, numbered from orderIn, and returns only those whose element local name
   * is not yet in ins, recording them there; mappings built for repeated parts are discarded.
   */
  private List<TypeMapping> getBackendRequest(Operation operation, OperationMapping opMap, Map<String, TypeMapping> ins,
      int orderIn) throws AGException
  {
    List<TypeMapping> inPartsTpms = new Vector<TypeMapping>();
    List<TypeMapping> inputTypes = processOperationParts(operation, operation.getInput().getMessage(), _symTbl, opMap,
        null, orderIn);
    Iterator iter = inputTypes.iterator();
    while (iter.hasNext())
    {
      TypeMapping tpm = (TypeMapping)iter.next();
      if (ins.get(tpm.getQualifiedElementName().getLocalPart()) == null)
      {
        ins.put(tpm.getQualifiedElementName().getLocalPart(), tpm);
        inPartsTpms.add(tpm);
        orderIn++;
      }
    }
    return inPartsTpms;
  }


  /**
   * Wraps one statement's outputs in a dbWrapper mapping marked as an added wrapper. The outputs
   * are first the parts named by the statement's out elements. For procedure and function
   * statements, when the message has more parts than that, parts whose element name is not yet
   * listed are appended. With message parts result, a and b and only out part a, a procedure
   * yields a plus result and b, while any other type yields just a.
   */
  private TypeMapping getBackendResponse(Operation operation, OperationMapping opMap, int orderOut, NodeList params,
      String type) throws AGException
  {
    QName wrapper = new QName("","dbWrapper");
    TypeMapping outWrapper = TypeMapping.createTypeMapping(wrapper, wrapper, opMap.getNextTpmId(), null);
    outWrapper.setAsAddedWrapper(true);
    List<TypeMapping> outputTypes = processOperationInputOutput(operation.getOutput().getMessage(), _symTbl, opMap,
        params, "out", outWrapper, orderOut);
    List<TypeMapping> msgOutputTypes = processOperationParts(operation, operation.getOutput().getMessage(), _symTbl,
        opMap, outWrapper, orderOut);
    if ((PROCEDURE.equals(type) || FUNCTION.equals(type)) && msgOutputTypes.size() > outputTypes.size())
    {
      Map<QName, TypeMapping> map = new HashMap<QName, TypeMapping>();
      for (TypeMapping tpm : outputTypes)
      {
        map.put(tpm.getElementName(), tpm);
      }
      for (TypeMapping tpm : msgOutputTypes)
      {
        if (map.get(tpm.getElementName()) == null)
        {
          outputTypes.add(tpm);
        }
      }
    }
    outWrapper.setElements(outputTypes);
    return outWrapper;
  }


  /**
   * This method finds and processes all input and output parts using the binding declaration in Wsdl
   * with parameters specified.
   * @param msg Message, to which this (input or output) part belongs
   * @param symTbl SymbolTable
   * @param opMap operation mapping to notify
   * @param nList list to search in
   * @param inOrOut defines is this is "in" or "out" scan
   * @param parent parent TypeMapping for all the found types
   * @return List of TypeMappings
   * @throws AGException
   */
  private List processOperationInputOutput(Message msg, SymbolTable symTbl, OperationMapping opMap, NodeList nList,
      String inOrOut, TypeMapping parent, int order) throws AGException
  {
    // Each child whose local name equals inOrOut takes the next order number, so matched parts are
    // numbered consecutively in document order.
    List foundTypes = new Vector();
    for (int ind = 0; ind < nList.getLength(); ind++)
    {
      Node child = nList.item(ind);
      if (inOrOut.equals(child.getLocalName()))
      {
        NamedNodeMap nnm = child.getAttributes();
        String part = nnm.getNamedItem(PART).getNodeValue();
        TypeMapping tpm = createMappingForElement(msg, part, symTbl, order++, opMap, parent);
        foundTypes.add(tpm);
      }
    }
    return foundTypes;
  }


  /**
   * This method finds and processes all input and output parts of Message using the message part order
   * declaration in Wsdl.
   * @param op Operation to process
   * @param msg Message, to which this (input or output) part belongs
   * @param symTbl SymbolTable
   * @param opMap operation mapping to notify
   * @param parent parent TypeMapping for all the found types
   * @return List of TypeMappings
   * @throws AGException
   */
  private List<TypeMapping> processOperationParts(Operation op, Message msg, SymbolTable symTbl, OperationMapping opMap,
      TypeMapping parent, int order) throws AGException
  {
    List<TypeMapping> foundTypes = new Vector<TypeMapping>();
    // Parts follow the operation's parameterOrdering when that yields any; otherwise every part of
    // the message is taken in the order the parts map returns them.
    List<Part> msgParts = msg.getOrderedParts(op.getParameterOrdering());
    if (msgParts == null || msgParts.isEmpty())
    {
      msgParts = new ArrayList<Part>(msg.getParts().values());
    }
    Iterator<Part> iter = msgParts.iterator();
    while (iter.hasNext())
    {
      Part part = iter.next();
      TypeMapping tpm = createMappingForElement(msg, part.getName(), symTbl, order++, opMap, parent);
      foundTypes.add(tpm);
    }
    return foundTypes;
  }


  /**
   * This method creates a TypeMapping for the part specified and sets the specified order number to it
   * @param part part name
   * @param symTbl SymbolTable
   * @param order order number to set to this TypeMapping
   * @param opMap OperationMapping
   * @param parent if the element of part is a complexType, include it in this parent TypeMapping
   * @return TypeMapping
   * @throws AGException
   */
  private TypeMapping createMappingForElement(Message msg, String part, SymbolTable symTbl, int order,
      OperationMapping opMap, TypeMapping parent) throws AGException
  {
    TypeEntry tpEntry = null;
    // for in/out calls part name can get a prefix due to binding. Take only local part
    int ind = part.indexOf(':');
    String partName = ind >= 0 ? part.substring(ind + 1) : part;
    List msgParts = new ArrayList(msg.getParts().values());
    Iterator iter = msgParts.iterator();
    Part msgPart = null;
    while (iter.hasNext())
    {
      msgPart = (Part)iter.next();
      // Matches either the local part of the part's element name or the part's own name, and the
      // first matching part wins.
      if ((msgPart.getElementName() != null && partName.equals(msgPart.getElementName().getLocalPart()))
          || partName.equals(msgPart.getName()))
      {
        break;
      }
      else
      {
        msgPart = null;
      }
    }
    // An unknown part name is logged and stops the mapping with MAPPING_LOAD_ERROR.
    if (msgPart == null)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.MAPPING_SERVICE_NAME, ErrorCode.MAPPING_LOAD_ERROR);
      logMsg.addParm(ErrorCode.PARM_PART, partName);
      _logger.error(logMsg);
      throw new AGException(ErrorCode.MAPPING_LOAD_ERROR);
    }
    QName nameQName = msgPart.getElementName();
    boolean isNillable = false;
    // Element-based parts take their nillability from the element declaration and are mapped
    // through the element's referenced type. Type-based parts are never nillable and are named
    // after the part, with an empty namespace.
    if (nameQName != null)
    {
      tpEntry = symTbl.getElement(nameQName);
      isNillable = isNillable(tpEntry);
      tpEntry = tpEntry.getRefType();
    }
    else
    {
      tpEntry = symTbl.getType(msgPart.getTypeName());
      nameQName = new QName("", msgPart.getName());
    }
    TypeMapping tpm = processElementType(tpEntry, nameQName,
        TypeMapping.createTypeMapping(nameQName, null, opMap.getNextTpmId(), parent), opMap);

    tpm.setNillable(isNillable);
    tpm.setOrder(order);
    return tpm;
  }


  /**
   * Left empty, so attributes are not mapped for DB bindings.
   */
  @Override
  void processAttributes(Node node, TypeMapping parentTpm, OperationMapping opMap) throws AGException
  {


  }


  @Override
  void getAdditionalBindingInfo(ExtensibilityElement element, ServiceDescriptor sd)
  {

  }


  /**
   * Returns the descriptor unchanged and ignores the port elements and both URLs.
   */
  @Override
  ServiceDescriptor getEndPoint(ServiceDescriptor endpoint, List portElements, String endpoinUrl, String agUrl)
  {
    return endpoint;
  }

}
