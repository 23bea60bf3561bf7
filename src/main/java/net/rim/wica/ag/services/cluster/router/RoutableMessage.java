package net.rim.wica.ag.services.cluster.router;

import java.io.Serializable;

/**
 * An abstraction for a message that will be routed and delivered to the
 * <code>Node</code> that owns the device.
 */
public interface RoutableMessage extends Serializable {

  /**
   * Deliver the message.
   * 
   * @return The result of the delivery.
   */
  public byte[] deliver();

  /**
   * Complete routing of the <code>RoutableMessage</code>. When a
   * <code>RoutableMessage</code> is delivered, the result of the delivery is
   * returned to the <code>RoutableMessage</code>, which then completes the
   * delivery.
   * 
   * @param result
   */
  public void complete(byte[] result);

  /**
   * Get the device id of the Device associated with the message.
   */
  public long getDeviceID();

  /**
   * Serialize the contents of the class.
   * 
   * @return A <code>byte[]</code> that represents the state of the class.
   */
  public byte[] serialize() throws RoutableMessageSerializationException;

  /**
   * Deserialize the class from a specified <code>byte[]</code>
   */
  public void deserialize(byte[] plain)
      throws RoutableMessageSerializationException;

  /**
   * Determine if this is a message forwarded from another
   * <code>Node</code>.
   * 
   * @return true if a forwarded message.
   */
  public boolean isForwarded();

}
