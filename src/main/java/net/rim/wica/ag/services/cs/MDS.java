/*
 * Holds one MDS server entry as a plain value object: URL, canonical host name, credentials, a
 * maximum length, a central push flag and an availability flag. CSDepot creates these from
 * database rows, and reads them back through the getters when it writes a whole list. Availability
 * is the only field that can change after construction, through setAvailable. The static
 * createCanonicalName turns a URL string into a canonical host name by parsing it and doing a DNS
 * lookup. It maps every failure to a CSConfigException.
 */
package net.rim.wica.ag.services.cs;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;

/**
 * This class represents an MDS server entry.
 */
public class MDS
{
	public static final String MDS_PUSH_SIZE = "cs_push_size";
	public static final int NOT_AVAILABLE = 1;
	
	private static final Log LOGGER = LogFactory.getLog(MDS.class);

	private long _id;
    private String _url;
    private String _canonicalName;
    private String _userName;
    private String _password;
    /**
     * Objects built with the empty constructor keep NOT_AVAILABLE (1) here; the other constructors
     * overwrite it with maxLen exactly as passed.
     */
    private int _maxLength = NOT_AVAILABLE;
    private boolean _centralPush;
    private boolean _available;

    /**
     * Constructor to build an empty MDS object.
     */
    public MDS()
    {
    }

    /**
     * Constructor to build an MDS object.
     * 
     * @param url CS's url
     * @param canonicalName CS's canonical name
     * @param userName CS's username
     * @param password CS's password
     * @param maxLen CS's max length.
     * @param centralPush whether do central push
     * @param isAvailable whether this CS is available
     */
    public MDS(
        final String url,
        final String canonicalName,
        final String userName,
        final String password,
        final int maxLen,
        final boolean centralPush,
        final boolean isAvailable)
    {
        // Only url and canonicalName are trimmed, so a null for either throws
        // NullPointerException; user name and password are stored untouched.
        _url = url.trim();
        _canonicalName = canonicalName.trim();
        _userName = userName;
        _password = password;
        _maxLength = maxLen;
        _centralPush = centralPush;
        _available = isAvailable;
    }

    /**
     * Constructor to build an MDS object.
     * 
     * @param id CS's id
     * @param url CS's url
     * @param canonicalName CS's canonical name
     * @param userName CS's username
     * @param password CS's password
     * @param maxLen CS's max length.
     * @param centralPush whether do central push
     * @param isAvailable whether this CS is available
     */
    public MDS(
        final long id,
        final String url,
        final String canonicalName,
        final String userName,
        final String password,
        final int maxLen,
        final boolean centralPush,
        final boolean isAvailable)
    {
        // Delegates first so all shared fields are set in one place; objects made with the
        // seven-argument constructor keep _id at 0.
        this(url, canonicalName, userName, password, maxLen, centralPush, isAvailable);
        _id = id;
    }

    public long getCsID()
    {
        return _id;
    }

    public int getMaxLength()
    {
        return _maxLength;
    }
    
    public String getPassword()
    {
        return _password;
    }
    
    public String getURL()
    {
        return _url;
    }

    public String getCanonicalName()
    {
        return _canonicalName;
    }
    
	/**
	 * Create canonical name for a given url.
	 * 
	 * @param urlName the url to resolve
	 * @return the canonical host name of the url's host
	 * @throws CSConfigException if the url is empty, malformed or its host is unknown
	 */
    public static String createCanonicalName(String urlName) throws CSConfigException
    {
    	// A null or empty string skips parsing and lookup entirely and ends in CS_INVALID after an
    	// optional debug log.
    	if (urlName != null && urlName.length() != 0) 
    	{
    		// add a protocol name if it's missing
    		if (urlName.indexOf("://") < 0)
    		{
    			urlName = "http://" + urlName;
    		}
    		try
    		{
    			URL url = new URL(urlName);
    			// Resolves the host through DNS; getCanonicalHostName gives back the address text
    			// when no name can be found, and an unparseable URL and an unknown host both end
    			// as CS_MALFORMED_URL.
    			InetAddress iAddr = InetAddress.getByName(url.getHost());
    			return iAddr.getCanonicalHostName();
    		}
    		catch (MalformedURLException e)
    		{
    			throw new CSConfigException(ErrorCode.CS_MALFORMED_URL, e);
    		}
    		catch (UnknownHostException e)
    		{
    			throw new CSConfigException(ErrorCode.CS_MALFORMED_URL, e);
    		}
    	}
        else
        {
            if (LOGGER.isDebugEnabled())
            {
                LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CS_SERVICE_NAME, ErrorCode.CS_MALFORMED_URL);
                LOGGER.debug(logMsg);
            }
            throw new CSConfigException(ErrorCode.CS_INVALID);
        }
    }
    
    public String getURLinHTTP()
    {
        if (_url.indexOf("://") < 0)
        {
            return "http://" + _url;
        }
        else
        {
            return _url;
        }
    }

    public String getUserName()
    {
        return _userName;
    }

    public boolean isCentralPush()
    {
        return _centralPush;
    }

    public boolean isAvailable()
    {
        return _available;
    }
    
    public void setAvailable(boolean available)
    {
        _available = available;
    }
    
    @Override
    public boolean equals(Object obj)
    {
    	// Equality looks only at _id, so entries with different URLs but the same id are equal,
    	// and all objects built without an id compare equal at 0.
    	return (obj instanceof MDS) && _id == ((MDS)obj)._id;
    }
}
