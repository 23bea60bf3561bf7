/*
 * Wraps the string form of a PAP push message ID.
 */
package net.rim.wica.ag.base.pap;

/**
 * Interface for a PAP message ID.
 *
 */
public interface PapMessageID
{
  public String getID();
}
