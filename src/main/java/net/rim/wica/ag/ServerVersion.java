/*
 * Holds the server version string in one public static field.
 */
package net.rim.wica.ag;

/**
 * Defines the server version.
 */
public class ServerVersion
{
    public static String SERVER_VERSION = "5.0.0";
}
