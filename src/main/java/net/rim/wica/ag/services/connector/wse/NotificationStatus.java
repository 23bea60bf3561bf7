/*
 * Fixed set of WSE notification outcomes, each pairing a numeric id and description with the HTTP
 * status code and reason text to report for it. Each constant is built once in the static block,
 * and the private constructor registers it in two lookup maps, one keyed by id and one by
 * description, so findById and findByDesc can map an incoming value back to the shared constant.
 */
package net.rim.wica.ag.services.connector.wse;

import java.util.HashMap;
import java.util.Map;

/**
 * This class defines a WSE notification status.
 */
public class NotificationStatus
{
  public static final NotificationStatus OK;
  public static final NotificationStatus NO_SUBSCRIPTION_ID;
  public static final NotificationStatus INVALID_SUBSCRIPITON_ID;
  public static final NotificationStatus MALFORMED;
  public static final NotificationStatus NOT_AVAILABLE;
  public static final NotificationStatus INTERNAL_ERROR;
  public static final NotificationStatus BLOCKED_REJECTED;
  public static final NotificationStatus SUSPENDED_REJECTED;

  /**
   * Both maps are created lazily by their getters rather than here, so the constructor can
   * register instances during static initialization wherever these declarations sit relative to
   * the static block.
   */
  private static Map objectsById;
  private static Map objectsByDesc;

  private String _desc;
  private int    _id;
  private int    _httpStatusCode;
  private String _httpStatusDescription;

  private NotificationStatus( int id, String desc, int httpStatusCode, String httpStatusDescription )
  {
    _id                     = id;
    _desc                   = desc;
    _httpStatusCode         = httpStatusCode;
    _httpStatusDescription  = httpStatusDescription;
    
    // Registration is a side effect of construction; a later instance with the same key replaces
    // the earlier one in that map.
    getObjectsByIdMap().put( new Integer( id ), this );
    getObjectByDescMap().put( desc, this );
  }

  public int getHttpStatusCode()
  {
    return _httpStatusCode;
  }

  public String getHttpStatusDescription()
  {
    return _httpStatusDescription;
  }

  public String toString()
  {
    return _desc;
  }

  public int hashCode()
  {
    return _id;
  }

  public int getId()
  {
    return _id;
  }

  private static Map getObjectsByIdMap()
  {
    if ( objectsById == null )
    {
      objectsById = new HashMap();
    }
    return objectsById;
  }
  
  private static Map getObjectByDescMap()
  {
    if ( objectsByDesc == null )
    {
      objectsByDesc = new HashMap();
    }
    return objectsByDesc;
  }

  /**
   * Returns the registered constant for the id, or null if none, e.g. findById(3) gives
   * NOT_AVAILABLE and findById(-1) gives null.
   */
  public static NotificationStatus findById( int id )
  {
    Object obj = getObjectsByIdMap().get( new Integer( id ) );
    return ( obj == null ) ? null : (NotificationStatus)obj;
  }

  /**
   * Lookup is an exact, case-sensitive match on the description, so "ok" does not find OK; unknown
   * descriptions give null.
   */
  public static NotificationStatus findByDesc( String desc )
  {
    Object obj = getObjectByDescMap().get( desc );
    return ( obj == null ) ? null : (NotificationStatus)obj;
  }

  /**
   * Each constant's HTTP pair is what callers get from getHttpStatusCode and
   * getHttpStatusDescription, e.g. NOT_AVAILABLE yields 503 and "Service Unavailable".
   */
  static
  {
    OK = new NotificationStatus( 0, "OK", 200, "OK" );
    NO_SUBSCRIPTION_ID = new NotificationStatus( 1, "No Subscription Id", 404, "Not Found" );
    INVALID_SUBSCRIPITON_ID = new NotificationStatus( 1, "Invalid Subscription Id", 403, "Forbidden" );
    MALFORMED  = new NotificationStatus( 2, "Malformed", 400, "Invalid Request" );
    NOT_AVAILABLE = new NotificationStatus( 3, "Not Available", 503, "Service Unavailable" );
    INTERNAL_ERROR = new NotificationStatus( 4, "Internal Error", 500, "Internal Server Error" );
    BLOCKED_REJECTED = new NotificationStatus( 5, "Blocked Rejected", 403, "Forbidden" );
    SUSPENDED_REJECTED = new NotificationStatus( 7, "Suspended Rejected", 403, "Forbidden" );
  }

}
