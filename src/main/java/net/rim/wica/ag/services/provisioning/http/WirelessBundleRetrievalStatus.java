/*
 * Fixed set of lookup outcomes in the typesafe-enum style: the private constructor means only
 * these five shared instances exist, and callers compare them by reference. Each carries an
 * internal id and description plus the HTTP status code and reason phrase the listener writes to
 * the response. For example, NOT_FOUND gives 404 "Not Found".
 */
package net.rim.wica.ag.services.provisioning.http;

public class WirelessBundleRetrievalStatus {
    public static WirelessBundleRetrievalStatus OK =
        new WirelessBundleRetrievalStatus(0, "Ok", 200, "Ok");

    public static WirelessBundleRetrievalStatus NOT_FOUND =
        new WirelessBundleRetrievalStatus(4, "NotFound", 404, "Not Found");

    public static WirelessBundleRetrievalStatus INVALID_REQUEST =
        new WirelessBundleRetrievalStatus(5, "InvalidRequest", 400, 
                                          "Bad Request");

    public static WirelessBundleRetrievalStatus METHOD_NOT_ALLOWED =
        new WirelessBundleRetrievalStatus(4, "MethodNotAllowed", 405, 
                                          "Method Not Allowed");
    
    public static WirelessBundleRetrievalStatus INTERNAL_ERROR =
        new WirelessBundleRetrievalStatus(5, "InternalError", 500, 
                                          "Internal Error");

    private WirelessBundleRetrievalStatus(int id, 
                                          String description, 
                                          int httpStatusCode,
                                          String httpStatusDescription) {
        _id = id;
        _description = description;
        _httpStatusCode = httpStatusCode;
        _httpStatusDescription = httpStatusDescription;
    }

    /**
     * The id is not unique: NOT_FOUND and METHOD_NOT_ALLOWED share 4, and INVALID_REQUEST and
     * INTERNAL_ERROR share 5. Use the instance, not the id, to tell statuses apart.
     */
    private int _id;
    
    public int getId() {
        return _id;
    }

    private String _description;

    public String getDescription() {
        return _description;
    }
    
    private int _httpStatusCode;
    
    public int getHttpStatusCode() {
        return _httpStatusCode;
    }
    
    private String _httpStatusDescription;
    
    public String getHttpStatusDescription() {
        return _httpStatusDescription;
    }
}
