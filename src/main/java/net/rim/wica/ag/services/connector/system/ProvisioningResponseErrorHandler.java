/*
 * Fills an outgoing provisioning-error system message for a device. The message name
 * provisionError is passed to the SystemMessagePusher base. createSystemMessage copies the wiclet
 * URI, version, locale and vendor, plus the error code boxed as an Integer, from a
 * ProvisioningResponseErrorAction into the response structure of the given message.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.system.action.OutgoingSystemMessageAction;
import net.rim.wica.ag.services.system.action.ProvisioningResponseErrorAction;

public class ProvisioningResponseErrorHandler extends SystemMessagePusher
{
    private static final String PROVISIONING_ERROR_RES = "provisionError";

    private static final String PROV_ERR_WICLET_INFO_URI = "response>wicletURI";
    private static final String PROV_ERR_WICLET_INFO_VERSION = "response>version";
    private static final String PROV_ERR_WICLET_INFO_LOCALE = "response>locale";
    private static final String PROV_ERR_WICLET_INFO_VENDOR = "response>vendor";

    private static final String PROV_ERR_CODE = "response>code";
    
    
    @Override
    public InternalMessage createSystemMessage(InternalMessage msg, OutgoingSystemMessageAction action)
        throws InvalidSystemMessageException
    {
        // The action must be a ProvisioningResponseErrorAction; any other
        // OutgoingSystemMessageAction makes this cast throw ClassCastException.
        ProvisioningResponseErrorAction pAction = (ProvisioningResponseErrorAction)action;
        
        // first set provisioning response wiclet info
        msg.setValue(PROV_ERR_WICLET_INFO_URI, pAction.getWicletURI());
        msg.setValue(PROV_ERR_WICLET_INFO_VERSION, pAction.getWicletVersion());
        msg.setValue(PROV_ERR_WICLET_INFO_LOCALE, pAction.getLocale());
        msg.setValue(PROV_ERR_WICLET_INFO_VENDOR, pAction.getVendor());
        
        // now set the error response
        msg.setValue(PROV_ERR_CODE, Integer.valueOf(pAction.getErrorCode()));
                
        // The caller's message is modified in place and the same object is returned.
        return msg;
    }
    
    public ProvisioningResponseErrorHandler()
    {
        super(PROVISIONING_ERROR_RES);
    }
}
