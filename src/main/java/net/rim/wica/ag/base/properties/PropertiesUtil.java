/*
 * Reads every file ending in ".properties" in a directory and merges all of their entries into one
 * map from key to a list of trimmed values. A value containing commas is split into one list entry
 * per comma-separated item. A key found in several files keeps only the list from the last file
 * read, because map.put replaces any earlier entry. The order of files comes from File.listFiles,
 * which does not guarantee one.
 */
package net.rim.wica.ag.base.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Utility class for handling properties files.
 */
public class PropertiesUtil
{
    public static final String PROPERTIES_EXT = ".properties";

    /**
     * Loads the properties files in the given directory into a Map whose
     * keys are the properties and whose values are a list of values for
     * that property.
     */
    public static Map<String, List<String>> loadProperties(File dir)
        throws IOException
    {
        Map<String, List<String>> propertiesMap = new HashMap<String, List<String>>();

        // Only file names are tested, and only the top level of dir is scanned; subdirectories are
        // not searched.
        File[] files = dir.listFiles(new ProptertiesFilter());
        if (files == null) {
            throw new IOException("Cannot list directory: " + dir);
        }
        for (File file : files) {
            copyPropertiesToMap(loadPropertiesFromFile(file), propertiesMap);
        }

        return propertiesMap;
    }

    private static Properties loadPropertiesFromFile(File file)
        throws IOException
    {
        Properties properties = new Properties();
        // A null file yields an empty Properties rather than an error, so copying it adds nothing.
        if (file != null) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                properties.load(is);
            }
            finally {
                if (is != null) {
                    is.close();
                }
            }
        }
        return properties;
    }

    private static void copyPropertiesToMap(Properties properties,
        Map<String, List<String>> map)
    {
        if (properties != null && map != null) {
            for (Object keyObject : properties.keySet()) {
                // The cast assumes every key is a String, which holds for keys read by
                // Properties.load.
                String key = (String)keyObject;
                if (key != null) {
                    String value = (String)properties.get(key);
                    if (value != null) {

                        List<String> list = new ArrayList<String>();

                        // If the property is a list separated by commas,
                        // explode the list into a List object.
                        if (value.indexOf(",") > -1) {
                            // StringTokenizer skips empty tokens, so "a, b,,c" gives [a, b, c],
                            // while "a, ,b" gives [a, "", b] because the lone space survives until
                            // it is trimmed. A value of just "," yields an empty list.
                            StringTokenizer tokens =
                                new StringTokenizer(value, ",");
                            while (tokens.hasMoreTokens()) {
                                list.add(tokens.nextToken().trim());
                            }
                        }

                        // If the property is NOT a list of separated values,
                        // stick the value into the list on its own.
                        else {
                            // A blank value is still stored, as a one-element list holding "".
                            list.add(value.trim());
                        }

                        // Any list stored for the same key from an earlier file is replaced, not
                        // appended to.
                        map.put(key, list);
                    }
                }
            }
        }
    }

    private static class ProptertiesFilter implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String name)
        {
            // The match is case-sensitive, so a file ending in ".PROPERTIES" is skipped.
            return name.endsWith(PROPERTIES_EXT);
        }
    }
}
