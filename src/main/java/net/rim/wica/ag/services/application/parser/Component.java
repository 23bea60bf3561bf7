/*
 * Holds the mapping for one annotated component: its wiclet name, mapping type, WSDL QName,
 * optional extension base and its fields. Fields are indexed three ways at once, by wiclet name,
 * by WSDL QName and in insertion order, and addField keeps the three in step. The binding-path
 * lookup is the map the parser fills while reading the component's fields, so its contents can
 * still change after setMapLookup.
 */
package net.rim.wica.ag.services.application.parser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

import net.rim.wica.common.SecurityConstants;

public class Component {
    public static final String PART = "part";
    public static final String MESSAGE = "message";
    public static final String COMPONENT = "";
    
    private String _name;
    private String _type;
    private QName _qName;    

    private boolean _isKeepLast;
    private boolean _isSilent;

    private HashMap _fields = new HashMap();
    private HashMap _fieldsByWSDLname = new HashMap();
    private Vector _orderedFields = new Vector();
    private String _prototype;
    
    /** Extension the Qname extends **/
    private QName _baseName;
    
    private int _securityMode = SecurityConstants.SECURITY_MODE_AUTHENTICATED;
    
    private int _orderCount = 0;
  
    /** HashMap wicletXpath-to-WSDLXpath lookup */ 
    private HashMap _bindingPathLookup; 

    public String getName() {
        return _name;
    }

    public void setName(String newName) {
        _name = newName;
    }

    public HashMap getFields() {
        return _fields;
    }

    public QName getQName() {
        return _qName;
    }

    public void setQName(QName qName) {
        this._qName = qName;
    }

    /**
     * A repeated name or QName replaces the map entry while the ordered list keeps both, so the
     * list can grow longer than the maps.
     */
    public void addField(Field field) {
        _fields.put(field.getName(), field);
        _fieldsByWSDLname.put(field.getqName(), field);
        _orderedFields.add(field);
        _orderCount++;
    }

    public Field getField(String name) {
        return (Field) _fields.get(name);
    }

    public Field getFieldByWSDLname(QName name) {
        return (Field) _fieldsByWSDLname.get(name);
    }

    public Iterator<Field> getOrderedFields() {
        return _orderedFields.iterator();
    }
    
    /**
     * Rebuilds all three indexes with clones of the given fields first, then the existing Field
     * objects renumbered after them. Example: two prefix fields and three existing ones end with
     * orders 0-1 and 2-4.
     */
    public void prefixFields(Iterator iter) {        
        Field fld;
        Vector tmpOrderedFields = _orderedFields;
        _fields = new HashMap();
        _fieldsByWSDLname = new HashMap();
        _orderedFields = new Vector();
        _orderCount = 0;
        // add prefix fields first
        int order = 0;
        while (iter.hasNext()){
            fld = (Field) iter.next();
            Field fld2 = Field.clone(fld);
            fld2.setOrder(order++);
            addField(fld2);
        }
        // add remaining fields
        Iterator tmpIter = tmpOrderedFields.iterator();
        while (tmpIter.hasNext()){
            fld = (Field) tmpIter.next();
            fld.setOrder(order++);
            addField(fld);
        }        
    }

    public String getType() {
        return _type;
    }

    public void setType(String mappingType) {
        _type = mappingType;
    }

    public String getPrototype() {
        return _prototype;
    }

    public void setPrototype(String val) {
        _prototype = val;
    }
    
    public QName getExtBase() {
        return _baseName;
    }

    public void setExtBase(QName val) {
        // explicitly prevent extension to itself 
        if (!val.equals(_qName))
            _baseName = val;
    }
   
    public int getSecurityMode() {
        return _securityMode;
    }

    public void setSecurityMode(int val) {
        _securityMode = val;
    }

    public void setIsKeepLast(boolean val) {
        _isKeepLast = val;
    }

    public boolean isKeepLast() {
        return _isKeepLast;
    }

    public void setIsSilent(boolean val) {
        _isSilent = val;
    }

    public boolean isSilent() {
        return _isSilent;
    }
    
    public int getOrderCount() {
        return _orderCount;
    }

    /**
     * Stored by reference, so later puts by the map's owner are visible through lookupWsdlPath.
     */
    public void setMapLookup(HashMap tbl){
        _bindingPathLookup = tbl;
    }
    
    public void addToMapLookup(Map tbl){
        _bindingPathLookup.putAll(tbl);
    }

    public Map getMapLookup(){
        return _bindingPathLookup;
    }

    /**
     * Returns null for an unknown path; setMapLookup must have been called first.
     */
    public String lookupWsdlPath(String path){
        return (String) _bindingPathLookup.get(path);
    }
    
}
