/*
 * Stand-in for the outside SLIP library's engine factory (net.rim.protocol.slip), which can't be
 * had: builds a SlipEngine keyed by the shared secret, using the named JCA provider.
 */
package net.rim.protocol.slip;

/**
 * Creates SLIP engines.
 */
public final class SlipEngineFactory
{
    private SlipEngineFactory()
    {
    }

    /**
     * @param secret the secret shared by client and server
     * @param provider name of the registered JCA provider that does the HMAC and AES work
     * @return an engine for one handshake (client) or for answering requests (server)
     * @throws SlipException the secret is empty or the provider is missing or lacks an algorithm
     */
    public static SlipEngine createSlipEngine( byte[] secret, String provider )
        throws SlipException
    {
        return new SlipEngine( secret, provider );
    }
}
