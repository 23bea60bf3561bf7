package net.rim.wica.ag.services.security.authentication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *  Representation of MDS user roles.
 *
 */
public class UserRole
implements Serializable
{

  // Map of all user roles indexed by id.
  private static Map<String, UserRole> _userRoles = new HashMap<String, UserRole>();

  // Represents all available user roles.
  public static final UserRole MDS_ADMIN    = new UserRole("mdsadmin", "MDS Administrator");
  public static final UserRole MDS_OPERATOR = new UserRole("mdsoperator", "Operator");
  public static final UserRole PUBLISHER    = new UserRole("publisher", "Publisher");

  // The ID String
  private String _id;
  
  // The description String
  private String _description;

  /**
   *  Gets a UserRole given an identifier. The internal map of roles is indexed by the uppercase
   *  version of the identifier.
   *
   *  @param id  of the role, a {@code String}.
   *
   *  @return the UserRole, or {@code null} if not found.
   */
  public static UserRole getUserRoleById(String id)
  {
    return _userRoles.get(id.toUpperCase());
  }

  /**
   *  Gets a list of all user roles.
   *
   *  @return list of all roles, a {@code List} of {@code UserRole}.
   */
  public static List<UserRole> getAllRoles()
  {
    return new LinkedList<UserRole>(_userRoles.values());
  }

  /**
   *  Gets a list of all role names.
   *
   *  @return list of all role names, a {@code List} of {@code String}.
   */
  public static List<String> getAllRoleNames()
  {
    List<String> roleNames = new LinkedList<String>();
    List<UserRole> userRoles = getAllRoles();
    for (UserRole userRole : userRoles) {
      roleNames.add(userRole.getId());
    }
    return roleNames;
  }

  // Constructor
  private UserRole(
    String id,
    String description)
  {
    _id = id;
    _description = description;

    _userRoles.put(_id.toUpperCase(),this);
  }

  /**
   *  Gets role identifier.
   *
   *  @return identifier, a {@code String}.
   */

  public String getId()
  {
    return _id;
  }

  /**
   *  Gets description.
   *
   *  @return description, a {@code String}.
   */
  public String getDescription()
  {
    return _description;
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode()
  {
    return _id.hashCode();
  }
  
  /** {@inheritDoc} */
  @Override
  public String toString()
  {
    return _id;
  }
  
}
