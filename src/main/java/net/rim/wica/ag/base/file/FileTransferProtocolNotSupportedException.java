/*
 * Signals that a URL's protocol has no supported retrieval path.
 */
package net.rim.wica.ag.base.file;

//
// Protocol not supported exception.
//
public class FileTransferProtocolNotSupportedException extends FileTransferException
{
    public FileTransferProtocolNotSupportedException( String protocolName )
    {
        super();
    }
}
