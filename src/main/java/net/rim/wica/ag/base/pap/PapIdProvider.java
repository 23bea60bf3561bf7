/*
 * Supplies PAP push IDs: each call to next returns a PapMessageID or throws PapException.
 */
package net.rim.wica.ag.base.pap;

/**
 * Classes implementing this interface can be called 
 * to provide a push ID for a given PAP push message.
 */
public interface PapIdProvider
{
  public PapMessageID next() throws PapException;
}
