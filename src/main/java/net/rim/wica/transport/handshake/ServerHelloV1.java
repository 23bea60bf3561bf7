package net.rim.wica.transport.handshake;

/**
 * Interface definition for the version 1 ServerHello handshake operation, which also carries the
 * server's id and certificate chain.
 */
public interface ServerHelloV1 extends ServerHello
{
    public long getServerId();

    public void setServerId(long serverId);

    public EncodedCertificate[] getServerCertificateChain();

    public void setServerCertificateChain(EncodedCertificate[] chain);
}
