package net.rim.wica.common;

/**
 * The URIs of the reserved wiclets, which the server itself provides: the system messages, and
 * provisioning, discovery and the control centre.
 */
public final class ReservedWicletConstants
{
    public static final String SYSTEM_MESSAGES_URI = "rim.net/mds/systemmessages";
    public static final String PROVISIONING_URI = "rim.net/mds/provisioning";
    public static final String DISCOVERY_URI = "rim.net/mds/discovery";
    public static final String CONTROL_CENTRE_URI = "rim.net/mds/controlcentre";

    private static final String[] RESERVED_URIS = {
        SYSTEM_MESSAGES_URI, PROVISIONING_URI, DISCOVERY_URI, CONTROL_CENTRE_URI
    };

    private ReservedWicletConstants()
    {
    }

    /**
     * @return true if the URI is, or lies under, the URI of a reserved wiclet
     */
    public static boolean isReservedWiclet(String uri)
    {
        for (int i = 0; i < RESERVED_URIS.length; i++)
        {
            if (matches(uri, RESERVED_URIS[i])) return true;
        }
        return false;
    }

    /**
     * @return true if the URI is, or lies under, the URI of the system messages wiclet
     */
    public static boolean isSystemWiclet(String uri)
    {
        return matches(uri, SYSTEM_MESSAGES_URI);
    }

    private static boolean matches(String uri, String reserved)
    {
        return uri.equals(reserved) || uri.startsWith(reserved + "/");
    }
}
