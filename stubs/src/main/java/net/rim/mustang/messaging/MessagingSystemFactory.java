/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.messaging;

/**
 * Creates messaging systems.
 */
public class MessagingSystemFactory
{
    private static final MessagingSystemFactory INSTANCE = new MessagingSystemFactory();

    private MessagingSystemFactory()
    {
    }

    /**
     * @return the factory
     */
    public static MessagingSystemFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * Creates a messaging system and starts its threads.
     * 
     * @param name names the system's threads
     * @param config the settings
     * @return the new system
     */
    public MessagingSystem createMessagingSystem(String name, MessagingSystemConfiguration config)
    {
        return new MessagingSystem(name, config);
    }
}
