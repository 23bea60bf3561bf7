/*
 * Wraps a failure to load configuration, such as an IOException, as an AGException.
 */
package net.rim.wica.ag.base.config;

import net.rim.wica.ag.base.exception.AGException;

public class ConfigurationException extends AGException {
	public ConfigurationException(Throwable cause) {
		super(cause);
	}	
}
