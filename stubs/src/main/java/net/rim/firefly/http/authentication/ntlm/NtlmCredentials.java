/*
 * Stand-in for the outside HTTP library's NtlmCredentials (net.rim.firefly, which can't be had):
 * the answer to an NTLM challenge, and the NTLM messages (the public NTLMv1 handshake) that carry
 * it. DES comes from the JDK, MD4 from Bouncy Castle.
 */
package net.rim.firefly.http.authentication.ntlm;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * NTLM credentials: domain, user, workstation and the 24-byte NTLMv1 response to the server's
 * nonce, either computed by the user's device or computed here from the password.
 */
public class NtlmCredentials
{
    private static final byte[] SIGNATURE = "NTLMSSP\0".getBytes(Charset.forName("US-ASCII"));
    private static final Charset UNICODE = Charset.forName("UTF-16LE");
    /** Unicode strings, NTLM authentication, always sign. */
    private static final int FLAGS = 0x00008201;
    /** As FLAGS, and also OEM strings and the request for the target name. */
    private static final int NEGOTIATE_FLAGS = 0x00008207;

    private final String _domain;
    private final String _username;
    private final byte[] _response;
    private final String _workstation;

    /**
     * @param response the NTLM response the device computed from the nonce
     */
    public NtlmCredentials(String domain, String username, byte[] response, String workstation)
    {
        _domain = domain;
        _username = username;
        _response = response;
        _workstation = workstation;
    }

    /**
     * @param nonce the server's challenge, answered here with the password
     */
    public NtlmCredentials(String domain, String username, String password, String workstation, byte[] nonce)
    {
        this(domain, username, ntResponse(password, nonce), workstation);
    }

    /**
     * @return the first (negotiate) message of the handshake
     */
    public static byte[] createNegotiateMessage()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SIGNATURE, 0, SIGNATURE.length);
        writeInt(out, 1);
        writeInt(out, NEGOTIATE_FLAGS);
        // Empty domain and workstation fields.
        writeInt(out, 0);
        writeInt(out, 0);
        writeInt(out, 0);
        writeInt(out, 0);
        return out.toByteArray();
    }

    /**
     * @param challengeMessage the second (challenge) message of the handshake
     * @return the server's 8-byte nonce in it
     * @throws IllegalArgumentException if it is not a challenge message
     */
    public static byte[] getNonce(byte[] challengeMessage)
    {
        if (challengeMessage.length < 32 || challengeMessage[8] != 2) {
            throw new IllegalArgumentException("Not an NTLM challenge message");
        }
        byte[] nonce = new byte[8];
        System.arraycopy(challengeMessage, 24, nonce, 0, 8);
        return nonce;
    }

    /**
     * @return the third (authenticate) message of the handshake, carrying these credentials
     */
    public byte[] createAuthenticateMessage()
    {
        byte[] domain = bytes(_domain);
        byte[] user = bytes(_username);
        byte[] workstation = bytes(_workstation);
        int offset = 64;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SIGNATURE, 0, SIGNATURE.length);
        writeInt(out, 3);
        // The LM field repeats the NT response, which NTLMv1 servers accept.
        offset = writeField(out, _response.length, offset);
        offset = writeField(out, _response.length, offset);
        offset = writeField(out, domain.length, offset);
        offset = writeField(out, user.length, offset);
        offset = writeField(out, workstation.length, offset);
        writeField(out, 0, offset);
        writeInt(out, FLAGS);
        out.write(_response, 0, _response.length);
        out.write(_response, 0, _response.length);
        out.write(domain, 0, domain.length);
        out.write(user, 0, user.length);
        out.write(workstation, 0, workstation.length);
        return out.toByteArray();
    }

    /**
     * The NTLMv1 response: the nonce encrypted with DES under three keys cut from the MD4 hash of
     * the password.
     */
    private static byte[] ntResponse(String password, byte[] nonce)
    {
        byte[] unicodePassword = bytes(password);
        MD4Digest md4 = new MD4Digest();
        md4.update(unicodePassword, 0, unicodePassword.length);
        byte[] key = new byte[21];
        md4.doFinal(key, 0);
        byte[] response = new byte[24];
        try {
            Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            for (int i = 0; i < 3; i++) {
                des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey(key, i * 7), "DES"));
                des.doFinal(nonce, 0, 8, response, i * 8);
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return response;
    }

    /**
     * Spreads 7 key bytes over the 8 bytes of a DES key (the parity bits are left 0).
     */
    private static byte[] desKey(byte[] bytes, int offset)
    {
        byte[] key = new byte[8];
        for (int i = 0; i < 8; i++) {
            int bit = i * 7;
            int value = ((bytes[offset + bit / 8] & 0xff) << 8)
                    | (bit / 8 + 1 < 7 ? bytes[offset + bit / 8 + 1] & 0xff : 0);
            key[i] = (byte) (((value >> (9 - bit % 8)) & 0x7f) << 1);
        }
        return key;
    }

    private static byte[] bytes(String s)
    {
        return s == null ? new byte[0] : s.getBytes(UNICODE);
    }

    private static int writeField(ByteArrayOutputStream out, int length, int offset)
    {
        writeShort(out, length);
        writeShort(out, length);
        writeInt(out, offset);
        return offset + length;
    }

    private static void writeShort(ByteArrayOutputStream out, int value)
    {
        out.write(value);
        out.write(value >> 8);
    }

    private static void writeInt(ByteArrayOutputStream out, int value)
    {
        writeShort(out, value);
        writeShort(out, value >> 16);
    }
}
