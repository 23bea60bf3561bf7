/*
 * Pairs a message code with two ordered lists of TypeMapping, one for the wiclet side of a fault
 * and one for the backend side. Entries are appended in order through the add methods, and the
 * getters return the internal lists themselves.
 */
package net.rim.wica.ag.services.application;

import java.util.LinkedList;
import java.util.List;

public class FaultMapping
{
	private int _messageCode;
	private LinkedList<TypeMapping> _wicletFault;
	private LinkedList<TypeMapping> _backendFault;

	// ------------------------------------------------------------------
	// == Constructors
	// ------------------------------------------------------------------
	public FaultMapping( 
		final int messageCode,
		final List<TypeMapping> wicletFault, 
		final List<TypeMapping> backendFault
	)
	{
		_messageCode = messageCode;

		// Cloning, because we will modify it.
		_wicletFault = wicletFault == null ? new LinkedList<TypeMapping>() : new LinkedList<TypeMapping>( wicletFault );
		// A null list becomes an empty LinkedList, so both fields always hold a list; for example,
		// passing null for both lists gives two empty lists that the add methods can append to.
		_backendFault = backendFault == null ? new LinkedList<TypeMapping>() : new LinkedList<TypeMapping>( backendFault );
	}

	public FaultMapping( final int messageCode )
	{
		_messageCode = messageCode;
		_wicletFault = new LinkedList<TypeMapping>();
		_backendFault = new LinkedList<TypeMapping>();
	}

	// ------------------------------------------------------------------
	// == Properties
	// ------------------------------------------------------------------

	/**
	 * @return Returns the _messageCode.
	 */
	public int getMessageCode( )
	{
		return _messageCode;
	}

	/**
	 * @return Returns the _wicletFault.
	 */
	public List<TypeMapping> getWicletFault( )
	{
		// Returns the live list, not a copy, so an add or remove made by a caller changes this
		// mapping.
		return _wicletFault;
	}

	/**
	 * @return Returns the _backendFault.
	 */
	public List<TypeMapping> getBackendFault( )
	{
		return _backendFault;
	}

	/**
	 * @param tm
	 */
	public void addWicletFaultTypeMapping( final TypeMapping tm )
	{
		_wicletFault.addLast( tm );
	}

	/**
	 * @param tm
	 */
	public void addBackendFaultTypeMapping( final TypeMapping tm )
	{
		_backendFault.addLast( tm );
	}
}
