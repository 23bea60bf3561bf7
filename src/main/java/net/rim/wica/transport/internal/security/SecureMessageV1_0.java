/*
 * The secure message of security versions 1 and 2. Layout, big-endian:
 *   [version u8][mode u8][sender id 8 bytes][sequence 4 bytes]
 *   [key block: u16 length, bytes][iv: u8 length, bytes][payload: u32 length, bytes]
 *   [signature: u16 length, bytes]
 * The signature (or MAC) covers every byte before the signature field; mode 0 has none. Mode 1
 * encrypts the payload with AES/CBC.
 * Version 2 uses the registration key shared with the device (primary, or secondary for a message
 * sent before the device took a new one) both to MAC and to encrypt, and has an empty key block.
 * Version 1 uses public keys: a message is signed with the sender's private key and checked with
 * the sender's public key; the message key goes in the key block, either encrypted with the
 * recipient's RSA public key or, for a recipient with an elliptic curve key, as the public half
 * of a new key pair whose agreed secret with the recipient's key gives the message key.
 */
package net.rim.wica.transport.internal.security;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.wica.transport.security.Key;
import net.rim.wica.transport.security.KeyPair;
import net.rim.wica.transport.security.KeyProvider;
import net.rim.wica.transport.security.KeyProviderException;
import net.rim.wica.transport.security.KeyType;
import net.rim.wica.transport.security.SecureMessageException;
import net.rim.wica.transport.security.SecureMessageV1;
import net.rim.wica.transport.security.SecurityAlgorithm;
import net.rim.wica.transport.security.SecurityProvider;
import net.rim.wica.transport.security.SecurityProviderException;
import net.rim.wica.transport.security.SequenceProvider;
import net.rim.wica.transport.security.SequenceProviderException;

public class SecureMessageV1_0 implements SecureMessageV1
{
    private static final int AES_KEY_LENGTH = 16;
    private static final int IV_LENGTH = 16;

    private KeyProvider _keyProvider;
    private SecurityProvider _sp;
    private SequenceProvider _sequenceProvider;

    private int _version;
    private int _mode;
    private long _senderId;
    /** The remote end whose keys secure the message: the sender of a received message, the recipient of one to send. */
    private long _remoteId;
    private int _sequence;
    private byte[] _keyBlock = new byte[0];
    private byte[] _iv = new byte[0];
    private byte[] _payload;
    private byte[] _signature = new byte[0];
    private byte[] _wire;
    private int _signedLength;
    /** True once the payload is the plain payload of a verified message, or the secured bytes. */
    private boolean _ready;

    /**
     * Parses a received message.
     */
    public SecureMessageV1_0(byte[] wire, KeyProvider keyProvider, SecurityProvider sp, SequenceProvider sequenceProvider)
        throws SecureMessageException
    {
        this(keyProvider, sp, sequenceProvider);
        _wire = wire;
        try
        {
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(wire));
            _version = in.readUnsignedByte();
            _mode = in.readUnsignedByte();
            _senderId = in.readLong();
            _remoteId = _senderId;
            _sequence = in.readInt();
            _keyBlock = readBytes(in, in.readUnsignedShort());
            _iv = readBytes(in, in.readUnsignedByte());
            _payload = readBytes(in, in.readInt());
            _signedLength = wire.length - in.available();
            _signature = readBytes(in, in.readUnsignedShort());
            if (in.available() != 0) throw new SecureMessageException("Trailing bytes in secure message");
        }
        catch (IOException e)
        {
            throw new SecureMessageException(e);
        }
    }

    /**
     * Wraps a plain message to send.
     */
    public SecureMessageV1_0(int version, byte[] plain, long senderId, long recipientId,
                             KeyProvider keyProvider, SecurityProvider sp, SequenceProvider sequenceProvider)
    {
        this(keyProvider, sp, sequenceProvider);
        _version = version;
        _payload = plain;
        _senderId = senderId;
        _remoteId = recipientId;
    }

    private SecureMessageV1_0(KeyProvider keyProvider, SecurityProvider sp, SequenceProvider sequenceProvider)
    {
        _keyProvider = keyProvider;
        _sp = sp;
        _sequenceProvider = sequenceProvider;
    }

    public long getSenderId()
    {
        return _senderId;
    }

    public int getSecurityMode()
    {
        return _mode;
    }

    public void verifySecurity() throws SecureMessageException
    {
        if (_wire == null) throw new SecureMessageException("Not a received message");
        try
        {
            Key messageKey = null;
            if (_mode != 0)
            {
                byte[] signed = new byte[_signedLength];
                System.arraycopy(_wire, 0, signed, 0, _signedLength);
                if (_version == 1)
                {
                    Key remote = required(_keyProvider.getRemotePublicKey(_remoteId));
                    if (!_sp.verifySignature(signed, _signature, SecurityAlgorithm.signatureFor(remote.getKeyType()), remote))
                    {
                        throw new SecureMessageException("Invalid signature");
                    }
                }
                else
                {
                    messageKey = verifiedRegistrationKey(signed);
                }
            }
            if (!_sequenceProvider.verify(_sequence, _remoteId))
            {
                throw new SecureMessageException("Sequence number already received");
            }
            if (_mode == 1)
            {
                if (_version == 1) messageKey = receivedMessageKey();
                _payload = _sp.decrypt(_payload, SecurityAlgorithm.AES_CBC, messageKey, _iv);
            }
            _ready = true;
        }
        catch (KeyProviderException e)
        {
            throw new SecureMessageException(e);
        }
        catch (SecurityProviderException e)
        {
            throw new SecureMessageException(e);
        }
        catch (SequenceProviderException e)
        {
            throw new SecureMessageException(e);
        }
    }

    public void secure(int securityMode) throws SecureMessageException
    {
        if (_wire != null) throw new SecureMessageException("Not a message to send");
        if (securityMode < 0 || securityMode > 2) throw new SecureMessageException("Unknown security mode " + securityMode);
        try
        {
            _mode = securityMode;
            _sequence = _sequenceProvider.next(_remoteId);
            byte[] body = _payload;
            Key registrationKey = null;
            if (_version != 1 && _mode != 0)
            {
                registrationKey = required(_keyProvider.getPrimaryRegistrationKey(_remoteId));
            }
            if (_mode == 1)
            {
                Key messageKey = _version == 1 ? newMessageKey() : registrationKey;
                _iv = _sp.generateIV(IV_LENGTH);
                body = _sp.encrypt(_payload, SecurityAlgorithm.AES_CBC, messageKey, _iv);
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(_version);
            out.writeByte(_mode);
            out.writeLong(_senderId);
            out.writeInt(_sequence);
            out.writeShort(_keyBlock.length);
            out.write(_keyBlock);
            out.writeByte(_iv.length);
            out.write(_iv);
            out.writeInt(body.length);
            out.write(body);
            byte[] signed = bytes.toByteArray();
            if (_mode != 0)
            {
                Key signingKey = _version == 1 ? required(_keyProvider.getPrivateKey()) : registrationKey;
                SecurityAlgorithm algorithm = _version == 1
                    ? SecurityAlgorithm.signatureFor(signingKey.getKeyType()) : SecurityAlgorithm.HMAC_SHA1;
                _signature = _sp.sign(signed, algorithm, signingKey);
            }
            out.writeShort(_signature.length);
            out.write(_signature);
            _payload = bytes.toByteArray();
            _ready = true;
        }
        catch (IOException e)
        {
            throw new SecureMessageException(e);
        }
        catch (KeyProviderException e)
        {
            throw new SecureMessageException(e);
        }
        catch (SecurityProviderException e)
        {
            throw new SecureMessageException(e);
        }
        catch (SequenceProviderException e)
        {
            throw new SecureMessageException(e);
        }
    }

    public byte[] getPayload() throws SecureMessageException
    {
        if (!_ready) throw new SecureMessageException("Message not verified or secured");
        return _payload;
    }

    /**
     * Checks the MAC with the primary registration key, then with the secondary one.
     *
     * @return the key the MAC was made with
     */
    private Key verifiedRegistrationKey(byte[] signed)
        throws KeyProviderException, SecurityProviderException, SecureMessageException
    {
        Key[] keys = { _keyProvider.getPrimaryRegistrationKey(_remoteId),
                       _keyProvider.getSecondaryRegistrationKey(_remoteId) };
        for (int i = 0; i < keys.length; i++)
        {
            if (keys[i] != null && _sp.verifySignature(signed, _signature, SecurityAlgorithm.HMAC_SHA1, keys[i]))
            {
                return keys[i];
            }
        }
        throw new SecureMessageException("Invalid MAC");
    }

    /**
     * Makes the key of a message to send and fills the key block from which the recipient gets it.
     */
    private Key newMessageKey() throws KeyProviderException, SecurityProviderException, SecureMessageException
    {
        Key remote = required(_keyProvider.getRemotePublicKey(_remoteId));
        if (remote.getKeyType() == KeyType.RSA)
        {
            Key messageKey = _sp.generateKey(KeyType.AES);
            _keyBlock = _sp.encrypt(_sp.encodeKey(messageKey), SecurityAlgorithm.RSA, remote, null);
            return messageKey;
        }
        KeyPair ephemeral = _sp.generateKeyPair(KeyType.ECDSA);
        _keyBlock = _sp.encodeKey(ephemeral.getPublicKey());
        return agreedKey(ephemeral.getPrivateKey(), remote);
    }

    /**
     * Gets the key of a received message from its key block with this end's private key.
     */
    private Key receivedMessageKey() throws KeyProviderException, SecurityProviderException, SecureMessageException
    {
        Key own = required(_keyProvider.getPrivateKey());
        if (own.getKeyType() == KeyType.RSA)
        {
            return _sp.decodeKey(KeyType.AES, _sp.decrypt(_keyBlock, SecurityAlgorithm.RSA, own, null));
        }
        return agreedKey(own, _sp.decodeKey(KeyType.ECDSA, _keyBlock));
    }

    private Key agreedKey(Key privateKey, Key publicKey) throws SecurityProviderException, SecureMessageException
    {
        byte[] secret = _sp.deriveSecret(SecurityAlgorithm.ECDH, privateKey, required(publicKey));
        if (secret.length < AES_KEY_LENGTH) throw new SecureMessageException("Agreed secret too short");
        byte[] raw = new byte[AES_KEY_LENGTH];
        System.arraycopy(secret, 0, raw, 0, AES_KEY_LENGTH);
        return _sp.decodeKey(KeyType.AES, raw);
    }

    private static Key required(Key key) throws SecureMessageException
    {
        if (key == null) throw new SecureMessageException("No key for the remote end");
        return key;
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException
    {
        if (length < 0 || length > in.available()) throw new IOException("Field longer than the message");
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }
}
