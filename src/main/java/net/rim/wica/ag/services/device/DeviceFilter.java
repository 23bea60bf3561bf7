/*
 * Decides whether a remote peer may talk to the gateway by asking the connection services
 * configuration whether the peer's textual IP address is allowed. One eager instance is shared by
 * callers such as the compact listener. It holds no state, so every call does a fresh lookup.
 */
package net.rim.wica.ag.services.device;

import java.net.InetAddress;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.cs.CSConfigService;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;

import org.apache.commons.logging.Log;

/**
 * A helper class for controlling access to the AG. Device access is controlled
 * by connection services permissions as configured by administrators.
 */
public class DeviceFilter
{
  private static final DeviceFilter INSTANCE = new DeviceFilter();
  private static final Log LOGGER            = LogFactory.getLog(DeviceFilter.class);

  public static DeviceFilter getInstance()
  {
    return INSTANCE;
  }

  private DeviceFilter()
  {
  }

  /**
   * Returns true iff the device who's address this is should be rejected.
   * 
   * @param remoteAddress
   *          The address of a device of which the AG's rejection status is
   *          being checked.
   * @return true iff the device should be rejected by the AG.
   */
  public boolean reject(final InetAddress remoteAddress)
  {
    // Starts as rejected, so any failure while creating the config service or doing the lookup
    // leaves the peer refused rather than admitted.
    boolean reject = true;
    try
    {
      final CSConfigService csService = CSConfigServiceFactory.createCSConfigService();
      final String remoteAddr = remoteAddress.getHostAddress();
      reject = !csService.isCSAllowed(remoteAddr);
    }
    catch(Exception e)
    {
      // Errors are logged with the peer's host name and then swallowed, so the caller only ever
      // sees true.
      final LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.DEVICE_FILTER_NAME, ErrorCode.DEVICE_FILTER_INTERNAL_ERROR);
      logMsg.addException(e);
      logMsg.addParm(ErrorCode.PARM_HOST, remoteAddress.getHostName());
      LOGGER.error(logMsg, e);
    }
    return reject;
  }
}
