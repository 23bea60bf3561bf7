/*
 * A fixed set of outcome constants. Each pairs an internal id and description with the HTTP status
 * code and reason phrase that the listener writes back. The private constructor means only these
 * instances exist, so every handler result maps directly onto one status line.
 */
package net.rim.wica.ag.application.repository.webdav;

/**
 * WebDavStatus provides indication of success or failure resulting from an
 * operation requested by a client of the Web-Enabler Shared Repository.
 * 
 */
public class WebDavStatus
{
    public static WebDavStatus OK = new WebDavStatus(0, "Ok", 200, "Ok");
    public static WebDavStatus CREATED = new WebDavStatus(2, "Created", 201, "Created");
    /**
     * Deletion reports 204 No Content rather than 200, because the reply carries no body.
     */
    public static WebDavStatus DELETED = new WebDavStatus(3, "Deleted", 204, "No Content");
    public static WebDavStatus NOT_FOUND = new WebDavStatus(4, "NotFound", 404, "Not Found");
    public static WebDavStatus INVALID_REQUEST = new WebDavStatus(5, "InvalidRequest", 400, "Bad Request");
    public static WebDavStatus METHOD_NOT_ALLOWED = new WebDavStatus(4, "MethodNotAllowed", 405, "Method Not Allowed");
    public static WebDavStatus INTERNAL_ERROR = new WebDavStatus(5, "InternalError", 500, "Internal Error");
    
    private int _id;
    private String _description;
    private int _httpStatusCode;
    private String _httpStatusDescription;
    
    private WebDavStatus(int id, String description, int httpStatusCode, String httpStatusDescription)
    {
        _id = id;
        _description = description;
        _httpStatusCode = httpStatusCode;
        _httpStatusDescription = httpStatusDescription;
    }

    public int getId()
    {
        return _id;
    }
    
    public String getDescription()
    {
        return _description;
    }
    
    public int getHttpStatusCode()
    {
        return _httpStatusCode;
    }
    
    public String getHttpStatusDescription()
    {
        return _httpStatusDescription;
    }
}
