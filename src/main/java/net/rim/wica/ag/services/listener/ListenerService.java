package net.rim.wica.ag.services.listener;

import java.util.List;

import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.security.authentication.UserRole;

/**
 * Name: ListenerService
 * 
 * Abstract: The ListenerService models a high level view of the public signals
 *           which Listener uses to coordinate activity within the system.
 */
public interface ListenerService extends ManagedService {

  /**
   * Register the specified listener for the specified URI and listener service
   * type.
   * 
   * @param type
   *          The Listener Service type
   * @param uriPrefix
   *          The URI on which to listen
   * @param listener
   *          The service to register with Listener
   */
  void registerListener( ListenerType type, String uriPrefix,
      HttpServlet listener );

  /**
   * Register a listener security realm so that methods started by that listener
   * are ensured the security realm is called.
   * 
   * @param type
   *          The Listener Service type
   * @param uriPrefix
   *          A uri used as signature for a security request, i.e. as filter for
   *          the resources the realm will protect.
   */
  public void registerListenerSecurityConstraint( ListenerType type,
      String uriPrefix );

  /**
   * Register a listener security realm so that methods started by that listener
   * are ensured the security realm is called.
   * 
   * @param type
   *          The Listener Service type
   * @param method
   *          The HTTP method for which the security realm is registered.
   * @param uriPrefix
   *          A uri pattern used as signature for a security request. Only
   *          requests matched by this pattern will go through the security
   *          realm.
   */
  public void registerListenerSecurityConstraint( ListenerType type,
      HttpMethod method, String uriPrefix );

  /**
   * Register a listener security realm so that methods started by that listener
   * are ensured the security realm is called.
   * 
   * @param type
   *          The Listener Service type
   * @param uriPrefix
   *          A uri used as signature for a security request, i.e. as filter for
   *          the resources the realm will protect.
   * @param roles
   *          The user roles for the realm
   */
  public void registerListenerSecurityConstraint( ListenerType type,
      String uriPrefix, List<UserRole> roles );

  /**
   * Register a listener security realm so that methods started by that listener
   * are ensured the security realm is called.
   * 
   * @param type
   *          The Listener Service type
   * @param method
   *          The HTTP method for which the security realm is registered.
   * @param uriPrefix
   *          A uri pattern used as signature for a security request. Only
   *          requests matched by this pattern will go through the security
   *          realm.
   * @param roles
   *          The user roles for the realm
   */
  public void registerListenerSecurityConstraint( ListenerType type,
      HttpMethod method, String uriPrefix, List<UserRole> roles );
}
