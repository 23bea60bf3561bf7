/*
 * Hands out commons-logging loggers, looked up by class or by name and wrapped in AGLog, and lets
 * callers shut log4j down so its appenders release their resources.
 */
package net.rim.wica.ag.base.log;

import org.apache.commons.logging.Log;
import org.apache.log4j.LogManager;

/**
 Factory for creating Apache commons Log implementations. An extension of
 Apache commons Factory implementation.
 */
public class LogFactory
{
    public static Log getLog(Class klass)
    {
        return new AGLog(org.apache.commons.logging.LogFactory.getLog(klass));
    }

    public static Log getLog(String name)
    {
        return new AGLog(org.apache.commons.logging.LogFactory.getLog(name));
    }

    /**
     * Shuts down log4j, releasing the resources held by its appenders.
     */
    public static void shutdown()
    {
        LogManager.shutdown();
    }
}
