/*
 * Builds the body of a push to one device as a two-part multipart message: a PAP XML control
 * document with a single WAP push address, followed by the payload. Unlike the multicast template,
 * the address element is written inline with the port fixed at construction, and the payload
 * content type is left open. There are seven placeholders, appearing in this order: push id,
 * deliver-before timestamp, device address, delivery method, payload part headers, payload content
 * type and payload data.
 */
package net.rim.wica.ag.base.pap.serializer.format;

/**
 * Extends PapTemplateFormat to provide the template format for creating
 * single-part unicast push requests.
 */
public class SinglecastPushMsgTemplateFormat extends PapTemplateFormat
{
    /** Builds the template with the given notify URL, device port and boundary. */
    public SinglecastPushMsgTemplateFormat(String notifyUrl, int devicePort,
        String boundary)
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
        strBuff.append("<pap product-name=\"");
        strBuff.append(
            "Example Vendor - Application Gateway").append("\">");
        strBuff.append("\r\n");
        strBuff.append(" <push-message push-id=\"").append(TEMPLATE_PARAMETER);
        strBuff.append("\" ppg-notify-requested-to=\"").append(notifyUrl);
        strBuff.append("\" deliver-before-timestamp=\"");
        strBuff.append(TEMPLATE_PARAMETER).append("\">");
        strBuff.append("\r\n");
        strBuff.append("  <address address-value=\"WAPPUSH=");
        // Only the device part of the address is a placeholder. With port 1942 and the device
        // filled as X, the value becomes "WAPPUSH=X%3A1942/TYPE=USER" followed by the fixed host
        // suffix.
        strBuff.append(TEMPLATE_PARAMETER);
        strBuff.append("%3A").append(devicePort).append(
            "/TYPE=USER@ppg.example\"/>");
        strBuff.append("\r\n");
        strBuff.append("  <quality-of-service delivery-method=\"");
        strBuff.append(TEMPLATE_PARAMETER).append("\"/>");
        strBuff.append("\r\n");
        strBuff.append(" </push-message>");
        strBuff.append("\r\n");
        strBuff.append("</pap>");
        strBuff.append("\r\n\r\n");
        strBuff.append("--").append(boundary);
        strBuff.append("\r\n");
        // Substituted headers must end with CRLF, because the Content-Type header follows with no
        // separator.
        strBuff.append(TEMPLATE_PARAMETER); // payload part headers
        // Here the payload content type is a placeholder, where the multicast template writes it
        // in at construction.
        strBuff.append("Content-Type: ").append(TEMPLATE_PARAMETER);
        strBuff.append("\r\n\r\n");
        strBuff.append(TEMPLATE_PARAMETER); // payload data
        strBuff.append("\r\n");
        strBuff.append("--").append(boundary).append("--");
        strBuff.append("\r\n");

        _formatStr = strBuff.toString();
    }

    /** Uses the default device port and boundary. */
    public SinglecastPushMsgTemplateFormat(String notifyUrl)
    {
        // Defaults come from PapTemplateFormat, so this form varies only the notify URL.
        this(notifyUrl, DEFAULT_DEVICE_PORT, DEFAULT_MULTIPART_BOUNDARY);
    }
}
