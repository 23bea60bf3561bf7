/*
 * Value pair of device id and wiclet id identifying a connector's counterpart, with equality and
 * hashing on both ids.
 */
package net.rim.wica.ag.services.connector;

public class ServerPrincipal {

    private long _deviceId;

    private long _wicletId;

    public ServerPrincipal(long deviceId, long wicletId) {
        _deviceId = deviceId;
        _wicletId = wicletId;
    }

    public long getDeviceId() {
        return _deviceId;
    }

    public long getWicletId() {
        return _wicletId;
    }    

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o != null && (o instanceof ServerPrincipal)) {
            ServerPrincipal oServerprPrincipal = (ServerPrincipal) o;
            equal = _deviceId == oServerprPrincipal._deviceId &&
                _wicletId == oServerprPrincipal._wicletId;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        int mod = 1073741823; //max int / 2 
        // Each remainder lies strictly between -mod and mod, so their sum fits in an int; for
        // example deviceId 1073741824 and wicletId 5 give 1 + 5 = 6. Negative ids yield negative
        // hashes.
        return (int) (_deviceId % mod + _wicletId % mod);
    }
}
