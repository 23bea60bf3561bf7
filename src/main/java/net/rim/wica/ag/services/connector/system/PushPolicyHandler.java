/*
 * Builds the policy system message from a PushPolicyAction that carries up to three policies: one
 * ClientAdminPolicy and a trusted and an untrusted WicletAdminPolicy. Each policy present is
 * flattened into parts named by '>'-separated paths. A null policy contributes no parts, so a
 * message may carry any subset of the three. The two wiclet policies share one set of field
 * suffixes and differ only in their root prefix. Any failure while reading the action or setting
 * values is reported as InvalidSystemMessageException.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.services.admin.ClientAdminPolicy;
import net.rim.wica.ag.services.admin.WicletAdminPolicy;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.system.action.OutgoingSystemMessageAction;
import net.rim.wica.ag.services.system.action.PushPolicyAction;

/**
 * Pushes the client admin policy and the trusted and untrusted wiclet admin policies to the client.
 */
public class PushPolicyHandler extends SystemMessagePusher
{
    /**
     * Assigned in the static initializer, which runs when the class is initialized and therefore
     * before any constructor passes the name to the superclass.
     */
    private static final String SYS_PUSH_POLICY;

    /**
     * Root names for the two wiclet policies; each is joined with one of the suffixes below to
     * form a full part path.
     */
    private static final String	PART_TWP				= "trustedWicletPolicy";
    private static final String	PART_UTWP				= "untrustedWicletPolicy";

    /**
     * Client policy parts are complete paths under the clientAdminPolicy root and are used exactly
     * as written.
     */
    private final String		CAP_ID					= "clientAdminPolicy>ID";
    private final String		CAP_allowDiscovery		= "clientAdminPolicy>allowDiscovery";
    private final String		CAP_allowPullProvisioning	= "clientAdminPolicy>allowPullProvisioning";
    private final String		CAP_allowPullWICAREUpgrade	= "clientAdminPolicy>allowPullWICAREUpgrade";
    private final String		CAP_allowSilentPushProvisioning	= "clientAdminPolicy>allowSilentPushProvisioning";
    private final String		CAP_allowWicletDelete	= "clientAdminPolicy>allowWicletDelete";
    private final String		CAP_inboundWicletQueueLimit	= "clientAdminPolicy>inboundWicletQueueLimit";
    private final String		CAP_outboundWicletQueueLimit	= "clientAdminPolicy>outboundWicletQueueLimit";
    private final String		CAP_secureSystemMessages	= "clientAdminPolicy>secureSystemMessages";
    private final String		CAP_allowExternalAccess	= "clientAdminPolicy>allowExternalAccess";
    private final String		CAP_allowMultiDomain	= "clientAdminPolicy>allowMultiDomain";

    /**
     * Suffixes begin with '>' so that concatenation adds a level. PART_TWP + ID gives
     * 'trustedWicletPolicy>_ID', and PART_UTWP + ID gives 'untrustedWicletPolicy>_ID'.
     */
    private final String		ID						= ">_ID";
    private final String		allowMessageSending		= ">_allowMessageSending";
    private final String		inboundWicletQueueLimit	= ">_inboundWicletQueueLimit";
    private final String        outboundWicletQueueLimit= ">_outboundWicletQueueLimit";
    private final String		performanceMode			= ">_performanceMode";
    private final String		allowAPIAccess			= ">_allowAPIAccess";
    private final String		allowDedicatedAG		= ">_allowDedicatedAG";
    private final String		clearErrorCondition		= ">_clearErrorCondition";

    static
    {
        SYS_PUSH_POLICY = "sysREStatus";

    }

    public PushPolicyHandler()
    {
        super(SYS_PUSH_POLICY);
    }

    @Override
    public InternalMessage createSystemMessage(InternalMessage msg, OutgoingSystemMessageAction action) throws InvalidSystemMessageException
    {
        try
        {
            // A non-PushPolicyAction fails this cast and is reported through the catch below.
            PushPolicyAction pAction = (PushPolicyAction) action;
            ClientAdminPolicy cap = pAction.getCAP();
            if (cap != null)
            {
                // The is-prefixed flags are boxed as Boolean and the ID as Long. The remaining
                // getters, including pull provisioning and external access, are sent as Integer
                // rather than Boolean.
                msg.setValue(CAP_ID, new Long(cap.getID()));
                msg.setValue(CAP_allowDiscovery, new Boolean(cap.isAllowDiscovery()));
                msg.setValue(CAP_allowPullProvisioning, new Integer(cap.getAllowPullProvisioning()));
                msg.setValue(CAP_allowPullWICAREUpgrade, new Boolean(cap.isAllowPullWICAREUpgrade()));
                msg.setValue(CAP_allowSilentPushProvisioning, new Boolean(cap.isAllowSilentPushProvisioning()));
                msg.setValue(CAP_allowWicletDelete, new Boolean(cap.isAllowWicletDelete()));
                msg.setValue(CAP_inboundWicletQueueLimit, new Integer(cap.getInboundWicletQueueLimit()));
                msg.setValue(CAP_outboundWicletQueueLimit, new Integer(cap.getOutboundWicletQueueLimit()));
                msg.setValue(CAP_secureSystemMessages, new Boolean(cap.isSecureSystemMessages()));
                msg.setValue(CAP_allowExternalAccess, new Integer(cap.getAllowExternalAccess()));
                msg.setValue(CAP_allowMultiDomain, new Boolean(cap.isAllowMultiDomain()));
            }

            // The trusted policy goes under trustedWicletPolicy. The same eight fields are
            // written, in the same order, for the untrusted policy below.
            WicletAdminPolicy wap = pAction.getTrustedWAP();
            if (wap != null)
            {
                msg.setValue(PART_TWP + ID, new Long(wap.getID()));
                msg.setValue(PART_TWP + allowMessageSending, new Boolean(wap.isAllowMessageSending()));
                msg.setValue(PART_TWP + allowDedicatedAG, new Boolean( wap.isAllowDedicatedAG()));
                msg.setValue(PART_TWP + clearErrorCondition, new Boolean(wap.isClearErrorCondition()));
                msg.setValue(PART_TWP + performanceMode, new Boolean(wap.isPerformanceMode()));
                msg.setValue(PART_TWP + inboundWicletQueueLimit, new Integer(wap.getInboundWicletQueueLimit()));
                msg.setValue(PART_TWP + outboundWicletQueueLimit, new Integer(wap.getOutboundWicletQueueLimit()));
                msg.setValue(PART_TWP + allowAPIAccess, new Integer(wap.getAllowAPIAccess()));

            }
            // The variable is reused for the untrusted policy. A null here only skips the
            // untrusted parts; the trusted parts already set stay in the message.
            wap = pAction.getUnTrustedWAP();
            if (wap != null)
            {
                msg.setValue(PART_UTWP + ID, new Long(wap.getID()));
                msg.setValue(PART_UTWP + allowMessageSending, new Boolean(wap.isAllowMessageSending()));
                msg.setValue(PART_UTWP + allowDedicatedAG, new Boolean( wap.isAllowDedicatedAG()));
                msg.setValue(PART_UTWP + clearErrorCondition, new Boolean(wap.isClearErrorCondition()));
                msg.setValue(PART_UTWP + performanceMode, new Boolean(wap.isPerformanceMode()));
                msg.setValue(PART_UTWP + inboundWicletQueueLimit, new Integer(wap.getInboundWicletQueueLimit()));
                msg.setValue(PART_UTWP + outboundWicletQueueLimit, new Integer(wap.getOutboundWicletQueueLimit()));
                msg.setValue(PART_UTWP + allowAPIAccess, new Integer(wap.getAllowAPIAccess()));
            }
            return msg;
        }
        catch (Exception e)
        {
            throw new InvalidSystemMessageException("Error creating system message (policy)");
        }
    }

}
