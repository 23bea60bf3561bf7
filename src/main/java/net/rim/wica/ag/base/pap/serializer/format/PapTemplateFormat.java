/*
 * Holds one prebuilt format string per subclass, plus constants the subclasses share. Each
 * subclass assigns _formatStr in its constructor, and callers read the result through
 * getFormatString, where each TEMPLATE_PARAMETER occurrence marks a value still to be inserted.
 */
package net.rim.wica.ag.base.pap.serializer.format;

/**
 * Abstract class that encapsulates format strings used for creating various
 * PAP messages.
 */
public abstract class PapTemplateFormat
{
    public static final int    DEFAULT_DEVICE_PORT               = 1942;
    /** Placeholder string that gets replaced in the format string. */
    public static final String TEMPLATE_PARAMETER            = "TEMPLATE_PARAM";
    /**
     * Unlike its neighbours this field is not final, so the value a subclass reads at construction
     * can differ if it is reassigned.
     */
    public static String       DEFAULT_PAYLOAD_CONTENT_TYPE      = "application/octet-stream";
    public static final String DEFAULT_CHARSET                   = "UTF-8";
    public static final String PAP_CONTENT_TYPE_AND_CHARSET      =
        "application/xml; charset=UTF-8";
    public static final String DEFAULT_MULTIPART_BOUNDARY     = "asdfghjklqweryuio";

    /** Format string for creating PAP messages. */
    protected String _formatStr;

    /** Public constructor */
    public PapTemplateFormat()
    {
    }

    /**
     * Retrieves format string.
     * 
     * @return Format string
     */
    public String getFormatString()
    {
        // Returns null if a subclass never assigns _formatStr; every subclass shown assigns it as
        // the last step of its constructor.
        return _formatStr;
    }
}
