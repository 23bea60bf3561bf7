package net.rim.wica.ag.base.file;

//
// File transfer authentication exception.
//
public class FileTransferAuthenticationException extends FileTransferException
{
}
