/*
 * Builds the gateway's internal message objects from raw device bytes and from internal requests,
 * and allocates their message IDs. Incoming bytes pass through the secure-message factory, which
 * unwraps and verifies them, and then through the transport factory, which hands the decoded
 * message to a handler for its transport version (V1 to V3). All static factories, the ID
 * sequencer and MessageUtil are set up once by handleStart, so every static create method depends
 * on the service having been started first. Outgoing messages get a version-specific transport
 * body chosen by device ID, then copy the addressing and mapping from the internal message.
 */
package net.rim.wica.ag.services.message;

import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.id.IDFactory;
import net.rim.wica.ag.base.id.IDRealm;
import net.rim.wica.ag.base.id.IDSequencer;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.message.v1.MessageFromDeviceBundle_TM1;
import net.rim.wica.ag.services.message.v1.MessageToDevice_TM1;
import net.rim.wica.ag.services.message.v2.MessageFromDeviceBundle_TM2;
import net.rim.wica.ag.services.message.v2.MessageToDevice_TM2;
import net.rim.wica.ag.services.message.v3.MessageFromDeviceBundle_TM3;
import net.rim.wica.ag.services.message.v3.MessageToDevice_TM3;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.transport.UnsupportedVersionException;
import net.rim.wica.transport.VersionProviderException;
import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.TransportMessageFactory;
import net.rim.wica.transport.message.TransportMessageHandler;
import net.rim.wica.transport.message.TransportMessageV1;
import net.rim.wica.transport.message.TransportMessageV2;
import net.rim.wica.transport.message.TransportMessageV3;
import net.rim.wica.transport.security.SecureMessageException;
import net.rim.wica.transport.security.SecureMessageFactory;
import net.rim.wica.transport.security.SecureMessageHandler;
import net.rim.wica.transport.security.SecureMessageV1;

import org.apache.commons.logging.Log;

/**
 *  Factory to create object-instances that support the Wica "message" schema.
 */
public class MessageFactory extends AbstractManagedService {
  /**
   * Both error constants alias the same error code, so a wrong bundle count and a decode failure
   * cannot be told apart by code alone.
   */
  private static final ErrorCode MESSAGE_CREATE_ERROR = ErrorCode.MESSAGE_MALFORMED_COMPACT_MSG;
  private static final ErrorCode UNEXPECTED_BUNDLE = ErrorCode.MESSAGE_MALFORMED_COMPACT_MSG;

  private static final Log LOGGER = LogFactory.getLog(MessageFactory.class);

  /**
   * Stays null until initialize runs; assignMessageID dereferences it, so IDs can be issued only
   * after the service has started.
   */
  private static IDSequencer _idGenerator;

  /**
   * Start-once guard: commit(false, true) atomically flips it, so only the first call to
   * initialize does the setup.
   */
  private static SynchronizedBoolean INITIALIZED = new SynchronizedBoolean(false);
  
  private static TransportMessageFactory _transportFactory;
  private static SecureMessageFactory _transportSecurity;

  /**
   * Created eagerly, but its static fields are filled only when the managed lifecycle calls
   * handleStart on this instance.
   */
  private static MessageFactory _instance = new MessageFactory();

  public static MessageFactory getInstance() {
    return _instance;
  }

  private static void initialize() {
    // A second start, even after a stop, finds the flag already true and keeps the existing
    // factories and sequencer.
    if (INITIALIZED.commit(false, true)) {
      _idGenerator = IDFactory.getInstance().createSequenceID(IDRealm.MESSAGE);

      SecurityServiceFactory securityMgr = SecurityServiceFactory.getInstance();
      // Each factory receives its own version provider instance from the security service.
      _transportFactory = new TransportMessageFactory(securityMgr.createVersionProvider());
      _transportSecurity = new SecureMessageFactory( securityMgr.createVersionProvider(),
                                                     securityMgr.createKeyProvider(),
                                                     securityMgr.createSecurityProvider(),
                                                     securityMgr.createSequenceProvider() );
      MessageUtil.initialize();
    }
  }
  
  public static TransportMessageFactory createTransportMessageFactory() {
    // Returns null if handleStart has not yet run.
    return _transportFactory;
  }
  
  public static SecureMessageFactory createTransportSecurityFactory() {
    return _transportSecurity;
  }

  protected void handleStart() throws AGException {
    initialize();
  }

  protected void handleStop() throws AGException {
    // Nothing to do here.
  }

  protected String getServiceName() {
    return "MessageFactory";
  }

  /**
   * Receives the decoded transport message and wraps it in the outgoing adapter for its version;
   * _msg stays null until one handleMessage overload has run.
   */
  static class MessageToDeviceFactory extends TransportMessageHandler {
    private TransportMessageToDevice  _msg;

    public void handleMessage(TransportMessageV1 tm) throws UnsupportedVersionException {
      _msg = new MessageToDevice_TM1(tm);
    }    

    public void handleMessage(TransportMessageV2 tm) throws UnsupportedVersionException {
      _msg = new MessageToDevice_TM2(tm);
    }    

    public void handleMessage(TransportMessageV3 tm) throws UnsupportedVersionException {
      _msg = new MessageToDevice_TM3(tm);
    }    

    public TransportMessageToDevice getMessageToDevice() throws MessageException {
      return _msg;
    }
  }

  /**
   * Same dispatch as MessageToDeviceFactory, but for incoming data, which it wraps in a bundle
   * that may hold several device messages.
   */
  static class MessageFromDeviceFactory extends TransportMessageHandler {
    private MessageFromDeviceBundle _msg;

    public void handleMessage(TransportMessageV1 tm) throws UnsupportedVersionException {
      _msg = new MessageFromDeviceBundle_TM1(tm);
    }    

    public void handleMessage(TransportMessageV2 tm) throws UnsupportedVersionException {
      _msg = new MessageFromDeviceBundle_TM2(tm);
    }    

    public void handleMessage(TransportMessageV3 tm) throws UnsupportedVersionException {
      _msg = new MessageFromDeviceBundle_TM3(tm);
    }    

    /**
     * Splitting into individual messages happens here, on demand, not when the transport message
     * is handled.
     */
    public TransportMessageFromDevice[] getMessageFromDevice() throws MessageException {
      return _msg.debundle();
    }
  }
  
  /**
   * Keeps the secure envelope so that the sender ID can be read without verification, while the
   * payload is released only after verification.
   */
  static class MessageFromDeviceSecurityHandler extends SecureMessageHandler {
    private SecureMessageV1 _message;
  
    public void handleMessage(SecureMessageV1 message) throws UnsupportedVersionException {
      _message = message;
    }
    
    public long getSenderId() throws SecureMessageException {
      return _message.getSenderId();
    }
    
    public byte[] getPlainPayload() throws SecureMessageException {
      // Verification runs before the payload is read, so a message that fails verification throws
      // rather than return its bytes.
      _message.verifySecurity();
      return _message.getPayload();
    }    
  }
  
  /**
   * Reads only the sender ID from the secure envelope and skips security verification, unlike
   * createMessageFromDevice.
   */
  public static long lookupDeviceID( byte[] payload ) throws MessageException {
    // Work on a copy so the caller's buffer is left untouched.
    byte[] payloadCopy = new byte[ payload.length];
    System.arraycopy(payload, 0, payloadCopy, 0, payload.length);
    
	MessageFromDeviceSecurityHandler securityHandler = new MessageFromDeviceSecurityHandler();
	
	try {
      // Unchecked dispatch exceptions are not caught here; only secure-message and version errors
      // are rewrapped as MessageException.
      _transportSecurity.handleSecureMessage(payloadCopy, securityHandler);
      return securityHandler.getSenderId();
	} catch (SecureMessageException e) {
      throw new MessageException(MESSAGE_CREATE_ERROR, e);
	} catch (UnsupportedVersionException e) {
      throw new MessageException(MESSAGE_CREATE_ERROR, e);
	}	
  }
  
  /**
   * Full inbound path: unwrap and verify the secure envelope, decode the plain transport message,
   * split its bundle, and turn each part into an internal message that carries a fresh ID and the
   * gateway's internal wiclet ID.
   */
  public static MessageFromDevice[] createMessageFromDevice( byte[] payload ) throws MessageException {
    TransportMessageFromDevice[] result;

    try {
      MessageFromDeviceSecurityHandler securityHandler = new MessageFromDeviceSecurityHandler();
      _transportSecurity.handleSecureMessage(payload, securityHandler);
      
      byte[] plainPayload = securityHandler.getPlainPayload();
  
      MessageFromDeviceFactory msgFactory = new MessageFromDeviceFactory();
      // The transport factory receives the verified plain payload, never the secured bytes passed
      // in.
      _transportFactory.handleMessage(plainPayload, msgFactory);
      result = msgFactory.getMessageFromDevice();
    }
    catch (SecureMessageException e) {
      throw new MessageException( MESSAGE_CREATE_ERROR, e );
    }
    catch (TransportMessageException e) {
    	throw new MessageException(MESSAGE_CREATE_ERROR, e);
    }
    catch (UnsupportedVersionException e) {
      throw new MessageException( MESSAGE_CREATE_ERROR, e );
    }
    // The result[0] lookups below need at least one debundled message, and this check is active
    // only when assertions are enabled.
    assert result.length > 0;
    
    LifecycleService wicletService = LifecycleServiceFactory.createLifecycleService();
    
    // The address carried by the device holds the external wiclet ID, which is valid only together
    // with the device ID, so both are passed to the lifecycle lookup.
    long wicletExternalID = result[0].getDeviceAddress().getWiclet();
    long deviceID = result[0].getDeviceAddress().getDevice();
    
    long internalWicletID;
    try {
      internalWicletID = wicletService.getWicletIDByExternalWicletID( deviceID, wicletExternalID );
    }
    catch (WicletNotFoundException e) {
      throw new MessageException( MESSAGE_CREATE_ERROR, e );
    }
    catch (LifecycleException e) {
      throw new MessageException( MESSAGE_CREATE_ERROR, e );
    }
    
    // Every message in one bundle is given the first message's device and internal wiclet ID, so a
    // bundle is treated as coming from a single device and wiclet.
    MessageFromDevice[] mmfd = new MessageFromDevice[result.length];
    
    int msgCount = result.length;
    for (int i = 0; i < msgCount; i++) {
      mmfd[i] = new MessageFromDevice(result[i]);
    
      assignMessageID(mmfd[i]);
      // Messages from the device are requests; the fault messages built below are responses.
      mmfd[i].setType(Message.WICLET_MESSAGE_REQUEST);
      mmfd[i].setDeviceAddress(new DeviceAddress(deviceID, internalWicletID));
      
      // Has to follow setDeviceAddress, because loadMapping looks up the mapping by the internal
      // wiclet ID that was just set.
      mmfd[i].loadMapping();
    }

    return mmfd;
  }

  /**
   * Decodes an already plain transport payload with no security step, as written by
   * MessageFromDevice.serialize, and requires it to hold exactly one message; a bundle of 0 or 2
   * throws MessageException.
   */
  public static TransportMessageFromDevice createTransportMessageFromDevice( byte[] payload ) throws MessageException {
    TransportMessageFromDevice[] bundle;
    
    try {
      MessageFromDeviceFactory msgFactory = new MessageFromDeviceFactory();
      _transportFactory.handleMessage(payload, msgFactory);
      
      bundle = msgFactory.getMessageFromDevice();
    }
    catch (TransportMessageException e) {
    	throw new MessageException(MESSAGE_CREATE_ERROR, e);
    }
    catch (UnsupportedVersionException e) {
      throw new MessageException( MESSAGE_CREATE_ERROR, e );
    }
    
    if (bundle.length != 1) {
      throw new MessageException( UNEXPECTED_BUNDLE );
    }
    return bundle[0];
  }

  /**
   * Rebuilds an outgoing transport message from its plain payload, as written by
   * MessageToDevice.serialize, with no security step.
   */
  public static TransportMessageToDevice createTransportMessageToDevice( byte[] payload ) throws MessageException {
    try {
      MessageToDeviceFactory msgFactory = new MessageToDeviceFactory();
      _transportFactory.handleMessage(payload, msgFactory);

      return msgFactory.getMessageToDevice();
    }
    catch (TransportMessageException e) {
    	throw new MessageException(MESSAGE_CREATE_ERROR, e);
    }
    catch (UnsupportedVersionException e) {
      throw new MessageException(MESSAGE_CREATE_ERROR, e);
    }
  }
  
  /**
   * The transport version is chosen from the device ID alone, so the handler returns an empty
   * outgoing body of the version that device uses, which then receives the internal message's ID,
   * type, address, keep-last criteria and mapping.
   */
  private static MessageToDevice createMessageToDevice( Message im ) throws MessageException {
    MessageToDeviceFactory msgFactory = new MessageToDeviceFactory();
    
    try {
      _transportFactory.handleMessage(im.getDeviceAddress().getDevice(), msgFactory);
    }
    catch (UnsupportedVersionException e) {
      throw new MessageException( MESSAGE_CREATE_ERROR, e );
    }
    catch (VersionProviderException e) {
      throw new MessageException( MESSAGE_CREATE_ERROR, e );      
    }
    
    MessageToDevice mtd = new MessageToDevice(msgFactory.getMessageToDevice());

    mtd.setMessageID(im.getMessageID());
    mtd.setType(im.getType());
    mtd.setDeviceAddress(im.getDeviceAddress());
    mtd.setKeepLastCriteria(im.getKeepLastCriteria());
    // MessageToDevice.setMapping also writes the mapping's response code and background/keep-last
    // flags into the transport body.
    mtd.setMapping(im.getMapping());

    return mtd;
  }

  public static MessageToDevice createMessageToDevice(InternalMessage im) throws MessageException {
    MessageToDevice result = createMessageToDevice((Message)im);

    // Runs after setMapping has written the mapping's response code, so the internal message's own
    // code replaces it.
    result.setMessageCode(im.getMessageCode());
    
    return result;
  }

  /**
   * Copy constructor only: unlike the OperationMapping overload, no new message ID is assigned.
   */
  public static InternalMessage createInternalMessage(InternalMessage im) {
    return new InternalMessage(im);
  }

  public static InternalMessage createInternalMessage(OperationMapping opMap) {
    InternalMessage result = new InternalMessage(opMap);

    assignMessageID(result);

    return result;
  }

  /**
   * Builds a new response-type fault message with a fresh ID, addressed to the same device and
   * mapping as the failed message and carrying the error.
   */
  public static InternalMessage createWicletFaultMessage(DeviceMessage failedMsg, ErrorMessage error) {
    InternalMessage faultMsg = createInternalMessage(failedMsg.getMapping());

    faultMsg.setDeviceAddress(failedMsg.getDeviceAddress());
    faultMsg.setFaultMessage(error);
    faultMsg.setType(Message.WICLET_MESSAGE_RESPONSE);

    return faultMsg;
  }

  public static InternalMessage createWicletFaultMessage(InternalMessage failedMsg, ErrorMessage error) {
    InternalMessage faultMsg = createInternalMessage(failedMsg.getMapping());

    faultMsg.setDeviceAddress(failedMsg.getDeviceAddress());
    faultMsg.setFaultMessage(error);
    faultMsg.setType(Message.WICLET_MESSAGE_RESPONSE);

    return faultMsg;
  }

  /**
   * A sequencer failure is logged as fatal and rethrown as an unchecked exception, so the create
   * methods need not declare AGException.
   */
  private static void assignMessageID(Message msg) {
    try {
      msg.setMessageID(_idGenerator.next());
    } catch (AGException e) {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.MESSAGE_SERVICE_NAME,
          ErrorCode.MESSAGE_ASSIGN_ID_ERROR);
      LOGGER.fatal(logMsg, e);
      throw new RuntimeException(e);
    }
  }  

}
