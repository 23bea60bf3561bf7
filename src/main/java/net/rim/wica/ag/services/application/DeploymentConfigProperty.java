/*
 * One configuration entry: a key and value, locked and encrypted flags, and an encryption type
 * string. DeploymentConfig's lookups find an entry by comparing its key with equals.
 */
package net.rim.wica.ag.services.application;

public class DeploymentConfigProperty
{		
	private String propertyKey;
	private String propertyValue;
	private boolean propertyLocked;
	private boolean propertyEncrypted;
	private String propertyEncryptionType;
	
	/**
	 * Assigns each argument to its field without any check, so null strings are stored exactly as
	 * given.
	 */
	public DeploymentConfigProperty(	final String key, 
										final String value,
										final boolean locked,
										final boolean encrypted,
										final String encryptionType)
	{
		propertyKey = key;
		propertyValue = value;		
		propertyEncrypted = encrypted;
		propertyLocked = locked;
		propertyEncryptionType = encryptionType;
	}
	
	/**
	 * Leaves the three strings null and both flags false. Set at least the key before the property
	 * is added to a list that DeploymentConfig searches, because those lookups call equals on the
	 * key.
	 */
	public DeploymentConfigProperty()
	{
	}
	
	public String getPropertyKey()
	{
		return propertyKey;
	}
	
	public void setPropertyKey(final String value)
	{
		propertyKey = value;
	}
	
	public String getPropertyValue()
	{
		return propertyValue;
	}
	
	public void setPropertyValue(final String value)
	{
		propertyValue = value;
	}
	
	public boolean isPropertyEncrypted()
	{
		return propertyEncrypted;
	}
	
	public void setPropertyEncrypted(final boolean value)
	{
		propertyEncrypted = value;
	}
	
	public boolean isPropertyLocked()
	{
		return propertyLocked;
	}
	
	public void setPropertyLocked(final boolean value)
	{
		propertyLocked = value;
	}
	
	public String getPropertyEncryptionType()
	{
		return propertyEncryptionType;
	}
	
	public void setPropertyEncryptionType(final String value)
	{
		propertyEncryptionType = value;
	}	
}
