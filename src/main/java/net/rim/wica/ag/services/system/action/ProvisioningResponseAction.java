/*
 * Builds the outgoing provisioning response for one device: the constructor resolves the wiclet
 * named by a wireless bundle reference, and execute hands the action itself to a
 * ProvisioningResponseHandler together with the device id. The public getters merge two sources:
 * wiclet metadata (URI, version, locale, vendor, external id) and bundle data (URL, hash, hash
 * type, signers). The wiclet lookup therefore has to succeed before an instance exists.
 */
package net.rim.wica.ag.services.system.action;

import java.util.Set;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.connector.system.InvalidSystemMessageException;
import net.rim.wica.ag.services.connector.system.ProvisioningResponseHandler;
import net.rim.wica.ag.services.connector.system.SystemMessagePushHandler;
import net.rim.wica.ag.services.provisioning.WirelessBundleReference;
import net.rim.wica.ag.services.security.pki.Signer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProvisioningResponseAction extends OutgoingSystemMessageAction
{
  private static Log _logger = LogFactory.getLog(ProvisioningResponseAction.class);

  private long                    _deviceId;
  private WirelessBundleReference _wbReference;
  private Wiclet                  _wiclet;

  public ProvisioningResponseAction(long deviceId, WirelessBundleReference wbReference)
      throws InvalidSystemMessageException
  {
    _deviceId = deviceId;
    _wbReference = wbReference;
    // Any failure during the lookup is rethrown as InvalidSystemMessageException, so construction
    // fails instead of leaving an action whose wiclet-backed getters were never prepared. This
    // includes the NullPointerException from a null wbReference.
    try
    {
      ApplicationService appService = ApplicationServiceFactory.createApplicationService();
      _wiclet = appService.getWiclet(wbReference.getWicletId());
    }
    catch (Exception ex)
    {
      throw new InvalidSystemMessageException("Provisioing Response", ex);
    }
  }

  public void execute()
  {
    SystemMessagePushHandler handler = new ProvisioningResponseHandler();
    // Push failures are logged and swallowed, so the caller of execute gets no signal that the
    // response was not sent.
    try
    {
      handler.push(_deviceId, this);
    }
    catch (InvalidSystemMessageException e)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Provisioning Response");
      logMsg.addException(e);
      _logger.error(logMsg, e);

    }
  }

  public String getWicletURI()
  {
    return _wiclet.getWicletURI();
  }

  public String getWicletVersion()
  {
    return _wiclet.getWicletVersion();
  }

  public String getLocale()
  {
    return _wiclet.getLocale();
  }

  public String getVendor()
  {
    return _wiclet.getVendor();
  }

  /**
   * Reads the external id from the looked-up wiclet rather than the id held in the bundle
   * reference that was used for the lookup.
   */
  public long getWicletId()
  {
    return _wiclet.getExternalWicletID();
  }

  public String getWirelessBundleUrl()
  {
    return _wbReference.getWirelessBundleUrl();
  }

  public byte[] getHash()
  {
    return _wbReference.getHash();
  }

  public String getHashType()
  {
    return _wbReference.getHashType();
  }

  public Set<Signer> getSigners()
  {
    return _wbReference.getSigners();
  }

}
