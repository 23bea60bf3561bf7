/*
 * Wraps the list of global properties that DeploymentConfig searches; the no-argument constructor
 * starts with an empty ArrayList, while the other constructor keeps the caller's list itself.
 */
package net.rim.wica.ag.services.application;

import java.util.ArrayList;
import java.util.List;

public class DeploymentConfigGlobal
{		
	private List<DeploymentConfigProperty> globalPropertyList;
	
	public DeploymentConfigGlobal(final List<DeploymentConfigProperty> gpl)
	{
		globalPropertyList = gpl;
	}
	
	public DeploymentConfigGlobal()
	{
		globalPropertyList = new ArrayList<DeploymentConfigProperty>();
	}
	
	public List<DeploymentConfigProperty> getGlobalPropertyList()
	{
		return globalPropertyList;
	}
	
	public void setGlobalPropertyList(final List<DeploymentConfigProperty> value)
	{
		globalPropertyList = value;
	}	
}
