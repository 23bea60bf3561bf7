package net.rim.wica.ag.services.lifecycle;

import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;

/**
 * Name: LifecycleUtil
 * 
 * Abstract: This class provides convenience lookups of device and wiclet
 * information by ID
 */
public class LifecycleUtil {

  // LifecycleService instance
  private static LifecycleService _devService = null;

  // ApplicationService instance
  private static ApplicationService _wicService = null;

  static {
    _devService = LifecycleServiceFactory.createLifecycleService();
    _wicService = ApplicationServiceFactory.createApplicationService();
  }

  /**
   * Devices are stored by their internal device ID in the database, this
   * returns the PIN for that device.
   * 
   * @param deviceID
   *          ID of the device stored in our database
   * @return the PIN associated with the device
   */
  public static String getDevicePIN( long deviceID ) {
    String pin = "Invalid device (ID: " + deviceID + ")";
    try {
      pin = _devService.getDevicePINByID( deviceID );
    } catch ( Throwable e ) {
      // swallow it
    }
    return pin;
  }

  /**
   * Wiclets are stored by their ID in the database, this returns the wiclet
   * name common to all of the instances of that wiclet installed on various
   * devices.
   * 
   * @param wicletID
   *          our internal Wiclet ID
   * @return String described above
   */
  public static String getWicletName( long wicletID ) {
    String name = "Invalid application (ID: " + wicletID + ")";
    try {
      Wiclet wiclet = _wicService.getWiclet( wicletID );
      name = wiclet.getWicletName();
    } catch ( Throwable e ) {
      // swallow it
    }
    return name;
  }

  /**
   * Wiclets are stored by their ID in the database, this returns the display
   * name of that wiclet.
   * 
   * @param wicletID
   *          our internal Wiclet ID
   * @return String described above
   */
  public static String getWicletDisplayName( long wicletID ) {
    String name = "Invalid application (ID: " + wicletID + ")";
    try {
      Wiclet wiclet = _wicService.getWiclet( wicletID );
      name = wiclet.getDisplayName();
    } catch ( Throwable e ) {
      // swallow it
    }
    return name;
  }

  /**
   * Wiclets are stored by their ID in the database, this returns the wiclet URI
   * common to all of the instances of that wiclet installed on various devices
   * 
   * @param wicletID
   *          our internal Wiclet ID
   * @return String described above
   */
  public static String getWicletURI( long wicletID ) {
    String uri = "Invalid application (ID: " + wicletID + ")";
    try {
      Wiclet wiclet = _wicService.getWiclet( wicletID );
      uri = wiclet.getWicletURI();
    } catch ( Throwable e ) {
      // swallow it
    }
    return uri;
  }
}
