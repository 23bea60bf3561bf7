/*
 * Shared constants for building and reading PAP XML messages: status codes, delivery-method
 * values, element and attribute names, message-type codes, version strings, and the pieces that
 * make up the PAP 2.0 DOCTYPE and XML prologue.
 */
package net.rim.wica.ag.base.pap;

/**
 * Holds globally available PAP constants.
 *
 *
 */
public class PapConstants
{
  // PAP status codes for Push Requests.
  public static final int SC_OK = 1000;
  /**
   * The codes are grouped by their thousands digit, following the constant names: 1000s for
   * accepted requests, 2000s for client errors, 3000s for server errors and 4000s for service
   * failures.
   */
  public static final int SC_ACCEPTED_FOR_PROCESSING = 1001;

  // PAP status codes for known errors. 
  public static final int SC_BAD_REQUEST = 2000;
  public static final int SC_ADDRESS_ERROR = 2002;
  public static final int SC_DUPLICATE_PUSH_ID = 2007;
  public static final int SC_INTERNAL_SERVER_ERROR = 3000;
  public static final int SC_VERSION_NOT_SUPPORTED = 3002;
  public static final int SC_MULTIPLE_ADDRESSES_NOT_SUPPORTED = 3005;
  public static final int SC_SPECIFIED_DELIVERY_METHOD_NOT_POSSIBLE = 3007;
  public static final int SC_SERVICE_FAILURE = 4000;
  public static final int SC_SERVICE_UNAVAILABLE = 4001;

  // Delivery methods.
  public static final String DELIVERY_METHOD_UNCONFIRMED = "unconfirmed";
  /**
   * Values of the delivery-method attribute.
   */
  public static final String DELIVERY_METHOD_CONFIRMED = "confirmed";

  // DateTime format, timezone, etc.
  public static final String PAP_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
  public static final String PAP_TIMEZONE = "GMT";
  
  // HTTP Content type.
  public static final String PAP_CONTENT_TYPE = "application/xml";

  // PAP XML schema constants.
  public static final String PAP_NAMESPACE_URI = "";

  /**
   * Names of the PAP root-level message elements.
   */
  public static final String BADMESSAGE_RESPONSE_ELEMENT = "badmessage-response";
  public static final String PUSH_RESPONSE_ELEMENT = "push-response";
  public static final String PUSH_MESSAGE_ELEMENT = "push-message";
  public static final String RESPONSE_RESULT_ELEMENT = "response-result";
  public static final String NOTIFICATION_MESSAGE_ELEMENT = "resultnotification-message";
  public static final String NOTIFICATION_RESPONSE_ELEMENT = "resultnotification-response";

  public static final String QUALITY_OF_SERVICE_ELEMENT = "quality-of-service";
  public static final String ADDRESS_ELEMENT = "address";
  
  /**
   * Attribute names read and written on those elements.
   */
  public static final String PUSH_ID_ATTRIBUTE = "push-id";
  public static final String CODE_ATTRIBUTE = "code";
  public static final String DESC_ATTRIBUTE = "desc";
  public static final String ADDRESS_ATTRIBUTE = "address-value";
  public static final String DELIVERY_METHOD_ATTRIBUTE = "delivery-method";
  public static final String PUSH_NOTIFY_ATTRIBUTE = "ppg-notify-requested-to";

  /**
   * Prefix and suffixes used when assembling a WAPPUSH-style address string.
   */
  public static final String WAPPUSH_PREFIX = "WAPPUSH=";
  public static final String WAPPUSH_SUFFIX = "%3A";
  public static final String WAPPUSH_PORT_SUFFIX = "/TYPE=USER@rim.net";

  // PAP Server product name.
  public static final String PAP_PRODUCT_NAME = "Example Vendor - Application Gateway";

  // Other constants.
  public static final int BAD_MESSAGE_FRAGMENT_LEN = 100;
  
  // PAP message types.
  public static final int PAP_PUSH_MESSAGE = 1;
  /**
   * Codes identifying the kind of a PAP message; -1 marks one that is not recognised.
   */
  public static final int PAP_PUSH_RESPONSE = 2;
  public static final int PAP_NOTIFICATION_MESSAGE = 3;
  public static final int PAP_NOTIFICATION_RESPONSE = 4;
  public static final int PAP_BADMESSAGE_RESPONSE = 5;
  public static final int PAP_INVALID_MESSAGE = -1;

  // PAP versions.
  public static final String PAP10_VER = "1.0";
  public static final String PAP20_VER = "2.0";
  /**
   * The wildcard and the prefix let any version string that begins with "2.", for example "2.1",
   * match the 2.0 family.
   */
  public static final String PAP20_VER_WILDCARD = "2.*";

  public static final String PAP20_VER_SUPPORTED_PREFIX = "2.";
  
  // PAP 2.0 DTD locations.
  public static final String PAP_DTD_PUBLIC_ID_PREFIX = "-//WAPFORUM//DTD PAP ";
  public static final String PAP_DTD_PUBLIC_ID_SUFFIX = "//EN";
  
  public static final String PAP_DTD_LOCATION_PREFIX = "http://www.wapforum.org/DTD/pap_";
  public static final String PAP_DTD_LOCATION_SUFFIX = ".dtd";

  public static final String PAP_PI_TARGET = "wap-pap-ver";
  public static final String PAP_PI_VERSION_STR = "supported-versions";

  /**
   * Expands to <!DOCTYPE pap PUBLIC "-//WAPFORUM//DTD PAP 2.0//EN" "<location prefix>2.0.dtd"
   * [<?wap-pap-ver supported-versions="2.0"?>]>.
   */
  public static final String DOCTYPE_PAP20_DECLARATION =
    "<!DOCTYPE pap PUBLIC \"" +
    PapConstants.PAP_DTD_PUBLIC_ID_PREFIX + PapConstants.PAP20_VER + PapConstants.PAP_DTD_PUBLIC_ID_SUFFIX + "\" \"" +
    PapConstants.PAP_DTD_LOCATION_PREFIX + PapConstants.PAP20_VER + PapConstants.PAP_DTD_LOCATION_SUFFIX + "\" " +
    "[" + "<?" + PapConstants.PAP_PI_TARGET + " " + PapConstants.PAP_PI_VERSION_STR + "=\"" +
    PapConstants.PAP20_VER + "\"?>]>";

  public static final String XML_DECLARATION = "<?xml version=\"1.0\"?>";
  /**
   * CRLF line ending for the PAP text.
   */
  public static final String PAP_NEWLINE = "\r\n";
}
