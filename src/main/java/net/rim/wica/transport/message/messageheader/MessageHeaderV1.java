package net.rim.wica.transport.message.messageheader;

/**
 * The message header of a transport message: the message code and the delivery flags.
 */
public interface MessageHeaderV1
{
    /**
     * @return the message code, which names the operation the data belongs to
     */
    public int getMessageCode();

    /**
     * @param messageCode the message code
     */
    public void setMessageCode(int messageCode);

    /**
     * Marks the message as a notification rather than a request or response.
     *
     * @param backgroundProcessingEnabled whether the device may process it in the background
     * @param keepLast whether only the last message of this kind need be kept
     */
    public void setNotification(boolean backgroundProcessingEnabled, boolean keepLast);
}
