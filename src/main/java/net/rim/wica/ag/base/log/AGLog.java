/*
 * Forwards every Log call to the wrapped Log and keeps process-wide logging state in statics: an
 * integer level mapped to a log4j Level, the time of the last error and fatal calls, and a
 * stack-trace flag. The first constructed instance runs init() once. init() sets the package log4j
 * logger's level from LoggingParameters when it has general parameters, and otherwise reads that
 * level from the log4j configuration. It records the result as both the default and the current
 * level. setLevel later changes the level on that same log4j logger, and LEVEL_DEFAULT restores
 * the level captured by init().
 */
package net.rim.wica.ag.base.log;

import org.apache.commons.logging.Log;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * AGLog wraps the org.apache.commons.logging.Log interface with an implementation based on Log4j.
 */
public class AGLog implements org.apache.commons.logging.Log
{

    /**
     * We use a global flag to indicate whether stack traces should/should not be dumped to the log.
     * This is a design decision made to ease the maintainability of the code base. This way, all
     * instances that exercise the check will be easily found instead of checking for the logging
     * level everywhere. Since the effects are global, there is no issue bundling the flag with the
     * log.
     */
    private static boolean _traceOn = true;

    /**
     * Log levels supported. This is different from the log levels supported by Log4j API, but these
     * do not deviate much from the norm. There could be some situations where some logging should
     * be turned on even if the level is not just appropriate in the context of the problem/solution
     * but simply because of other constraints. This is why we do not have a direct one-to-one
     * mapping between logging levels and classes.
     */

    public static final int LEVEL_DEFAULT = -1;
    /**
     * The levels rise with verbosity, from FATAL at 0 to DEBUG at 4. LEVEL_DEFAULT (-1) is not a
     * real level: intToLevel maps it to _originalLevel.
     */
    public static final int LEVEL_FATAL = 0;
    public static final int LEVEL_ERROR = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_DEBUG = 4;

    /**
     * Fetched once, when the class loads; only init() reads it.
     */
    private static LoggingParameters _loggingParameters = LoggingParameters.getInstance();

    /**
     * Initialization flag. VERY important.
     */
    private static volatile boolean _initialized = false;

    /**
     * Timestamps to indicate when the last error and fatal error messages were logged.
     */
    private static long _lastErrorTimestamp = 0;
    /**
     * A value of 0 means no error or fatal call has been made since init(). error() and fatal()
     * set these before their enabled check, so they record calls, not messages that were actually
     * written.
     */
    private static long _lastFatalTimestamp = 0;

    /**
     * These variables contain the default level for this class. This value will be set by the init
     * method.
     */
    private static int _defaultLevel = LEVEL_ERROR;
    /**
     * This can become null when the log4j configuration assigns no explicit level to the logger.
     * In that case _defaultLevel keeps LEVEL_ERROR.
     */
    private static Level _originalLevel = Level.ERROR;

    /**
     * These variables contain the current level for this class. This value will be initialized with
     * the default level on startup and it can changed during the lifetime of the application to
     * increase or decrease the amount of logging.
     */
    private static int _level = LEVEL_ERROR;

    /**
     * Logger that will be used to send information to log4j for logging.
     */
    private static Logger _agLogger;

    /**
     * The logger to which all logging calls are delegated to.
     */
    private Log _logger;

    /**
     * Initializes this class by setting the internal logger to which all logging calls will be
     * delegated to. Note that this implementation uses a static variable to know whether the class
     * has been initialized yet or not. If it hasn't been yet, then it calls the init function which
     * will perform the required initialization for all instances. This is done so there is no need
     * for the user to explicitly call a initialization function. The constructor takes in a Log
     * interface so it can be used with any Log implementation.
     */
    AGLog(Log logger)
    {
        // The delegate must be set before any logging method runs, because every method
        // dereferences it.
        _logger = logger;

        // This unsynchronized check only skips the call. init() tests the flag again under its
        // lock, so concurrent first constructions still initialize once.
        if (_initialized == false)
        {
            init();
        }
    } // End of AGLog(Log logger)

    /**
     * Returns whether the underlying logger is enabled or not for debug level messages. Wrapper for
     * underlying implementation.
     */
    public boolean isDebugEnabled()
    {
        // The is*Enabled methods answer from the wrapped logger alone; the static _level plays no
        // part.
        return _logger.isDebugEnabled();
    } // End of isDebugEnabled()

    /**
     * Returns whether the underlying logger is enabled or not for error level messages. Wrapper for
     * underlying implementation.
     */
    public boolean isErrorEnabled()
    {
        return _logger.isErrorEnabled();
    } // End of isErrorEnabled()

    /**
     * Returns whether the underlying logger is enabled or not for fatal error level messages.
     * Wrapper for underlying implementation.
     */
    public boolean isFatalEnabled()
    {
        return _logger.isFatalEnabled();
    } // End of isFatalEnabled()

    /**
     * Returns whether the underlying logger is enabled or not for information level messages.
     * Wrapper for underlying implementation.
     */
    public boolean isInfoEnabled()
    {
        return _logger.isInfoEnabled();
    } // End of isInfoEnabled()

    /**
     * Returns whether the underlying logger is enabled or not for trace level messages. Wrapper for
     * underlying implementation.
     */
    public boolean isTraceEnabled()
    {
        return _logger.isTraceEnabled();
    } // End of isTraceEnabled()

    /**
     * Returns whether the underlying logger is enabled or not for warning level messages. Wrapper
     * for underlying implementation.
     */
    public boolean isWarnEnabled()
    {
        return _logger.isWarnEnabled();
    } // End of isWarnEnabled()

    /**
     * Logs a message as a trace level message.
     */
    public void trace(Object message)
    {
        // The message is passed on only when trace is enabled, so a disabled level never hands it
        // to the delegate.
        if (_logger.isTraceEnabled())
        {
            _logger.trace(message);
        } // End of if..else
    } // End of trace(Object message)

    /**
     * Logs the given message and throwable object as a trace level message. All information in the
     * object is added to the message.
     */
    public void trace(Object message, Throwable throwable)
    {
        if (_logger.isTraceEnabled())
        {
            _logger.trace(message, throwable);
        } // End of if..else
    } // End of trace(Object message,throwable)

    /**
     * Logs a message with a LEVEL_DEBUG log level, unless the message is filtered out.
     */
    public void debug(Object message)
    {
        if (_logger.isDebugEnabled())
        {
            // Only debug messages go through LogMessage filtering, and only after the level check,
            // so the filter costs nothing when debug is off. Unlike the two-argument version, an
            // exception thrown by the filter propagates to the caller here.
            if (LogMessage.isFilteredOut(message))
                return;
            _logger.debug(message);
        } // End of if..else
    } // End of debug(Object message)

    /**
     * Logs the given message and throwable object as a debug level message. All information in the
     * object is added to the message.
     */
    public void debug(Object message, Throwable throwable)
    {
        if (_logger.isDebugEnabled())
        {
            // A failing filter is treated as "not filtered", so the message and throwable are
            // still logged.
            try
            {
                if (LogMessage.isFilteredOut(message))
                    return;
            }
            catch (Throwable t)
            {
                // do nothing - must guarantee correct logging
            }
            _logger.debug(message, throwable);
        } // End of if..else
    } // End of debug(Object message,throwable)

    /**
     * Logs a message with a LEVEL_INFO log level.
     */
    public void info(Object message)
    {
        if (_logger.isInfoEnabled())
        {
            _logger.info(message);
        } // End of if..else
    } // End of info(Object message)

    /**
     * Logs the given message and throwable object as an information level message. All information
     * in the object is added to the message.
     */
    public void info(Object message, Throwable throwable)
    {
        if (_logger.isInfoEnabled())
        {
            _logger.info(message, throwable);
        } // End of if..else
    } // End of info(Object message,throwable)

    /**
     * Logs a message with a LEVEL_WARN log level.
     */
    public void warn(Object message)
    {
        if (_logger.isWarnEnabled())
        {
            _logger.warn(message);
        } // End of if..else
    } // End of warn(Object message)

    /**
     * Logs the given message and throwable object as an warning level message. All information in
     * the object is added to the message.
     */
    public void warn(Object message, Throwable throwable)
    {
        if (_logger.isWarnEnabled())
        {
            _logger.warn(message, throwable);
        } // End of if..else
    } // End of warn(Object message,throwable)

    /**
     * Logs a message with a LEVEL_ERROR log level.
     */
    public void error(Object message)
    {

        // The timestamp is updated even when error logging is disabled, so getErrorTimestamp
        // reflects suppressed calls too.
        _lastErrorTimestamp = System.currentTimeMillis();

        if (_logger.isErrorEnabled())
        {
            _logger.error(message);

        } // End of if..else
    } // End of error(Object message)

    /**
     * Logs the given message and throwable object as an error level message. All information in the
     * object is added to the message.
     */
    public void error(Object message, Throwable throwable)
    {

        _lastErrorTimestamp = System.currentTimeMillis();

        if (_logger.isErrorEnabled())
        {
            _logger.error(message, throwable);

        } // End of if..else
    } // End of error(Object message,throwable)

    /**
     * Logs a message with a LEVEL_FATAL log level.
     */
    public void fatal(Object message)
    {

        // As with error(), the fatal timestamp is set before, and independently of, the enabled
        // check.
        _lastFatalTimestamp = System.currentTimeMillis();

        if (_logger.isFatalEnabled())
        {
            _logger.fatal(message);

        } // End of if..else
    } // End of fatal(Object message)

    /**
     * Logs the given message and throwable object as an fatal level message. All information in the
     * object is added to the message.
     */
    public void fatal(Object message, Throwable throwable)
    {
        _lastFatalTimestamp = System.currentTimeMillis();

        if (_logger.isFatalEnabled())
        {
            _logger.fatal(message, throwable);

        } // End of if..else
    } // End of fatal(Object message,throwable)

    /**
     * Returns the current default logging level. Note that this function returns one of many values
     * defined as constants in this class.
     */
    public static int getDefaultLevel()
    {

        // Set by init() and never changed afterwards. Before init() it is LEVEL_ERROR.
        return _defaultLevel;

    } // End of getDefaultLevel()

    /**
     * Returns the current logging level. Note that this function returns one of many values defined
     * as constants in this class.
     */
    public static int getLevel()
    {

        return _level;

    } // End of getLevel()

    /**
     * Sets the logging level.
     */
    public static void setLevel(int level)
    {

        // The raw int is stored unchanged, so getLevel returns even -1 or out-of-range values. The
        // logger receives the mapped Level: for example 7 becomes ERROR and -1 becomes
        // _originalLevel. _agLogger is assigned only in init(), so init() must have run first.
        _level = level;

        _agLogger.setLevel(intToLevel(level));

    } // End of setLevel(int level)

    /**
     * Initializes the logging behaviour for this class. Note that this method uses the
     * initialization flag so it never initializes more than once. When no general logging
     * parameters are available, the level is taken from the log4j configuration.
     */
    public static synchronized void init()
    {

        // The synchronized method plus this flag make repeated calls harmless: only the first call
        // does any work.
        if (_initialized == false)
        {
            // LogMessage is initialized before any level is set; debug() relies on it for
            // filtering.
            LogMessage.init();

            /*
             * The following is the logger defined through the log4j configuration.
             */
            _agLogger = Logger.getLogger("net.rim.wica.ag");

            // General parameters take priority. Without them, log4j's own configured level becomes
            // the default.
            if (_loggingParameters.hasGeneralParameters())
            {
                /*
                 * These values are currently retrieved from the registry.
                 */

                _defaultLevel = _loggingParameters.getLogLevel();
                // For example, a parameter level of 4 becomes Level.DEBUG and is pushed to the
                // logger.
                _originalLevel = intToLevel(_defaultLevel);

                _agLogger.setLevel(_originalLevel);

                System.out.println("initialize log level from registry");
            }
            else
            {
                /*
                 * This can be used when the log4j.properties file is being used instead of the
                 * registry.
                 */
                _originalLevel = _agLogger.getLevel();
                // getLevel returns null when no level is assigned directly to this logger.
                // _defaultLevel then stays LEVEL_ERROR, and a later setLevel(LEVEL_DEFAULT) passes
                // null to log4j, which makes the logger inherit its parent's level.
                if (_originalLevel != null)
                    _defaultLevel = levelToInt(_originalLevel);

                System.out.println("initialize log level from log4j.properties file");
            }

            // The current level starts equal to the default, whichever branch set it.
            _level = _defaultLevel;

            System.out.println("default log level: " + ((_originalLevel == null) ? null : _originalLevel.toString()));

            // Cleared so that 0 means no error or fatal call has been recorded yet.
            _lastErrorTimestamp = 0;
            _lastFatalTimestamp = 0;

            // The flag is set only after every field has been assigned, so a later caller never
            // sees half-initialized state.
            _initialized = true;

        } // End of if...

    } // End of init()

    // ///////////////////////////////////////////////////////////////////
    // Private and utility functions
    // ///////////////////////////////////////////////////////////////////

    /**
     * Translates the Log4J Level class specification to one of the integer values defined as
     * constants in this class.
     */
    private static int levelToInt(Level level)
    {

        // Starting from ERROR means unlisted levels such as TRACE map to LEVEL_ERROR. OFF folds
        // into FATAL and ALL into DEBUG, because the integer scale has nothing beyond either end.
        int result = LEVEL_ERROR;

        if (level.equals(Level.FATAL) || level.equals(Level.OFF))
        {
            result = LEVEL_FATAL;
        }
        else if (level.equals(Level.ERROR))
        {
            result = LEVEL_ERROR;
        }
        else if (level.equals(Level.WARN))
        {
            result = LEVEL_WARN;
        }
        else if (level.equals(Level.INFO))
        {
            result = LEVEL_INFO;
        }
        else if (level.equals(Level.DEBUG) || level.equals(Level.ALL))
        {
            result = LEVEL_DEBUG;
        }

        return result;

    } // End of levelToInt(Level level)

    /**
     * Translates a level defined as one of the (integer) constants in this class to the equivalent
     * Log4J Level class. When the value is default level, the level loaded at startup is returned.
     */
    private static Level intToLevel(int level)
    {

        // Unknown integers, for example 9, fall through to the default branch and yield
        // Level.ERROR.
        Level result = Level.ERROR;

        switch (level)
        {

        case LEVEL_FATAL:

            result = Level.FATAL;
            break;

        case LEVEL_ERROR:

            result = Level.ERROR;
            break;

        case LEVEL_WARN:

            result = Level.WARN;
            break;

        case LEVEL_INFO:

            result = Level.INFO;
            break;

        case LEVEL_DEBUG:

            result = Level.DEBUG;
            break;

        case LEVEL_DEFAULT:

            // This may be null when init() found no configured level; see init().
            result = _originalLevel;
            break;

        default:

            break;

        } // End of switch

        return result;

    } // End of intToLevel(int value)

    /**
     * Sets the global stack trace flag.
     */
    public static void setTrace(boolean trace)
    {

        // Only stores the flag. Nothing in this class reads it when logging, so callers must check
        // isStackTraceEnabled themselves.
        _traceOn = trace;

    } // End of setTrace(boolean trace)

    /**
     * Returns the value of the trace flag.
     */
    public static boolean getTrace()
    {
        // Identical to isStackTraceEnabled and kept as a getter pair for setTrace.
        return AGLog.isStackTraceEnabled();

    } // End of getTrace()

    /**
     * Makes sure that messages are not generated when they are not required.
     */
    public static boolean isStackTraceEnabled()
    {

        return _traceOn;

    } // End of isStackTraceEnabled()

    /**
     * Returns the timestamp when the last error message was logged.
     */
    public static long getErrorTimestamp()
    {

        // Milliseconds from System.currentTimeMillis, or 0 if no error call has been made since
        // init().
        return _lastErrorTimestamp;

    } // End of getErrorTimestamp()

    /**
     * Returns the timestamp when the last fatal error message was logged.
     */
    public static long getFatalTimestamp()
    {

        // Milliseconds from System.currentTimeMillis, or 0 if no fatal call has been made since
        // init().
        return _lastFatalTimestamp;

    } // End of getFatalTimestamp()

} // End of AGLog class
