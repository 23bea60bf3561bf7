/*
 * Turns a value into text that can be written as the content of an XML element in a UTF-8
 * document: markup characters become entity references. The serializers use it for every simple
 * value they write with writeString, which writes its argument as it is. The work is done by Axis's
 * UTF-8 XML encoder.
 */
package net.rim.wica.ag.base.util;

import java.io.UnsupportedEncodingException;

import org.apache.axis.components.encoding.XMLEncoder;
import org.apache.axis.components.encoding.XMLEncoderFactory;

/**
 * XML text utilities.
 */
public final class XMLUtil
{
    private static final XMLUtil INSTANCE = new XMLUtil();

    private final XMLEncoder _utf8Encoder;

    private XMLUtil()
    {
        try {
            _utf8Encoder = XMLEncoderFactory.getEncoder(XMLEncoderFactory.ENCODING_UTF_8);
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * @return the single instance.
     */
    public static XMLUtil getInstance()
    {
        return INSTANCE;
    }

    /**
     * Encodes a value as XML element content of a UTF-8 document.
     *
     * @param str the value.
     * @return the encoded value.
     */
    public String encode_UTF_8(String str)
    {
        return _utf8Encoder.encode(str);
    }
}
