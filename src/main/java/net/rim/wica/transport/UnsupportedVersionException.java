package net.rim.wica.transport;

/**
 * Thrown when a requested version is not supported.
 */
public class UnsupportedVersionException extends Exception
{   
}
