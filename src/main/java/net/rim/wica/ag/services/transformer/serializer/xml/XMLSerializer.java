/*
 * Writes a request message as UTF-8 XML by walking the backend request TypeMappings in order and
 * pulling each value from the message's DataModel. Component mappings recurse into their child
 * lists, and leaf values are converted by their mapping and written as text. Attributes come from
 * attribute mappings looked up under the given Path. Arrays become repeated elements, wrapped in a
 * SOAP-encoded Array element when the mapping asks for it. Missing values become xsi:nil elements,
 * are left out when optional, or fall back to defaults.
 */
package net.rim.wica.ag.services.transformer.serializer.xml;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.datamodel.DataModel;
import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.ArrayIterator;
import net.rim.wica.ag.base.util.XMLUtil;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.transformer.serializer.SerializationException;
import net.rim.wica.ag.services.transformer.serializer.Serializer;

import org.apache.axis.Constants;
import org.apache.axis.encoding.DefaultTypeMappingImpl;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.utils.ByteArray;
import org.apache.commons.logging.Log;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class XMLSerializer implements Serializer
{
    private static final Log _logger = LogFactory.getLog(XMLSerializer.class);

    /**
     * The writer must be flushed before the bytes are read, or characters still buffered in
     * OutputStreamWriter would be missing from the output.
     */
    public byte[] serialize(InternalMessage msg) throws SerializationException
    {
        ByteArray outArray = new ByteArray();
        try {
            Writer writer = new OutputStreamWriter(outArray, "UTF-8");
            SerializationContext serContext = new SerializationContext(writer);
            outputListOfElements(msg.getMapping().getBackendRequest(), msg, serContext, new Path());
            writer.flush();
            outArray.flush();
            byte[] output = outArray.toByteArray();
            _logger.debug(new String(output));
            System.out.println(new String(output));
            return output; 

        } catch (IOException exc) {
            throw new SerializationException(exc);
        }
    }

    /**
     * URI parameters and attribute mappings are skipped here. Attributes are written on their
     * parent element by prepareAttributes, and URI parameters are not part of the body.
     */
    private void outputListOfElements(List<TypeMapping> lst, DataModel dModel, SerializationContext serContext, Path path)
        throws IOException
    {
        // Iterate over the backend parms to construct the required XML message.

        Iterator<TypeMapping> iter = lst.iterator();
        while (iter.hasNext()) {
            TypeMapping tpm = iter.next();
            if (!tpm.isUriParam() && !tpm.isAttribute()) {
                outputElementForSpecificTpm(tpm, dModel, serContext, false, path);
            }
        }
    }

    /**
     * This method generates XML for a specific element (tpm). It deals with array-handling,
     * and generating the appropriate XSI nil elements if appropriate.  It calls
     * outputElementInstance, which generates the actual element and contained body.
     * 
     * @param tpm
     * @param dModel
     * @param serContext
     * @throws IOException
     */
    private void outputElementForSpecificTpm(TypeMapping tpm, DataModel dModel, SerializationContext serContext, boolean header,
                                             Path path) throws IOException
    {
        Attributes attr;

        // clear any XML type left over from a previous element
        serContext.setWriteXMLType(null);

        // The value is looked up at the path extended by this element's name; the path is
        // restored at the end of this method.
        String elName = tpm.getElementName().getLocalPart();
        path.addPart(elName);
        Object val = dModel.getValue(path);
        boolean nil = false;

        // A null component counts as nil only when the model holds no value at that path. A null
        // leaf counts as nil unless it has a default, which outputElementInstance then writes.
        if (val == null && tpm.isComponent()) {
            nil = !dModel.hasValue(path);
        } else if ((val == null) && !tpm.hasDefault()) {
            nil = true;
        }

        // The cases run in order. A nil, required, nillable element becomes xsi:nil="true". A nil
        // optional element is left out. Anything else, including nil, required and non-nillable,
        // is written; a null leaf then writes its default or an empty string.
        if (nil && (!tpm.isOptional()) && tpm.isNillable()) {
            attr = prepareAttributes(tpm, dModel, path);
            serializeNilElement(tpm, serContext, attr);
        } else if (nil && tpm.isOptional()) {
            // handle optional null ones
            // nothing is present, don't write them out

        } else {
            // One of the array flavours.
            if (!tpm.isArray()) {
                outputElementInstance(tpm, val, dModel, serContext, path);
            } else if (val == null) {
                // A missing array has no entries; a SOAP array is written as a single nil wrapper.
                if (tpm.isSoapArray()) {
                    serializeSoapArrayAttr(serContext, tpm, val);
                }
            } else {
                if (tpm.isSoapArray()) {
                    // Produces soapenc:arrayType such as ns1:string[3] for a three-entry array and
                    // sets the XML type to soapenc:Array for the wrapper start tag.
                    attr = serializeSoapArrayAttr(serContext, tpm, val);
                    serContext.startElement(tpm.getElementName(), attr);
                }

                Iterator arIter = null;
                // Component arrays are held as a List; other arrays are Java arrays walked with
                // ArrayIterator.
                if (tpm.isComponent()) {
                    List lst = (List) val;
                    arIter = lst.iterator();
                } else {
                    arIter = new ArrayIterator(val);
                }

                // Each entry gets its own index on the path's last part, so its children are read
                // from that entry.
                int index = 0;
                while (arIter.hasNext()) {
                    // We clear the writeXMLType so it does not get serialized
                    // for each array entry.
                    serContext.setWriteXMLType(null);
                    path.removeLastPart();
                    path.addPart(elName, index++);
                    outputElementInstance(tpm, arIter.next(), dModel, serContext, path);
                }

                if (tpm.isSoapArray()) {
                    serContext.endElement();
                }
            }
        }
        path.removeLastPart();
    }

    /**
     * Copies the given attributes so the caller's object is not changed, then adds xsi:nil="true"
     * to an otherwise empty element.
     */
    private void serializeNilElement(TypeMapping tpm, SerializationContext serContext, Attributes attr) throws IOException
    {
        AttributesImpl attrImpl = (attr == null) ? new AttributesImpl() : new AttributesImpl(attr);
        attrImpl.addAttribute("http://www.w3.org/2001/XMLSchema-instance", "nil", "xsi:nil", "CDATA", "true");
        attr = attrImpl;

        serContext.startElement(tpm.getElementName(), attrImpl);
        serContext.endElement();
    }

    private Attributes serializeSoapArrayAttr(SerializationContext serContext, TypeMapping tpm, Object val) throws IOException
    {
        AttributesImpl attr = null;
        serContext.setWriteXMLType(tpm.getElementType());

        if (val == null) {
            // If the array is null, serialize the Soap array as an xsi:nil. 
            attr = new AttributesImpl();
            attr.addAttribute("http://www.w3.org/2001/XMLSchema-instance", "nil", "xsi:nil", "CDATA", "true");

            serContext.startElement(tpm.getElementName(), attr);
            serContext.endElement();
        } else {
            // getArrayLength gives the size of a Java array or List, and 0 for anything else.
            int numChildren = getArrayLength(val);

            QName arrayElType = tpm.getElementType();
            // The prefix is whatever the context has bound to the element type's namespace; the
            // count is appended in brackets.
            String prefix = serContext.getPrefixForURI(arrayElType.getNamespaceURI());
            String arrayType = prefix + ":" + arrayElType.getLocalPart();

            arrayType = arrayType + "[" + numChildren + "]";

            attr = new AttributesImpl();
            attr.addAttribute(Constants.URI_DEFAULT_SOAP_ENC, "arrayType",
                serContext.getPrefixForURI(Constants.URI_DEFAULT_SOAP_ENC) + ":" + "arrayType", "CDATA", arrayType);

            serContext.setWriteXMLType(new QName(Constants.URI_DEFAULT_SOAP_ENC, "Array"));
        }
        return attr;
    }

    /**
     * Generate the XML for a single instance of an element, including any
     * nested elements.
     */
    private void outputElementInstance(TypeMapping tpm, Object val, DataModel dModel, SerializationContext serContext, Path path)
        throws IOException
    {
        // Attributes are built before the start tag because they must be passed to startElement.
        Attributes attr = prepareAttributes(tpm, dModel, path);
        serContext.startElement(tpm.getElementName(), attr);

        if (!tpm.isComponent()) {
            // leaf node: write the serialized value as text
            DefaultTypeMappingImpl.getSingletonDelegate();
            QName type = tpm.getElementType();

            if (Constants.XSD_QNAME.equals(type) || Constants.XSD_NOTATION.equals(type)) {
                type = Constants.XSD_STRING;
            }

            if ("http://schemas.xmlsoap.org/soap/encoding/".equals(tpm.getElementType().getNamespaceURI())) {

                type = new QName("http://www.w3.org/2001/XMLSchema", tpm.getElementType().getLocalPart());
            }

            // handle serializing null elements
            String str = null;
            if (val == null) {
                str = (tpm.getDefaultValue() == null) ? "" : tpm.getDefaultValue();
            } else {
                // A leaf is converted by its mapping. A null value is written as the default, or
                // as an empty string when there is no default.
                str = tpm.serialize(val);
            }
            serContext.writeString(XMLUtil.getInstance().encode_UTF_8(str));

        } else {
            // this is the component case
            outputListOfElements(tpm.getElements(), dModel, serContext, path);
        }

        serContext.endElement();
    }

    /**
     * Builds the XML attributes of an element from the data model.
     * 
     * @param dModel
     * @param path
     */
    private Attributes prepareAttributes(TypeMapping tpm, DataModel dModel, Path path)
    {
        // Returns null when no attribute is added. Each attribute value is read at path plus the
        // attribute's local name, and the path is restored afterwards. A missing value takes the
        // default. Array and xsd:anyType attributes are never written with a value, and a required
        // attribute is still added with a null value.
        Attributes attributes = null;
        
        for (Iterator attributesIterator = tpm.getAttributes(); attributesIterator.hasNext();) {
            TypeMapping attributeTpm = (TypeMapping)attributesIterator.next();
            path.addPart(attributeTpm.getElementName().getLocalPart());
            Object attributeValue = dModel.getValue(path);
            path.removeLastPart();
            
            if (attributeValue == null && attributeTpm.hasDefault()) {
                attributeValue = attributeTpm.getDefaultValue();
            }
            if (attributeValue != null && !attributeTpm.isArray() && !Constants.XSD_ANYTYPE.equals(attributeTpm.getElementType())) {
                String serVal = attributeTpm.serialize(attributeValue);
                attributes = setAttr(attributes, attributeTpm.getElementLocalname(), serVal);
            } else if (!attributeTpm.isOptional()) { 
                // a required attribute is added even without a value
                    attributes = setAttr(attributes, attributeTpm.getElementLocalname(), null);
            }
        }
        return attributes;
    }

    /**
     * Creates the AttributesImpl on first use. Attributes get an empty namespace and local name,
     * with only the qualified name set.
     */
    private Attributes setAttr(Attributes attributes, String name, String value)
    {
        if (attributes == null) {
            attributes = new AttributesImpl();
        }

        ((AttributesImpl) attributes).addAttribute("", "", name, "CDATA", value);

        return attributes;
    }

    private int getArrayLength(Object array)
    {
        int ret = 0;
        if (array != null) {
            Class arrayClass = array.getClass();
            if (arrayClass.isArray()) {
                ret = Array.getLength(array);
            } else if (array instanceof List) {
                ret = ((List) array).size();
            }
        }
        return ret;
    }
}
