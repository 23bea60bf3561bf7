/*
 * Checked exception for failed file transfers, optionally wrapping the underlying cause.
 */
package net.rim.wica.ag.base.file;

//
// General file transfer exception.
//
public class FileTransferException extends Exception
{
    public FileTransferException()
    {
        super();
    }

    public FileTransferException( Throwable e )
    {
        super( e );
    }
}
