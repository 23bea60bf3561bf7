package net.rim.wica.transport.message;

import net.rim.wica.transport.Serializable;
import net.rim.wica.transport.message.commonheader.CommonHeaderV1;
import net.rim.wica.transport.message.data.DataStreamV1;
import net.rim.wica.transport.message.messageheader.MessageHeaderV1;

/**
 * This interface expresses the behaviors that version 1 TransportMessage implementations must
 * provide.
 */
public interface TransportMessageV1 extends Serializable
{
    public CommonHeaderV1 getCommonHeader();

    public MessageHeaderV1 getMessageHeader();

    public DataStreamV1 getDataStream();

    /**
     * Converts an array of messages to a bundle.
     *
     * @param msgs the messages to bundle
     * @return the bundle
     * @throws TransportMessageException
     */
    public TransportMessageV1 bundle(TransportMessageV1[] msgs) throws TransportMessageException;

    /**
     * @return the messages carried in this one; this message itself if it is not a bundle
     * @throws TransportMessageException
     */
    public TransportMessageV1[] debundle() throws TransportMessageException;

    /**
     * @return the size of the serialized message
     */
    public int size();
}
