/*
 * Concrete ConnectorMapping whose connector type is always -1, autoboxed to an Integer.
 */
package net.rim.wica.ag.services.application;

/**
 * Simple class that represents an ConnectorMapping.
 */
public class DefaultConnectorMapping
	extends ConnectorMapping
{
	@Override
	public Integer getConnectorType()
	{
		return -1;
	}
}
