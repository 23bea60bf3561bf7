/*
 * Splits a bundle location of the form path/name-version-locale.jar into application URI, name,
 * version and locale, or derives the name from a given application URI. Both constructors end with
 * the same check and throw BundleUriException if any part is null or empty, so every instance
 * holds four non-empty strings. toString joins the parts back with hyphens and an uppercase ".JAR"
 * suffix.
 */
package net.rim.wica.ag.services.provisioning;

/**
 * A utility class that parses a bundle URI of the form
 * &lt;applicationUri&gt;-&lt;version&gt;-&lt;locale&gt;.JAR into its parts.
 * 
 */
public class BundleUri
{
    private static final String JAR_EXT = ".JAR"; //$NON-NLS-1$

    private String _applicationUri;
    private String _applicationVersion;
    private String _applicationLocale;
    private String _applicationName;

    public BundleUri(final String bundleUri) throws BundleUriException
    {
        // We insist upon a bundle URI that has the standard form.
        if (bundleUri != null)
        {
            // Only the last path segment is parsed; the earlier segments survive only as part of
            // the application URI.
            final String[] bundleUriParts = bundleUri.split("/"); //$NON-NLS-1$
            if (bundleUriParts != null && bundleUriParts.length > 0)
            {
                final String bundleUriLastPart = bundleUriParts[bundleUriParts.length - 1];

                // The extension test is case-insensitive, so ".jar" is accepted, though toString
                // always writes ".JAR".
                if (bundleUriLastPart != null
                        && bundleUriLastPart.toUpperCase().endsWith(JAR_EXT))
                {
                    final int extensionIndex = bundleUriLastPart.length()
                            - JAR_EXT.length();
                    // The split uses the last two hyphens before the extension, so hyphens inside
                    // the name survive: "my-app-1.0-en.jar" gives name "my-app", version "1.0" and
                    // locale "en".
                    final int secondDelimIndex = bundleUriLastPart.lastIndexOf(
                            '-', extensionIndex - 1);
                    final int firstDelimIndex = bundleUriLastPart.lastIndexOf(
                            '-', secondDelimIndex - 1);

                    // Requiring firstDelimIndex above zero keeps the name non-empty. With only one
                    // hyphen, firstDelimIndex is -1 and parsing is skipped, leaving the fields
                    // null for the check below.
                    if (firstDelimIndex > 0 && secondDelimIndex >= 0)
                    {
                        _applicationName = bundleUriLastPart.substring(0,
                                firstDelimIndex);
                        _applicationVersion = bundleUriLastPart.substring(
                                firstDelimIndex + 1, secondDelimIndex);
                        _applicationLocale = bundleUriLastPart
                                .substring(secondDelimIndex + 1, extensionIndex);

                        // The URI ends at the first split hyphen, measured within the whole
                        // string. For "apps/myapp-1.0-en.jar" the segment length is 16 and
                        // firstDelimIndex is 5, so the end is 21 - 16 + 5 = 10, giving
                        // "apps/myapp".
                        final int uriEndIndex = bundleUri.length()
                                - bundleUriLastPart.length() + firstDelimIndex;
                        _applicationUri = bundleUri.substring(0, uriEndIndex);
                    }
                }
            }
        }

        // Also reached when the input was null or lacked the .jar form, because the fields then
        // remain null.
        if (_applicationUri == null || _applicationUri.length() == 0
                || _applicationVersion == null
                || _applicationVersion.length() == 0
                || _applicationLocale == null
                || _applicationLocale.length() == 0
                || _applicationName == null || _applicationName.length() == 0)
        {
            throw new BundleUriException();
        }
    }

    public BundleUri(final String applicationUri,
            final String applicationVersion, final String applicationLocale)
            throws BundleUriException
    {
        _applicationUri = applicationUri;
        _applicationVersion = applicationVersion;
        _applicationLocale = applicationLocale;
        if (applicationUri != null)
        {
            // The name is the last path segment, so "apps/myapp" gives "myapp". A URI of only
            // slashes splits to an empty array, which leaves the name null so the check below
            // throws.
            final String[] applicationUriParts = _applicationUri.split("/"); //$NON-NLS-1$
            if (applicationUriParts != null && applicationUriParts.length > 0)
            {
                final String applicationUriLastPart = applicationUriParts[applicationUriParts.length - 1];
                _applicationName = applicationUriLastPart;
            }
        }
        if (_applicationUri == null || _applicationUri.length() == 0
                || _applicationVersion == null
                || _applicationVersion.length() == 0
                || _applicationLocale == null
                || _applicationLocale.length() == 0
                || _applicationName == null || _applicationName.length() == 0)
        {
            throw new BundleUriException();
        }
    }

    /*
     * If by bundle uri you mean that part of application uri which leads to the
     * application, we should use method getApplicationUri().
     */
    public String getApplicationUri()
    {
        return _applicationUri;
    }

    public String getApplicationVersion()
    {
        return _applicationVersion;
    }

    public String getApplicationLocale()
    {
        return _applicationLocale;
    }

    public String getApplicationName()
    {
        return _applicationName;
    }

    @Override
    public String toString()
    {
        // Rebuilds the string form, so an instance parsed from "apps/myapp-1.0-en.jar" prints as
        // "apps/myapp-1.0-en.JAR".
        final StringBuffer buffer = new StringBuffer();
        buffer.append(_applicationUri);
        buffer.append('-');
        buffer.append(_applicationVersion);
        buffer.append('-');
        buffer.append(_applicationLocale);
        buffer.append(JAR_EXT);

        return buffer.toString();
    }

}
