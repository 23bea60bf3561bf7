/*
 * Describes one named port: its service, schema and operation strings plus an ordered list of
 * properties. DeploymentConfig finds a port by this name and copies the name and service into its
 * lookup results.
 */
package net.rim.wica.ag.services.application;

import java.util.ArrayList;
import java.util.List;

public class DeploymentConfigPort
{
	private String portName;
	private String portService;
	private String portSchema;
	private String portOperation;
	private List<DeploymentConfigProperty> portPropertyList;
	
	/**
	 * Creates an empty list so that addPortProperty works without a setter call; the name stays
	 * null, and a port without a name makes DeploymentConfig's port scan throw
	 * NullPointerException, because that scan calls equals on it.
	 */
	public DeploymentConfigPort()
	{
		portPropertyList = new ArrayList<DeploymentConfigProperty>();
	}
	
	/**
	 * Keeps pp itself, so later addPortProperty calls also change the caller's list.
	 */
	public DeploymentConfigPort(final String name, final String service, final String schema, final String operation, final List<DeploymentConfigProperty> pp)
	{
		portName = name;
		portService = service;
		portSchema = schema;
		portOperation = operation;		
		portPropertyList = pp;
	}
	
	public String getPortName()
	{
		return portName;
	}
	
	public void setPortName(final String value)
	{
		portName = value;
	}
	
	public String getPortService()
	{
		return portService;
	}
	
	public void setPortService(final String value)
	{
		portService = value;
	}
	
	public String getPortSchema()
	{
		return portSchema;
	}
	
	public void setPortSchema(final String value)
	{
		portSchema = value;
	}

	public String getPortOperation()
	{
		return portOperation;
	}
	
	public void setPortOperation(final String value)
	{
		portOperation = value;
	}
	
	public List<DeploymentConfigProperty> getPortPropertyList()
	{
		return portPropertyList;
	}
	
	public void setPortPropertyList(final List<DeploymentConfigProperty> value)
	{
		portPropertyList = value;
	}
	
	public void addPortProperty(final DeploymentConfigProperty dp)
	{
		portPropertyList.add(dp);
	}
}
