/*
 * String constants shared by the browser push connector: deployment config property names under
 * the BrowserPushApp port, application.xml item names, and the pieces of the icon URL that
 * BrowserPushConnectorMapping builds and BrowserPushIconListener parses.
 */
package net.rim.wica.ag.services.connector.browserPush;

public class BrowserPushConstants
{

    /**
     * Port name under which every deployment config property below is looked up.
     */
    public static final String BP_PORT_NAME = "BrowserPushApp";

    /**
     * The browser push connector mappings
     */
    public static final String BP_TITLE = "title";
    public static final String BP_UID = "uid";
    public static final String BP_DESCRIPTION = "description";
    public static final String BP_DATA_SOURCE_URL = "datasourceUrl";
    public static final String BP_TIME_INTERVAL = "timeInterval";
    public static final String BP_ON_INTERVAL = "onInterval";
    public static final String BP_READ_ICON = "readIcon";
    public static final String BP_UNREAD_ICON = "unreadIcon";
    public static final String BP_PUSH_CONTENT = "pushContent";
    public static final String BP_PORT_NUMBER = "portNumber";
    public static final String BP_RIBBON_POSITON = "ribbonPosition";
    public static final String BP_APP_RELIABILITY = "applicationReliability";
    public static final String BP_PRIORITY = "priority";

    /*
     * application.xml configuration item names
     */

    public static final String BP_APPLICATION_CONFIG_FILE_NAME = "application.xml";
    /*
     * application type
     */
    public static final String BP_APPLICATION_TYPE = "ApplicationType";

    /**
     * Path of the icon listener. The listener locates this path in the request URI to find the
     * one-character icon identifier right after it.
     */
    public static final String BP_BROWSERPUSH_ICON_LISTENER = "/mds/BrowserPushIconListener";
    /*
     * application uri
     */
    public static final String BP_APP_URI = "uri";
    /*
     * content type
     */
    public static final String BP_APP_CONTENT_TYPE = "ContentType";
    /*
     * application version
     */
    public static final String BP_APP_VERSION = "version";

    /**
     * The application URI lies between the first /URI/ and the last /VER/, and the version follows
     * the last /VER/.
     */
    public static final String BP_APP_ICON_URI_DELIMITER = "/URI/";
    /**
     * The read and unread identifiers, 0 and 1, must stay one character long because the listener
     * reads exactly one character after its path.
     */
    public static final String BP_APP_ICON_VER_DELIMITER = "/VER/";
    /*
     * read icon identifier in icon url
     */
    public static final String BP_APP_READ_ICON_IDENTIFIER = "0";
    /*
     * unread icon identifier in icon url
     */
    public static final String BP_APP_UNREAD_ICON_IDENTIFIER = "1";

}
