/*
 * Plain holder pairing a _pin string with a long _hash, with only getters and setters.
 */
package net.rim.wica.ag.services.connector.browserPush;

public class BrowserPushDeviceDetail
{

    private String _pin;
    private long _hash;

    public String getPin()
    {
        return _pin;
    }

    public void setPin(final String pin)
    {
        this._pin = pin;
    }

    public long getHash()
    {
        return _hash;
    }

    public void setHash(final long hash)
    {
        this._hash = hash;
    }

}
