/*
 * Builds a version 2 bundle: a base MessageToDevice_TM2 and any further version 2 messages are
 * merged into one TransportMessageV2, which is then addressed, serialized and secured for a single
 * device. The constructor, bundle() and getTransportBytes() share the message list and the current
 * transport bundle. bundle() changes them only after the transport merge has succeeded. Securing
 * goes through the inner SecurityHandler, which receives the secure message from the factory and
 * applies the security mode chosen at construction.
 */
package net.rim.wica.ag.services.message.v2;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.DeviceMessageException;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.message.MessageToDeviceBundle;
import net.rim.wica.transport.UnsupportedVersionException;
import net.rim.wica.transport.VersionProviderException;
import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.TransportMessageV2;
import net.rim.wica.transport.security.SecureMessageException;
import net.rim.wica.transport.security.SecureMessageFactory;
import net.rim.wica.transport.security.SecureMessageHandler;
import net.rim.wica.transport.security.SecureMessageV1;

/**
 * Implementation of a {@link MessageToDeviceBundle} for
 * a protocol version 2 {@link TransportMessageV2} message instance.
 * <p>
 * This class is NOT thread safe.
 */
public class MessageToDeviceBundle_TM2 implements MessageToDeviceBundle
{
  // These are the "stock" error codes that can be thrown from
  // the methods of this class.

  private static final ErrorCode BUNDLE_ERROR =
    ErrorCode.MESSAGE_MALFORMED_COMPACT_MSG;
  /**
   * Both constants name the same ErrorCode, so the wrapped cause is the only way to tell a
   * bundling failure from a serializing one.
   */
  private static final ErrorCode SERIALIZE_ERROR =
    ErrorCode.MESSAGE_MALFORMED_COMPACT_MSG;


  // The list of bundled messages, contained in this bundle.

  private LinkedList _bundle;

  // The transport layer message instance that represents the bundle. This
  // is initialized with the first message in the bundle list

  private TransportMessageV2    _transportBundle;

  // The address of the device to send the message bundle to.

  private DeviceAddress  _deviceAddr;

  // The security mode for this bundle. See the SecureMessageHandler interface
  // definitions for a list of possible mode values

  private int _securityMode;

  /**
   * Creates an instance of this class based on a transport protocol
   * version 2 message (used as the first message in the bundle list).
   */

  public MessageToDeviceBundle_TM2(MessageToDevice_TM2 base,
                                   DeviceAddress       address,
                                   int                 securityMode)
  {
    // This is the base message's live transport message, so header edits made before any bundle()
    // call change the base message directly.
    _transportBundle = base.getTransportMessage();
    _deviceAddr    = address;
    _securityMode  = securityMode;

    _bundle = new LinkedList();
    // The base message stays first in the list for the life of the bundle.
    _bundle.add(base);
  }

  /**
   * Returns the address of the device to send this bundle to.
   */

  public DeviceAddress getDeviceAddress()
  {
    return _deviceAddr;
  }

  /**
   * Adds OTA messages to me.
   *
   * @param msgList OTA messages to package with ourself. I will only check
   * that each is actually of the same protocol version that we represent
   *
   * @exception DeviceMessageException on failure
   */

  public void bundle(List msgList) throws DeviceMessageException
  {
    int msgCount = msgList.size();

    // Nothing is merged or recorded for an empty list.
    if (msgCount == 0)
    {
      return;
    }

    // One extra slot holds the current transport bundle at index 0. For example, three new
    // messages give an array of four, with the new messages at indexes 1 to 3.
    int bundleMsgCount = msgCount + 1;
    TransportMessageV2[] tranportMsgs =
      new TransportMessageV2[bundleMsgCount];
    tranportMsgs[0] = _transportBundle;

    Iterator msgIter = msgList.iterator();

    try
    {
      for (int i=1; i<bundleMsgCount; i++)
      {
        // A message of another class fails this cast, which is reported as BUNDLE_ERROR while both
        // fields still hold their old values.
        tranportMsgs[i] = ((MessageToDevice_TM2) msgIter.next()).getTransportMessage();
      }
    }
    catch  (java.lang.ClassCastException e)
    {
      throw new DeviceMessageException(BUNDLE_ERROR, e);
    }

    try
    {
      // The merged result replaces the current bundle only when no TransportMessageException is
      // thrown.
      _transportBundle = _transportBundle.bundle(tranportMsgs);
    }
    catch (TransportMessageException e)
    {
      throw new DeviceMessageException(BUNDLE_ERROR, e);
    }

    // Added after the merge so the list never holds messages that the transport bundle lacks.
    _bundle.addAll(msgList);
  }

  /**
   * Returns a Java Collection containing each {@link MessageToDevice}
   * object in this bundle. The returned list is immutable
   */

  public List getBundle()
  {
    // A read-only view over the live list: later additions are visible and callers cannot modify
    // it.
    return Collections.unmodifiableList(_bundle);
  }

  /**
   * Returns the number of bundled messages, contained in
   * this bundle.
   */

  public int getBundleSize()
  {
    // Includes the base message, e.g. a base plus two bundled messages gives 3.
    return _bundle.size();
  }

  /**
   * Sets my version 2 transport headers flow control (have more) flag to
   * <code>haveMore</code>
   */

  public void setFlowControlHaveMore(boolean haveMore)
  {
    // The flag goes to the header of the current _transportBundle, which bundle() reassigns.
    _transportBundle.getCommonHeader().haveMore(haveMore);
  }

  /**
   * Returns the secured bytes to be transferred over the transport.
   *
   * @param senderID ID of the sender of this message
   *
   * @param wicletID ID of the wiclet this message is destined for
   *
   * @exception DeviceMessageException on failure
   */

  public byte[] getTransportBytes(long senderID, long wicletID)
    throws DeviceMessageException
  {
    // Set the sender and wiclet IDs

    _transportBundle.getCommonHeader().setSenderId(senderID);
    // These header writes precede serialization, so the IDs end up in the secured bytes; repeated
    // calls overwrite them.
    _transportBundle.getCommonHeader().setWicletId(wicletID);

    SecureMessageFactory factory =
      MessageFactory.createTransportSecurityFactory();

    // A new handler per call keeps each secure message separate.
    SecurityHandler handler = new SecurityHandler();

    try
    {
      // Get the ID of my local server, and secure the serialized
      // bundle for delivery.

      AdminService adminService = AdminServiceFactory.createAdminService();
      long                  serverId     = adminService.getID();

      // The factory receives the serialized bundle, the local server ID and the device, and passes
      // its SecureMessageV1 to the handler's handleMessage.
      factory.handleUnsecureMessage(_transportBundle.serialize(),
                                    serverId,
                                    _deviceAddr.getDevice(),
                                    handler);

      // Depends on handleUnsecureMessage having stored a message in the handler; the constructor's
      // security mode is applied here.
      return handler.getSecurePayload(_securityMode);
    }
    catch (UnsupportedVersionException e)
    {
      // All four checked failures become DeviceMessageException with SERIALIZE_ERROR and keep the
      // original as cause.
      throw new DeviceMessageException(SERIALIZE_ERROR, e);
    }
    catch (SecureMessageException e)
    {
      throw new DeviceMessageException(SERIALIZE_ERROR, e);
    }
    catch (VersionProviderException e)
    {
      throw new DeviceMessageException(SERIALIZE_ERROR, e);
    }
    catch (AGException e)
    {
      throw new DeviceMessageException(SERIALIZE_ERROR, e);
    }
  }

  /**
   * Class used to retrieve a secure message based on our internal
   * protocol version.
   */

  protected class SecurityHandler extends SecureMessageHandler
  {

    /**
     * Holds a SecureMessageV1 even though the transport message is version 2; it is set by
     * handleMessage and read by getSecurePayload.
     */
    private SecureMessageV1 _secureMsg;

    public void handleMessage(SecureMessageV1 message)
      throws UnsupportedVersionException
    {
      _secureMsg = message;
    }

    public byte[] getSecurePayload(int securityMode)
      throws SecureMessageException
    {
      // The payload is read only after secure() has applied the mode to the stored message.
      _secureMsg.secure(securityMode);
      return _secureMsg.getPayload();
    }
  }
}
