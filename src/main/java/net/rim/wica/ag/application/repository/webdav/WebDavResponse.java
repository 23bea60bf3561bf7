/*
 * Holds a GET result on its way from WebDavHandler to WebDavListener: the file bytes, MIME type,
 * timestamp, content hash and outcome status. The status-only constructor leaves every other field
 * null. The listener uses null content to decide that no body or file headers are written.
 */
package net.rim.wica.ag.application.repository.webdav;

import java.util.Date;

/**
 * The WebDavResponse is returned to a client of the Web-Enabler Shared Repository.
 * 
 */
public class WebDavResponse
{
    //
    // ===========================================================================
    // Private Variables
    // ===========================================================================
    //
    private byte[] _content;
    private String _contentType;
    /**
     * Filled by the handler from the file's creation date; sent as Last-Modified only when it is
     * non-null.
     */
    private Date _lastModified;
    /**
     * Becomes the value inside the weak ETag header written by the listener.
     */
    private String _contentHash;
    private WebDavStatus _status;
    
    //
    // ===========================================================================
    // Constructors
    // ===========================================================================
    //
    
    /**
     * Creates a WebDavResponse.
     * 
     * @param content the file content
     * @param contentType the content type descriptor (i.e. MIME type)
     * @param lastModified the last date and time the file was modified
     * @param contentHash a hash of the file content
     * @param status an indication of success or failure
     */
    public WebDavResponse(byte[] content, String contentType, Date lastModified, 
        String contentHash, WebDavStatus status)
    {
        _content = content;
        _contentType = contentType;
        _lastModified = lastModified;
        _contentHash = contentHash;
        _status = status;
    }
    
    /**
     * Creates a WebDavResponse with a null content.
     * 
     * @param status an indication of success or failure
     */
    public WebDavResponse(WebDavStatus status)
    {
        // Content, type, date and hash all stay null; the handler uses this for NOT_FOUND,
        // INVALID_REQUEST and INTERNAL_ERROR results.
        _status = status;
    }
    
    //
    // ===========================================================================
    // Public Methods
    // ===========================================================================
    //
    
    public byte[] getContent()
    {
        return _content;
    }
    
    public String getContentType()
    {
        return _contentType;
    }
    
    public Date getLastModified()
    {
        return _lastModified;
    }
    
    public String getContentHash()
    {
        return _contentHash;
    }
    
    public WebDavStatus getStatus()
    {
        return _status;
    }
}
