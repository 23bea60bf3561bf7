/*
 * Static helpers for deleting and listing directory trees, copying, reading and byte-comparing
 * files, and unpacking a JAR archive into a directory. Each helper opens its own streams and
 * closes them in finally blocks. Most wrap I/O failures in an AGException with the file-utility
 * error code. readFile instead lets IOException pass through to callers such as the file-transfer
 * code.
 */
package net.rim.wica.ag.base.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

//
// A static utility class for working with files.
//
public class FileUtil
{
    //------------------------------------------------------------------------------------------------------------------
    public static void recursiveDelete( File dir )
    {
        // Get the items in the directory.
        File[] items = dir.listFiles();
        if( items == null )
        {
            return;
        }

        // Delete them all.
        for( int i=0; i<items.length; i++ )
        {
            File item = items[i];
            // Subdirectories are emptied before being deleted because File.delete removes only
            // empty directories; dir itself stays in place and only its contents go.
            if( item.isDirectory() )
            {
                recursiveDelete( items[i] );
                item.delete();
            }
            else
            {
                item.delete();
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public static List<File> recursiveList( File directory )
    {
        List<File> files = new LinkedList<File>();
        // A file that is not a directory yields an empty list.
        if( directory.isDirectory() )
        {
            // Get the items in the directory.
            File[] items = directory.listFiles();

            // Recursively add them all.
            for( File item : items )
            {
                // Directories are descended into but never added, so the result holds only
                // non-directory entries, in the order listFiles returns them at each level.
                if( item.isDirectory() )
                {
                    files.addAll( recursiveList( item ) );
                }
                else
                {
                    files.add( item );
                }
            }
        }
        return files;
    }

    //------------------------------------------------------------------------------------------------------------------
    public static void copyFile( File src, File dest )
           throws AGException
    {
        InputStream  is = null;
        OutputStream os = null;

        try
        {
            is = new FileInputStream( src );
            // FileOutputStream creates dest or truncates an existing file, and bytes are then
            // copied one at a time.
            os = new FileOutputStream( dest );

            int b;
            while( ( b = is.read() ) != -1 )
            {
                os.write( b );
            }
        }
        catch( IOException ex )
        {
            throw new AGException( ErrorCode.FILE_UTIL_IO_ERROR, ex );
        }
        finally
        {
            // Closes both streams after success and after failure alike; a close failure is also
            // wrapped in an AGException.
            try
            {
                if( is != null )
                {
                    is.close();
                }
                if( os != null )
                {
                    os.close();
                }
            }
            catch( IOException ex )
            {
                throw new AGException( ErrorCode.FILE_UTIL_IO_ERROR, ex );
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public static byte[] readFile( File file )
        throws IOException
    {
        // Opened outside the try, so a failure to open goes straight to the caller with nothing to
        // close.
        FileInputStream fis = new FileInputStream( file );
        // 2048 is only the starting buffer size; the buffer grows to hold the whole file in
        // memory.
        ByteArrayOutputStream baos = new ByteArrayOutputStream( 2048 );
        
        try
        {
            int c = fis.read();
            while( c != -1 )
            {
                baos.write( c );
                c = fis.read();
            }
        }
        finally
        {
            fis.close();
        }
        
        return baos.toByteArray();
    }

    //------------------------------------------------------------------------------------------------------------------
    public static void extractJarFile( File srcFile, File destDir )
           throws AGException
    {
        JarFile     jar = null;
        OutputStream os = null;

        try
        {
            // Opened without signature verification, since the second argument is false.
            jar = new JarFile( srcFile, false );
            // The canonical form resolves "..", symbolic links and relative parts, so the prefix
            // test below compares paths in the same form.
            Path destPath = destDir.getCanonicalFile().toPath();
            Enumeration entries = jar.entries();
            while( entries.hasMoreElements() )
            {
                JarEntry entry = ( JarEntry )entries.nextElement();
                String      entryStr = entry.toString();
                // Entry names are joined onto destDir as strings, e.g. "lib/a.jar" becomes
                // destDir/lib/a.jar.
                File        item = new File( destDir + File.separator + entryStr );

                // Skip entries that would be written outside the destination directory.
                if( !item.getCanonicalFile().toPath().startsWith( destPath ) )
                {
                    continue;
                }

                // Directory entries write nothing. Their directories are created only when a file
                // inside them is extracted, so empty directories in the archive are not recreated.
                if( entry.isDirectory() )
                {
                    continue;
                }
                else
                {
                    // For "a/b/c.txt" the last separator is at index 3, so "a/b" is created under
                    // destDir; a top-level name such as "c.txt" needs no directory.
                    int lastSeparator = entryStr.lastIndexOf( '/' );

                    // Entries created on Windows may use the platform file separator instead of forward slashes.
                    if( lastSeparator == -1 )
                    {
                        lastSeparator = entryStr.lastIndexOf( File.separator );
                    }

                    if( lastSeparator > -1 )
                    {
                        String dirStr = entryStr.substring( 0, lastSeparator );
                        File   dir = new File( destDir + File.separator + dirStr );
                        if( !dir.exists() )
                        {
                            // If mkdirs fails, opening the output file below throws an
                            // IOException, which the outer catch wraps.
                            dir.mkdirs();
                        }
                    }
                }

                InputStream is = null;
                try
                {
                    is = new BufferedInputStream( jar.getInputStream( entry ) );
                    // The outer os variable is reused for every entry and is closed in this
                    // finally block before the next entry begins.
                    os = new BufferedOutputStream( new FileOutputStream( item ) );
                    // Copies in 8 KB blocks, writing only the b bytes each read actually returned.
                    byte[] buffer = new byte[ 8192 ];
                    int b = 0;
                    while( ( b = is.read( buffer, 0, buffer.length ) ) != -1 )
                    {
                        os.write( buffer, 0, b );
                    }
                }
                finally
                {
                    if( is != null )
                    {
                        is.close();
                    }
                    if( os != null )
                    {
                        os.close();
                    }
                }
            }
        }
        catch( IOException e )
        {
            // Remove the destination directory (only succeeds if it is empty).
            destDir.delete();
            throw new AGException( ErrorCode.FILE_UTIL_IO_ERROR, e );
        }
        finally
        {
            try
            {
                if( jar != null )
                {
                    // The archive is closed whether extraction finished or failed.
                    jar.close();
                }
            }
            catch( IOException ex )
            {
                throw new AGException( ErrorCode.FILE_UTIL_IO_ERROR, ex );
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public static boolean binaryCompare( File file1, File file2 )
           throws AGException
    {
        InputStream is1 = null;
        InputStream is2 = null;

        // A missing file makes the result false rather than an error.
        if( !file1.exists() || !file2.exists() )
        {
            return false;
        }

        // Unequal lengths return false without opening either file.
        if( file1.length() != file2.length() )
        {
            return false;
        }

        try
        {
            is1 = new BufferedInputStream( new FileInputStream( file1 ) );
            is2 = new BufferedInputStream( new FileInputStream( file2 ) );

            int b1;
            int b2;
            // is2 is read only when is1 gave a byte; with equal lengths both streams end together,
            // and two empty files compare equal.
            while( ( b1 = is1.read() ) != -1 && ( b2 = is2.read() ) != -1 )
            {
                if( b1 != b2 )
                {
                    return false;
                }
            }

            // Same.
            return true;
        }
        catch( IOException ex )
        {
            throw new AGException( ErrorCode.FILE_UTIL_IO_ERROR, ex );
        }
        finally
        {
            // Also runs after the return statements above, so a close failure replaces a computed
            // result with an AGException.
            try
            {
                if( is1 != null )
                {
                    is1.close();
                }
                if( is2 != null )
                {
                    is2.close();
                }
            }
            catch( IOException ioe )
            {
                throw new AGException( ErrorCode.FILE_UTIL_IO_ERROR, ioe );
            }
        }
    }
}
