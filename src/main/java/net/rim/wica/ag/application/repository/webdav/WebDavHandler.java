/*
 * Turns WebDAV request URIs into repository file paths and then reads, creates or deletes through
 * the repository File type. Each outcome is reported as a WebDavStatus or WebDavResponse. Every
 * public method first runs the URI through uriSpecToFileUri, and a null result returns
 * INVALID_REQUEST (400) without touching the repository. A RepositoryFileAccessException is logged
 * by a helper for that operation, with the file path attached, and then mapped to INTERNAL_ERROR
 * (500). The handler keeps no per-request state, so one instance can serve every request.
 */
package net.rim.wica.ag.application.repository.webdav;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import net.rim.wica.ag.application.repository.File;
import net.rim.wica.ag.application.repository.RepositoryFileAccessException;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WebDavHandler provides a simple implementation for processing requests from a
 * client of the Web-Enabler Shared Repository. Access to the
 * underlying File system is provided through the {@link File}.
 * 
 */
public class WebDavHandler
{
    //
    // ===========================================================================
    // Private Constants
    // ===========================================================================
    //
    private static final String WEB_DAV_PREFIX = "/webdav";
    
    private static final Log LOGGER = LogFactory.getLog(WebDavHandler.class);

    //
    // ===========================================================================
    // Public Methods
    // ===========================================================================
    //

    /**
     * Retrieves a file from the repository.
     * 
     * @param uriSpec the URI specification
     * 
     * @return a WebDavResponse containing the file content and appropriate HTTP header information
     */
    public WebDavResponse getFile(String uriSpec)
    {
        WebDavResponse response;

        // A null here means the URI could not be parsed, lacked the /webdav prefix, or held a '..'
        // segment.
        String fileUri = uriSpecToFileUri(uriSpec);
        if (fileUri == null) {
            response = new WebDavResponse(WebDavStatus.INVALID_REQUEST);
        }
        else {
            
            try {
                File file = new File(fileUri);
                // A missing file yields NOT_FOUND with no content. The listener takes null content
                // as the signal to write no body or file headers.
                if (file.exists()) {
                    byte[] content = file.getContent();
                    String contentType = file.getContentType();
                    // The creation date fills the response's last-modified slot, so this is the
                    // time clients receive as Last-Modified.
                    Date creationDate = file.getCreationDate();
                    String contentHash = file.getContentHash();
                    
                    response = new WebDavResponse(content, contentType, creationDate, 
                        contentHash, WebDavStatus.OK);
                }
                else {
                    response = new WebDavResponse(WebDavStatus.NOT_FOUND);
                }
            }
            catch (RepositoryFileAccessException e) {
                logGetFileError(fileUri, e);
                response = new WebDavResponse(WebDavStatus.INTERNAL_ERROR);
            }
        }

        return response;
    }
    
    /**
     * Creates a directory in the repository.
     * 
     * @param uriSpec the URI specification of the directory to be created
     * 
     * @return a WebDavStatus indicating the status of the operation
     */
    public WebDavStatus createFile(String uriSpec)
    {
        // Delegates with null content and a null content type, so the status mapping is exactly
        // that of the three-argument overload.
        return createFile(uriSpec, null, null);
    }

    /**
     * Creates a new file in the repository. 
     * 
     * @param uriSpec the URI specification of the desired file or directory
     * @param content the byte array of data to be stored into the file
     * @param contentType the content type (MIME) of the file
     * 
     * @return a WebDavStatus indicating the status of the operation
     */
    public WebDavStatus createFile(String uriSpec, byte[] content, String contentType)
    {
        WebDavStatus status;

        String fileUri = uriSpecToFileUri(uriSpec);
        if (fileUri == null) {
            status = WebDavStatus.INVALID_REQUEST;
        }
        else {
            
            try {
                File file = new File(fileUri);
                file.setContent(content);
                file.setContentType(contentType);
                // save() reports whether the path was new: true maps to CREATED (201), and false
                // maps to OK (200).
                boolean newFile = file.save();
                
                status = newFile ? WebDavStatus.CREATED : WebDavStatus.OK;
            }
            catch (RepositoryFileAccessException e) {
                logCreateFileError(fileUri, e);
                status = WebDavStatus.INTERNAL_ERROR;
            }
        }

        return status;
    }

    /**
     * Deletes a file in the repository.
     * 
     * @param uriSpec the URI specification of the file to delete
     * 
     * @return a WebDavStatus indicating the status of the operation
     */
    public WebDavStatus deleteFile(String uriSpec)
    {
        WebDavStatus status;

        String fileUri = uriSpecToFileUri(uriSpec);
        
        if (fileUri == null) {
            status = WebDavStatus.INVALID_REQUEST;
        }
        else {
            try {
                // Any return from delete without an exception is reported as DELETED, which the
                // listener sends as 204 No Content.
                File.delete(fileUri);
                status = WebDavStatus.DELETED;
            }
            catch (RepositoryFileAccessException e) {
                logRemoveFileError(fileUri, e);
                status = WebDavStatus.INTERNAL_ERROR;
            }
        }

        return status;
    }

    //
    // ===========================================================================
    // Private Methods
    // ===========================================================================
    //
    
    /**
     * Converts a URI specification (e.g. a reference to the file in the repository) to
     * a file URI.
     * 
     * @param uriSpec the URI specification to be converted
     * 
     * @return the file URI or null if the specification cannot be converted
     */
    private String uriSpecToFileUri(String uriSpec)
    {
        // Null is the rejection value on every failure path below, including a null uriSpec and a
        // URISyntaxException.
        String fileUri = null;
        
        if (uriSpec != null) {
            try {
                URI uri = new URI(uriSpec);
                
                // getPath returns the decoded path, so percent-encoded characters are decoded
                // before the '..' check. Example: '/webdav/apps/a.xml/' starts with the prefix and
                // has more after it, giving '/apps/a.xml/', then '/apps/a.xml' once the trailing
                // slash is stripped.
                String uriPath = uri.getPath();
                // A path of exactly '/webdav' fails the length test and is rejected, because no
                // file path would remain after the prefix.
                if (uriPath.startsWith(WEB_DAV_PREFIX) && uriPath.length() > WEB_DAV_PREFIX.length()) {
                    fileUri = uriPath.substring(WEB_DAV_PREFIX.length());
                    
                    // Strip any trailing '/' characters
                    while (fileUri.length() > 1 && fileUri.endsWith("/")) {
                        // Each pass drops one trailing slash. The length > 1 guard keeps a lone
                        // '/', so '/webdav/' maps to '/' rather than to an empty string.
                        fileUri = fileUri.substring(0, fileUri.length() - 1);
                    }
                    
                    // A path with a '..' segment is refused outright rather than normalized. For
                    // example '/a/../b' is rejected, while '/a..b' is kept because '..' is only
                    // part of a segment.
                    if (containsParentSegment(fileUri)) {
                        fileUri = null;
                    }
                }
            }
            catch (URISyntaxException e) {}
        }
        
        return fileUri;
    }
    
    /**
     * Determines whether a path contains a ".." segment.
     * 
     * @param path the path to examine
     * 
     * @return true if any segment of the path is ".."
     */
    private static boolean containsParentSegment(String path)
    {
        // The pattern splits on both forward slash and backslash. '/a/../b' yields '', 'a', '..',
        // 'b' and matches, and the same path written with backslashes matches too.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }
    
    private void logGetFileError(String fileUri, RepositoryFileAccessException e) 
    {
        // The three log helpers differ only in error code. Each attaches the file path and the
        // exception and logs at warn level; nothing is rethrown, because the caller turns the
        // failure into a 500 status.
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.REPOSITORY_NAME, 
            ErrorCode.REPOSITORY_GET_FILE_ERROR);
        
        logMsg.addParm(ErrorCode.PARM_URI, fileUri);
        logMsg.addException(e);
        LOGGER.warn(logMsg, e);
    }

    private void logCreateFileError(String fileUri, RepositoryFileAccessException e) 
    {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.REPOSITORY_NAME, 
            ErrorCode.REPOSITORY_CREATE_FILE_ERROR);
        
        logMsg.addParm(ErrorCode.PARM_URI, fileUri);
        logMsg.addException(e);
        LOGGER.warn(logMsg, e);
    }

    private void logRemoveFileError(String fileUri, RepositoryFileAccessException e) 
    {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.REPOSITORY_NAME, 
            ErrorCode.REPOSITORY_REMOVE_FILE_ERROR);
        
        logMsg.addParm(ErrorCode.PARM_URI, fileUri);
        logMsg.addException(e);
        LOGGER.warn(logMsg, e);
    }
}
