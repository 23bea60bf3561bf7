/*
 * Constants shared by the server: the XML Schema and SOAP type names the parser, the compactors
 * and the serializers compare with (taken from Axis, which uses the same names), the database and
 * paging types of the database connector, the keys under which ConnectorFactory registers its
 * connectors, and the application types stored in the APPLICATION.TYPE column together with the
 * names the discovery registry and the admin web service show for them.
 */
package net.rim.wica.ag.base.util;

import javax.xml.namespace.QName;

import net.rim.wica.ag.console.services.DirectoryService;

import com.ibm.wsdl.extensions.http.HTTPConstants;

/**
 * Constants used throughout the server.
 */
public final class Constants
{
    // XML Schema types (2001 schema).
    public static final QName XSD_ANY = org.apache.axis.Constants.XSD_ANY;
    public static final QName XSD_ANYSIMPLETYPE = org.apache.axis.Constants.XSD_ANYSIMPLETYPE;
    public static final QName XSD_ANYTYPE = org.apache.axis.Constants.XSD_ANYTYPE;
    public static final QName XSD_ANYURI = org.apache.axis.Constants.XSD_ANYURI;
    public static final QName XSD_BASE64 = org.apache.axis.Constants.XSD_BASE64;
    public static final QName XSD_BOOLEAN = org.apache.axis.Constants.XSD_BOOLEAN;
    public static final QName XSD_BYTE = org.apache.axis.Constants.XSD_BYTE;
    public static final QName XSD_DATE = org.apache.axis.Constants.XSD_DATE;
    public static final QName XSD_DATETIME = org.apache.axis.Constants.XSD_DATETIME;
    public static final QName XSD_DAY = org.apache.axis.Constants.XSD_DAY;
    public static final QName XSD_DECIMAL = org.apache.axis.Constants.XSD_DECIMAL;
    public static final QName XSD_DOUBLE = org.apache.axis.Constants.XSD_DOUBLE;
    public static final QName XSD_DURATION = org.apache.axis.Constants.XSD_DURATION;
    public static final QName XSD_ENTITIES = org.apache.axis.Constants.XSD_ENTITIES;
    public static final QName XSD_ENTITY = org.apache.axis.Constants.XSD_ENTITY;
    public static final QName XSD_FLOAT = org.apache.axis.Constants.XSD_FLOAT;
    public static final QName XSD_HEXBIN = org.apache.axis.Constants.XSD_HEXBIN;
    public static final QName XSD_ID = org.apache.axis.Constants.XSD_ID;
    public static final QName XSD_IDREF = org.apache.axis.Constants.XSD_IDREF;
    public static final QName XSD_IDREFS = org.apache.axis.Constants.XSD_IDREFS;
    public static final QName XSD_INT = org.apache.axis.Constants.XSD_INT;
    public static final QName XSD_INTEGER = org.apache.axis.Constants.XSD_INTEGER;
    public static final QName XSD_LANGUAGE = org.apache.axis.Constants.XSD_LANGUAGE;
    public static final QName XSD_LONG = org.apache.axis.Constants.XSD_LONG;
    public static final QName XSD_MONTH = org.apache.axis.Constants.XSD_MONTH;
    public static final QName XSD_MONTHDAY = org.apache.axis.Constants.XSD_MONTHDAY;
    public static final QName XSD_NAME = org.apache.axis.Constants.XSD_NAME;
    public static final QName XSD_NCNAME = org.apache.axis.Constants.XSD_NCNAME;
    public static final QName XSD_NEGATIVEINTEGER = org.apache.axis.Constants.XSD_NEGATIVEINTEGER;
    public static final QName XSD_NMTOKEN = org.apache.axis.Constants.XSD_NMTOKEN;
    public static final QName XSD_NMTOKENS = org.apache.axis.Constants.XSD_NMTOKENS;
    public static final QName XSD_NONNEGATIVEINTEGER = org.apache.axis.Constants.XSD_NONNEGATIVEINTEGER;
    public static final QName XSD_NONPOSITIVEINTEGER = org.apache.axis.Constants.XSD_NONPOSITIVEINTEGER;
    public static final QName XSD_NORMALIZEDSTRING = org.apache.axis.Constants.XSD_NORMALIZEDSTRING;
    public static final QName XSD_NOTATION = org.apache.axis.Constants.XSD_NOTATION;
    public static final QName XSD_POSITIVEINTEGER = org.apache.axis.Constants.XSD_POSITIVEINTEGER;
    public static final QName XSD_QNAME = org.apache.axis.Constants.XSD_QNAME;
    public static final QName XSD_SHORT = org.apache.axis.Constants.XSD_SHORT;
    public static final QName XSD_STRING = org.apache.axis.Constants.XSD_STRING;
    public static final QName XSD_TIME = org.apache.axis.Constants.XSD_TIME;
    public static final QName XSD_TOKEN = org.apache.axis.Constants.XSD_TOKEN;
    public static final QName XSD_UNSIGNEDBYTE = org.apache.axis.Constants.XSD_UNSIGNEDBYTE;
    public static final QName XSD_UNSIGNEDINT = org.apache.axis.Constants.XSD_UNSIGNEDINT;
    public static final QName XSD_UNSIGNEDLONG = org.apache.axis.Constants.XSD_UNSIGNEDLONG;
    public static final QName XSD_UNSIGNEDSHORT = org.apache.axis.Constants.XSD_UNSIGNEDSHORT;
    public static final QName XSD_YEAR = org.apache.axis.Constants.XSD_YEAR;
    public static final QName XSD_YEARMONTH = org.apache.axis.Constants.XSD_YEARMONTH;
    public static final QName XSD_TIMEINSTANT1999 = org.apache.axis.Constants.XSD_TIMEINSTANT1999;
    public static final QName XSD_TIMEINSTANT2000 = org.apache.axis.Constants.XSD_TIMEINSTANT2000;

    /**
     * The wildcard attribute (anyAttribute) of a complex type.
     */
    public static final QName XSD_ANY_ATTR = new QName(org.apache.axis.Constants.URI_2001_SCHEMA_XSD, "anyAttribute");

    // The same simple types in the 1999 and 2000 schema namespaces.
    private static final String XSD_1999 = org.apache.axis.Constants.URI_1999_SCHEMA_XSD;
    private static final String XSD_2000 = org.apache.axis.Constants.URI_2000_SCHEMA_XSD;
    public static final QName XSD_BOOLEAN_1999 = new QName(XSD_1999, "boolean");
    public static final QName XSD_BOOLEAN_2000 = new QName(XSD_2000, "boolean");
    public static final QName XSD_BYTE_1999 = new QName(XSD_1999, "byte");
    public static final QName XSD_BYTE_2000 = new QName(XSD_2000, "byte");
    public static final QName XSD_DATE_1999 = new QName(XSD_1999, "date");
    public static final QName XSD_DATE_2000 = new QName(XSD_2000, "date");
    public static final QName XSD_DECIMAL_1999 = new QName(XSD_1999, "decimal");
    public static final QName XSD_DECIMAL_2000 = new QName(XSD_2000, "decimal");
    public static final QName XSD_DOUBLE_1999 = new QName(XSD_1999, "double");
    public static final QName XSD_DOUBLE_2000 = new QName(XSD_2000, "double");
    public static final QName XSD_FLOAT_1999 = new QName(XSD_1999, "float");
    public static final QName XSD_FLOAT_2000 = new QName(XSD_2000, "float");
    public static final QName XSD_INT_1999 = new QName(XSD_1999, "int");
    public static final QName XSD_INT_2000 = new QName(XSD_2000, "int");
    public static final QName XSD_LONG_1999 = new QName(XSD_1999, "long");
    public static final QName XSD_LONG_2000 = new QName(XSD_2000, "long");
    public static final QName XSD_SHORT_1999 = new QName(XSD_1999, "short");
    public static final QName XSD_SHORT_2000 = new QName(XSD_2000, "short");
    public static final QName XSD_STRING_1999 = new QName(XSD_1999, "string");
    public static final QName XSD_STRING_2000 = new QName(XSD_2000, "string");
    public static final QName XSD_TIME_1999 = new QName(XSD_1999, "time");
    public static final QName XSD_TIME_2000 = new QName(XSD_2000, "time");

    // SOAP encoded arrays.
    public static final QName SOAP_ARRAY11 = new QName(org.apache.axis.Constants.URI_SOAP11_ENC, "Array");
    public static final QName SOAP_ARRAY12 = org.apache.axis.Constants.SOAP_ARRAY12;

    // WSDL HTTP binding extension elements.
    public static final QName WSDL_HTTP_ADDRESS = HTTPConstants.Q_ELEM_HTTP_ADDRESS;
    public static final QName WSDL_HTTP_URL_ENCODED = HTTPConstants.Q_ELEM_HTTP_URL_ENCODED;
    public static final QName WSDL_HTTP_URL_REPLACEMENT = HTTPConstants.Q_ELEM_HTTP_URL_REPLACEMENT;

    /**
     * Types of the database connector, in the namespace of its WSDL binding extensions.
     */
    private static final String DB_NS = "http://www.vendor.example/wica/connector/dbBinding";
    public static final QName DB_BLOB = new QName(DB_NS, "blob");
    public static final QName DB_CLOB = new QName(DB_NS, "clob");
    public static final QName DB_NCLOB = new QName(DB_NS, "nclob");
    public static final QName DB_NTEXT = new QName(DB_NS, "ntext");
    public static final QName DB_NCHAR = new QName(DB_NS, "nchar");
    public static final QName DB_NVARCHAR = new QName(DB_NS, "nvarchar");
    public static final QName DB_NVARCHAR2 = new QName(DB_NS, "nvarchar2");
    public static final QName DB_CURSOR = new QName(DB_NS, "cursor");
    public static final QName DB_GENERATED_KEY = new QName(DB_NS, "generatedKey");
    public static final QName DB_ROW_COUNT = new QName(DB_NS, "rowCount");

    // Types of a paged database result.
    public static final QName PAGING_SESSION_ID = new QName(DB_NS, "pagingSessionId");
    public static final QName PAGING_NEXT_PAGE = new QName(DB_NS, "pagingNextPage");
    public static final QName PAGING_RESULTSET_INFO = new QName(DB_NS, "pagingResultSetInfo");

    // Keys of the connectors built by ConnectorFactory.
    public static final Integer HTTP_CONNECTOR = new Integer(1);
    public static final Integer DB_CONNECTOR = new Integer(2);
    public static final Integer SYSTEM_CONNECTOR = new Integer(3);
    public static final Integer WSE_SUBSCRIBE_CONNECTOR = new Integer(4);
    public static final Integer WSE_UNSUBSCRIBE_CONNECTOR = new Integer(5);
    public static final Integer PUSH_CONNECTOR = new Integer(6);
    public static final Integer POLLING_CONNECTOR = new Integer(7);
    public static final Integer BROWSER_PUSH_CONNECTOR = new Integer(8);

    /**
     * The WS-Eventing connector whose destroy, resume and suspend act on a device's
     * subscriptions; these are common to both WS-Eventing connectors and reached through the
     * subscribe one.
     */
    public static final Integer WSEVENTING_CONNECTOR = WSE_SUBSCRIBE_CONNECTOR;

    /**
     * Application types, as stored in APPLICATION.TYPE (2 marks the browser push applications).
     */
    public static final int APPLICATION_TYPE_RE = 1;
    public static final int APPLICATION_TYPE_PUSHMARK = 2;

    /**
     * Names of the application types, indexed by type code: the names the discovery publish and
     * inquiry services use.
     */
    private static final String[] APPLICATION_TYPE_NAMES = { null, "MDS Runtime",
            DirectoryService.APPLICATION_TYPE_PUSHMARK };

    private Constants()
    {
    }

    /**
     * Gives the name of an application type.
     *
     * @param typeCode an application type, such as APPLICATION_TYPE_RE.
     * @return the name of the type, or null for an unknown code.
     */
    public static String getApplicationType(int typeCode)
    {
        if (typeCode < 1 || typeCode >= APPLICATION_TYPE_NAMES.length) {
            return null;
        }
        return APPLICATION_TYPE_NAMES[typeCode];
    }

    /**
     * Gives the code of a named application type; the name is matched ignoring case.
     *
     * @param appType the name of an application type.
     * @return the type code, or -1 when the name is null or names no type (as the console's
     *         APPLICATION_TYPE_ALL does), which leaves a search unfiltered by type.
     */
    public static int getApplicationTypeCode(String appType)
    {
        for (int i = 1; appType != null && i < APPLICATION_TYPE_NAMES.length; i++) {
            if (APPLICATION_TYPE_NAMES[i].equalsIgnoreCase(appType.trim())) {
                return i;
            }
        }
        return -1;
    }
}
