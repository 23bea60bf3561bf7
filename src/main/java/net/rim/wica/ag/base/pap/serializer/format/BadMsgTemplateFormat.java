/*
 * Builds a complete PAP badmessage-response XML document, with no multipart wrapping. It leaves
 * three placeholders, in this order: the status code, its description and the fragment of the
 * message that could not be read.
 */
package net.rim.wica.ag.base.pap.serializer.format;

/**
 * Extends PapTemplateFormat to provide the template format for creating
 * bad message response messages.
 */
public class BadMsgTemplateFormat extends PapTemplateFormat
{
    /** Builds the template. */
    public BadMsgTemplateFormat()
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
        strBuff.append(" <badmessage-response code=\"").append(TEMPLATE_PARAMETER);
        strBuff.append("\" desc=\"").append(TEMPLATE_PARAMETER);
        strBuff.append("\" bad-message-fragment=\"").append(TEMPLATE_PARAMETER);
        strBuff.append("\"/>");
        strBuff.append("\r\n");
        strBuff.append("</pap>");
        strBuff.append("\r\n");

        _formatStr = strBuff.toString();
    }
}
