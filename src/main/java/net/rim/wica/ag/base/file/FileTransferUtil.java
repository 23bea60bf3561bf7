/*
 * Retrieves the complete contents of a file named by a URL as a byte array, choosing by protocol
 * between an HTTP request and a read from the local file system. One shared instance owns a single
 * HTTP client. Its start and stop calls pass straight through, and a client start failure is
 * reported as an AGException. getFile handles only the http and file schemes. It maps every
 * failure, including bad URLs and unsuccessful HTTP statuses, onto the FileTransferException
 * family, so callers can tell authentication problems and unsupported protocols apart from other
 * errors.
 */
package net.rim.wica.ag.base.file;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import net.rim.firefly.http.BlockingHttpCall;
import net.rim.firefly.http.HttpClient;
import net.rim.firefly.http.HttpClientException;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.authentication.HttpCredentialsProvider;
import net.rim.firefly.http.authentication.SimpleHttpCredentialsProvider;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

//
// Utility class for file transfers.
//
public class FileTransferUtil
{
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static FileTransferUtil _instance = new FileTransferUtil();

    private HttpClient _httpClient = null;

    //------------------------------------------------------------------------------------------------------------------

    public static FileTransferUtil getInstance()
    {
        return _instance;
    }

    //------------------------------------------------------------------------------------------------------------------

    private FileTransferUtil()
    {
        // The client is built here but only started when start is called.
        _httpClient = new HttpClient();
    }

    //------------------------------------------------------------------------------------------------------------------

    public synchronized void start()
        throws AGException
    {
        try
        {
            _httpClient.start();
        }
        catch( IOException e )
        {
            throw new AGException( ErrorCode.FILE_UTIL_IO_ERROR, e );
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    public synchronized void stop()
    {
        _httpClient.stop();
    }

    //------------------------------------------------------------------------------------------------------------------

    public byte[] getFile( String target )
        throws FileTransferException
    {
        // Passes null for both the user name and the password.
        return getFile( target, null, null );
    }

    //------------------------------------------------------------------------------------------------------------------

    public byte[] getFile( String target, String username, String password )
        throws FileTransferException
    {
        try
        {
            URL targetUrl = new URL( target );
            String protocol = targetUrl.getProtocol();
    
            byte[] content;
            if( "http".equalsIgnoreCase( protocol ) )
            {
                content = getFileOverHttp( targetUrl, username, password );
            }
            else if( "file".equalsIgnoreCase( protocol ) )
            {
                content = getFileFromFileSystem( targetUrl );
            }
            else
            {
                // This subclass leaves the try block unchanged, since only MalformedURLException
                // is caught below.
                throw new FileTransferProtocolNotSupportedException( protocol );
            }
            
            return content;
        }
        catch( MalformedURLException e )
        {
            // Raised for text that is not a valid URL or that names a protocol the URL class does
            // not know, e.g. "no-scheme.txt".
            throw new FileTransferException( e );
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    private byte[] getFileOverHttp( URL target, String username, String password )
        throws FileTransferException
    {
        try
        {
            // Create the blocking HTTP call and attach the credentials.

            BlockingHttpCall call = _httpClient.createBlockingHttpCall( target );
            // Credentials are attached to every request, even when the user name and password are
            // null.
            HttpCredentialsProvider cp = new SimpleHttpCredentialsProvider( username, password );
            call.setCredentialsProvider( cp );
    
            // Issue the call and check the status code.

            HttpResponse response = call.send();
            int status = response.getStatusCode();
            // Only status 200 counts as success; any other 2xx or a redirect status falls into the
            // generic failure branch.
            if( status == 200 )
            {
                return response.getBody();
            }
            else if( status == 401 || status == 407 )
            {
                // 401 and 407 mean the server or a proxy refused the credentials, reported with
                // their own exception type so callers can react to them separately.
                throw new FileTransferAuthenticationException();
            }
            else
            {
                throw new FileTransferException();
            }
        }
        catch( HttpClientException e )
        {
            throw new FileTransferException( e );
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    private byte[] getFileFromFileSystem( URL target )
        throws FileTransferException
    {
        try
        {
            // URL.getFile gives the path part, e.g. "/tmp/a.bin" from "file:/tmp/a.bin".
            // The path is percent-decoded; a literal '+' is kept as it is.
            String fileName = URLDecoder.decode( target.getFile().replace( "+", "%2B" ), "UTF-8" );
            File file = new File( fileName );
            return FileUtil.readFile( file );
        }
        catch( IOException e )
        {
            throw new FileTransferException( e );
        }
    }
}
