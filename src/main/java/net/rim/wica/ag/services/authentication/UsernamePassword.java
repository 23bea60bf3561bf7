/*
 * Holds default credentials that the handler's getCredentials reads; the fields are set only in
 * the constructors.
 */
package net.rim.wica.ag.services.authentication;

/**
 * Class encapsulating a set of HTTP client or proxy credentials.
 */
public class UsernamePassword
{
  private String _domain;
  private String _username;
  private String _password;
  
  /**
   * Constructor.
   */
  public UsernamePassword(String domain, String username, String password)
  {
    _domain = domain;
    _username = username;
    _password = password;
  }

  /**
   * Constructor. A username of the form "domain\\user" is split into domain and user.
   */
  public UsernamePassword(String username, String password)
  {
    int domainIndex = username.indexOf("\\");
    
    String domain;
    String user;
    if (domainIndex > 0)
    {
      domain = username.substring(0, domainIndex);
      if ((domainIndex + 1) < username.length())
      {
        user = username.substring(domainIndex + 1);
      }
      else
      {
        user = "";
      }
    }
    else
    {
      domain = "";
      user = username;
    }
    
    _domain = domain;
    _username = user;

    _password = (password == null) ? "" : password;
  }

  public String getDomain()
  {
    return (_domain);
  }

  public String getUsername()
  {
    return (_username);
  }
  
  public String getPassword()
  {
    return (_password);
  }
  
}
