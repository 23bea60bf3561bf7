/*
 * Service contract for managing CS entries: adding, updating, deleting and replacing them, looking
 * them up by URL or ID, and picking the next available entry by rotation. It also answers whether
 * a remote address is allowed. In the package implementation, CSConfigServiceFactory hands out a
 * single shared CSConfigServiceImpl.
 */
package net.rim.wica.ag.services.cs;

import java.util.List;

import net.rim.wica.ag.base.util.ManagedService;

/**
 * Keeps track of all of the CS.
 */
public interface CSConfigService extends ManagedService
{
  void addOrUpdateCS(String url, String username, String password, int maxLen, boolean isCentralPush, String canonicalName)
      throws CSConfigException;

  List<MDS> getAllCSs() throws CSConfigException;

  MDS getNextAvailableCentralPushCS() throws CSConfigException;

  MDS getNextAvailableCS() throws CSConfigException;

  MDS getDummyCS();

  void deleteCS(String csURL) throws CSConfigException;

  boolean isCSAllowed(String remoteAddr) throws CSConfigException;

  MDS getCS(String csURL) throws CSConfigNotFoundException, CSConfigException;

  MDS getCS(long mdsID) throws CSConfigNotFoundException, CSConfigException;

  boolean isSingleDomainMode();

  void setAllCSs(List<MDS> lst) throws CSConfigException;
}
