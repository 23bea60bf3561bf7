/*
 * Collects one or more version 1 outgoing device messages into a single transport message and
 * turns it into secured bytes for one device. The constructor seeds the bundle with a base
 * message. bundle() merges further MessageToDevice_TM1 messages into the transport bundle and
 * records them in a parallel list. getTransportBytes() writes the sender and wiclet IDs into the
 * bundle header, serializes it and secures it through a SecurityHandler callback. bundle() updates
 * the list and the transport bundle only after the transport merge succeeds, so a failed call
 * leaves both as they were.
 */
package net.rim.wica.ag.services.message.v1;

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
import net.rim.wica.transport.message.TransportMessageV1;
import net.rim.wica.transport.security.SecureMessageException;
import net.rim.wica.transport.security.SecureMessageFactory;
import net.rim.wica.transport.security.SecureMessageHandler;
import net.rim.wica.transport.security.SecureMessageV1;

/**
 * Implementation of a {@link MessageToDeviceBundle} for
 * a protocol version 1 {@link TransportMessageV1} message instance.
 * <p>
 * This class is NOT thread safe.
 */
public class MessageToDeviceBundle_TM1 implements MessageToDeviceBundle
{
  // These are the "stock" error codes that can be thrown from
  // the methods of this class.

  private static final ErrorCode BUNDLE_ERROR =
    ErrorCode.MESSAGE_MALFORMED_COMPACT_MSG;
  /**
   * Both codes are the same ErrorCode, so a DeviceMessageException from bundle() and one from
   * getTransportBytes() can only be told apart by the wrapped cause.
   */
  private static final ErrorCode SERIALIZE_ERROR =
    ErrorCode.MESSAGE_MALFORMED_COMPACT_MSG;


  // The list of bundled messages, contained in this bundle.

  private LinkedList _bundle;

  // The transport layer message instance that represents the bundle. This
  // is initialized with the first message in the bundle list

  private TransportMessageV1    _transportBundle;

  // The address of the device to send the message bundle to.

  private DeviceAddress  _deviceAddr;

  // The security mode for this bundle. See the SecureMessageHandler interface
  // definitions for a list of possible mode values

  private int _securityMode;

  /**
   * Creates an instance of this class based on a transport protocol
   * version 1 message (used as the first message in the bundle list).
   */

  public MessageToDeviceBundle_TM1(MessageToDevice_TM1 base,
                                   DeviceAddress       address,
                                   int                 securityMode)
  {
    // This is the base message's own transport message object, not a copy. Until bundle() replaces
    // it, header changes made through this bundle (flow control, sender and wiclet IDs) land on
    // the base message itself.
    _transportBundle = base.getTransportMessage();
    _deviceAddr    = address;
    _securityMode  = securityMode;

    // The base message is always the first list element, so getBundleSize() is never below 1.
    _bundle = new LinkedList();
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

    // An empty list returns at once and leaves the bundle untouched; no transport call is made.
    if (msgCount == 0)
    {
      return;
    }

    // Slot 0 holds the current transport bundle and the new messages follow, e.g. two messages in
    // msgList give an array of three. On a second call, slot 0 is the bundle already merged by the
    // first call.
    int bundleMsgCount = msgCount + 1;
    TransportMessageV1[] tranportMsgs =
      new TransportMessageV1[bundleMsgCount];
    tranportMsgs[0] = _transportBundle;

    Iterator msgIter = msgList.iterator();

    try
    {
      // The loop runs exactly msgList.size() times, so the iterator is read once per element.
      for (int i=1; i<bundleMsgCount; i++)
      {
        // An element that is not a MessageToDevice_TM1 fails the cast, and the exception is
        // wrapped before any field has changed.
        tranportMsgs[i] = ((MessageToDevice_TM1) msgIter.next()).getTransportMessage();
      }
    }
    catch  (java.lang.ClassCastException e)
    {
      throw new DeviceMessageException(BUNDLE_ERROR, e);
    }

    try
    {
      // The transport bundle is replaced by the merged result only if the transport layer accepts
      // the array; on TransportMessageException the old bundle is kept.
      _transportBundle = _transportBundle.bundle(tranportMsgs);
    }
    catch (TransportMessageException e)
    {
      throw new DeviceMessageException(BUNDLE_ERROR, e);
    }

    // This runs last, so the list grows only after the transport merge succeeded, which keeps the
    // list and the transport bundle in step.
    _bundle.addAll(msgList);
  }

  /**
   * Returns a Java Collection containing each {@link MessageToDevice}
   * object in this bundle. The returned list is immutable
   */

  public List getBundle()
  {
    // The wrapper is a read-only view of the live list, so messages added by later bundle() calls
    // show through it.
    return Collections.unmodifiableList(_bundle);
  }

  /**
   * Returns the number of bundled messages, contained in
   * this bundle.
   */

  public int getBundleSize()
  {
    // Counts the base message plus every added message, e.g. a base plus one bundle() call with
    // two messages gives 3.
    return _bundle.size();
  }

  /**
   * Sets my version 1 transport headers flow control (have more) flag to
   * <code>haveMore</code>
   */

  public void setFlowControlHaveMore(boolean haveMore)
  {
    // Acts on whatever transport message _transportBundle refers to at the time of the call;
    // bundle() replaces that reference.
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
    // The IDs are written into the bundle header before serialize() runs below, so they are part
    // of the secured bytes; each call overwrites the previous values.
    _transportBundle.getCommonHeader().setWicletId(wicletID);

    SecureMessageFactory factory =
      MessageFactory.createTransportSecurityFactory();

    // A fresh handler is created on every call, so a secure message from an earlier call is never
    // reused.
    SecurityHandler handler = new SecurityHandler();

    try
    {
      // Get the ID of my local server, and secure the serialized
      // bundle for delivery.

      AdminService adminService = AdminServiceFactory.createAdminService();
      // The local server ID and the target device travel with the serialized bytes, and the
      // factory passes the resulting SecureMessageV1 to the handler through handleMessage.
      long                  serverId     = adminService.getID();

      factory.handleUnsecureMessage(_transportBundle.serialize(),
                                    serverId,
                                    _deviceAddr.getDevice(),
                                    handler);

      // Reads the message that handleUnsecureMessage handed to the handler, so it must follow that
      // call; the security mode chosen at construction is applied here.
      return handler.getSecurePayload(_securityMode);
    }
    catch (UnsupportedVersionException e)
    {
      // Each of the four checked failures is wrapped with the same SERIALIZE_ERROR code and keeps
      // the original exception as its cause.
      throw new DeviceMessageException(SERIALIZE_ERROR, e);
    }
    catch (SecureMessageException e)
    {
      throw new DeviceMessageException(SERIALIZE_ERROR, e);
    }
    catch (AGException e)
    {
      throw new DeviceMessageException(SERIALIZE_ERROR, e);
    }
    catch (VersionProviderException e)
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
     * Set by handleMessage and read by getSecurePayload; each handler instance has its own.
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
      // secure() is applied to the stored message before its payload is read, so the returned
      // bytes reflect securityMode.
      _secureMsg.secure(securityMode);
      return _secureMsg.getPayload();
    }
  }
}
