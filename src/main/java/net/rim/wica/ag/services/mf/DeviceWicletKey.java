/*
 * Immutable map key that pairs a device id with a wiclet id for the flow-control counters and
 * suspension flags.
 */
package net.rim.wica.ag.services.mf;

// ----------------------------
// Convenience class to create keys for maps
// ----------------------------

class DeviceWicletKey
{
    private long _deviceID;
    private long _wicletID;

    DeviceWicletKey( long deviceID, long wicletID )
    {
        _deviceID = deviceID;
        _wicletID = wicletID;
    }

    /**
     * Hashes the text form of the two ids, e.g. (5, 7) gives the hash of "5_7". Equal keys always
     * build the same text, which keeps hashCode consistent with equals.
     */
    public int hashCode()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( _deviceID );
        sb.append( '_' );
        sb.append( _wicletID );
        return sb.toString().hashCode();
    }

    public boolean equals( Object obj )
    {
        if ( !( obj instanceof DeviceWicletKey ) )
        {
            return false;
        }
        else
        {
            DeviceWicletKey key = (DeviceWicletKey) obj;
            return _deviceID==key._deviceID && _wicletID==key._wicletID;
        }
    }
}
