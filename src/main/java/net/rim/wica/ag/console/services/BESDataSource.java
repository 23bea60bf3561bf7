/*
 * Declares the console's lookups of server, user and group data, each of which can fail with
 * ServiceNotAvailableException. Users can be found by name, email, device PIN or group, and groups
 * by ID or as a full list.
 */
package net.rim.wica.ag.console.services;

import java.util.List;

import net.rim.wica.ag.console.entities.Group;
import net.rim.wica.ag.console.entities.ServerInfo;
import net.rim.wica.ag.console.entities.User;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;

/**
 * Defines an interface for a datasource of User and Group data
 */
public interface BESDataSource
{

  public List<ServerInfo> findServerInfoFromBES() throws ServiceNotAvailableException;

  public List<User> findUsersByName(String name) throws ServiceNotAvailableException;

  public List<User> findUsersByEmail(String dn) throws ServiceNotAvailableException;

  public List<User> findUsersByPIN(String devicePIN) throws ServiceNotAvailableException;

  public List<Group> findAllGroups() throws ServiceNotAvailableException;

  public Group findGroupByID(int groupID) throws ServiceNotAvailableException;

  public List<User> findUsersInGroup(int groupID) throws ServiceNotAvailableException;

  /**
   * An overload that selects the group by name instead of by numeric ID.
   */
  public List<User> findUsersInGroup(String groupName) throws ServiceNotAvailableException;

}
