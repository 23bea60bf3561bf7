/*
 * Fixed set of push outcomes, each pairing an id and a description with the HTTP status code and
 * reason phrase that PushListener writes back. The constructor is private, so only these six
 * constants exist. Statuses can therefore be compared by reference, as PushHandler and
 * PushListener only ever pass these instances.
 */
package net.rim.wica.ag.services.connector.push;

/**
 * This class encapsulates a push or broadcast request result.
 */
public class PushStatus {
    public static final PushStatus OK =
            new PushStatus( 0, "OK", 200, "OK" );
    public static final PushStatus DESTINATION_NOT_FOUND =
            new PushStatus( 1, "Destination not found", 404, "Not Found" );
    public static final PushStatus MALFORMED =
            new PushStatus( 2, "Malformed", 400, "Invalid Request" );
    public static final PushStatus NOT_AVAILABLE =
            new PushStatus( 3, "Not Available", 503, "Service Unavailable" );
    public static final PushStatus INTERNAL_ERROR =
            new PushStatus( 4, "Internal Error", 500, "Internal Server Error" );
    public static final PushStatus BLOCKED_REJECTED =
            new PushStatus( 5, "Blocked Rejected", 403, "Forbidden" );

    /**
     * Ids run from 0 to 5 and are separate from the HTTP code.
     */
    private int _id;
    private String _description;
    /**
     * Sent as the HTTP response status; for example, DESTINATION_NOT_FOUND carries 404.
     */
    private int _httpStatusCode;
    private String _httpStatusDescription;

    private PushStatus( int id, String description, int httpStatusCode, String httpStatusDescription ) {
        _id = id;
        _description = description;
        _httpStatusCode = httpStatusCode;
        _httpStatusDescription = httpStatusDescription;
    }

    public int getId() {
        return _id;
    }

    public String getDescription() {
        return _description;
    }

    public int getHttpStatusCode() {
        return _httpStatusCode;
    }

    public String getHttpStatusDescription() {
        return _httpStatusDescription;
    }

}
