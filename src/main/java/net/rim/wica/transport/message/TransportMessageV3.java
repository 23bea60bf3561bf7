/*
 * Declares a serializable transport message made of a common header, a message header and a data
 * stream. Several messages can be packed into one bundle message and split back out, and a message
 * can be copied or measured.
 */
package net.rim.wica.transport.message;

import net.rim.wica.transport.Serializable;
import net.rim.wica.transport.message.commonheader.CommonHeaderV1;
import net.rim.wica.transport.message.data.DataStreamV2;
import net.rim.wica.transport.message.messageheader.MessageHeaderV1;

/**
 * This interface expresses the behaviors that TransportMessage implementations must provide.
 */
public interface TransportMessageV3 extends Serializable
{
    public CommonHeaderV1 getCommonHeader();

    public MessageHeaderV1 getMessageHeader();

    public DataStreamV2 getDataStream();

    /**
     * Converts an array of messages to a bundle. No reference to the messages in the array or to
     * the bundle should be retained because implementations may reuse the messages to store the
     * transport-level data.
     *
     * @param pMsgs the messages to bundle
     * @return the bundle
     * @throws TransportMessageException
     */
    public TransportMessageV3 bundle(TransportMessageV3[] pMsgs) throws TransportMessageException;

    /**
     * Reverses bundle by returning the separate messages carried in this one. The common header's
     * isBundle and getMessageCount report whether this message is a bundle and how many messages
     * it holds.
     */
    public TransportMessageV3[] debundle() throws TransportMessageException;

    public int getMaxBundleSize();

    public TransportMessageV3 cloneMessage() throws TransportMessageException;

    public int size();
}
