/*
 * Builds the browser push settings for one deployed application from a bundle byte array, and
 * turns them into HTTP header maps for adding or deleting a browser channel. The bundle
 * constructor reads the application config and then the deployment config, and fills in defaults.
 * It replaces bundle-local icon names with listener URLs, keeping the images as Base64. Last, it
 * flattens the header values into _httpHeadersStore. The constructor never sets _httpHeaders;
 * getHttpHeadersAdd and getHttpHeadersRemove rebuild it lazily from that store string, so after
 * construction the store is the only source of header values.
 */
package net.rim.wica.ag.services.connector.browserPush;

import java.util.HashMap;
import java.util.Map;

import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.Base64;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ServerSettings;
import net.rim.wica.ag.services.application.ConnectorMapping;
import net.rim.wica.ag.services.application.DeploymentConfig;
import net.rim.wica.ag.services.application.parser.DeploymentConfigLoadException;
import net.rim.wica.ag.services.application.parser.ParserUtil;
import net.rim.wica.ag.services.connector.browserPush.parser.ApplicationConfigParser;
import net.rim.wica.ag.services.connector.browserPush.parser.ApplicationConfigParserException;
import net.rim.wica.ag.services.provisioning.Bundle;
import net.rim.wica.ag.services.provisioning.BundleException;

import org.apache.commons.logging.Log;

public class BrowserPushConnectorMapping extends ConnectorMapping
{

    /**
     * Http-Header Information.
     **/

    private static transient String HTTP_HEADER_PUSH_TYPE = "X-Rim-Push-Type";
    /**
     * Header names used in the add and delete maps. Each one is also the key written into
     * _httpHeadersStore and read back from it, so renaming one changes the stored format.
     */
    private static transient String HTTP_HEADER_CHANNEL_ID = "X-Rim-Push-Channel-ID";
    private static transient String HTTP_HEADER_PUSH_TITLE = "X-Rim-Push-Title";
    private static transient String HTTP_HEADER_READ_ICON_URL = "X-Rim-Push-Read-Icon-URL";
    private static transient String HTTP_HEADER_UNREAD_ICON_URL = "X-Rim-Push-Unread-Icon-URL";
    private static transient String HTTP_HEADER_CONTENT_LOCATION = "Content-Location";

    /*
     * Non Compulsory Option
     **/
    private static transient String HTTP_RIBBON_POSITION = "X-Rim-Push-Ribbon-Position";
    /**
     * Optional headers. populateHeaderStore appends them only when the value is non-blank, and
     * getHttpHeadersAdd copies them only when the parsed map holds them.
     */
    private static transient String HTTP_PUSH_DESCRIPTION = "X-Rim-Push-Description";
    private static transient String HTTP_PUSH_PRIORITY = "X-Rim-Push-Priority";
    private static transient String HTTP_PUSH_RELIABILITY = "X-Rim-Push-Reliability";

    /**
     * Default Port Number and size
     */
    private static transient String DEFAULT_PORT = "7874";
    /**
     * Upper bound in bytes for a bundled icon when the max_icon_size property is not set.
     * getIconFromBundle drops larger icons.
     */
    private static transient long DEFAULT_MAX_ICON_SIZE = 25000;
    /**
     * Used by the bundle constructor when application.xml gives no content type or cannot be
     * parsed.
     */
    private static transient String DEFAULT_CONTENT_TYPE = "text/html";

    /**
     * Fields marked transient are skipped by Java serialization. The header-related ones are also
     * folded into _httpHeadersStore, which is not transient, so their values stay reachable
     * through the store.
     */
    private transient String _applicationType;
    private transient String _title;
    private transient String _uid;
    private transient String _description;
    private transient String _readIcon;
    private transient String _unreadIcon;
    private transient String _ribbonPosition;
    private transient String _priority;
    private transient String _reliability;
    private transient String _contentLocation;
    /**
     * Non-transient settings; together with the Base64 icon images, these are what default Java
     * serialization keeps.
     */
    private String _pushContent;
    private String _pushAppType;
    private String _pushAppURI;
    private String _pushAppVersion;
    private String _onInterval;
    private String _port;
    private String _contentType;
    /**
     * Flat list of header name and value pairs with every piece separated by "#$", for example
     * X-Rim-Push-Title#$News#$X-Rim-Push-Channel-ID#$abc.
     */
    private String _httpHeadersStore;
    private String _readIconImg;
    private String _unreadIconImg;
    private String _readIconFileName;
    private String _unreadIconFileName;

    /**
     * Parsed form of _httpHeadersStore. loadHeadersFromStore builds it at most once, on the first
     * call to a header getter.
     */
    private transient Map<String, String> _httpHeaders;
    /**
     * The result maps are instance fields that each getter refills and returns, so every caller
     * gets the same map object across calls.
     */
    private transient Map<String, String> httpHeadersAdd = new HashMap<String, String>();
    private transient Map<String, String> httpHeadersRemove = new HashMap<String, String>();

    private static final transient Log _logger = LogFactory.getLog(BrowserPushConnectorMapping.class);

    /**
     * Gives _port its default before any config is read. readValuesFromDeploymentConfig may later
     * overwrite it, even with null.
     */
    private void init()
    {
        _port = DEFAULT_PORT;

    }

    /**
     * Leaves every field except _port null. The header getters need _httpHeadersStore to be set
     * through setHttpHeadersStore before they are called.
     */
    public BrowserPushConnectorMapping()
    {
        init();
    }

    public BrowserPushConnectorMapping(final byte[] bundle)
    {
        init();

        // The application config is read first because createIconURL, further down, builds icon
        // URLs from _pushAppURI and _pushAppVersion.
        readValuesFromAppConfig(bundle);
        // Overwrites _port, so the null check below restores the default when no portNumber entry
        // exists. If the deployment config is missing entirely, this call returns early and _port
        // keeps the value set by init.
        readValuesFromDeploymentConfig(bundle);

        /*
         * Setting Url as UID if UID is not mentioned in Deployment config
         */
        if (_uid == null)
            _uid = _contentLocation;

        if (_port == null)
            _port = DEFAULT_PORT;

        // Covers both a missing ContentType in application.xml and a failed parse of
        // application.xml.
        if (_contentType == null)
            _contentType = DEFAULT_CONTENT_TYPE;

        /*
         * Bitmap Processing
         */
        if ((_readIcon != null) && (!"".equals(_readIcon.trim())) && (!_readIcon.startsWith("http://")) && (!_readIcon.startsWith("https://")))
        {

            _readIconFileName = _readIcon;

            _readIconImg = getIconFromBundle(bundle, _readIconFileName);

            if (_readIconImg != null)
            {
                // With the image held as Base64, the header value becomes a
                // BrowserPushIconListener URL with identifier 0. An icon that is missing, too
                // large or unreadable clears the header value instead.
                _readIcon = createIconURL("0");
            }
            else
            {
                _readIcon = null;
            }
        }
        if ((_unreadIcon != null) && (!"".equals(_unreadIcon.trim())) && (!_unreadIcon.startsWith("http://")) && (!_unreadIcon.startsWith("https://")))
        {
            _unreadIconFileName = _unreadIcon;
            _unreadIconImg = getIconFromBundle(bundle, _unreadIconFileName);

            if (_unreadIconImg != null)
            {
                // Same handling as the read icon, but with identifier 1 so the listener serves the
                // unread image.
                _unreadIcon = createIconURL("1");
            }
            else
            {
                _unreadIcon = null;
            }
        }
        // Must run last so the store carries the rewritten icon URLs and the uid fallback.
        populateHeaderStore();
    }

    /* setter and getter */

    public String getReadIconFileName()
    {
        return _readIconFileName;
    }

    public void setReadIconFileName(final String readIconFileName)
    {
        _readIconFileName = readIconFileName;
    }

    public String getUnreadIconFileName()
    {
        return _unreadIconFileName;
    }

    public void setUnreadIconFileName(final String unreadIconFileName)
    {
        _unreadIconFileName = unreadIconFileName;
    }

    public String getPushAppURI()
    {
        return _pushAppURI;
    }

    public void setPushAppURI(final String pushAppURI)
    {
        _pushAppURI = pushAppURI;
    }

    public String getPushAppVersion()
    {
        return _pushAppVersion;
    }

    public void setPushAppVersion(final String pushAppVersion)
    {
        _pushAppVersion = pushAppVersion;
    }

    public String getReadIconImg()
    {
        return _readIconImg;
    }

    public void setReadIconImg(final String readIconImg)
    {
        _readIconImg = readIconImg;
    }

    public String getUnreadIconImg()
    {
        return _unreadIconImg;
    }

    public void setUnreadIconImg(final String unreadIconImg)
    {
        _unreadIconImg = unreadIconImg;
    }

    public String getPushAppType()
    {
        return _pushAppType;
    }

    public void setPushAppType(final String pushAppType)
    {
        _pushAppType = pushAppType;
    }

    public String getPushContent()
    {
        return _pushContent;
    }

    public void setPushContent(final String pushContent)
    {
        _pushContent = pushContent;
    }

    public void setPort(final String port)
    {
        _port = port;
    }

    public String getPort()
    {
        return _port;
    }

    public String getContentType()
    {
        return (_contentType);
    }

    public void setContentType(final String contentType)
    {
        _contentType = contentType;
    }

    public String getHttpHeadersStore()
    {
        return _httpHeadersStore;
    }

    public void setHttpHeadersStore(final String _httpHeadersStore)
    {
        this._httpHeadersStore = _httpHeadersStore;
    }

    public String getOnInterval()
    {
        return _onInterval;
    }

    public void setOnInterval(final String _onInterval)
    {
        this._onInterval = _onInterval;
    }

    public String getApplicationType()
    {
        return _applicationType;
    }

    public String getRibbonPosition()
    {
        return _ribbonPosition;
    }

    public String getReadIcon()
    {
        return _readIcon;
    }

    public String getUnreadIcon()
    {
        return _unreadIcon;
    }

    public String getTitle()
    {
        return (_title);
    }

    /**
     * The channel id is _uid. The bundle constructor sets it to the content location when the
     * deployment config gives no uid.
     */
    public String getChannelId()
    {
        return _uid;
    }

    public String getDescription()
    {
        return (_description);
    }

    public String getReliability()
    {
        return _reliability;
    }

    public String getPriority()
    {
        return _priority;
    }

    public String getContentLocation()
    {
        return (_contentLocation);
    }

    @Override
    public Integer getConnectorType()
    {
        return (Constants.BROWSER_PUSH_CONNECTOR);
    }

    /**
     * Builds the channel-delete headers: a fixed push type plus the title, channel id and content
     * location read from the stored headers.
     */
    public Map<String, String> getHttpHeadersRemove()
    {

        // When _httpHeaders has not been parsed yet, a non-null store is required; otherwise
        // _httpHeaders stays null for the lookups below.
        if ((_httpHeaders == null) && (_httpHeadersStore != null))
        {
            loadHeadersFromStore();
        }

        httpHeadersRemove.put(HTTP_HEADER_PUSH_TYPE, "Browser-Channel-Delete");
        httpHeadersRemove.put(HTTP_HEADER_PUSH_TITLE, _httpHeaders.get(HTTP_HEADER_PUSH_TITLE));
        httpHeadersRemove.put(HTTP_HEADER_CHANNEL_ID, _httpHeaders.get(HTTP_HEADER_CHANNEL_ID));
        httpHeadersRemove.put(HTTP_HEADER_CONTENT_LOCATION, _httpHeaders.get(HTTP_HEADER_CONTENT_LOCATION));

        return httpHeadersRemove;
    }

    /**
     * Builds the channel-add headers. The six core headers are always put, possibly with null
     * values; the four optional ones are put only when the store held them.
     */
    public Map<String, String> getHttpHeadersAdd()
    {

        if ((_httpHeaders == null) && (_httpHeadersStore != null))
        {
            loadHeadersFromStore();
        }

        httpHeadersAdd.put(HTTP_HEADER_PUSH_TYPE, _httpHeaders.get(HTTP_HEADER_PUSH_TYPE));
        httpHeadersAdd.put(HTTP_HEADER_PUSH_TITLE, _httpHeaders.get(HTTP_HEADER_PUSH_TITLE));
        httpHeadersAdd.put(HTTP_HEADER_CHANNEL_ID, _httpHeaders.get(HTTP_HEADER_CHANNEL_ID));
        httpHeadersAdd.put(HTTP_HEADER_CONTENT_LOCATION, _httpHeaders.get(HTTP_HEADER_CONTENT_LOCATION));
        httpHeadersAdd.put(HTTP_HEADER_READ_ICON_URL, _httpHeaders.get(HTTP_HEADER_READ_ICON_URL));
        httpHeadersAdd.put(HTTP_HEADER_UNREAD_ICON_URL, _httpHeaders.get(HTTP_HEADER_UNREAD_ICON_URL));

        if (_httpHeaders.get(HTTP_PUSH_DESCRIPTION) != null)
        {
            httpHeadersAdd.put(HTTP_PUSH_DESCRIPTION, _httpHeaders.get(HTTP_PUSH_DESCRIPTION));
        }
        if (_httpHeaders.get(HTTP_RIBBON_POSITION) != null)
        {
            httpHeadersAdd.put(HTTP_RIBBON_POSITION, _httpHeaders.get(HTTP_RIBBON_POSITION));
        }
        if (_httpHeaders.get(HTTP_PUSH_PRIORITY) != null)
        {
            httpHeadersAdd.put(HTTP_PUSH_PRIORITY, _httpHeaders.get(HTTP_PUSH_PRIORITY));
        }

        if (_httpHeaders.get(HTTP_PUSH_RELIABILITY) != null)
        {
            httpHeadersAdd.put(HTTP_PUSH_RELIABILITY, _httpHeaders.get(HTTP_PUSH_RELIABILITY));
        }
        return httpHeadersAdd;
    }

    /**
     * Parses the store once. Later calls do nothing because _httpHeaders is then non-null.
     */
    private void loadHeadersFromStore()
    {
        if ((_httpHeaders == null) && (_httpHeadersStore != null))
        {
            _httpHeaders = new HashMap<String, String>();
            // The store is split on the two-character separator "#$", keeping empty values. Header
            // values therefore must not contain that sequence, or the pairing of names and values
            // shifts.
            final String[] tok = _httpHeadersStore.split("#\\$", -1);

            for (int i = 0; i + 1 < tok.length; i += 2)
            {
                // Tokens are taken two at a time, first the header name and then its value;
                // X-Rim-Push-Title#$News maps X-Rim-Push-Title to News.
                _httpHeaders.put(tok[i], tok[i + 1]);
            }
        }
    }

    /**
     * Reads the type, URI, version and content type from the bundle's application config. A parse
     * error is logged and leaves those fields null, and the blank checks below only log, so
     * construction always continues.
     */
    private void readValuesFromAppConfig(final byte[] bundle)
    {
        try
        {
            final ApplicationConfigParser appParser = new ApplicationConfigParser(bundle);

            _applicationType = appParser.getApplicationType();
            _pushAppURI = appParser.getApplicationURI();
            _pushAppVersion = appParser.getApplicationVersion();
            // Set only when parsing succeeds, so a failure leaves _contentType null and the
            // constructor applies the text/html default.
            _contentType = appParser.getApplicationContentType();

        }
        catch (final ApplicationConfigParserException ex)
        {
            _logger.error("Couldn't parse application.xml " + ex.getMessage(), ex);
        }
        // Validate fetched values
        if ((_applicationType == null) || ("".equals(_applicationType.trim())))
        {
            _logger.debug("No application type found : Please set a correct application type");
        }
        if ((_pushAppURI == null) || ("".equals(_pushAppURI.trim())))
        {
            _logger.debug("No application uri found in application.xml: Please set app uri");

        }
        if ((_pushAppVersion == null) || ("".equals(_pushAppVersion.trim())))
        {
            _logger.debug("No app version found in application.xml: Please set a correct version");
        }

    }

    /**
     * Copies the BrowserPushApp port properties from the bundle's deployment config; the literal
     * keys match the BP_ constants in BrowserPushConstants. Blank required values are only logged
     * at debug level and never stop construction.
     */
    private void readValuesFromDeploymentConfig(final byte[] bundle)
    {
        DeploymentConfig dpConfig = null;
        try
        {
            dpConfig = ParserUtil.getDeploymentConfig(bundle);
        }
        catch (final DeploymentConfigLoadException ex)
        {
            _logger.error("Couldn't parse DeploymentConfig." + ex.getMessage(), ex);
        }
        // Returning here leaves every deployment value null except _port, which keeps its default
        // from init.
        if (dpConfig == null)
        {
            _logger.error("No deployment config found.");
            return;
        }

        // Retrieve 'BP_TITLE' from the mapping file. Make sure it is not empty

        _title = dpConfig.getPortPropertyAttributeValue("BrowserPushApp", "title", "value");
        if ((_title == null) || ("".equals(_title.trim())))
            _logger.debug("No title found in deployment config: Please set a title");

        // This URL becomes the Content-Location header and, when no uid is given, the channel id
        // as well.
        _contentLocation = dpConfig.getPortPropertyAttributeValue("BrowserPushApp", "datasourceUrl", "value");
        if ((_contentLocation == null) || ("".equals(_contentLocation.trim())))
            _logger.debug("No content location found in deployment config: Please set content location");

        _pushContent = dpConfig.getPortPropertyAttributeValue("BrowserPushApp", "pushContent", "value");
        if ((_pushContent == null) || ("".equals(_pushContent.trim())))
            _logger.debug("No push content found in deployment config: Please set a push content");

        // Retrieve 'BP_ON_INTERVAL' from the mapping file. Make sure it
        // is not empty
        _onInterval = dpConfig.getPortPropertyAttributeValue("BrowserPushApp", "onInterval", "value");
        if ((_onInterval == null) || ("".equals(_onInterval.trim())))
            _logger.debug("No onInterval found in deployment config: Please set onInterval");

        // Retrieve 'BP_UID' from the mapping file.

        _uid = dpConfig.getPortPropertyAttributeValue("BrowserPushApp", "uid", "value");

        // Retrieve 'BP_DESCRIPTION' from the mapping file.
        _description = dpConfig.getPortPropertyAttributeValue("BrowserPushApp", "description", "value");

        // Retrieve 'BP_APP_RELIABILITY' from the mapping file.
        _reliability = dpConfig.getPortPropertyAttributeValue("BrowserPushApp", "applicationReliability", "value");

        // Retrieve 'BP_RIBBON_POSITION' from the mapping file.

        _ribbonPosition = dpConfig.getPortPropertyAttributeValue("BrowserPushApp", "ribbonPosition", "value");

        // Retrieve 'BP_PRIORITY' from the mapping file.

        _priority = dpConfig.getPortPropertyAttributeValue("BrowserPushApp", "priority", "value");

        // Retrieve 'BP_PORT_NUMBER' from the mapping file.
        _port = dpConfig.getPortPropertyAttributeValue("BrowserPushApp", "portNumber", "value");

        // Retrieve 'BP_READ_ICON' from the mapping file.
        _readIcon = dpConfig.getPortPropertyAttributeValue("BrowserPushApp", "readIcon", "value");

        // Retrieve 'BP_UNREAD_ICON' from the mapping file.
        _unreadIcon = dpConfig.getPortPropertyAttributeValue("BrowserPushApp", "unreadIcon", "value");
    }

    /**
     * Populate Header Store
     */
    private void populateHeaderStore()
    {
        // The six core pairs are always written in this fixed order, ending with the channel id.
        // No trailing separator is added, so each optional pair below begins with its own "#$".
        _httpHeadersStore = (HTTP_HEADER_PUSH_TYPE + "#$" + _applicationType + "#$"

        + HTTP_HEADER_PUSH_TITLE + "#$" + _title + "#$"

        + HTTP_HEADER_CONTENT_LOCATION + "#$" + _contentLocation + "#$"

        + HTTP_HEADER_READ_ICON_URL + "#$" + (_readIcon == null ? "" : _readIcon) + "#$"

        + HTTP_HEADER_UNREAD_ICON_URL + "#$" + (_unreadIcon == null ? "" : _unreadIcon) + "#$"

        + HTTP_HEADER_CHANNEL_ID + "#$" + _uid);

        // Optional pairs are appended only for non-blank values, so those headers are absent from
        // the add map rather than present and empty.
        if ((_priority != null) && (!"".equals(_priority.trim())))
        {
            _httpHeadersStore = _httpHeadersStore + "#$" + HTTP_PUSH_PRIORITY + "#$" + _priority;
        }

        if ((_description != null) && (!"".equals(_description.trim())))
        {
            _httpHeadersStore = _httpHeadersStore + "#$" + HTTP_PUSH_DESCRIPTION + "#$" + _description;
        }

        if ((_ribbonPosition != null) && (!"".equals(_ribbonPosition.trim())))
        {
            _httpHeadersStore = _httpHeadersStore + "#$" + HTTP_RIBBON_POSITION + "#$" + _ribbonPosition;
        }

        if ((_reliability != null) && (!"".equals(_reliability.trim())))
        {
            _httpHeadersStore = _httpHeadersStore + "#$" + HTTP_PUSH_RELIABILITY + "#$" + _reliability;
        }

    }

    /*
     * Bitmap processing start
     */
    private String getIconFromBundle(final byte[] bundle, final String iconName)
    {
        // Returns the icon bytes as Base64, or null when the entry is absent, larger than the
        // limit, or the bundle cannot be read.
        String icon = null;

        try
        {
            final Bundle bndl = new Bundle(bundle);

            final byte[] bt = bndl.getBundleEntry(iconName);

            if (bt != null)
            {

                // The limit comes from configuration keyed by BrowserPushConnector, defaults to
                // 25000 bytes and is bounded to 0 through Long.MAX_VALUE. With the default limit,
                // a 30000-byte icon is rejected.
                final long maxIconSize = ConfigManagerUtil.getPropertyAsLong(BrowserPushConnector.class, "max_icon_size", DEFAULT_MAX_ICON_SIZE, 0L, Long.MAX_VALUE);
                if (bt.length > maxIconSize)
                {
                    _logger.debug("Icon size is greater than permissible");
                }
                else
                {
                    // Encoded as text so it fits a non-transient String field;
                    // BrowserPushIconListener decodes it back to bytes when serving.
                    icon = Base64.encode(bt);
                }
            }
        }
        catch (final BundleException ex)
        {
            _logger.debug("Could not get Icon from the Bundle" + ex.getMessage());
        }
        return icon;
    }

    /**
     * Builds the listener URL from the admin server settings. Any identifier other than the read
     * or unread one yields null, and so does an AdminException.
     */
    private String createIconURL(final String iconType)
    {
        String iconURL = null;
        String identifier = null;

        final AdminService adminService = AdminServiceFactory.createAdminService();

        try
        {
            final ServerSettings settings = adminService.getServerSettings();

            if (BrowserPushConstants.BP_APP_READ_ICON_IDENTIFIER.equals(iconType))
            {
                identifier = BrowserPushConstants.BP_APP_READ_ICON_IDENTIFIER;
            }
            else
                if (BrowserPushConstants.BP_APP_UNREAD_ICON_IDENTIFIER.equals(iconType))
                {
                    identifier = BrowserPushConstants.BP_APP_UNREAD_ICON_IDENTIFIER;
                }
                else
                {
                    _logger.debug("Icon type " + iconType + "is not supported");
                    return null;
                }
            iconURL = "http://" + settings.getServerHost() + ":" + settings.getNotificationPort() + BrowserPushConstants.BP_BROWSERPUSH_ICON_LISTENER + "/" + identifier + BrowserPushConstants.BP_APP_ICON_URI_DELIMITER
                + _pushAppURI + BrowserPushConstants.BP_APP_ICON_VER_DELIMITER + _pushAppVersion;
        }
        catch (final AdminException ex)
        {
            _logger.debug("couldn't create icon url: " + ex.getMessage(), ex);
        }
        return iconURL;
    }
}
