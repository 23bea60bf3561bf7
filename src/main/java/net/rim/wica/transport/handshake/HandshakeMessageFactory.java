/*
 * Parses handshake messages and hands each to a HandshakeMessageHandler through the method for its
 * type, and creates the messages the server sends. The first byte of a message names its type,
 * the second its message version. Hellos negotiate the version, so they are parsed whatever
 * their version; any other message must have a version in the factory's supported range.
 */
package net.rim.wica.transport.handshake;

import net.rim.wica.transport.security.SecurityProvider;

public class HandshakeMessageFactory
{
    private SecurityProvider _sp;
    private int _minVersion;
    private int _maxVersion;

    /**
     * @param sp the security provider for signing and unsecuring messages
     * @param minVersion the lowest supported security version
     * @param maxVersion the highest supported security version
     */
    public HandshakeMessageFactory(SecurityProvider sp, int minVersion, int maxVersion)
    {
        _sp = sp;
        _minVersion = minVersion;
        _maxVersion = maxVersion;
    }

    public void handleMessage(byte[] message, HandshakeMessageHandler handler)
        throws HandshakeMessageException, VersionNotSupportedException, HandshakeMessageHandlerException
    {
        if (message == null || message.length < 2) throw new HandshakeMessageException();
        byte type = message[0];
        int version = message[1] & 0xff;
        if (type == ClientHelloV1_1.getCommand())
        {
            HandshakeMessageBuffer hmb = new HandshakeMessageBuffer(message);
            hmb.readByte();
            hmb.readByte();
            handler.handleMessage((ClientHelloV1)new ClientHelloV1_1(hmb));
            return;
        }
        if (type == ServerHelloV1_1.TYPE)
        {
            ServerHelloV1_1 serverHello = new ServerHelloV1_1(message);
            if (version >= 2) handler.handleMessage((ServerHelloV1)serverHello);
            else handler.handleMessage((ServerHello)serverHello);
            return;
        }
        if (version < _minVersion || version > _maxVersion) throw new VersionNotSupportedException();
        switch (type)
        {
        case RegisterV1_1.TYPE:
            handler.handleMessage((RegisterV1)new RegisterV1_1(message, _sp));
            break;
        case UnregisterV1_1.TYPE:
            handler.handleMessage((UnregisterV1)new UnregisterV1_1(message, _sp));
            break;
        case OkV1_1.TYPE:
            handler.handleMessage((OkV1)new OkV1_1(message, _sp));
            break;
        default:
            throw new HandshakeMessageException();
        }
    }

    /**
     * Chooses the security version the server uses with a device: the highest both support. The
     * handshake of these messages starts at version 2; version 1 devices register through the
     * HTTP headers instead.
     *
     * @param deviceVersion the highest version the device supports
     * @return the version, or -1 if there is none
     */
    public int getServerVersion(int deviceVersion)
    {
        int version = Math.min(deviceVersion, _maxVersion);
        return (version >= _minVersion && version >= 2) ? version : -1;
    }

    /**
     * @return a ServerHello that carries only the server version
     */
    public ServerHello createServerHello()
    {
        return new ServerHelloV1_1(1);
    }

    public ServerHelloV1 createServerHelloV1(int messageVersion)
    {
        return new ServerHelloV1_1(messageVersion);
    }

    public OkV1 createOkV1(int messageVersion)
    {
        return new OkV1_1(_sp, messageVersion);
    }
}
