/*
 * Wraps an in-memory Properties table bound to one file name. load merges the file's entries into
 * the table, and save overwrites the file with the whole table, so changes reach disk only when
 * save is called. Every method is synchronized on the instance, so loads, saves, reads and writes
 * from different threads cannot interleave. The class-scoped overloads build the key as the fully
 * qualified class name, a dot and the key: key "timeout" with class a.b.C becomes "a.b.C.timeout".
 * A null key or class is ignored, so getters return null or false and setters and removers do
 * nothing.
 */
package net.rim.wica.ag.base.properties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Encapsulates a properties file and provides convenience methods
 * for accessing and modifying properties.
 */
public class PropertiesFile
{
    private Properties _properties;
    private String _filename;

    public PropertiesFile(String filename)
    {
        // A null or empty name is rejected up front, so every instance refers to some file name.
        if (filename == null || filename.length() == 0) {
            throw new IllegalArgumentException();
        }

        _properties = new Properties();
        _filename = filename;
    }

    public String getFileName()
    {
        return _filename;
    }

    public synchronized void load() throws IOException
    {
        // A missing file throws FileNotFoundException from the FileInputStream constructor. The
        // table is not cleared first, so entries already in memory survive unless the file
        // redefines them.
        InputStream is = new FileInputStream(_filename);
        if (is != null) {
            try {
                _properties.load(is);
            }
            finally {
                is.close();
            }
        }
    }

    public synchronized void save(String comments) throws IOException
    {
        // Passing false truncates the file, so its previous contents are fully replaced by the
        // current table.
        OutputStream os = new FileOutputStream(_filename, false);
        if (os != null) {
            try {
                _properties.store(os, comments);
            }
            finally {
                os.close();
            }
        }
    }

    public synchronized String getProperty(String key)
    {
        String property = null;
        if (key != null) {
            property = _properties.getProperty(key);
        }
        return property;
    }

    public synchronized String getProperty(Class cls, String key)
    {
        String property = null;
        if (cls != null && key != null) {
            property = getProperty(cls.getName() + "." + key);
        }
        return property;
    }

    public synchronized void setProperty(String key, String value)
    {
        if (key != null) {
            // Properties extends Hashtable, which rejects null values, so a null value with a
            // non-null key throws NullPointerException instead of being ignored.
            _properties.setProperty(key, value);
        }
    }

    public synchronized void setProperty(Class cls, String key, String value)
    {
        if (cls != null && key != null) {
            setProperty(cls.getName() + "." + key, value);
        }
    }

    public synchronized void removeProperty(String key)
    {
        if (key != null) {
            _properties.remove(key);
        }
    }

    public synchronized void removeProperty(Class cls, String key)
    {
        if (cls != null && key != null) {
            removeProperty(cls.getName() + "." + key);
        }
    }

    public synchronized boolean containsKey(String key)
    {
        return (key != null && _properties.containsKey(key));
    }

    public synchronized boolean containsKey(Class cls, String key)
    {
        return (cls != null && key != null && containsKey(cls.getName() + "." + key));
    }

    public synchronized boolean isEmpty()
    {
        return _properties.isEmpty();
    }

    public synchronized void clear()
    {
        _properties.clear();
    }
}
