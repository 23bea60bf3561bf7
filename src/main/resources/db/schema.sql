-- The server's database, for PostgreSQL (standing in for SQL Server or DB2).
-- Every table and column here is one the server's SQL uses; the rows at the end are those the
-- start needs. Load it into a fresh database:
--   psql -h 127.0.0.1 -U postgres -d mds -v ON_ERROR_STOP=1 -f schema.sql
-- Names are unquoted, so PostgreSQL folds them to lower case and "server" and "SERVER" both
-- name the one table.

-- The code binds Java booleans (setBoolean) into numeric flag columns that its SQL also
-- compares with 0 and 1 (DEVICE.IS_OFFLINE, DEVICE.FLAGS, DEVICE_WICLET.IS_QUARANTINED ...),
-- as SQL Server's bit type allows. Let a boolean be assigned to an integer column in this
-- database, as it is in those databases.
UPDATE pg_catalog.pg_cast SET castcontext = 'a'
    WHERE castsource = 'boolean'::regtype AND casttarget = 'integer'::regtype;

-- ---- base: settings, ids, logging, key stores ---------------------------------------------

CREATE TABLE SERVER (
    NAME                    VARCHAR PRIMARY KEY,
    VALUE                   VARCHAR
);

CREATE TABLE ID (
    REALM_NAME              VARCHAR PRIMARY KEY,
    LAST_VALUE              BIGINT NOT NULL
);

CREATE TABLE LOG (
    LOG_LEVEL               VARCHAR,
    LOG_DATE                TIMESTAMP,
    CLASS_NAME              VARCHAR,
    MESSAGE                 TEXT
);

-- read with "select *" by position: KEY_STORE, NAME, TYPE
CREATE TABLE DB_KEY_STORE (
    KEY_STORE               BYTEA,
    NAME                    VARCHAR PRIMARY KEY,
    TYPE                    VARCHAR
);

-- ---- admin, users, filters, connection services --------------------------------------------

CREATE TABLE POLICY (
    POLICY_ID                       BIGINT PRIMARY KEY,
    POLICY_DESC                     VARCHAR,
    ALLOW_PULL_WICA_REUPGRADE       BOOLEAN,
    ALLOW_DISCOVERY                 BOOLEAN,
    ALLOW_PULL_PROVISIONING         INTEGER,
    ALLOW_SILENT_PUSH_PROVISIONING  BOOLEAN,
    ALLOW_WICLET_DELETE             BOOLEAN,
    INBOUND_WICLET_QUEUE_LIMIT      INTEGER,
    OUTBOUND_WICLET_QUEUE_LIMIT     INTEGER,
    SECURE_SYSTEM_MESSAGES          BOOLEAN
);

CREATE TABLE USERS (
    USER_NAME               VARCHAR PRIMARY KEY,
    USER_PASS               VARCHAR
);

CREATE TABLE USER_ROLE (
    USER_NAME               VARCHAR,
    ROLE_NAME               VARCHAR
);

CREATE TABLE USER_EMAIL (
    USER_NAME               VARCHAR,
    EMAIL_ADDRESS           VARCHAR,
    SMTP_ADDRESS            VARCHAR,
    SMTP_USER_NAME          VARCHAR,
    SMTP_USER_PASS          VARCHAR
);

CREATE TABLE FILTER (
    FILTER_ID               BIGINT PRIMARY KEY,
    FILTER_TYPE             SMALLINT,
    FILTER_EXPR             VARCHAR,
    CREATION_DATE           TIMESTAMP
);

CREATE TABLE MDS (
    MDS_ID                  BIGINT PRIMARY KEY,
    URL                     VARCHAR,
    USER_NAME               VARCHAR,
    CREDENTIAL              VARCHAR,
    MAX_LENGTH              INTEGER,
    FLAGS                   INTEGER,
    IS_PUSH                 INTEGER,
    CANONICAL_NAME          VARCHAR,
    WLOCK                   INTEGER DEFAULT 0
);

CREATE TABLE HTTP_PROXY_MAP (
    URL_REG_EXPR            VARCHAR,
    PROXY_STRING            VARCHAR,
    PROXY_USER              VARCHAR,
    PROXY_PASSWORD          VARCHAR,
    PRIORITY                INTEGER,
    DESCRIPTION             VARCHAR,
    SECURITY_TYPE           VARCHAR
);

CREATE TABLE JDBC_DRIVER (
    DRIVER_ID               VARCHAR PRIMARY KEY,
    CLASS_NAME              VARCHAR,
    DB_DRIVER_TYPE          VARCHAR,
    DESCRIPTION             VARCHAR,
    DOWNLOAD_URL            VARCHAR,
    LOCATION_PATH           VARCHAR,
    JAR_NAME                VARCHAR,
    MODIFY_NOT_ALLOWED      BOOLEAN,
    MODIFICATION_TIME       TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- ---- applications and their mappings --------------------------------------------------------

CREATE TABLE APPLICATION (
    APP_ID                  BIGINT PRIMARY KEY,
    APP_URI                 VARCHAR,
    VER_D                   INTEGER,
    VER_M                   INTEGER,
    VER_F                   INTEGER,
    PROVISION_DATE          TIMESTAMP,
    LOCALE                  VARCHAR,
    NAME                    VARCHAR,
    VENDOR                  VARCHAR,
    TYPE                    INTEGER,
    DESCRIPTION             VARCHAR,
    IS_MULTI_DOMAIN         BOOLEAN,
    IS_ENDORSED             BOOLEAN,
    IS_QUARANTINED          BOOLEAN
);

CREATE TABLE APPLICATION_SIGNER (
    APP_ID                  BIGINT,
    SIGNER_INFO_TYPE        VARCHAR,
    SIGNER_INFO             BYTEA
);

CREATE TABLE WICLET (
    WICLET_ID               BIGINT PRIMARY KEY,
    BUNDLE                  BYTEA,
    MIN_RE_VER              VARCHAR
);

CREATE TABLE OPER_MAP (
    OPER_MAP_ID             BIGINT PRIMARY KEY,
    WICLET_ID               BIGINT,
    CONN_MAP_ID             BIGINT,
    PCONN_MAP_ID            BIGINT,
    OPER_USE                INTEGER,
    OPER_STYLE              INTEGER,
    RESPONSE_SECURITY_MODE  INTEGER,
    REQUEST_SECURITY_MODE   INTEGER,
    OPER_NAMESPACE          VARCHAR,
    OPER_LOCALNAME          VARCHAR,
    REQUEST_MESSAGE_CODE    INTEGER,
    RESPONSE_MESSAGE_CODE   INTEGER,
    EXPIRE_DELTA            BIGINT,
    DELIVERY_MODE           INTEGER,
    FLAGS                   INTEGER
);

CREATE TABLE CONN_MAP (
    CONN_MAP_ID             BIGINT PRIMARY KEY,
    CLASS_NAME              VARCHAR
);

CREATE TABLE CONN_EXT (
    CONN_EXT_ID             BIGINT,
    CONN_MAP_ID             BIGINT,
    EXT_NAME                VARCHAR,
    EXT_VALUE               VARCHAR
);

CREATE TABLE TYPE_MAP (
    TYPE_MAP_ID             BIGINT,
    OPER_MAP_ID             BIGINT,
    PARENT_TYPE_MAP_ID      BIGINT,
    OPER_TYPE               INTEGER,
    DEFAULT_VALUE           VARCHAR,
    LOCALNAME               VARCHAR,
    NAMESPACE               VARCHAR,
    TYPE_LOCALNAME          VARCHAR,
    TYPE_NAMESPACE          VARCHAR,
    EXT_TYPE_LOCALNAME      VARCHAR,
    EXT_TYPE_NAMESPACE      VARCHAR,
    ORD                     INTEGER,
    MAP_PATH                INTEGER,
    FLAGS                   INTEGER,
    MSG_CODE                INTEGER
);

CREATE TABLE TYPE_MAP_ENUM (
    TYPE_MAP_ENUM_ID        BIGINT,
    TYPE_MAP_ID             BIGINT,
    OPER_MAP_ID             BIGINT,
    VALUE                   VARCHAR
);

-- ---- devices ---------------------------------------------------------------------------------

CREATE TABLE DEVICE (
    DEVICE_ID               BIGINT PRIMARY KEY,
    DEVICE_PIN              VARCHAR,
    MDS_ID                  BIGINT,
    IS_OFFLINE              INTEGER,
    IS_LOW_MEMORY           INTEGER,
    POLICY_ID               BIGINT,
    PRIMARY_PUBLIC_KEY      VARCHAR,
    SECONDARY_PUBLIC_KEY    VARCHAR,
    PRIMARY_REG_KEY         VARCHAR,
    SECONDARY_REG_KEY       VARCHAR,
    RESET_KEY               VARCHAR,
    FLAGS                   INTEGER,
    REG_DATE                TIMESTAMP,
    FIRST_REG_DATE          TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    VER_1                   INTEGER,
    VER_2                   INTEGER,
    VER_3                   INTEGER,
    VER_4                   INTEGER
);

CREATE TABLE DEVICE_WICLET (
    DEVICE_ID                       BIGINT,
    WICLET_ID                       BIGINT,
    EXTERNAL_WICLET_ID              BIGINT,
    IS_QUARANTINED                  INTEGER,
    PROVISION_DATE                  TIMESTAMP,
    IS_SUSPENDED                    INTEGER,
    MESSAGING_STATUS                INTEGER,
    BACKEND_STATUS                  INTEGER,
    INVOCATION_RESULTS              BIGINT,
    DEVICE_ALERT                    INTEGER,
    QUARANTINE_DATE                 TIMESTAMP,
    MESSAGING_ALERT_DATE            TIMESTAMP,
    BACKEND_ALERT_DATE              TIMESTAMP,
    DEVICE_ALERT_DATE               TIMESTAMP,
    QUARANTINED_NOTIFICATION_COUNT  INTEGER,
    SEND_WINDOW_SIZE                INTEGER,
    DELETE_MODE                     INTEGER,
    PRIMARY KEY (DEVICE_ID, WICLET_ID)
);

CREATE TABLE FEATURE_VERSION (
    DEVICE_ID               BIGINT,
    NAME                    VARCHAR,
    MIN_VERSION             VARCHAR,
    MAX_VERSION             VARCHAR,
    CURRENT_VERSION         VARCHAR
);

-- only DEVICE_ID is given when a device is created; the sequences start at 0
CREATE TABLE DEVICE_SEC_SEQ_INFO (
    DEVICE_ID                   BIGINT PRIMARY KEY,
    OUT_SEQ_ID_NEXT_BLOCK_START INTEGER DEFAULT 0,
    IN_SEQ_ID_WINDOW            BIGINT DEFAULT 0,
    IN_SEQ_ID_WINDOW_START      INTEGER DEFAULT 0
);

CREATE TABLE BROWSER_PUSH_APP (
    DEVICE_PIN              VARCHAR,
    APP_ID                  BIGINT,
    HASH                    BIGINT,
    CREATE_DATE             TIMESTAMP,
    PUSH_DATE               TIMESTAMP
);

CREATE TABLE MONITORS (
    MSG_ID                  BIGINT,
    DEVICE_ID               BIGINT,
    WICLET_ID               BIGINT,
    MSG_TYPE                INTEGER,
    DIRECTION               INTEGER,
    MONITOR_DATE            TIMESTAMP,
    INTERNAL_MSG            BYTEA,
    COMPACT_MSG             BYTEA,
    SOURCE                  VARCHAR,
    MSG_CODE                INTEGER,
    DELIVERY_MODE           INTEGER,
    SECURITY_VER            INTEGER,
    SECURITY_CODE           INTEGER
);

-- ---- messaging and connectors ----------------------------------------------------------------

CREATE TABLE INBOUND_TEMP_QUEUE (
    MSG_ID                  BIGINT,
    MSG_TYPE                INTEGER,
    MSG_BODY                BYTEA,
    SECURITY_TYPE           VARCHAR,
    IS_DELETED              INTEGER,
    EXPIRE_DATE             TIMESTAMP,
    WICLET_ID               BIGINT,
    DEVICE_ID               BIGINT,
    KEEP_LAST_CRITERIA      VARCHAR
);

CREATE TABLE OUTBOUND_TEMP_QUEUE (LIKE INBOUND_TEMP_QUEUE);

CREATE TABLE OUTBOUND_TEMP_BG_QUEUE (LIKE INBOUND_TEMP_QUEUE);

CREATE TABLE WSE_SUBSCR (
    SUBSCR_ID               VARCHAR PRIMARY KEY,
    WICLET_ID               BIGINT,
    DEVICE_ID               BIGINT,
    EXTERNAL_ID             VARCHAR,
    MGMT_URL                VARCHAR,
    MGMT_SOAP_ACTION        VARCHAR,
    MGMT_USERNAME           VARCHAR,
    MGMT_PASSWORD           VARCHAR,
    DEVICE_SUBSCR_ID        VARCHAR,
    IS_CANCELLED            INTEGER,
    EXPIRY                  TIMESTAMP,
    FLAGS                   INTEGER,
    SUSPENDED_NOTIF_COUNT   INTEGER
);

CREATE TABLE POLLING_APP (
    APP_ID                  BIGINT PRIMARY KEY,
    NEXT_POLLING_TIME       TIMESTAMP,
    DUMMY                   INTEGER
);

-- ---- cluster ---------------------------------------------------------------------------------

CREATE TABLE MEMBERSHIP (
    NODE_ID                 VARCHAR,
    NODE_IP                 VARCHAR
);

CREATE TABLE ASSIGNMENT (
    DEVICE_ID               BIGINT PRIMARY KEY,
    NODE_ID                 VARCHAR,
    WLOCK                   INTEGER DEFAULT 0
);

-- ---- application registry (discovery) and repository ----------------------------------------

-- read with "select *" by position, in this column order
CREATE TABLE REGISTRY_APP (
    URI                     VARCHAR,
    VERSION                 VARCHAR,
    NAME                    VARCHAR,
    BUNDLE_URL              VARCHAR,
    APP_DESC                VARCHAR,
    VENDOR                  VARCHAR,
    SIZE                    VARCHAR,
    TYPE                    VARCHAR,
    FOLDER                  VARCHAR,
    DEDICATED_URL           VARCHAR,
    INSTALL_NOTIFY_URL      VARCHAR,
    IS_ENDORSED             INTEGER,
    APP_TYPE                INTEGER
);

CREATE TABLE REGISTRY_APP_KEYWORD (
    URI                     VARCHAR,
    VERSION                 VARCHAR,
    KEYWORD                 VARCHAR
);

CREATE TABLE REGISTRY_APP_LOCALE (
    URI                     VARCHAR,
    VERSION                 VARCHAR,
    LOCALE                  VARCHAR
);

CREATE TABLE REGISTRY_APP_DEPEND (
    URI                     VARCHAR,
    VERSION                 VARCHAR,
    NAME                    VARCHAR,
    TYPE                    INTEGER,
    DEPVER                  VARCHAR
);

CREATE TABLE REPOSITORY (
    URI                     VARCHAR PRIMARY KEY,
    CONTENT_TYPE            VARCHAR,
    CONTENT                 BYTEA,
    CREATION_TIME           TIMESTAMP
);

-- ---- the rows the start needs ----------------------------------------------------------------

-- Server settings (name/value). SERVER_ID is added by the server on its first start.
INSERT INTO SERVER (NAME, VALUE) VALUES
    ('SERVER_VER', '1.0'),
    ('SERVER_HOST', '127.0.0.1'),
    ('SERVER_PORT', '7080'),
    ('SERVER_SECURE_PORT', '7443'),
    ('NOTIFICATION_PORT', '8080'),
    ('NOTIFICATION_SECURE_PORT', '8443'),
    ('INTER_NODE_PORT', '7081'),
    ('URL_WAN', NULL),
    ('ALLOW_UNSIGNED_APPS', '1'),
    ('SECURITY_FLAGS', '1'),
    ('PUBLISHER_USERNAME', 'publisher'),
    ('PUBLISHER_PASSWORD', 'publisher'),
    ('PI_USERNAME', NULL),
    ('PI_PASSWORD', NULL),
    ('RELOAD_MAPPING', '0');

-- Policy 0 is the default policy, under the name AdminServiceImpl gives it; pull provisioning 2
-- (all applications), no external access, the queue limits at their maximum (50).
INSERT INTO POLICY (POLICY_ID, POLICY_DESC, ALLOW_PULL_WICA_REUPGRADE, ALLOW_DISCOVERY,
        ALLOW_PULL_PROVISIONING, ALLOW_SILENT_PUSH_PROVISIONING, ALLOW_WICLET_DELETE,
        INBOUND_WICLET_QUEUE_LIMIT, OUTBOUND_WICLET_QUEUE_LIMIT, SECURE_SYSTEM_MESSAGES)
    VALUES (0, 'Default Policy', true, true, 2, true, true, 50, 50, false);

-- The administrator: user admin, password admin (USER_PASS holds the SHA-1 digest in hex); the
-- publisher the server itself reads its repository (/webdav) as (PUBLISHER_*): publisher, publisher.
INSERT INTO USERS (USER_NAME, USER_PASS) VALUES ('admin', 'd033e22ae348aeb5660fc2140aec35850c4da997');
INSERT INTO USER_ROLE (USER_NAME, ROLE_NAME) VALUES ('admin', 'mdsadmin');
INSERT INTO USERS (USER_NAME, USER_PASS) VALUES ('publisher', 'b497a0aad7d4c7179b4fa30ccb0b930e674048dd');
INSERT INTO USER_ROLE (USER_NAME, ROLE_NAME) VALUES ('publisher', 'publisher');

-- The ID sequences, one row per realm; ids are handed out from 1 up, so that id 0 (the default
-- policy) is never given to a new row.
INSERT INTO ID (REALM_NAME, LAST_VALUE) VALUES
    ('default_realm', 1),
    ('message_realm', 1),
    ('mapping_realm', 1),
    ('subscription_realm', 1),
    ('mds_realm', 1),
    ('push_task_realm', 1),
    ('policy_realm', 1),
    ('filter_realm', 1),
    ('authentication_realm', 1),
    ('wiclet_realm', 1),
    ('papmessage_realm', 1);
