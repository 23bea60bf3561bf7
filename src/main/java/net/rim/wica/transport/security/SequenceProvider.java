package net.rim.wica.transport.security;

/**
 * Gives the sequence numbers of the messages sent to a remote end, and checks those received from
 * it so that no message is accepted twice.
 */
public interface SequenceProvider
{
    /**
     * @param id the id of the remote end
     * @return the sequence number of the next message sent to it
     */
    public int next(long id) throws SequenceProviderException;

    /**
     * @param sequence the sequence number of a received message
     * @param id the id of the remote end that sent it
     * @return true if the number has not been accepted before
     */
    public boolean verify(int sequence, long id) throws SequenceProviderException;
}
