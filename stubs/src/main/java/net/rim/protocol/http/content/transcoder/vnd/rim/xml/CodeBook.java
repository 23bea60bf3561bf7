/*
 * Stand-in for the outside XML transcoder's CodeBook
 * (net.rim.protocol.http.content.transcoder.vnd.rim.xml), which can't be had: the WBXML token
 * tables of one XML vocabulary (tag tokens 0x05-0x3F and attribute-start tokens 0x05-0x7F of code
 * page 0) and the document public identifier written in the WBXML header.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Token tables for WBXMLBuilder.
 */
public class CodeBook
{
    /** WBXML public identifier 1: unknown or missing public identifier. */
    protected int _publicId = 1;
    protected final Map<String, Integer> _tagTokens = new HashMap<String, Integer>();
    protected final Map<String, Integer> _attributeTokens = new HashMap<String, Integer>();

    public int getPublicId()
    {
        return _publicId;
    }

    /**
     * @return the tag's token, or -1 when the tag is not in the code book
     */
    public int getTagToken( String tag )
    {
        Integer token = _tagTokens.get( tag );
        return token == null ? -1 : token;
    }

    /**
     * @return the attribute's start token, or -1 when the attribute is not in the code book
     */
    public int getAttributeToken( String attribute )
    {
        Integer token = _attributeTokens.get( attribute );
        return token == null ? -1 : token;
    }
}
