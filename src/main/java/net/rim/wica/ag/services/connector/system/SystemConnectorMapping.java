/*
 * Connector mapping that reports Constants.SYSTEM_CONNECTOR as its type and adds nothing else to
 * ConnectorMapping.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.ConnectorMapping;

/**
 * This class is used to return the system connector.
 * 
 */
public class SystemConnectorMapping extends ConnectorMapping {
	public SystemConnectorMapping() {
	}

	public Integer getConnectorType() {
		return Constants.SYSTEM_CONNECTOR;
	}
}
