/*
 * Builds one indented address element line that ends in CRLF. The port is fixed at construction
 * and the device address is the only placeholder. The line matches the address line inside the
 * singlecast template and fits the address slot of the multicast template.
 */
package net.rim.wica.ag.base.pap.serializer.format;

/**
 * Extends PapTemplateFormat to provide the template format for creating WAP
 * push address elements.
 */
public class WAPAddressTemplateFormat extends PapTemplateFormat
{
    /** Builds the template for the given device port. */
    public WAPAddressTemplateFormat(int devicePort)
    {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("  <address address-value=\"WAPPUSH=");
        strBuff.append(TEMPLATE_PARAMETER);
        strBuff.append("%3A").append(devicePort).append(
            "/TYPE=USER@ppg.example\"/>");
        strBuff.append("\r\n");

        _formatStr = strBuff.toString();
    }

    /** Uses the default device port. */
    public WAPAddressTemplateFormat()
    {
        this(DEFAULT_DEVICE_PORT);
    }
}
