package net.rim.wica.common;

/**
 * The security modes of wiclet messages between device and server.
 */
public final class SecurityConstants
{
    /** No security; used by the system wiclets. */
    public static final int SECURITY_MODE_NONE = 0;
    /** Encrypted and authenticated; a component declared secure. */
    public static final int SECURITY_MODE_ENCRYPTED = 1;
    /** Authenticated only. */
    public static final int SECURITY_MODE_AUTHENTICATED = 2;

    private SecurityConstants()
    {
    }

    /**
     * @return the name of the security mode, or the mode itself if it has no name
     */
    public static String securityModeToString(int mode)
    {
        switch (mode)
        {
        case SECURITY_MODE_NONE: return "none";
        case SECURITY_MODE_ENCRYPTED: return "encrypted";
        case SECURITY_MODE_AUTHENTICATED: return "authenticated";
        default: return Integer.toString(mode);
        }
    }
}
