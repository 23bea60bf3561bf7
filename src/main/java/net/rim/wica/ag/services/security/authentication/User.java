package net.rim.wica.ag.services.security.authentication;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;

/**
 *  Represents an MDS user. The User class stores information about MDS users and the roles they have. It also
 *  provides mechanisms for storing user and role information persistently.
 *
 */
public class User
implements Serializable
{
  // Used during access to user and role information.
  private static final String USER = "USERS.USER_NAME, USERS.USER_PASS, USER_ROLE.ROLE_NAME, USER_EMAIL.EMAIL_ADDRESS, USER_EMAIL.SMTP_ADDRESS, USER_EMAIL.SMTP_USER_NAME, USER_EMAIL.SMTP_USER_PASS";

  // Find user operations.
  private static final String GET_USERS =
         "select distinct "
       + USER
       + " from USERS left outer join USER_ROLE on USER_ROLE.USER_NAME = USERS.USER_NAME"
       + " left outer join USER_EMAIL on USERS.USER_NAME = USER_EMAIL.USER_NAME"
       + " where USERS.USER_NAME is not null";
  private static final String GET_USER_BY_NAME =
    GET_USERS + " and USERS.USER_NAME = ?";

  private static final String GET_EMAIL_USERS =
    GET_USERS + " and USER_ROLE.ROLE_NAME = 'mdsadmin' and USER_EMAIL.EMAIL_ADDRESS is not NULL and USER_EMAIL.SMTP_ADDRESS is not NULL";

  // Add user operations.
  private static final String CREATE_USER =
    "insert into USERS (USER_NAME, USER_PASS) values (?, ?)";
  private static final String ADD_USER_ROLE =
    "insert into USER_ROLE (USER_NAME, ROLE_NAME) values (?, ?)";
  private static final String ADD_USER_EMAIL =
    "insert into USER_EMAIL (USER_NAME, EMAIL_ADDRESS, SMTP_ADDRESS, SMTP_USER_NAME, SMTP_USER_PASS) values (?, ?, ?, ?, ?)";
  private static final String UPDATE_USER_PASSWORD = 
    "update USERS set USER_PASS = ? where USER_NAME = ?";

  // Delete user operations.
  private static final String DELETE_USER =
    "delete from USERS where USER_NAME = ?";
  private static final String DELETE_USER_ROLES =
    "delete from USER_ROLE where USER_NAME = ?";
  private static final String DELETE_USER_EMAILS =
    "delete from USER_EMAIL where USER_NAME = ?";
  
  private String _username;
  private String _password;
  private List<UserRole> _roles;
  private String _emailAddress;
  private String _smtpServer;
  private String _smtpAccount;
  private String _smtpPassword;

  /**
   *  Constructs a User object and loads an existing user from persistent storage.
   *
   *  @param  username  username, a {@code String}.
   *  @throws  UserNotFoundException  if a user with the given username is not found.
   *  @throws  UserAccessException  if an access exception occurs.
   */
  public User(String username)
  throws UserNotFoundException, UserAccessException
  {
    if (username == null) throw new IllegalArgumentException();
    try {
      User user = getUser(username);
      _username  = user._username;
      _password  = user._password;
      _roles     = user._roles;
      _emailAddress  = user._emailAddress;
      _smtpServer    = user._smtpServer;
      _smtpAccount   = user._smtpAccount;
      _smtpPassword  = user._smtpPassword;
    } catch (SQLException e) {
      throw new UserAccessException(e);
    }
  }

  /**
   *  Constructs a User object and stores a new user in the persistent store. Roles and password
   *  information can be {@code null}. If they are, then a list containing no roles and a
   *  {@code null} password is used.
   *
   *  @param  username  username, a {@code String}.
   *  @param  password  password, a {@code String}.
   *  @throws  UserAccessException  if an access exception occurs.
   */
  public User(String username, String password, List<UserRole> roles)
  throws UserAccessException
  {
    if (username == null) throw new IllegalArgumentException();
    _username = username;
    if (password != null) {
      try {
        _password = hashPassword(password);
      } catch (NoSuchAlgorithmException e) {
        // should never happen
        throw new UserAccessException(e);
      }
    }
    _roles = ((roles == null)
               ? new LinkedList<UserRole>()
               : roles);
    store();
  }
  
  /**
   * Constructs a new User object. Fill in the user name, password, email etc.
   * @param username username, a {@code String}.
   * @param password password, a {@code String}.
   * @param roles user roles, a {@code List} of {@code UserRole}s
   * @param emailAddress email address, as a {@code String}
   * @param smtpServer SMTP server, as a {@code String}
   * @param smtpAccount email account, as a {@code String} 
   * @param smtpPassword password used to connect to the SMTP server, as a {@code String}
   * @throws UserAccessException Thrown if an access exception occurs while attempting
   * to access the user.
   */
  public User( String username,
               String password,
               List<UserRole> roles,
               String emailAddress,
               String smtpServer,
               String smtpAccount,
               String smtpPassword )
         throws UserAccessException
  {
    if( username == null )
    {
      throw new IllegalArgumentException();
    }
    _username = username;
    if( password != null )
    {
      try {
        _password = hashPassword( password );
      }
      catch( NoSuchAlgorithmException nsae )
      {
        // should never happen
        throw new UserAccessException( nsae );
      }
    }
    _roles = ( ( roles == null ) ? new LinkedList<UserRole>() : roles );
    _emailAddress = emailAddress;
    _smtpServer   = smtpServer;
    _smtpAccount  = smtpAccount;
    _smtpPassword = smtpPassword;
    store();
  }
  
  // This constructor is used internally to this class to create a user object without a
  // persistent representation. This is used for fill a User object with information from persistent
  // storage.
  private User()
  {
    _roles = new LinkedList<UserRole>();
  }

  /**
   *  Gets the username.
   *
   *  @return  username, a {@code String}.
   */
  public String getUsername()
  {
    return _username;
  }

  /**
   *  Gets the user's password, which is hash encoded.
   *
   *  @return  hash-encoded password, a {@code String}.
   */
  public String getPassword()
  {
    return _password;
  }

  /**
   *  Verifies that a password value matches the user's.
   *  
   *  @param  candidatePassword the candidate password to verify, as a {@code String}.
   *  @return  true if this candidate password matches that of this user, false otherwise.
   *  @throws NoSuchAlgorithmException Thrown if a suitable hashing algorithm is not available.
   */
  public boolean verifyPassword(String candidatePassword)
  throws NoSuchAlgorithmException
  {
    boolean verified = false;
    if (_password == null) {
      verified = true;  // blank passwords allowed
    } else if (candidatePassword != null) {
      int saltEnd = _password.indexOf(':');
      String hashedCandidatePassword =
        hashPassword(candidatePassword, (saltEnd < 0) ? null : _password.substring(0, saltEnd));
      verified = _password.equals(hashedCandidatePassword);
    }
    return verified;
  }
  
  /**
   * Gets the roles associated with this user.
   * @return the user roles, as a {@code List} of {@code UserRole}.
   */
  public List<UserRole> getUserRoles()
  {
    return _roles;
  }
  
  /**
   * Generates a list of role names associated with this user.
   * @return a list of role names, as a {@code List} of {@code String}.
   */
  public List<String> getUserRoleNames()
  {
    List<String> roleNames = new LinkedList<String>();
    if (_roles != null) {
      for (UserRole userRole : _roles) {
        roleNames.add(userRole.getId());
      }
    }
    return roleNames;
  }

  /**
   *  Adds a role to this user.
   *
   *  @param  role  role to add, a {@code UserRole}.
   */
  public void addRole(UserRole role)
  {
    if (role != null) {
      if (!_roles.contains(role)) _roles.add(role);
    }
  }
  
  /**
   *  Indicates whether this user has any role in the specified list.
   *
   *  @param  roles  roles to check, a {@code List} of {@code UserRole}. If {@code null} there can
   *                         be no intersection.
   *
   *  @return  true if the user has at least one of the specified roles.
   */
  public boolean hasRole(List<UserRole> roles)
  {
    List<UserRole> roleIntersection = intersect(_roles, roles);
    return roleIntersection.size() > 0;
  }

  /**
   * Gets the email address as a {@code String}.
   * @return The email address, as a {@code String}.
   */
  public String getEmailAddress()
  {
    return _emailAddress;
  }
  
  /**
   * Gets the SMTP server as a {@code String}.
   * @return The SMTP server, as a {@code String}.
   */
  public String getSmtpServer() {
    return _smtpServer;
  }
  
  /**
   * Gets the SMTP account as a {@code String}.
   * @return The SMTP account, as a {@code String}.
   */
  public String getSmtpAccount() {
    return _smtpAccount;
  }
  
  /**
   * Gets the SMTP password as a {@code String}.
   * @return The SMTP password, as a {@code String}.
   */
  public String getSmtpPassword() {
    return _smtpPassword;
  }
  
  // Computes the intersection of roles
  private List<UserRole> intersect(List<UserRole> list1, List<UserRole> list2)
  {
    List<UserRole> intersection = new LinkedList<UserRole>();
    if ((list1 != null) && (list2 != null)) {
      for (UserRole list2Item : list2) {
        if (list1.contains(list2Item)) {
          intersection.add(list2Item);
        }
      }
    }
    return intersection;
  }

  // Takes a clear text password and returns a hashed password, under a new random salt.
  private String hashPassword(String clearTextPassword)
  throws NoSuchAlgorithmException
  {
    byte[] salt = new byte[16];
    new SecureRandom().nextBytes(salt);
    return hashPassword(clearTextPassword, bytesToString(salt));
  }

  // Takes a clear text password and a salt in hex and returns a hashed password: the salt, a colon
  // and the PBKDF2 hash in hex. A null salt gives the unsalted SHA-1 hash in hex, the form that
  // passwords stored without a salt (such as the built-in ones) keep.
  private String hashPassword(String clearTextPassword, String salt)
  throws NoSuchAlgorithmException
  {
    if (salt == null) {
      MessageDigest messageDigest = MessageDigest.getInstance("SHA");
      byte[] hashedPassword = messageDigest.digest(clearTextPassword.getBytes());
      return bytesToString(hashedPassword);
    }
    try {
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
      PBEKeySpec keySpec =
        new PBEKeySpec(clearTextPassword.toCharArray(), salt.getBytes(), 10000, 256);
      return salt + ":" + bytesToString(keyFactory.generateSecret(keySpec).getEncoded());
    } catch (InvalidKeySpecException e) {
      throw new NoSuchAlgorithmException(e);
    }
  }

  // Takes a byte array as produced by a hash algorithm and produces a String.
  private String bytesToString(byte[] data)
  {
    // construct the hashed password
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < data.length; i++) {
      if (((int) data[i] & 0xff) < 0x10) {
        buffer.append("0");
      }
      buffer.append(Long.toString((int) data[i] & 0xff, 16));
    }
    return buffer.toString();
  }

  // Stores this user in the user database.
  private void store()
  throws UserAccessException
  {
    try {
      storeUser(this);
    } catch (SQLException e) {
      throw new UserAccessException(e);
    }
  }

  /**
   *  Removes the user from the data store.
   *
   *  @throws UserAccessException Thrown if an access exception occurs while attempting
   * to access the user.
   */
  public void remove()
  throws UserAccessException
  {
    remove(_username);
  }

  /**
   *  Updates the user's password and stores the changes in the datastore.
   *
   *  @param  password  new password, a {@code String}.
   *  @throws UserAccessException Thrown if an access exception occurs while attempting
   * to access the user.
   */
  public void updatePassword(String password)
  throws UserAccessException
  {
    if (password != null) {
      try {
        String hashedPassword = hashPassword(password);
        updateUserPassword(_username, hashedPassword);
        _password = hashedPassword;
      } catch (NoSuchAlgorithmException e) {
        // should never happen
        throw new UserAccessException(e);
      } catch (SQLException e) {
        throw new UserAccessException(e);
      }
    }
  }

  /**
   *  Updates the user information and stores changes in the datastore. If the password is
   *  {@code null} the existing password is kept.
   *
   *  @param  password  new password, a {@code String}.
   *  @param  roles     new roles, a {@code List} of {@code UserRole}. If {@code null} all roles are removed.
   *  @param  emailAddress  email address, as a {@code String}
   *  @param  smtpServer SMTP server, as a {@code String}
   *  @param  smtpAccount email account, as a {@code String}
   *  @param  smtpPassword password used to connect to the SMTP server, as a {@code String}
   *  
   *  @throws UserAccessException Thrown if an access exception occurs while attempting
   * to access the user.
   */
  public void update( String password,
                      List<UserRole> roles,
                      String emailAddress,
                      String smtpServer,
                      String smtpAccount,
                      String smtpPassword )
         throws UserAccessException
  {
    String hashedPassword = null;
    if (password != null) {
      try {
        hashedPassword = hashPassword(password);
      } catch (NoSuchAlgorithmException e) {
        // should never happen
        throw new UserAccessException(e);
      }
    }
    try {
      updateUser(_username, hashedPassword, roles, emailAddress, smtpServer, smtpAccount, smtpPassword);
    } catch (SQLException e) {
      throw new UserAccessException(e);
    }
    if (hashedPassword != null) {
      _password = hashedPassword;
    }
    _roles    = ((roles == null) ? new LinkedList<UserRole>() : roles);
    _emailAddress  = emailAddress;
    _smtpServer    = smtpServer;
    _smtpAccount   = smtpAccount;
    _smtpPassword  = smtpPassword;
  }
  
  /**
   * Updates user information and stores the changes in the datastore. Keep 
   * the existing password.
   * @param roles Roles to update, as a {@code List} of {@code UserRole}s, 
   * or {@code null} to remove all roles.
   * @param emailAddress The email address, as a {@code String}.
   * @param smtpServer The SMTP server, as a {@code String}.
   * @param smtpAccount The SMTP account, as a {@code String}
   * @param smtpPassword The SMTP password, as a {@code String}
   * @throws UserAccessException Thrown if an access exception occurs while attempting
   * to access the user.
   */
  public void update( List<UserRole> roles,
                      String emailAddress,
                      String smtpServer,
                      String smtpAccount,
                      String smtpPassword )
         throws UserAccessException
  {
    update(null, roles, emailAddress, smtpServer, smtpAccount, smtpPassword );
  }

  /**
   *  Gets all users.
   *
   * @return A list of {@code User}s.
   * @throws UserAccessException Thrown if an access error occurs while attempting to
   * access the user.
   */
  public static List<User> getAll()
  throws UserAccessException
  {
    try {
      return findAllUsers();
    } catch (SQLException e) {
      throw new UserAccessException(e);
    }
  }

  /**
   * Gets all the administrators with an email address and SMTP server.
   * @return A list of all the {@code User}s.
   * @throws UserAccessException Thrown if an access error occurs while attempting to
   * access the user.
   */
  public static List<User> getEmailUsers()
  throws UserAccessException
  {
    try {
      return findEmailUsers();
    } catch (SQLException e) {
      throw new UserAccessException(e);
    }
  }

  /**
   *  Removes a user with the given username.
   *
   *  @param  username  username, a {@code String}.
   *  @throws UserAccessException Thrown if an access exception occurs while attempting to
   * access the user.
   */
  public static void remove(String username)
  throws UserAccessException
  {
    try {
      removeUser(username);
    } catch (SQLException e) {
      throw new UserAccessException(e);
    }
  }

  /* Internal methods */

  private static void removeByUsername(String username, Connection connection, String sql)
  throws SQLException
  {
    PreparedStatement stmt = null;
    try {
      stmt = connection.prepareStatement(sql);
      stmt.setString(1, username);
      stmt.executeUpdate();
    } finally {
      JdbcManager.closeStatement(stmt);
    }
  }

  private static void removeUser(String username, Connection connection)
  throws SQLException
  {
    removeByUsername(username, connection, DELETE_USER);
  }
  
  private static void removeRoles(String username, Connection connection)
  throws SQLException
  {
    removeByUsername(username, connection, DELETE_USER_ROLES);
  }

  private static void removeEmails(String username, Connection connection)
  throws SQLException
  {
    removeByUsername(username, connection, DELETE_USER_EMAILS);
  }

  // Removes a user from persistent storage.
  private static void removeUser(String username)
  throws SQLException
  {
    Connection connection = null;
    Boolean autoCommit = null;
    try {
      connection = getConnection();
      autoCommit = connection.getAutoCommit();
      connection.setAutoCommit(false);
      removeRoles(username, connection);
      removeEmails(username, connection);
      removeUser(username, connection);
      connection.commit();
    } catch (SQLException e) {
      if (connection != null) connection.rollback();
      throw e;
    } finally {
      if ((connection != null) && (autoCommit != null)) {
        connection.setAutoCommit(autoCommit);
      }
      JdbcManager.closeConnection(connection);
    }
  }

  // Loads the results of a query to produce a list of users.
  private static List<User> loadUsers(PreparedStatement stmt)
  throws SQLException
  {
    Map<String, User> users = new HashMap<String, User>();
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery();
      while (rs.next()) {
        String username = rs.getString(1);
        String password = rs.getString(2);
        User   user     = users.get(username);
        if (user == null) {  // detect a new user
          user = new User();
          user._username = username;
          user._password = password;
          users.put(username, user);
        }
        String roleSpec = rs.getString(3);
        UserRole role = (roleSpec == null) ? null : UserRole.getUserRoleById(roleSpec);
        if (role != null) user.addRole(role);
        user._emailAddress = rs.getString(4);
        user._smtpServer   = rs.getString(5);
        user._smtpAccount  = rs.getString(6);
        user._smtpPassword = rs.getString(7);
      }
    } finally {
      JdbcManager.closeResultSet(rs);
    }
    // convert to a list
    return new LinkedList<User>(users.values());
  }

  // Finds users based on a generic query.
  private static List<User> findUsers(String sql)
  throws SQLException
  {
    Connection connection = null;
    PreparedStatement stmt = null;
    try {
      connection = getConnection();
      stmt       = connection.prepareStatement(sql);
      return loadUsers(stmt);
    } finally {
      JdbcManager.closeStatement(stmt);
      JdbcManager.closeConnection(connection);
    }
  }

  // Finds users based on a username.
  private static List<User> findUsersByUsername(String username, String sql)
  throws SQLException
  {
    Connection connection = null;
    PreparedStatement stmt = null;
    try {
      connection = getConnection();
      stmt       = connection.prepareStatement(sql);
      stmt.setString(1, username);
      return loadUsers(stmt);
    } finally {
      JdbcManager.closeStatement(stmt);
      JdbcManager.closeConnection(connection);
    }
  }

  // Gets a single user with a given username. Throws an exception if the user is not found.
  private static User getUser(String username)
  throws SQLException, UserNotFoundException
  {
    List<User> users = findUsersByUsername(username, GET_USER_BY_NAME);
    if (users.isEmpty()) throw new UserNotFoundException(username);
    
    return users.get(0);
  }

  // Finds all administrators with non-null email and SMTP addresses.
  private static List<User> findEmailUsers()
  throws SQLException
  {
    return findUsers(GET_EMAIL_USERS);
  }

  private static List<User> findAllUsers()
  throws SQLException
  {
    return findUsers(GET_USERS);
  }

  // Adds a user to the store.
  private static void addUser(String username, String password, Connection connection)
  throws SQLException
  {
    PreparedStatement stmt = null;
    try {
      stmt = connection.prepareStatement(CREATE_USER);
      stmt.setString(1, username);
      stmt.setString(2, password);
      stmt.executeUpdate();
    } finally {
      JdbcManager.closeStatement(stmt);
    }
  }

  // Adds a role for the user.
  private static void addRole(String username, UserRole role, Connection connection)
  throws SQLException
  {
    PreparedStatement stmt = null;
    try {
      stmt = connection.prepareStatement(ADD_USER_ROLE);
      stmt.setString(1, username);
      stmt.setString(2, role.getId());
      stmt.executeUpdate();
    } finally {
      JdbcManager.closeStatement(stmt);
    }
  }

  // Adds multiple roles for the user.
  private static void addRoles(String username, List<UserRole> roles, Connection connection)
  throws SQLException
  {
    if (roles != null) {
      for (UserRole role : roles) {
        addRole(username, role, connection);
      }
    }
  }

  // Adds an email address.
  private static void addEmail( String username,
                                String emailAddress,
                                String smtpServer,
                                String smtpAccount,
                                String smtpPassword,
                                Connection connection )
          throws SQLException
  {
    PreparedStatement stmt = null;
    try {
      if (emailAddress != null) {
        stmt = connection.prepareStatement(ADD_USER_EMAIL);
        stmt.setString( 1, username );
        stmt.setString( 2, emailAddress );
        if (smtpServer != null)
          stmt.setString( 3, smtpServer );
        else
          stmt.setNull(3, Types.VARCHAR);
        if (smtpAccount != null)
          stmt.setString( 4, smtpAccount );
        else
          stmt.setNull(4, Types.VARCHAR);
        if (smtpPassword != null)
          stmt.setString( 5, smtpPassword );
        else
          stmt.setNull(5, Types.VARCHAR);
        stmt.executeUpdate();
      }
    } finally {
      JdbcManager.closeStatement(stmt);
    }
  }

  // Stores a user in the user store.
  private static void storeUser(User user)
  throws SQLException
  {
    String     username   = user.getUsername();
    Connection connection = null;
    Boolean    autoCommit = true;
    try {
      connection = getConnection();
      autoCommit = connection.getAutoCommit();
      connection.setAutoCommit(false);
      boolean updated = updateUserPassword(username, user.getPassword(), connection);
      if (updated) {
        // remove roles and emails, the user already exists
        removeRoles(username, connection);
        removeEmails(username, connection);
      } else {
        addUser(username, user._password, connection);
      }
      addRoles(username, user._roles, connection);
      addEmail(username, user._emailAddress, user._smtpServer, user._smtpAccount, user._smtpPassword, connection);
    } catch (SQLException e) {
      if (connection != null) connection.rollback();
      throw e;
    } finally {
      if ((connection != null) && (autoCommit != null)) {
        connection.setAutoCommit(autoCommit);
      }
      JdbcManager.closeConnection(connection);
    }
  }

  // Updates a user password in the store.
  private static boolean updateUserPassword(String username, String password, Connection connection)
  throws SQLException
  {
    boolean updated = false;
    PreparedStatement stmt = null;
    try {
      stmt = connection.prepareStatement(UPDATE_USER_PASSWORD);
      stmt.setString(1, password);
      stmt.setString(2, username);
      int rowsUpdated = stmt.executeUpdate();
      updated = rowsUpdated > 0;
    } finally {
      JdbcManager.closeStatement(stmt);
    }
    return updated;
  }

  private static void updateUserPassword(String username, String password)
  throws SQLException
  {
    Connection connection = null;
    try {
      connection = getConnection();
      updateUserPassword(username, password, connection);
    } finally {
      JdbcManager.closeConnection(connection);
    }
  }

  // Updates a user.
  private static void updateUser( String username,
                                  String password,
                                  List<UserRole> roles,
                                  String emailAddress,
                                  String smtpServer,
                                  String smtpAccount,
                                  String smtpPassword )
          throws SQLException
  {
    Connection connection = null;
    Boolean    autoCommit = null;
    try {
      connection = getConnection();
      autoCommit = connection.getAutoCommit();
      connection.setAutoCommit(false);
      if (password != null) {
        updateUserPassword(username, password, connection);
      }
      removeRoles(username, connection);
      addRoles(username, roles, connection);
      removeEmails(username, connection);
      addEmail(username, emailAddress, smtpServer, smtpAccount, smtpPassword, connection);
      connection.commit();
    } catch (SQLException e) {
      if (connection != null) connection.rollback();
      throw e;
    } finally {
      if ((connection != null) && (autoCommit != null)) {
        connection.setAutoCommit(autoCommit);
      }
      JdbcManager.closeConnection(connection);
    }
  }

  // Gets a connection.
  private static Connection getConnection()
  throws SQLException
  {
    try {
      return JdbcManager.getInstance().getConnection();
    } catch (AGException e) {
      throw new SQLException(e.getMessage());
    }
  }
  
}
