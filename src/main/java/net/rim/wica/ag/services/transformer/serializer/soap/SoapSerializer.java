/*
 * Turns an InternalMessage into a UTF-8 SOAP envelope, returned as bytes, by writing through an
 * Axis SerializationContext. serialize opens Envelope, then calls serializeHeader and
 * serializeBody; both walk the mapping's backend request list through outputListOfElements,
 * outputElementForSpecificTpm and outputElementInstance, which call each other to descend into
 * components. A single mutable Path is shared by the whole walk: each level adds its element name
 * before reading the message value and removes it afterwards, so every addPart must be matched by
 * a removeLastPart. Start and end element calls on the context must pair up the same way.
 * Attributes come from prepareAttributes, and nil values, SOAP-encoded arrays and xsd:any content
 * each get special handling.
 */
package net.rim.wica.ag.services.transformer.serializer.soap;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.ArrayIterator;
import net.rim.wica.ag.base.util.XMLUtil;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.transformer.serializer.SerializationException;
import net.rim.wica.ag.services.transformer.serializer.Serializer;

import org.apache.axis.Constants;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.ByteArray;
import org.apache.commons.logging.Log;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Holds only static constants, so each serialize call builds its own buffer, writer and context.
 */
public class SoapSerializer implements Serializer {
  private static final Log _logger = LogFactory.getLog(SoapSerializer.class);
  /**
   * Compared with the string form of the mapping's operation style; for any other style the body
   * elements sit directly under Body.
   */
  private static final String RPC_STYLE = "rpc";
  /**
   * Only the exact value literal stops the element type from being passed to setWriteXMLType;
   * every other use, encoded included, sets it.
   */
  private static final String LITERAL_USE = "literal";
  /**
   * Only this use adds the encodingStyle attribute to the rpc operation element.
   */
  private static final String ENCODED_USE = "encoded";

  /*
   * (non-Javadoc)
   * @see net.rim.wica.ag.services.transformer.serializer.Serializer#serialize(net.rim.wica.ag.services.message.InternalMessage)
   */
  @Override
  public byte[] serialize(InternalMessage msg) throws SerializationException {
    org.apache.axis.encoding.SerializationContext serContext;
    Writer writer = null;
    SOAPConstants soapConstants;
    ByteArray outArray = null;
    byte[] output = null;

    try {
      // The writer encodes characters into this Axis buffer as UTF-8, and the returned bytes are
      // read back from it.
      outArray = new ByteArray();
      // We will probably need to determine the encoding in the mapping, ex: Shift_JIS, UTF-8, etc.
      writer = new OutputStreamWriter(outArray, "UTF-8");
      serContext = new org.apache.axis.encoding.SerializationContext(writer);

      // The same default SOAP version constant is used for Envelope, Header and Body, so all three
      // share one namespace.
      soapConstants = org.apache.axis.Constants.DEFAULT_SOAP_VERSION;
      // Prefixes are registered before the first element is started so the context writes these
      // namespaces with these fixed prefixes; serializeSoapArrayAttr later looks prefixes up with
      // getPrefixForURI.
      serContext.registerPrefixForURI("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
      serContext.registerPrefixForURI("encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
      serContext.registerPrefixForURI("xsd", "http://www.w3.org/2001/XMLSchema");
      serContext.registerPrefixForURI("xsi", "http://www.w3.org/2001/XMLSchema-instance");

      // start the SOAP-ENV:Envelope element
      serContext.startElement(new QName(soapConstants.getEnvelopeURI(), "Envelope"), null);

      // start the SOAP-ENV:Header element
      serializeHeader(msg, serContext);

      // start the SOAP-ENV:Body element
      serializeBody(msg, serContext);

      // close the SOAP-ENV:Envelope element
      serContext.endElement();

      // The writer must be flushed before the buffer is read, because OutputStreamWriter can hold
      // encoded bytes; without it the returned array could be cut short.
      writer.flush();
      outArray.flush();
      output = outArray.toByteArray();

    }
    catch (IOException exc) {
      // Only IOException is wrapped; runtime exceptions raised while reading mappings or values
      // propagate unchanged.
      throw new SerializationException(exc);
    }
    return output;
  }

  /**
   * This method serializes the outbound SOAP header
   *
   * @param msg         The internal message already loaded with data to be serialized
   * @param serContext  The Serialization context used to help serialize
   * @throws IOException
   */
  private void serializeHeader(InternalMessage msg, org.apache.axis.encoding.SerializationContext serContext)
    throws IOException {

    // Header is written only when at least one top-level mapping is flagged as header; hasHeader
    // does not look at nested mappings.
    boolean hasHeader = hasHeader(msg.getMapping().getBackendRequest());

    if (hasHeader) {
      SOAPConstants soapConstants = org.apache.axis.Constants.DEFAULT_SOAP_VERSION;
      serContext.startElement(new QName(soapConstants.getEnvelopeURI(), "Header"), null);
      
      // Passing true keeps only header mappings at this level, and a fresh Path starts the lookup
      // at the root of the message data.
      outputListOfElements(msg.getMapping().getBackendRequest(), msg, serContext, true, new Path());
      
      serContext.endElement();;
    }
  }
  /**
   * This method is used to get the body elements from the mapping file and output them
   * 
   * @param msg         the WICAAG internal message
   * @param serContext  the Axis Serialization context we are using
   * @throws IOException
   */
  private void serializeBody(InternalMessage msg, org.apache.axis.encoding.SerializationContext serContext)
    throws IOException {

    SOAPConstants soapConstants = org.apache.axis.Constants.DEFAULT_SOAP_VERSION;
    serContext.startElement(new QName(soapConstants.getEnvelopeURI(), "Body"), null);

    // Only add an extra element (the operation name element) to the body if we are using the rpc operation style.
    if (RPC_STYLE.equals(msg.getMapping().getOperationStyle().toString())) {

      // An empty attribute set is passed to the operation element when use is not encoded.
      AttributesImpl attr = new AttributesImpl();
      if (ENCODED_USE.equals(msg.getMapping().getOperationUse().toString())) {
        // Puts encodingStyle on the operation element in the envelope namespace, with the SOAP
        // encoding URI as its value.
        attr.addAttribute("http://schemas.xmlsoap.org/soap/envelope/", // uri
            "encodingStyle", // local name
            "", // qualified name
            "", // the XML type
            "http://schemas.xmlsoap.org/soap/encoding/"); // the value
      }

      // Use the serialization context object to create and write the <namespace:opname> element
      serContext.startElement(msg.getMapping().getOperationName(), attr);
    }

    // prepare and output body element(s).
    outputListOfElements(msg.getMapping().getBackendRequest(), msg, serContext, false, new Path());

    // Repeats the style test from above so the operation element is closed exactly once; a
    // mismatch would close Body early or leave it open.
    if (RPC_STYLE.equals(msg.getMapping().getOperationStyle().toString())) {
      serContext.endElement();
    }

    // close the SOAP-ENV:Body
    serContext.endElement();
  }

  /**
   * This method outputs every element of the given type mapping list
   * that belongs to the requested header/body mode.
   * 
   * @param lst the list of TypeMapping objects to output
   * @param msg the WICAAG internal message object
   * @param serContext the Axis serialization context being used
   * @param header whether or not the header elements are being output
   * @param path the current path we are looking at
   * @throws IOException
   */
  private void outputListOfElements(List lst, InternalMessage msg,
                                    org.apache.axis.encoding.SerializationContext serContext, boolean header, Path path) throws IOException {

    TypeMapping tpm;
    Iterator lstIterator = lst.iterator();
    while (lstIterator.hasNext()) {
      // The list must hold only TypeMapping objects, or this cast throws.
      tpm = (TypeMapping) lstIterator.next();

      // Do not include if its a uriparam, an attribute, or if we are not in the same header/body mode
      // anyArrays should be included for outbound messages
      if (tpm.isUriParam() || tpm.isHeader() != header || tpm.isAttribute()) {
        // Attributes are skipped because prepareAttributes writes them on their parent element,
        // and uri params never appear in the SOAP output.
        continue;
      }

      // The header argument passed on is always false, so lists nested inside this element are
      // filtered as body mappings.
      outputElementForSpecificTpm(tpm, msg, serContext, false, path);
    }
  }

  /**
   * This method is used to serialize the specific TypeMapping object.
   * 
   * @param tpm       the TypeMapping object being serialized
   * @param msg       the WICAAG internal message we are serializing
   * @param serContext  the Axis SerializationContext used for serialization
   * @param header      whether or not the body element should be serialized within a SOAP header.
   * @param path        the current datamap path as we traverse the entire map
   * @throws IOException
   */
  private void outputElementForSpecificTpm(TypeMapping tpm, InternalMessage msg,
                                           org.apache.axis.encoding.SerializationContext serContext, boolean header, Path path) throws IOException {

    // Reset first so a type set for an earlier element or array entry does not carry over to this
    // one.
    serContext.setWriteXMLType(null);
    if (!LITERAL_USE.equals(msg.getMapping().getOperationUse().toString())) {
      // if use is not 'literal', write out XML type.
      serContext.setWriteXMLType(tpm.getElementType());
    }
    //path part
    String elName = tpm.getElementName().getLocalPart();
    // From here the path points at this element; the removeLastPart at the end of the method
    // undoes it on every branch.
    path.addPart(elName);
    Object val = msg.getValue(path);

    // There are 2 conditions that tell  us to write out a nil element instead of an actual tag
    // val == null and its a component and no value was set
    // val == null and its not a component and no default value was set
    boolean nil = false;
    if ((val == null) && tpm.isComponent()) {
      // A component with no value counts as nil only when the message reports nothing stored at
      // this path.
      nil = !msg.hasValue(path);
    }
    else if ((val == null) && !tpm.hasDefault()) {
      // A simple element with neither a value nor a default is nil; with a default,
      // outputElementInstance writes the default instead.
      nil = true;
    }

    // Three outcomes: nil, required and nillable writes an xsi:nil tag; nil and optional writes
    // nothing; nil, required and not nillable falls into the else branch and is written with
    // default or empty content.
    if (nil && !tpm.isOptional() && tpm.isNillable()) {
      Attributes attr = prepareAttributes(tpm, path, msg);
      serializeNilElement(tpm, serContext, attr);
    }
    else if (!(nil && tpm.isOptional())) {
      // output the tpm element

      if (!tpm.isArray()) {
        // A non-array element is written once using the value looked up at its own path.
        outputElementInstance(tpm, val, msg, serContext, header, path);
      }
      else {
        // This tm is an array of values, make that present.
        // Make the parent element if tm is a soaparray
        Attributes attr = null;
        if (tpm.isSoapArray()) {
          attr = serializeSoapArrayAttr(serContext, tpm, val);
          if (val != null) {
            serContext.startElement(tpm.getElementName(), attr);
          }
        }

        // setup the iterator
        Iterator arIter = null;
        // Component arrays are read as a List; simple arrays may be a List or any value handed to
        // ArrayIterator.
        if (tpm.isComponent()) {
          List lst = (val == null) ? new Vector() : (List) val;
          arIter = lst.iterator();
        }
        else if ((val != null) && (val instanceof List)) {
          List lst = (List) val;
          arIter = lst.iterator();
        }
        else {
          arIter = new ArrayIterator(val);
        }

        // Index gives each entry its own path, so entry values are looked up separately.
        int index = 0;
        while (arIter.hasNext()) {
          // Reset on every entry because writing the previous entry can leave a different type set
          // on the context.
          serContext.setWriteXMLType(null);
          if (!LITERAL_USE.equals(msg.getMapping().getOperationUse().toString())) {
            // if use is not 'literal', write out XML type.
            serContext.setWriteXMLType(tpm.getElementType());
          }
          path.removeLastPart(); //remove path/name
          // For an element item with three values, the path's last part becomes item[0], item[1],
          // item[2] in turn; the first pass removes the plain item added above.
          path.addPart(elName, index++); //add path/AnyName[0]/
          outputElementInstance(tpm, arIter.next(), msg, serContext, header, path);
        }

        if (tpm.isSoapArray() && (val != null)) {
          serContext.endElement();
        }
      }
    }
    // Removes the plain name, or the last indexed name when entries were written; an empty array
    // still has the plain name here.
    path.removeLastPart(); //path/AnyName[0]/ or path/name
  }

  /**
   * This method is used to serialize NIL elements
   *
   * @param tpm      The type mapping we are currently on
   * @param serContext  The Axis SerializationContext object we are using in writting XML
   * @param attr    The attributes to write out in the element tag, if any
   * @throws IOException
   */
  private void serializeNilElement(TypeMapping tpm,
                                   org.apache.axis.encoding.SerializationContext serContext, Attributes attr)
    throws IOException {
    // Prepare the attributes
    AttributesImpl attrImpl = (attr == null) ? new AttributesImpl() : new AttributesImpl(attr);
    // xsi:nil="true" is added after any mapped attributes.
    attrImpl.addAttribute("http://www.w3.org/2001/XMLSchema-instance", "nil", "xsi:nil", "CDATA", "true");
    attr = attrImpl; //The impl is now used as the attributes object

    // Write the element tag with the "xsi:nil" attribute
    serContext.startElement(tpm.getElementName(), attrImpl);
    serContext.endElement();
  }

  /**
   * Helper method used to serialize an array based on the type mapping
   *
   * @param serContext  The Serialization Context that the Serializer is using
   * @param tpm      The TypeMapping we are currently looking at for serialization
   * @param val      The array value being serialized
   * @return      The array attributes to use for the starting element tag
   * @throws IOException
   */
  private Attributes serializeSoapArrayAttr(org.apache.axis.encoding.SerializationContext serContext, TypeMapping tpm,
                                            Object val) throws IOException {
    AttributesImpl attr = null;
    // Default type for the array element; replaced below when the array has entries.
    serContext.setWriteXMLType(tpm.getElementType());
    if (val == null) {
      // The Array is null and we have to write out an empty tag with
      // the special Array XSI attribute.
      attr = new AttributesImpl();
      attr.addAttribute("http://www.w3.org/2001/XMLSchema-instance", "nil", "xsi:nil", "CDATA", "true");
      serContext.startElement(tpm.getElementName(), attr);
      serContext.endElement();
    }
    else {
      // Array has entries
      int numChildren = getArrayLength(val);

      // Write the array attr for the element that holds the array
      QName arrayElType = tpm.getElementType();
      // For an element type in the XML Schema namespace with local part int and three entries,
      // this and the next steps build xsd:int[3].
      String prefix = serContext.getPrefixForURI(arrayElType.getNamespaceURI());
      String arrayType = prefix + ":" + arrayElType.getLocalPart();

      // Add the array[? and ] markers
      arrayType += "[" + numChildren + "]";
      attr = new AttributesImpl();
      attr.addAttribute(org.apache.axis.Constants.URI_DEFAULT_SOAP_ENC, // uri
        "arrayType", // local name
        serContext.getPrefixForURI(org.apache.axis.Constants.URI_DEFAULT_SOAP_ENV) + ":"
        + "arrayType", // qualified name
        "CDATA", // the XML type
        arrayType); // the value
      // The parent element is typed as the SOAP encoding Array, replacing the element type set at
      // the start.
      serContext.setWriteXMLType(new QName(org.apache.axis.Constants.URI_DEFAULT_SOAP_ENC, "Array"));
    }
    return attr;
  }

  /**
   * Helper method to help outputElementForSpecificTpm so some
   * repeated code can be avoided within the method.
   *
   * @param tpm      The Type Mapping currently being serialized
   * @param val      The value for the type mapping object
   * @param msg      The Internal Message object loaded with related copy of the data
   * @param serContext  The Axis SerializationContext object doing the XML serialization
   * @param header     Whether or not we are currently on the header
   * @param path    The full datamap path to the value
   * @throws IOException
   */
  private void outputElementInstance(TypeMapping tpm, Object val, InternalMessage msg,
                                     org.apache.axis.encoding.SerializationContext serContext, boolean header, Path path) throws IOException {
    Attributes attr;
    // Attributes are gathered before the start tag because the context takes them only when the
    // element is started.
    attr = prepareAttributes(tpm, path, msg);

    QName type = tpm.getElementType();

    // Output the start tag for this element tag (<NS1:ElName>).
    // This only makes sense if it isn't a builtIn type
    if (!(net.rim.wica.ag.base.util.Constants.XSD_ANY.equals(type) || net.rim.wica.ag.base.util.Constants.XSD_ANYTYPE
      .equals(type))) {
      // For xsd:any and anyType no wrapping tag is written, and the content goes out bare in its
      // parent.
      serContext.startElement(tpm.getElementName(), attr);
    }

    if (!tpm.isComponent()) {
      // Element is of basic type

      // axis has some special xml types that we should avoid writing out
      if (Constants.XSD_QNAME.equals(type) || Constants.XSD_NOTATION.equals(type)) {
        // QName and NOTATION values are written as plain strings.
        type = Constants.XSD_STRING;
      }

      // We have to translate our use of SOAP Encoded to an xsd type
      if ("http://schemas.xmlsoap.org/soap/encoding/".equals(tpm.getElementType().getNamespaceURI())) {
        // A SOAP encoding type is mapped to the XML Schema type of the same local name, so soapenc
        // int becomes xsd int.
        type = new QName("http://www.w3.org/2001/XMLSchema", tpm.getElementType().getLocalPart());
      }

      // Write out the actual value as the content of the element tag <Tag>ElVal</Tag>
      // The SerializationContext object handles writting out the ValueTag.
      // We can now write out the element value.
      String str = null;

      if (val == null) {
        // A missing value falls back to the mapping default, or to an empty string, so a required
        // non-nillable element with no data still gets an empty tag.
        str = (tpm.getDefaultValue() == null) ? "" : tpm.getDefaultValue();
      }
      else {
        // The mapping converts the value to its text form.
        str = tpm.serialize(val);
      }

      // We might need to translate the string to the UTF-8 encoding
      // since the backend may not be on the same locale
      // TODO: Need to address encoding issues
      if (net.rim.wica.ag.base.util.Constants.XSD_ANY.equals(type)
        || net.rim.wica.ag.base.util.Constants.XSD_ANYTYPE.equals(type)) {
        // Any content bypasses encode_UTF_8 and is written as it came out of tpm.serialize.
        serContext.writeString(str);
      }
      else {
        serContext.writeString(XMLUtil.getInstance().encode_UTF_8(str));
      }

    }
    else {
      // Element is of complex type
      outputListOfElements(tpm.getElements(), msg, serContext, header, path);
    }

    if (!(net.rim.wica.ag.base.util.Constants.XSD_ANY.equals(type) || net.rim.wica.ag.base.util.Constants.XSD_ANYTYPE
      .equals(type))) {
      // Same test as at the opening, so an end tag is written only when a start tag was.
      serContext.endElement();
    }
  }

  /**
   * This method is used to prepare the attributes of a given element
   *
   * @param tpm      The Type Mapping currently being serialized
   * @param path    The full datamap path to the element
   * @param msg      The Internal Message object loaded with related copy of the data
   *
   * @return The filled out attributes object that should be used to start
   *         an element tag.
   */
  private Attributes prepareAttributes(TypeMapping tpm, Path path, InternalMessage msg) {
    //Prepare the attributes, if any
    Attributes attr = null;
    // Each attribute mapping is looked up as a child path of the element, then removed again at
    // the end of the loop.
    Iterator i = tpm.getAttributes();
    while (i.hasNext()) {
      TypeMapping atpm = (TypeMapping) i.next();
      path.addPart(atpm.getElementName().getLocalPart());
      Object val = msg.getValue(path);

      //If value is null, use the default
      if ((val == null) && atpm.hasDefault()) {
        // A default stands in only when the message has no value for the attribute.
        val = atpm.getDefaultValue();
      }

      //If not null, and not a complex attribute, serialize and add it.
      // We dont allow complex attributes.
      if ((val != null) && !atpm.isArray() && !Constants.XSD_ANYTYPE.equals(atpm.getElementType())) {
        // Arrays and anyType attributes are never serialized as values; when required, they fall
        // to the branch that adds the name with no value.
        String serVal = atpm.serialize(val);
        attr = setAttr(attr, atpm.getElementLocalname(), serVal);
      }
      //if null and not optional, then add with an empty value
      else if (!atpm.isOptional()) {
        // A required attribute without a value is added with a null value, so the name still
        // appears in the attribute list.
        attr = setAttr(attr, atpm.getElementLocalname(), null);
      }
      // Keeps the shared path unchanged for the caller, whichever branch ran.
      path.removeLastPart();
    }
    return attr;
  }

  /**
   * Sets the specified attribute to the specified value
   *
   * @param attributes the attributes to add to, or null to create new ones
   * @param name the attribute name
   * @param value the attribute value
   * @return the attributes holding the new attribute
   */
  private Attributes setAttr(Attributes attributes, String name, String value) {
    // The attribute set is created only when the first attribute is added, so an element without
    // attributes gets null.
    if (attributes == null) {
      attributes = new AttributesImpl();
    }
    ((AttributesImpl) attributes).addAttribute("", "", name, "CDATA", value);
    return attributes;
  }

  /**
   * Checks the specified TypeMapping List to see if it has any
   * header path elements.
   *
   * @param lst the list of TypeMapping objects to check
   * @return true if any of them is a header element
   */
  private boolean hasHeader(List lst) {
    boolean rc = false;
    TypeMapping tpm;
    Iterator iter = lst.iterator();
    // Stops at the first header mapping found; an empty list gives false.
    while (iter.hasNext() && !rc) {
      tpm = (TypeMapping) iter.next();
      rc = tpm.isHeader();
    }
    return rc;
  }

  /**
   * Counts the entries for the arrayType attribute; a value that is neither a Java array nor a
   * List counts as zero.
   */
  private int getArrayLength(Object array) {
    int ret = 0;
    if (array != null) {
      Class arrayClass = array.getClass();
      if (arrayClass.isArray()) {
        ret = Array.getLength(array);
      }
      else if (array instanceof Vector) {
        ret = ((Vector) array).size();
      }
      else if (array instanceof List) {
        ret = ((List) array).size();
      }
    }
    return ret;
  }
}
