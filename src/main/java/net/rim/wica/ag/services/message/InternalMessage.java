/*
 * Holds the field values of a message exchanged between a device-side wiclet and a backend, keyed
 * by hierarchical ">"-separated paths, and drives their conversion to and from the device wire
 * format. Values live in one of two Lookup tables chosen by message type: device requests read and
 * write the from-device table, every other type the from-backend table, so the type must be set
 * before values are stored or read. Incoming device data is decompacted into this object by
 * retrieveValuesFromDevice, and prepareValuesForDevice writes a regular response, a mapped fault
 * or a generic error message to the output stream. Most methods dereference the OperationMapping,
 * so one must be set first. The private Lookup flattens nested and repeated fields into hash maps
 * and stores null as a Nil marker, so a field explicitly set to null differs from one never set.
 */
package net.rim.wica.ag.services.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.rim.wica.ag.base.datamodel.DataModel;
import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.error.ErrorManager;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.base.util.SerializationUtil;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.ConnectorMapping;
import net.rim.wica.ag.services.application.MappingLoadException;
import net.rim.wica.ag.services.application.MappingNotFoundException;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.transformer.compactor.Compactor;
import net.rim.wica.ag.services.transformer.compactor.CompactorUtils;
import net.rim.wica.ag.services.transformer.compactor.DataInputStream;
import net.rim.wica.ag.services.transformer.compactor.DataOutputStream;
import net.rim.wica.ag.services.transformer.compactor.Decompactor;
import net.rim.wica.ag.services.transformer.compactor.TransformerException;

/**
 * An internal representation of the message, holding the field values
 * of a request or response exchanged with the device.
 */
public class InternalMessage extends Message implements DataModel
{
    /**
     *   This lookup has special rules regarding nil and null values.  See Lookup class.
     */
    private Lookup _valsFromDeviceLookup = new Lookup();
    /**
     * Used for every message type other than a device request, including responses and faults.
     */
    private Lookup _valsFromBackendLookup= new Lookup();
    /**
     * Fault name reported by the backend; prepareValuesForDevice maps it to a device fault code
     * through the operation mapping.
     */
    private String _receivedFaultName = null;
    /**
     * Stays -1 until a code is assigned; for faults it is set only by prepareValuesForDevice or
     * setFaultMessage, while getMessageCode overwrites it for requests and non-fault responses.
     */
    private int _msgCode = -1;
    private boolean _operationNameWrapped = false;

    // When processing message to/from a wiclet, this flag
    // determines if a response is needed for the wiclet in return.
    private boolean _hasResponseForWiclet = false;

    /**
     * Explicit override; while null, getConnectorMapping falls back to the operation mapping's own
     * connector mapping.
     */
    private ConnectorMapping _connectorMapping = null;
    
    public InternalMessage() {};

    /**
     * Copies type, mapping, address, ID, keep-last criteria and connector mapping; the new Lookups
     * share their tables with im, so values set on either message appear in both. Fault flag,
     * fault name, message code and the wrapped and response flags start at their defaults.
     */
    InternalMessage(InternalMessage im) {
        setMapping(im.getMapping());
        setType(im.getType());
        _valsFromDeviceLookup = new Lookup(im._valsFromDeviceLookup);
        _valsFromBackendLookup = new Lookup(im._valsFromBackendLookup);
        _connectorMapping = im._connectorMapping;
        setDeviceAddress(im.getDeviceAddress());
        setKeepLastCriteria(im.getKeepLastCriteria());
        setMapping(im.getMapping());
        setMessageID(im.getMessageID());
    }
    
    InternalMessage(OperationMapping opMap) {
        setMapping(opMap);
    }
    
	public String getKeepLastCriteria()
	{
	    // Criteria apply only when the operation mapping marks the message keep-last; otherwise
	    // null is returned, which KeepLastSearchCriteria treats as never matching. Requires a
	    // mapping to be set.
	    if ( !getMapping().isKeepLast())
        {
            return null;
        }
	    return super.getKeepLastCriteria();
	}
    
    public boolean isMessageWrapped()
    {
        return _operationNameWrapped;
    }
    public void setMessageWrapped(boolean val)
    {
        _operationNameWrapped = val;
    }


    public String getReceivedFaultName() {
        return _receivedFaultName;
    }

    public void setReceivedFaultName(String in) {
        _receivedFaultName = in;
    }

    /**
     *  Sets a value of a field based on a path (in string format separated by ">") that points to
     *  the location where the field is to be stored.
     *  @param path A path that indicates the location of a part of a field.
     *  @param data An object that contains data.  This can be a List.
     */
    public void setValue(Path path, Object data)
    {
        // Device requests are written to the from-device table and all other types to the
        // from-backend table; changing the type later switches which table subsequent calls see.
        Lookup lookup = (getType() == WICLET_MESSAGE_REQUEST) ? _valsFromDeviceLookup : _valsFromBackendLookup;
        lookup.setValue(path, data);
    }


    public Object getValue(Path path)
    {
        // Reads from the same table setValue chose, so the type must not change between writing
        // and reading a value.
        Lookup lookup = (getType() == WICLET_MESSAGE_REQUEST) ? _valsFromDeviceLookup : _valsFromBackendLookup;
        return lookup.getValue(path);
    }

    public void setValue(String inPath, Object value)
    {
        // The string is split into parts on ">"; e.g. "a>b" addresses field b inside a.
        Path path = new Path(inPath, ">");
        setValue(path, value);
    }
    
    
    public void setValue(TypeMapping tpm, Object value)
    {
        // Only the local part of the element name forms the path, so the value is stored as a
        // single unindexed part.
        Path path = new Path(tpm.getQualifiedElementName().getLocalPart(), ">");
        setValue(path, value);
    }    
    

    public Object getValue(String inPath)
    {
        Path path = new Path(inPath, ">");
        return getValue(path);
    }
    
    public Object getValue(TypeMapping tpm)
    {
        Path path = new Path(tpm.getQualifiedElementName().getLocalPart(), ">");
        Object val = getValue(path);
        // A missing array yields an empty Vector instead of null so callers can iterate without a
        // null check; a missing scalar stays null.
        if ( (val == null) && tpm.isArray())
            {
            val = new Vector();
            }
        return val;
    }    

    /**
     *  Determines if any value was set for a sub-field contained within the field
     *  that owns this value.
     *  @param prefix The path leading up to the parent field.
     *  @return Returns true if the field contains this value, or at least one array element that contains this 
     *  value.
     */
    public boolean hasValue(Path prefix)
    {
        Lookup lookup = (getType() == WICLET_MESSAGE_REQUEST) ? _valsFromDeviceLookup : _valsFromBackendLookup;
        // Matches by string prefix against every path ever assigned, ignoring indexes, so a field
        // counts if any of its elements at any index was set, even to null.
        return lookup.hasChildValues(prefix.getUnindexedSpec(">"));
    }


    public int getLength(Path path)
    {
        // A stored List gives its size, any other non-null value counts as one element, and no
        // value gives 0; e.g. a list of three entries returns 3 and a single String returns 1.
        int length = 1;
        Object elements = getValue(path);
        if ( elements == null)
        {
            length = 0;
        }
        else
        {
            if ( elements instanceof List)
            {
                length = ((List)elements).size();
            }
        }
        return length;
    }
    
    public boolean containsValue(Path path)
    {
        Lookup lookup = (getType() == WICLET_MESSAGE_REQUEST) ? _valsFromDeviceLookup : _valsFromBackendLookup;

        // A field explicitly set to null is stored as the Nil marker and still counts as specified
        // here.
        boolean specified = lookup.containsValue(path);
        // If a given field was not specified in the request or response
        // sent by the Wiclet, that is OK.  Some data sources don't need
        // all the fields from the device to perform a request.
        // So as default, we do not send in a value that was omitted
        // by the client.
        specified = specified || (!getMapping().supportUnspecifiedFields());

        return specified;
    }

    /**
     * Retrieve either fault data or regular values to the device based
     * on MIM criteria for whether a fault name received from a backend system
     * matches up with a defined MIMDefinedFault.
     * @param dos The stream the compacted message is written to.
     * @throws TransformerException For any exception arising during copmaction.
     */
    public void prepareValuesForDevice(DataOutputStream dos) throws TransformerException
    {
        // Non-fault message whose operation defines a device response: compacted against the
        // backend response type table. A non-fault without a device response writes nothing and
        // leaves the response flag false.
        if (isFault() == false && getMapping().hasWicletResponse())
        {
            // This is a regular response to device. Takes priority
            Compactor compactor = new Compactor( this, getMapping(), getMapping().getBackEndResponseTpmLookup(), dos);
            compactor.getCompactMessage();
            _hasResponseForWiclet = true;
        }
        else if (isFault())
        {
            boolean mapped = false;
            // Check if there's a defined Fault mapping.
            String name = getReceivedFaultName();
            // No usable fault name, or no faults defined for the operation: nothing is done here
            // and the generic error path below runs.
            if ( name == null || name.length() <= 0 || !getMapping().getFaultNames().hasNext()) {
                ;
            } else {
                // search list of wiclet faults defined to see if
                // we find one matching the received fault name.
                Integer code = getMapping().getFaultCode(name);
                // Known fault: its device fault code becomes the message code, and the fault's
                // type mappings drive compaction against the backend fault table.
                if (code != null){
                    _msgCode = code.intValue();
                    List<TypeMapping> lst = getMapping().getWicletFault(code);
                    Compactor compactor = new Compactor(
                            this, 
                            getMapping(), 
                            getMapping().getBackendFaultLookup(), 
                            dos);
                    compactor.getFaultCompactMessage(lst);
                    mapped = true;
                }
            }

            // Reached for unnamed or unmapped faults, including ones raised inside the gateway.
            if ( mapped == false){
                // A fault was defined internally or 
                // fault received was not defined in the MIM
                // as a Mapping, so return value may not map
                // with what device is expecting.  
                // The main use of this is to return a
                // MIM ? Exception error message to the wiclet.
                ErrorMessage errMsg = 
                    (ErrorMessage)getValue("errorMessage");

                // The value stored under errorMessage must be an ErrorMessage or the cast fails;
                // when present it rewrites this message as a fault response, possibly replacing
                // the mapping, before the compactor below calls getMapping().
                if ( errMsg != null){
                    setFaultMessage(errMsg);
                }

                 // Built after setFaultMessage so it compacts with whatever mapping is now
                 // current, using that mapping's backend response table.
                 Compactor compactor = new Compactor(
                            this, 
                            getMapping(), 
                            getMapping().getBackEndResponseTpmLookup(), 
                            dos);

                compactor.getCompactMessage();

            }

            // if there's a fault, we need to send a response.
            _hasResponseForWiclet = true;
        }
    }
    
    /**
     * Turns this message into a fault response for the device. The type is switched to response
     * first so the fields below land in the from-backend table, and requestMsgCode is read from
     * the original mapping before it may be replaced.
     */
    public void setFaultMessage(ErrorMessage error)
    {
        setType(WICLET_MESSAGE_RESPONSE);
        setValue("requestMsgCode", new Integer(getMapping().getRequestMessageCode()));    
        ApplicationService applicationService = ApplicationServiceFactory.createApplicationService();
        // Requires a device address; its wiclet ID selects the operation whose response message ID
        // is 0, and if that lookup fails the current mapping and message code stay unchanged.
        long wicletId = getDeviceAddress().getWiclet();
		try
		{
		    OperationMapping om = applicationService.getOperationMappingByResponseMsgId(wicletId, 0);
			setMapping(om);
		    _msgCode = om.getResponseMessageCode();
		} catch ( MappingNotFoundException exc) {
		} catch ( MappingLoadException exc) {
		}
		// Set after the mapping swap so that getMessageCode returns the stored code instead of
		// reading it from the mapping.
		setAsFault();
        setValue("category", new Integer(error.getCategory()));
        setValue("code", new Integer(error.getCode()));
        setValue("name", error.getName());
        // data is set only when a description exists, so otherwise the field stays absent rather
        // than holding a Nil marker.
        if (error.getDescription() != null)
        {
            setValue("data", error.getDescription());
        }    
    }
    
    /**
     *  Retrieves fields values from the device based on a TypeMapping containing DATA definitions.
     *  This data will be based on the structure and typings as defined by the backend systems.
     * @param dis Input stream to read values from.
     * @throws TransformerException Any exception arising while decompacting from device.
     */
    
    public void retrieveValuesFromDevice(DataInputStream dis)
    throws TransformerException
    {
        List mapping = getMapping().getWicletRequest();
        // Without a device request mapping nothing is read from the stream and no values are set.
        if ( mapping != null)
        {
            Decompactor decompactor = new Decompactor();
            decompactor.decompactWicletMessage(getMapping(), dis, this);
        }
        
    }
 
    public int getMessageCode()
    {
        OperationMapping opMap = getMapping();
        // Requests and non-fault responses refresh _msgCode from the mapping; a fault response
        // returns the code stored earlier (a mapped fault code, the error operation's response
        // code, or -1). A type other than request or response makes isRequest throw.
        if (opMap == null)
        {
            return -1;
        }
        else if(isRequest())
        {
            _msgCode = opMap.getRequestMessageCode();
        }
        else if (!isFault())
        {
            _msgCode =opMap.getResponseMessageCode();
        }
            
        return _msgCode;
    }
        
    public String toString()
    {
        // Base fields, then the current message code, then the field dump on following lines.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" code=").append(getMessageCode());
        result.append('\n');
        result.append(getMessageAsString());
        return result.toString();
        
    }
    
    public String getMessageAsString()
    {
        // Content marked secure for this message's direction is replaced by a fixed error text
        // unless the mapping allows it to be logged.
        if (isContentSecure() && !getMapping().canBeLogged())
        {
            return ErrorManager.getInstance().getError(ErrorCode.MESSAGE_CONTENTS_SECURE);
        }
        
        StringBuffer result = new StringBuffer();
        Iterator iter;
        // Walks the backend type definitions for the current direction; getValue reads from the
        // matching lookup table.
        if (getType() == WICLET_MESSAGE_REQUEST)
        {
            iter = getMapping().getBackendRequest().iterator();
        }
        else
        {
            iter = getMapping().getBackendResponse().iterator();
        }
        valsToString(result, iter, 0, new Path() );
        return result.toString();
    }
    
    /**
     * Recursively prints each defined element with its value, indented one tab per nesting level.
     * The shared path is extended with the element name at the start of each pass and trimmed at
     * its end, so it is back in the caller's state when the loop finishes.
     */
    private void valsToString(StringBuffer result, Iterator iter, int tab, Path path)
    {
        while(iter.hasNext())
        {
            TypeMapping tpm = (TypeMapping) iter.next();
            String elName = tpm.getElementLocalname();
            path.addPart( elName);
            // An array without child elements prints its values directly.
            if ( (tpm.isArray() == true ) && (tpm.getNumElements() == 0))
            {
                simpleArrayToString(result, tpm, tab, path);
            }
            else
            {
                if ( tpm.isArray())
                {
                    // Arrays of structures take their element count from the stored List; e.g. two
                    // stored entries for item print "item:" twice and recurse into the children
                    // with item[0] and then item[1].
                    int size = 0;
                    Object vals = getValue(path);
                    if (vals != null)
                    {
                        if ( vals instanceof List) 
                        {
                            size = ((List)vals).size();
                        }
                    }
                    for ( int ind = 0; ind < size; ind++)
                    {
                        prefixTabs(result, tab);
                        result.append( elName + ": \n");
                        // Replaces the plain part with an indexed one so nested lookups address
                        // this element.
                        path.removeLastPart();
                        path.addPart(elName, ind);
                        valsToString(result, tpm.getElements().iterator(), tab+1, path);    
                    }
                }
                else
                {
                    Object val = getValue(path);
                    if ( val != null)
                    {
                        prefixTabs(result, tab);
                        result.append( tpm.getElementName().getLocalPart());
                        result.append( ":   ");
                        String str = tpm.serialize(val);
                        result.append( str);
                        result.append( "\n");
                    }
                    else
                    {
                        // An unset scalar prints its default, marked def, when it has one;
                        // otherwise it is left out.
                        if ( tpm.hasDefault())
                        {
                            prefixTabs(result, tab);
                            result.append( tpm.getElementName().getLocalPart());
                            result.append( ":   ");
                            result.append( "def: [");
                            result.append( tpm.getDefaultValue());
                            result.append( "]\n");
                        }
                    }
                    // Elements with children also print a header line and recurse one level
                    // deeper.
                    if ( !tpm.getElements().isEmpty())
                    {
                        prefixTabs(result, tab);
                        result.append( tpm.getElementName().getLocalPart());
                        result.append( ":   \n");
                        if ( tpm.getNumElements() == 0)
                        {
                            Path p = new Path( tpm.getQualifiedElementName().getLocalPart(), ">");
                            if ( !hasValue(p))
                            {
                                valsToString(result, tpm.getElements().iterator(), tab+1, path);
                            }
                        }
                        else
                        {
                            valsToString(result, tpm.getElements().iterator(), tab+1, path);
                        }
                        
                    }
                }
            }
            // Balances the addPart at the top of the pass; after an array loop this removes the
            // last indexed part.
            path.removeLastPart();
        }    
    }
    
    /**
     * Prints an array of simple values along with their attributes. The path is the element's name
     * resolved under the parent path; each pass sets the next index, starting at 0, and the loop
     * runs while val is non-null. Attribute values are read by their local name alone, without an
     * index.
     */
    private void simpleArrayToString(StringBuffer result, TypeMapping tpm, int tab, Path parentPath)
    {
        Path path = CompactorUtils.resolvePath(parentPath, tpm.getQualifiedElementName().getLocalPart());
        
        int index = 0;
        Object val = null;
        do
        {
            path.setIndex( new Integer(index++));
            val =  getValue(path);
            if ( val != null)
            {
                prefixTabs(result, tab);
                result.append( tpm.getElementName().getLocalPart() + ":   \n");
                prefixTabs(result, tab + 1);
                String str = tpm.serialize( val);
                result.append(str);    
                Iterator attrIter = tpm.getElements().iterator();
                while (attrIter.hasNext())
                {
                    TypeMapping attrTpm = (TypeMapping)attrIter.next();
                    Object attrVal = getValue( attrTpm.getQualifiedElementName().getLocalPart());
                    str = "";
                    if ( attrVal != null)
                    {
                        str = tpm.serialize(attrVal);
                    }
                    result.append("   " + attrTpm.getElementLocalname() + "=" + str);
                }
                result.append('\n');
            }
        } while( val != null);
    }
    
    private void prefixTabs(StringBuffer result, int tab)
    {
        // Appends one tab character per level; zero or a negative count appends nothing.
        for ( int ind = 0; ind < tab; ind++)
        {
            result.append('\t');
        }
    }
    
     /**
     * Returns a Connector mapping associated with this operation
     * for communicating between a connector and wiclet device.
     * @return Mapping
     */
    public ConnectorMapping getConnectorMapping()
    {
        // An explicitly set connector mapping takes precedence; otherwise the operation mapping's
        // is used, and null is returned when neither exists.
        if ( _connectorMapping == null)
        {
            if ( getMapping() != null)
            {
                return getMapping().getConnectorMapping();
            }
            return null;
        }
        return _connectorMapping;
     }
    
    public void setConnectorMapping(ConnectorMapping connectorMapping)
    {
        _connectorMapping = connectorMapping;
    }

    public boolean hasWicletResponse()
    {
        // True only after prepareValuesForDevice wrote a regular response or any kind of fault.
        return _hasResponseForWiclet;
    }

    public String getFieldType(String bindingPath)
    {
    	// Falls back to the xsd string type name when the binding path has no type mapping in the
    	// table for the current direction.
    	String type = Constants.XSD_STRING.getLocalPart();
        TypeMapping tpm = null;
        if ( getType() == WICLET_MESSAGE_REQUEST) {
            tpm = getMapping().getBackEndRequestTpmLookup().get(bindingPath);
        } else {
            tpm = getMapping().getBackEndResponseTpmLookup().get(bindingPath);
        }
        
        if ( tpm != null)
        {
        	type = tpm.getElementType().getLocalPart();
        }     
        return type;
    }


    public String getSerializedValue(String variableName)
    {
    	// Returns an empty string, not null, when nothing is stored or the stored value is null.
    	String returnValue = "";
    	Object valueObject = this.getValue(variableName);
    	if(valueObject != null) {
    		// Serialization follows the field's declared type from getFieldType.
    		returnValue =  SerializationUtil.getValueAsString(valueObject,this.getFieldType(variableName),null);
    	}
    	return returnValue;
    }
    
    /**
     * A hashed lookup object that hashes hierarchical data for any value.
     * Values are set through either a version of setValue, and retrieved
     * in a matching version of getValue.  Takes into account
     * fields of type nil, null and list objects that contain elements
     * that may not each have a value assigned.  Hierarchical structure
     * is presented in flat format in backing hash table.
     */
    static private class Lookup implements Serializable
    {
        /**
         *   This lookup has special rules regarding nil and null values.
         *   <br> &nbsp;     - a null value will be stored as a NIL object against the path.
         *   <br> &nbsp;     - effective null values can occur if a path contains an array of indeterminate length
         *   that at points contains a nil value and at others contains a null.
         * <P> This lookup stores Lists and getValue returns them as LinkedLists with NIL entries replaced by null. </P>
         */
    	private Map<String, Object> _valsLookup = new HashMap<String, Object>();

        /**
         * A secondary lookup for non-null values.
         */
        private Map<String, String> _nonNullLookup = new HashMap<String, String>();

        /**
         * Starts with empty value and assigned-path tables.
         */
        Lookup()
        {
        }

       /**
        * A shallow copy constructor.
        * <br><b>warning: both lookups will be using the same hashtables.</b>
        */
        Lookup( Lookup inLookup)
        {
            // Both tables are shared with inLookup, so writes through either instance are visible
            // to both.
            _valsLookup = inLookup._valsLookup;
            _nonNullLookup = inLookup._nonNullLookup;
        }

       /**
        * Sets a value of arbitrary depth on a given multi-hierarchical field key. 
        * @param path   The fully qualified path for the field as defined in the backend data definition.
        * @param data   An object representing the data to set.
        */
        private void setValue(Path path, Object data)
        {
            // Walks every part but the last; each indexed part selects, creating when needed, the
            // map at that index in the list kept under the part's unindexed sub-path. Nested
            // values therefore sit in per-element maps keyed by their full unindexed path.
            int size = path.size();
            Map<String, Object> valsLookup = _valsLookup;

            // Marking this path as being non-null.
            String pathString = path.getUnindexedSpec(">");
            // Every assigned path is recorded, even when data is null, which hasChildValues and
            // isComponentNotNull rely on.
            _nonNullLookup.put(pathString, pathString);

            // null is stored as the Nil marker so an explicit null stays distinguishable from an
            // absent key.
            if ( data == null)
            {
                data = Nil.NIL;
            }

            for ( int ind = 0; ind < size -1; ind++)
            {
                if ( path.getIndex(ind) != null)
                {
                    int index = path.getIndex(ind).intValue();
                    Path subpath = path.getSubPath(ind);
                    List<Object> lst = (List)valsLookup.get( subpath.getUnindexedSpec( ">"));
                    if ( lst == null)
                    {
                        lst = new LinkedList<Object>();
                        valsLookup.put(subpath.getUnindexedSpec(">"), lst);
                    }

                    // Pads the list with fresh maps up to index, and the last one added continues
                    // the walk; e.g. an empty list and index 1 gets two maps, and the map at index
                    // 1 holds the rest of the path.
                    if ( index >= lst.size())
                    {
                        for ( int ind2 = lst.size(); ind2 <= index; ind2++)
                        {
                            valsLookup = new HashMap<String, Object>();
                            lst.add(ind2, valsLookup);
                        }
                    }
                    else
                    {
                        if ( lst.get( index) == null)
                        {
                            valsLookup = new HashMap<String, Object>();
                            lst.set(index, valsLookup);
                        }
                        else if ( lst.get(index) instanceof Map)
                        {
                            valsLookup = (Map<String, Object>)lst.get(index);
                        }
                        else
                        {
                            // A non-map value already in the slot is moved into a new map under
                            // the sub-path key, so deeper parts can be stored beside it.
                            valsLookup = new HashMap<String, Object>();
                            valsLookup.put(subpath.getUnindexedSpec(">"), lst.get(index));
                            lst.set(index, valsLookup);
                        }
                    }
                }
            }
            
            // Last part indexed: the value goes into the list stored under the full unindexed
            // path.
            if ( path.getIndex() != null)
            {
                int index = path.getIndex().intValue();
                List<Object> lst = (List)valsLookup.get( path.getUnindexedSpec( ">"));
                
                if ( lst == null)
                {       
                    if ( data instanceof List)
                    {
                        lst = (List<Object>)data;
                        valsLookup.put(path.getUnindexedSpec(">"), lst);
                    }
                    else
                    {
                        lst = new LinkedList<Object>();
                        valsLookup.put(path.getUnindexedSpec(">"), lst);
                        if (data != null)
                        {
                            lst.add( data);
                        }
                    }
                }
                else if ( index >= lst.size())
                {
                    // Gaps before index are filled with null; e.g. a list of size 1 and index 3
                    // gets null at 1 and 2 and the data at 3.
                    for ( int ind2 = lst.size(); ind2 < index; ind2++)
                    {
                        lst.add(ind2, null);
                    }
                    lst.add(index, data);
                }    
                else
                {
                    // An existing slot is overwritten in place.
                    lst.set(index, data);
                }
            }
            else
            {
                // Unindexed: replaces any previous value for the key, and a List passed here is
                // stored whole.
                valsLookup.put( path.getUnindexedSpec(">"), data);
            }
        }

        /**
         * Retrieves a value of arbitrary depth for a given multi-hierarchical field key.
         * If value retrieved is an array of values, then the result will be returned as a list.
         * @param path   The fully qualified path for the field as defined in the backend data definition.
         * @return   The object representing the value for this field or a list of values.
         */
        private Object getValue(Path path)
        {
            // Converts Nil markers back to null. A stored List comes back as a new LinkedList with
            // Nil entries turned into null, e.g. stored [x, Nil, null] returns [x, null, null];
            // other values are returned as stored.
            Object data = retrieveValue(path);
            if ( Nil.NIL.equals(data) )
            {
                return null;
            }
            if ( data instanceof List)
            {
                LinkedList<Object> list = new LinkedList<Object>();
                for ( int i=0; i < ((List<Object>)data).size(); i++)
                {
                    Object obj = ((List<Object>)data).get(i);
                    if ( !Nil.NIL.equals(obj))
                    {
                    	list.add(i, obj);
                    }
                    else
                    {
                    	list.add(i, null);
                   }
                }
                return list;
            }
            return data;
        }
        
       /**
        * Retrieves the object at the end of the given multi-hierarchical path.
        * The list returned will contain elements of proper ordering and
        * have null placement for elements that may become populated.
        * Nil values will be returned if they exist at the end of the path.
        * @param path   The fully qualified path for the field as defined in the backend data definition.
        * @return   The object representing the value for this field or a list of values.
        */
        private Object retrieveValue(Path path)
        {
            Map<String, Object> valsLookup = _valsLookup;
            int size = path.size();

            // Descends through indexed intermediate parts the same way setValue does, but stops at
            // a missing list, an index past its end or a Nil slot, then looks the final key up in
            // the deepest map reached. A slot that is not a map leaves the current map in use.
            for ( int ind = 0; ind < size -1; ind++)
            {
                if ( path.getIndex(ind) != null)
                {
                    int index = path.getIndex(ind).intValue();
                    Path subpath = path.getSubPath(ind);
                    List lst = (List)valsLookup.get( subpath.getUnindexedSpec( ">"));
                    if ((lst == null)|| (index >= lst.size()))
                    {
                        break;
                    }
                    else
                    {
                        Object obj = lst.get(index);
                        if ( Nil.NIL.equals( obj) )
                        {
                            break;
                        }
                        else if (  obj instanceof Map)
                        {
                            valsLookup = (Map)obj;
                        }
                    }
                }
            }

            Object retVal = null;
            // Last part indexed: reads the element from a List or an Object array, and when the
            // element is a per-element map takes the value stored under the full unindexed path;
            // an out-of-range index gives null.
            if ( path.getIndex() != null)
            {
                int index = path.getIndex().intValue();
                Object vals = valsLookup.get( path.getUnindexedSpec(">"));
                if ( vals != null)
                {
                    if ( vals instanceof List)
                    {
                        List lst = (List)valsLookup.get( path.getUnindexedSpec(">"));
                        if ((lst != null) && (index < lst.size()) )
                        {
                            retVal =  lst.get(index);
                            if ( retVal instanceof Map)
                            {
                                retVal = ((Map)retVal).get( path.getUnindexedSpec(">"));
                            }
                        }
                    }
                    else if ( vals instanceof Object[])
                    {
                        if (index < ((Object[])vals).length)
                        {
                            retVal = ((Object[])vals)[index];
                            if ( retVal instanceof Map)
                            {
                                retVal = ((Map)retVal).get( path.getUnindexedSpec(">"));
                            }
                        }
                    }
                }
            }
            else
            {
                retVal = valsLookup.get( path.getUnindexedSpec(">"));
            }
            return retVal;
        }

        /**
         * Checks to see if a given field path exists in the hashtable.  ie was specified by the client.
         * @param path The path to a given data element.
         * @return Returns true if the value exists at the given path.
         */
        private boolean containsValue(Path path)
        {
            // Nil is non-null here, so a field explicitly set to null counts as contained.
            Object data = retrieveValue(path);
            return data != null;
        }

        /**
         * Checks wether a component of path has a child with a value.
         * @param path A section of the fully qualified element path that may contain
         * sub-elements with values.
         * @return Returns true if any of the path elements contain a value
         */
        private boolean hasChildValues(String path)
        {
            boolean ret = false;
            // Linear scan over every recorded path that stops at the first key starting with the
            // given string; it is a plain string prefix test, so indexes never take part.
            Iterator<String> iter = _nonNullLookup.keySet().iterator();
            while( !ret && iter.hasNext()) {
                String key = iter.next();
                if (key.startsWith(path)) {
                    ret = true;
                }
            }
            return ret;
        }

        /**
         * Checks the non-null table to see if key exists.
         * @param key Key to check for.
         * @return Returns true if key exists in the hierarchical non-null table
         */
        private boolean isComponentNotNull(String key) {
            // True for any path ever passed to setValue, including one set with null data.
            return (_nonNullLookup.get( key) != null);
        }

        private int size()
        {
            // Counts top-level keys only; entries inside per-element maps are not included.
            return _valsLookup.size();
        }

        private boolean isEmpty()
        {
            return _valsLookup.isEmpty();
        }

        public String toString()
        {
            return _valsLookup.toString();
        }

        public byte[] serialize()
        throws IOException
        {
            // Writes the value table and then the assigned-path table; deserialize reads them back
            // in the same order.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream ostream = new ObjectOutputStream(baos);
            ostream.writeObject( _valsLookup);
            ostream.writeObject( _nonNullLookup);
            ostream.flush();
            return baos.toByteArray();
        }

        public void deserialize(byte[] payload)
        throws IOException, ClassNotFoundException
        {
            ByteArrayInputStream bais = new ByteArrayInputStream( payload);
            ObjectInputStream istream = new ObjectInputStream( bais);
            // Replaces both tables with the ones read, dropping any current contents.
            _valsLookup = (Map)istream.readObject();
            _nonNullLookup = (Map)istream.readObject();
        }

        /**
         * Object that represents a null object that is stored in the hashtable.
         */
        static private class Nil implements Serializable
        {
            /**
             * Single shared marker stored in place of null values.
             */
            static public Nil NIL = new Nil();
        }
    }
}
