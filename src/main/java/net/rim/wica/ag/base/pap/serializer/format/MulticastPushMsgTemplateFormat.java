/*
 * Builds, once at construction, the body of a multicast push as a two-part multipart message. The
 * first part holds a PAP XML push-message control document and the second holds the payload. Both
 * parts are delimited by the boundary, and the body ends with the boundary followed by "--". The
 * notify URL, boundary and payload content type are written in directly. The push id,
 * deliver-before timestamp, address elements, delivery method, payload part headers and payload
 * data are left as TEMPLATE_PARAMETER placeholders, in that order. No address element is built
 * here, so a caller must fill that slot with one or more address lines.
 */
package net.rim.wica.ag.base.pap.serializer.format;

/**
 * Extends PapTemplateFormat to provide the template format for creating
 * multi-part multicast push requests.
 */
public class MulticastPushMsgTemplateFormat extends PapTemplateFormat
{
    /** Builds the template with the given notify URL, boundary and payload content type. */
    public MulticastPushMsgTemplateFormat(String notifyUrl, String boundary,
        String payloadContentType)
    {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("--").append(boundary);
        strBuff.append("\r\n");
        strBuff.append("Content-Type: ").append(PAP_CONTENT_TYPE_AND_CHARSET);
        strBuff.append("\r\n\r\n");
        strBuff.append("<?xml version=\"1.0\"?>");
        strBuff.append("\r\n");
        strBuff.append(
            "<!DOCTYPE pap PUBLIC \"-//WAPFORUM//DTD PAP 2.0//EN\" ");
        strBuff.append("\"http://www.wapforum.org/DTD/pap_2.0.dtd\" ");
        strBuff.append("[<?wap-pap-ver supported-versions=\"2.0\"?>]>");
        strBuff.append("\r\n\r\n");
        strBuff.append("<pap product-name=").append("\"");
        strBuff.append(
            "Example Vendor - Application Gateway").append("\">");
        strBuff.append("\r\n");
        strBuff.append(" <push-message push-id=\"").append(TEMPLATE_PARAMETER);
        strBuff.append("\" ppg-notify-requested-to=\"").append(notifyUrl);
        strBuff.append("\" deliver-before-timestamp=\"");
        strBuff.append(TEMPLATE_PARAMETER).append("\">");
        strBuff.append("\r\n");
        // The address slot sits right after the CRLF that ends the push-message start tag, and the
        // quality-of-service element follows it with no separator. Whatever fills the slot must
        // therefore end with its own line break, as WAPAddressTemplateFormat output does.
        strBuff.append(TEMPLATE_PARAMETER); // address elements
        strBuff.append("  <quality-of-service delivery-method=\"");
        strBuff.append(TEMPLATE_PARAMETER).append("\"/>");
        strBuff.append("\r\n");
        strBuff.append(" </push-message>");
        strBuff.append("\r\n");
        strBuff.append("</pap>");
        strBuff.append("\r\n\r\n");
        strBuff.append("--").append(boundary);
        strBuff.append("\r\n");
        // The Content-Type header follows this slot directly, so any substituted header lines must
        // each end with CRLF or they run into it.
        strBuff.append(TEMPLATE_PARAMETER); // payload part headers
        strBuff.append("Content-Type: ").append(payloadContentType);
        strBuff.append("\r\n\r\n");
        strBuff.append(TEMPLATE_PARAMETER); // payload data
        strBuff.append("\r\n");
        // The closing delimiter is the boundary with "--" appended, which marks the end of the
        // multipart body rather than the start of another part.
        strBuff.append("--").append(boundary).append("--");
        strBuff.append("\r\n");

        _formatStr = strBuff.toString();
    }

    /** Uses the default boundary and payload content type. */
    public MulticastPushMsgTemplateFormat(String notifyUrl)
    {
        // Only the notify URL varies here; the other two values come from the shared constants in
        // PapTemplateFormat.
        this(notifyUrl, DEFAULT_MULTIPART_BOUNDARY,
            DEFAULT_PAYLOAD_CONTENT_TYPE);
    }
}
