/*
 * Helpers for the paths of entries in application packages.
 */
package net.rim.wica.packaging;

public final class PackageUtilities
{
    private PackageUtilities()
    {
    }

    /**
     * Returns the path part of a jar URI: what follows "!/" in "jar:file:/app.jar!/resources/a.xsd",
     * or what follows the scheme in a relative URI such as "jar:resources/a.xsd".
     */
    public static String extractPathFromURI(String uri)
    {
        String path = uri;
        String prefix = PackageConstants.URI_SCHEME + ":";
        if (path.startsWith(prefix)) path = path.substring(prefix.length());
        int entry = path.indexOf("!/");
        if (entry >= 0) path = path.substring(entry + 2);
        while (path.startsWith("/")) path = path.substring(1);
        return path;
    }

    /**
     * Builds the path of a resource entry with the given separator.
     *
     * @param path the resource path, with '/' or '\' between its parts
     * @param separator the separator of the result
     * @param directory a directory to put the resource in; null for none
     */
    public static String constructResourcePath(String path, char separator, String directory)
    {
        String result = path.replace('\\', separator).replace('/', separator);
        if (directory != null && directory.length() > 0)
        {
            result = directory.replace('\\', separator).replace('/', separator) + separator + result;
        }
        return result;
    }
}
