/*
 * Turns a SOAP response byte array into an InternalMessage by parsing the envelope and writing
 * each mapped element and attribute value under a ">"-joined path. The wiclet-based entry point
 * finds the operation mapping from the first body child, or from that child's first child when the
 * body wraps a single element. It then hands off to the message-based entry point, which routes a
 * SOAP Fault to the error handler and everything else to the response walk. The response walk
 * indexes every element carrying an id so that multiref hrefs resolve. It then descends the header
 * and body recursively, looking up a type mapping for each path. Lookups, the target message, the
 * parsed header and body, and the id table are all instance fields set during a call, so one
 * instance must not serve concurrent calls.
 */
package net.rim.wica.ag.services.transformer.serializer.soap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;

import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.SoapStyle;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.message.ErrorMessage;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.transformer.serializer.DeserializationException;
import net.rim.wica.ag.services.transformer.serializer.DeserializationIdException;
import net.rim.wica.ag.services.transformer.serializer.Deserializer;
import net.rim.wica.ag.services.transformer.serializer.xml.XMLDeserializer;

import org.apache.axis.Constants;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.encoding.TypeMappingRegistryImpl;
import org.apache.axis.encoding.ser.SimpleDeserializer;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPBody;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeader;
import org.apache.commons.logging.Log;
import org.xml.sax.Attributes;

public class SoapDeserializer implements Deserializer {

  static final Log _logger = LogFactory.getLog(SoapDeserializer.class);
  /**
   * The pattern has no fractional seconds or zone; it is used only to test whether a WS-Eventing
   * Expires value parses as a dateTime.
   */
  private static final DateFormat _dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
  /**
   * Maps unindexed ">"-joined paths to response type mappings; it is reset from the message
   * mapping on every message-based deserialize call.
   */
  private Map _tpmLookup;
  /**
   * Consulted only when _tpmLookup has no exact entry for a path; the any and anyAttribute
   * fallbacks never read it.
   */
  private Map _rpcTpmLookup;
  private InternalMessage _im;
  /**
   * Keys are "#" plus the element id, the same form as an href value, so getReferredElement can
   * look an href up directly.
   */
  HashMap _childrenIDTable = new HashMap();
  /**
   * Set by parseBytes together with _header; each parse replaces both.
   */
  SOAPBody _body = null;
  SOAPHeader _header = null;

  /**
   * Derives the operation mapping from the response itself, builds a fresh message of type 1 and
   * delegates, which parses the bytes a second time.
   */
  @Override
  public InternalMessage deserialize(byte[] vals, long wicletId) throws DeserializationException {
    AGException savedExc = null;
    parseBytes(vals);
    OperationMapping opMap = null;
    Iterator iter = _body.getChildElements();
    try {
      // A lookup failure is saved rather than thrown, so the wrapper-element fallback below still
      // gets a chance.
      opMap = findOperMapping(iter, wicletId);
    } catch (AGException exc) {
      savedExc = exc;
    }
    // This fallback covers a body holding exactly one wrapper element: the operation is looked up
    // from that wrapper's first child element, and errors here are thrown at once.
    if (opMap == null && _body.getChildren().size() == 1) {
      Object obj = _body.getChildElements().next();
      if (obj instanceof MessageElement) {
        MessageElement el = (MessageElement)obj;
        iter = el.getChildElements();
        try {
          opMap = findOperMapping(iter, wicletId);
        } catch (AGException exc) {
          throw new DeserializationException(exc);
        }
      }
    }
    if (opMap == null) {
      // savedExc is null when the first lookup returned null without throwing.
      throw new DeserializationException(savedExc);
    }
    InternalMessage im = MessageFactory.createInternalMessage(opMap);
    im.setType(Message.WICLET_MESSAGE_RESPONSE);
    return deserialize(vals, im);
  }

  /**
   * Only the first MessageElement is looked up and the loop then stops, so leading non-element
   * nodes are skipped; an iterator with no element yields null.
   */
  private OperationMapping findOperMapping(Iterator iter, long wicletId) throws AGException {
    OperationMapping opMap = null;
    ApplicationService mapServ = ApplicationServiceFactory.createApplicationService();
    while (iter.hasNext()) {
      Object obj = iter.next();
      if (obj instanceof MessageElement) {
        MessageElement element = (MessageElement)obj;
        opMap = mapServ.getOperationMapping(wicletId, element.getQName());
        break;
      }
    }
    return opMap;
  }

  /**
   * Captures both lookups and the message into fields that every helper reads, so these
   * assignments must come before any parsing.
   */
  @Override
  public InternalMessage deserialize(byte[] vals, InternalMessage msg) throws DeserializationException {

    _tpmLookup = msg.getMapping().getBackEndResponseTpmLookup();
    _rpcTpmLookup = msg.getMapping().getRpcBackEndResponseTpmLookup();
    _im = msg;
    _im.setType(Message.WICLET_MESSAGE_RESPONSE);
      
    // With no response mappings nothing could be stored, so unless the response is a fault, parsing
    // is skipped and the message is returned untouched.
    if (((_tpmLookup == null) || _tpmLookup.isEmpty()) && (vals == null || vals.length == 0 || !isFault(vals)))
      return msg;
      
    if (vals == null || vals.length == 0) {
      _logger.debug("Received an empty response for wiclet:" + msg.getDeviceAddress().getWiclet() + " for operation: " + msg.getMapping().getOperationName());
      return msg;
    }
    boolean isFault = isFault(vals);
    if (!isFault) {
      return deserializeResponse(vals, _im);
    } else {
      // No ErrorMessage is passed, so deserializeError stores null unless the fault carries both a
      // faultcode and a faultstring.
      return deserializeError(vals, null, _im);    
    }
  }

  /**
   * Only the first child of the SOAP 1.1 Body is inspected; it counts as a fault when its local
   * name is Fault in a namespace that Constants.isSOAP_ENV accepts.
   */
  private boolean isFault(byte[] inBytes) throws DeserializationException {
    //determine if a fault happened or a response Object was returned
    XMLDeserializer deser = new XMLDeserializer();
    QName topEl=  deser.getFirstChildOfElement(inBytes, "Body", "http://schemas.xmlsoap.org/soap/envelope/");
    return (topEl!=null && "Fault".equals(topEl.getLocalPart()) && Constants.isSOAP_ENV(topEl.getNamespaceURI()));
  }

  private InternalMessage deserializeResponse(byte[] vals, InternalMessage msg) throws DeserializationException { 
    try {
      parseBytes(vals);
      //built the table before the Iterator is exausted from deserializeElems
      _childrenIDTable.clear();
      buildIDTableForChildren(_body.getChildElements());
      // Header ids are indexed as well, so an href in the body can point at an element inside the
      // header.
      if (_header != null) {
        buildIDTableForChildren(_header.getChildElements());
      }
      
      if (_header != null) {
	  Iterator iter = _header.getChildElements();
	  Path path = new Path();
	  deserializeElems(iter, path, false);
      }
      Iterator iter = _body.getChildElements();
      // For RPC style the first body child is the operation wrapper and its children are the
      // returned parts; if that first node is not an element, the walk continues with the
      // remaining body nodes.
      if (SoapStyle.RPC.equals(msg.getMapping().getOperationStyle())) {
        Object obj  = iter.next();
        if (obj instanceof MessageElement) {
          MessageElement el = (MessageElement)obj;
          iter = el.getChildElements();
          
        }
      }
      Path path = new Path();
      deserializeElems(iter, path, false);
      
    } catch (DeserializationException exc) {
      // Rethrown unchanged so that it is not wrapped twice; any other failure is wrapped once
      // below.
      throw exc;
    } catch (Exception exc) {
      throw new DeserializationException(exc);
    }
    return _im;
  }
    
  /**
   * Casts to the Axis SOAPHeader and SOAPBody types sit inside the try, so a ClassCastException is
   * also reported as a DeserializationException.
   */
  private void parseBytes(byte[] vals) throws DeserializationException {
    InputStream in = new ByteArrayInputStream(vals);
    //Parsing of the string to form the MessageElement objects forming the SOAP message  
    try {
      SOAPEnvelope se = new SOAPEnvelope(in);
      _header =(SOAPHeader) se.getHeader();    
      _body =(SOAPBody) se.getBody();
    } catch (Exception exc) {
      throw new DeserializationException(exc);
    }
  }
    
  /**
   * The path is shared and mutated in place: each element's part is pushed before recursing and
   * popped after, so the path is the same on return as on entry. For array mappings the index runs
   * on across siblings with the same name: item, item gives item[0] and item[1]. It resets on a
   * name change, except under an any mapping, where different elements keep counting.
   */
  private void deserializeElems(Iterator iter, Path path, boolean bhref) throws Exception {
    int index = 0;
    String lastName = "";
    //Iterate the whole body of the message
    while (iter.hasNext()) {
      Object obj = iter.next();
      //The element in the Body are actual SOAP elements
      boolean soapArray  = false;
      if (obj instanceof MessageElement) {
        MessageElement element = (MessageElement)obj;

        // Children of a SOAP-encoded array add no part of their own; instead the parent's last
        // part is replaced with an indexed copy for each child and is not popped afterwards.
        if (element.getParentNode() != null &&
          net.rim.wica.ag.base.util.Constants.SOAP_ARRAY11.equals(((MessageElement)element.getParentNode()).getType())) {
          soapArray = true;
        }
        if (! soapArray) {
          path.addPart(element.getName());
        }
        TypeMapping tpm = getTpm(path);
        if (tpm != null && tpm.isArray()) {
          //in list case store last part we add incremental index as a part
          if (! element.getName().equals(lastName) && ! tpm.isAny()) {
            index = 0;
          }
          String partname = path.getPartName();
          path.removeLastPart();
          // Inside a multiref target the parent node is the referenced element rather than the
          // referring one, so the part name already in the path is reused.
          if (soapArray) {
            if (!bhref) {
              path.addPart(element.getParentNode().getNodeName(), index++);
            } else {
              path.addPart(partname, index++);
            }
          } else {
            path.addPart(element.getName(), index++);
          }
        }
        //Recursive call to build the internalmessage
        deserializeElem(element, path);     
        lastName = element.getName();
        if (!soapArray) {
          path.removeLastPart();
        }
      }
    }
  }
  
  /**
   * Follows an href to its multiref element; values, attributes and children are read from the
   * target but stored under the referring element's path.
   */
  private void deserializeElem(MessageElement element, Path path) throws Exception {
    //for the potential for mutiref
    String href = element.getHref();
    MessageElement refElement;
    if (href == null) {
      refElement = element;
    } else  {
      refElement = getReferredElement(href);
    }

    boolean bhref = (href != null);
    
    TypeMapping tpm = getTpm(path); 
    // Array mappings with elements store the value as read; all other mapped elements, including
    // arrays with no elements, pass through the any handling.
    if (tpm != null && tpm.getNumElements() > 0 && tpm.isArray()) {
      Object val = getValue(refElement, tpm);
      _im.setValue(path, val);
    } else if (tpm != null) {
      Object val = getValue(refElement, tpm);
      if (val != null && tpm.isAny()) {
        val = handleAnyElement(tpm, val, path);
      }
      _im.setValue(path, val);
    }      

    // Attributes are read only for mapped elements, but children are always walked because a
    // deeper path can still have a mapping.
    if (tpm != null) {
      //Deal with attributes values
      handleAttributes(refElement.getAttributesEx(),path);
    }
    deserializeElems(refElement.getChildElements(), path, bhref);
  }
  
  /**
   * For any mappings the element's whole markup is taken first and is replaced only when a
   * deserializer handles the element's text. The type is resolved from the element type, with
   * SOAP-encoding names moved to the XSD namespace, so soapenc:int becomes xsd:int. List mappings
   * are forced to string, and the ext type is tried only when no deserializer is found. With
   * xsi:nil set to "true" or no text, the value stays null, or stays the markup for any mappings.
   */
  private Object getValue(MessageElement el, TypeMapping tpm) throws Exception {
    Object val = null;
    if (tpm.isAny()) {
      val = el.getAsString();
    }
    if (! "true".equals(el.getAttribute("xsi:nil")) && el.getValue() != null) {
      try {
        TypeMappingRegistry reg = new TypeMappingRegistryImpl();
        QName type = tpm.getElementType();
        if ("http://schemas.xmlsoap.org/soap/encoding/".equals(tpm.getElementType().getNamespaceURI())) {
          //map SOAP encoding types to their XML Schema equivalents
          type = new QName("http://www.w3.org/2001/XMLSchema",tpm.getElementType().getLocalPart());
        }
        if (tpm.isList()) {
          type = Constants.XSD_STRING;
        }
        DeserializerFactory deserFac = reg.getDefaultTypeMapping().
          getDeserializer(null, type);
    
        if (deserFac == null && tpm.getExtType() != null) {
          type = tpm.getExtType();
          //Expires may be either a dateTime or a duration
          type = temporaryHandlingOfSubscrExpiresUnion(type, el.getNamespaceURI(), el.getName(), el.getValue());
          if ("http://schemas.xmlsoap.org/soap/encoding/".equals(tpm.getExtType().getNamespaceURI())) {
            //map SOAP encoding types to their XML Schema equivalents
            type = new QName("http://www.w3.org/2001/XMLSchema",tpm.getExtType().getLocalPart());
          }
          deserFac = reg.getDefaultTypeMapping().getDeserializer(null, type);
        }
        if (deserFac != null) {
          javax.xml.rpc.encoding.Deserializer des = deserFac.getDeserializerAs("Axis SAX Mechanism");
          // A deserializer that is not simple is replaced by the XSD string deserializer, so the
          // raw text comes back as a String.
          if (des instanceof SimpleDeserializer) {
            SimpleDeserializer simpleDeser = (SimpleDeserializer)des;
            val = simpleDeser.makeValue(el.getValue());
          }  else {
            deserFac = reg.getDefaultTypeMapping().
              getDeserializer(null, Constants.XSD_STRING);
            des = deserFac.getDeserializerAs("Axis SAX Mechanism");
            SimpleDeserializer simpleDeser = (SimpleDeserializer)des;
            val = simpleDeser.makeValue(el.getValue());
          }
        }
      } catch (Exception exc) {
          throw new DeserializationException(exc);
      }
    }
    return val;
  }
  
  /**
   * Each attribute is looked up as one extra path part named by its local name, and that part is
   * popped for every attribute, skipped or not. Attributes in xsi, SOAP envelope or SOAP encoding
   * namespaces are never stored. Unlike getValue, the attribute's type names are not moved out of
   * the SOAP-encoding namespace.
   */
  private void handleAttributes(Attributes attributes, Path path) throws Exception {

    int len = attributes == null ? 0 : attributes.getLength();
    for (int ind = 0; ind < len; ind ++) {
      String localname = attributes.getLocalName(ind);
      path.addPart(localname);
      String namespace = attributes.getURI(ind);
      if (attributes.getValue(ind) != null &&
        !Constants.isSchemaXSI(namespace) &&
        !Constants.isSOAP_ENV(namespace) &&
        !Constants.isSOAP_ENC(namespace)) {
        //not very effective - but path does not provide a way to 
        //get only the attribute values
        TypeMapping tpm = getTpm(path);
        if (tpm != null && tpm.isAttribute()) {
          TypeMappingRegistry reg = new TypeMappingRegistryImpl();
          DeserializerFactory deserFac = reg.getDefaultTypeMapping().
            getDeserializer(null, tpm.getElementType());

          if (deserFac == null && tpm.getExtType() != null) {
            deserFac = reg.getDefaultTypeMapping().getDeserializer(null, tpm.getExtType());
          }
          if (deserFac != null)  {
            SimpleDeserializer simpleDeser = (SimpleDeserializer)deserFac.getDeserializerAs("Axis SAX Mechanism");
            Object val = simpleDeser.makeValue(attributes.getValue(ind));
            if (tpm.getParent() != null && tpm.getParent().isArray()) {
              _im.setValue(path, val);
            } else {
              _im.setValue(path, val);
            }
          }
        }
      }
      path.removeLastPart();
    }
  }
 
  /**
   * The key is the unindexed spec joined with ">". If neither lookup has it, the sibling wildcard
   * entries are tried: a>b>c falls back to a>b>any, then a>b>anyAttribute. On a match the path's
   * last part is renamed, with an any part keeping its index, so callers see and store under the
   * wildcard name. A single-part spec has no ">" after position zero and never falls back.
   */
  private TypeMapping getTpm(Path path) {
    String name = path.getUnindexedSpec(">");
    TypeMapping tpm = (TypeMapping)_tpmLookup.get(name);
    if (tpm == null && _rpcTpmLookup != null) {
      tpm = (TypeMapping)_rpcTpmLookup.get(name);
    }
    if (tpm == null) {
      int ind = name.lastIndexOf(">");
      if (ind > 0) {
        String newName = name.subSequence(0, ind+1) + "any";
        tpm = (TypeMapping)_tpmLookup.get(newName);
        if (tpm != null) {
          Integer index = path.getIndex();
          path.removeLastPart();
          path.addPart("any");
          path.setIndex(index);

        }
      }
    }
    if (tpm == null) {
      int ind = name.lastIndexOf(">");
      if (ind > 0) {
        String newName = name.subSequence(0, ind+1) + "anyAttribute";
        tpm = (TypeMapping)_tpmLookup.get(newName);
        if (tpm != null) {
          path.removeLastPart();
          path.addPart("anyAttribute");
        }
      }
    }
    return tpm;
  }

  /**
   * Walks the whole subtree depth first; an id seen twice maps to the later element.
   */
  private void buildIDTableForChildren(Iterator it) {
    while (it.hasNext()) {
      Object elem = it.next();
      if (elem instanceof MessageElement) {
        MessageElement msgEl = (MessageElement)elem;
        if (msgEl.getID() != null) {
          _childrenIDTable.put("#"+msgEl.getID(),msgEl);
        }
        buildIDTableForChildren(msgEl.getChildElements());
      }
    }
  }
    
  /**
   * An href with no matching id is an error rather than a null value.
   */
  private MessageElement getReferredElement(String href) throws DeserializationIdException {
    MessageElement mElem = (MessageElement)_childrenIDTable.get(href);
    if (mElem == null) throw new DeserializationIdException(href);
    return mElem;
  }

  /**
   * A WS-Eventing Expires value becomes an XSD dateTime if it parses with the pattern, otherwise
   * an XSD duration; "PT1H" fails to parse and so becomes a duration. DateFormat.parse reads only
   * a prefix, so a trailing zone or fraction still counts as a dateTime.
   */
  private QName temporaryHandlingOfSubscrExpiresUnion(QName type, String namespace, String localName, String val) {
    if ("http://schemas.xmlsoap.org/ws/2004/08/eventing".equals(namespace) &&
      "Expires".equals(localName) && val != null)  {
      //parse date if not parse duration
      try {
        type = Constants.XSD_DATETIME;
        synchronized (_dateTimeFormat) {
          _dateTimeFormat.parse(val);
        }
      } catch (Exception exc) {
        type = Constants.XSD_DURATION;
      }
    }
    return type;
  }
  
  /**
   * Marks the message as a fault, records the local name of the first element under detail, then
   * fills values using the backend fault lookup.
   */
  @Override
  public InternalMessage deserializeError(byte[] inBytes, ErrorMessage errorMessage, InternalMessage msg) {

    msg.setType(Message.WICLET_MESSAGE_RESPONSE);
    msg.setAsFault();
    XMLDeserializer deser = new XMLDeserializer();
    try {
      QName topEl = deser.getFirstChildOfElement(inBytes, "detail", "http://schemas.xmlsoap.org/soap/envelope/");
      if (topEl != null) {
        msg.setReceivedFaultName(topEl.getLocalPart());
      }
      Map<String, TypeMapping> lookup = msg.getMapping().getBackendFaultLookup();
      // A parse failure is swallowed so that the faultcode and faultstring check still runs on
      // whatever values were set.
      deser.deserialize(inBytes, lookup, msg, "http://schemas.xmlsoap.org/soap/envelope/");
    } catch (DeserializationException exc) {
    }
    String fname = (String)msg.getValue("faultcode");
    String descr = (String)msg.getValue("faultstring");
    // A new ErrorMessage replaces the passed one only when both fields were read; otherwise the
    // passed one, possibly null, is stored.
    if (fname != null && descr != null) {
      errorMessage = new ErrorMessage(1, 204, fname, descr);
    }
    msg.setValue("errorMessage", errorMessage);
    return msg;
  }
  
  /**
   * For a non-array any mapping, elements that land on the same path are appended: with "<a/>"
   * stored, a later "<b/>" gives "<a/><b/>".
   */
  private String handleAnyElement(TypeMapping tpm, Object val, Path path) {
    String res = (String)val;
    if (!tpm.isArray()) {
      //a bit of a hack to try to see if -any already set in response path
      Object oldVal = _im.getValue(path);
      if (oldVal != null) {
        res = oldVal + res;
      }
    }
    return res;
  }
  
  /**
   * Skips the envelope walk and the fault check, handing the bytes to XMLDeserializer with the
   * response lookup; none of the instance fields are set.
   */
  public InternalMessage deserializeMsg(byte[] inBytes, InternalMessage msg) throws DeserializationException {
    XMLDeserializer deser = new XMLDeserializer();
    Map<String, TypeMapping> lookup = msg.getMapping().getBackEndResponseTpmLookup();
    deser.deserialize(inBytes, lookup, msg, "http://schemas.xmlsoap.org/soap/envelope/");
    
    return msg;
    
  }
}
