/*
 * Base64 text for binary values the server stores in text columns or sends as text: keys, hashes,
 * encrypted passwords, icons and secure ids. Encoding writes the standard alphabet without line
 * breaks; decoding skips line breaks and other characters outside the alphabet.
 */
package net.rim.wica.ag.base.util;

/**
 * Encodes bytes to Base64 text and decodes them back.
 */
public final class Base64
{
    private Base64()
    {
    }

    /**
     * @param data the bytes to encode.
     * @return the Base64 text of the bytes.
     */
    public static String encode(byte[] data)
    {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * @param text Base64 text.
     * @return the bytes the text encodes.
     * @throws IllegalArgumentException if the text is not valid Base64.
     */
    public static byte[] decode(String text)
    {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
