/*
 * A version 2 transport message, or a bundle of several: the common header, then a version 2.0
 * message header (a compressed data length and message code, then the flags) and a data stream
 * whose defaultable fields carry a default marker.
 */
package net.rim.wica.transport.internal.message;

import net.rim.wica.transport.internal.message.messageheader.MessageHeaderBase;
import net.rim.wica.transport.internal.message.messageheader.MessageHeaderV2_0;
import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.TransportMessageV2;
import net.rim.wica.transport.message.messageheader.MessageHeaderV2;
import net.rim.wica.transport.util.CompressedBuffer;

public class TransportMessageV2_0 extends TransportMessageV1_Base implements TransportMessageV2
{
    // Create an empty message.
    public TransportMessageV2_0()
    {
        super(2);
    }

    // Parse a serialized message.
    public TransportMessageV2_0(byte[] buffer) throws TransportMessageException
    {
        super(buffer);
    }

    MessageHeaderBase createMessageHeader()
    {
        return new MessageHeaderV2_0();
    }

    void readMessageHeader(CompressedBuffer buffer) throws TransportMessageException
    {
        ((MessageHeaderV2_0)_messageHeader).deserialize(buffer);
    }

    void writeMessageHeader(CompressedBuffer buffer)
    {
        ((MessageHeaderV2_0)_messageHeader).serialize(buffer);
    }

    TransportMessageV1_Base createMessage()
    {
        return new TransportMessageV2_0();
    }

    public MessageHeaderV2 getMessageHeader()
    {
        return (MessageHeaderV2)_messageHeader;
    }

    public TransportMessageV2 bundle(TransportMessageV2[] msgs) throws TransportMessageException
    {
        return (TransportMessageV2)bundleMessages(msgs);
    }

    public TransportMessageV2[] debundle() throws TransportMessageException
    {
        TransportMessageV1_Base[] parts = debundleMessages();
        TransportMessageV2[] messages = new TransportMessageV2[parts.length];
        System.arraycopy(parts, 0, messages, 0, parts.length);
        return messages;
    }
}
