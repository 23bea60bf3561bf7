/*
 * Fills an outgoing provisioning response, named provision for the SystemMessagePusher base, from
 * a ProvisioningResponseAction. createSystemMessage writes the wiclet id, wireless bundle URL, and
 * security hash with its type. Next it writes one indexed signer entry for each non-null signer,
 * and then the wiclet URI, version, locale and vendor. All of this goes into the caller's message,
 * which is returned.
 */
package net.rim.wica.ag.services.connector.system;

import java.util.Set;

import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.security.pki.Signer;
import net.rim.wica.ag.services.system.action.OutgoingSystemMessageAction;
import net.rim.wica.ag.services.system.action.ProvisioningResponseAction;

public class ProvisioningResponseHandler extends SystemMessagePusher
{
    private static final String PROVISIONING_RES = "provision";
    
    private static final String SIGNERS = "signers";
    
    private static final String PROV_WICLET_INFO_ID = "response>wicletInfo>wicletID";
    private static final String PROV_WICLET_INFO_URI = "response>wicletInfo>wicletURI";
    private static final String PROV_WICLET_INFO_VERSION = "response>wicletInfo>version";
    private static final String PROV_WICLET_INFO_LOCALE = "response>wicletInfo>locale";
    private static final String PROV_WICLET_INFO_VENDOR = "response>wicletInfo>vendor";

    private static final String PROV_WIRELESS_BUNDLE_URL = "response>bundleUrl";
    private static final String PROV_HASH = "response>securityInfo>hash";
    private static final String PROV_HASH_TYPE = "response>securityInfo>hashType";

    private static final String PROV_SIGNER_INFO_TYPE = "response>securityInfo>signers>signerInfoType";
    private static final String PROV_SIGNER_INFO = "response>securityInfo>signers>signerInfo";

    
    @Override
    public InternalMessage createSystemMessage(InternalMessage msg, OutgoingSystemMessageAction action)
        throws InvalidSystemMessageException
    {
        // Any action other than a ProvisioningResponseAction makes this cast throw
        // ClassCastException.
        ProvisioningResponseAction pAction = (ProvisioningResponseAction)action;
        
        // first set provisioning response wiclet info
        msg.setValue(PROV_WICLET_INFO_ID, Long.valueOf(pAction.getWicletId()));
        // The wiclet id above is boxed as a Long; the bundle URL, hash and hash type are passed to
        // setValue exactly as the action returns them.
        msg.setValue(PROV_WIRELESS_BUNDLE_URL, pAction.getWirelessBundleUrl());
        msg.setValue(PROV_HASH, pAction.getHash());
        msg.setValue(PROV_HASH_TYPE, pAction.getHashType());
                
        // now set the signers
        Set<Signer> signers = pAction.getSigners();
        // A null signer set leaves the signer entries unwritten, but the wiclet details below are
        // still set.
        if(signers != null)
        {
            // i counts only the signers actually written, so the entries stay contiguous. For
            // signers A, null, B the entries go to indices 0 and 1, not 0 and 2.
            int i = 0;
            // Both paths are built once and re-indexed on each pass rather than rebuilt for every
            // signer.
            Path pathType = new Path(PROV_SIGNER_INFO_TYPE, ">");
            Path path = new Path(PROV_SIGNER_INFO, ">");
            // Entries follow the set's iteration order, which the Set implementation decides.
            for(Signer signer : signers)
            {
                if(signer != null)
                {
                    // Both paths get index i at position 2, so a signer's type and its value land
                    // in the same signers entry.
                    pathType.setIndex(2, Integer.valueOf(i));
                    path.setIndex(2, Integer.valueOf(i));
            
                    String typeStr = signer.getSignerType();
                    msg.setValue(pathType, typeStr);
                
                    byte[] signerStr = signer.getSigner();
                    msg.setValue(path, signerStr);
                    
                    i++;
                }
            }            
        }  
        // The wiclet details are written last, after any signer entries, into the wicletInfo
        // structure that already holds the id.
        msg.setValue(PROV_WICLET_INFO_URI, pAction.getWicletURI());
        msg.setValue(PROV_WICLET_INFO_VERSION, pAction.getWicletVersion());
        msg.setValue(PROV_WICLET_INFO_LOCALE, pAction.getLocale());
        msg.setValue(PROV_WICLET_INFO_VENDOR, pAction.getVendor());
        
             
        return msg;
    }
    
    public ProvisioningResponseHandler()
    {
        super(PROVISIONING_RES);
    }
}
