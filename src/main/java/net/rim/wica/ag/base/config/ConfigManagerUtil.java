/*
 * Reads one configuration value through the ConfigManager singleton and converts it to an int,
 * long, float, byte, boolean or String, falling back to the caller's default so a usable value
 * always comes back. Each type has a pair of methods: the overload without a class passes null, so
 * the name is looked up as given, while the class overload looks up the class-qualified name.
 * Missing values are logged at info level and unparsable or out-of-range ones at warn, each
 * message showing the name that was searched. Nothing here loads configuration; until
 * ConfigManager.init succeeds every lookup misses and the defaults are returned.
 */
package net.rim.wica.ag.base.config;

import net.rim.wica.ag.base.log.LogFactory;

import org.apache.commons.logging.Log;

public class ConfigManagerUtil {
    private static final Log _logger = LogFactory.getLog(ConfigManagerUtil.class);
    /**
     * Matched case-insensitively, so "TRUE" and "True" both count as true.
     */
    public static final String PARM_VALUE_TRUE_TEXT = "true";
    /**
     * Matched exactly; any other text, such as "yes" or "0", makes the boolean getter return
     * false.
     */
    public static final String PARM_VALUE_TRUE_BINARY = "1";

    //get property as int
    public static int getPropertyAsInt(String propertyName, int defaultValue, int minValue, int maxValue) {
        return getPropertyAsInt(null, propertyName, defaultValue, minValue, maxValue);
    }

    /**
     * Returns defaultValue when the property is missing or blank (ConfigManager.getProperty maps
     * both to null), unparsable, or outside the range. defaultValue itself is never checked
     * against minValue and maxValue.
     */
    public static int getPropertyAsInt(Class klass, String propertyName, int defaultValue, int minValue, int maxValue){
        int retValue = defaultValue;
        String strValue;
        if(klass!=null) {
            strValue = ConfigManager.getInstance().getProperty(klass, propertyName);
        } else {
            strValue = ConfigManager.getInstance().getProperty(propertyName);
        }
        if(strValue!=null) {
            try {
                // Integer.parseInt does not trim, so " 5" fails here. When parsing throws, the
                // assignment never happens and retValue still holds the default.
                retValue = Integer.parseInt(strValue);
                // The bounds are inclusive: with a minimum of 1 and a maximum of 10, "10" is kept,
                // while "11" is logged and replaced by the default.
                if (retValue < minValue || retValue > maxValue) {
                    _logger.warn("Wrong value: " + retValue + " for property: " + getPropertyProperName(klass, propertyName) + ". The valid range is " + minValue + "-" + maxValue + ". Configuration ignored. Using default value: "+defaultValue);
                    retValue = defaultValue;
                }
            } catch (NumberFormatException nfe) {
                _logger.warn("Expected integer in property: " + getPropertyProperName(klass, propertyName) + ". Configuration ignored. Using default value: "+defaultValue);
            }
        } else {
            _logger.info("Missing value for property: "+getPropertyProperName(klass, propertyName)+". Using default value: "+defaultValue);
        }
        return retValue;
    }

    //get property as long
    public static long getPropertyAsLong(String propertyName, long defaultValue, long minValue, long maxValue) {
        return getPropertyAsLong(null, propertyName, defaultValue, minValue, maxValue);
    }

    /**
     * Follows the same rules as the int version, using the long range and Long.parseLong.
     */
    public static long getPropertyAsLong(Class klass, String propertyName, long defaultValue, long minValue, long maxValue){
        long retValue = defaultValue;
        String strValue;
        if(klass!=null) {
            strValue = ConfigManager.getInstance().getProperty(klass, propertyName);
        } else {
            strValue = ConfigManager.getInstance().getProperty(propertyName);
        }
        if(strValue!=null) {
            try {
                retValue = Long.parseLong(strValue);
                if (retValue < minValue || retValue > maxValue) {
                    _logger.warn("Wrong value: " + retValue + " for property: " + getPropertyProperName(klass, propertyName) + ". The valid range is " + minValue + "-" + maxValue + ". Configuration ignored. Using default value: "+defaultValue);
                    retValue = defaultValue;
                }
            } catch (NumberFormatException nfe) {
                _logger.warn("Expected integer in property: " + getPropertyProperName(klass, propertyName) + ". Configuration ignored. Using default value: "+defaultValue);
            }
        } else {
            _logger.info("Missing value for property: "+getPropertyProperName(klass, propertyName)+". Using default value: "+defaultValue);
        }
        return retValue;
    }
    
    //get property as float
    public static float getPropertyAsFloat(String propertyName, float defaultValue, float minValue, float maxValue) {
        return getPropertyAsFloat(null, propertyName, defaultValue, minValue, maxValue);
    }

    public static float getPropertyAsFloat(Class klass, String propertyName, float defaultValue, float minValue, float maxValue){
        float retValue = defaultValue;
        String strValue;
        if(klass!=null) {
            strValue = ConfigManager.getInstance().getProperty(klass, propertyName);
        } else {
            strValue = ConfigManager.getInstance().getProperty(propertyName);
        }
        if(strValue!=null) {
            try {
                // Float.parseFloat trims whitespace and accepts forms such as "1e3". With a
                // maximum of 500, "1e3" parses to 1000.0 and is then rejected by the range check.
                retValue = Float.parseFloat(strValue);
                if (retValue < minValue || retValue > maxValue) {
                    _logger.warn("Wrong value: " + retValue + " for property: " + getPropertyProperName(klass, propertyName) + ". The valid range is " + minValue + "-" + maxValue + ". Configuration ignored. Using default value: "+defaultValue);
                    retValue = defaultValue;
                }
            } catch (NumberFormatException nfe) {
                _logger.warn("Expected integer in property: " + getPropertyProperName(klass, propertyName) + ". Configuration ignored. Using default value: "+defaultValue);
            }
        } else {
            _logger.info("Missing value for property: "+getPropertyProperName(klass, propertyName)+". Using default value: "+defaultValue);
        }
        return retValue;
    }
    
    //get property as byte
    public static byte getPropertyAsByte(String propertyName, byte defaultValue, byte minValue, byte maxValue) {
        return getPropertyAsByte(null, propertyName, defaultValue, minValue, maxValue);
    }

    public static byte getPropertyAsByte(Class klass, String propertyName, byte defaultValue, byte minValue, byte maxValue){
        byte retValue = defaultValue;
        String strValue;
        if(klass!=null) {
            strValue = ConfigManager.getInstance().getProperty(klass, propertyName);
        } else {
            strValue = ConfigManager.getInstance().getProperty(propertyName);
        }
        if(strValue!=null) {
            try {
                // Byte.parseByte throws for anything outside -128 to 127, so "200" takes the catch
                // path and yields the default without reaching the range check.
                retValue = Byte.parseByte(strValue);
                if (retValue < minValue || retValue > maxValue) {
                    _logger.warn("Wrong value: " + retValue + " for property: " + getPropertyProperName(klass, propertyName) + ". The valid range is " + minValue + "-" + maxValue + ". Configuration ignored. Using default value: "+defaultValue);
                    retValue = defaultValue;
                }
            } catch (NumberFormatException nfe) {
                _logger.warn("Expected integer in property: " + getPropertyProperName(klass, propertyName) + ". Configuration ignored. Using default value: "+defaultValue);
            }
        } else {
            _logger.info("Missing value for property: "+getPropertyProperName(klass, propertyName)+". Using default value: "+defaultValue);
        }
        return retValue;
    }
    
    //get property as boolean
    public static boolean getPropertyAsBoolean(String propertyName, boolean defaultValue) {
        return getPropertyAsBoolean(null, propertyName, defaultValue);
    }

    public static boolean getPropertyAsBoolean(Class klass, String propertyName, boolean defaultValue) {
        boolean retValue = defaultValue;
        String strValue;
        if(klass!=null) {
            strValue = ConfigManager.getInstance().getProperty(klass, propertyName);
        } else {
            strValue = ConfigManager.getInstance().getProperty(propertyName);
        }
        // Only a missing or blank value falls back to the default. Any present value decides the
        // result, so a default of true is overridden to false by "on".
        if (strValue == null) {
            _logger.info("Missing value for property: " + getPropertyProperName(klass, propertyName) + ". Using default value: " + defaultValue);
        } else {
            if (PARM_VALUE_TRUE_TEXT.equalsIgnoreCase(strValue) || PARM_VALUE_TRUE_BINARY.equals(strValue)) {
                retValue = true;
            } else {
                retValue = false;
            }
        }
        return retValue;
    }
    
    //get property as String
    public static String getPropertyAsString(String propertyName, String defaultValue) {
        return getPropertyAsString(null, propertyName, defaultValue);
    }

    public static String getPropertyAsString(Class klass, String propertyName, String defaultValue){
        String retValue = defaultValue;
        if(klass!=null) {
            // Overwrites the preset default with the lookup result, and the null check below puts
            // the default back. Blank values therefore also yield the default.
            retValue = ConfigManager.getInstance().getProperty(klass, propertyName);
        } else {
            retValue = ConfigManager.getInstance().getProperty(propertyName);
        }
        if (retValue == null) {
            _logger.info("Missing value for property: " + getPropertyProperName(klass, propertyName) + ". Using default value: " + defaultValue);
            retValue = defaultValue;
        }
        return retValue;
    }
    
    /**
     * Builds the same class-qualified name that ConfigManager.getProperty(Class, String) looks up,
     * so log messages show the key that was actually searched.
     */
    private static final String getPropertyProperName(Class klass, String propertyName) {
        if (klass != null) {
            return klass.getName() + "." + propertyName;
        }
        return propertyName;
    }
}
