/*
 * Integer codes shared across the lifecycle classes, in separate groups that reuse the same small
 * numbers, so a value's meaning depends on the field or parameter it sits in. Invocation results
 * run from 0 to 6, wiclet status codes from 0 to 16, and the device and wiclet codes from 17 to
 * 36. ALL is -1, outside every range.
 */
package net.rim.wica.ag.services.lifecycle;

/**
 * Constants whose values are shared by various modules in the Lifecycle Subsystem.
 * 
 * @see LifecycleUtil
 */
public class LifecycleConstants
{
  // Wiclet Invocation Results --

  public static final int WICLET_INVOCATION_SUCCESS             = 0;
  /**
   * Each outcome has its own code. 0 is WICLET_INVOCATION_SUCCESS, so these codes overlap the
   * status group below and must not be mixed with it.
   */
  public static final int WICLET_BACKEND_NOT_AVAILABLE          = 1;
  public static final int WICLET_BACKEND_EXPECTED_FAULT         = 2;
  public static final int WICLET_BACKEND_UNEXPECTED_FAULT       = 3;
  public static final int WICLET_TRANSFORM_ERROR                = 4;
  public static final int WICLET_MAPPING_ERROR                  = 5;
  public static final int WICLET_CONNECTOR_ERROR                = 6;
  
  // Wiclet Messaging 
  public static final int WICLET_MESSAGING_OK                   = 0;
 
  // Wiclet Status with respect to a Device --
    
  public static final int WICLET_NORMAL                         = 0;
  /**
   * Status codes. DeviceWiclet compares its messaging status with WICLET_MESSAGING_ALERT and
   * WICLET_MESSAGING_ERROR, and its backend status with the two backend codes.
   * BackendAlertEvaluator returns those two backend codes along with WICLET_NORMAL.
   * WICLET_MESSAGING_OK and WICLET_NORMAL share 0, so a status of 0 reads as neither alert nor
   * error.
   */
  public static final int WICLET_INSTALLED                      = 1;
  public static final int WICLET_MESSAGING_ALERT                = 2;
  public static final int WICLET_MESSAGING_ERROR                = 3;
  public static final int WICLET_BACKEND_ALERT                  = 4;
  public static final int WICLET_BACKEND_ERROR                  = 5;
  public static final int WICLET_QUARANTINED                    = 6;
  public static final int WICLET_QUARANTINED_ON_DEVICE          = 7;
  public static final int WICLET_SUSPENDED                      = 8;
  public static final int WICLET_ALERT                          = 9;
  public static final int WICLET_ERROR                          = 10; 
  public static final int WICLET_DEVICE_ALERT                   = 11;
  public static final int WICLET_PROBLEM                        = 12;
  public static final int WICLET_OLD_VERSION_INSTALLED          = 13;
  public static final int WICLET_LATER_VERSION_INSTALLED        = 14; 
  public static final int WICLET_NOT_INSTALLED                  = 15; 
  public static final int WICLET_UPGRADE_AVAILABLE              = 16;
    
  /**
   * Numbering continues on from the status group, so the values 17 to 36 collide with no status
   * code; these codes must also stay distinct from one another.
   */
  public static final int DEVICE_LOW_MEMORY                     = 17;
  public static final int DEVICE_WITH_POLICY                    = 18;  
  public static final int DEVICE_WITH_RE                        = 19;  
  public static final int DEVICE_WITH_OLD_VERSION_RE            = 20;  
  public static final int DEVICE_WITH_NEW_VERSION_RE            = 21;
  public static final int DEVICE_ONLINE                         = 22;
  public static final int DEVICE_OFFLINE                        = 23;
  public static final int DEVICE_PIN                            = 24;
  public static final int DEVICE_REGISTERED                     = 25;

  public static final int WICLET_URI                            = 26;  
  public static final int WICLET_ID                             = 27;  
  public static final int WICLET_MESSAGING_PROBLEM              = 28;  
  public static final int WICLET_BACKEND_PROBLEM                = 29;  
  
  public static final int WICLET_WITH_ACTIVE_SUBSCRIPTION       = 30;  
  public static final int DEVICE_WITH_CONN_SERVICE              = 31;  
  public static final int WICLET_NAME                           = 32;  
  public static final int FROM_FILE                             = 33;
  public static final int DEVICE_WITHOUT_POLICY                 = 34;
  public static final int PENDING_DELETION                      = 35;
  public static final int BROWSER_PUSH_APP_INSTALLED            = 36;
  
  /**
   * -1 lies outside every group, so it cannot be mistaken for a real code.
   */
  public static final int ALL                                   = -1;

}
