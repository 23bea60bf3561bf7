/*
 * Builds a WicletDef from wiclet metadata XML through SAX callbacks. startDocument creates the
 * definition and the message-name set, and startElement dispatches on the qualified name to
 * helpers that add components, fields, globals and flags. Character data is kept only once a value
 * element has opened a buffer; endElement stores that text as a global default or an enumeration
 * value. Fields and notification flags attach to the most recent data or message element, so the
 * handler relies on document nesting order. A system wiclet forces security mode none on every
 * component.
 */
package net.rim.wica.ag.services.application.parser;

import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.namespace.QName;

import net.rim.wica.common.SecurityConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Basic SAX 2 content handler for wiclet definifitons (metadata).
 */

public class WicletContentHandler extends DefaultHandler
{
	
    /**
     * Created in startDocument and created again at each wiclet element, which discards anything
     * added before it.
     */
    private WicletDef _wicletDef;
    /**
     * The last data or message component started; field, mappedField and notification elements
     * attach to it.
     */
    private Component _currentComponent;
    /**
     * A TreeSet, so message names are kept sorted and a duplicate name is stored once.
     */
    private TreeSet _messages;
    private long _wicletId;
    /**
     * Position of the next field within the current component; reset to 0 for each component.
     */
    private int _fieldInd;
    /**
     * Name of the global whose nested value element, if any, supplies its default.
     */
    private String _curGlobalName = null;
    /**
     * Collects text of the current value element; it is replaced with an empty buffer at each
     * value start.
     */
    private StringBuffer _value;
    private Vector _enumVals;
    private String _currentEnumName;
    private HashMap _enumLookup = new HashMap();

    /**
     * When true, the secure attribute is ignored and components get no security.
     */
    private boolean _isSystem;

    public WicletContentHandler(long wicletId, boolean isSystem)
    {
    	_wicletId = wicletId;
    	_isSystem = isSystem;
    }
    
    /**
     * Returns null until startDocument has run.
     */
    public WicletDef getWiclet()
    {
    	return _wicletDef;
    }

    /**
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    @Override
    public void startDocument()
        throws SAXException
    {
                
    	// A fresh definition and set per document lets one handler parse several documents in
    	// turn.
    	_wicletDef = new WicletDef(_wicletId);
        _messages = new TreeSet();
        

    }

    /**
     * Receive notification of the end of a document.
     * 
     * <p>
     * Hands the collected message names to the wiclet definition.
     * </p>
     * 
     * @throws SAXException
     *             Any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.ContentHandler#endDocument()
     */
    @Override
    public void endDocument()
        throws SAXException
    {
       
        
        _currentComponent = null;
        _wicletDef.setMessages(_messages);
   }

    /**
     * Receive notification of the start of an element.
     * 
     * @param uri
     *            The Namespace URI, or the empty string if the element has no
     *            Namespace URI or if Namespace processing is not being
     *            performed.
     * @param localName
     *            The local name (without prefix), or the empty string if
     *            Namespace processing is not being performed.
     * @param qName
     *            The qualified name (with prefix), or the empty string if
     *            qualified names are not available.
     * @param attributes
     *            The attributes attached to the element. If there are no
     *            attributes, it shall be an empty Attributes object.
     * @throws SAXException
     *             Any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.ContentHandler#startElement(String,String,String,Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes)
        throws SAXException
    {
        // Names are compared to the qualified name, so a prefixed element such as "x:data" falls
        // to the final else branch.
        if ("wiclet".equals(qName))
        {
            handleWiclet(attributes);
        }
        else if ("data".equals(qName))
        {
            handleComponent(attributes);
        }
        else if ("message".equals(qName))
        {
            handleComponent(attributes);
            // A message is registered as a component and its name is also added to the sorted
            // message set.
            buildOrder(attributes);
        }
        else if ("field".equals(qName) || "mappedField".equals(qName))
        {
            // Needs a preceding data or message element, since _currentComponent is dereferenced.
            // Example: three fields under one message get orders 0, 1 and 2.
            handleField(attributes, _fieldInd++, _currentComponent.getName());
        }
        else if ("global".equals(qName))
        {
            handleGlobal(attributes, _wicletDef);
        }
        else if ("value".equals(qName))
        {
            _value = new StringBuffer();
        }
        else if ("enumeration".equals(qName))
        {
            _enumVals = new Vector();
            _currentEnumName = attributes.getValue("name");
            
        }
        else if ("notification".equals(qName))
        {
            handleNotifFlags(attributes);
        }
        else if ("property".equals(qName)) {
        	handleWicletProperties(attributes);
        }
        else
        {
            // Any unrecognised element clears the pending global, so a value nested under it is
            // not taken as that global's default.
            _curGlobalName = null;
        }
        
    }
    
    
    /**
     * Copies the five known attributes onto a new definition; other attributes are ignored.
     */
    private void handleWiclet(Attributes attributes)
    {
        int i;
        int size;
        String attrName;
        String value;
        
        if (attributes == null)
            return;
        
        _wicletDef = new WicletDef(_wicletId);
        
        for (i = 0, size = attributes.getLength(); i < size; i++)
        {
            attrName = attributes.getQName(i);
            value = attributes.getValue(i);
            
            if ("uri".equals(attrName))
            {
                _wicletDef.setUri(value);
            }
            else if ("vendor".equals(attrName))
            {
                _wicletDef.setVendor(value);
            }
            else if ("name".equals(attrName))
            {
                _wicletDef.setName(value);
            }
            else if ("version".equals(attrName))
            {
                _wicletDef.setVersion(value);
            }
            else if ("messageDelivery".equals(attrName))
            {
                _wicletDef.setDeliveryType(value);
            }
        }
    }
    

    private void handleComponent(Attributes attributes)
    {
        int i;
        int size;
        String attrName;
        String value;
        
        if (attributes == null)
            return;
        
        // System wiclets get mode none. Otherwise secure="true" gives encrypted, any other secure
        // value gives authenticated, and an absent attribute leaves the Component default.
        _currentComponent = new Component();
        // system wiclets always get no security
        if (_isSystem)
        {
        	_currentComponent.setSecurityMode(SecurityConstants.SECURITY_MODE_NONE);
        }
        
        _fieldInd = 0;
        
        for (i = 0, size = attributes.getLength(); i < size; i++)
        {
            attrName = attributes.getQName(i);
            value = attributes.getValue(i);
            
            if ("name".equals(attrName))
            {
                _currentComponent.setName(value);
            }
            else if ("prototype".equals(attrName))
            {
                _currentComponent.setPrototype(value);
            }
            else if ("secure".equals(attrName) && !_isSystem)
            {
            	_currentComponent.setSecurityMode( "true".equals(value) ? SecurityConstants.SECURITY_MODE_ENCRYPTED : SecurityConstants.SECURITY_MODE_AUTHENTICATED );
            }
        }
        
        // Registered immediately, so fields added later through _currentComponent still reach the
        // definition.
        _wicletDef.setComponent(_currentComponent);
        
    }
    
    
    private void handleField(Attributes attributes, int fieldInd, String parentCmpName)
    {
        if (attributes == null)
            return;
        
        String value;
        
        Field field = new Field();
        
        field.setParentCmpName(parentCmpName);
        
        field.setOrder(fieldInd);
        
        field.setName(attributes.getValue("name"));
        
        value = attributes.getValue("array");
        // Boolean.valueOf yields false for a missing attribute and true for "true" in any letter
        // case.
        field.setArray(Boolean.valueOf(value));

        field.setDefaultValue(attributes.getValue("default")); 
       
        value = attributes.getValue("type");
        // The type is interpreted against a QName with an empty namespace and the field's own
        // name.
        field.setTypeFromWica(value, new QName("", field.getName()));
        field.setCmpName(attributes.getValue("component"));  
       
        field.setMapping(attributes.getValue("mapping"));  
        
        value = attributes.getValue("clientOnly");
        // A single clientOnly="true" field turns on unspecified-field support for the whole
        // wiclet.
        if ("true".equals(value))
        {
        	_wicletDef.setSupportUnspecifiedFields(true);
        }
        
        // The field is dropped when there is no current component or it has no field list.
        if ((_currentComponent != null) && (_currentComponent.getFields() != null))
        {
            _currentComponent.addField(field);
        }
        
        
    }
    

    /**
     * A missing type defaults to "string". Type "data" adds a component global; "enumeration" adds
     * an enum global whose values come from a later enumeration element; any other type adds a
     * simple global. For enumeration and simple globals, a non-empty default attribute is also
     * stored.
     */
    private void handleGlobal(Attributes attributes, WicletDef wicDef)
    {
        if (attributes == null)
        {
            return;
        }
        String type = attributes.getValue("type");
        String name;
        String array;
        if (type == null)
        {
            type = "string";
        }        
        name = attributes.getValue("name");
        // Set before the branches, so a value element nested in this global can still supply its
        // default in endElement.
        this._curGlobalName = name;
     
        if ("data".equals(type))
        {
        	
        	                 
            wicDef.addComponentGlobal(attributes.getValue("name"),
                attributes.getValue("component"));
        }
        else if ("enumeration".equals(type))
        {
           
            //enumerations are set via add enum val
            wicDef.addEnumGlobal(_curGlobalName, attributes.getValue("component"));
            String defVal = attributes.getValue("default");
            if (defVal != null && !"".equals(defVal))
            {
            	
                wicDef.addGlobalWithDefaultValue(name, defVal);
            }

        }
        else
        {
            //simple globals of the given type
          
            wicDef.addSimpleGlobal(_curGlobalName, type);
            String defVal = attributes.getValue("default");
            if (defVal != null && !"".equals(defVal))
            {
               
                wicDef.addGlobalWithDefaultValue(name, defVal);
            }
        }
        // Only the exact string "true" marks the global as an array.
        array = attributes.getValue("array");
        if ("true".equals(array))
        {
          
            wicDef.addGlobalArray(this._curGlobalName);
        }
    }
    

    /**
     * Missing attributes give false for both flags; a current component must already exist.
     */
    private void handleNotifFlags(Attributes attributes)
    {
        String val = attributes.getValue("backgroundProcessing");
        _currentComponent.setIsSilent("true".equals(val));
        val = attributes.getValue("keepLast");
        _currentComponent.setIsKeepLast("true".equals(val));
    }

    private void buildOrder(Attributes attributes) 
    {
        if (attributes == null)
            return;
        
        _messages.add(attributes.getValue("name"));
    }
    
    private void handleWicletProperties(Attributes attributes)
    {
    	// Only the exact string "true" enables support; any other value leaves the setting
    	// unchanged.
    	String val = attributes.getValue("unspecifiedFields");
    	if ("true".equals(val))
    	{
    		_wicletDef.setSupportUnspecifiedFields(true);
    	}
    }
    

    /**
     * @see org.xml.sax.ContentHandler#endElement(String,String,String)
     */
    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        // A pending global takes precedence over an open enumeration. After its first value is
        // stored the name is cleared, so any later value in the same global is not stored as a
        // default.
        if ("value".equals(qName) && (_curGlobalName != null) && (_value != null))
        {
            _wicletDef.addGlobalWithDefaultValue(_curGlobalName, _value.toString());
            _curGlobalName = null;
           
        }
        else if ("value".equals(qName) && (_currentEnumName != null) && (_value != null))
        {
            // Values accumulate in document order until the enumeration closes.
            _enumVals.add(_value.toString());
            
        }
        else if ("global".equals(qName))
        {
             _curGlobalName = null;
        }
        else if ("enumeration".equals(qName))
        {
            // The collected list is handed over as one unit, and both enumeration fields are then
            // cleared for the next enumeration.
            _wicletDef.addEnumVal(_currentEnumName, _enumVals);
            _currentEnumName = null;
            _enumVals= null;
        }
    }

    /**
     * @see org.xml.sax.ContentHandler#characters(char[],int,int)
     */
    @Override
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        // SAX may deliver one text run in several calls, so each chunk is appended rather than
        // replacing the buffer.
        if (this._value != null)
        {
            _value.append(ch, start, length);
        }
    }

    /**
     * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[],int,int)
     */
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException
    {
        // Whitespace is kept in the value, the same as ordinary characters.
        if (_value != null)
        {
            _value.append(ch, start, length);
        }
    }
}
