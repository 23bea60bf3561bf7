package net.rim.wica.common;

/**
 * The delivery modes of wiclet messages.
 */
public final class MessageDeliveryModes
{
    public static final int DEFAULT = 0;
    public static final int RELIABLE = 1;
    public static final int BEST_EFFORT = 2;

    private MessageDeliveryModes()
    {
    }

    /**
     * @return the name of the delivery mode, or the mode itself if it has no name
     */
    public static String toString(int mode)
    {
        switch (mode)
        {
        case DEFAULT: return "default";
        case RELIABLE: return "reliable";
        case BEST_EFFORT: return "best-effort";
        default: return Integer.toString(mode);
        }
    }
}
