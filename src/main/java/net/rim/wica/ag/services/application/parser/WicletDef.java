/*
 * Holds the parsed model of one wiclet: its metadata, components keyed by name, globals, outbound
 * message IDs, per-message type mappings and enum value lists. A loader fills it through the
 * setters and add methods, then calls doPostprocessing once every component is registered. That
 * pass adds the built-in data components, flattens prototype chains, aliases component globals,
 * rewires dotted field mappings to components and fills missing defaults. Message IDs and
 * type-mapping IDs come from two counters that both start at 1. The static default-value helpers
 * read a finished definition together with an Annotation.
 */
package net.rim.wica.ag.services.application.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.application.MappingLoadException;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.application.parser.builtindata.componentdefn.CompDefUtil;
import net.rim.wica.common.builtindata.componentEnums.StdComponentEnumCollection;
import net.rim.wica.common.builtindata.componentdefn.AddressCompDef;
import net.rim.wica.common.builtindata.componentdefn.AttendeeCompDef;
import net.rim.wica.common.builtindata.componentdefn.ContactCompDef;
import net.rim.wica.common.builtindata.componentdefn.DataComponentDefinition;
import net.rim.wica.common.builtindata.componentdefn.DeviceInfoCompDef;
import net.rim.wica.common.builtindata.componentdefn.EmailCompDef;
import net.rim.wica.common.builtindata.componentdefn.EventCompDef;
import net.rim.wica.common.builtindata.componentdefn.MemoCompDef;
import net.rim.wica.common.builtindata.componentdefn.RepeatRuleCompDef;
import net.rim.wica.common.builtindata.componentdefn.TaskCompDef;

public class WicletDef
{

	// Reports whether reliable or best effort message delivery must be used
	static final String WICLET_DELIVERY_RELIABLE    = "reliable";
	static final String WICLET_DELIVERY_BEST_EFFORT = "bestEffort";
	
	private String _uri;					// globaly qualified wiclet URI
	private String _name;					// wiclet name
	private String _vendor;					// wiclet vendor name
	private String _version;				// wiclet version, such as 0.9 beta

	/**
	 * Holds 1 for "reliable", 2 for "bestEffort" and 0 for any other string given to
	 * setDeliveryType.
	 */
	private int _deliveryType;				// reliable or best-effort

    /** collection of all components in this wiclet.
     * name-to-Component map used to easily locate components by their fully qualified name */
	private HashMap _components = new HashMap();

    /** names of globals mapped to their default values */
	private HashMap _globals    = new HashMap();
	/**
	 * Only used here as context for the MappingLoadException raised by getMessageId.
	 */
	private long _wicletId; // Wiclet ID

	// messages table maps outbound message names to their IDs
	protected Map<String, Integer> _msgIdsTbl = new HashMap<String, Integer>();

	// next msg ID - first message will have ID 1
	private int _nextMsgId = 1;

	/** flag to indicate of undefined fields from device should be supported or ignored. */
	private boolean _supportUnspecifiedFields;

	// used to maintain bindings between global components and components those globals refer to
	private HashMap _globalToCmp = new HashMap();
	
	// used to maintain bindings between globals and the names of the enums they refer to
	private HashMap _globalToEnum = new HashMap();

	// used to identify which global vars are arrays
	private HashMap _globalArrays = new HashMap();

	// used to maintain mapping between associated message and the list of type mappings
	// with their corresponding bindings
	private HashMap _tpmLookup = new HashMap();

	// used to maintain simple global data type on the basis of global name and value pairs
	private HashMap _simpleGlobals = new HashMap();

	/**
	 * This stores pairs of form component/prototype
	 * where component is a component name and prototype is the name of the component it was prototyped from.
	 * For instance, for the following components
	 * <comp name="Response" prototype="">
	 * <field name="timestamp" type="string" />
     * </comp><comp name="InfoResponse" prototype="Response">
     * <field name="message" type="string" />
     * </comp>
	 * the InfoResponse message will be mapped to its prototype Response
	 */
	private HashMap _msgPrototypeLookup = new HashMap();

	// identifies sequential numbers for all tpm objects
	private int _tpmId = 1;
	
	/**
	 * Enum name to its ordered value strings; built-in enumerations are stored under the
	 * referencing field's component name.
	 */
	private HashMap<String, List<String>> _enumLookup = new HashMap<String, List<String>>();

	public WicletDef( long id )
	{
		_wicletId = id;
	}

	public String getUri()
	{
		return _uri;
	}

	public void setUri( String newUri )
	{
		_uri = newUri;
	}

	public String getName()
	{
		return _name;
	}

	public void setName( String newName )
	{
		_name = newName;
	}

	public String getVendor()
	{
		return _vendor;
	}

	public void setVendor( String newVendor )
	{
		_vendor = newVendor;
	}

	public String getVersion()
	{
		return _version;
	}

	public void setVersion( String newVersion )
	{
		_version = newVersion;
	}

	public int getDeliveryType()
	{
		return _deliveryType;
	}

	public void setDeliveryType( String newMessaging )
	{
		// Starts from 0 so an unrecognised value such as "none" yields 0. A null argument throws
		// NullPointerException at the equals call.
		_deliveryType = 0;
		if ( newMessaging.equals( WICLET_DELIVERY_RELIABLE ) )
		{
			_deliveryType = 1;
		}
		else if ( newMessaging.equals( WICLET_DELIVERY_BEST_EFFORT ) )
		{
			_deliveryType = 2;
		}
	}

	public void setWicletId( long id )
	{
		_wicletId = id;
	}

	public HashMap getComponents()
	{
		// Returns the live map, so callers see later changes, including aliases added by
		// resolveGlobals.
		return _components;
	}

	public void setComponent( Component comp )
	{
		// A later component with the same name replaces the earlier entry.
		_components.put( comp.getName(), comp );
	}

    public Component getComponent( String name )
	{
		return ( Component ) _components.get( name ); 
	}
	
	public String lookupMsgPrototype( String msgName )
	{
		// Filled only by addPrototypeFieldsIfAny, so this returns null before doPostprocessing or
		// for a component without a resolved prototype.
		return ( String ) _msgPrototypeLookup.get( msgName ); 
	}	

	/**
	 * Sets outbound messages and allocates IDs for them.
	 * @param msgs a collection of message names
	 */ 
	public void setMessages(TreeSet<String> msgs)
	{
		// An empty set leaves the current table untouched. IDs follow the TreeSet's sorted order
		// and continue from _nextMsgId, which is never reset; e.g. {"b","a"} on a fresh object
		// gives a=1, b=2 and leaves the counter at 3. The capacity of size plus half keeps the map
		// from resizing while it is filled.
		int size = msgs.size();
		if (size > 0) {
			_msgIdsTbl = new HashMap<String, Integer>(size + ( size >> 1));
			Iterator<String> it = msgs.iterator();
			while (it.hasNext()) {
				_msgIdsTbl.put(it.next(), new Integer(_nextMsgId++));
			}
		}
	}
	
	/**
	 * Sets outbound messages
	 * @param msgs table with messages as keys and their IDs as values
	 */   
	void setMessages(Map<String, Integer> msgs)
	{
		// Replaces the table as given, without touching _nextMsgId.
		_msgIdsTbl = msgs;
	}

	void addGlobalWithDefaultValue( String name, String val )
	{
		_globals.put( name, val );
	}

	/**
	 * A special global variable can represent all data declared as simple.
	 * I.e. for the following mapping
	 * <global name="title" type="string"/>
	 * all data specified as internal string component will be routed to this var. 
	 * @param name - WICA name for the global
	 * @param type - Data type
	 */
	void addSimpleGlobal( String name, String type )
	{
		_simpleGlobals.put( name, type );
	}

	String getSimpleGlobalType( String name )
	{
		return ( String ) _simpleGlobals.get( name );
	}

	/**
	 * Retrieves an identifier corresponding to outbound message name specified.
	 * @param msgName an unique name of the message associated with the wiclet 
	 * @return an identifier of the outbound message specified.
	 * @throws AGException if the name of the message is not found in outbound message table.
	 */
	int getMessageId(String msgName) throws AGException
	{
		// Covers both a table set to null and a name that was never registered.
		if (_msgIdsTbl == null || _msgIdsTbl.get(msgName) == null) {
			// quite impossible situation: _wicletLoader class is out of sync with the retrieved list of messages
			throw new MappingLoadException(ErrorCode.MAPPING_LOAD_MSG_SYNC_ERROR, msgName, this._wicletId);
		}
		return _msgIdsTbl.get(msgName).intValue();
	}
	
	public Iterator getMessages()
	{
		// Iterates the live key set, so the order follows the HashMap, not the order in which IDs
		// were assigned.
		return _msgIdsTbl.keySet().iterator();
	}
	
	/**
	 * Allocates identifier for a message name.
	 * @return an identifier of the outbound message specified.
	 */
	int allocateNextMessageId() {
		// Shares the counter with setMessages(TreeSet), so IDs from both paths never collide
		// within one object.
		return _nextMsgId++;
	}

    /**
     * Walks the collection of components and resolves any prototype
     * references.
     */
    public void resolvePrototypes()
    {
        // Each component is visited once, but a prototype may be resolved earlier through
        // recursion. Clearing its prototype pointer then keeps it from being prefixed twice.
        Iterator iter = _components.values().iterator();
        
        // Walk the list of components to process any prototypes.
        while ( iter.hasNext() ) {
            Component cmp = (Component)iter.next();
            addPrototypeFieldsIfAny(cmp);
        }
    }    

    /**
     * Drills down into a Component to find get at it's prototype. If
     * it has one, pre-pend the fields from the prototype.
     * @param targetCmp the Component object that is being addressed.
     */
    private void addPrototypeFieldsIfAny( Component targetCmp )
    {
        // Attempt to get the actual prototype-component.
        String prototype = targetCmp.getPrototype();
        // A prototype name that matches no component leaves the target unchanged and its prototype
        // still set. This method also runs before resolveGlobals, so a global alias is not yet
        // available as a prototype name.
        if ( prototype != null ) {
            Component protCmp = ( Component ) _components.get( prototype ); 
            if ( protCmp != null ) {
                // If the prototype has a prototype of it's own, we have to resolve
                // that prior to prefixing the fields.
                addPrototypeFieldsIfAny( protCmp );
                // Prefix the prototype fields.
                targetCmp.prefixFields( protCmp.getOrderedFields() );
                // Associate this message with prototype to have the same element name.
                _msgPrototypeLookup.put( targetCmp.getName(), prototype );
                // We are done prototyping this component. Clear out the pointer.
                targetCmp.setPrototype( null );
            }
        }
    }
    
    /**
     * Registers a global component in the global-to-component map
     * @param globalName global component name
     * @param cmpName name of the component this global refers to
     */
    public void addComponentGlobal(String globalName, String cmpName)
    {
    	// Only records the binding. The component itself becomes reachable under the global name
    	// in resolveGlobals.
    	_globalToCmp.put(globalName, cmpName);
    }
    
    /**
     * Registers a data source declaration in the global-to-enum map
     * @param globalName data source name
     * @param enumName name of the enum definition the specified source refers to.
     */
    public void addEnumGlobal(String globalName, String enumName)
    {
    	_globalToEnum.put(globalName, enumName);
    }
    
    /**
     * Registers a global variable as an array
     * @param globalName
     */
    public void addGlobalArray(String globalName) {
    	// The map is used as a set; only the presence of a key matters.
    	_globalArrays.put(globalName, globalName);
    }
    
    /**
     * Used to determine if global component is an array
	 * @param globalName a global or an enum variable name
	 * @return true if the specified global variable is an array
     */
    public boolean isArray(String globalName) {
    	return _globalArrays.get(globalName) != null;
    }
    
    /**
     * Maps enum/global field name to enum name
     * @param globalName a global variable name
     * @return enum name
     */
    public String getEnumName(String globalName) {
    	return (String) _globalToEnum.get(globalName);
    }
        
    /**
     * Examines global-to-component maps and resolves component-level globals those needs to be resolved
     */
    public void resolveGlobals()
    {
    	// Stores the same Component object under the global name, so getComponent(globalName)
    	// returns it. Bindings to unknown components are skipped silently. Later walks over
    	// _components.values() see such a component once per name.
    	Iterator iter = _globalToCmp.keySet().iterator();
        while ( iter.hasNext() ) {
            String globalName = (String)iter.next();
            String cmpName = (String) _globalToCmp.get(globalName);
            Component cmp = (Component) _components.get(cmpName);
            if (cmp != null) {
            	_components.put(globalName, cmp);
            }
        }
    }
    
    /**
     * Fills only fields whose default is null or empty and that have a binding path. A global's
     * default wins. Otherwise the path is split at its first dot, e.g. "Order.total" reads field
     * total of component Order. A path without a dot, or with a leading dot, gives null, which
     * then overwrites an empty-string default.
     */
    public void resolveDefValuesForMappedFields() {
    	Iterator iter = _components.values().iterator();
	   
	    // Walk the list of components to resolve default values of mapped fields.
	    while ( iter.hasNext() ) {
	        Component cmp = (Component)iter.next();
	        Iterator fldIter = cmp.getFields().values().iterator();
	        while (fldIter.hasNext()) {
	            Field fld = (Field)fldIter.next();
	            // if default value is present do not perform a lookup
	            if (fld.getDefaultValue() == null || "".equals(fld.getDefaultValue())) {
					String mapping = fld.getBindingPath();
	            	String val = null;
	            	if (mapping != null) {
						if (_globals.get(mapping) != null) {
							val = (String) _globals.get(mapping);
						} else {
							// Only the first dot splits, so in "A.b.c" the field name looked up is
							// "b.c".
							String dataCmp = mapping;
							String dataFld = null;
							// breaking mapping to WICA level components
							int index = dataCmp.indexOf('.');
							if (index > 0 ) {
								dataCmp = mapping.substring(0, index);
								dataFld = mapping.substring(index+1);
								val = getFieldDefaultValue(dataCmp, dataFld);
							}
						}
	            		// A value found here may itself be empty or null when the referenced field
	            		// has no default.
	            		fld.setDefaultValue(val);
	            	}
	            }
	        }
	    }
    }
    
    private String getFieldDefaultValue(String cmpName, String fldName) {
    	// Returns null when the component or field is unknown, or the field's own default, which
    	// may also be null.
    	String val = null;
		Component cmp = (Component) _components.get(cmpName);
		if (cmp != null) {
			Field fld = cmp.getField(fldName);
			if (fld != null) {
				val = fld.getDefaultValue();
			}
		}
		return val;
    }
        
    /**
     * Performs a set of actions those doing a final processing after components are loaded: checks the following:
     * 1) Prototype assumes some preliminary settings of its parent that will be inherited.
     * 2) Handles component-level globals. Need to make sure that components these variables refers to 
     * are already defined in the wiclet definition prior to perform a resolve.
     * 3) Checks whether field mappings point to components and updates the fields accordingly.
     * 4) Resolves default values for mapped fields. Need to be performed after complete component hierarchy is loaded
     * @throws MappingLoadException 
     */
	public void doPostprocessing() throws MappingLoadException {
		// Order matters. Built-ins go first so prototypes, globals and mappings can refer to them.
		// Prototype fields must be prefixed before mappings are checked. Defaults are resolved
		// last, after the component hierarchy is final.
		addBuiltins();
		resolvePrototypes();
		resolveGlobals();
		checkForComponents();
		resolveDefValuesForMappedFields();
	}
	

	/**
	 * Add built-in data components into wiclet definition
	 */
	private void addBuiltins()
	{
		// Each built-in is put under its own name, replacing any loaded component that has the
		// same name.
		AddressCompDef addrCompDef = AddressCompDef.getInstance();
		this.addDataComponent(addrCompDef);

		AttendeeCompDef attendeeCompDef = AttendeeCompDef.getInstance();
		this.addDataComponent(attendeeCompDef);

		ContactCompDef contactCompDef = ContactCompDef.getInstance();
		this.addDataComponent(contactCompDef);

		DeviceInfoCompDef deviceInfoCompDef = DeviceInfoCompDef.getInstance();
		this.addDataComponent(deviceInfoCompDef);

		EmailCompDef emailCompDef = EmailCompDef.getInstance();
		this.addDataComponent(emailCompDef);

		EventCompDef eventCompDef = EventCompDef.getInstance();
		this.addDataComponent(eventCompDef);

		MemoCompDef memoCompDef = MemoCompDef.getInstance();
		this.addDataComponent(memoCompDef);
		
		RepeatRuleCompDef repeatRuleDef = RepeatRuleCompDef.getInstance();
		this.addDataComponent(repeatRuleDef);

		TaskCompDef toDoCompDef = TaskCompDef.getInstance();
		this.addDataComponent(toDoCompDef);
	}

	/**
	 * Adds data component object into the wiclet definition stored in
	 * the _components map
	 * @param def data component definition
	 */
	private void addDataComponent(DataComponentDefinition def)
	{
		// Builds a Component whose fields mirror the definition's field arrays by index, so
		// getFieldNames, getFieldType and getFieldReferenceType must agree on position.
		Component dataComp = new Component();

		// component name
		String compName = def.getComponentName();
		dataComp.setName(compName);

		int fldCnt = def.getNumFields();
		String[] fldNames = def.getFieldNames();

		for (int i = 0; i < fldCnt; i++) {
			Field f = new Field();

			// field name
			String fieldName = fldNames[i];
			f.setName(fieldName);

			// field type; the low 15 bits hold the type code
			String typeName;
			// The low 15 bits select the type name and bit 0x8000 marks an array; e.g. 0x8001
			// becomes an integer array. Codes not listed fall back to "string".
			int fldType = def.getFieldType(i);
			switch (fldType & 0x7fff)
			{
			case 0:
				typeName = "boolean";
				break;
			case 8:
				typeName = "long";
				break;
			case 4:
				typeName = "date";
				break;
			case 2:
				typeName = "decimal";
				break;
			case 6:
				typeName = "data";
				break;
			case 1:
				typeName = "integer";
				break;
			case 5:
				typeName = "enumeration";
				break;
			case 10:
				typeName = "binary";
				break;
			default:
				typeName = "string";
				break;
			}
			f.setTypeFromWica(typeName, new QName("", fieldName));

			// determine if the field is an array
			boolean isArray = (fldType & 0x8000) > 0;
			f.setArray(isArray);

			// order is important, so don't change it
			f.setOrder(i);

			// WICA-specific namespace
			f.setqName(new QName("http://platform.example/wica/builtins", fieldName));

			// A reference type of -1 means the field refers to no standard component, and its
			// component name is set to the empty string.
			int refType = def.getFieldReferenceType(i);

			// this is something you can get either from XML spec of
			// built-ins or from annotation defn.
			f.setCmpName(refType == -1 ? "" : CompDefUtil.stdCompID2Name(refType));		

			dataComp.addField(f);

			// Enumeration fields also register their value list, fetched by the same reference
			// type and stored under the field's component name, so getEnumVals can find it by that
			// name.
			if (f.isEnumeration())
			{
				// get the vector of string values for this enum
				StdComponentEnumCollection stdCol = StdComponentEnumCollection.getInstance();
				String[] enums = stdCol.getEnum(refType);
				ArrayList<String> vec = new ArrayList<String>(enums.length);
				for (int ind = 0; ind < enums.length; ind++)
				{
					vec.add(enums[ind]);
				}
				addEnumVal(f.getCmpName(), vec);
			}
		}

		this._components.put(dataComp.getName(), dataComp);
	}

	public static String getDefaultValue(QName elName, TypeMapping parentTp,
		Annotation an,
		WicletDef wicDef,
		String fldName,
		QName msgQname,
		String tns)
	throws AGException
	{
	    // Stays "" when no matching component or field is found, which differs from the null
	    // returned when a default lookup itself finds nothing.
	    String rc = "";

	    Component anCmp = null;
	    
	    // The component is looked up first by the parent type mapping's element name, then by its
	    // element type, and finally as the message named by msgQname.
	    if (parentTp != null) {
	    	anCmp = an.getComponentByQName(parentTp.getElementName());
	    	if (anCmp == null)
	    	{
	    		// additional attempt to find out component by name of its superset
	        	anCmp = an.getComponentByQName(parentTp.getElementType());
	    	}
	    }
		
		if (anCmp == null && msgQname != null)
		{
			anCmp = an.getMessageByQName(msgQname);
		}
		
		Field fld = null;
		if (anCmp != null) {
			// The element name is cleaned first. If no field matches, it is retried in the tns
			// namespace, covering fields declared without their target namespace.
			QName fldQName = ParserUtil.cleanName(elName);
			fld = anCmp.getFieldByWSDLname(fldQName);
			if (fld == null)
			{
				// additional attempt to fix namespace
				QName newName = new QName (tns, fldQName.getLocalPart());
				fld = anCmp.getFieldByWSDLname(newName);
			}
			// A field name given by the caller takes precedence. Otherwise the first match fixes
			// it, and the recursive calls reuse it.
			if (fld != null && fldName == null) {
				fldName = fld.getName();
			}
		}
		
		if (fld != null) {
			rc = getDefaultValueByWicletName(wicDef, anCmp.getName(), fldName);
			// field may not contain any default!
			// search for the field among immediate declared fields of the parent component
			if (rc == null) {
				// recursive call
				if (parentTp != null && parentTp.getParent() != null) {
					// Moves up to the parent type mapping with the same element and field name
					// until a default is found or the chain ends.
					rc = getDefaultValue(elName, parentTp.getParent(), an, wicDef, fldName, msgQname, tns);
				} else if (msgQname != null && an.getMessageByQName(msgQname) != null) {
					// may be it is a message after all ?
					String wicaName = an.getMessageByQName(msgQname).getName();
					// Used when no parent chain remains. The message's WICA name is used in place
					// of the component found above.
					rc = getDefaultValueByWicletName(wicDef, wicaName, fldName);
				}
			}
		}
		
		return rc;
	}

	/**
	 * The method allows to get a default value for WICA components specified by names,
	 * not by qualified names.   
	 * @param cmpName
	 * @param fldName
	 */
	public static String getDefaultValueByWicletName(WicletDef wicDef, String cmpName, String fldName)
	{
	    // Three outcomes: null when the component is unknown, "" when it exists but lacks the
	    // field, or the field's default, which may itself be null. Callers treat null as the
	    // signal to keep searching.
	    String rc = null;
		
	    Component cmp = wicDef.getComponent(cmpName);
	    if (cmp != null) {
	    	rc = "";
		    Field fld = cmp.getField(fldName);
		    if (fld != null) {
		    	rc = fld.getDefaultValue();
		    }
	    }
	    
	    return rc;
	}

	/**
	 * Stores type mappings for message specially for later use.
	 * @param name message associated component name 
	 * @param tpms list of type mappings for elements of the message
	 */
	public void addTpmForMsg( String name, List tpms )
	{
		// Replaces any list stored earlier under the same message name.
		_tpmLookup.put( name, tpms ); 
	}
	
	/**
	 * Gets a list of type mappings for outbound message.
	 * @param name name of the outbound message
	 * @return list of type mapping for elements of this outbound message
	 */
	public List<TypeMapping> getTpmForMsg( String name )
	{
		return ( List ) _tpmLookup.get( name ); 
	}
	
	
	/**
	 * Allocates new ID for current type mapping object
	 * @return Type mapping ID
	 */
	public int getNextTpmId()
	{
		// The first ID handed out is 1. Each call consumes one, so IDs stay unique per definition.
		return _tpmId++;
	}
	
	/**
	 * Only non-component fields with a binding path are examined. A path that resolves fully to a
	 * component turns the field into a "data" field referring to that component. A path with at
	 * least two dots has its prefix resolved and is rewritten as component.lastField. For example,
	 * "Order.customer.name", where Order's field customer refers to Customer, becomes
	 * "Customer.name".
	 */
	private void checkForComponents() throws MappingLoadException
	{
		Iterator iter = _components.values().iterator();
		while (iter.hasNext()) {
			Component cmp = (Component) iter.next();
			Iterator fIter = cmp.getOrderedFields();
			while (fIter.hasNext()) {
				Field fld = (Field) fIter.next();
				if (!fld.isComponent() && fld.getBindingPath() != null) {
					String mapping = fld.getBindingPath();
					if (mapping != null) {
						Component mappedCmp = resolveMappingToComponent(mapping);
						if (mappedCmp != null) {
							fld.setCmpName(mappedCmp.getName());
							fld.setTypeFromWica("data", new QName("", mapping));
						}
					}
					// The check is true only when there are at least two dots, because the first
					// and last dot positions then differ.
					if (mapping  != null && mapping.indexOf(".") < mapping.lastIndexOf(".")) {
						Component mappedCmp = resolveMappingToComponent(mapping.substring(0,mapping.lastIndexOf(".")));
						if (mappedCmp != null) {
							fld.setCmpName(mappedCmp.getName());
							fld.setMapping(mappedCmp.getName() + "." + mapping.substring(mapping.lastIndexOf(".") + 1));
						}
					}
				}
			}
		}
	}
	
	
	private Component resolveMappingToComponent(String mapping) throws MappingLoadException
	{
		// Each pass replaces the leading component.field pair with the field's referenced
		// component name. It stops once no dot remains past the first character. The result is
		// null when the chain ends in null or in a name with no registered component.
		while (mapping != null && mapping.indexOf(".") > 0  ) {
			mapping = getNestedCmp(mapping);
		}
		return (mapping == null) ? null : (Component) _components.get(mapping);
	}
	
	private String getNestedCmp(String mapping) throws MappingLoadException
	{
		// For "A.b.c", cmpName is "A", fieldName is "b", and the result is b's component name
		// followed by ".c". For "A.b" the result is just b's component name.
		int ind1 = mapping.indexOf(".");
		String temp = mapping.substring(ind1 + 1);
		int ind2 = temp.indexOf(".");
		String ret = null;
		String cmpName = mapping.substring(0, ind1);
		String fieldName = (ind2 > 0) ?  temp.substring(0, ind2) : temp;
		Component cmp = (Component) _components.get(cmpName);
		Field fld= (cmp == null) ? null : cmp.getField(fieldName);

		// A MappingLoadException naming the field and component stops postprocessing. The check
		// covers unknown components and fields missing from the component found.
		if (fld ==  null) {
			// this is a synchronization error, which may occur if  WicletDef contains references to
			// components not placed in the 'component list'
			throw new MappingLoadException(fieldName, cmpName);
		}

		ret = fld.getCmpName();
		if (ind2 > 0) {
			ret += "." + temp.substring(ind2 + 1); 
		}
		return ret;
	}
	
	/**
	 * Stores list of enum attributes into enum lookup map
	 * @param name name of the enum object
	 * @param vals list of enum attributes
	 */
	public void addEnumVal(String name, List<String> vals)
	{
		// Replaces any earlier list under the same name. The list is stored as given, not copied
		// here.
		_enumLookup.put(name, vals);
	}
	
	public List<String> getEnumVals(String name)
	{
		// Returns null for a name never registered.
		return _enumLookup.get(name);
	}
	
	public void setSupportUnspecifiedFields(boolean val)
	{
		// Only stored here; the flag is read back by supportUnspecifiedFields.
		this._supportUnspecifiedFields = val;
	}
	
	public boolean supportUnspecifiedFields()
	{
		return this._supportUnspecifiedFields;
	}
}
