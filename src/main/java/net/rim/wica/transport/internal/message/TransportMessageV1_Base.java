/*
 * What versions 1 and 2 of the transport message share, laid out as in TransportMessageV3_0: a
 * common header followed by either a message header and data stream or a bundled payload of
 * message headers and data back to back. A parsed bundle keeps its remaining bytes in _bundle and
 * splits them only on debundle; a bundle built in memory keeps its source messages in _toBundle
 * and writes them only on serialize. The versions differ in their message header, which each
 * subclass creates, reads and writes; both carry their data in a DataStreamV1_0.
 */
package net.rim.wica.transport.internal.message;

import net.rim.wica.transport.Serializable;
import net.rim.wica.transport.internal.message.commonheader.CommonHeaderV1_1;
import net.rim.wica.transport.internal.message.data.DataStreamV1_0;
import net.rim.wica.transport.internal.message.messageheader.MessageHeaderBase;
import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.commonheader.CommonHeaderV1;
import net.rim.wica.transport.message.data.DataStreamV1;
import net.rim.wica.transport.util.CompressedBuffer;
import net.rim.wica.transport.util.DataException;

abstract class TransportMessageV1_Base implements Serializable
{
    private CommonHeaderV1_1 _commonHeader;
    /** Set by the subclass's createMessageHeader, and read and written through its hooks. */
    MessageHeaderBase _messageHeader;
    private DataStreamV1_0 _dataStream;

    /** The unread bytes of a parsed bundle; its cursor marks where they start. */
    private CompressedBuffer _bundle;
    /** The source messages of a bundle built in memory. */
    private TransportMessageV1_Base[] _toBundle;

    // Create an empty message of the given version.
    TransportMessageV1_Base(int version)
    {
        _commonHeader = new CommonHeaderV1_1();
        _commonHeader.setVersion(version);
        _messageHeader = createMessageHeader();
        _dataStream = new DataStreamV1_0();
    }

    // Parse a Common header, Message(s) header and Data from a serialized message.
    TransportMessageV1_Base(byte[] buffer) throws TransportMessageException
    {
        CompressedBuffer message = new CompressedBuffer(buffer);
        _commonHeader = new CommonHeaderV1_1();
        _commonHeader.deserialize(message);

        if (_commonHeader.isBundle())
        {
            // A bundle has no message header or data of its own; empty ones stand for them.
            _bundle = message;
            _messageHeader = createMessageHeader();
            _dataStream = new DataStreamV1_0();
        }
        else
        {
            loadPayload(message, false);
        }
    }

    /** @return a new, empty message header of this message's version */
    abstract MessageHeaderBase createMessageHeader();

    /** Reads _messageHeader from the buffer. */
    abstract void readMessageHeader(CompressedBuffer buffer) throws TransportMessageException;

    /** Writes _messageHeader to the buffer. */
    abstract void writeMessageHeader(CompressedBuffer buffer);

    /** @return a new, empty message of this message's version */
    abstract TransportMessageV1_Base createMessage();

    /**
     * Reads a message header and its data from the cursor on.
     *
     * @param copy true to copy the data out of the buffer, false to reference it in place
     * @return the number of data bytes, which the cursor is left in front of
     */
    private int loadPayload(CompressedBuffer payload, boolean copy) throws TransportMessageException
    {
        _messageHeader = createMessageHeader();
        readMessageHeader(payload);

        int dataLength = _messageHeader.getDataLength();
        if (payload.available() < dataLength) throw new TransportMessageException(0);

        try
        {
            if (copy)
            {
                byte[] data = new byte[dataLength];
                System.arraycopy(payload.getBuffer(), payload.cursor(), data, 0, dataLength);
                _dataStream = new DataStreamV1_0(data, 0, dataLength);
            }
            else
            {
                _dataStream = new DataStreamV1_0(payload.getBuffer(), payload.cursor(), dataLength);
            }
            return dataLength;
        }
        catch (DataException e)
        {
            throw new TransportMessageException(0, e);
        }
    }

    public CommonHeaderV1 getCommonHeader()
    {
        return _commonHeader;
    }

    public DataStreamV1 getDataStream()
    {
        return _dataStream;
    }

    /**
     * Bundles messages of this version: none gives null, one is returned as it is, and two or more
     * become a bundle whose common header is copied from the first, with the counts summed.
     */
    Serializable bundleMessages(Serializable[] messages) throws TransportMessageException
    {
        if (messages == null) throw new IllegalArgumentException();
        if (messages.length == 0) return null;
        if (messages.length == 1) return messages[0];

        TransportMessageV1_Base bundle = createMessage();
        bundle._toBundle = new TransportMessageV1_Base[messages.length];
        int messageCount = 0;
        for (int i = 0; i < messages.length; i++)
        {
            if (messages[i] == null) throw new IllegalArgumentException();
            if (!(messages[i] instanceof TransportMessageV1_Base)) throw new TransportMessageException(100);
            bundle._toBundle[i] = (TransportMessageV1_Base)messages[i];
            messageCount += bundle._toBundle[i]._commonHeader.getMessageCount();
        }
        CommonHeaderV1_1 first = bundle._toBundle[0]._commonHeader;
        if (messageCount > first.getMaxBundleSize()) throw new TransportMessageException(103);

        bundle._commonHeader = new CommonHeaderV1_1(first);
        bundle._commonHeader.setMessageCount(messageCount);
        return bundle;
    }

    /**
     * @return the messages this one carries, each with a copy of the bundle's common header that
     *         counts one message; this message itself if it is not a bundle
     */
    TransportMessageV1_Base[] debundleMessages() throws TransportMessageException
    {
        if (!_commonHeader.isBundle()) return new TransportMessageV1_Base[] {this};
        if (_toBundle != null) return _toBundle;

        TransportMessageV1_Base[] messages = new TransportMessageV1_Base[_commonHeader.getMessageCount()];
        CompressedBuffer bundle = new CompressedBuffer(_bundle.getBuffer());
        bundle.forward(_bundle.cursor());
        for (int i = 0; i < messages.length; i++)
        {
            TransportMessageV1_Base message = createMessage();
            bundle.forward(message.loadPayload(bundle, true));
            message._commonHeader = new CommonHeaderV1_1(_commonHeader);
            message._commonHeader.setMessageCount(1);
            messages[i] = message;
        }
        return messages;
    }

    private int getPayloadLength()
    {
        if (!_commonHeader.isBundle())
        {
            _messageHeader.setDataLength(_dataStream.getLength());
            return _messageHeader.getMessageLength();
        }
        if (_toBundle == null) return _bundle.available();

        int length = 0;
        for (int i = 0; i < _toBundle.length; i++) length += _toBundle[i].getPayloadLength();
        return length;
    }

    private void serializePayload(CompressedBuffer buffer)
    {
        if (!_commonHeader.isBundle())
        {
            _messageHeader.setDataLength(_dataStream.getLength());
            writeMessageHeader(buffer);
            buffer.copy(_dataStream.getBuffer(), _dataStream.start(), _dataStream.getLength(), true);
        }
        else if (_toBundle != null)
        {
            // Each part writes its message header and data with no common header of its own.
            for (int i = 0; i < _toBundle.length; i++) _toBundle[i].serializePayload(buffer);
        }
        else
        {
            buffer.copy(_bundle, _bundle.cursor(), _bundle.available(), true);
        }
    }

    public byte[] serialize()
    {
        CompressedBuffer buffer = new CompressedBuffer(size());
        _commonHeader.serialize(buffer);
        serializePayload(buffer);
        buffer.trimToSize();
        return buffer.getBuffer();
    }

    // Return the size of the serialized message.
    public int size()
    {
        return _commonHeader.getHeaderLength() + getPayloadLength();
    }
}
