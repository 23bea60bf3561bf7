/*
 * Wraps a zip archive and decides how to treat it. If the archive holds an entry whose name starts
 * with "bundle/" or "bundle\", that entry's data becomes the bundle and the outer archive is kept
 * as the package. Otherwise the archive itself is the bundle and no package is kept. The
 * constructor scans the archive once to make this choice. Each later lookup reopens the stored
 * bytes with a fresh ZipInputStream and walks the entries from the start, so lookups share no
 * stream state and can run in any order. Names are compared after dropping one leading backslash,
 * turning backslashes into slashes and ignoring case.
 */
package net.rim.wica.ag.services.provisioning;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A Bundle is created from a package. If the package contains an entry under
 * "bundle/" (or "bundle\"), the content of that entry is the bundle and the
 * package is kept as well; otherwise the package itself is the bundle.
 * 
 */
public class Bundle
{
    private static final String BUNDLE_FS = "bundle/";
    private static final String BUNDLE_BS = "bundle\\";
    /**
     * Null exactly when no nested bundle entry was found; package lookups then return null or
     * false.
     */
    private final byte[] _package; // NULL, or the outer package if it
    // contains a nested bundle
    private final byte[] _bundle; // Either the package itself or nested bundle

    public Bundle(final byte[] pakage) throws BundleException
    {
        // Null input is rejected here as a BundleException wrapping IllegalArgumentException,
        // before any stream is opened.
        if (pakage == null)
        {
            throw new BundleException(new IllegalArgumentException());
        }

        try
        {
            final byte[] nestedBundle = getNestedBundle(pakage);
            // A null result means no entry passed isBundle, so the input itself serves as the
            // bundle.
            if (nestedBundle == null)
            {
                _package = null;
                _bundle = pakage;
            }
            else
            {
                _package = pakage;
                _bundle = nestedBundle;
            }
        }
        catch (IOException e)
        {
            throw new BundleException(e);
        }
    }

    // return the requested file from bundle
    public byte[] getBundleEntry(final String entryName)
            throws BundleException
    {
        return getEntryContent(_bundle, entryName);
    }

    // return the requested file from package (if package exists)
    public byte[] getPackageEntry(final String entryName)
            throws BundleException
    {
        // When _package is null, getEntryContent skips the scan and this returns null, exactly as
        // for a missing entry.
        return getEntryContent(_package, entryName);
    }

    public boolean containsBundleEntry(final String entryName)
            throws BundleException
    {
        return containsEntry(_bundle, entryName);
    }

    public boolean containsPackageEntry(final String entryName)
            throws BundleException
    {
        // Returns false whenever no outer package is held.
        return containsEntry(_package, entryName);
    }

    public byte[] getBundleBytes()
    {
        // The stored array is returned without copying, so a caller writing into it changes what
        // later lookups read.
        return _bundle;
    }

    public byte[] getPackageBytes()
    {
        // Null when the input had no nested bundle entry.
        return _package;
    }

    private byte[] getNestedBundle(final byte[] pakage) throws IOException
    {
        byte[] nestedBundle = null;

        final ByteArrayInputStream bais = new ByteArrayInputStream(pakage);
        final ZipInputStream zis = new ZipInputStream(bais);

        // Only the first entry whose name passes isBundle is used; later matches are never read.
        for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis
                .getNextEntry())
        {
            final String entryName = getEntryName(entry);
            if (isBundle(entryName))
            {
                // The entry's data must be read while the stream sits on this entry, before
                // getNextEntry would move past it.
                nestedBundle = getEntryContent(zis);
                break;
            }
        }

        return nestedBundle;
    }

    private boolean isBundle(final String entryName)
    {
        // The prefix test is case-sensitive and runs on the name after getEntryName drops one
        // leading backslash, so "\bundle\app.zip" matches but "Bundle/app.zip" does not.
        return entryName.startsWith(BUNDLE_FS)
                || entryName.startsWith(BUNDLE_BS);
    }

    private String getEntryName(final ZipEntry entry)
    {
        String entryName = entry.getName();
        // A null entry name becomes empty so the callers can call string methods on it without a
        // null check.
        if (entryName == null)
        {
            entryName = "";
        }
        else if (entryName.startsWith("\\") && entryName.length() > 0)
        {
            entryName = entryName.substring(1);
        }

        return entryName;
    }

    private boolean containsEntry(final byte[] from, final String entryName)
            throws BundleException
    {
        boolean found = false;

        if (from != null && entryName != null)
        {
            try
            {
                final ByteArrayInputStream bais = new ByteArrayInputStream(
                        from);
                final ZipInputStream zis = new ZipInputStream(bais);

                // Both sides are normalized the same way: a request for "res\app.xml" and an entry
                // stored as "\RES\App.xml" become "res/app.xml" and "RES/App.xml", which match
                // under equalsIgnoreCase.
                final String normalizedName = entryName.replace('\\', '/');
                ZipEntry entry = zis.getNextEntry();

                // The loop ends at the first match, so duplicate entry names make no difference to
                // the result.
                while (entry != null && !found)
                {
                    final String name = getEntryName(entry);
                    final String normalizedJarName = name.replace('\\', '/');

                    if (normalizedJarName.equalsIgnoreCase(normalizedName))
                    {
                        found = true;
                    }

                    entry = zis.getNextEntry();
                }
            }
            catch (IOException e)
            {
                throw new BundleException(e);
            }
        }

        return found;
    }

    private byte[] getEntryContent(final byte[] from, final String entryName)
            throws BundleException
    {
        byte[] entryContent = null;

        if (from != null && entryName != null)
        {
            try
            {
                final ByteArrayInputStream bais = new ByteArrayInputStream(
                        from);
                final ZipInputStream zis = new ZipInputStream(bais);

                final String normalizedName = entryName.replace('\\', '/');
                ZipEntry entry = zis.getNextEntry();

                // A zero-length matching entry still yields a non-null empty array, so the loop
                // stops at the first match and any duplicate after it is ignored.
                while (entry != null && entryContent == null)
                {
                    final String name = getEntryName(entry);
                    final String normalizedJarName = name.replace('\\', '/');

                    if (normalizedJarName.equalsIgnoreCase(normalizedName))
                    {
                        // Reads the matching entry's data before getNextEntry advances the stream
                        // past it.
                        entryContent = getEntryContent(zis);
                    }

                    entry = zis.getNextEntry();
                }
            }
            catch (IOException e)
            {
                throw new BundleException(e);
            }
        }

        return entryContent;
    }

    private byte[] getEntryContent(final ZipInputStream from)
            throws IOException
    {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        final byte[] buffer = new byte[1024];

        // ZipInputStream.read returns -1 at the end of the current entry, not of the whole
        // archive, so this copies exactly one entry's uncompressed data in 1024-byte chunks.
        int bytesRead = from.read(buffer);
        while (bytesRead != -1)
        {
            baos.write(buffer, 0, bytesRead);
            bytesRead = from.read(buffer);
        }

        return baos.toByteArray();
    }

}
