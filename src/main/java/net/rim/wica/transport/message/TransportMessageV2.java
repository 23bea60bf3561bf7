package net.rim.wica.transport.message;

import net.rim.wica.transport.Serializable;
import net.rim.wica.transport.message.commonheader.CommonHeaderV1;
import net.rim.wica.transport.message.data.DataStreamV1;
import net.rim.wica.transport.message.messageheader.MessageHeaderV2;

/**
 * This interface expresses the behaviors that version 2 TransportMessage implementations must
 * provide.
 */
public interface TransportMessageV2 extends Serializable
{
    public CommonHeaderV1 getCommonHeader();

    public MessageHeaderV2 getMessageHeader();

    public DataStreamV1 getDataStream();

    /**
     * Converts an array of messages to a bundle.
     *
     * @param msgs the messages to bundle
     * @return the bundle
     * @throws TransportMessageException
     */
    public TransportMessageV2 bundle(TransportMessageV2[] msgs) throws TransportMessageException;

    /**
     * @return the messages carried in this one; this message itself if it is not a bundle
     * @throws TransportMessageException
     */
    public TransportMessageV2[] debundle() throws TransportMessageException;

    /**
     * @return the size of the serialized message
     */
    public int size();
}
