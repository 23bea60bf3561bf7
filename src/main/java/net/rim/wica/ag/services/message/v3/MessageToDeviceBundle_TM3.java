/*
 * Collects outgoing MessageToDevice_TM3 messages for one device into a single transport bundle and
 * produces the secured bytes to send. Two views are kept in step: _bundle lists the message
 * objects, while _transportBundle is the combined TransportMessageV3 rebuilt by each bundle call.
 * getTransportBytes stamps sender and wiclet ids into the bundle header, serializes it, and passes
 * it through the transport security factory, whose handler callback captures the secure message
 * that is then secured with the chosen mode.
 */
package net.rim.wica.ag.services.message.v3;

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
import net.rim.wica.transport.message.TransportMessageV3;
import net.rim.wica.transport.security.SecureMessageException;
import net.rim.wica.transport.security.SecureMessageFactory;
import net.rim.wica.transport.security.SecureMessageHandler;
import net.rim.wica.transport.security.SecureMessageV1;

public class MessageToDeviceBundle_TM3 implements MessageToDeviceBundle
{
  private static final ErrorCode BUNDLE_ERROR
    = ErrorCode.MESSAGE_MALFORMED_COMPACT_MSG;
  private static final ErrorCode SERIALIZE_ERROR
    = ErrorCode.MESSAGE_MALFORMED_COMPACT_MSG;

  /**
   * Message objects in bundle order, starting with the base message, so it is never empty.
   */
  private LinkedList _bundle;

  /**
   * Starts as the base message's transport message and is replaced by the result of each
   * successful bundle call.
   */
  private TransportMessageV3 _transportBundle;
  private DeviceAddress _deviceAddr;
  /**
   * Handed to SecureMessageV1.secure when bytes are produced; it is not checked here.
   */
  private int _securityMode;

  public MessageToDeviceBundle_TM3(MessageToDevice_TM3 base,
                                   DeviceAddress       address,
                                   int                 securityMode)
  {
    _transportBundle = base.getTransportMessage();
    _deviceAddr = address;
    _securityMode = securityMode;
    _bundle = new LinkedList();
    _bundle.add(base);
  }

  public DeviceAddress getDeviceAddress()
  {
    return _deviceAddr;
  }

  /**
   * Bundle a list of MessageToDevice to a MessageToDeviceBundle.
   *
   * @param msgList List of MessageToDevice to be bundled. If it's empty, no
   *                change is made to the bundle.
   *
   * @throws DeviceMessageException if a message is not a MessageToDevice_TM3
   *                                or the transport messages can't be bundled
   */
  public void bundle(List msgList)
    throws DeviceMessageException
  {
    int msgCount = msgList.size();
    if (msgCount == 0) {
      return;
    }
    
    // Slot 0 holds the current bundle and the new messages follow it: with two messages in msgList
    // the array has three entries, and indices 1 and 2 are filled from the iterator.
    int bundleMsgCount = msgCount + 1;
    TransportMessageV3[] tranportMsgs
      = new TransportMessageV3[bundleMsgCount];
    tranportMsgs[0] = _transportBundle;
    Iterator msgIter = msgList.iterator();

    try {
      for (int i = 1; i < bundleMsgCount; i++) {
        // An element that is not a MessageToDevice_TM3 fails this cast before any bundling, so the
        // bundle is left unchanged.
        tranportMsgs[i] = ((MessageToDevice_TM3)msgIter.next())
          .getTransportMessage();
      }
    } catch (ClassCastException e) {
      throw new DeviceMessageException(BUNDLE_ERROR, e);
    }
    
    try {
      // The combined message is swapped in only on success; a TransportMessageException leaves
      // both _transportBundle and _bundle as they were.
      _transportBundle = _transportBundle.bundle(tranportMsgs);
    } catch (TransportMessageException e) {
      throw new DeviceMessageException(BUNDLE_ERROR, e);
    }
    
    // The object list grows only after the transport bundle succeeded, which keeps the two views
    // in step.
    _bundle.addAll(msgList);
  }

  public List getBundle()
  {
    // A read-only view over the live list, so later bundle calls show through it.
    return Collections.unmodifiableList(_bundle);
  }

  public int getBundleSize()
  {
    return _bundle.size();
  }

  public void setFlowControlHaveMore(boolean haveMore)
  {
    // Writes straight into the bundle header, so it takes effect only if set before
    // getTransportBytes serializes the bundle.
    _transportBundle.getCommonHeader().haveMore(haveMore);
  }

  public byte[] getTransportBytes(long senderID, long wicletID)
    throws DeviceMessageException
  {
    // The ids are written into the bundle header itself, so they stay on this object for any later
    // call.
    _transportBundle.getCommonHeader().setSenderId(senderID);
    _transportBundle.getCommonHeader().setWicletId(wicletID);
    SecureMessageFactory factory
      = MessageFactory.createTransportSecurityFactory();

    // the factory passes the secure message built from the serialized
    // bundle to the handler, which then secures it and hands out the payload
    SecurityHandler handler = new SecurityHandler();
    
    try {
      AdminService adminService = AdminServiceFactory.createAdminService();
      long serverId = adminService.getID();
      // handleUnsecureMessage must run before getSecurePayload, since it is what leads the handler
      // to store the secure message that getSecurePayload works on.
      factory.handleUnsecureMessage(_transportBundle.serialize(), serverId, _deviceAddr.getDevice(), handler);
      return handler.getSecurePayload(_securityMode);
    } catch (UnsupportedVersionException e) {
      // All four failure types map to the same code, keeping the cause.
      throw new DeviceMessageException(SERIALIZE_ERROR, e);
    } catch (SecureMessageException e) {
      throw new DeviceMessageException(SERIALIZE_ERROR, e);
    } catch (VersionProviderException e) {
      throw new DeviceMessageException(SERIALIZE_ERROR, e);
    } catch (AGException e) {
      throw new DeviceMessageException(SERIALIZE_ERROR, e);
    }
  }

  /**
   * Callback that only records the secure message; securing waits for getSecurePayload so the
   * caller's mode is applied there.
   */
  protected class SecurityHandler extends SecureMessageHandler
  {
    private SecureMessageV1 _secureMsg;

    public void handleMessage(SecureMessageV1 message)
      throws UnsupportedVersionException
    {
      _secureMsg = message;
    }

    public byte[] getSecurePayload(int securityMode)
      throws SecureMessageException
    {
      // Secures the stored message in place with the given mode and then reads its payload, so the
      // returned bytes are the secured form.
      _secureMsg.secure(securityMode);
      return _secureMsg.getPayload();
    }
  }
}
