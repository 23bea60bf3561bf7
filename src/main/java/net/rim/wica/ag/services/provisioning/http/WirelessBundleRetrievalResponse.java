/*
 * Result of a bundle lookup, pairing a status with optional bytes. The content-bearing constructor
 * always labels the body as a Java archive. The status-only constructor leaves content and content
 * type null, which the listener reads as "send no body".
 */
package net.rim.wica.ag.services.provisioning.http;

public class WirelessBundleRetrievalResponse {

    private byte[] _content;

    private String _contentType;

    private WirelessBundleRetrievalStatus _status;

    public WirelessBundleRetrievalResponse(byte[] content, WirelessBundleRetrievalStatus status) {
        _content = content;
        _contentType = "application/java-archive";
        _status = status;
    }

    public WirelessBundleRetrievalResponse(WirelessBundleRetrievalStatus status) {
        _status = status;
    }

    public byte[] getContent() {
        return _content;
    }

    public String getContentType() {
        return _contentType;
    }

    public WirelessBundleRetrievalStatus getStatus() {
        return _status;
    }
}
