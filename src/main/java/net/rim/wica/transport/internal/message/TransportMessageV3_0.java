/*
 * Represents one transport message, or a bundle of several, as a common header followed by either
 * a message header and data stream or a bundled payload. A message is built empty to be filled,
 * parsed from bytes, or formed by bundle(). A parsed bundle keeps its remaining bytes in _bundle
 * and splits them only when debundle() is called. A bundle built in memory keeps its source
 * messages in _toBundle and writes them only on serialize(). Both serialize() and size() rely on
 * getPayloadLength(), which picks the case from the common header's bundle flag.
 */
package net.rim.wica.transport.internal.message;

import net.rim.wica.transport.internal.message.commonheader.CommonHeaderV1_1;
import net.rim.wica.transport.internal.message.data.DataStreamV2_0;
import net.rim.wica.transport.internal.message.messageheader.MessageHeaderV1_2;
import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.TransportMessageV3;
import net.rim.wica.transport.message.commonheader.CommonHeaderV1;
import net.rim.wica.transport.message.data.DataStreamV2;
import net.rim.wica.transport.message.messageheader.MessageHeaderV1;
import net.rim.wica.transport.util.CompressedBuffer;
import net.rim.wica.transport.util.DataException;

public class TransportMessageV3_0 implements TransportMessageV3
{
    /**
     * Every method reads this to choose between the single-message and bundle paths. It stays null
     * only after the package no-arg constructor, until setCommonHeader is called.
     */
    private CommonHeaderV1_1 _commonHeader;
    private MessageHeaderV1_2 _messageHeader;
    private DataStreamV2_0 _dataStream;

    // Explicitly create an empty message.
    TransportMessageV3_0()
    {
    }

    // Create an empty message with an optional capacity hint.
    public TransportMessageV3_0(int capacity)
    {
        _commonHeader = new CommonHeaderV1_1();
        // Marks the message as version 3; serialize writes this value as the first byte of the
        // common header.
        _commonHeader.setVersion(3);
        
        _messageHeader = new MessageHeaderV1_2();
        // A negative capacity means no hint, so the stream's default constructor is used.
        _dataStream = capacity < 0 ? new DataStreamV2_0() : new DataStreamV2_0(capacity);
    }

    // Parse a Common header, Message(s) header and Data from a serialized message.
    public TransportMessageV3_0(byte[] buffer) throws TransportMessageException
    {
        // Convert the binary buffer into a CompressedBuffer - they make things easier.
        CompressedBuffer message = new CompressedBuffer(buffer);

        // Deserialize the common header in place.
        _commonHeader = new CommonHeaderV1_1();
        // Deserializing moves the cursor past the common header, so the bundle bytes or the
        // message header are read from where it stops.
        _commonHeader.deserialize(message);

        if (_commonHeader.isBundle())
        {
            // Keep the remaining bytes; they are split up on debundle().
            _bundle = message;
        }
        else
        {
            // Now, deserialize the message header and data.
            loadPayload(message, false);
        }
    }

	// Create a bundle from a set of Messages.
	TransportMessageV3_0(TransportMessageV3[] bundle) throws TransportMessageException
    {
        // The common header and payload length are set up in prepareBundle.
        prepareBundle(bundle);
    }

    // Create a copy of a message.
    TransportMessageV3_0(TransportMessageV3_0 clone) throws TransportMessageException
    {
        _commonHeader = new CommonHeaderV1_1((CommonHeaderV1_1)clone.getCommonHeader());

        // A bundle shares its payload with the original; a single message gets its own copy of the data.
        if (_commonHeader.isBundle())
        {
            _bundle = clone.getBundledPayload();
            _toBundle = clone.getPayloadsToBundle();
            _bundlePayloadLength = clone._bundlePayloadLength;
        }
        else
        {
            _messageHeader = new MessageHeaderV1_2((MessageHeaderV1_2)clone.getMessageHeader());

            // Copy only the stream's data, starting at its start offset.
            DataStreamV2_0 dataStream = (DataStreamV2_0)clone.getDataStream();
            int dataLength = dataStream.getLength();
            byte[] data = new byte[dataLength];

            System.arraycopy(dataStream.getBuffer(), dataStream.start(), data, 0, dataLength);

            try
            {
                _dataStream = new DataStreamV2_0(data, 0, dataLength, dataStream.hasUnspecified());
            }

            catch (DataException e)
            {
                throw new TransportMessageException(0, e);
            }
        }
    }

    /**
     *
     * @param payload the buffer to read the message header and data from
     * @param copy true to copy the data out of the buffer, false to reference it in place
     * @return the number of data bytes read from the buffer
     * @throws net.rim.wica.transport.message.TransportMessageException
     */
    int loadPayload(CompressedBuffer payload, boolean copy) throws TransportMessageException
    {
        _messageHeader = new MessageHeaderV1_2();
        // Deserializing moves the payload's cursor to the first data byte, which is where both
        // branches below start reading through cursor().
        _messageHeader.deserialize(payload);

        int dataLength = _messageHeader.getDataLength();
        // Rejects a truncated buffer: with 10 bytes left and a declared data length of 12, no
        // stream is built and the call fails.
        if (payload.available() < dataLength) throw new TransportMessageException(0);

        try
        {
            if (copy)
            {
                byte[] data = new byte[dataLength];
                System.arraycopy(payload.getBuffer(), payload.cursor(), data, 0, dataLength);
                _dataStream = new DataStreamV2_0(data, 0, dataLength, _messageHeader.hasUnspecifiedFields()); 
            }
            else
            {
                // Without a copy, the stream and the payload share the same array.
                _dataStream = new DataStreamV2_0(payload.getBuffer(), payload.cursor(), dataLength, _messageHeader.hasUnspecifiedFields());
            }

            // Only the data length is returned, not the header size; debundle relies on this
            // because the header bytes have already moved the cursor.
            return dataLength;
        }

        catch (DataException e)
        {
            throw new TransportMessageException(0, e);
        }
   }

    private void setCommonHeader(CommonHeaderV1_1 commonHeader)
    {
        _commonHeader = commonHeader;
    }        

    public CommonHeaderV1 getCommonHeader()
    {
        return _commonHeader;
    }

    public MessageHeaderV1 getMessageHeader()
    {
        // Created on demand, because a bundle has no message header of its own.
        if (_messageHeader == null) _messageHeader = new MessageHeaderV1_2();
        return _messageHeader;
    }

    public DataStreamV2 getDataStream()
    {
        // A fresh empty stream is returned on each call and never stored, so anything written to
        // it is not kept by this message.
        if (_dataStream == null) return new DataStreamV2_0(0);
        return _dataStream;
    }

	/**
	 * Holds the unread bytes of a parsed bundle; debundle() splits them through a separate cursor,
	 * so they stay unconsumed.
	 */
	private CompressedBuffer _bundle;
	/**
	 * Source messages of a bundle built in memory; it is set by prepareBundle or copied by the
	 * clone constructor.
	 */
	private TransportMessageV3[] _toBundle;
	/**
	 * Sum of the message lengths of the messages in _toBundle, computed once in prepareBundle.
	 */
	private int _bundlePayloadLength;

	/**
	 *
	 * @return the CompressedBuffer this message was debundled from; null if this is not an un-debundled message
	 */
	CompressedBuffer getBundledPayload()
	{
		return _bundle;
	}

	/**
	 *
	 * @return null if this is not an un-serialized bundle
	 */
	TransportMessageV3[] getPayloadsToBundle()
	{
		return _toBundle;
	}

	public int getMaxBundleSize()
	{
		return _commonHeader.getMaxBundleSize();
	}

	public TransportMessageV3 bundle(TransportMessageV3[] messages) throws TransportMessageException
	{
		if (messages == null)
		{
			throw new IllegalArgumentException();
		}

		if (messages.length == 0)
		{
			// An empty array yields null rather than an empty bundle.
			return null;
		}
		else if (messages.length == 1)
		{
			// A single message is returned as it is, not wrapped in a bundle.
			return messages[0];
		}
		else
		{
			// Two or more messages become a new bundle whose common header is copied from the
			// first message, with the message counts summed.
			return new TransportMessageV3_0(messages);
		}
	}
	
	public TransportMessageV3[] debundle() 
			throws TransportMessageException
	{
			if (!_commonHeader.isBundle())
		{
			// not a bundle, just give the caller this message
			return new TransportMessageV3[] {this};

		}

		if (_toBundle != null)
		{
			// A bundle built in memory returns its source array itself.
			return _toBundle;
		}

		// The count in the common header decides how many blocks of message header plus data are
		// read from _bundle.
		int bundleSize = _commonHeader.getMessageCount();
		TransportMessageV3[] messages = new TransportMessageV3[bundleSize];
		CompressedBuffer bundle = new CompressedBuffer(_bundle.getBuffer());
		bundle.forward(_bundle.cursor());
		int bytesRead=0;
		for (int i = 0; i < bundleSize; i++)
		{
			TransportMessageV3_0 newMessage = new TransportMessageV3_0();
			// Passing true gives each message its own array, so the parts do not share bytes with
			// the bundle buffer.
			bytesRead = newMessage.loadPayload(bundle, true);
			// Each part gets a copy of the bundle's common header with its count set to one.
			CommonHeaderV1_1 commonHeader = new CommonHeaderV1_1(_commonHeader);
			commonHeader.setMessageCount(1);
			newMessage.setCommonHeader(commonHeader);
			messages[i] = newMessage;
			// loadPayload left the cursor at the start of the data, so moving forward by the data
			// length puts it at the next message header.
			bundle.forward(bytesRead);
		}
		return messages;
	}

    private void prepareBundle(TransportMessageV3[] bundle) throws TransportMessageException
    {
        _toBundle = bundle;
	    TransportMessageV3 next = null;
	    MessageHeaderV1_2 messageHeader = null;

        // Only the Common header and the payload length are set up here; the messages
        // themselves are written when the bundle is serialized.

		// Iterate backwards, so the header of the first message is the one found last.
        int messageCount = 0;
        for (int i=_toBundle.length-1; i>=0; i--)
        {
	        next = _toBundle[i];
	        
            if (next == null)
            {
                throw new IllegalArgumentException();
            }
            else if (!(next instanceof TransportMessageV3_0))
            {
                throw new TransportMessageException(100);
            }
            
            // Counts are summed, so a message that is itself a bundle adds its full count; for
            // example, counts of 1, 3 and 1 give 5.
            messageCount += next.getCommonHeader().getMessageCount();
            if (((TransportMessageV3_0)next)._commonHeader.isBundle())
            {
                _bundlePayloadLength += ((TransportMessageV3_0)next).getPayloadLength();
            }
            else
            {
                messageHeader = (MessageHeaderV1_2)next.getMessageHeader();
                // The data length is refreshed from the stream before the message length is read,
                // so the sum reflects the current data.
                messageHeader.setDataLength(((CompressedBuffer)next.getDataStream()).getLength());
                _bundlePayloadLength += messageHeader.getMessageLength();
            }
        }
        // After the backward loop, next is element 0, so the size limit comes from the first
        // message's header.
        CommonHeaderV1_1 clone = (CommonHeaderV1_1)next.getCommonHeader(); // and use last found header
        // Exceeding the limit fails before _commonHeader is assigned.
        if (messageCount > clone.getMaxBundleSize())
		{
			throw new TransportMessageException(103);
		}
		_commonHeader = new CommonHeaderV1_1((CommonHeaderV1_1)next.getCommonHeader());
        // The copied count is replaced by the total, so the bundle serializes as one message
        // carrying that many parts.
        _commonHeader.setMessageCount(messageCount);
    }

	private int getPayloadLength()
	{
		if (_commonHeader.isBundle())
		{
			return _toBundle != null ? _bundlePayloadLength : _bundle.available(); // only the unconsumed bytes
		}
		else
		{
			// Syncs the data length first, so getMessageLength covers the header plus the current
			// data.
			_messageHeader.setDataLength(_dataStream.getLength());
			return _messageHeader.getMessageLength();
		}
	}

	public int serializePayload(CompressedBuffer buffer)
	{
		// The bytes written in either branch are measured by how far the cursor moves from here.
		int offset = buffer.cursor();

		if (_commonHeader.isBundle())
		{
			serializeBundle(buffer);
		}
		else
		{
			// The header fields are refreshed from the stream just before writing, so they match
			// the bytes that follow.
			_messageHeader.hasUnspecifiedFields(_dataStream.hasUnspecified());
			_messageHeader.setDataLength(_dataStream.getLength());

			_messageHeader.serialize(buffer);
			buffer.copy(_dataStream.getBuffer(), _dataStream.start(), _dataStream.getLength(), true);
		}

		return buffer.cursor() - offset;
	}

	private void serializeBundle(CompressedBuffer buffer)
    {
		if (_toBundle != null)
		{
			int bundleSize = _toBundle.length;
			for (int i = 0; i< bundleSize; i++)
			{
				TransportMessageV3_0 next = (TransportMessageV3_0)_toBundle[i];
				// Each part writes its message header and data back to back, with no common header
				// of its own; the bundle's single common header comes before all of them.
				next.serializePayload(buffer);
			}
		}
		else
		{
			buffer.copy(_bundle, _bundle.cursor(), _bundle.available(), false); // only the unconsumed bytes
        }
    }

	public byte[] serialize()
	{
		// The buffer is sized from the header length plus the payload length, the same sum that
		// size() returns.
		CompressedBuffer buffer = new CompressedBuffer(_commonHeader.getHeaderLength() + getPayloadLength());
		_commonHeader.serialize(buffer);
		serializePayload(buffer);

		// save some space if we took a full buffer
		buffer.trimToSize();

		return buffer.getBuffer();
	}

    public TransportMessageV3 cloneMessage() throws TransportMessageException
    {
        return new TransportMessageV3_0(this);
    }

    // Return the size of the serialized message.
    public int size()
    {
        return _commonHeader.getHeaderLength()+getPayloadLength();
    }
}
