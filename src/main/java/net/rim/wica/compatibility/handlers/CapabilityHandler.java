/*
 * Declares a named check that reads version entries from a VersionContext, which is a Hashtable,
 * and reports whether its capability is available.
 */
package net.rim.wica.compatibility.handlers;

import net.rim.wica.compatibility.VersionContext;

/*
 * This is the interface that capability handlers must implement.
 * 
 * isCapable
 * The concrete handler will, via this method, inspect the VersionContext passed
 * to determine whether the server is at a level supportive of this capability.
 * 
 * getName
 * Returns the name of the handler.
 */
public interface CapabilityHandler {

    public boolean isCapable(VersionContext vC)
    		throws IllegalArgumentException;
    
    public String getName();
}
