/*
 * Stand-in for the outside SLIP library's engine (net.rim.protocol.slip), which can't be had. It
 * does a challenge/response over the shared secret in one HTTP round trip:
 *   request  = version | client nonce (16) | HMAC-SHA1(secret, "REQ" | client nonce)
 *   response = version | server nonce (16) | IV (16) | AES-CBC ciphertext | HMAC-SHA1(macKey, all before)
 * The server answers only a request whose MAC proves the secret; the encryption and MAC keys are
 * HMAC-SHA1(secret, "ENC"/"MAC" | client nonce | server nonce), so only the client that sent the
 * challenge and knows the secret can check and read the answer. The plaintext holds the username,
 * the password and the DER-encoded server certificate.
 */
package net.rim.protocol.slip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One SLIP engine: a client uses the same instance for generateSlipRequest and getSlipAttributes;
 * a server calls generateSlipResponse.
 */
public class SlipEngine
{
    private static final byte VERSION = 1;
    private static final int NONCE_LEN = 16;
    private static final int MAC_LEN = 20;
    private static final String HMAC = "HmacSHA1";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final byte[] REQ = { 'R', 'E', 'Q' };
    private static final byte[] ENC = { 'E', 'N', 'C' };
    private static final byte[] MAC = { 'M', 'A', 'C' };

    private final byte[] _secret;
    private final String _provider;
    private final SecureRandom _random = new SecureRandom();
    /** The challenge of the last request this engine generated. */
    private byte[] _clientNonce;

    SlipEngine( byte[] secret, String provider )
        throws SlipException
    {
        if( secret == null || secret.length == 0 ) {
            throw new SlipException( "Empty SLIP secret" );
        }
        _secret = secret.clone();
        _provider = provider;
        // Fails here rather than mid-handshake when the provider is not registered.
        hmac( _secret, REQ );
    }

    /**
     * Client side: a fresh challenge, authenticated with the secret.
     */
    public byte[] generateSlipRequest()
        throws SlipException
    {
        _clientNonce = new byte[NONCE_LEN];
        _random.nextBytes( _clientNonce );
        return concat( new byte[] { VERSION }, _clientNonce, hmac( _secret, REQ, _clientNonce ) );
    }

    /**
     * Server side: checks the request against the secret and answers it with the given
     * attributes, encrypted for the client that sent it.
     *
     * @throws SlipException the request is malformed or was not made with the secret
     */
    public byte[] generateSlipResponse( byte[] slipRequest, AuthenticationAttributes attributes )
        throws SlipException
    {
        if( slipRequest == null || slipRequest.length != 1 + NONCE_LEN + MAC_LEN || slipRequest[0] != VERSION ) {
            throw new SlipException( "Malformed SLIP request" );
        }
        byte[] clientNonce = Arrays.copyOfRange( slipRequest, 1, 1 + NONCE_LEN );
        byte[] mac = Arrays.copyOfRange( slipRequest, 1 + NONCE_LEN, slipRequest.length );
        if( !MessageDigest.isEqual( mac, hmac( _secret, REQ, clientNonce ) ) ) {
            throw new SlipException( "SLIP request not authenticated" );
        }

        byte[] serverNonce = new byte[NONCE_LEN];
        byte[] iv = new byte[16];
        _random.nextBytes( serverNonce );
        _random.nextBytes( iv );
        try {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream( plain );
            out.writeUTF( attributes.getClientUsername() );
            out.writeUTF( attributes.getClientPassword() );
            byte[] cert = attributes.getServerCertificate() == null ? new byte[0] : attributes.getServerCertificate().getEncoded();
            out.writeInt( cert.length );
            out.write( cert );

            byte[] encrypted = cipher( Cipher.ENCRYPT_MODE, clientNonce, serverNonce, iv ).doFinal( plain.toByteArray() );
            byte[] body = concat( new byte[] { VERSION }, serverNonce, iv, encrypted );
            return concat( body, hmac( hmac( _secret, MAC, clientNonce, serverNonce ), body ) );
        }
        catch( IOException e ) {
            throw new SlipException( e );
        }
        catch( GeneralSecurityException e ) {
            throw new SlipException( e );
        }
    }

    /**
     * Client side: checks that the response answers this engine's last request and reads the
     * attributes out of it.
     *
     * @throws SlipException the response is malformed or was not made with the secret
     */
    public AuthenticationAttributes getSlipAttributes( byte[] slipResponse )
        throws SlipException
    {
        int headerLen = 1 + NONCE_LEN + 16;
        if( _clientNonce == null || slipResponse == null || slipResponse.length < headerLen + MAC_LEN + 16
            || slipResponse[0] != VERSION ) {
            throw new SlipException( "Malformed SLIP response" );
        }
        byte[] serverNonce = Arrays.copyOfRange( slipResponse, 1, 1 + NONCE_LEN );
        byte[] iv = Arrays.copyOfRange( slipResponse, 1 + NONCE_LEN, headerLen );
        byte[] body = Arrays.copyOf( slipResponse, slipResponse.length - MAC_LEN );
        byte[] mac = Arrays.copyOfRange( slipResponse, body.length, slipResponse.length );
        if( !MessageDigest.isEqual( mac, hmac( hmac( _secret, MAC, _clientNonce, serverNonce ), body ) ) ) {
            throw new SlipException( "SLIP response not authenticated" );
        }
        try {
            byte[] plain = cipher( Cipher.DECRYPT_MODE, _clientNonce, serverNonce, iv ).doFinal( body, headerLen, body.length - headerLen );
            DataInputStream in = new DataInputStream( new ByteArrayInputStream( plain ) );
            String username = in.readUTF();
            String password = in.readUTF();
            byte[] cert = new byte[in.readInt()];
            in.readFully( cert );
            X509Certificate certificate = cert.length == 0 ? null :
                (X509Certificate) CertificateFactory.getInstance( "X.509" ).generateCertificate( new ByteArrayInputStream( cert ) );
            return new AuthenticationAttributes( username, password, certificate );
        }
        catch( IOException e ) {
            throw new SlipException( e );
        }
        catch( GeneralSecurityException e ) {
            throw new SlipException( e );
        }
    }

    private Cipher cipher( int mode, byte[] clientNonce, byte[] serverNonce, byte[] iv )
        throws SlipException, GeneralSecurityException
    {
        byte[] key = Arrays.copyOf( hmac( _secret, ENC, clientNonce, serverNonce ), 16 );
        Cipher cipher = Cipher.getInstance( CIPHER, _provider );
        cipher.init( mode, new SecretKeySpec( key, "AES" ), new IvParameterSpec( iv ) );
        return cipher;
    }

    private byte[] hmac( byte[] key, byte[]... parts )
        throws SlipException
    {
        try {
            Mac mac = Mac.getInstance( HMAC, _provider );
            mac.init( new SecretKeySpec( key, HMAC ) );
            for( byte[] part: parts ) {
                mac.update( part );
            }
            return mac.doFinal();
        }
        catch( GeneralSecurityException e ) {
            throw new SlipException( e );
        }
    }

    private static byte[] concat( byte[]... parts )
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for( byte[] part: parts ) {
            out.write( part, 0, part.length );
        }
        return out.toByteArray();
    }
}
