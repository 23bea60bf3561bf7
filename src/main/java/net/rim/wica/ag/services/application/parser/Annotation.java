/*
 * Indexes annotation data collected while parsing. Components fall into three families by their
 * type string (parts, messages and all others), and each component is stored under both its QName
 * and its wiclet name. The class also holds operation infos, subscriptions, enumeration literal
 * maps and a WSDL prefix-to-URI table. addComponent routes each component into its family's pair
 * of maps, and lookups either name a family or fall through the families in a fixed order.
 * resolveBaseTypes and resolveMsgPrototypes copy inherited fields into components; they see only
 * components already added, so they belong after loading.
 */
package net.rim.wica.ag.services.application.parser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.services.application.MappingSubscriptionException;
import net.rim.wica.ag.services.application.OperationMapping;

import org.apache.commons.logging.Log;

public class Annotation {
  /**
   * Components whose type is neither "part" nor "message", keyed by QName; setComponents replaces
   * this map wholesale.
   */
  private HashMap _components = new HashMap();
  private HashMap _componentsByWicletName = new HashMap();
  private HashMap _parts = new HashMap();
  private HashMap _partsByName = new HashMap();
  private HashMap<QName, Component> _messagesByQname = new HashMap<QName, Component>();
  private HashMap _messagesByWicletName = new HashMap();
  /**
   * Keyed by createOpId, the operation name plus the resolved input message QName, or the bare
   * name when that message was unknown; _operationsByOpName keeps one entry per name, the last one
   * added.
   */
  private Map<String, OperationInfo> _operations = new HashMap<String, OperationInfo>();
  private Map<String, OperationInfo> _operationsByOpName = new HashMap<String, OperationInfo>();
  private Vector _subscriptions = new Vector();
  private HashMap<String, OperationMapping> _opByNameLookup = new HashMap<String, OperationMapping>();
  /**
   * Maps a wiclet enumeration type name to a map from wiclet literal to WSDL literal.
   */
  private HashMap enumerationTypes = new HashMap();
  private HashMap _wsdlPrefixToUriLookup = new HashMap();
  private static final Log _logger = LogFactory.getLog(Parser.class); 

  /**
   * Falls back to the wiclet literal itself when the type or the literal has no mapping, so an
   * unmapped "RED" comes back as "RED".
   */
  public String getWSDLEnumerationValue(final String wicletEnumerationType, final String wicletEnumLiteral) {
    final HashMap wicletEnumerationLiterals = (HashMap)enumerationTypes.get(wicletEnumerationType);
    String wsdlEnumLiteral = null;
    if (wicletEnumerationLiterals != null) {
      wsdlEnumLiteral = (String)wicletEnumerationLiterals.get(wicletEnumLiteral);
    }
    if (wsdlEnumLiteral == null) {
        wsdlEnumLiteral = wicletEnumLiteral;
    }
    return wsdlEnumLiteral;
  }

  public boolean hasEnumerationMapping(final String wicletEnumerationType) {
      return enumerationTypes.containsKey(wicletEnumerationType);
  }

  public void addEnumeration(final String wicletEnumerationType,final HashMap enumerationLiterals) {
      enumerationTypes.put(wicletEnumerationType, enumerationLiterals);
  }

  public Iterator getSubscriptions() {
    return _subscriptions.iterator();
  }

  public void addForLookupByName(final String opName,final OperationMapping op) {
    _opByNameLookup.put(opName,op);
  }

  public OperationMapping getOperByName(final String opName) throws AGException {
      OperationMapping ret = null;
      
      // An entry stored with a null value counts as missing and throws
      // MappingSubscriptionException carrying the name.
      if (_opByNameLookup.get(opName) != null) {
          ret = _opByNameLookup.get(opName);
          return ret;
      } else {
          throw new MappingSubscriptionException(ErrorCode.MAPPING_SUBSCRIPTION_ERROR, opName);
      }
  }

  public void addSubscription(final Subscription sub) {
    _subscriptions.add(sub);
  }

  public HashMap getComponents() {
    return _components;
  }

  public void setComponents(final HashMap components) {
    _components = components;
  }

  /**
   * type selects the family: "part" and "message" pick their QName maps and any other string picks
   * the general map; type must not be null.
   */
  public Component getComponentByQName(final String type, final QName qName) {
    Component result = null;
    if (type.equals("part")) {
      result = (Component)_parts.get(qName);
    }
    else if (type.equals("message")) {
        result = _messagesByQname.get(qName);	
    }
    else {
      result = (Component)_components.get(qName);
    }
    return result;
  }

  /**
   * Searches wiclet names in general components, then messages, then parts; the first hit wins, so
   * a name shared across families resolves to the earlier family.
   */
  public Component getComponentByWicaName(final String name) {
    Component cmp = (Component)_componentsByWicletName.get(name);
    if (cmp == null) {
        cmp = (Component)_messagesByWicletName.get(name);
    }
    if (cmp == null) {
        cmp = (Component)_partsByName.get(name);
    }
    return cmp;
  }

  /**
   * Parts are not searched here, and a general component wins over a message with the same QName.
   */
  public Component getComponentByQName(final QName qName) {
    Component cmp = null;
    cmp = (Component)_components.get(qName);
    if (cmp == null) {
        cmp = _messagesByQname.get(qName);
    }
    return cmp;
  }
  
  public Component getPartByQName(final QName qName) {
      return (Component)_parts.get(qName);
  }
  
  public Component getMessageByWicaName(final String name) {
    return (Component)_messagesByWicletName.get(name);
  }

  public Component getMessageByQName(final QName qName) {
      return _messagesByQname.get(qName);
  }

  public Iterator<Component> getMessages() {
      return _messagesByQname.values().iterator();
  }
  
  /**
   * Both maps of a family are written together; a later component with the same QName or name
   * replaces the earlier one within that family.
   */
  public void addComponent(final Component component) {
    if (component.getType().equals("part")) {
      _parts.put(component.getQName(), component);
      _partsByName.put(component.getName(), component);
    }
    else if (component.getType().equals("message")) {
    	_messagesByQname.put(component.getQName(),component);
        _messagesByWicletName.put(component.getName(),component);    	
    }
    else {
      _components.put(component.getQName(), component);
      _componentsByWicletName.put(component.getName(), component);
    }
  }

  /**
   * Only the name maps are written, and any type other than "message", including "part", goes to
   * the general name map.
   */
  public void addComponentForWicletLookup(final Component component) {
    if (component.getType().equals("message")) {
      _messagesByWicletName.put(component.getName(), component);
    }
    else {
      _componentsByWicletName.put(component.getName(), component);
    }
  }

  public void addOperation(final OperationInfo operationInfo ) {
    final Component cmp = (Component)_messagesByWicletName.get(operationInfo.getInputMsgName());
    // The input message is resolved by wiclet name to its QName: operation "getQuote" with input
    // message QName {urn:x}Req is stored as "getQuote | {urn:x}Req", or as "getQuote" if no such
    // message was added yet.
    _operations.put(createOpId(operationInfo.getOperName(),cmp==null?null:cmp.getQName()),operationInfo);
    _operationsByOpName.put(operationInfo.getOperName(),operationInfo);
  }

  public boolean isOperationInAnnotation(final String operName, final QName inputMsg) {
    return getOperation(operName,inputMsg) != null;
  }

  public void resolveBaseTypes() {
    final Iterator iter = _components.values().iterator();
    while (iter.hasNext()) {
      final Component cmp = (Component)iter.next();
      // Target and source start as the same component; the recursion keeps the target fixed, so
      // the fields of every ancestor along the extension chain are added to it.
      addExtBaseFieldsIfAny(cmp,cmp);
    }
  }

  public void resolveMsgPrototypes(final WicletDef wicDef) {
    // Two passes are needed: every message gets its prototype name before any merging, because
    // merging follows prototypes of prototypes recursively.
    Iterator iter = _messagesByWicletName.values().iterator();
    while (iter.hasNext()) {
      final Component msg = (Component)iter.next();
      final String pName = wicDef.lookupMsgPrototype(msg.getName());
      msg.setPrototype(pName);
    }
    iter = _messagesByWicletName.values().iterator();
    while (iter.hasNext()) {
      final Component anCmp = (Component)iter.next();
      addPrototypeFieldsIfAny(anCmp,wicDef);
    }
  }

  private void addPrototypeFieldsIfAny(final Component targetMsg, final WicletDef wicDef) {
    final String pName = targetMsg.getPrototype();
    if (pName != null) {
      final Component pCmp = (Component)_messagesByWicletName.get(pName);
      if (pCmp != null) {
        // The prototype is merged first so it already carries its own inherited fields; clearing
        // the prototype name afterwards means each message is merged only once, even when it is
        // reached again as another message's prototype.
        addPrototypeFieldsIfAny(pCmp,wicDef);
        targetMsg.addToMapLookup(pCmp.getMapLookup());
        targetMsg.prefixFields(pCmp.getOrderedFields());
        targetMsg.setPrototype(null);
      }
    }
  }

  private void addExtBaseFieldsIfAny(final Component targetCmp, final Component sourceCmp) {
    final QName baseQName = sourceCmp.getExtBase();
    if (baseQName != null) {
      final Component baseCmp = (Component)_components.get(baseQName);
      // An unresolved base QName stops the chain with a debug log, and fields already added stay.
      if (baseCmp == null) {
        _logger.debug("Cannot find annotation for base cmp: " + baseQName + " for cmp: " + sourceCmp.getName());
      }
      else {
        targetCmp.prefixFields(baseCmp.getOrderedFields());
        addExtBaseFieldsIfAny(targetCmp, baseCmp);
      }
    }
  }

  /**
   * null if not found
   */
  private OperationInfo getOperation(final String operName,final QName inputMsg) {
    // Tries the combined id first, then the bare name, which matches operations registered when
    // their input message could not be resolved.
    OperationInfo oper = _operations.get(createOpId(operName,inputMsg));
    if (oper == null) {
        oper = _operations.get(operName);
    }
    return oper;
  }

  public String getOperationWicletInputMsgName(final String operName) {
    // Looks up by name only, so when several operations share a name the last one added is used.
    final OperationInfo oper = _operationsByOpName.get(operName);
    return oper == null ? null : oper.getInputMsgName();
  }

  public String getOperationWicletInputMsgName(final String operName, final QName inputMsg) {
    final OperationInfo oper = getOperation(operName,inputMsg);
    return oper == null ? null : oper.getInputMsgName();
  }

  public String getOperationWicletOutputMsgName(final String operName, final QName inputMsg) {
    final OperationInfo oper = getOperation(operName,inputMsg);
    return oper == null ? null : oper.getOutputMsgName();
  }
   
  public String getOperationWicletOutputMsgName(final String operName) {
    final OperationInfo oper = _operationsByOpName.get(operName);
    return oper == null ? null : oper.getOutputMsgName();
  }

   public String getWicletFaultMsgName(final String operName, final String faultName) {
      final OperationInfo oper = _operationsByOpName.get(operName);
      return oper == null ? null : oper.getWicletFaultMsg(faultName);
  }

  private String createOpId(final String operation,final QName msgName) {
    if (msgName == null) {
      return operation;
    }
    return operation + " | " + msgName;
  }

  public String getURI(final String prefix) {
    return (String)_wsdlPrefixToUriLookup.get(prefix);
  }
  
  /**
   * The given map is kept as is, not copied, so later changes to it show up in getURI.
   */
  public void setPrefixToURILookup(final HashMap lookup) {
      _wsdlPrefixToUriLookup = lookup;
  }
  
}
