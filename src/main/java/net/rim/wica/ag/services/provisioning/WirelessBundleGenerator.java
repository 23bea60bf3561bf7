/*
 * Builds a wireless bundle in memory from a verified bundle jar. It writes a fresh two-line
 * manifest, copies every entry except the server-side ones, then appends a SIGNERS.SI entry
 * listing each signer's bytes on its own line. All work happens in the constructor, so the bytes
 * exist only if construction succeeded, and the public getter just returns them. A null input, or
 * any IOException while reading or writing the archive, is wrapped in
 * WirelessBundleGenerationException.
 */
package net.rim.wica.ag.services.provisioning;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.rim.wica.ag.services.security.pki.Signer;

class WirelessBundleGenerator
{
    //********************************************************************************
    // Class Members
    //********************************************************************************

    private static final String META_DATA_FS = "META-INF/";
    /**
     * Backslash forms are checked too, so archives whose entry names use backslash separators are
     * filtered the same way.
     */
    private static final String META_DATA_BS = "META-INF\\";
    private static final String MAPPINGS_FS = "mappings/";
    private static final String MAPPINGS_BS = "mappings\\";
    private static final String MAPPINGS_DEPENDS = "mappings.depends";
    private static final String MAPPINGS_INDEX = "mappings.index";
    private static final String SERVICE_DESCRIPTOR = "service_descriptor.xml";
    private static final String DEPLOYMENT_CONFIG = "deployment-config.xml";
    private static final String MANIFEST_ENTRY = "META-INF/MANIFEST.MF";
    private static final String SIGNERS_ENTRY = "META-INF/SIGNERS.SI";

    private static final byte[] MANIFEST_VERSION = "Manifest-Version: 1.0\n".getBytes();
    private static final byte[] CREATED_BY = "Created-By: 1.4.2 (Sun Microsystems Inc.)\n".getBytes();
    private static final byte[] CR = "\n".getBytes();

    //********************************************************************************
    // Methods
    //********************************************************************************

    WirelessBundleGenerator(byte[] bundle, Set<Signer> signers)
        throws WirelessBundleGenerationException
    {
        if (bundle == null)
        {
            throw new WirelessBundleGenerationException(new IllegalArgumentException());
        }
        try
        {
            _wirelessBundle = generateWirelessBundle(bundle, signers);
        }
        catch (IOException e)
        {
            throw new WirelessBundleGenerationException(e);
        }
    }

    //********************************************************************************
    // public
    //********************************************************************************

    /**
     * Returns the wireless bundle, generated without the server-side entries
     *
     * @return a reference to the generated bundle
     */
    public byte[] generateWirelessBundle()
    {
        // Returns the array built in the constructor itself, so every call yields the same array
        // and changes to it are seen by later callers.
        return _wirelessBundle;
    }

    //********************************************************************************
    // private
    //********************************************************************************

    private byte[] generateWirelessBundle(byte[] bundle, Set<Signer> signers)
        throws IOException
    {
        // Output order is fixed: the manifest first, then the kept entries in their original
        // order, then the signer list.
        ByteArrayInputStream bais = new ByteArrayInputStream(bundle);
        ZipInputStream zis = new ZipInputStream(bais);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        ZipOutputStream zos = new ZipOutputStream(baos);

        // write a minimal manifest
        writeWirelessPackageManifest(zos);

        // Entries are re-created from their names only, so timestamps, comments and other metadata
        // of the source entries are not carried over.
        for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry())
        {
            String entryName = getEntryName(entry);
            // Dropping all META-INF entries also keeps out the source manifest. This matters
            // because ZipOutputStream rejects a second entry with the name already written for the
            // new manifest.
            if (!serverEntry(entryName))
            {
                zos.putNextEntry(new ZipEntry(entryName));
                copyEntryContent(zis, zos);
            }
        }

        writeSignersInfo(signers, zos);
        zos.flush();
        // Closing finishes the archive and writes its central directory; reading baos before this
        // would give an incomplete zip.
        zos.close();
        return baos.toByteArray();
    }

    /**
     * A null name becomes the empty string. A name starting with one backslash, such as \a.txt,
     * loses it and becomes a.txt, while a leading forward slash is kept.
     */
    private String getEntryName(ZipEntry entry)
    {
        String entryName = entry.getName();
        if (entryName == null)
        {
            entryName = "";
        }
        else if (entryName.startsWith("\\") && (entryName.length() > 0))
        {
            // remove leading separator
            entryName = entryName.substring(1);
        }
        return entryName;
    }

    /**
     * Matching is exact for the four root files and by prefix for the mappings and META-INF
     * directories, so a mappings.index inside a subfolder is kept.
     */
    private boolean serverEntry(String entryName)
    {
        // server-side entries: mapping files, service descriptor,
        // deployment config and everything under META-INF

        return MAPPINGS_DEPENDS.equals(entryName) || MAPPINGS_INDEX.equals(entryName) ||
               SERVICE_DESCRIPTOR.equals(entryName) || DEPLOYMENT_CONFIG.equals(entryName) ||
               entryName.startsWith(MAPPINGS_BS) || entryName.startsWith(MAPPINGS_FS) ||
               entryName.startsWith(META_DATA_FS) || entryName.startsWith(META_DATA_BS);
    }

    private void writeWirelessPackageManifest(ZipOutputStream to)
        throws IOException
    {
        ZipEntry manifestEntry = new ZipEntry(MANIFEST_ENTRY);
        to.putNextEntry(manifestEntry);
        to.write(MANIFEST_VERSION);
        to.write(CREATED_BY);
    }

    /**
     * The entry is always written. With a null signer set it is empty, and a signer whose bytes
     * are null contributes nothing.
     */
    private void writeSignersInfo(Set<Signer> signers, ZipOutputStream to)
        throws IOException
    {
        ZipEntry signersEntry = new ZipEntry(SIGNERS_ENTRY);
        to.putNextEntry(signersEntry);
        if (signers != null)
        {
            for (Signer signer : signers)
            {
                byte[] signerDN = signer.getSigner();
                if (signerDN != null)
                {
                    to.write(signerDN);
                    to.write(CR);
                }
            }
        }
    }

    private void copyEntryContent(ZipInputStream from, ZipOutputStream to)
        throws IOException
    {
        byte[] buffer = new byte[1024];
        // read returns -1 at the end of the current entry, not of the whole archive, so this
        // copies exactly one entry.
        for (int bytesRead = from.read(buffer); bytesRead != -1; bytesRead = from.read(buffer))
        {
            to.write(buffer, 0, bytesRead);
        }
    }

    //********************************************************************************
    // Instance Members
    //********************************************************************************

    private final byte[] _wirelessBundle;

}
