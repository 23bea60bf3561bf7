/*
 * Callback pair signalling success with ack, or failure with a cause through nack.
 */
package net.rim.wica.ag.services.connector;

public interface Acknowledgable {
    public void ack();

    public void nack(Throwable th);
}
