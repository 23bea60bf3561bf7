/*
 * Builds one delimited log line in a per-instance buffer, and keeps a static set of debug filter
 * strings that decide whether a message is let through. init writes the service and event names,
 * then each addParm appends a name=value entry. For example, init("Auth","Login") followed by
 * addParm("user","bob") reads "Auth | Login | user=bob; ". ErrorCode arguments become text through
 * the shared ErrorManager. isFilteredOut matches a message against the filters by service name or
 * by substring, and the allowed component filter names are built lazily from a fixed ErrorCode
 * list.
 */
package net.rim.wica.ag.base.log;

import java.util.HashSet;
import java.util.Set;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.error.ErrorManager;
import net.rim.wica.ag.base.exception.AGException;

public class LogMessage
{
    /**
       Initialize the log message.
       @param opType is the ErrorCode of the service that logs the message.
       @param opName is the ErrorCode of the event being logged.
    */
    void init(ErrorCode opType, ErrorCode opName)
    {
       // The resolved service text, not the ErrorCode, is stored, so isFilteredOut can compare it
       // with the string filters.
       _service = ERR_MGR.getError(opType);
       _msgBuff.append(_service).append(MESSAGE_PART_DELIM);
       _msgBuff.append(ERR_MGR.getError(opName)).append(MESSAGE_PART_DELIM);
    }
    /**
       Initialize the log message.
       @param opType is the name of the service that logs the message.
       @param opName is the name of the event being logged.
    */
    void init(String opType, String opName)
    {
       // A second init call appends another header after the existing text rather than replacing
       // it.
       _service = opType;
       _msgBuff.append(opType).append(MESSAGE_PART_DELIM);
       _msgBuff.append(opName).append(MESSAGE_PART_DELIM);
    }
    /**
       Reset the log message.
    */
    public void clear()
    { _msgBuff.setLength(0);
    }
    /**
    Get the service
    */
    public String getService()
    { return _service;
    }
    /**
    Test to see if the message should be filtered out.
    */
    public static boolean isFilteredOut(Object logMsg)
    {
        // A LogMessage whose service is itself a filter passes at once. Otherwise, and for any
        // other object, the decision falls to the substring test on toString.
        if (logMsg instanceof LogMessage)
        {
            LogMessage mesg = (LogMessage)logMsg;
            synchronized (LogMessage.class)
            {
                if (_filterSet.contains(mesg.getService()))
                    return false;
            }
        }
        return isFilteredOut(logMsg.toString());
    }
    /**
    Test to see if the message should be filtered out.
    */
    public static synchronized boolean isFilteredOut(String logMsg)
    {  
        // An empty filter set lets every message through, so output is unfiltered until a filter
        // is added.
        if (_filterSet.isEmpty()) 
            return false;
        for (String str : _filterSet)
        {
            // A message passes if any filter occurs anywhere in it. Example: filter "Auth" passes
            // "Auth | Login | " and rejects "Admin | Start | ", because true is returned only when
            // no filter matches.
            if (logMsg.indexOf(str) >= 0) 
                return false;
        }
        return true;
    }
    /**
       Add a parameter to the log message.
       @param parmName is the ErrorCode for the name of the runtime parameter.
       @param parmVal is the String value of the parameter.
    */
    public void addParm(ErrorCode parmName, String parmVal)
    {
        // A null value writes no entry at all. The Object overloads instead map null to
        // PARM_VALUE_NULL and always write an entry.
        if (parmVal != null)
           _msgBuff.append(ERR_MGR.getError(parmName)).
                   append(PARM_NAME_VAL_DELIM).append(parmVal).append(PARM_ENTRY_DELIM);
    }
    /**
       Add a parameter to the log message.
       @param parmName is the ErrorCode for the name of the runtime parameter.
       @param val is the ErrorCode for the value of the parameter.
    */
    public void addParm(ErrorCode parmName, ErrorCode val)
    {
        // A null ErrorCode value is skipped in the same way, before any ErrorManager lookup.
        if (val != null)
           addParm(parmName, ERR_MGR.getError(val));
    }
    /**
       Add a parameter to the log message.
       @param parmName is the ErrorCode for the name of the runtime parameter.
       @param e is the Throwable whose message is the value of the parameter.
    */
    public void addParm(ErrorCode parmName, Throwable e)
    {
        if (e != null)
        {
            StringBuffer buf = new StringBuffer();
            // Example: an exception with message "disk full" and a cause gives "disk full;"
            // followed by the cause's toString. With a null message, the class name stands in.
            if (e.getMessage() != null)
            { buf.append(e.getMessage());
            }
            else
            { buf.append(e.getClass().getName());
            }
            if (e.getCause() != null)
            { buf.append(";" + e.getCause());
            }
           addParm(parmName, buf.toString());
        }
    }
    /**
       Add a exception to the log message.
       @param e is a Throwable object for an exception that has occurred.
    */
    public void addException(Throwable e)
    {
        if (e != null)
        {
            StringBuffer buffer = new StringBuffer();
            // Log the entire exception chain
            Throwable currentException = e;
            // Each AGException met along the chain is passed this message through
            // writeParamsToLogMessage before the exception entry is appended, so anything it adds
            // comes earlier in the line.
            Throwable previousException = null;
                        
            // Walks the cause chain from e downward and joins each level's message, or its class
            // name when the message is null, with ':'. Example: RuntimeException("a") caused by an
            // IOException with no message gives "a:java.io.IOException".
            while (true) 
            {
                // Add the log details in the AG exception
                if (currentException instanceof AGException)
                {
                    ((AGException)currentException).writeParamsToLogMessage(this); 
                }          
            
                // Text is skipped when a level equals the one just handled, so the same throwable
                // is not written twice in a row.
                if (!currentException.equals(previousException)) 
                    if (currentException.getMessage() != null) 
                        buffer.append(currentException.getMessage());
                    else 
                        buffer.append(currentException.getClass().getName());
                
                previousException = currentException;
                currentException = currentException.getCause();
                
                if (currentException == null) 
                    break;
                else 
                    buffer.append(':');
            }
            // The whole chain becomes a single PARM_EXCEPTION entry, formatted like any other
            // parameter.
            addParm(ErrorCode.PARM_EXCEPTION, buffer.toString());
        }  
        
    }
    /**
       Add a parameter to the log message.
       @param parmName is the ErrorCode for the name of the runtime parameter.
       @param parmVal is the int value of the parameter.
    */
    public void addParm(ErrorCode parmName, int parmVal)
    {
       addParm(parmName, Integer.toString(parmVal));
    }
    /**
       Add a parameter to the log message.
       @param parmName is the ErrorCode for the name of the runtime parameter.
       @param parmVal is the long value of the parameter.
    */
    public void addParm(ErrorCode parmName, long parmVal)
    {
       addParm(parmName, Long.toString(parmVal));
    }
    /**
       Add a parameter to the log message.
       @param parmName is the ErrorCode for the name of the runtime parameter.
       @param parmVal is the boolean value of the parameter.
    */
    public void addParm(ErrorCode parmName, boolean parmVal)
    {
       addParm(parmName, Boolean.toString(parmVal));
    }
    /**
       Add a parameter to the log message.
       @param parmName is the ErrorCode for the name of the runtime parameter.
       @param object is the Object whose toString() method would be called.
    */
    public void addParm(ErrorCode parmName, Object object)
    {
       // Unlike the String overload, null becomes PARM_VALUE_NULL here, so the entry is still
       // written.
       String parmVal = (object == null) ? PARM_VALUE_NULL : object.toString();
       addParm(parmName, parmVal);
    }
    /**
       Add a parameter to the log message.
       @param parmName is the name of the runtime parameter.
       @param object is the Object whose toString() method would be called.
    */
    public void addParm(String parmName, Object object)
    {
       String parmVal = (object == null) ? PARM_VALUE_NULL : object.toString();
       // The name is used as given, without an ErrorManager lookup.
       _msgBuff.append(parmName).append(PARM_NAME_VAL_DELIM).append(parmVal).append(PARM_ENTRY_DELIM);
    }
    /**
      Return a string for the log message, this is the destination String
      for writing to a log file.
      @return a String for the entire transaction
    */
    public String toString()
    {
       // This text is also what isFilteredOut(Object) searches when the service does not match a
       // filter.
       return _msgBuff.toString();
    }
    /**
    Include the input string in the list of debug filters.
    Any debug messages that contains the filter substring will be logged.
    */
    public static synchronized void addDebugFilter(String str)
    {
        // Null and empty strings are rejected; an empty filter would match every message, because
        // indexOf of an empty string returns 0.
        if((str == null) || str.equals("")) 
            return;
        // Adding a filter that is already present has no effect, since the filters are held in a
        // set.
        _filterSet.add(str);
    }
    /**
    Remove the input string from the list of debug filters.
    */
    public static synchronized void removeDebugFilter(String str)
    {
        if((str == null) || str.equals("")) 
            return;
        _filterSet.remove(str);
    }
    /**
    Access the debug log filter.
    @return the set of filter
    */
    public static Set<String> getDebugFilters()
    { return _filterSet;
    }
    /**
    Clear the debug log filter.
    */
    public static synchronized void clearDebugFilters()
    { _filterSet.clear();
    }
    /**
    Reset the debug log filter to a new empty set.
    */
    public static void init()
    { _filterSet = new HashSet<String>();
    }
    /**
     * Get the service names that are allowed to be in the debug filters 
     * @return the set of allowed service names
     */
    public static synchronized Set<String> getAllowedComponentFilters() 
    {
        // lazy load it
        if(_allComponentFilters == null || _allComponentFilters.isEmpty()) 
        {
            // The set is rebuilt whenever the cache is null or empty, and it holds the
            // ErrorManager text for each AG_COMPONENT_FILTER_CODES entry.
            _allComponentFilters = new HashSet<String>();
            
            for(ErrorCode code : AG_COMPONENT_FILTER_CODES) 
                _allComponentFilters.add(ERR_MGR.getError(code));
        }

        return _allComponentFilters;
    }
    //
    LogMessage() {}
    //
    private static final String                 MESSAGE_PREFIX = "";
    /**
     * Follows every header part, including the last, so the parameter entries start after it.
     */
    private static final String                 MESSAGE_PART_DELIM = " | ";
    /**
     * Ends each name=value entry, so a finished message ends with this delimiter.
     */
    private static final String                 PARM_ENTRY_DELIM = "; ";
    private static final String                 PARM_NAME_VAL_DELIM = "=";
    private static final String                 PARM_VALUE_NULL = "";
    /**
     * Fetched once at class load; every ErrorCode-to-text conversion here goes through it.
     */
    private static final ErrorManager           ERR_MGR = ErrorManager.getInstance();
    /**
     * Order does not matter, because these codes are turned into a set of names by
     * getAllowedComponentFilters.
     */
    private static final ErrorCode[]            AG_COMPONENT_FILTER_CODES = {
                                                    ErrorCode.DEVICE_REGISTRATION_NAME, 
                                                    ErrorCode.DEVICE_FILTER_NAME, 
                                                    ErrorCode.ADMIN_SERVICE_NAME,
                                                    ErrorCode.AUTH_NAME,
                                                    ErrorCode.CONNECTOR_SERVICE_NAME,
                                                    ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                    ErrorCode.MAPPING_SERVICE_NAME,
                                                    ErrorCode.MESSAGE_SERVICE_NAME,
                                                    ErrorCode.LIFECYCLE_SERVICE_NAME,
                                                    ErrorCode.APPLICATION_SERVICE_NAME, 
                                                    ErrorCode.TRANSFORMER_SERVICE_NAME, 
                                                    ErrorCode.PROCESSOR_SERVICE_NAME                                                    
                                                };
    //
    private static Set<String>                  _filterSet = new HashSet<String>();
    /**
     * Filled lazily by getAllowedComponentFilters.
     */
    private static Set<String>                  _allComponentFilters;
    //
    private StringBuffer                        _msgBuff = new StringBuffer();
    /**
     * Set by init and left unchanged by clear, so a cleared message still matches filters by its
     * service.
     */
    private String                              _service;
} // end class LogMessage
