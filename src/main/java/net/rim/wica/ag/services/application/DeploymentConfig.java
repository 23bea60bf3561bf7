/*
 * Holds a deployment configuration: a version and IDE fields, a list of named ports each with its
 * own properties, and an optional global property set. The four lookup methods scan these lists in
 * order. They either copy every attribute of the first matching property into a Properties object
 * or return a single attribute as a String, and all of them return null when nothing matches. Port
 * lookups match the port name first and then the property key within that port.
 */
package net.rim.wica.ag.services.application;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DeploymentConfig
{
	private String dcVersion;
	private String ideName;
	private String ideVersion;
	private List<DeploymentConfigPort> portList;
	private DeploymentConfigGlobal dcGlobal;
	
	/**
	 * Stores the given list and global object by reference, so addPort appends to the caller's
	 * list; a null list makes addPort and the port lookups throw NullPointerException.
	 */
	public DeploymentConfig(final String version, final String ide_n, final String ide_v, final List<DeploymentConfigPort> list, final DeploymentConfigGlobal dc_global)
	{
		ideName = ide_n;
		ideVersion = ide_v;
		dcVersion = version;
		portList = list;
		dcGlobal = dc_global;		
	}
	
	/**
	 * Starts with an empty ArrayList so that addPort works at once; dcGlobal stays null, so both
	 * global lookups return null until setDeploymentConfigGlobal is called.
	 */
	public DeploymentConfig()
	{
		portList = new ArrayList<DeploymentConfigPort>();
	}
	
	public String getIdeName()
	{
		return ideName;
	}
	
	public void setIdeName(final String value)
	{
		ideName = value;
	}
	
	public String getIdeVersion()
	{
		return ideVersion;
	}
	
	public void setIdeVersion(final String value)
	{
		ideVersion = value;
	}
	
	public String getVersion()
	{
		return dcVersion;
	}
	
	public void setVersion(final String value)
	{
		dcVersion = value;
	}
	
	public List<DeploymentConfigPort> getPortList()
	{
		return portList;
	}
	
	public void setPortList(final List<DeploymentConfigPort> value)
	{
		portList = value;
	}
	
	public DeploymentConfigGlobal getDeploymentConfigGlobal()
	{
		return dcGlobal;
	}
	
	public void setDeploymentConfigGlobal(final DeploymentConfigGlobal value)
	{
		dcGlobal = value;
	}
	
	public void addPort(final DeploymentConfigPort port)
	{
		portList.add(port);
	}
	
	/**
	 * Scans ports in list order. A port whose name matches but which lacks the key doesn't end the
	 * search, so a later port with the same name is still checked; the method returns at the first
	 * property that matches.
	 */
	public Properties getAllPortPropertyAttributes(final String dcPort, final String propertyKey)
	{
		Properties properties = null;
		
		for(int i=0; i< portList.size(); i++)
		{
			DeploymentConfigPort port = portList.get(i);
			if(port.getPortName().equals(dcPort))
			{
				for(int j=0; j< port.getPortPropertyList().size(); j++)
				{
					DeploymentConfigProperty prop = port.getPortPropertyList().get(j);
					if(prop.getPropertyKey().equals(propertyKey))
					{
						// Properties rejects null values, so every copied field, including
						// encryptionType and the port service, must be non-null or setProperty
						// throws NullPointerException.
						properties = new Properties();		
						properties.setProperty("key",prop.getPropertyKey());
						properties.setProperty("value",prop.getPropertyValue());
						properties.setProperty("locked",String.valueOf(prop.isPropertyLocked()));
						properties.setProperty("encrypted", String.valueOf(prop.isPropertyEncrypted()));
						properties.setProperty("encryptionType",prop.getPropertyEncryptionType());
						properties.setProperty("name", port.getPortName());
						properties.setProperty("service", port.getPortService());
						return properties;
					}
				}				
			}
		}
		return properties;		
	}
	
	/**
	 * Uses the same search as getAllPortPropertyAttributes but returns one attribute, chosen by
	 * propertyAttrName. Only key, value, locked, encrypted and encryptionType are recognised;
	 * name, service or any other name gives null even when the property exists. Example: asking
	 * for locked on a locked property yields "true".
	 */
	public String getPortPropertyAttributeValue(final String dcPort, final String propertyKey, final String propertyAttrName)
	{
		String propertyAttrValue = null;
				
		for(int i=0; i< portList.size(); i++)
		{
			DeploymentConfigPort port = portList.get(i);
			if(port.getPortName().equals(dcPort))
			{
				for(int j=0; j< port.getPortPropertyList().size(); j++)
				{
					DeploymentConfigProperty prop = port.getPortPropertyList().get(j);
					if(prop.getPropertyKey().equals(propertyKey))
					{
						
						if("key".equals(propertyAttrName))
							propertyAttrValue = prop.getPropertyKey();
						else if("value".equals(propertyAttrName))
							propertyAttrValue = prop.getPropertyValue();
						else if("locked".equals(propertyAttrName))
							propertyAttrValue = String.valueOf(prop.isPropertyLocked());
						else if("encrypted".equals(propertyAttrName))
							propertyAttrValue = String.valueOf(prop.isPropertyEncrypted());
						else if("encryptionType".equals(propertyAttrName))
							propertyAttrValue = prop.getPropertyEncryptionType();
						
						// Returns at the first key match even when the attribute name was not
						// recognised, so later entries with the same key are never consulted.
						return propertyAttrValue;
					}
				}				
			}
		}
		return propertyAttrValue;		
	}
	
	/**
	 * Global counterpart of the port lookup, without the name and service entries; returns null
	 * when dcGlobal is null or when no property has the key.
	 */
	public Properties getAllGlobalPropertyAttributes(final String propertyKey)
	{
		Properties properties = null;
		if(dcGlobal != null)
		{		
			for(int i=0; i< dcGlobal.getGlobalPropertyList().size(); i++)
			{
				DeploymentConfigProperty prop = dcGlobal.getGlobalPropertyList().get(i);
				if(prop.getPropertyKey().equals(propertyKey))
				{
					properties = new Properties();		
					properties.setProperty("key",prop.getPropertyKey());
					properties.setProperty("value",prop.getPropertyValue());
					properties.setProperty("locked",String.valueOf(prop.isPropertyLocked()));
					properties.setProperty("encrypted", String.valueOf(prop.isPropertyEncrypted()));
					properties.setProperty("encryptionType",prop.getPropertyEncryptionType());
					return properties;
				}
			}
		}
		return properties;		
	}
	
	public String getGlobalPropertyAttributeValue(final String propertyKey, final String propertyAttrName)
	{
		String propertyAttrValue = null;
		if(dcGlobal != null)
		{		
			for(int i=0; i< dcGlobal.getGlobalPropertyList().size(); i++)
			{
				DeploymentConfigProperty prop = dcGlobal.getGlobalPropertyList().get(i);
				// The first property with the key wins, and the same five attribute names as in
				// getPortPropertyAttributeValue are recognised.
				if(prop.getPropertyKey().equals(propertyKey))
				{					
					if("key".equals(propertyAttrName))
						propertyAttrValue = prop.getPropertyKey();
					else if("value".equals(propertyAttrName))
						propertyAttrValue = prop.getPropertyValue();
					else if("locked".equals(propertyAttrName))
						propertyAttrValue = String.valueOf(prop.isPropertyLocked());
					else if("encrypted".equals(propertyAttrName))
						propertyAttrValue = String.valueOf(prop.isPropertyEncrypted());
					else if("encryptionType".equals(propertyAttrName))
						propertyAttrValue = prop.getPropertyEncryptionType();
					
					return propertyAttrValue;
				}
			}
		}
		return propertyAttrValue;
	}	
}
