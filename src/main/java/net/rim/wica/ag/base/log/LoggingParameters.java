/*
 * Holds the logging settings for this process in one eagerly created instance. On Windows it fills
 * them from the registry; elsewhere the field defaults stay. The general key is read first, the
 * component key only when the general key exists, and the host name only when the component key
 * exists. The two found flags record how far this got. Every single value read swallows its own
 * failure, so one missing or mistyped value does not stop the rest.
 */
package net.rim.wica.ag.base.log;

import java.net.InetAddress;

import net.rim.wica.ag.base.windows.registry.RegistryKey;
import net.rim.wica.ag.base.windows.registry.RegistryValue;
import net.rim.wica.ag.base.windows.registry.RootKey;
import net.rim.wica.ag.base.windows.registry.ValueType;

/**
 * A static, singleton class to retrieve and store the BES
 * logging parameters from the Windows registry. Note that
 * AG gets its values from the registry by reading the values
 * from two Windows' registry entries under HKEY_LOCAL_MACHINE:
 * <br>
 * For the general server parameters: {@link #KEY_NAME}
 * <br>
 * For component specific parameters: {@link #MDS_SERVICES_KEY_NAME}
 * <br>
 * Note that default values are used if the actual values were not retrieved
 * from the registry
 */
public class LoggingParameters
{
    /**
     * Get the one-and-only instance of this class (singleton).
     * @return the one-and-only instance of this class
     */
    public static LoggingParameters getInstance() { return(_instance); }
    
    /**
     * The root path of the log files.
     * @return the root path of the log files
     */
    public String getLogPath() { return(_logPath); }
    
    /**
     * The prefix to be added to the log file name.
     * @return the prefix to be added to the log file name
     */
    public String getPrefix() { return(_prefix); }
    
    /**
     * The indicator specifying whether a daily log folder is used.
     * @return the indicator specifying whether a daily log folder is used
     */
    public boolean getDailyFolder() { return(_dailyFolder); }
    
    /**
     * The component name to be used in the log file name.
     * @return the component name to be used in the log file name
     */
    public String getComponent() { return(_component); }
    
    /**
     * The indicator specifying whether a daily log file is used. 
     * @return the indicator specifying whether a daily log file is used
     */
    public boolean getLogDaily() { return(_logDaily); }
    
    /**
     * The level of logging, from 0 to 4.
     * @return the level of logging
     */
    public int getLogLevel() { return(_logLevel); }
    
    /**
     * The maximum size of the log file, in bytes.
     * @return the maximum size of the log file, in bytes.
     */
    public int getLogSize() { return(_logSize); }
    
    /**
     * The indicator specifying whether a new log file should be created if the length 
     * of the current log file exceeds the maximum size. True/False.
     * @return the indicator specifying whether a new log file should be created if the length 
     * of the current log file exceeds the maximum size
     */
    public boolean getLogAutoroll() { return(_logAutoroll); }
    
    /**
     * The number of days that daily debug log files are kept before being removed.
     * @return the number of days that daily debug log files are kept before being removed
     */
    public int getLogMaxDailyAge() { return(_logMaxDailyAge); }

    /**
     * The name of the computer where BES is running. 
     * @return the name of the computer where BES is running
     */
    public String getServerName() { return(_serverName); }

    /**
     * The indicator specifying whether the registry value for the general server logging parameters were found.
     * @return the indicator specifying whether the registry value for the general server logging parameters were found
     */
    public boolean hasGeneralParameters() { return(_generalParametersFound); }
    
    /**
     * The indicator specifying whether the registry value for the logging parameters specific 
     * for the MDS Services component were found.
     * @return the indicator specifying whether the registry value for the logging parameters specific 
     * for the MDS Services component were found
     */
    public boolean hasComponentParameters() { return(_componentParametersFound); }
    
    /**
     * Hiding constructor.
     */
    private LoggingParameters()
    {
        // Instance field initializers have already run before this body, so init only overwrites
        // the defaults it manages to read. Because _instance comes from a static initializer, this
        // happens once, when the class is first used.
        init();
    }

    /**
     * Initialization method.
     */
    private void init()
    {
        // os.name may be null. Any value containing "Windows" counts; on other systems nothing is
        // read and both found flags stay false.
        String osName = System.getProperty("os.name");

        if ((osName != null) && (osName.indexOf("Windows") >= 0))
        {
             // True as soon as the key exists, even if some of its values failed to read.
             _generalParametersFound = readGeneralLogOptions();
            if (_generalParametersFound)
            {
                // When the general key is absent, _componentParametersFound keeps its default of
                // false.
                _componentParametersFound = readComponentLogOptions();
            }
             // This test sits outside the branch above but can only be true after it ran, so the
             // host lookup happens only when both keys were found.
             if (_componentParametersFound)
             {
                 try
                 {
                     // getLocalHost can throw when the local name does not resolve. The trace is
                     // printed and _serverName keeps its default.
                     InetAddress thisHost = InetAddress.getLocalHost();
                     _serverName = thisHost.getHostName();
                 }
                 catch (Throwable t)
                 {
                     // Failures go to standard error, not through the logging these settings
                     // configure.
                     t.printStackTrace();
                 }
             }
        }
    }
    
    /**
     * Read the general BES logging parameters from the Windows registry.
     * @return true if the registry key was found, false otherwise
     */
    private boolean readGeneralLogOptions()
    {
        boolean keyFound = false;
        try
        {
            // The key path is taken relative to HKEY_LOCAL_MACHINE.
            RegistryKey rr = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, KEY_NAME);
            
            // A missing key leaves every general setting at its default and reports false.
            if (rr.exists())
            {
                keyFound = true;
                // Each of these three readers catches its own errors, so a failure in one still
                // lets the next run.
                readLogRoot(rr);
                readLogDailyFolder(rr);
                readLogFilePrefix(rr);
            }
        }
        catch (Throwable t)
        {
            // Reached only by failures outside the per-value readers, such as opening the key.
            // keyFound then shows whether exists() had already succeeded.
            t.printStackTrace();
        }
        return(keyFound);
    }
    
    /**
     * Read the logging parameters specific to the MDS Services component from the Windows registry.
     * @return true if the registry key was found, false otherwise
     */
    private boolean readComponentLogOptions()
    {
        boolean keyFound = false;
        try
        {
            RegistryKey rr = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, MDS_SERVICES_KEY_NAME);
            
            if (rr.exists())
            {
                // Set before any value is read, so the flag means the key exists, not that every
                // value was valid.
                keyFound = true;
                // Six independent reads. Each keeps its field's default when the value is absent,
                // of the wrong type or out of range.
                readLogIdent(rr);
                readLogDaily(rr);
                readLogLevel(rr);
                readLogSize(rr);
                readLogAutoroll(rr);
                readLogMaxDailyAge(rr);
            }
        }
        catch (Throwable t)
        {
            // Same handling as for the general key: the error is printed and keyFound reflects
            // whether the key was seen.
            t.printStackTrace();
        }
        return(keyFound);
    }
    
    /**
     * Read from the registry the root path of the log files.
     * @param rr a RegistryKey object that represents this registry
     */
    private void readLogRoot(RegistryKey rr)
    {
        try
        {
            // If the value cannot be fetched, the exception is swallowed before anything is
            // printed, and _logPath keeps its default.
            RegistryValue rv = rr.getValue(LOG_ROOT);
    
            // Echoes each value found to standard output, before any type check.
            System.out.println("Found: " + rv.toString());
            
            // Cast without a type check; a non-string value throws ClassCastException, which the
            // empty catch absorbs, keeping the default path.
            _logPath = (String)rv.getData();
        }
        catch (Throwable t) {}
    }
    
    /**
     * Read from the registry the indicator specifying whether a daily log folder is used.
     * @param rr a RegistryKey object that represents this registry
     */
    private void readLogDailyFolder(RegistryKey rr)
    {
        try
        {
            RegistryValue rv = rr.getValue(LOG_DAILY_FOLDER);

            System.out.println("Found: " + rv.toString());
                    
            // Only DWORD values are honored; a value of any other type is printed but ignored.
            if (ValueType.REG_DWORD == rv.getType())
            {
                // Exactly 1 turns the daily folder on. Any other DWORD, such as 0 or 2, turns it
                // off, overriding the default of true.
                if  (1 == ((Integer)(rv.getData())).intValue())
                {
                    _dailyFolder = true;
                }
                else
                {
                    _dailyFolder = false;
                }
            }
        }
        catch (Throwable t) {}
    }
    
    /**
     * Read from the registry the prefix to be added to the log file name. 
     * @param rr a RegistryKey object that represents this registry
     */
    private void readLogFilePrefix(RegistryKey rr)
    {
        try
        {
            RegistryValue rv = rr.getValue(LOG_FILE_PREFIX);
    
            System.out.println("Found: " + rv.toString());
            
            // Same unchecked cast as readLogRoot; on failure the default prefix stays.
            _prefix = (String)rv.getData();
        }
        catch (Throwable t) {}
    }
    
    /**
     * Read from the registry the component name to be used in the log file name.
     * @param rr a RegistryKey object that represents this registry
     */
    private void readLogIdent(RegistryKey rr)
    {
        try
        {
            RegistryValue rv = rr.getValue(LOG_IDENT);
    
            System.out.println("Found: " + rv.toString());
            
            // Replaces the default component name used in log file names; a non-string value
            // leaves the default.
            _component = (String)rv.getData();
        }
        catch (Throwable t) {}
    }
    
    /**
     * Read from the registry the indicator specifying whether a daily log file is used.
     * @param rr a RegistryKey object that represents this registry
     */
    private void readLogDaily(RegistryKey rr)
    {
        try
        {
            RegistryValue rv = rr.getValue(LOG_DAILY);

            System.out.println("Found: " + rv.toString());
                    
            if (ValueType.REG_DWORD == rv.getType())
            {
                // Same rule as readLogDailyFolder: only exactly 1 means true, and any other DWORD
                // turns daily files off.
                if  (1 == ((Integer)(rv.getData())).intValue())
                {
                    _logDaily = true;
                }
                else
                {
                    _logDaily = false;
                }
            }
        }
        catch (Throwable t) {}
    }
    
    /**
     * Read from the registry the level of logging, clamped to 0..4.
     * @param rr a RegistryKey object that represents this registry
     */
    private void readLogLevel(RegistryKey rr)
    {
        try
        {
            RegistryValue rv = rr.getValue(LOG_LEVEL);
                
            System.out.println("Found: " + rv.toString());
            
            if (ValueType.REG_DWORD == rv.getType())
            {
                // getData is cast to Integer; any other runtime type throws and the level keeps
                // its default of 1.
                int level = ((Integer)rv.getData()).intValue();
                
                // Out-of-range levels are clamped rather than rejected: 7 becomes 4, -2 becomes 0,
                // and 3 is kept as is.
                if ((level >= AGLog.LEVEL_FATAL) && (level <= AGLog.LEVEL_DEBUG))
                {
                    _logLevel = level;
                }
                else if (level < AGLog.LEVEL_FATAL)
                {
                    _logLevel = AGLog.LEVEL_FATAL;
                }
                else
                {
                    _logLevel = AGLog.LEVEL_DEBUG;
                }
            }
        }
        catch (Throwable t) {}
    }
    
    /**
     * Read from the registry the maximum size of the log file, in bytes.
     * @param rr a RegistryKey object that represents this registry
     */
    private void readLogSize(RegistryKey rr)
    {
        try
        {
            RegistryValue rv = rr.getValue(LOG_SIZE);
            
            System.out.println("Found: " + rv.toString());
            
            if (ValueType.REG_DWORD == rv.getType())
            {
                int size = ((Integer)rv.getData()).intValue();
                
                // Zero or negative sizes are ignored, leaving the default of 10 * 1024 * 1024 =
                // 10485760 bytes.
                if (size > 0)
                {
                    _logSize = size;
                }
            }
        }
        catch (Throwable t) {}
    }
    
    /**
     * Read from the registry the indicator specifying whether a new log file should be created 
     * if the length of the current log file exceeds the maximum size.
     * @param rr a RegistryKey object that represents this registry
     */
    private void readLogAutoroll(RegistryKey rr)
    {
        try
        {
            RegistryValue rv = rr.getValue(LOG_AUTOROLL);

            System.out.println("Found: " + rv.toString());
                    
            if (ValueType.REG_DWORD == rv.getType())
            {
                // The default is false, so autoroll is on only when the DWORD is exactly 1, and
                // any other DWORD keeps it off.
                if  (1 == ((Integer)(rv.getData())).intValue())
                {
                    _logAutoroll = true;
                }
                else
                {
                    _logAutoroll = false;
                }
            }
        }
        catch (Throwable t) {}
    }
    
    /**
     * Read from the registry the number of days that daily debug log files are kept 
     * before being removed.
     * @param rr a RegistryKey object that represents this registry
     */
    private void readLogMaxDailyAge(RegistryKey rr)
    {
        try
        {
            RegistryValue rv = rr.getValue(LOG_MAX_DAILY_AGE);
    
            System.out.println("Found: " + rv.toString());
            
            if (ValueType.REG_DWORD == rv.getType())
            {
                int maxAgeInDays = ((Integer)rv.getData()).intValue();
                
                // Non-positive ages are ignored and the default of 14 days stays; any positive
                // count is accepted with no upper limit.
                if (maxAgeInDays > 0)
                {
                    _logMaxDailyAge = maxAgeInDays;
                }
            }
        }
        catch (Throwable t) {}
    }
    
    /**
     * Fully-qualified Windows registry key name to retrieve BES server parameters from.
     */
    private static final String KEY_NAME = "SOFTWARE\\Research In Motion\\BlackBerry " +
        "Enterprise Server\\Logging Info";
    
    /**
     * Registry value name of the root path of the log files.
     */
    private static final String LOG_ROOT = "LogRoot";
    
    /**
     * Registry value name of the indicator specifying whether a daily log folder is used.
     */
    private static final String LOG_DAILY_FOLDER = "DailyLogFileFolder";
    
    /**
     * Registry value name of the prefix to be added to the log file name.
     */
    private static final String LOG_FILE_PREFIX = "LogFilePrefix";
    
    /**
     * Fully-qualified Windows registry key name to retrieve MDS server parameters from.
     */
    private static final String MDS_SERVICES_KEY_NAME = "SOFTWARE\\Research In Motion\\BlackBerry " +
        "Enterprise Server\\Logging Info\\MDS Services";

    /**
     * Registry value name of the component name to be used in the log file name.
     */
    private static final String LOG_IDENT = "DebugLogIdent";

    /**
     * Registry value name of the indicator specifying whether a daily log file is used.
     */
    private static final String LOG_DAILY = "DebugLogDailyFile";

    /**
     * Registry value name of the level of logging.
     */
    private static final String LOG_LEVEL = "DebugLogLevel";

    /**
     * Registry value name of the maximum size of the log file, in bytes.
     */
    private static final String LOG_SIZE = "DebugLogSize";

    /**
     * Registry value name of the indicator specifying whether a new log file should be 
     * created if the length of the current log file exceeds the maximum size.
     */
    private static final String LOG_AUTOROLL = "DebugLogAutoRoll";

    /**
     * Registry value name of the number of days that daily debug log files are kept 
     * before being removed.
     */
    private static final String LOG_MAX_DAILY_AGE = "DebugLogMaxDailyFileAge";

    /**
     * Registry value name of the indicator specifying whether console logging is enabled.
     */
    private static final String CONSOLE_LOG_ENABLE = "ConsoleLogEnable";

    /**
     * Registry value name of the level of console (stdout) logging.
     */
    private static final String CONSOLE_LOG_LEVEL = "ConsoleLogLevel";

    /**
     * The one-and-only instance of this class.
     */
    private static LoggingParameters _instance = new LoggingParameters();

    /**
     * The path of the log file. 
     */
    private String _logPath = ".\\";
    
    /**
     * The prefix of the log file.
     */
    private String _prefix = "";
    
    /**
     * The indicator specifying whether daily log folders are used.
     */
    private boolean _dailyFolder = true;
    
    /**
     * The component name of the logging.
     */
    private String _component = "MDS";
    
    /**
     * The indicator specifying whether daily log files are used (the other option 
     * is to use one file).
     */
    private boolean _logDaily = true;
    
    /**
     * The level of logging.
     */
    private int _logLevel = AGLog.LEVEL_ERROR;
    
    /**
     * The maximum size of the log file.
     */
    private int _logSize = 10 * 1024 * 1024;
    
    /**
     * The indicator specifying whether a new log file should be created if the length 
     * of the current log file exceeds the maximum size.
     */
    private boolean _logAutoroll = false;
    
    /**
     * The number of days that daily log files are kept before being removed.
     */
    private int _logMaxDailyAge = 14;
    
    /**
     * The indicator specifying whether the main logging options were found and 
     * retrieved from the registry key.
     */
    private boolean _generalParametersFound;
    
    /**
     * The indicator specifying whether the logging options specific to the MDS Services 
     * component were found and retrieved from the registry key.
     */
    private boolean _componentParametersFound;
    
    /**
     * The name of the server where this application is running.
     */
    private String _serverName = "";
}
