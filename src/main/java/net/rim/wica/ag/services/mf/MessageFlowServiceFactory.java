/*
 * Hands out the single shared MessageFlowServiceImpl instance and cannot itself be instantiated.
 */
package net.rim.wica.ag.services.mf;

public class MessageFlowServiceFactory
{
    private MessageFlowServiceFactory()
    {
        // not instantiable
    }

    public static MessageFlowService createMessageFlowService()
    {
        return MessageFlowServiceImpl.getInstance();
    }
}
