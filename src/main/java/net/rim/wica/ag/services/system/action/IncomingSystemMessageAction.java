/*
 * Base class for actions built from messages a device sent. It guarantees a non-null device id,
 * which subclasses read through getDeviceId.
 */
package net.rim.wica.ag.services.system.action;

/**
 * Abstract base class for system messaging actions execution
 * executed on received messages.
 */
public abstract class IncomingSystemMessageAction
  implements SystemMessageAction {

  private long _deviceId;

  protected IncomingSystemMessageAction( Long deviceId )
    throws InvalidSystemMessageActionException {
    
    // The check runs before the unboxing below, which would otherwise throw NullPointerException
    // for a null id.
    if ( deviceId == null ) {
      throw new InvalidSystemMessageActionException();
    }
    
    _deviceId = deviceId;
  }
  
  public long getDeviceId() {
    return _deviceId;
  }
}
