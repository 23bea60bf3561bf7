/*
 * A version 1 transport message, or a bundle of several: the common header, then a version 1.1
 * message header (an uncompressed data length, the flags and a compressed message code) and a
 * data stream whose defaultable fields carry a default marker.
 */
package net.rim.wica.transport.internal.message;

import net.rim.wica.transport.internal.message.messageheader.MessageHeaderBase;
import net.rim.wica.transport.internal.message.messageheader.MessageHeaderV1_1;
import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.TransportMessageV1;
import net.rim.wica.transport.message.messageheader.MessageHeaderV1;
import net.rim.wica.transport.util.CompressedBuffer;

public class TransportMessageV1_0 extends TransportMessageV1_Base implements TransportMessageV1
{
    // Create an empty message.
    public TransportMessageV1_0()
    {
        super(1);
    }

    // Parse a serialized message.
    public TransportMessageV1_0(byte[] buffer) throws TransportMessageException
    {
        super(buffer);
    }

    MessageHeaderBase createMessageHeader()
    {
        return new MessageHeaderV1_1();
    }

    void readMessageHeader(CompressedBuffer buffer) throws TransportMessageException
    {
        ((MessageHeaderV1_1)_messageHeader).deserialize(buffer);
    }

    void writeMessageHeader(CompressedBuffer buffer)
    {
        ((MessageHeaderV1_1)_messageHeader).serialize(buffer);
    }

    TransportMessageV1_Base createMessage()
    {
        return new TransportMessageV1_0();
    }

    public MessageHeaderV1 getMessageHeader()
    {
        return (MessageHeaderV1)_messageHeader;
    }

    public TransportMessageV1 bundle(TransportMessageV1[] msgs) throws TransportMessageException
    {
        return (TransportMessageV1)bundleMessages(msgs);
    }

    public TransportMessageV1[] debundle() throws TransportMessageException
    {
        TransportMessageV1_Base[] parts = debundleMessages();
        TransportMessageV1[] messages = new TransportMessageV1[parts.length];
        System.arraycopy(parts, 0, messages, 0, parts.length);
        return messages;
    }
}
