/*
 * Carries one wiclet's data on top of the inherited Application fields (id, URI, name, version,
 * locale, vendor, signers). It adds quarantine state, alert and device counters, alert thresholds,
 * and the wireless bundle with its derived hash. Static helpers look a wiclet up by id through
 * ApplicationServiceFactory and test its URI against ReservedWicletConstants. A fixed static table
 * maps reserved URIs to external ids, and getExternalWicletID reads from it. Supplying a wireless
 * bundle, in the full constructor or in setWirelessBundle, recomputes the hash and hash type
 * through BundleSecurityAttributes, and getSecurityAttributes later rebuilds attributes from those
 * stored values plus the signers.
 */
package net.rim.wica.ag.services.application;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Set;

import net.rim.wica.ag.services.lifecycle.DMF;
import net.rim.wica.ag.services.security.bundle.BundleSecurityAttributes;
import net.rim.wica.ag.services.security.pki.Signer;
import net.rim.wica.common.ReservedWicletConstants;

/**
 * <CODE>Wiclet</CODE> Value Object of WICLet information
 */
public class Wiclet extends Application implements Serializable
{
    //Set up reserved wiclet Id lookup
    private static HashMap<String, Long> _resWicletIdLookup = new HashMap<String, Long>();

    /**
     * Filled once when the class is initialized and only read afterwards by getReservedWicletId,
     * so all instances share one table; each of the three reserved URIs maps to a fixed external
     * id of 1, 2 or 3.
     */
    static
    {
        _resWicletIdLookup.put("rim.net/mds/provisioning", new Long(1L));
        _resWicletIdLookup.put("rim.net/mds/discovery", new Long(2L));
        _resWicletIdLookup.put("rim.net/mds/controlcentre", new Long(3L));
    }

    /**
     * Quarantine flag for the wiclet itself, separate from _devicesQuarantined, which counts
     * devices.
     */
    protected boolean _quarantined;
    /**
     * These three alert counters are clamped at zero by their decrease methods and summed by
     * getAllAlerts.
     */
    protected int _msgAlerts;
    protected int _backendAlerts;
    protected int _deviceAlerts;
    protected int _devicesProvisioned;
    protected int _devicesQuarantined;
    protected String _dedicatedURL;
    /**
     * The hash and hash type are derived from _wirelessBundle by BundleSecurityAttributes whenever
     * a non-null bundle is supplied; nothing else in this class sets them.
     */
    protected byte[] _wirelessBundleHash;
    protected String _wirelessBundleHashType;
    protected byte[] _wirelessBundle;

    /* PDA wiclet metrics alerting settings */
    private int _msgAlertings;
    /**
     * The message and back-end alerting and error thresholds are stored and returned as given,
     * with no range check and no ordering enforced between the alerting level and the error level.
     */
    private int _msgErrors;
    private int _backendAlertings;
    private int _backendErrors;
    private Timestamp _quarantineTime;
    private int _subscriptions;
    private int _msgDeliveryMode;
    private String _minREVersion;

    /**
     * Constructs an empty wiclet value object.
     */
    public Wiclet()
    {
        super();
    }

    /**
     * If the wiclet is a reserved wiclet
     * 
     * @return true if the wiclet is a reserved wiclet; false if it is not reserved.
     */
    public boolean isReservedWiclet()
    {
        // Decides from _uri alone, without the service lookup that the static overload taking an
        // id performs.
        return ReservedWicletConstants.isReservedWiclet(_uri);
    }

    /**
     * Checks to see if a wiclet id belongs to a reserved wiclet.
     * 
     * @param   id  Wiclet ID
     * @return  True if id is a reserved wiclet.
     */
    public static boolean isReservedWiclet(long id)
    {
        // Starts false, so any exception thrown while loading the wiclet or reading its URI,
        // including the lookup of an id that does not exist, reports the id as not reserved
        // instead of propagating.
        boolean ret = false;

        // A fresh service is obtained on every call, so each check costs a lookup by id.
        ApplicationService wicSrv = ApplicationServiceFactory.createApplicationService();
        try
        {
            Wiclet wic = wicSrv.getWiclet(id);
            ret = ReservedWicletConstants.isReservedWiclet(wic.getWicletURI());
        }
        catch (Exception exc)
        {
            // Wiclet does not exist
        }

        return ret;
    }

    /**
     * Checks a wiclet id to see if it has reserved system privileges. A reserved system wiclet is a special wiclet that is
     * not managed, but uses the APIs directly.
     * 
     * @return  True if wiclet id is a reserved system wiclet, false if it is not.
     */
    public static boolean isSystemWiclet(long id)
    {
        // Same pattern as isReservedWiclet(long): the looked-up wiclet's URI is tested against the
        // system list, and any failure yields false.
        boolean ret = false;

        ApplicationService wicSrv = ApplicationServiceFactory.createApplicationService();
        try
        {
            Wiclet wic = wicSrv.getWiclet(id);
            ret = ReservedWicletConstants.isSystemWiclet(wic.getWicletURI());
        }
        catch (Exception exc)
        {
            // Wiclet does not exist
        }

        return ret;
    }

    /**
     * Helper method to bridge the internal and external wiclet ids. The browser uses internal ids for everything except for
     * reserved wiclets which use external ids.
     * 
     * @param   uri The URI of the wiclet.
     * @param   internalWicletId    Internal wiclet ID.
     * @return  External wiclet ID.
     */
    public static Long getReservedWicletId(String uri, long internalWicletId)
    {
        // A URI absent from the table gives null here, so the internal id passes through
        // unchanged. For example, an unreserved URI with internal id 42 yields 42, while a
        // reserved URI yields its fixed id whatever the internal one is; the long result is boxed
        // into the Long return type.
        Long externalWicletId = _resWicletIdLookup.get(uri);
        return (externalWicletId == null) ? internalWicletId : externalWicletId.longValue();
    }

    /**
     * Compare version
     * 
     * @param version String
     * @return int result of comparing this wiclet's version with the given version
     */
    public int compareVersion(String version)
    {
        // Both versions are parsed into DMF objects and DMF.compare's result is returned
        // unchanged, so the sign convention and the handling of malformed strings both come from
        // DMF.
        DMF myDMF = new DMF(getWicletVersion());
        DMF theDMF = new DMF(version);
        return myDMF.compare(theDMF);
    }

    /**
     * Constructs a wiclet with the given attributes.
     * 
     * @param   id              Id of wiclet.
     * @param   uri             URI of wiclet.
     * @param   version         Version number.
     * @param   locale          Locale name.
     * @param   vendor          Wiclet author.
     * @param   name            Wiclet name.
     * @param   quarantined     Wiclet quarantined.
     * @param   msgAlerts       Unacknowledged message alerts.
     * @param   backendAlerts   Unacknowledged backend alerts.
     * @param   deviceAlerts    Unacknowledged device alerts
     */
    public Wiclet(long id, String uri, String version, String locale, String vendor, String name, boolean quarantined, int msgAlerts,
            int backendAlerts, int deviceAlerts, byte[] wirelessBundle, Set<Signer> signers)
    {
        // Assigns the inherited Application fields directly; the counters not passed in
        // (_devicesProvisioned, _devicesQuarantined) and all thresholds start at zero.
        _id = id;
        _uri = uri;
        _name = name;
        _quarantined = quarantined;
        _msgAlerts = msgAlerts;
        _backendAlerts = backendAlerts;
        _deviceAlerts = deviceAlerts;
        _version = version;
        _locale = locale;
        _wirelessBundle = wirelessBundle;
        _vendor = vendor;
        _signers = signers;

        // With a null bundle, the hash and hash type stay null; otherwise both are derived from
        // the bundle bytes, the same step setWirelessBundle performs.
        if (_wirelessBundle != null)
        {
            BundleSecurityAttributes bsAttrs = new BundleSecurityAttributes(_wirelessBundle);
            _wirelessBundleHash = bsAttrs.getHash();
            _wirelessBundleHashType = bsAttrs.getHashType();
        }
    }

    /**
     * Gets delivery mode used in PDA wiclet
     * 
     * @return int delivery mode
     */
    public int getMsgDeliveryMode()
    {
        return _msgDeliveryMode;
    }

    /**
     * Sets delivery mode used in PDA wiclet
     * 
     * @param msgDeliveryMode int
     */
    public void setMsgDeliveryMode(int msgDeliveryMode)
    {
        _msgDeliveryMode = msgDeliveryMode;
    }

    /**
     * Gets number of devices with wiclet subscription (push msg wiclets only)
     * 
     * @return int
     */
    public int getSubscriptions()
    {
        return _subscriptions;
    }

    /**
     * Sets number of devices with wiclet subscription (push msg wiclets only)
     * 
     * @param subscriptions int
     */
    public void setSubscriptions(int subscriptions)
    {
        _subscriptions = subscriptions;
    }

    /**
     * Gets the name of the wiclet
     * 
     * @return String wicletName
     */
    public String getWicletName()
    {
        return _name;
    }

    /**
     * Gets the minimum REn required by the wiclet
     * 
     * @return String minimum REn required
     */
    public String getMinREVersion()
    {
        return _minREVersion;
    }

    /**
     * Set the min REn required by the wiclet
     * 
     * @param minREVersion String
     */
    public void setMinREVersion(String minREVersion)
    {
        this._minREVersion = minREVersion;
    }

    /**
     * Sets the name of the wiclet
     * 
     * @param wicletName String
     */
    public void setWicletName(String wicletName)
    {
        this._name = wicletName;
    }

    /**
     * Gets dedicated wiclet URL
     * 
     * @return String
     */
    public String getDedicatedURL()
    {
        return _dedicatedURL;
    }

    /**
     * Sets dedicated wiclet URL
     * 
     * @param dedicatedURL String
     */
    public void setDedicatedURL(String dedicatedURL)
    {
        this._dedicatedURL = dedicatedURL;
    }

    /**
     * Gets alerting threadhold for message queue length
     * 
     * @return int
     */
    public int getMsgAlertings()
    {
        return _msgAlertings;
    }

    /**
     * Sets alerting threadhold for message queue length
     * 
     * @param   msgAlertings    alerting threadhold
     */
    public void setMsgAlertings(int msgAlertings)
    {
        this._msgAlertings = msgAlertings;
    }

    /**
     * Gets error threadhold for message queue length
     * 
     * @return  Error threadhold
     */
    public int getMsgErrors()
    {
        return _msgErrors;
    }

    /**
     * Sets error threadhold for message queue length
     * 
     * @param   msgErrors   Error threadhold
     */
    public void setMsgErrors(int msgErrors)
    {
        this._msgErrors = msgErrors;
    }

    /**
     * Gets alerting threadhold for back-end calls
     * 
     * @return  Alerting threadhold for backend calls
     */
    public int getBackendAlertings()
    {
        return _backendAlertings;
    }

    /**
     * Sets alerting threadhold for back-end calls
     * 
     * @param backendAlertings Alerting threadhold for backend calls
     */
    public void setBackendAlertings(int backendAlertings)
    {
        this._backendAlertings = backendAlertings;
    }

    /**
     * Gets Error threadhold for back-end calls
     * 
     * @return Error threadhold
     */
    public int getBackendErrors()
    {
        return _backendErrors;
    }

    /**
     * Sets Error threadhold for back-end calls
     * 
     * @param   backendErrors   Error threadhold for backend calls
     */
    public void setBackendErrors(int backendErrors)
    {
        this._backendErrors = backendErrors;
    }

    /**
     * Gets wiclet version
     * 
     * @return  String Wiclet version
     */
    public String getWicletVersion()
    {
        // The version, id and URI accessors delegate to Application, so these wiclet-named methods
        // and the inherited ones read and write the same fields.
        return super.getVersion();
    }

    /**
     * Sets wiclet version
     * 
     * @param wicletVersion String
     */
    public void setWicletVersion(String wicletVersion)
    {
        super.setVersion(wicletVersion);
    }

    public void setQuarantineTime(Timestamp quarantineTime)
    {
        _quarantineTime = quarantineTime;
    }

    /**
     * Gets device alerts, the number of devices with at least one alert
     * 
     * @return device alerts
     */
    public int getDeviceAlerts()
    {
        return _deviceAlerts;
    }

    /**
     * Sets device alerts, the number of devices with at least one alert
     * 
     * @param deviceAlerts device alerts
     */
    public void setDeviceAlerts(int deviceAlerts)
    {
        this._deviceAlerts = deviceAlerts;
    }

    /**
     * Gets provisioned devices
     * 
     * @return number of devices that provisioning this wiclet
     */
    public int getDevicesProvisioned()
    {
        return _devicesProvisioned;
    }

    /**
     * Gets devices that are quarantined for this wiclet
     * 
     * @return number of quarantined devices
     */
    public int getDevicesQuarantined()
    {
        return _devicesQuarantined;
    }

    /**
     * Sets provisioning devices
     * 
     * @param devicesProvisioned number of devices that provisioning this wiclet
     */
    public void setDevicesProvisioned(int devicesProvisioned)
    {
        this._devicesProvisioned = devicesProvisioned;
    }

    /**
     * Gets count of unacknowledged backend alerts for this wiclet
     * 
     * @return number of unacknowledged backend alerts for this wiclet
     */
    public int getBackendAlerts()
    {
        return _backendAlerts;
    }

    /**
     * Gets count of unacknowledged message alerts for this wiclet
     * 
     * @return number of unacknowledged message alerts for this wiclet
     */
    public int getMsgAlerts()
    {
        return _msgAlerts;
    }

    /**
     * Gets <CODE>Wiclet</CODE> ID
     * 
     * @return  Id of the wiclet
     */
    public long getWicletID()
    {
        return super.getId();
    }

    /**
     * Get the external id of the wiclet
     * 
     * @return long
     */
    public long getExternalWicletID()
    {
        // Uses the static lookup with this object's own URI and internal id, so a reserved wiclet
        // reports its fixed external id and any other wiclet reports its internal id.
        return getReservedWicletId(this._uri, this._id);
    }

    /**
     * Gets quarantined
     * 
     * @return boolean
     */
    public boolean isQuarantined()
    {
        return _quarantined;
    }

    /**
     * Gets <CODE>Wiclet</CODE> URI
     * 
     * @return String The URI of the wiclet
     */
    public String getWicletURI()
    {
        return super.getUri();
    }

    /**
     * Sets backend alerts
     * 
     * @param backendAlerts number of backend alerts
     */
    public void setBackendAlerts(int backendAlerts)
    {
        this._backendAlerts = backendAlerts;
    }

    /**
     * Sets msg alerts
     * 
     * @param msgAlerts number of msg alerts
     */
    public void setMsgAlerts(int msgAlerts)
    {
        this._msgAlerts = msgAlerts;
    }

    /**
     * Sets quarantined
     * 
     * @param isQuarantined    true if this wiclet is quarantined; false, otherwise
     */
    public void setQuarantined(boolean isQuarantined)
    {
        this._quarantined = isQuarantined;
    }

    /**
     * Sets wiclet ID
     * 
     * @param wicletID Id of the wiclet
     */
    public void setWicletID(long wicletID)
    {
        super.setId(wicletID);
    }

    /**
     * Sets the wiclet URI
     * 
     * @param wicletURI    URI for this wiclet
     */
    public void setWicletURI(String wicletURI)
    {
        super.setUri(wicletURI);
    }

    /**
     * Sets the number of quarantined devices for this wiclet
     * 
     * @param devicesQuarantined number of quarantined devices
     */
    public void setDevicesQuarantined(int devicesQuarantined)
    {
        this._devicesQuarantined = devicesQuarantined;
    }

    /**
     * Increases message alerts by 1
     */
    public void increaseMsgAlerts()
    {
        // The increase methods enforce no upper bound.
        this._msgAlerts++;
    }

    /**
     * Decreases message alerts by 1
     */
    public void decreaseMsgAlerts()
    {
        // Decrements then clamps, so an extra decrease on a counter at 0 goes to -1 and is reset
        // to 0; every decrease method here follows the same rule.
        this._msgAlerts--;
        if (this._msgAlerts < 0)
        {
            this._msgAlerts = 0;
        }
    }

    /**
     * Increases backend alerts by 1
     */
    public void increaseBackendAlerts()
    {
        this._backendAlerts++;
    }

    /**
     * Decreases backend alerts by 1
     */
    public void decreaseBackendAlerts()
    {
        this._backendAlerts--;
        if (this._backendAlerts < 0)
        {
            this._backendAlerts = 0;
        }
    }

    /**
     * Increases device alerts by 1
     */
    public void increaseDeviceAlerts()
    {
        this._deviceAlerts++;
    }

    /**
     * Decreases device alerts by 1
     */
    public void decreaseDeviceAlerts()
    {
        this._deviceAlerts--;
        if (this._deviceAlerts < 0)
        {
            this._deviceAlerts = 0;
        }
    }

    /**
     * Increases the quarantined devices by 1
     */
    public void increaseDevicesQuarantined()
    {
        this._devicesQuarantined++;
    }

    /**
     * Decreases the quarantined devices by 1
     */
    public void decreaseDevicesQuarantined()
    {
        this._devicesQuarantined--;
        if (this._devicesQuarantined < 0)
        {
            this._devicesQuarantined = 0;
        }
    }

    /**
     * Increases the provisioned devices by 1
     */
    public void increaseDevicesProvisioned()
    {
        this._devicesProvisioned++;
    }

    /**
     * Decreases the provisioned devices by 1
     */
    public void decreaseDevicesProvisioned()
    {
        this._devicesProvisioned--;
        if (this._devicesProvisioned < 0)
        {
            this._devicesProvisioned = 0;
        }
    }

    /**
     * Gets All Alerts
     * 
     * @return int
     */
    public int getAllAlerts()
    {
        // A plain sum of the three alert counters; for example, 2 message, 1 backend and 0 device
        // alerts give 3.
        return this._msgAlerts + this._backendAlerts + this._deviceAlerts;
    }

    /**
     * Gets name & version for display
     * 
     * @return String display name
     */
    public String getDisplayName()
    {
        // Concatenates name, version and locale: name Foo, version 1.0 and locale en give "Foo
        // V1.0 - en". A null field appears as the text null.
        return _name + " V" + _version + " - " + _locale;
    }

    /**
     * Output wiclet URI, version and locale
     * 
     * @return String string representation of the wiclet
     */
    @Override
    public String toString()
    {
        // Identifies the wiclet by URI, version and locale separated by single spaces, and leaves
        // out the name that getDisplayName shows.
        return _uri + " " + _version + " " + _locale;
    }

    public byte[] getWirelessBundleHash()
    {
        // Returns the stored array itself, so a caller that changes its contents changes this
        // object's hash.
        return _wirelessBundleHash;
    }

    public String getWirelessBundleHashType()
    {
        return _wirelessBundleHashType;
    }

    public BundleSecurityAttributes getSecurityAttributes()
    {
        // Builds a new BundleSecurityAttributes on every call from the stored hash, hash type and
        // inherited signers; before any bundle has been supplied, the hash and type passed in are
        // null.
        return new BundleSecurityAttributes(_wirelessBundleHash, _wirelessBundleHashType, _signers);
    }

    public byte[] getWirelessBundle()
    {
        return _wirelessBundle;
    }

    public void setWirelessBundle(byte[] wirelessBundle)
    {
        // Replaces the bundle and recomputes the hash and hash type from it; passing null clears
        // only the bundle and leaves the previous hash and hash type in place.
        _wirelessBundle = wirelessBundle;
        if (_wirelessBundle != null)
        {
            BundleSecurityAttributes bsAttrs = new BundleSecurityAttributes(_wirelessBundle);
            _wirelessBundleHash = bsAttrs.getHash();
            _wirelessBundleHashType = bsAttrs.getHashType();
        }
    }
}
