/*
 * Turns an XML response byte array into an InternalMessage by streaming it with StAX and storing
 * each text or attribute value under a Path of element local names. deserialize(bytes, wicletId)
 * first finds an operation mapping from the root element name. If that fails it tries the root
 * name as an operation name, which marks the message wrapped. As a last resort it uses the first
 * element nested in the root, for RPC style. The event loop then sends each reader event to a
 * handler registered for its type. The handlers share the reader, current Path, current
 * TypeMapping, array counters and target message as instance fields, so one instance must parse
 * only one document at a time. Mappings are keyed by the path's unindexed spec joined with ">".
 */
package net.rim.wica.ag.services.transformer.serializer.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.message.ErrorMessage;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.transformer.serializer.DeserializationException;
import net.rim.wica.ag.services.transformer.serializer.Deserializer;

import org.apache.axis.Constants;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.encoding.TypeMappingRegistryImpl;
import org.apache.axis.encoding.ser.SimpleDeserializer;

public class XMLDeserializer implements Deserializer
{
    private XMLStreamReader _xmlr;
    private QName _elName;
    /**
     * Grows by one local name on each mapped start element and shrinks on each end element, so it
     * always names the element being read. Its unindexed form is the key into _tpmLookup, and its
     * indexed form is where values are stored.
     */
    private Path _path = new Path();
    /**
     * Together with _lastIndex, numbers repeated array elements. Consecutive starts whose mapping
     * has this element name get indexes 0, 1, 2 and so on.
     */
    private QName _lastElementName = null;
    private int _lastIndex = 0;
    private Map<String, TypeMapping> _tpmLookup;
    private InternalMessage _im;
    /**
     * Mapping of the element currently open. It is set on start and reset to the parent's mapping
     * on end, and endRead reads it to type the collected text.
     */
    private TypeMapping _tpm;
    /**
     * Elements in this namespace URI add no path part and collect no text. Null means nothing is
     * ignored.
     */
    private String _ignoreNamespace;
    /**
     * Keyed by XMLStreamConstants event type. Events with no entry, such as comments or document
     * start and end, are skipped by processEvent.
     */
    private final Map<Integer, EventHandler> _handlers = new HashMap<>();

    public XMLDeserializer()
    {
        // The CHARACTERS handler must be registered first, because the start and end handlers
        // fetch it from this map in their field initializers when they are constructed.
        EventHandler hl = new CharactersEventHandler();
        _handlers.put(XMLStreamConstants.CHARACTERS, hl);
        hl = new StartEventHandler();
        _handlers.put(XMLStreamConstants.START_ELEMENT, hl);
        hl = new EndEventHandler();
        _handlers.put(XMLStreamConstants.END_ELEMENT, hl);
        hl = new EntityRefEventHandler();
        _handlers.put(XMLStreamConstants.ENTITY_REFERENCE, hl);
        hl = new AttributeEventHandler();
        _handlers.put(XMLStreamConstants.ATTRIBUTE, hl);
    }

    /**
     * The lookup falls back in order. First the root QName, then the root local name as an
     * operation name (setting wrapped), then the first element inside the root. Only the last
     * failure is kept for the thrown exception, and it can be null if a lookup returned null
     * without throwing.
     */
    public InternalMessage deserialize(byte[] bytes, long wicletId) throws DeserializationException
    {
        AGException savedExc = null;
        QName topElName = getTopElement(bytes);

        OperationMapping opMap = null;
        boolean wrapped = false;

        try {
            opMap = findOperMapping(wicletId, topElName);
        } catch (AGException exc) {
            savedExc = exc;

            try {
                opMap = findOperMappingByOpName(wicletId, topElName.getLocalPart());
                wrapped = true;
            } catch (AGException exc2) {
                savedExc = exc2;
            }
        }

        if (opMap == null) {
            //check if its rpc style

            topElName = getRpcTopElement(bytes);

            try {
                opMap = findOperMapping(wicletId, topElName);
            } catch (AGException exc) {
                savedExc = exc;
            }
        }

        if (opMap == null) {
            throw new DeserializationException(savedExc);
        }

        InternalMessage im = MessageFactory.createInternalMessage(opMap);
        //set the message type to response
        im.setType(Message.WICLET_MESSAGE_RESPONSE);
        // setTpm reads this flag to drop an unmapped top-level wrapper element from the path.
        im.setMessageWrapped(wrapped);

        return deserialize(bytes, im);
    }

    private OperationMapping findOperMapping(long wicletId, QName topElName) throws AGException
    {
        ApplicationService mapServ = ApplicationServiceFactory.createApplicationService();
        return mapServ.getOperationMapping(wicletId, topElName);
    }

    private OperationMapping findOperMappingByOpName(long wicletId, String opName) throws AGException
    {
        ApplicationService mapServ = ApplicationServiceFactory.createApplicationService();
        return mapServ.getOperationMappingByOpName(wicletId, opName);
    }

    /**
     * Parses against the operation's backend response lookup. When that lookup is null or empty,
     * the message comes back with only its type set and no body values.
     */
    public InternalMessage deserialize(byte[] vals, InternalMessage im) throws DeserializationException
    {
        Map<String, TypeMapping> tpmLookup = im.getMapping().getBackEndResponseTpmLookup();

        //  set the message type to response
        im.setType(Message.WICLET_MESSAGE_RESPONSE);

        if (tpmLookup != null && !tpmLookup.isEmpty()) {
            deserialize(vals, tpmLookup, im, null);
        }

        return im;
    }

    /**
     * Per-call state is reset here before the loop runs, so the handlers see this call's reader,
     * message, lookup and ignore namespace.
     */
    public void deserialize(byte[] vals, Map<String, TypeMapping> tpmLookup, InternalMessage im, String ignoreNamespace)
        throws DeserializationException
    {
        XMLInputFactory xmlif = XMLInputFactory.newInstance();

        try {
            // With these settings, entity references arrive as ENTITY_REFERENCE events, external
            // entities are not resolved, and text may come in several CHARACTERS chunks, which
            // CharactersEventHandler appends into one buffer.
            xmlif.setProperty("javax.xml.stream.isReplacingEntityReferences", Boolean.FALSE);
            xmlif.setProperty("javax.xml.stream.isSupportingExternalEntities", Boolean.FALSE);
            xmlif.setProperty("javax.xml.stream.isCoalescing", Boolean.FALSE);
        } catch (Exception ex) {
            throw new DeserializationException(ex);
        }

        try {
            InputStream in = new ByteArrayInputStream(vals);

            _xmlr = xmlif.createXMLStreamReader(in);
            _im = im;
            _path = new Path();
            _lastElementName = null;
            _lastIndex = 0;
            _tpmLookup = tpmLookup;
            _ignoreNamespace = ignoreNamespace;

            // Each processEvent call consumes exactly one event. hasNext turns false after
            // END_DOCUMENT.
            while (_xmlr.hasNext()) {
                processEvent();
            }
        } catch (XMLStreamException ex) {
            throw new DeserializationException(ex);
        } catch (Exception ex) {
            throw new DeserializationException(ex);
        }
    }

    /**
     * Uses its own reader so the shared _xmlr is untouched. Returns the root element's name, or
     * null if the bytes contain no element.
     */
    public QName getTopElement(byte[] vals) throws DeserializationException
    {
        QName elName = null;
        XMLInputFactory xmlif = XMLInputFactory.newInstance();

        try {
            xmlif.setProperty("javax.xml.stream.isReplacingEntityReferences", Boolean.FALSE);
            xmlif.setProperty("javax.xml.stream.isSupportingExternalEntities", Boolean.FALSE);
            xmlif.setProperty("javax.xml.stream.isCoalescing", Boolean.FALSE);
        } catch (Exception ex) {
            throw new DeserializationException(ex);
        }

        try {
            InputStream in = new ByteArrayInputStream(vals);
            XMLStreamReader xmlr = xmlif.createXMLStreamReader(in);

            while (xmlr.hasNext() && elName == null) {
                if (xmlr.next() == XMLStreamConstants.START_ELEMENT) {
                    elName = xmlr.getName();
                }
            }

            return elName;
        } catch (XMLStreamException ex) {
            throw new DeserializationException(ex);
        } catch (Exception ex) {
            throw new DeserializationException(ex);
        }
    }

    /**
     * Matches the parent by local name only. It returns the next start element after that parent
     * in document order; for example, given Envelope, then Body, then resp with parentEl "Body",
     * it yields resp. Null or empty input gives null without parsing.
     */
    public QName getFirstChildOfElement(byte[] vals, String parentEl, String ignoreNamespace) throws DeserializationException
    {
        QName elName = null;

        if (vals == null || vals.length == 0) {
            return elName;
        }

        XMLInputFactory xmlif = XMLInputFactory.newInstance();

        try {
            xmlif.setProperty("javax.xml.stream.isReplacingEntityReferences", Boolean.FALSE);
            xmlif.setProperty("javax.xml.stream.isSupportingExternalEntities", Boolean.FALSE);
            xmlif.setProperty("javax.xml.stream.isCoalescing", Boolean.FALSE);
        } catch (Exception ex) {
            throw new DeserializationException(ex);
        }

        try {
            InputStream in = new ByteArrayInputStream(vals);
            XMLStreamReader xmlr = xmlif.createXMLStreamReader(in);
            boolean haveParent = false;

            while (xmlr.hasNext() && elName == null) {
                if (!haveParent) {
                    if (xmlr.next() == XMLStreamConstants.START_ELEMENT) {
                        haveParent = parentEl.equals(xmlr.getName().getLocalPart());
                    }
                } else {
                    if (xmlr.next() == XMLStreamConstants.START_ELEMENT) {
                        elName = xmlr.getName();
                    }
                }
            }

            return elName;
        } catch (XMLStreamException ex) {
            throw new DeserializationException(ex);
        } catch (Exception ex) {
            throw new DeserializationException(ex);
        }
    }

    /**
     * Returns the second start element in document order, which is the first element nested inside
     * the root. Unlike the other readers, this one has entity replacement switched on.
     */
    private QName getRpcTopElement(byte[] vals) throws DeserializationException
    {
        QName elName = null;
        XMLInputFactory xmlif = XMLInputFactory.newInstance();

        try {
            xmlif.setProperty("javax.xml.stream.isReplacingEntityReferences", Boolean.TRUE);
            xmlif.setProperty("javax.xml.stream.isSupportingExternalEntities", Boolean.FALSE);
            xmlif.setProperty("javax.xml.stream.isCoalescing", Boolean.FALSE);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

        try {
            InputStream in = new ByteArrayInputStream(vals);
            XMLStreamReader xmlr = xmlif.createXMLStreamReader(in);

            while (xmlr.hasNext() && elName == null) {
                if (xmlr.next() == XMLStreamConstants.START_ELEMENT) {
                    while (xmlr.hasNext() && elName == null) {
                        if (xmlr.next() == XMLStreamConstants.START_ELEMENT) {
                            elName = xmlr.getName();
                        }
                    }
                }
            }

            return elName;
        } catch (XMLStreamException ex) {
            throw new DeserializationException(ex);
        } catch (Exception ex) {
            throw new DeserializationException(ex);
        }
    }

    /**
     * Advances the shared reader by one event before dispatching it. Any handler failure is
     * rethrown as a DeserializationException.
     */
    private void processEvent() throws DeserializationException
    {
        try {
            EventHandler hl = _handlers.get(_xmlr.next());

            if (hl != null) {
                hl.handle();
            }
        } catch (Exception exc) {
            throw new DeserializationException(exc);
        }
    }

    /**
     * For each attribute, appends its local name (namespace dropped) to the current path, looks up
     * a mapping, and restores the path afterwards. For example, currency on quote>price is keyed
     * "quote>price>currency". Attributes with no mapping are skipped, and mapped ones are stored
     * under the indexed path, so an array index carries over.
     */
    private void processAttributes() throws Exception
    {
        int count = _xmlr.getAttributeCount();

        if (count > 0) {
            for (int ind = 0; ind < count; ind++) {
                String name = _xmlr.getAttributeName(ind).getLocalPart();

                _path.addPart(name);

                TypeMapping tpm = _tpmLookup.get(_path.getUnindexedSpec(">"));

                if (tpm != null) {
                    Object value = getValue(tpm, _xmlr.getAttributeValue(ind));
                    _im.setValue(_path, value);
                }

                _path.removeLastPart();
            }
        }
    }

    /**
     * Returns msg as given; inBytes and errorMessage are not read.
     */
    public InternalMessage deserializeError(byte[] inBytes, ErrorMessage errorMessage, InternalMessage msg)
        throws DeserializationException
    {
        return msg;
    }

    /**
     * Handles a start tag by recording its name, starting a fresh text buffer, extending the path
     * and assigning an array index. Replacing the buffer means a parent's text before a child is
     * dropped, so only innermost elements yield text values.
     */
    private class StartEventHandler implements EventHandler
    {
        CharactersEventHandler _charHandler = (CharactersEventHandler) _handlers.get(XMLStreamConstants.CHARACTERS);

        public void handle() throws Exception
        {
            // Set even for ignored namespaces, because the characters handler checks _elName's
            // namespace before appending.
            _elName = _xmlr.getName();

            if (_ignoreNamespace == null || !_ignoreNamespace.equals(_elName.getNamespaceURI())) {
                _charHandler.startRead();

                if (_tpmLookup != null) {
                    _path.addPart(_elName.getLocalPart());

                    setTpm();

                    // Example with three sibling item elements under an array mapping: the first
                    // gets the path's existing index or 0, and the next two get 1 and 2. A
                    // different element name restarts the count.
                    if (_tpm != null && _tpm.isArray()) {
                        if (_tpm.getElementName().equals(_lastElementName)) {
                            _lastIndex++;
                        } else {
                            _lastIndex = _path.getIndex() == null ? 0 : _path.getIndex();
                            _lastElementName = _tpm.getElementName();
                        }

                        _path.setIndex(_lastIndex);
                    }

                    // Runs after the index is set, so attribute values land under the indexed
                    // element path.
                    processAttributes();
                }
            }
        }
    }

    /**
     * Handles an end tag. The text is flushed before the path is popped, so the value is stored
     * under the element's own path. The size check avoids popping when setTpm has already removed
     * a wrapper part.
     */
    private class EndEventHandler implements EventHandler
    {
        CharactersEventHandler _charHandler = (CharactersEventHandler) _handlers.get(XMLStreamConstants.CHARACTERS);

        public void handle() throws Exception
        {
            if (_ignoreNamespace == null || !_ignoreNamespace.equals(_xmlr.getName().getNamespaceURI())) {
                _charHandler.endRead();

                if (_path.size() > 0) {
                    _path.removeLastPart();
                }

                // Restores the parent's mapping so any later text or sibling is typed against it.
                _tpm = _tpmLookup.get(_path.getUnindexedSpec(">"));
            }
        }
    }

    /**
     * A null _buf means no collection is active. The namespace test uses the most recent start
     * element, not necessarily the element that owns the text.
     */
    private class CharactersEventHandler implements EventHandler
    {
        StringBuffer _buf;

        public void handle() throws Exception
        {
            if ((_ignoreNamespace == null || !_ignoreNamespace.equals(_elName.getNamespaceURI())) && _xmlr.hasText() && _buf != null) {
                _buf.append(_xmlr.getText());
            }
        }

        public void startRead()
        {
            _buf = new StringBuffer();
        }

        /**
         * An empty buffer stores nothing, so an empty element like a produces no value. Text is
         * typed through _tpm when mapped and kept as a String otherwise. A null from getValue is
         * not stored. With an empty path, the value is keyed by the latest element's local name.
         */
        public void endRead() throws Exception
        {
            if (_buf != null && _buf.length() > 0) {
                Object value = null;

                if (_tpm != null) {
                    value = getValue(_tpm, _buf.toString());
                } else {
                    value = _buf.toString();
                }

                if (value != null) {
                    if (_path.size() > 0) {
                        _im.setValue(_path, value);
                    } else {
                        _im.setValue(_elName.getLocalPart(), value);
                    }
                }

                _buf = null;
            }
        }
    }

    private class AttributeEventHandler implements EventHandler
    {
        public void handle()
        {
        }
    }

    private class EntityRefEventHandler implements EventHandler
    {
        public void handle()
        {
            System.out.println("Received entity;");

            CharactersEventHandler charHandler = (CharactersEventHandler) _handlers.get(XMLStreamConstants.CHARACTERS);

            if ((_ignoreNamespace == null || !_ignoreNamespace.equals(_elName.getNamespaceURI())) && _xmlr.hasText() && charHandler._buf != null) {
                charHandler._buf.append(_xmlr.getText());
            }
        }
    }

    /**
     * Builds a fresh Axis registry on each call and asks its default mapping for a deserializer.
     * List types are read as xsd:string. If no deserializer exists, it retries with the extension
     * type, turning a SOAP-encoding name into the XSD name of the same local part (soapenc:int
     * becomes xsd:int). Only SimpleDeserializer results are used; otherwise null is returned.
     */
    private static Object getValue(TypeMapping tpm, String strVal) throws DeserializationException
    {
        Object val = null;

        if (tpm.isAny()) {
        }
        
        try {
            TypeMappingRegistry reg = new TypeMappingRegistryImpl();
            QName type = tpm.getElementType();
            if (tpm.isList()) {
                type = Constants.XSD_STRING;
            }

            DeserializerFactory deserFac = reg.getDefaultTypeMapping().getDeserializer(null, type);
            if (deserFac == null && tpm.getExtType()!=null) {
            	// Deserialize the element not based on the real type but based on the ext type
            	type = tpm.getExtType();
            	if ("http://schemas.xmlsoap.org/soap/encoding/".equals(tpm.getExtType().getNamespaceURI())) {
            		// QName for the extension type contains the SOAPENC namespace, translate to XSD namespace
            		type = new QName("http://www.w3.org/2001/XMLSchema", tpm.getExtType().getLocalPart());
            	}
            	deserFac = reg.getDefaultTypeMapping().getDeserializer(null, type);            	
            }
            if (deserFac != null) {
            	javax.xml.rpc.encoding.Deserializer des = deserFac.getDeserializerAs("Axis SAX Mechanism");

            	if (des instanceof SimpleDeserializer) {
            		SimpleDeserializer simpleDeser = (SimpleDeserializer) des;

            		val = simpleDeser.makeValue(strVal);
            	}
            }
            return val;
        } catch (Exception exc) {
            throw new DeserializationException(exc);
        }
    }

    /**
     * When the first-level element has no mapping and the message is wrapped, its name is removed
     * so children are keyed from the root. For example, wrapped getQuoteResponse then price gives
     * the key "price" instead of "getQuoteResponse>price".
     */
    private void setTpm()
    {
        _tpm = _tpmLookup.get(_path.getUnindexedSpec(">"));

        if (_tpm == null && _path.size() == 1 && _im.isMessageWrapped()) {
            _path.removeLastPart();
        }
    }

    /**
     * One callback per reader event. Implementations read the current event from the outer
     * instance's shared reader.
     */
    public interface EventHandler
    {
        public void handle() throws Exception;
    }
}
