/*
 * Holds the mapping for one operation between wiclet-side and backend-side messages. It keeps four
 * TypeMapping trees (request and response on each side), fault mappings indexed by message code
 * and by backend fault name, and the SOAP style and use, connector mappings, message codes and
 * per-operation flags. store() rewrites each wiclet-side mapping path into the numeric id of the
 * backend TypeMapping it names, and load() turns those ids back into element local names, so the
 * two must bracket persistence in that order. Lookup maps over the trees are built lazily on first
 * request and cached afterwards.
 */
package net.rim.wica.ag.services.application;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.SoapStyle;
import net.rim.wica.ag.base.util.SoapUse;
import net.rim.wica.common.SecurityConstants;

import org.apache.commons.logging.Log;

public class OperationMapping
    implements Serializable,
               Cloneable
{
    /**
     * Used here only to report, at debug level, mapping paths that store() cannot resolve.
     */
    private static final Log _logger =
    LogFactory.getLog(OperationMapping.class);
    /**
     * Marker id that store() writes when a mapping path names no backend element. load() turns it
     * back into the field's own element name.
     */
    private final int FIELD_WITH_IMPLICIT_MAPPING = -1;
    /**
     * Marker id that store() writes for a null or empty mapping path. load() turns it back into an
     * empty path.
     */
    private final int FIELD_UNMAPPED = -2;
    /**
     * Stays -1 until setId is called.
     */
    private long _id = -1;
    /**
     * The next value getNextTpmId hands out. It starts at 1 unless the int constructor gives
     * another start.
     */
    private int _tpmIdCounter = 1;
    /*
     * this value is used to indicate that the message code has not been set
     */
    public static final int UNDEFINED_MESSAGE_CODE = -1;
    private int _deliveryMode = 0;
    private int _requestMessageCode = UNDEFINED_MESSAGE_CODE;
    private int _responseMessageCode = UNDEFINED_MESSAGE_CODE;
    /**
     * These four lists are trees: every traversal below also walks getElements() of each entry.
     * The setters replace a list but do not clear the cached lookups already built from it.
     */
    private List<TypeMapping> _backendRequest = new LinkedList<>();
    private List<TypeMapping> _wicletRequest = new LinkedList<>();
    private List<TypeMapping> _backendResponse = new LinkedList<>();
    private List<TypeMapping> _wicletResponse = new LinkedList<>();
    /**
     * Fault mapping per message code. A second fault added with the same code replaces the first.
     */
    private Map<Integer , FaultMapping> _faultsLookupByCode = new HashMap<>();
    /**
     * Maps a backend fault element local name to its message code. store(), load() and
     * getBackendFaultLookup reach every fault through this map's keys.
     */
    private Map<String , Integer> _faultNameToMsgCode = new HashMap<>();
    /**
     * Built by the first call to getBackendFaultLookup and reused after that.
     */
    private Map<String , TypeMapping> _backendFaultsLookupByPath = null;
    private SoapStyle _operationStyle = SoapStyle.DOCUMENT;
    private SoapUse _operationUse = SoapUse.LITERAL;
    private ConnectorMapping _connectorMapping;
    private ConnectorMapping _presentationConnectorMapping;
    /**
     * Both security modes start at SECURITY_MODE_AUTHENTICATED until set.
     */
    private int _requestSecurityMode = SecurityConstants.SECURITY_MODE_AUTHENTICATED;
    private int _responseSecurityMode = SecurityConstants.SECURITY_MODE_AUTHENTICATED;
    private boolean _canBeLogged = false;
    
    private QName _operationName;
    
    private long  _expiryDelta = 0L;
    private boolean _notifKeepLast;
    private boolean _background;
    private  boolean _supportUnspecifiedFields;
    private WicletMapping _wicletMapping = null;
    /**
     * Caches filled on first use by the matching lookup getters; they are null until then.
     */
    private Map<String , TypeMapping> _backEndReqTpmLookup;
    private Map<String , TypeMapping> _wicletTpmLookup;    
    private Map<String , TypeMapping> _backEndRespTpmLookup;
    private Map<String , TypeMapping> _backRpcEndRespTpmLookup;
    boolean _isOneWay = false;
    
    public OperationMapping()
    {
    }
    
    /**
     * Sets the first value getNextTpmId will return.
     */
    public OperationMapping(int num)
    {
        _tpmIdCounter = num;
    }
    
    public long getId()
    {
        return _id;
    }

    public void setId(long id)
    {
        _id = id;
    }

    public QName getOperationName()
    {
        return _operationName;
    }

    public void setOperationName(QName operationName)
    {
        _operationName = operationName;
    }

    public List<TypeMapping> getBackendResponse()
    {
        return _backendResponse;
    }

    public void setBackendResponse(List<TypeMapping> backendResponse)
    {
        _backendResponse = backendResponse;
    }

    public int getNextTpmId()
    {
        // Post-increment, so with the counter at 1 successive calls return 1, 2, 3.
        return _tpmIdCounter++;
    }    
    
    /**
     * 
     * @param msgCode Message code for the wiclet
     * @param backendFault type mapping for the backend fault type
     * @param wicletFault type mapping for the equivalent client side fault type
     */
    public void addFault(int msgCode, TypeMapping backendFault,
                         List<TypeMapping> wicletFault)
    {
        // Keyed by the backend fault's element local name. Two faults with the same local name
        // therefore keep only the code added last.
        _faultNameToMsgCode.put(backendFault.getElementLocalname(), msgCode);
        // The backend side is wrapped in a one-element list, so FaultMapping holds both sides as
        // lists.
        List<TypeMapping> bf = new LinkedList<>();
        bf.add(backendFault);
        FaultMapping faultMapping =
            new FaultMapping(msgCode, wicletFault, bf);
        _faultsLookupByCode.put(msgCode, faultMapping);
    }
    
    /** 
     * add the fault instance
     *  @param faultMapping the fault mapped to a wiclet facing fault and 
     *  backend-facing fault.
     */
    public void addFault(FaultMapping faultMapping)
    {
        int msgCode = faultMapping.getMessageCode();
        List<TypeMapping>  backendFault = faultMapping.getBackendFault();
        List <TypeMapping> wicletFault = faultMapping.getWicletFault();
        // Only the first backend TypeMapping is passed on, and a new FaultMapping is built from
        // it. Further backend entries and the given instance itself are not kept. With an empty or
        // null list the given instance is kept under its code only, with no fault name.
        if (backendFault == null || backendFault.size() < 1)
        {
            _faultsLookupByCode.put(msgCode, faultMapping);
            return;
        }
        addFault(msgCode , backendFault.get(0) , wicletFault);
    }
    
    /**
     * add a collection of faults to this OperationMapping
     * @param faults
     *            the collection of faults
     */
    public void setFaults(Set<FaultMapping> faults)
    {
        // A null set adds nothing. Faults are added one at a time, so existing faults with other
        // codes remain.
        if (faults != null)
        {
            for (FaultMapping faultMapping : faults)
            {
                addFault(faultMapping);
            }
        }
    }
    
    public Set<FaultMapping> getFaults()
    {
        // The values are copied into a new set, so changing the returned set does not change this
        // mapping.
        Collection<FaultMapping>values = _faultsLookupByCode.values();
        Set<FaultMapping> faults = new HashSet();
        for(FaultMapping faultMapping:values )
        {
            faults.add(faultMapping);
        }
        return faults;
    }
    
    public List<TypeMapping> getWicletFault(int messageCode)
    {
        // Returns null for a message code that has no fault; getBackendFault below behaves the
        // same way.
        FaultMapping faultMapping = _faultsLookupByCode.get(messageCode);
        return faultMapping == null ? null : faultMapping.getWicletFault();
    }
    
    public List<TypeMapping> getBackendFault(int messageCode)
    {
        FaultMapping faultMapping = _faultsLookupByCode.get(messageCode);
        return faultMapping == null ? null : faultMapping.getBackendFault();
    }
    
    /**
     * Retrieves an iterator over all the fault names for this operation
     * 
     * @return an iterator over all the fault names for this operation
     */
    public Iterator<String> getFaultNames()
    {
        return _faultNameToMsgCode.keySet().iterator();
    }
    
    /**
     * Returns the fault code for a given fault name
     * 
     * @param name
     *            the fault name for which the code should be retrieved
     * @return the fault code associated with the fault name
     */
    public Integer getFaultCode(String name)
    {
        // Returns null for a name that was never added through addFault.
        return _faultNameToMsgCode.get(name);
    }
    
    // responses
    public List<TypeMapping> getWicletResponse()
    {
        return _wicletResponse;
    }

    public void setWicletResponse(List<TypeMapping> response)
    {
        _wicletResponse = response;
    }
    
    
    public List<TypeMapping> getBackendRequest()
    {
        return _backendRequest;
    }

    public void setBackendRequest(List<TypeMapping> backendRequest)
    {
        _backendRequest = backendRequest;
    }

    public List<TypeMapping> getWicletRequest()
    {
        return _wicletRequest; 
    }

    public void setWicletRequest(List<TypeMapping> request)
    {
        _wicletRequest = request;
    }
    
    public SoapUse getOperationUse()
    {
        return _operationUse;
    }

    public void setOperationUse(String operationUse)
    {
        _operationUse = SoapUse.findByDesc(operationUse);
    }

    public void setOperationUse(SoapUse operationUse)
    {
        _operationUse = operationUse;
    }
    
    public SoapStyle getOperationStyle()
    {
        return _operationStyle;
    }

    public void setOperationStyle(String style)
    {
        _operationStyle = SoapStyle.findByDesc(style);
    }

    public void setOperationStyle(SoapStyle operationStyle)
    {
        _operationStyle = operationStyle;
    }

    public ConnectorMapping getConnectorMapping()
    {
        return _connectorMapping;
    }

    public void setConnectorMapping(ConnectorMapping connectorMapping)
    {
        _connectorMapping = connectorMapping;
    }

    public ConnectorMapping getPresentationConnectorMapping()
    {
        return _presentationConnectorMapping;
    }

    public void setPresentationConnectorMapping(ConnectorMapping connectorMapping)
    {
        _presentationConnectorMapping = connectorMapping;
    }

    public int getRequestMessageCode()
    {
        return(_requestMessageCode);
    }    
    public void setRequestMessageCode(int requestMessageCode)
    {
        _requestMessageCode = requestMessageCode;
    }
    
    public int getResponseMessageCode()
    {
        return(_responseMessageCode);
    }
    
    public void setResponseMessageCode(int responseMessageCode)
    {
        _responseMessageCode = responseMessageCode;
    }

    /**
     * Sets the response message code, and the request message code too
     * when the latter has not been set yet
     */
    public void setResponseAndRequestMsgCodes(int responseMessageCode)
    {
        _responseMessageCode = responseMessageCode;
        // Example: while the request code is still -1, a call with 5 sets both codes to 5. If the
        // request code is already 3, only the response code becomes 5.
        if (_requestMessageCode == UNDEFINED_MESSAGE_CODE)
        {
            _requestMessageCode = responseMessageCode;
        }
    }
    

    public int getRequestSecurityMode()
    {
        return _requestSecurityMode;
    }

    public void setRequestSecurityMode(int requestSecurityMode)
    {
        _requestSecurityMode = requestSecurityMode;
    }

    public int getResponseSecurityMode()
    {
        return _responseSecurityMode;
    }

    public void setResponseSecurityMode(int responseSecurityMode)
    {
        _responseSecurityMode = responseSecurityMode;
    }

    public boolean canBeLogged()
    {
        return _canBeLogged;
    }

    public void setCanBeLogged(boolean val)
    {
        _canBeLogged = val;
    }

    public long getExpiryDelta() 
    {
        return _expiryDelta;
    }

    public void setExpiryDelta(long expire) 
    {
        _expiryDelta = expire;
    }

    public WicletMapping getWicletMapping() 
    {
        return _wicletMapping;
    }

    public void setWicletMapping(WicletMapping applicationMapping) 
    {
        _wicletMapping = applicationMapping;
    }

    public int getDeliveryMode()
    {
        return _deliveryMode;
    }

    public void setDeliveryMode(int deliveryMode)
    {
        _deliveryMode = deliveryMode;
    }

    public void setNotifKeepLastFlag(boolean val)
    {
        _notifKeepLast = val;
    }
    
    public boolean isKeepLast()
    {
        return _notifKeepLast;
    }

    public void setIsBackground(boolean val)
    {
        _background = val;
    }
    
    public boolean isBackground()
    {
        return _background;
    }
    
    public void setIsOneWay(boolean val)
    {
        _isOneWay = val;
    }
    
    public boolean isOneWay()
    {
        return _isOneWay;
    }
    
    public void setSupportUnspecifiedFields(boolean val)
    {
        _supportUnspecifiedFields = val;
    }

    public boolean supportUnspecifiedFields()
    {
        return _supportUnspecifiedFields;
    }
    
    @Override
    public String toString()
    {  
        // Each TypeMapping is printed under a label naming its list. Null lists are skipped.
        StringBuffer result  =  new StringBuffer();
        result.append("Operation name ");
        result.append(_operationName);
        result.append("\n");
        if (_wicletRequest != null)
        {
            for(TypeMapping tpm:_wicletRequest)
            {  
                result.append(" wiclet request \n"); 
                result.append(tpm.toString());
                result.append("\n");
            }
        }
        if(_wicletResponse != null)
        {
            for(TypeMapping tpm:_wicletResponse)
            {      
                result.append(" wiclet response \n"); 
                result.append(tpm.toString()); 
                result.append("\n");
            }   
        }
        
        if (_backendRequest != null)
        {
            for (TypeMapping tpm:_backendRequest) 
            {
                result.append(" backend request \n" + (tpm.toString() + "\n"));    
            }
        }
        if (_backendResponse != null)
        {
            for (TypeMapping tpm:_backendResponse) 
            {
                result.append( " backend response \n" +  (tpm.toString() + "\n"));
            }
        }
        return result.toString();
    }

    public Map<String, TypeMapping> getBackEndRequestTpmLookup()
    {
        // Built once from the backend request tree and keyed by element local name. Later changes
        // to _backendRequest are not reflected. Returns null while the list is null.
        if (_backEndReqTpmLookup == null && _backendRequest != null)
        {
            _backEndReqTpmLookup =
                createTpmLookupByQualifiedName(_backendRequest.iterator());
        }
        
        return _backEndReqTpmLookup;
    }
    
    public Map<String, TypeMapping> getWicletRequestTpmLookup()
    {
        // Keyed by each wiclet TypeMapping's mapping path rather than its name, so the keys depend
        // on whether store() or load() ran last. A null list yields an empty map, and that empty
        // map is cached too.
        if (_wicletTpmLookup == null && _wicletRequest != null)
        {
            _wicletTpmLookup =
                createTpmLookupByBindingPath(_wicletRequest.iterator());
        }
        else if (_wicletTpmLookup == null)
        {
            _wicletTpmLookup = new HashMap();
        }
        
        return _wicletTpmLookup;
    }
    
    public Map<String, TypeMapping> getBackEndResponseTpmLookup()
    {
        if (_backEndRespTpmLookup == null && _backendResponse != null)
        {
            _backEndRespTpmLookup =
                createTpmLookupByQualifiedName(_backendResponse.iterator());
        }
        
        return _backEndRespTpmLookup;
    }
   
    public Map getRpcBackEndResponseTpmLookup()
    {
        // Stays null unless the operation style is RPC. When set, it holds the same keys as
        // getBackEndResponseTpmLookup but in a separate cache.
        if( _backRpcEndRespTpmLookup == null &&
            _backendResponse != null &&
            SoapStyle.RPC.equals(_operationStyle))
        {
            _backRpcEndRespTpmLookup =
                createTpmLookupByQualifiedName(_backendResponse.iterator());
        }
        
        return _backRpcEndRespTpmLookup;
    }
    
    /**
     * With storing true the map goes from local name to tpm id, as store() needs. With storing
     * false it goes from tpm id to QName, as load() needs.
     */
    private Map buildTypeMappingLookupForOp(final Iterator tpmIter,
                                            final boolean storing)
    {
        HashMap lookup = new HashMap();
        addToLookup(lookup, tpmIter, storing);
        return lookup;
    }

    private void addToLookup(final Map lookup,
                             final Iterator tpmIter,
                             final boolean storing)
    {
        // Walks the whole tree depth first. When two entries share a key, the one visited last
        // wins.
        while (tpmIter.hasNext())
        {
            TypeMapping tpm = (TypeMapping) tpmIter.next();
            if (storing)
            {
                lookup.put(tpm.getQualifiedElementName().getLocalPart(),
                           tpm.getTpmId());
            }
            else
            {
                lookup.put(tpm.getTpmId(),
                           tpm.getQualifiedElementName());
            }
            addToLookup(lookup,
                        tpm.getElements().iterator(),
                        storing);
        }
    }
    
    // when storing, mapping paths are replaced by the ids of the backend
    // type mappings they refer to.

    
    public void store()
    {        
        // For each side, the backend tree supplies the name-to-id map and every wiclet TypeMapping
        // gets its mapping path replaced. With no backend list the map is empty, so every
        // non-empty path becomes the implicit-mapping marker.
        if (_wicletRequest != null)
        {
            Map tm =
                _backendRequest == null
                    ? new HashMap()
                    : buildTypeMappingLookupForOp(_backendRequest.iterator(),
                                                  true);
            translateMappingPathToId(_wicletRequest.iterator(), tm);
        }
        
        if (_wicletResponse != null)
        {
            Map tm =
                _backendResponse == null
                    ? new HashMap()
                    : buildTypeMappingLookupForOp(_backendResponse.iterator(),
                                                  true);
            translateMappingPathToId(_wicletResponse.iterator(), tm);
        }
        
        // Faults are reached through the distinct codes of their names, then code to the wiclet
        // and backend lists. Each pair is translated once with a lookup built from its own backend
        // fault tree.
        if (!_faultNameToMsgCode.isEmpty())
        {
            for (Integer code : new HashSet<>(_faultNameToMsgCode.values()))
            {
                List<TypeMapping> wicletFaultMsg = getWicletFault(code);
                List<TypeMapping> backendFaultMsg = getBackendFault(code);
                Iterator wicletIter = wicletFaultMsg.iterator();
                Iterator backendIter = backendFaultMsg.iterator();
                Map tm = buildTypeMappingLookupForOp(backendIter, true);
                translateMappingPathToId(wicletIter, tm);
            }
        }
    }

    private void translateMappingPathToId(Iterator iter,Map tpmLookup)
    {
        while (iter.hasNext()) 
        {
            TypeMapping tm = (TypeMapping) iter.next();
            String mpath = tm.getMappingPath();
            // Example: with the lookup {price=7}, path "price" becomes 7. Path "cost" is not
            // found, so it becomes -1 and is logged. A null or empty path becomes -2.
            int tpmId = FIELD_UNMAPPED;
            if (mpath != null && !"".equals(mpath))
            {
                Integer val = (Integer)tpmLookup.get(mpath);
                if (val == null)
                {
                    //unresolved path: the field is treated as implicitly
                    //mapped.
                    _logger.debug("Mapping Path " + mpath +  
                                  " cannot be resolved for field " +  
                                  tm.getElementName());   
                    tpmId = FIELD_WITH_IMPLICIT_MAPPING;
                }
                else
                {
                    tpmId = val.intValue();  
                }
            }
            // The path is overwritten in place, so after store() it holds an id instead of an
            // element name.
            tm.setMappingPath(tpmId);             
            if (tm.getElements() != null)
            {
                translateMappingPathToId(tm.getElements().iterator(),
                                         tpmLookup);
            }
        }
    }

    public void load()
    {   
        // Builds the reverse lookup, tpm id to QName, from each backend tree. It then turns every
        // wiclet mapping path back into a local name.
        if (getWicletRequest() != null)
        {
            Map tpmLookup =
                _backendRequest == null
                    ? new HashMap() 
                    : buildTypeMappingLookupForOp(_backendRequest.iterator(),
                                                  false);           
            for (TypeMapping tpm : _wicletRequest)
            {
                translateIdsToQNames(tpm,
                                     tpmLookup);
            }
        }
        
        if (getWicletResponse() != null)
        {
            Map tpmLookup =
                _backendResponse == null
                    ? new HashMap()
                    : buildTypeMappingLookupForOp(_backendResponse.iterator(),
                                                  false);            
            for (TypeMapping tpm : _wicletResponse)
            {
                translateIdsToQNames(tpm,
                                     tpmLookup);
            }
        }
        
        // Fault paths get the "detail" prefix, which matches the keys getBackendFaultLookup
        // builds.
        if (!_faultNameToMsgCode.isEmpty())
        {
            for (String name : _faultNameToMsgCode.keySet())
            {
                int code = getFaultCode(name);
                List<TypeMapping> wicletFaultMsg = getWicletFault(code);
                List<TypeMapping> backendFaultMsg = getBackendFault(code);
                Iterator<TypeMapping> wicletIter = wicletFaultMsg.iterator();
                Iterator<TypeMapping> backendIter =
                    backendFaultMsg.iterator();
                Map tm = buildTypeMappingLookupForOp(backendIter,
                                                     false);
                while (wicletIter.hasNext())
                {
                    translateIdsToQNames(wicletIter.next(),
                                         tm , "detail");
                }
            }
        }
    }
    
    
    private void  translateIdsToQNames(TypeMapping tpm,Map tpmLookup)
    {
        translateIdsToQNames(tpm,tpmLookup,null);       
    }
    
    private void translateIdsToQNames(TypeMapping tpm,Map tpmLookup ,
                                      String prefix)
    {  
        //translate stored ids back to qualified names
        if (tpm.getMappingPath() != null)
        {           
            // Integer.decode requires the mapping path to hold an integer id, as it does after
            // store(). A path that still holds a name makes it throw NumberFormatException.
            String val =  
                translateMappingPathFromIdsToQnames(Integer.decode(tpm.getMappingPath()) , tpm  , tpmLookup);
         
            // Example: with prefix "detail" and resolved name "code", the path becomes
            // "detail>code". An empty result stays empty, without the prefix.
            if (prefix != null &&
                val != null &&
                !"".equals(val))
            {
                 tpm.setMappingPath(prefix + ">" + val);
            }
            else
            {
                 tpm.setMappingPath( val);
            }
        }        
        // Children are translated with the same lookup and the same prefix as their parent.
        for (TypeMapping childTpm : tpm.getElements())
        {
            translateIdsToQNames(childTpm,tpmLookup,prefix);
        }
     
    }      
    
    private String translateMappingPathFromIdsToQnames(Integer id, TypeMapping sourceTpm ,Map tpmLookup)
    {       
        QName name = null;                    
        // Example: -1 gives the field's own local name and -2 gives "". An id of 7 gives the local
        // part of the backend QName stored under 7. An id missing from the lookup also gives "".
        if(id== FIELD_WITH_IMPLICIT_MAPPING)
        {      
            name = sourceTpm.getQualifiedElementName();              
        }
        else if (id== FIELD_UNMAPPED)
        {
           //leave name to  null;     
        }
        else
        {
            name = (QName) tpmLookup.get(id);
        }
        return name == null ? "" : name.getLocalPart();
    }
    

    public static Map<String, TypeMapping> createTpmLookupByQualifiedName(Iterator<TypeMapping> iter)
    {
        // Same as the prefixed overload, with no prefix.
        return createTpmLookupByQualifiedName(iter,null);
    }
    /**
     * Creates a name -> type mappings map
     * 
     * Names are the local parts of the qualified element names, optionally prefixed
     * @param iter the type mapping iterator
     * @param prefix the name to be prepended to the element name, or null
     * @return the element name -> type mapping map
     */
    public static Map<String , TypeMapping> createTpmLookupByQualifiedName(Iterator<TypeMapping> iter , String prefix)
    {
        Map<String , TypeMapping> map = new HashMap<>();
        while (iter.hasNext())
        {
            TypeMapping tpm = iter.next();
            addTpmToLookupByQualifiedName(tpm,map,prefix);
        }
        
        return map;
    }

    private static void addTpmToLookupByQualifiedName(TypeMapping tpm, Map<String, TypeMapping> map,String  prefix)
    {
        // Keys use the local part only. Elements with the same local name in different namespaces
        // or branches therefore collapse to the one visited last.
        String key = tpm.getQualifiedElementName().getLocalPart();
        if(prefix != null)
        {
            key = prefix + ">" + key;
        }
        map.put(key,
                tpm);
        for (TypeMapping childTpm : tpm.getElements())
        {  
            addTpmToLookupByQualifiedName(childTpm,map,prefix);
        }
    }
    
    private HashMap<String, TypeMapping> createTpmLookupByBindingPath(Iterator<TypeMapping> iter)
    {
        HashMap<String, TypeMapping> map = new HashMap<>();
        while (iter.hasNext())
        {
            TypeMapping tpm = iter.next();
            addTpmToLookupByBindingPath(tpm,map);
        }
        
        return map;
    }
        
    private void addTpmToLookupByBindingPath(TypeMapping tpm, HashMap<String, TypeMapping> map)
    {
        // Keyed by mapping path. Entries with equal paths, including null ones, overwrite each
        // other, and the last one visited wins.
        String key = tpm.getMappingPath();
        map.put(key,
                tpm);
        for (TypeMapping childTpm : tpm.getElements())
        {    
            addTpmToLookupByBindingPath(childTpm,map);
        }
    }
    public boolean hasWicletResponse()
    {
        // Decided by the response message code alone, not by whether _wicletResponse has any
        // entries.
        return _responseMessageCode!= UNDEFINED_MESSAGE_CODE;
    }

    public Map<String, TypeMapping> getBackendFaultLookup()
    {
        // Merges the backend fault trees of every fault name into one map keyed
        // "detail>localName". It is built once and is not rebuilt when faults are added later.
        if(_backendFaultsLookupByPath == null)
        {
            _backendFaultsLookupByPath = new HashMap<>();
            List<TypeMapping> backendTypeMappings = new LinkedList<>();
            Iterator<String> faultNames = getFaultNames();
            while(faultNames.hasNext())
            {
                String faultName = faultNames.next();
                int faultCode = getFaultCode(faultName);
                backendTypeMappings.addAll(getBackendFault(faultCode));
            }
           _backendFaultsLookupByPath = 
               createTpmLookupByQualifiedName(backendTypeMappings.iterator() , "detail");    
        }
        
        return _backendFaultsLookupByPath;
    }

}
