/*
 * Builds a complete PAP result-notification response XML document, with no multipart wrapping, for
 * the device port fixed at construction. It leaves two placeholders, in this order: the push id,
 * and the device address that comes before the encoded colon and the port.
 */
package net.rim.wica.ag.base.pap.serializer.format;

import net.rim.wica.ag.base.pap.PapConstants;

/**
 * Extends PapTemplateFormat to provide the template format for creating
 * result notification response messages.
 */
public class NotifyRespTemplateFormat extends PapTemplateFormat
{
    private static final String NOTIFY_RESP_STATUS_DESC  = "OK";

    /** Builds the template for the given device port. */
    public NotifyRespTemplateFormat(int devicePort)
    {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("<?xml version=\"1.0\"?>");
        strBuff.append("\r\n");
        strBuff.append(
            "<!DOCTYPE pap PUBLIC \"-//WAPFORUM//DTD PAP 2.0//EN\" ");
        strBuff.append("\"http://www.wapforum.org/DTD/pap_2.0.dtd\" ");
        strBuff.append("[<?wap-pap-ver supported-versions=\"2.0\"?>]>");
        strBuff.append("\r\n\r\n");
        strBuff.append("<pap product-name=\"");
        strBuff.append("Example Vendor - Application Gateway");
        strBuff.append("\">");
        strBuff.append("\r\n");
        strBuff.append(" <resultnotification-response push-id=\"");
        strBuff.append(TEMPLATE_PARAMETER);
        // The code 1000 and the description "OK" are constants, so every response built from this
        // template reports the same status, whatever notification it answers.
        strBuff.append("\" code=\"").append(PapConstants.SC_OK);
        strBuff.append("\" desc=\"").append(NOTIFY_RESP_STATUS_DESC);
        strBuff.append("\">");
        strBuff.append("\r\n");
        strBuff.append("  <address address-value=\"WAPPUSH=");
        strBuff.append(TEMPLATE_PARAMETER);
        // "%3A" is the percent-encoded colon. With port 1942 and the address placeholder filled as
        // X, the value reads "WAPPUSH=X%3A1942/TYPE=USER" followed by the fixed host suffix.
        strBuff.append("%3A").append(devicePort).append(
            "/TYPE=USER@ppg.example\"/>");
        strBuff.append("\r\n");
        strBuff.append(" </resultnotification-response>");
        strBuff.append("\r\n");
        strBuff.append("</pap>");
        strBuff.append("\r\n");

        _formatStr = strBuff.toString();
    }

    /** Uses the default device port. */
    public NotifyRespTemplateFormat()
    {
        // Delegates to the int constructor, so the default port is baked in exactly as an explicit
        // port would be.
        this(DEFAULT_DEVICE_PORT);
    }
}
