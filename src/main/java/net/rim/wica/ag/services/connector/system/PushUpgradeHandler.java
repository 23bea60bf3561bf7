/*
 * Builds the upgrade system message that sends a wiclet's updated descriptor and download location
 * to a client. createSystemMessage reads the Wiclet, locales, bundle URL and expiry time from a
 * PushUpgradeAction and writes them into the given message under '>'-separated part paths.
 * Descriptor fields go under dd; the wiclet ID, URL and expiry go at top level. The descriptor
 * section is filled the same way as in PushInstallHandler, but no install action, hash or signer
 * parts are written. No try block wraps the method, so a wrong action type or a null wiclet leaves
 * it as an unchecked exception.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.system.action.OutgoingSystemMessageAction;
import net.rim.wica.ag.services.system.action.PushUpgradeAction;

/**
 * Handles the upgrading of a wiclet on the client
 * 
 */
public class PushUpgradeHandler extends SystemMessagePusher
{
    private static final String SYS_WICLET_UPGRADE = "sysPushWicletUpgrade";

    // msg descriptor name

    private static final String dd_vendor = "dd>vendor";
    /**
     * Each '>' adds a level to the part path, so 'dd>dependencies>version' is a version field
     * under dependencies under dd.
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
    private static final String PART_WICLET_ID = "wicletId";
    private static final String PART_EXPIRY = "expiry";

    public PushUpgradeHandler()
    {
        super(SYS_WICLET_UPGRADE);
    }

    @Override
    public InternalMessage createSystemMessage(InternalMessage msg, OutgoingSystemMessageAction action) throws InvalidSystemMessageException
    {
        // The cast and getWiclet assume a PushUpgradeAction with a non-null Wiclet; a null Wiclet
        // throws NullPointerException at the first getter.
        PushUpgradeAction pAction = (PushUpgradeAction) action;

        Wiclet w = pAction.getWiclet();

        /*
         * minimum Client requirements
         */

        if (w.getMinREVersion() != null)
        {
            // Written only when a minimum RE version exists. All three paths get index 0 at
            // position 1, so name 'minREVersion', type '1' and the version form one dependency
            // entry.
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
        // A null locale array leaves out the languages part. Otherwise each element is written at
        // its array index through one re-indexed Path, so {"en","de"} gives entries 0 and 1.
        if (languages != null)
        {
            Path path = new Path(dd_languages, ">");
            for (int i = 0; i < languages.length; i++)
            {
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
        // Vendor appears only for endorsed wiclets; unendorsed ones send endorsed=false with no
        // vendor part.
        if (w.isEndorsed())
        {
            /*
             * get the vendor name of this wiclet
             */
            msg.setValue(dd_vendor, w.getVendor());
        }

        /*
         * get wiclet id of this wiclet
         */
        msg.setValue(PART_WICLET_ID, Long.valueOf(pAction.getWiclet().getWicletID()));

        /*
         * get the download url of this wiclet
         */
        msg.setValue(PART_URL, pAction.getBundleUrl());

        /*
         * get the expiration time of this wiclet
         */

        msg.setValue(PART_EXPIRY, Long.valueOf(pAction.getExpiryTime()));

        // Returns the same message object it received, now carrying the upgrade parts. The wiclet
        // ID here comes from getWicletID, while the install message uses getExternalWicletID.
        return msg;
    }

}
