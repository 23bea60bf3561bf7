/*
 * Links a wiclet's id, URI, name, version, locale and delivery settings to its WSDL operation
 * mappings, which are keyed by string in _operationMappings. getOperMapping and
 * getOperMappingByMsgName resolve an incoming application message back to an operation. They do
 * this by rebuilding lookup tables from the operations that have both a backend response and a
 * wiclet response, keyed by top-level element QName or by operation local name. Element names
 * claimed by more than one operation are moved to a separate conflict table and answered with the
 * first mapping recorded. Both resolvers are synchronized because every call writes to these
 * shared lookup maps.
 */
package net.rim.wica.ag.services.application;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.Constants;

import org.apache.commons.logging.Log;

/**
 * Mapping information for a WICLet specified as a WSDL operation
 */
public class WicletMapping implements Serializable
{
    /* Wiclet IDs for internal use */
    private long _wicletId = -1;
    /* Wiclet URI */
    private String _wicletUri = null;
    /* Wiclet name */
    private String _wicletName = null;
    /* Wiclet version */
    private String _wicletVersion = null;
    /* Wiclet locale */
    private String _wicletLocale = null;
    private String dependentReVersion;

    private static final Log _logger = LogFactory.getLog(WicletMapping.class);

    private int _deliveryMode = 0;

    private int _applicationType = Constants.APPLICATION_TYPE_RE;

    /* Operation mappings */
    private Map<String, OperationMapping> _operationMappings;

    /**
     * Filled by getOperMapping; each element name is stored both with its namespace and as a QName
     * with an empty namespace, so a lookup can fall back on the local part alone.
     */
    private Map<QName, OperationMapping> _opMapByPartLookup;

    //Somehow the code allows the duplicate names in the WSDL output parts. When we receive the message can't be uniquiely resolved. log this
    private Map<QName, OperationMapping> _opMapByPartForConflictLookup;

    /**
     * Filled by getOperMappingByMsgName and keyed by the local part of each operation name.
     */
    private Map<String, OperationMapping> _opMapByOpNameLookup;

    /* Multi-domain support */
    private boolean _multiDomain = false;

    /**
     * Every lookup table starts empty and is written only by the two resolver methods.
     */
    public WicletMapping(long wicletId)
    {
        // Set wiclet ID
        this._wicletId = wicletId;
        // Initialize data structures
        _operationMappings = new HashMap<String, OperationMapping>();
        _opMapByPartLookup = new HashMap<QName, OperationMapping>();
        _opMapByPartForConflictLookup = new HashMap<QName, OperationMapping>();
        _opMapByOpNameLookup = new HashMap<String, OperationMapping>();
    }

    public long getWicletId()
    {
        return _wicletId;
    }

    public String getWicletUri()
    {
        return _wicletUri;
    }

    public void setWicletUri(String uri)
    {
        _wicletUri = uri;
    }

    public String getWicletName()
    {
        return _wicletName;
    }

    public void setWicletName(String name)
    {
        _wicletName = name;
    }

    public String getWicletVersion()
    {
        return _wicletVersion;
    }

    public void setWicletVersion(String version)
    {
        _wicletVersion = version;
    }

    public String getWicletLocale()
    {
        // A locale that was never set, or was set to null, is reported as en.
        return (_wicletLocale == null) ? "en" : _wicletLocale;
    }

    public void setWicletLocale(String locale)
    {
        _wicletLocale = locale;
    }

    public Map<String, OperationMapping> getOperationMappings()
    {
        return _operationMappings;
    }

    public void setOperationMappings(Map<String, OperationMapping> operationMappings)
    {
        // Replaces the map wholesale and empties the lookup tables, so the resolvers rebuild them
        // from the new map only.
        synchronized (this)
        {
            this._operationMappings = operationMappings;
            _opMapByPartLookup.clear();
            _opMapByPartForConflictLookup.clear();
            _opMapByOpNameLookup.clear();
        }
    }

    /**
     * @return how the wiclet wants to deliver messages.
     */
    public int getDeliveryMode()
    {
        return _deliveryMode;
    }

    /**
     * Sets the delivery model used by this wiclet. 
     * @param type
     */
    public void setDeliveryMode(int type)
    {
        _deliveryMode = type;
    }

    public int getApplicationType()
    {
        return _applicationType;
    }

    public void setApplicationType(int applicationType)
    {
        this._applicationType = applicationType;
    }

    public String getDependentReVersion()
    {
        return dependentReVersion;
    }

    public void setDependentReVersion(String dependentReVersion)
    {
        this.dependentReVersion = dependentReVersion;
    }

    /**
     * @return whether or not multi-domain is supported by this wiclet.
     */
    public boolean isMultiDomain()
    {
        return _multiDomain;
    }

    /**
     * Sets multi-domain support for this wiclet
     * @param multiDomain
     */
    public void setMultiDomain(boolean multiDomain)
    {
        _multiDomain = multiDomain;
    }

    /**
     * Return an operation mapping that matches the top element part
     * in your message received from an application.
     * @param elName top element QName in the message received from an application
     * @return OperationMapping if exists
     * 
     */
    public synchronized OperationMapping getOperMapping(QName elName)
    {
        // Rebuilds the part tables on every call from the current operation mappings; an operation
        // lacking a backend response list or a wiclet response is skipped.
        for (OperationMapping opMap : _operationMappings.values())
        {
            if ((opMap.getBackendResponse() != null) && opMap.hasWicletResponse())
            {
                for (TypeMapping typeMapping : opMap.getBackendResponse())
                {
                    QName name = typeMapping.getElementName();
                    QName noNamespaceName = new QName("", name.getLocalPart());
                    // The first time a qualified name is found already claimed, the earlier
                    // mapping is copied into the conflict table under both the qualified and the
                    // unqualified name; later claimants leave that entry unchanged. For example,
                    // if operations A and then B both return element x, the conflict table keeps A
                    // for x.
                    if (_opMapByPartLookup.get(name) != null && _opMapByPartForConflictLookup.get(name) == null)
                    {
                        _opMapByPartForConflictLookup.put(name, _opMapByPartLookup.get(name));
                        _opMapByPartForConflictLookup.put(noNamespaceName, _opMapByPartLookup.get(name));
                    }
                    // The current operation always overwrites the plain entry, which is why the
                    // earlier mapping has to be kept in the conflict table.
                    _opMapByPartLookup.put(name, opMap);
                    _opMapByPartLookup.put(noNamespaceName, opMap);
                }

                //Clean up the duplicate entries in the response map table
                for (QName qName : _opMapByPartForConflictLookup.keySet())
                {
                    // Every conflicted name, qualified or unqualified, is removed from the part
                    // table, so duplicated elements can be reached only through the fallback
                    // below.
                    _opMapByPartLookup.remove(qName);
                }
            }
        }

        OperationMapping opMap = _opMapByPartLookup.get(elName);

        // If not found in Qualfied Name map
        // Check the non qualified name map
        if (opMap == null)
        {
            // The unqualified retry matches an element whose namespace differs from the declared
            // one, using only its local part.
            opMap = _opMapByPartLookup.get(new QName("", elName.getLocalPart()));
        }

        // The exact QName passed in is tried against the conflict table, then its unqualified
        // form; a null result here means no operation matches.
        if (opMap == null)
        {
            // If not found, fall back to the first mapping of a duplicated element

            opMap = _opMapByPartForConflictLookup.get(elName);
            if (opMap == null)
                opMap = _opMapByPartForConflictLookup.get(new QName("", elName.getLocalPart()));

            if (opMap != null)
                _logger.debug("The received message with top level element " + elName + " cannot be uniquely resolved. "
                        + "The wsdl had duplicates. Sending the first application message.");
        }

        return opMap;
    }

    /**
     * Return an operation mapping that matches the msgName part in
     * your message received from an application.
     * 
     * @param msgName msg name in the message received from an application
     * @return OperationMapping if exists
     */
    public synchronized OperationMapping getOperMappingByMsgName(String msgName)
    {
        for (OperationMapping opMap : _operationMappings.values())
        {
            if ((opMap.getBackendResponse() != null) && opMap.hasWicletResponse())
            {
                // Operations that share a local name overwrite one another, and because HashMap
                // iteration order is unspecified, which one survives is not fixed; this method
                // only ever adds entries.
                _opMapByOpNameLookup.put(opMap.getOperationName().getLocalPart(), opMap);
            }
        }
        return _opMapByOpNameLookup.get(msgName);
    }

    @Override
    public String toString()
    {
        // Prints only the operation mappings, not the wiclet id or URI.
        return getOperationMappings().toString();
    }
}
