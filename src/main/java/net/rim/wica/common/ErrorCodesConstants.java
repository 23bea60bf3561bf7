package net.rim.wica.common;

/**
 * The codes of the errors reported to wiclets in fault messages (category 1).
 */
public final class ErrorCodesConstants
{
    public static final int INTERNAL_SERVER_ERROR = 0;
    public static final int SERVER_MAPPING_ERROR = 1;
    public static final int SERVER_TRANSFORMATION_ERROR = 2;
    public static final int SERVER_SECURITY_ERROR = 3;
    public static final int MESSAGE_TOO_LARGE_ERROR = 5;

    private ErrorCodesConstants()
    {
    }

    /**
     * @return the name of the error code, or the code itself if it has no name
     */
    public static String errorCodeToString(int code)
    {
        switch (code)
        {
        case INTERNAL_SERVER_ERROR: return "InternalServerError";
        case SERVER_MAPPING_ERROR: return "ServerMappingError";
        case SERVER_TRANSFORMATION_ERROR: return "ServerTransformationError";
        case SERVER_SECURITY_ERROR: return "ServerSecurityError";
        case MESSAGE_TOO_LARGE_ERROR: return "MessageTooLargeError";
        default: return Integer.toString(code);
        }
    }
}
