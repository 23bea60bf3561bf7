/*
 * Models one node of a schema-derived type tree: an element or attribute with its name, type,
 * flags, enumeration values and children. Nodes link both ways, since addElement sets the child's
 * parent, and the parent chain feeds the lazily cached qualified names and the hasType lookup.
 * Values are turned to and from strings through SerializationUtil using the node's type local name
 * and optional extension type, and enumerations map between strings and list positions. Copies are
 * either shallow through cloneTpm() or a deep subtree through the static cloneTpm, which gives
 * every copied node a fresh tpm id from the operation mapping.
 */
package net.rim.wica.ag.services.application;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.base.util.SerializationUtil;
import net.rim.wica.ag.services.application.parser.AnnotationParser;
import net.rim.wica.ag.services.application.parser.ParserUtil;
import net.rim.wica.ag.services.transformer.compactor.TransformerException;
import net.rim.wica.ag.services.transformer.serializer.DeserializationException;

/**
 * Ordered by _order through compareTo, and Cloneable so the clone helpers below can rely on
 * Object.clone.
 */
public class TypeMapping implements Comparable, Cloneable {
    public static final int EXTENSION_TYPE = 0;
    public static final int NORMAL_TYPE = 1;

    /**
     * Joins local names in qualified names and in resolved mapping paths, as in order>item.
     */
    public static final String NAME_SEPARATOR = ">";
    public static final String FAULT_PREFIX = "detail";

    /**
     * _id, _tpmId and _parentId all start at -1 until set; only _tpmId is reassigned by the deep
     * clone.
     */
    private long _id = -1;
    private int _tpmId = -1;
    private long _parentId = -1;
    private QName _elementType;
    private QName _qualifiedElementType;
    private QName _elementName;
    /**
     * This and the next field are caches filled on first request and never refreshed, so later
     * changes to the name, type or parent do not alter them.
     */
    private QName _qualifiedElementName;
    private QName _qualifiedElementNameWithTypeForPart;
    private String _mappingPath;
    private List<TypeMapping> _elements;
    /**
     * Filled lazily from the attribute children on the first getAttributes call.
     */
    private List _attributes;
    private boolean _isArray = false;
    private boolean _isSoapArray = false;
    private boolean _isList = false;
    private boolean _isAttribute = false;
    private boolean _mixed = false;
    private boolean _isComponent = false;
    private boolean _isUriParam = false;
    private boolean _isHeader = false;
    // flag that indicated that the node is carried over
    // when its type has been resolved in some other
    // part of the schema tree
    private boolean _carryover = false;
    // flag that indicates that the node is actually a
    // group ref - so the tree has to be modified to include
    // its children correctly
    private boolean _isGroupRef = false;
    private boolean _isAddedWrapper = false;
    /**
     * Maps each enumeration string to its position in _enumerations; setEnumeration sets both
     * together.
     */
    private Hashtable<String, Integer> _enumerationTbl;
    private List<String> _enumerations;
    private String _defaultValue = "";
    private TypeMapping _parent = null;
    private int _order = -1;
    private boolean _optional = false;
    private boolean _nillable;
    private boolean _simpleContent;
    private QName _extType;
    private boolean _isEnum = false;
    private int _messageCode = -1;

    /**
     * A null name or type leaves that field unset rather than calling the setter, which would fail
     * on null. The parent link is set, but the node is not added to the parent's children.
     */
    public static TypeMapping createTypeMapping(QName name,
                                                QName type,
                                                int id,
                                                TypeMapping parentTpm) {

        TypeMapping tpm = new TypeMapping();
        tpm.setTpmId(id);
        tpm.setParent(parentTpm);
        if (name != null) {
            tpm.setElementName(name);
        }
        if (type != null) {
            tpm.setElementType(type);
        }
        return tpm;
    }

    /**
     * Same as createTypeMapping, then marks the node as an optional attribute.
     */
    public static TypeMapping createAttrTypeMapping(QName name,
                                                    QName type,
                                                    int id,
                                                    TypeMapping parentTpm) {

        TypeMapping tpm = createTypeMapping(name, type, id, parentTpm);
        tpm.setOptional(true);
        tpm.setAttribute(true);
        return tpm;
    }

    public TypeMapping() {
        _elements = new LinkedList<TypeMapping>();
    }

    public QName getElementType() {
        return _elementType;
    }
    
    public QName getQualifiedElementType() {
        return _qualifiedElementType;
    }

    /**
     * Prefixes the parent's qualified local name and a separator, recursing up until a root or an
     * added wrapper; for root order, child item and grandchild sku, sku yields order>item>sku in
     * sku's own namespace. This node and every ancestor reached need an element name.
     */
    public QName getQualifiedElementName() {
        String buf = "";
        if (_qualifiedElementName == null) {
            if (_parent != null && !_parent.isAddedWrapper()) {
                buf = _parent.getQualifiedElementName().getLocalPart() + NAME_SEPARATOR;
            }
            buf = buf + _elementName.getLocalPart();
            _qualifiedElementName = new QName(_elementName.getNamespaceURI(), buf);
        }
        return _qualifiedElementName;
    }

    /**
     * At the top of the chain, with no parent or a wrapper parent, the type's local name and
     * namespace are used instead of the element's; below that, the parent's result plus this
     * element's name. A part of type OrderType with child item gives OrderType>item.
     */
    public QName getQualifiedElementNameWithTypeForPart() {
        String buf = "";
        if (_qualifiedElementNameWithTypeForPart == null) {
            String uri = "";
            if (_parent != null && !_parent.isAddedWrapper()) {
                buf = _parent.getQualifiedElementNameWithTypeForPart().getLocalPart() + NAME_SEPARATOR;
                buf = buf + _elementName.getLocalPart();
                uri = _elementName.getNamespaceURI();
            } else {
                buf = buf + _elementType.getLocalPart();
                uri = _elementType.getNamespaceURI();
            }
            _qualifiedElementNameWithTypeForPart = new QName(uri, buf);
        }
        return _qualifiedElementNameWithTypeForPart;
    }

    /**
     * The unmodified QName is kept for hasType, while the cleaned copy from ParserUtil.cleanName
     * backs the type accessors, serialization and isAny; qname must not be null.
     */
    public void setElementType(QName qname) {
        _qualifiedElementType = qname;
        // if the type is resolved to not namespaced qname, but
        // the element is declared in some namespace we may hit the problem
        // in this case having namespace is strictly necessary
        if (qname.getNamespaceURI() == null) {
            qname = new QName("", qname.getLocalPart());
        }
        _elementType = ParserUtil.cleanName(qname);
    }

    /**
     * Appends to the end and makes this node the child's parent; a null child is ignored.
     */
    public void addElement(TypeMapping typeMapping) {
        if (typeMapping != null) {
            _elements.add(typeMapping);
            typeMapping.setParent(this);
        }
    }

    /** determine if there are attributes within the immediate element list. 
     * @return - true if there are attributes
     */
    public boolean hasAttribute() {
        boolean ret = false;
        Iterator iter = _elements.iterator();
        // Looks only at direct children and stops at the first attribute found.
        while (iter.hasNext() && !ret) {
            TypeMapping tpm = (TypeMapping)iter.next();
            if (tpm.isAttribute()) {
                ret = true;
            }
        }
        return ret;
    }

    public boolean isCarryover() {
        return _carryover;
    }

    public void setCarryover(boolean carryover) {
        _carryover = carryover;
    }

    public boolean isArray() {
        return _isArray || _isSoapArray;
    }

    public void setAsArray(boolean val) {
        _isArray = val;
    }

    public boolean isList() {
        return _isList;
    }

    public void setAsList(boolean val) {
        _isList = val;
    }

    public String getElementLocalname() {
        return _elementName == null ? null : _elementName.getLocalPart();
    }

    public String getElementNamespace() {
        return _elementName == null ? null : _elementName.getNamespaceURI();
    }

    public String getTypeLocalname() {
        return _elementType == null ? null : _elementType.getLocalPart();
    }

    public String getTypeNamespace() {
        return _elementType == null ? null : _elementType.getNamespaceURI();
    }

    public boolean isComponent() {
        return _isComponent;
    }

    public void setComponent(boolean component) {
        _isComponent = component;
    }

    public String getDefaultValue() {
        return _defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        _defaultValue = defaultValue;
    }

    public boolean isEnumeration() {
        return _isEnum;
    }

    /** return enum index for the specified string
     * @param value - the value to search for
     * @return - enum index
     * @exception TransformerException if value is not found
     */
    public int getEnumIndexForString(String value) throws TransformerException {
        // Valid only once setEnumeration has received a non-empty list, since the table is null
        // before that. With [RED, GREEN], GREEN gives 1 and an unlisted value throws.
        Integer enumInd = _enumerationTbl.get(value);
        if (enumInd == null) {
            throw new MappingEnumNotFoundException(value);
        }
        return enumInd.intValue();
    }

    /** return enum index for the specified object
     * @param obj - the object value representing the enum
     * @return - enum index
     * @exception TransformerException if enum value not found.
     */
    public int getEnumIndex(Object obj) throws TransformerException {
        // The value is first turned into its string form for this node's type, so it matches only
        // if serialization yields the same text as the enumeration entry.
        String value = serialize(obj);
        return getEnumIndexForString(value);
    }

    public String getEnumValueByIndex(int ind) throws TransformerException {
        String retVal = null;
        try {
            // An index outside the list, such as 2 for a two-entry list, becomes a
            // MappingEnumNotFoundException carrying the original exception.
            retVal = _enumerations.get(ind);
        } catch (IndexOutOfBoundsException ex) {
            throw new MappingEnumNotFoundException(ind, ex);
        }
        return retVal;
    }

    public void setEnumeration(List<String> lst) {
        // A null or empty list leaves the node's enumeration state unchanged.
        if (lst == null || lst.size() == 0) {
            return;
        }
        _isEnum = true;
        // The list is kept by reference, and indexes follow its iteration order.
        _enumerations = lst;
        // Initial capacity is one and a half times the size, 4 for three entries.
        _enumerationTbl = new Hashtable<String, Integer>(lst.size() + (lst.size() >> 1));
        Iterator<String> iter = lst.iterator();
        int ind = 0;
        while (iter.hasNext()) {
            // A repeated string maps to its last position, since later puts overwrite earlier
            // ones.
            _enumerationTbl.put(iter.next(), new Integer(ind++));
        }
    }

    public List<String> getEnumeration() {
        return _enumerations;
    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        _id = id;
    }

    public boolean isAttribute() {
        return _isAttribute;
    }

    public void setAttribute(boolean attribute) {
        _isAttribute = attribute;
    }

    public boolean isMixed() {
        return _mixed;
    }

    public void setMixed(boolean mixed) {
        _mixed = mixed;
    }

    public boolean isUriParam() {
        return _isUriParam;
    }

    public void setUriParam(boolean val) {
        _isUriParam = val;
    }

    public TypeMapping getParent() {
        return _parent;
    }

    public void setParent(TypeMapping parent) {
        _parent = parent;
    }

    /**
     * Appends through addElement, so existing children stay and each new child is re-parented to
     * this node.
     */
    public void setElements(List elements) {
        if (elements == null) {
            return;
        }
        Iterator i = elements.iterator();
        while (i.hasNext()) {
            this.addElement((TypeMapping)i.next());
        }
    }

    public void resetElements() {
        // Replaces the list rather than clearing it, so a shallow clone that shared the old list
        // keeps it; the cached attribute list is not reset.
        _elements = new LinkedList<TypeMapping>();
    }

    public List<TypeMapping> getElements() {
        // Read-only view; children must go through addElement so their parent link is set.
        return Collections.unmodifiableList(_elements);
    }

    public int getOrder() {
        return _order;
    }

    public void setOrder(int order) {
        _order = order;
    }

    public QName getElementName() {
        return _elementName;
    }

    /**
     * qName must not be null; the cleaned form from ParserUtil.cleanName is what gets stored.
     */
    public void setElementName(QName qName) {
        if (qName.getNamespaceURI() == null) {
            qName = new QName("", qName.getLocalPart());
        }
        _elementName = ParserUtil.cleanName(qName);
    }

    public boolean isSoapArray() {
        return _isSoapArray;
    }

    public void setAsSoapArray(boolean val) {
        _isSoapArray = val;
    }

    public boolean isHeader() {
        return _isHeader;
    }

    public void setHeader(boolean header) {
        _isHeader = header;
    }

    public boolean hasDefault() {
        // Both null and the empty string mean no default, and the field starts empty.
        return _defaultValue != null && !_defaultValue.equals("");
    }

    public long getParentId() {
        return _parentId;
    }

    public void setParentId(long parentId) {
        _parentId = parentId;
    }

    public int getNumElements() {
        return _elements.size();
    }

    public boolean isOptional() {
        return _optional;
    }

    public void setOptional(boolean val) {
        _optional = val;
    }

    public boolean isNillable() {
        return _nillable;
    }

    public void setNillable(boolean nillable) {
        _nillable = nillable;
    }

    public boolean isSimpleContent() {
        return _simpleContent;
    }

    public void setSimpleContent(boolean val) {
        _simpleContent = val;
    }

    public int getMessageCode() {
        return _messageCode;
    }

    public void setMessageCode(int messageCode) {
        _messageCode = messageCode;
    }

    public String toString() {
        String result = "";
        result = result + "\n element start----- ";
        result = result + "\n      Qname type = " + getElementType();
        result = result + "\n      Name " + getElementLocalname() + " - " + getElementNamespace() + " \n";
        result = result + "\n      Component = " + isComponent();
        result = result + "\n      Array = " + isArray();
        result = result + "\n      Attribute = " + isAttribute();
        result = result + "\n      Header = " + isHeader();
        result = result + "\n      Order = " + getOrder();
        result = result + "\n      MappingPath = " + getMappingPath();
        result = result + "\n      Children";
        // Recurses into every child, so the output nests the whole subtree.
        Iterator it = _elements.iterator();
        while (it.hasNext()) {
            result = result + ((TypeMapping)it.next()).toString();
        }
        result = result + "\n element end ------ ";
        return result;
    }

    /**
     * Sorts ascending by order, so order 2 against 5 gives -3; an argument that is not a
     * TypeMapping throws ClassCastException at the cast.
     */
    public int compareTo(Object o) {
        TypeMapping other = (TypeMapping)o;
        return (this.getOrder() - other.getOrder());
    }

    /**
     * True if this node or any ancestor has exactly this unmodified type QName, compared by
     * namespace and local part; name must not be null.
     */
    public boolean hasType(QName name) {
        boolean rc = name.equals(_qualifiedElementType);
        if (!rc && _parent != null) {
            rc = _parent.hasType(name);
        }
        return rc;
    }

    /** removes the namespace part of every element in the path
     *  so that it looked like one produced by parser
     * @param path
     */
    public void setMappingPathFromBinding(String path) {
        if (path != null) {
            // Splits on AnnotationParser.MAPPING_PATH_SEPARATOR and rejoins with NAME_SEPARATOR,
            // dropping the prefix up to the first colon, so tokens tns:order and tns:item become
            // order>item. A token starting with a colon keeps it, because only a colon after
            // position 0 counts; a null path leaves the current path untouched.
            StringTokenizer st = new StringTokenizer(path, AnnotationParser.MAPPING_PATH_SEPARATOR);
            StringBuffer resolvedPath = new StringBuffer();
            while (st.hasMoreElements()) {
                if (resolvedPath.length() > 0) {
                    resolvedPath.append(NAME_SEPARATOR);
                }
                String str = st.nextToken();
                String val = str;
                if (str.indexOf(":") > 0) {
                    val = str.substring(str.indexOf(":") + 1);
                }
                resolvedPath.append(val);
            }
            _mappingPath = resolvedPath.toString();
        }
    }

    public void setMappingPath(int val) {
        // Stores the decimal text, so 7 becomes "7".
        _mappingPath = String.valueOf(val);
    }

    public void setMappingPath(String val) {
        _mappingPath = val;
    }

    public String getMappingPath() {
        return _mappingPath;
    }

    public int getTpmId() {
        return _tpmId;
    }

    public void setTpmId(int id) {
        _tpmId = id;
    }

    public QName getExtType() {
        return _extType;
    }

    public void setExtType(QName val) {
        _extType = val;
    }

    public void setAsEnumeration(boolean val) {
        _isEnum = val;
    }

    public boolean isGroupRef() {
        return _isGroupRef;
    }

    public void setGroupRef(boolean val) {
        _isGroupRef = val;
    }

    public boolean isAddedWrapper() {
        return _isAddedWrapper;
    }

    public void setAsAddedWrapper(boolean val) {
        _isAddedWrapper = val;
    }

    /** check if this element of xsd:any type
     * @return
     */
    public boolean isAny() {
        // The element type must be set before this is called.
        return _elementType.equals(Constants.XSD_ANY) || _elementType.equals(Constants.XSD_ANYTYPE);
    }

    public String serialize(Object value) {
        // Passes the local names of the type and of the extension type, or null when no extension
        // type is set.
        return SerializationUtil.getValueAsString(value, _elementType.getLocalPart(), _extType == null ? null
                                                                                         : _extType.getLocalPart());
    }

    public Object deserialize(Object value) throws DeserializationException {

        // Only strings are converted; any other object, including null, is returned unchanged.
        if (value instanceof String) {
            value = SerializationUtil.deserialize((String)value, _elementType.getLocalPart(), _extType == null ? null
                                                                                                 : _extType.getLocalPart());
        }
        return value;
    }

    /** return list of attributes - the elements of the tree that are
     * actually attributes
     * @return
     */
    public Iterator getAttributes() {
        // Built once from the direct children, so children added or reset later are not reflected.
        if (_attributes == null) {
            _attributes = new Vector();
            Iterator iter = _elements.iterator();
            while (iter.hasNext()) {
                TypeMapping tpm = (TypeMapping)iter.next();
                if (tpm.isAttribute()) {
                    _attributes.add(tpm);
                }
            }
        }
        return _attributes.iterator();
    }

    public TypeMapping cloneTpm() {
        TypeMapping newTpm = null;
        try {
            // Shallow copy: the clone shares the child list, enumerations and parent with this
            // node, so adding children to either changes both.
            newTpm = (TypeMapping)clone();
        } catch (CloneNotSupportedException exc) {} // should never happen
        return newTpm;
    }

    /**
     * create a deep copy of tree node and children,
     * it's important that children are cloned for each parent, so won't
     * have to worry about copying parent/child references
     * @param tpm TypeMapping
     * */
    public static TypeMapping cloneTpm(TypeMapping tpm, OperationMapping opMap) {
        TypeMapping newTpm = null;
        try {
            newTpm = (TypeMapping)tpm.clone();
        } catch (CloneNotSupportedException exc) {} // should never happen
        // Gives the copy its own empty child list before filling it, so the original's children
        // are not touched.
        newTpm.resetElements();
        newTpm._attributes = null;
        // Each copied node draws its tpm id from opMap before its children do, so ids run in
        // depth-first preorder.
        newTpm.setTpmId(opMap.getNextTpmId());
        // The top copy keeps the original's parent reference; only the copied descendants are
        // re-parented.
        cloneChildren(newTpm, tpm, opMap);
        return newTpm;
    }

    /**
     * Deep-copies each child of tpm recursively and attaches the copies to newTpm in the original
     * order.
     */
    private static void cloneChildren(TypeMapping newTpm, TypeMapping tpm, OperationMapping opMap) {
        Iterator iter = tpm.getElements().iterator();
        while (iter.hasNext()) {
            TypeMapping chTpm = (TypeMapping)iter.next();
            TypeMapping chTpmClone = TypeMapping.cloneTpm(chTpm, opMap);
            chTpmClone.setParent(newTpm);
            newTpm.addElement(chTpmClone);
        }
    }
}
