/*
 * Names the capabilities a device may have and the handler that decides each from the device's
 * feature versions: "authenticate" (answering user authentication requests) needs System
 * messages version 4, "push_reserved_wiclets" needs Security version 2.
 */
package net.rim.wica.compatibility;

import java.util.HashMap;
import java.util.Map;

import net.rim.wica.compatibility.handlers.CapabilityHandler;

public final class Capabilities
{
    private static final Map<String, CapabilityHandler> HANDLERS = new HashMap<String, CapabilityHandler>();

    static
    {
        add(new MinVersionHandler("authenticate", "System", 4));
        add(new MinVersionHandler("push_reserved_wiclets", "Security", 2));
    }

    private Capabilities()
    {
    }

    private static void add(CapabilityHandler handler)
    {
        HANDLERS.put(handler.getName(), handler);
    }

    /**
     * @param featureName the name of a capability
     * @return its handler
     * @throws IllegalArgumentException if there is no capability of that name
     */
    public static CapabilityHandler getCapabilityHandler(String featureName)
    {
        CapabilityHandler handler = HANDLERS.get(featureName);
        if (handler == null) throw new IllegalArgumentException(featureName);
        return handler;
    }

    /**
     * A capability present when a feature's current (integer) version reaches a minimum.
     */
    private static class MinVersionHandler implements CapabilityHandler
    {
        private String _name;
        private String _feature;
        private int _minVersion;

        MinVersionHandler(String name, String feature, int minVersion)
        {
            _name = name;
            _feature = feature;
            _minVersion = minVersion;
        }

        public boolean isCapable(VersionContext vC) throws IllegalArgumentException
        {
            Object version = vC.get(_feature);
            if (version == null) return false;
            try
            {
                return Integer.parseInt(version.toString()) >= _minVersion;
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException(_feature + " version " + version);
            }
        }

        public String getName()
        {
            return _name;
        }
    }
}
