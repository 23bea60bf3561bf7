/*
 * Declares the contract for turning a raw SLIP request byte array into response bytes, failing
 * with SlipServiceException.
 */
package net.rim.wica.ag.services.security.slip;

import net.rim.wica.ag.base.util.ManagedService;

/**
 *		Interface for SLIP services.
 */
public interface SlipService 
	extends ManagedService 
{
	public byte[] processSlipInvocation(byte[] slipRequest) 
		throws SlipServiceException;
}
