/*
 * Holds the program's configuration as one shared object. init loads every property file in a
 * config directory into a map from each key to a list of values, and the getProperty and
 * getProperties lookups read that map. Lookups made before a successful init find no map and
 * return null rather than failing. Separate helpers read the Windows registry on each call,
 * trimming text and parsing integers. They turn any missing, blank or unreadable entry into null,
 * and the secret and BAS getters are fixed lookups built on them.
 */
package net.rim.wica.ag.base.config;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.properties.PropertiesUtil;
import net.rim.wica.ag.base.windows.registry.RegistryException;
import net.rim.wica.ag.base.windows.registry.RegistryKey;
import net.rim.wica.ag.base.windows.registry.RegistryValue;
import net.rim.wica.ag.base.windows.registry.RootKey;

import org.apache.commons.logging.Log;

/**
 * This Class is part of AG Configuration
 * The class will read the configuration files from AG Config Directory([SERVER_DIR]/config)
 * It will then expose specific APIs to access the config variables.
 */
public class ConfigManager {
	/**
	 * Created eagerly when the class loads, so getInstance needs no null check or locking.
	 */
	private static final ConfigManager INSTANCE = new ConfigManager();
	//Instance. This class should be accessed from everywhere. So singleton it is.
	private static final Log LOGGER = LogFactory.getLog(ConfigManager.class);
	public static final String CONFIG_DEFAULT_FOLDER = "config";//Default property folder, if SERVER_CONFIG_DIR not defined.
	private static final String MDS_IS_REGISTRY_PATH = "SOFTWARE\\Research In Motion\\BlackBerry MDS Services";
	private static final String BAS_REGISTRY_PATH = "SOFTWARE\\Research In Motion\\BlackBerry Enterprise Server\\Administration Service";
	private static final String SLIP_SECRET_REGISTRY_NAME = "BippePassword";
	/**
	 * Returned by getSlipSecret whenever the registry holds no usable secret; every such call gets
	 * this same array object.
	 */
	private static final byte[] DFLT_SLIP_SECRET = new byte[] {
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
	};

	private static final String BAS_HOST = "BASDNSRoundRobinHostName";
	private static final String BAS_HTTP_PORT = "BASHostHTTPPort";
	private static final String BAS_HTTPS_PORT = "BASHostHTTPSPort";

	
	private boolean _initialized = false;//Used at init time to check the initialization is not completed again
	/**
	 * Null until loadProperties succeeds, which is the condition every getter checks first.
	 */
	protected Map<String, List<String>> _configMap;
	private ConfigManager() {};
	
	public static ConfigManager getInstance() {
		return INSTANCE;
	};
	
	/**
	 * After a success, further calls do nothing. After a ConfigurationException the flag is still
	 * false, so the next call tries the load again.
	 */
	public void init() throws ConfigurationException {
		if (!_initialized) {
			loadProperties();
		}
	}
	
	/**
	 * Loads the Configuration Properties to memory.
	 */
	private void loadProperties()  throws ConfigurationException{
		// The system property wins when it is set and non-empty; otherwise the relative "config"
		// folder is used, resolved against the process working directory.
		String configPath = System.getProperty("SERVER_CONFIG_DIR");
		File configDir;
		if(configPath != null && configPath.length()>0) {
			configDir = new File(configPath);
		} else {
			configDir = new File(CONFIG_DEFAULT_FOLDER);
		}
		
		try {
			_configMap = PropertiesUtil.loadProperties(configDir);
			// Set only after the map has loaded, so a failed read leaves the manager uninitialized
			// and init can retry.
			_initialized = true;
			LOGGER.info("SERVER_CONFIG_DIR=" + configDir.getAbsolutePath());
		} catch (IOException e) {
			throw new ConfigurationException(e);
		}
	}
	
	/**
	 * returns a property, simple way.
	 * @param klass
	 * @param key
	 * @return  value, if found, null if no found.
	 */
	public String getProperty(Class klass, String key) {
		String result = null;
		if(_configMap!=null && klass!=null && key!=null) {
			// The key is qualified with the class's full name, so class a.b.Worker with key
			// "timeout" looks up "a.b.Worker.timeout".
			result = getProperty(klass.getName() + "." + key);
		}
		return result;
	}
	
	/**
	 * returns a property, simple way.
	 * @param key
	 * @return value, if found, null if no found.
	 */
	public String getProperty(String key) {
		String result = null;
		if(_configMap!=null) {
			List<String> list = _configMap.get(key);
			// When a key has several values only the first is used; an empty list counts as
			// missing.
			if(list!=null && list.size()>0) {
				result = list.get(0);
				// An empty first value means not set, so ["", "x"] yields null, not "x".
				// Whitespace is not trimmed, so " " comes back as is.
				if(result!=null && result.length()==0) {
					result = null;//Treat empty properties as non-existant.
				}
			}
		}
		return result;
	}

	/**
	 * returns a properties as a list.
	 * @param klass
	 * @param key
	 * @return List of Strings. null is no found.
	 */
	public List<String> getProperties(Class klass, String key) {
		List<String> result = null;
		if(_configMap!=null && klass!=null && key!=null) {
			// Uses the same qualified-key rule as getProperty(Class, String), but returns the
			// whole value list, empty strings included, without the empty-value filtering.
			key = klass.getName() + "." + key;
			result = _configMap.get(key);
		}
		return result;
	}


	
	/**
	 * Gets a registry Property as a trimmed string.
	 * An 'empty' or unreadable value is given back as null.
	 */
	public String getRegistryProperty(RootKey hkey, String path, String name){
		String property = null;
		if(hkey!=null && path!=null && name!=null) {
			try {
				RegistryKey registryKey = new RegistryKey(hkey, path);
				if(registryKey.exists()) {
					RegistryValue registryValue = registryKey.getValue(name);
					if(registryValue!=null) {
						Object data = registryValue.getData();
						// Only String data is accepted; a value holding any other data type is
						// treated as missing, as is text that trims to nothing.
						if(data!=null && data instanceof String) {
							String dataString = (String)data;
							String trimmedDataString = dataString.trim();
							if(trimmedDataString.length()>0) {
								/*If exists and it is not empty string, give it back*/
								property = trimmedDataString;
							}
						}
					}
				}
			} catch (RegistryException re) {
				// registry not readable: treated as a missing value
			}
		}
		return property;
	}


	/**
	 * returns registry property as integer,
	 * after it gets the data as string from getRegistryProperty(...)
	 * and tries to parse it as integer.
	 *
	 * If the string data cannot be parsed,
	 * or there was no such value,
	 * it will return null.
	 * @param hkey
	 * @param path
	 * @param name
	 * @return
	 */
	public Integer getRegistryPropertyInteger(RootKey hkey, String path, String name){
		Integer propertyInteger = null;

		// The text arrives already trimmed, so " 8080 " parses to 8080. "80a" fails to parse and
		// gives null, just as an absent value does.
		String property = getRegistryProperty(hkey, path, name);
		if(property!=null) {
			try {
				propertyInteger = Integer.parseInt(property);
			} catch (NumberFormatException nfe) {
				// not an integer: treated as a missing value
			}
		}

		return propertyInteger;
	}

	/**
	 * Returns the secret used for encoding and sending 
	 * AG-BIPPE parameters on SLIP.
	 *
	 * Used for AG-BIPPE configurations
	 * if no configuration was made, the default secret is returned.
	 */
	public byte[] getSlipSecret() {
		// Read from HKEY_CURRENT_USER, unlike the BAS settings below, which come from
		// HKEY_LOCAL_MACHINE.
		String slipSecret = getRegistryProperty(
				RootKey.HKEY_CURRENT_USER, 
				MDS_IS_REGISTRY_PATH, 
				SLIP_SECRET_REGISTRY_NAME
				);

		// A configured secret is converted with String.getBytes, so it uses the platform default
		// charset.
		return slipSecret==null?DFLT_SLIP_SECRET:slipSecret.getBytes();
	}

	/**
	 * Returns the configuration specifying the BAS host.
	 * Can be null.
	 */
	public String getBasHost() {
		return getRegistryProperty(
				RootKey.HKEY_LOCAL_MACHINE, 
				BAS_REGISTRY_PATH, 
				BAS_HOST
				);
	}
	
	/**
	 * Returns the configuration specifying the BAS HTTP Port.
	 * Can be null.
	 */
	public Integer getBasHttpPort() {
		// Null both when the port is not configured and when the stored text is not a whole
		// number, so callers cannot tell those cases apart.
		return getRegistryPropertyInteger(
				RootKey.HKEY_LOCAL_MACHINE, 
				BAS_REGISTRY_PATH, 
				BAS_HTTP_PORT
				);
	}
	
	/**
	 * Returns the configuration specifying the BAS HTTPS Port.
	 * Can be null.
	 */
	public Integer getBasHttpsPort() {
		return getRegistryPropertyInteger(
				RootKey.HKEY_LOCAL_MACHINE, 
				BAS_REGISTRY_PATH, 
				BAS_HTTPS_PORT
				);
	}
}
