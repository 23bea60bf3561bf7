/*
 * Builds the install system message that sends a wiclet's descriptor and download details to a
 * client. createSystemMessage reads the Wiclet and bundle data from a PushInstallAction and writes
 * them into the given message under '>'-separated part paths. Descriptor fields go under dd; the
 * wiclet ID, install action and download URL go at top level; the bundle hash and signer list go
 * under securityInfo. Repeated entries (dependency, languages, signers) are addressed through
 * indexed Path objects. No try block wraps the method, so a cast or null failure leaves it as an
 * unchecked exception rather than InvalidSystemMessageException.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.security.pki.Signer;
import net.rim.wica.ag.services.system.action.OutgoingSystemMessageAction;
import net.rim.wica.ag.services.system.action.PushInstallAction;

/**
 * Handles installation of wiclets to the client.
 * 
 */
public class PushInstallHandler extends SystemMessagePusher {
    private static final String SYS_WICLET_INSTALL = "sysPushWicletInstall";

    // msg descriptor name

    private static final String dd_vendor = "dd>vendor";
    /**
     * Each '>' adds a level to the part path, so 'dd>dependencies>name' is a name field under
     * dependencies under dd.
     */
    private static final String dd_type = "dd>type";
    private static final String dd_dedicatedAGURL = "dd>dedicatedAGURL";
    private static final String dd_folder = "dd>folder";
    private static final String dd_languages = "dd>languages";
    private static final String dd_appVersion = "dd>appVersion";
    private static final String dd_bundleURL = "dd>bundleURL";
    private static final String dd_appURI = "dd>appURI";
    private static final String dd_appName = "dd>appName";
    private static final String dd_appDescription = "dd>appDescription";
    private static final String dd_installNotifyURL = "dd>installNotifyURL";
    private static final String dd_multiDomain = "dd>multiDomain";
    private static final String dd_size = "dd>size";
    private static final String dd_endorsed = "dd>endorsed";
    private static final String dd_dep_name = "dd>dependencies>name";
    private static final String dd_dep_type = "dd>dependencies>type";
    private static final String dd_dep_version = "dd>dependencies>version";

    // msg part
    private static final String PART_URL = "url";
    private static final String PART_ACTION = "action";
    private static final String PART_WICLET_ID = "wicletId";
    /**
     * The security parts sit under securityInfo. The two signer paths share the signers level, so
     * each signer's value and type can be written at the same index.
     */
    private static final String secureInfo_hash_type = "securityInfo>hashType";
    private static final String secureInfo_hash = "securityInfo>hash";
    private static final String secureInfo_signer_info = "securityInfo>signers>signerInfo";
    private static final String secureInfo_signer_info_type = "securityInfo>signers>signerInfoType";

    public PushInstallHandler() {
        super(SYS_WICLET_INSTALL);
    }

    @Override
    public InternalMessage createSystemMessage(InternalMessage msg, OutgoingSystemMessageAction action)
            throws InvalidSystemMessageException {
        // The cast and getWiclet assume a PushInstallAction holding a non-null Wiclet. Otherwise a
        // ClassCastException or NullPointerException leaves this method.
        PushInstallAction pAction = (PushInstallAction) action;

        Wiclet w = pAction.getWiclet();
        /*
         * minimum Client requirements
         */

        if (w.getMinREVersion() != null) {
            // Only when a minimum RE version is set is a dependency entry written. All three paths
            // get index 0 at position 1, so name 'minREVersion', type '1' and the wiclet's version
            // form one entry.
            Path name = new Path(dd_dep_name, ">");
            Path type = new Path(dd_dep_type, ">");
            Path version = new Path(dd_dep_version, ">");

            name.setIndex(1, Integer.valueOf(0));
            type.setIndex(1, Integer.valueOf(0));
            version.setIndex(1, Integer.valueOf(0));

            msg.setValue(name, "minREVersion");
            msg.setValue(type, "1");
            msg.setValue(version, w.getMinREVersion());
        }

        /*
         * set mime type of this wiclet
         */
        msg.setValue(dd_type, "application/java-archive");

        /*
         * dedicated AG tag of this wiclet is not set
         */
        msg.setValue(dd_dedicatedAGURL, null);

        /*
         * folder tag is not set
         */
        msg.setValue(dd_folder, null);

        /*
         * get languages tag of this wiclet
         */
        String[] languages = pAction.getLocales();
        // A null locale array writes no languages part at all. A non-null array writes each
        // element at its array index through one re-indexed Path, so {"en","fr"} produces entries
        // 0 and 1.
        if (languages != null) {
            Path path = new Path(dd_languages, ">");
            for (int i = 0; i < languages.length; i++) {
                path.setIndex(Integer.valueOf(i));
                msg.setValue(path, languages[i]);
            }
        }

        /*
         * get the version tag of this wiclet
         */
        msg.setValue(dd_appVersion, w.getWicletVersion());

        /*
         * get bundle url
         */
        msg.setValue(dd_bundleURL, pAction.getBundleUrl());

        /*
         * get wiclet URI of this wiclet
         */
        msg.setValue(dd_appURI, w.getWicletURI());

        /*
         * get wiclet name of this wiclet
         */
        msg.setValue(dd_appName, w.getWicletName());

        /*
         * get wiclet description of this wiclet
         */
        msg.setValue(dd_appDescription, w.getDescription());

        /*
         * install notify url of this wiclet is not set
         */
        msg.setValue(dd_installNotifyURL, null);

        /*
         * get the multi flag of this wiclet
         */
        msg.setValue(dd_multiDomain, Boolean.valueOf(w.isMultiDomain()));

        /*
         * set the size of this wiclet
         */
        msg.setValue(dd_size, "2.0k");

        /*
         * get the endorsed flag of this wiclet
         */
        msg.setValue(dd_endorsed, Boolean.valueOf(w.isEndorsed()));

        // The vendor is written only for endorsed wiclets, so an unendorsed wiclet's message
        // carries endorsed=false and no vendor part.
        if (w.isEndorsed()) {
            /*
             * get the vendor name of this wiclet
             */
            msg.setValue(dd_vendor, w.getVendor());
        }

        /*
         * get wiclet id of this wiclet
         */
        msg.setValue(PART_WICLET_ID, Long.valueOf(pAction.getWiclet().getExternalWicletID()));

        /*
         * get the install action of this wiclet
         */
        msg.setValue(PART_ACTION, Integer.valueOf(pAction.getIntallAction()));

        /*
         * get the download url of this wiclet
         */
        msg.setValue(PART_URL, pAction.getBundleUrl());

        /*
         * set hash type
         */
        msg.setValue(secureInfo_hash_type, pAction.getWirelessBundleHashType());

        /*
         * set hash
         */
        msg.setValue(secureInfo_hash, pAction.getWirelessBundleHash());

        /*
         * set signer information
         */

        if (pAction.getSecurityAttributes().getSigners() != null) {
            // i counts signers in iteration order and is applied to both paths, which keeps each
            // signer's value and type paired at the same index. An empty signer collection writes
            // nothing, and a null one skips this block entirely.
            int i = 0;

            Path info = new Path(secureInfo_signer_info, ">");
            Path infoType = new Path(secureInfo_signer_info_type, ">");

            for (Signer s : pAction.getSecurityAttributes().getSigners()) {
                info.setIndex(1, Integer.valueOf(i));
                infoType.setIndex(1, Integer.valueOf(i));

                msg.setValue(info, s.getSigner());
                msg.setValue(infoType, s.getSignerType());
                i++;
            }
        }
        // Returns the same message object it received, now carrying the descriptor, the top-level
        // install parts and the security parts.
        return msg;
    }
}
