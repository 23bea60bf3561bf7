/*
 * Gives callers the single messaging system service instance without exposing the implementation
 * class, whose constructor is private.
 */
package net.rim.wica.ag.services.ms;

/**
 * Factory for MessagingSystems.
 */
public class MessagingSystemServiceFactory
{
    /**
     * Constructor
     */
    private MessagingSystemServiceFactory()
    {

    }

    /**
     * @return a messaging system service
     */
    public static MessagingSystemService createMessagingSystemService()
    {
        return MessagingSystemServiceImpl.getInstance();
    }
}
