/*
 * Builds operation mappings for SOAP-bound WSDL operations by reading a binding operation's SOAP
 * extensibility elements and combining them with annotation and wiclet definition data.
 * processOperation drives the flow. processBinding records the SOAP action, style, HTTP location
 * and URL-encoded part names, and attaches a connector mapping. processOperationInput and
 * processOperationOutput then turn header and body parts into type mappings, and
 * processOperationFaults registers fault mappings before message codes are assigned. Header part
 * names found in the operation's own message go into a header table, which retrieveMessageParts
 * uses together with the soap:body part list to decide which message parts are kept.
 */
package net.rim.wica.ag.services.application.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Fault;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.base.util.SoapStyle;
import net.rim.wica.ag.services.application.ConnectorMapping;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.application.WicletMapping;

import org.apache.axis.wsdl.symbolTable.MessageEntry;
import org.apache.axis.wsdl.symbolTable.SchemaUtils;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.w3c.dom.Element;

/**
 * This class provides SOAP binding services for the generation of the AG mapping schema, from WSDL definitions.
 */
public class MapOperationsSOAP extends MapOperationsWSDL {
  public MapOperationsSOAP(String wicletName, String wicletVersion, SymbolTable symTbl, Annotation an,
      WicletDef wicDef, WicletMapping wicletMapping, byte[] bundle) {
    super(wicletName, wicletVersion, symTbl, an, wicDef, wicletMapping, bundle);
  }

  /**
   * Returns the first binding extensibility element in the WSDL SOAP binding namespace. The result
   * is null when the list is null or nothing matches; element is cleared after each miss, so a
   * list with no match yields null rather than its last entry.
   */
  @Override
  ExtensibilityElement getBindingElement(Binding binding) {
    List<ExtensibilityElement> elements = binding.getExtensibilityElements();
    ExtensibilityElement element = null;

    if (elements != null) {
      for (Iterator iter = elements.iterator(); iter.hasNext();) {
        element = (ExtensibilityElement) iter.next();

        if ("http://schemas.xmlsoap.org/wsdl/soap/".equals(element.getElementType().getNamespaceURI())) {
          return element;
        }
        element = null;
      }
    }
    return element;
  }

  /**
   * Uses the overriding descriptor when one is given. Otherwise it builds one from the first
   * SOAPAddress among the port elements, and the loop stops once a location is set. The result is
   * null when neither exists; unlike the four-argument overload, it is not passed through
   * resolveLocationUri.
   */
  protected ServiceDescriptor getEndPoint(ServiceDescriptor overridenURL, List portElements) {

    ServiceDescriptor locationURI = overridenURL;

    for (int i = 0; i < portElements.size() && locationURI == null; i++) {
      if (portElements.get(i) instanceof SOAPAddress) {
        SOAPAddress address = (SOAPAddress) portElements.get(i);
        locationURI = new ServiceDescriptor(address.getLocationURI());
      }
    }

    return locationURI;
  }

  /**
   * extElem must be a SOAPBinding or the cast throws. A missing or empty style defaults to
   * document style, and processBinding later uses this descriptor style when an operation declares
   * none.
   */
  @Override
  void getAdditionalBindingInfo(ExtensibilityElement extElem, ServiceDescriptor sd) {

    SOAPBinding soapBinding = (SOAPBinding) extElem;

    String style = soapBinding.getStyle();
    if (style == null || style.length() == 0) {
      style = SoapStyle.DOCUMENT.toString();
    }
    sd.setStyle(style);
  }

  /**
   * processBinding runs first because it sets the operation style that retrieveMessageParts reads,
   * and it returns the URL-encoded part names that input processing needs.
   */
  @Override
  OperationMapping processOperation(Port port, BindingOperation bindingOperation, ServiceDescriptor serviceDesc,
      boolean isHttpsAllowed) throws AGException {

    Operation operation = bindingOperation.getOperation();

    // Every call takes a new id from _wicDef, even for operations that end up with no wiclet
    // request or response.
    OperationMapping operationMapping = new OperationMapping(_wicDef.getNextTpmId());
    operationMapping.setWicletMapping(_wicletMapping);

    bindingOperation.getExtensibilityElements();

    Map<String, String> urlEncodedParts = processBinding(port, bindingOperation, operationMapping, serviceDesc);

    // This check runs after processBinding, so it sees the descriptor with the SOAP action and any
    // http:address location already applied.
    validateForHttps(serviceDesc, isHttpsAllowed);

    List<ExtensibilityElement> operationElements;
    // Operations without an input take their soap:body use and namespace from the output binding
    // instead.
    if (bindingOperation.getBindingInput() != null) {
      operationElements = bindingOperation.getBindingInput().getExtensibilityElements();
    } else {
      operationElements = bindingOperation.getBindingOutput().getExtensibilityElements();
    }

    // When no soap:body is present, the use stays empty and namesp stays null. The operation name
    // then takes the request message's namespace: a message {urn:a}Req with operation "get"
    // becomes {urn:a}get.
    String useURI = "";
    String namesp = null;
    for (int opInd = 0; opInd < operationElements.size(); opInd++) {
      ExtensibilityElement extElem = operationElements.get(opInd);

      if (extElem instanceof SOAPBody) {
        SOAPBody soapBody = (SOAPBody) extElem;
        useURI = soapBody.getUse();
        namesp = soapBody.getNamespaceURI();
        break;
      }
    }

    operationMapping.setOperationUse(useURI);

    QName requestMsgQName =
        (operation.getInput() != null ? operation.getInput().getMessage().getQName() : operation.getOutput()
            .getMessage().getQName());

    operationMapping.setOperationName(new QName((namesp == null ? requestMsgQName.getNamespaceURI() : namesp),
        operation.getName()));

    // process backend service request

    QName requestQName = null;
    if (operation.getInput() != null) {
      requestQName = operation.getInput().getMessage().getQName();
    }

    BindingInput bip = bindingOperation.getBindingInput();
    List<TypeMapping> inputTypes = processOperationInput(operation, bip, operationMapping, urlEncodedParts);
    operationMapping.setBackendRequest(inputTypes);

    String wicName = null;
    // For output-only operations requestQName is null, so the annotation lookup is made with null.
    // The wiclet request side is filled only when the annotation maps the message.
    if (_an.getMessageByQName(requestQName) != null) {
      wicName = _an.getMessageByQName(requestQName).getName();
      operationMapping.setRequestSecurityMode(_wicDef.getComponent(wicName).getSecurityMode());
      List<TypeMapping> lst = _wicDef.getTpmForMsg(wicName);
      lst = cloneIfUsed(wicName, lst, operationMapping);
      operationMapping.setWicletRequest(lst);
    }

    // process backend service response

    QName respQName = null;
    if (operation.getOutput() != null) {
      respQName = operation.getOutput().getMessage().getQName();
    } else {
      // An operation without an output is marked one-way, and respQName stays null for the lookup
      // below.
      operationMapping.setIsOneWay(true);
    }

    BindingOutput bop = bindingOperation.getBindingOutput();
    List<TypeMapping> returnTypes = processOperationOutput(operation, bop, operationMapping);
    operationMapping.setBackendResponse(returnTypes);

    // Besides the security mode, the response side copies the wiclet component's keep-last and
    // silent flags into the notification and background settings.
    if (_an.getMessageByQName(respQName) != null) {
      wicName = _an.getMessageByQName(respQName).getName();
      operationMapping.setResponseSecurityMode(_wicDef.getComponent(wicName).getSecurityMode());
      List<TypeMapping> lst = _wicDef.getTpmForMsg(wicName);
      lst = cloneIfUsed(wicName, lst, operationMapping);
      operationMapping.setWicletResponse(lst);
      operationMapping.setNotifKeepLastFlag(_wicDef.getComponent(wicName).isKeepLast());
      operationMapping.setIsBackground(_wicDef.getComponent(wicName).isSilent());
    }

    // The return value is unused; the faults reach the mapping through operMap.addFault. This runs
    // after output processing because fault bodies are filtered by the output binding's soap:body
    // parts.
    processOperationFaults(operation, bop, operationMapping);

    // process message ids

    String wicletReqMsgName = null;

    if (operation.getInput() != null && operation.getInput().getMessage() != null) {
      wicletReqMsgName =
          (requestQName == null ? null : _an.getOperationWicletInputMsgName(operation.getName(), requestQName));

      if (wicletReqMsgName != null) {
        operationMapping.setRequestMessageCode(_wicDef.getMessageId(wicletReqMsgName));
      }

    }

    if (operation.getOutput() != null && operation.getOutput().getMessage() != null) {
      QName qname = operation.getOutput().getMessage().getQName();
      String wicletMsgName = qname == null ? null : _an.getOperationWicletOutputMsgName(operation.getName(), requestQName);
      if (wicletMsgName != null) {
        // The id of the wiclet output message named by the annotation is handed to
        // setResponseAndRequestMsgCodes.
        operationMapping.setResponseAndRequestMsgCodes(_wicDef.getMessageId(wicletMsgName));
      }

    }

    int msgCode = operationMapping.getRequestMessageCode();
    // A value of -1 means no request code was assigned above, so a fresh id is allocated and every
    // returned mapping carries a request code.
    if (msgCode == OperationMapping.UNDEFINED_MESSAGE_CODE) {
      msgCode = _wicDef.allocateNextMessageId();
      operationMapping.setRequestMessageCode(msgCode);
    }

    return operationMapping;
  }

  /**
   * The first pass records the SOAP action, style and http:address location. The second pass needs
   * that location, so URL replacement parsing works in whichever order the elements appear. The
   * returned map holds part names mapped to "true".
   */
  private Map<String, String> processBinding(Port port, BindingOperation bindingOperation, OperationMapping opMap,
      ServiceDescriptor serviceDesc) throws AGException {

    String opLocation = null;

    List<ExtensibilityElement> bindingElements = bindingOperation.getExtensibilityElements();

    ConnectorMapping connInfo = null;

    Map<String, String> urlEncodedParts = new HashMap<String, String>();

    for (int extInd = 0; extInd < bindingElements.size(); extInd++) {
      ExtensibilityElement extElem = bindingElements.get(extInd);

      if (extElem instanceof SOAPOperation) {
        SOAPOperation soapOperation = (SOAPOperation) extElem;

        serviceDesc.setSoapAction(soapOperation.getSoapActionURI());
        String opStyle = soapOperation.getStyle();
        // An operation-level style overrides the binding style stored in the descriptor by
        // getAdditionalBindingInfo.
        opMap.setOperationStyle(opStyle == null ? serviceDesc.getStyle() : opStyle);

      } else if (Constants.WSDL_HTTP_ADDRESS.equals(extElem.getElementType())) {
        opLocation = ((UnknownExtensibilityElement) extElem).getElement().getAttribute("location");
        serviceDesc.setLocation(opLocation);
      }
    }

    for (int extInd = 0; extInd < bindingElements.size(); extInd++) {
      ExtensibilityElement extElem = bindingElements.get(extInd);
      if (Constants.WSDL_HTTP_URL_REPLACEMENT.equals(extElem.getElementType())) {
        serviceDesc.setUrlReplacement(true);
        if (opLocation != null) {
          // Splitting on '(' means every token must contain ')' after at least one character, so
          // the location has to start with '('. For example, "(id)/x(sku)" gives the tokens
          // "id)/x" and "sku)", which yield the parts id and sku. "/x(id)" fails on the token "/x"
          // and throws MAPPING_PARTS_ERROR after logging.
          StringTokenizer stk = new StringTokenizer(opLocation, "(");
          while (stk.hasMoreTokens()) {
            String part = stk.nextToken();
            int ind = part.indexOf(")");
            if (ind <= 0) {
              LogMessage logMsg =
                  LogUtil.createLogMessage(ErrorCode.MAPPING_SERVICE_NAME, ErrorCode.MAPPING_PARTS_ERROR);
              logMsg.addParm(ErrorCode.PARM_PART, opLocation);
              _logger.error(logMsg);
              throw new AGException(ErrorCode.MAPPING_PARTS_ERROR);
            }
            part = part.substring(0, ind);
            urlEncodedParts.put(part, "true");
          }
        }
      } else if (Constants.WSDL_HTTP_URL_ENCODED.equals(extElem.getElementType())) {
        serviceDesc.setUrlEncoded(true);
        Element el = ((UnknownExtensibilityElement) extElem).getElement();
        if (el.getAttribute("parts") != null) {
          // The parts attribute is split on whitespace; each name becomes a URL-encoded part.
          StringTokenizer stk = new StringTokenizer(el.getAttribute("parts"));
          while (stk.hasMoreTokens()) {
            urlEncodedParts.put(stk.nextToken(), "true");
          }
        }
      }
    }

    // The connector mapping is built only after both passes, so the descriptor already carries the
    // action, location and replacement or encoding flags.
    connInfo = ConnectorMappingFactory.getInstance().createConnectorInfoMapping(serviceDesc, port, bindingOperation, _bundle);
    opMap.setConnectorMapping(connInfo);

    return urlEncodedParts;
  }

  /**
   * Each fault that the annotation maps to a wiclet message is converted from its message's parts,
   * filtered by the output binding's soap:body. Conversion starts at order 0 with an empty header
   * table, and the first resulting type mapping is registered under the wiclet message id. bop
   * must be non-null, and each converted fault must yield at least one mapping. The response
   * security mode is set once per mapped fault, so the last one processed remains.
   */
  private List<TypeMapping> processOperationFaults(Operation operation, BindingOutput bop, OperationMapping operMap)
      throws AGException {

    Map faults = operation.getFaults();

    LinkedList<TypeMapping> allFaults = new LinkedList<TypeMapping>();
    if (!faults.isEmpty()) {
      Iterator iter = faults.keySet().iterator();
      while (iter.hasNext()) {
        String faultName = (String) iter.next();
        String wicletMsgName = _an.getWicletFaultMsgName(operMap.getOperationName().getLocalPart(), faultName);
        if (wicletMsgName != null) {
          int faultId = (_wicDef.getMessageId(wicletMsgName));

          Fault fault = (Fault) faults.get(faultName);

          Message msg = fault.getMessage();
          List<Part> bodyParts = retrieveBodyPartsFromSoapBinding(bop.getExtensibilityElements());

          List<TypeMapping> parts = processBodyParts(msg, operation, 0, new HashMap(1), bodyParts, false, operMap, null);
          operMap.setResponseSecurityMode(_wicDef.getComponent(wicletMsgName).getSecurityMode());
          List<TypeMapping> lst = _wicDef.getTpmForMsg(wicletMsgName);
          lst = cloneIfUsed(wicletMsgName, lst, operMap);
          operMap.addFault(faultId, parts.get(0), lst);
        }
      }
    }
    return allFaults;
  }

  /**
   * Header mappings come first with orders 0..n-1, and body parts continue from n. For example,
   * two external headers make the body parts start at order 2. headerTbl gathers header parts that
   * belong to the request message itself, so the body filter keeps them.
   */
  private List<TypeMapping> processOperationInput(Operation operation, BindingInput bip, OperationMapping opMap,
      Map<String, String> urlEncodedParts) throws AGException {

    List<TypeMapping> inputTypes = new Vector<TypeMapping>();

    Map<String, String> headerTbl = new HashMap<String, String>();

    QName requestQName = null;
    int partOrder = 0;

    if (operation.getInput() != null) {
      requestQName = operation.getInput().getMessage().getQName();
    }

    if (bip != null && bip.getExtensibilityElements() != null) {
      List<TypeMapping> headerTypes =
          processHeaderPartsFromSoapBinding(requestQName, bip.getExtensibilityElements(), headerTbl, opMap);
      if (headerTypes != null) {
        inputTypes.addAll(headerTypes);
        partOrder = headerTypes.size();
      }
    }

    if (operation.getInput() != null) {

      Message inputMessage = operation.getInput().getMessage();
      List<Part> bodyParts = retrieveBodyPartsFromSoapBinding(bip.getExtensibilityElements());

      List<TypeMapping> parts =
          processBodyParts(inputMessage, operation, partOrder, headerTbl, bodyParts, true, opMap, urlEncodedParts);
      if (parts != null) {
        inputTypes.addAll(parts);
      }
    }

    return inputTypes;
  }

  /**
   * This mirrors input processing for the response, but passes input=false, so RPC parameter
   * ordering is not applied and no URL-encoded parts are given.
   */
  private List<TypeMapping> processOperationOutput(Operation operation, BindingOutput bop, OperationMapping opMap)
      throws AGException {

    List<TypeMapping> outputTypes = new Vector<TypeMapping>();

    Map<String, String> headerTbl = new HashMap<String, String>();
    int partOrder = 0;

    QName responseQName = null;
    if (operation.getOutput() != null) {
      responseQName = operation.getOutput().getMessage().getQName();
    }

    if (bop != null && bop.getExtensibilityElements() != null) {
      List<TypeMapping> headerTypes =
          processHeaderPartsFromSoapBinding(responseQName, bop.getExtensibilityElements(), headerTbl, opMap);
      if (headerTypes != null) {
        outputTypes.addAll(headerTypes);
        partOrder = headerTypes.size();
      }
    }

    if (operation.getOutput() != null) {

      Message outMessage = operation.getOutput().getMessage();
      List<Part> bodyParts = retrieveBodyPartsFromSoapBinding(bop.getExtensibilityElements());

      List<TypeMapping> parts =
          processBodyParts(outMessage, operation, partOrder, headerTbl, bodyParts, false, opMap, null);
      if (parts != null) {
        outputTypes.addAll(parts);
      }
    }

    return outputTypes;
  }

  /**
   * Each soap:header part is resolved through the symbol table. Parts from the message being
   * processed only go into headerTbl, to be handled with the body. Parts from other messages are
   * converted via processParts, flagged as headers and numbered from 0. The result is null when
   * there are no such external headers, which callers check for.
   */
  private List<TypeMapping> processHeaderPartsFromSoapBinding(QName msgQName, List elements, Map<String, String> headerTbl,
      OperationMapping opMap) throws AGException {

    int partOrder = 0;
    List<TypeMapping> headerTypes = null;
    int len = (elements == null ? 0 : elements.size());
    List<Part> headerParts = new ArrayList<Part>();

    for (int i = 0; i < len; i++) {
      ExtensibilityElement extElem = (ExtensibilityElement) elements.get(i);
      if (extElem instanceof SOAPHeader) {
        SOAPHeader soapHeader = (SOAPHeader) extElem;
        String part = soapHeader.getPart();
        QName message = soapHeader.getMessage();
        MessageEntry msgEntry = _symTbl.getMessageEntry(message);
        Part headerPart = msgEntry.getMessage().getPart(part);

        if (message.equals(msgQName)) {
          headerTbl.put(headerPart.getName(), headerPart.getName());
        } else {
          headerParts.add(headerPart);
        }
      }
    }

    if (!headerParts.isEmpty()) {
      headerTypes = processParts(headerParts, opMap);

      for (int j = 0; j < headerTypes.size(); j++) {
        TypeMapping tm = headerTypes.get(j);
        tm.setHeader(true);
        tm.setOrder(partOrder++);
      }
    }

    return headerTypes;
  }

  /**
   * Returns the part-name list of the first soap:body. The result is null when elements is null or
   * has no soap:body, in which case retrieveMessageParts applies no filtering.
   */
  private List<Part> retrieveBodyPartsFromSoapBinding(List elements) {

    int len = (elements == null ? 0 : elements.size());

    for (int i = 0; i < len; i++) {
      ExtensibilityElement extElem = (ExtensibilityElement) elements.get(i);
      if (extElem instanceof SOAPBody) {
        SOAPBody soapBody = (SOAPBody) extElem;
        return soapBody.getParts();
      }
    }

    return null;
  }

  /**
   * RPC input uses the operation's parameter ordering and falls back to all message parts when
   * that yields nothing. When bodyParts is non-null, only parts named there or in headerTbl are
   * kept, in their current order. For example, parts a, b and h with body [a] and header table {h}
   * give [a, h]. headerTbl must be non-null whenever bodyParts is.
   */
  @Override
  List<Part> retrieveMessageParts(Message opMessage, Operation operation, int partOrder, Map headerTbl, List bodyParts,
      boolean input, OperationMapping opMap, Map<String, String> urlEncodedParts) throws AGException {

    List<Part> msgParts = null;

    // For input messages the operation style must already be set, since toString is called on it.
    if (input && SoapStyle.RPC.toString().equals(opMap.getOperationStyle().toString())) {
      msgParts = opMessage.getOrderedParts(operation.getParameterOrdering());
    }

    // If we aren't running in RPC mode or the parameter
    // order failed then get all the parts
    if (msgParts == null || msgParts.isEmpty()) {
      msgParts = new ArrayList<Part>(opMessage.getParts().values());
    }

    // Keep only the parts named in the binding's body or in the header table
    if (bodyParts != null) {
      Iterator iter = bodyParts.iterator();
      Map<String, String> bodyMap = new HashMap<String, String>();

      while (iter.hasNext()) {
        String partName = (String) iter.next();
        bodyMap.put(partName, partName);
      }

      iter = msgParts.iterator();
      List<Part> vec = new Vector<Part>(bodyMap.size() + headerTbl.size());

      while (iter.hasNext()) {
        Part myMsgPart = (Part) iter.next();
        if (headerTbl.get(myMsgPart.getName()) == null && bodyMap.get(myMsgPart.getName()) == null) {
          continue;
        }

        vec.add(myMsgPart);
      }

      msgParts = vec;
    }
    return msgParts;
  }

  /**
   * Returns true only when the complex type's restriction base equals one of the two SOAP array
   * QNames in Constants. A type without a restriction base returns false.
   */
  @Override
  boolean isSoapArrayType(TypeEntry elem) {

    boolean rc = false;
    QName restrName;
    TypeEntry restrType;

    restrType = SchemaUtils.getComplexElementRestrictionBase(elem.getNode(), _symTbl);
    if (restrType != null) {
      restrName = SchemaUtils.getComplexElementRestrictionBase(elem.getNode(), _symTbl).getQName();

      if (Constants.SOAP_ARRAY11.equals(restrName) || Constants.SOAP_ARRAY12.equals(restrName)) {
        rc = true;
      }
    }
    return rc;
  }

  /**
   * Selects the address the same way as the two-argument form, then always passes the result,
   * possibly null, through resolveLocationUri with the endpoint and AG URLs.
   */
  @Override
  ServiceDescriptor getEndPoint(ServiceDescriptor overridenURL, List portElements, String enpointUrl, String agUrl) {

    ServiceDescriptor locationUri = overridenURL;

    for (int i = 0; i < portElements.size() && locationUri == null; i++) {
      if (portElements.get(i) instanceof SOAPAddress) {
        SOAPAddress address = (SOAPAddress) portElements.get(i);
        locationUri = new ServiceDescriptor(address.getLocationURI());
      }

    }

    locationUri = resolveLocationUri(locationUri, enpointUrl, agUrl);

    return locationUri;
  }

  /**
   * MapOperationsSystem overrides this to return true.
   */
  boolean isSystem() {
    return false;
  }
}
