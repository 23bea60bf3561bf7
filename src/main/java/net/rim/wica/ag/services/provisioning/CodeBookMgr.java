/*
 * Loads codebook files from a directory into a shared map and uses them to encode XML input
 * through WBXMLBuilder. A single instance is created when the class loads. Because the map starts
 * empty, init must run before encode can find anything. Codebooks are keyed by file name including
 * the ".cb" extension, while encode takes the name without it and appends the extension itself.
 */
package net.rim.wica.ag.services.provisioning;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.rim.protocol.http.content.transcoder.vnd.rim.xml.CodeBook;
import net.rim.protocol.http.content.transcoder.vnd.rim.xml.CodebookBuilder;
import net.rim.protocol.http.content.transcoder.vnd.rim.xml.WBXMLBuilder;

import org.xml.sax.SAXException;

/**
 * Singleton for managing codebooks
 * 
 */
public class CodeBookMgr
{
    private static final String CODEBOOKS_DIR = "codebooks"; //$NON-NLS-1$
    public static final String CODEBOOK_EXT = ".cb"; //$NON-NLS-1$

    /**
     * Keyed by file name, such as "forms.cb". A later init that loads a file with the same name
     * replaces the earlier entry.
     */
    private Map<String, CodebookBuilder> _codebooks = new HashMap<String, CodebookBuilder>();

    /**
     * Returns the singleton instance of CodeBookMgr
     */
    public static CodeBookMgr getInstance()
    {
        return INSTANCE;
    }

    /**
     * Creates a new CodeBookMgr (singleton)
     */
    private CodeBookMgr()
    {
    }

    // ----------------------------------------------------------------------
    // PUBLIC API
    // ----------------------------------------------------------------------

    /**
     * Should be invoked by the Service that holds a reference to this instance
     * of CodeBookMgr
     */
    public synchronized void init(final String codebooksDirectoryFullPath)
    {
        // listFiles returns null when the path is not a readable directory; init then returns
        // without loading anything or reporting an error.
        final File cbDirectory = new File(codebooksDirectoryFullPath);

        final File[] cbFiles = cbDirectory
                .listFiles(new CodeBookFilenameFilter());
        if (cbFiles == null)
        {
            return;
        }

        for (File cbFile : cbFiles)
        {
            try
            {
                // Load the code book from disk
                loadCodeBook(cbFile);
            }
            catch (final IOException ioe)
            {
                // A file that fails to load is skipped so the remaining files still load; it is
                // simply absent from the map.
                continue;
            }
        }
    }

    public byte[] encode(final String codebookName, final byte[] input)
            throws SAXException, IOException
    {
        final ByteArrayInputStream is = new ByteArrayInputStream(input);
        final ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        byte[] output = null;

        // Looking up "forms" reads the entry stored under "forms.cb".
        final CodeBook cb = _codebooks.get(codebookName + CODEBOOK_EXT);
        if (cb != null)
        {
            // Encode the provided input
            final WBXMLBuilder wbxml = new WBXMLBuilder();
            wbxml.parse(is, os, false, false, null, cb);
            output = os.toByteArray();
        }

        // Null means no codebook of that name was loaded; parse failures propagate as SAXException
        // or IOException instead.
        return output;
    }

    // ----------------------------------------------------------------------
    // PRIVATE AREA
    // ----------------------------------------------------------------------

    private void loadCodeBook(final File file) throws IOException
    {
        // Open the code book file and feed to the builder
        InputStream is = null;
        try
        {
            is = new FileInputStream(file);

            // Construct the code book
            final CodebookBuilder cb = new CodebookBuilder();
            cb.buildFromCodebook("file://" + file.getPath(), is); //$NON-NLS-1$
            // The entry is added only after building succeeds, so a failed file leaves nothing in
            // the map.
            _codebooks.put(file.getName(), cb);
        }
        finally
        {
            // The finally block closes the file even when building throws; that IOException still
            // reaches init.
            if (is != null)
            {
                is.close();
            }
        }
    }

    /**
     * File name filter accepting files having ".cb" extension.
     */
    private static class CodeBookFilenameFilter implements FilenameFilter
    {
        @Override
        public boolean accept(final File dir, final String name)
        {
            // The match is case-sensitive, so a file ending in ".CB" is not loaded.
            return name.endsWith(CODEBOOK_EXT);
        }
    }

    // The singleton instance of CodeBookMgr
    private static final CodeBookMgr INSTANCE = new CodeBookMgr();

}
