/*
 * Describes a push from a server application to the gateway: the destination and push proxy
 * addresses, the initiator's credentials, the device port, and the payload with its content type
 * and extra headers. For confirmed delivery, the receiver finishes by calling ack on success or
 * nack with the cause on failure.
 */
package net.rim.wica.ag.base.pap;

import java.util.Map;

/**
 * The PAP push message interface.
 *
 * This interface should be used to push information between
 * a server application and the Application Gateway.
 * The information can be sent unconfirmed or confirmed;
 * in the later case a acknowledgement is required by the
 * server application.
 *
 */

public interface PapPushMessage
{
   public String getDestinationAddress();

   public String getPushProxyAddress();

   public String getPushInitiatorUsername();

   public String getPushInitiatorPassword();

   public int getDevicePort();

   public String getPayloadContentType();

   public Map<String, String> getHeaders();

   public byte[] getPayload();

   /**
    * @return how long, in milliseconds, the transport waits for the push's delivery
    *   notification before it nacks the push with ExpiredPushException
    */
   public long getPapTimeToLive();

   /**
    * Server application should call this function for confirmed push notifications
    * and once the processing of the push message has completed.
    */
   public void ack();

   /**
    * Server application should call this function for confirmed push notifications
    * if errors were encountered during processing of the push message.
    * @param throwable
    *   indicates the reason for the negative acknowledgement
    */
   public void nack(Throwable throwable);
}
