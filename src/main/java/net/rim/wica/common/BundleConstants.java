package net.rim.wica.common;

/**
 * Represents all the information needed when creating or reading bundles.
 */
public class BundleConstants
{
    /** Name for the wiclet.xml file contained in the root of all bundles. */
    public static final String WICLET_XML_FILE = "wiclet.xml";

    /** Name of archived jar file containing wiclet code within bundle. */
    public static final String WICLET_CODE_FILE = "wiclet.code";

    /** Name of index file for mappings within bundle. */
    public static final String WICLET_MAPPINGS_INDEX_FILE = "mappings.index";

    /** Name of index file for dependencies within bundle. */
    public static final String WICLET_MAPPINGS_DEPENDENCIES_FILE =
        "mappings.depends";

    /** Name of manifest within bundle. */
    public static final String WICLET_MANIFEST_FILE = "META-INF/MANIFEST.MF";

    /** Name of wiclet project file within bundle. */
    public static final String WICLET_PROJECT_FILE = "wiclet.support";

    /** Name of service descriptor file within bundle. */
    public static final String SERVICE_DESCRIPTOR_FILE = "service_descriptor.xml";

    /** Name of sub-directory in bundle where locale specific files are. */
    public static final String WICLET_LOCALE_DIR = "locale";

    /** Name of sub-directory in bundle where mapping files are. */
    public static final String WICLET_MAPPINGS_DIR = "mappings";

    /** Name of sub-directory in bundle where resource files are. */
    public static final String WICLET_RESOURCES_DIR = "resources";

    /** Name of sub-directory in bundle where script files are. */
    public static final String WICLET_SCRIPT_DIR = "";

    /** File extension of JavaScript files within bundle. */
    public static final String SCRIPT_EXTENSION = "js";

    /** File extension of mapping files within bundle. */
    public static final String MAPPING_FILE_POSTFIX = "map";

    /** File extension of WSDL files within bundle. */
    public static final String WSDL_FILE_POSTFIX = "wsdl";

    /** Non-localized strings. */
    public static final String MAIN_WSDL_PROP_ID = "ROOT_";
    public static final String CORRELLATION_HEADER =
        "Import Substitution Correlation";
    public static final String MAIN_DSI_HEADER = "Main Datasource Index";
    public static final String WICLET_ELEMENT = "wiclet";
    public static final String WICLET_URI_ATTR = "uri";
    public static final String WICLET_VERSION_ATTR = "version";
    public static final String WICLET_NAME_ATTR = "name";

    /** Tag to prepend to unsupported operations during import. */
    public static final String UNSUPPORTED_OP_TAG = "[UO]";

    /** Service descriptor element IDs. */
    public static final String SD_USER = "user";
    public static final String SD_PASSWORD = "password";
    public static final String SD_ADDR_LOC = "address.location";
    public static final String SD_CONNECTOR_ID = "connector.id";
    public static final String SD_DRIVER_ID = "driver.id";
    public static final String SD_DRIVER = "driver";
    public static final String SD_DRIVER_VER = "driver.ver";
    public static final String SD_LANGUAGE_EL = "languages";

    /**
     * Any connector ID that starts with this prefix will be considered a
     * database connector.
     */
    public static final String CONNECTOR_ID_DB_PFX = "database";

    /**
     * Any connector ID that starts with this prefix will be considered a
     * web service connector.
     */
    public static final String CONNECTOR_ID_WS_PFX = "webservice";

    /** Any connector ID is set to this value will be considered a WS connector. */
    public static final String CONNECTOR_ID_WS_OLD = "wsdl-soap";

    /** Connector ID for HTTP connectors. */
    public static final String CONNECTOR_ID_HTTP = "http";

    /** Connector ID for polling connectors. */
    public static final String CONNECTOR_ID_POLLING = "Polling";

    /** Connector ID for browser push connectors. */
    public static final String CONNECTOR_ID_BROWSER_PUSH = "BrowserPush";

    /** A connector ID ending with this suffix will be considered Oracle. */
    public static final String CONNECTOR_ID_DB_ORA_SFX = "oracle";

    /** A connector ID ending with this suffix will be considered MSSQL. */
    public static final String CONNECTOR_ID_DB_MSSQL_SFX = "sqlserver";

    /** A connector ID ending with this suffix will be considered DB2. */
    public static final String CONNECTOR_ID_DB_DB2_SFX = "db2";

    /** Oracle connector. */
    public static final String CONNECTOR_ID_DB_ORA = "database_oracle";

    /** SQL Server connector. */
    public static final String CONNECTOR_ID_DB_MSSQL = "database_sqlserver";

    /** DB2 connector. */
    public static final String CONNECTOR_ID_DB_DB2 = "database_db2";

    /** Schemas for scripting support. */
    public static final String SCHEMAS_DBTYPES = "schemas/dbtypes.xsd";
    public static final String SCHEMAS_PAGING = "schemas/paging.xsd";
    public static final String DBT_NS =
        "http://mobile-data.example/mdss/dbtypes/2006/05/15";
    public static final String PAG_NS =
        "http://mobile-data.example/mdss/paging/2006/05/15";

    public static final String WEBDAV_REPO_MID_PATH = "/webdav/mds-apps/";
    public static final int RE_VERSION_TYPE = 1;
    public static final int AG_VERSION_TYPE = 2;

    /**
     * Name of the deployment configuration file inside the bundle.
     */
    public static final String DEPLOYMENT_CONFIG_XML_FILE =
        "deployment-config.xml";
    public static final String DC_GLOBAL = "global";
    public static final String DC_PORT = "port";
    public static final String DC_PORT_NAME = "name";
    public static final String DC_PORT_SERVICE = "service";
    public static final String DC_PROPERTY = "property";
    public static final String DC_PROPERTY_KEY = "key";
    public static final String DC_PROPERTY_LOCKED = "locked";
    public static final String DC_PROPERTY_VALUE = "value";
    public static final String DC_PROPERTY_ENCRYPTED = "encrypted";
    public static final String DC_PROPERTY_ENCRYPTION_TYPE = "encryptionType";
    public static final String DC_VERSION = "version";

    public static final String DC_DATA_SOURCE_CONN_ID = "dataSourceConnector.id";
    public static final String DC_PRESENTATION_CONN_ID =
        "presentationConnector.id";
    public static final String DC_APPLICATION_NAME = "applicationName";
    public static final String DC_APPLICATION_DESC =
        "applicationDescription";
    public static final String DC_PORT_SCHEMA = "schema";
    public static final String DC_PORT_OPERATION = "operation";
    public static final String DC_IDE_NAME = "ideName";
    public static final String DC_IDE_VERSION = "ideVersion";
    public static final String DC_MIN_RE_VERSION = "minREVersion";
    public static final String DC_MIN_SERVER_VERSION = "minServerVersion";
    public static final String DC_USER = SD_USER;

    public static final String DC_PASSWORD = SD_PASSWORD;
    public static final String DC_ADDR_LOC = SD_ADDR_LOC;
    public static final String DC_DRIVER_ID = SD_DRIVER_ID;
    public static final String DC_DRIVER = SD_DRIVER;
}
