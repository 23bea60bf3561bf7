/*
 * Base for mappings stored with a database ID, where each subclass supplies its connector type.
 * The ID stays at -1 until setId assigns the stored value.
 */
package net.rim.wica.ag.services.application;

public abstract class ConnectorMapping
{
	private long _id = -1l;

	/**
	 * Returns the ID of this mapping as it is persisted by the database.
	 * @return
	 */
	public long getId()
	{
		return _id;
	}

	/**
	 * Sets the ID of the object as it is presisted in the database.
	 * Note: This method should never need to get invoked by an
	 * external caller as it is the database function that
	 * will assign an ID to this object.
	 */
	public void setId( final long id )
	{
		_id = id;
	}

	public abstract Integer getConnectorType();
}
