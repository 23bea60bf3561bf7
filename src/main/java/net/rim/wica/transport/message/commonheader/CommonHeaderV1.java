package net.rim.wica.transport.message.commonheader;

/**
 * This interface expresses the common kinds of information that TransportMessage implementations
 * should provide.
 */
public interface CommonHeaderV1
{
    /**
     * Gets the unique ID associated with the Wiclet that sent this message. See Wiclet .getId().
     *
     * @return the sender ID
     */
    public long getSenderId();

    /**
     * Sets the unique ID associated with the Wiclet that sent this message. See Wiclet .getId().
     *
     * @param pId of the message sender
     */
    public void setSenderId(long pId);

    /**
     * Gets the unique ID associated with the Wiclet that will receive this message. See Wiclet
     * .getId()
     *
     * @return the recipient ID
     */
    public long getWicletId();

    /**
     * Sets the unique ID associated with the Wiclet that will receive this message. See Wiclet
     * .getId()
     *
     * @param pId the ID of the recipient
     */
    public void setWicletId(long pId);

    /**
     * Gets a boolean value that indicates if this message is a bundle of messages.
     *
     * @return whether this message is a bundle
     */
    public boolean isBundle();

    /**
     * Gets the number of messages that are bundled in this message. A value of 0 or 1 indicates
     * that this message is not a bundle.
     *
     * @return the count of the number of bundled msgs.
     */
    public int getMessageCount();

    /**
     * Gets the flag of whether there are more messages in this sequence (bundle) of messages or
     * targeted for a Wiclet or Sorclet.
     *
     * @return indicator for more messages
     */
    public boolean hasMore();

    /**
     * Sets the flag of whether there are more messages in this sequence (bundle) of messages or
     * targeted for a Wiclet or Sorclet.
     *
     * @param pFlag indicator for more messages
     */
    public void haveMore(boolean pFlag);
}
