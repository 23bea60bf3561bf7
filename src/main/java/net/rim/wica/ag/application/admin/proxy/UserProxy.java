/*
 * Passes user operations to the authentication User type: listing users marked for email
 * notification and changing a password. A password change checks its input, stores the new
 * password, then authenticates with it. Every failure after the input check reaches the caller as
 * an MDSFault carrying the original message.
 */
package net.rim.wica.ag.application.admin.proxy;

import java.util.List;

import net.rim.wica.ag.application.admin.ws.InvalidInputFault;
import net.rim.wica.ag.application.admin.ws.MDSFault;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.authentication.User;
import net.rim.wica.ag.services.security.authentication.UserAccessException;

public class UserProxy
{

  public UserProxy()
  {
  }

  /**
   * Static lookup; the proxy holds no state.
   */
  public List<User> getEmailNotifyUser() throws UserAccessException
  {
    return User.getEmailUsers();
  }

  /**
   * Update a user password
   * 
   * @param username -
   *          the user name
   * @param newPassword -
   *          the new password
   */
  public void updateUserPassword(String username, String newPassword)
      throws InvalidInputFault, MDSFault
  {
    // A null, empty or whitespace-only password is rejected before any user is looked up.
    if (newPassword == null || newPassword.trim().length() < 1)
    {
      throw new InvalidInputFault("Invalid password: " + newPassword);
    }

    try
    {
      User user = new User(username);
      user.updatePassword(newPassword);

      // Authenticating with the new password checks that it works; if this throws, the new
      // password has already been stored.
      SecurityServiceFactory.getInstance().createAuthenticationService()
          .authenticate(username, newPassword);
    } catch (Exception e)
    {
      // Only the message text is kept; the original exception type is not passed on.
      throw new MDSFault(e.getMessage());
    }
  }
}
