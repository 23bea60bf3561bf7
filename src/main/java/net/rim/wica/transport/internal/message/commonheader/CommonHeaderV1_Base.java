/*
 * The fields and accessors shared by the common header implementations; each subclass reads and
 * writes them in its own layout. A new header counts one message.
 */
package net.rim.wica.transport.internal.message.commonheader;

import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.commonheader.CommonHeaderV1;
import net.rim.wica.transport.util.CompressedBuffer;

public abstract class CommonHeaderV1_Base implements CommonHeaderV1
{
    /**
     * The count is written as one unsigned byte, so a bundle holds at most this many messages.
     */
    private static final int MAX_BUNDLE_SIZE = 255;

    protected int _version;
    protected boolean _more;
    protected int _messageCount = 1;
    protected long _senderId;
    protected long _wicletId;

    public CommonHeaderV1_Base()
    {
    }

    /**
     * Copy constructor.
     *
     * @param clone The object to duplicate.
     */
    public CommonHeaderV1_Base(CommonHeaderV1_Base clone)
    {
        _version = clone._version;
        _more = clone._more;
        _messageCount = clone._messageCount;
        _senderId = clone._senderId;
        _wicletId = clone._wicletId;
    }

    public abstract void serialize(CompressedBuffer buffer);

    /**
     * @return the number of bytes read
     */
    public abstract int deserialize(CompressedBuffer buffer) throws TransportMessageException;

    public abstract int getHeaderLength();

    public int getVersion()
    {
        return _version;
    }

    public void setVersion(int version)
    {
        _version = version;
    }

    public long getSenderId()
    {
        return _senderId;
    }

    public void setSenderId(long id)
    {
        _senderId = id;
    }

    public long getWicletId()
    {
        return _wicletId;
    }

    public void setWicletId(long id)
    {
        _wicletId = id;
    }

    public boolean isBundle()
    {
        return _messageCount > 1;
    }

    public int getMessageCount()
    {
        return _messageCount;
    }

    public void setMessageCount(int messageCount)
    {
        _messageCount = messageCount;
    }

    public int getMaxBundleSize()
    {
        return MAX_BUNDLE_SIZE;
    }

    public boolean hasMore()
    {
        return _more;
    }

    public void haveMore(boolean flag)
    {
        _more = flag;
    }
}
