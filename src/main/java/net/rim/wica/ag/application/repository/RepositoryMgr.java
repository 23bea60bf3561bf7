/*
 * Sets up access to the repository over WebDAV. init() creates one handler and one listener, then
 * registers that same listener at /webdav on both the plain and the secure server listeners. Each
 * registration is restricted to the admin and publisher roles.
 */
package net.rim.wica.ag.application.repository;

import java.util.LinkedList;
import java.util.List;

import net.rim.wica.ag.application.repository.webdav.WebDavHandler;
import net.rim.wica.ag.application.repository.webdav.WebDavListener;
import net.rim.wica.ag.services.listener.ListenerService;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.listener.ListenerType;
import net.rim.wica.ag.services.security.authentication.UserRole;

public class RepositoryMgr {

    /**
     * Created eagerly when the class loads, and the constructor is private, so this is the only
     * instance.
     */
    public static final RepositoryMgr _instance = new RepositoryMgr();

    public static RepositoryMgr getInstance() {
        return _instance;
    }

    private RepositoryMgr() {
    }

    public void init() {
        WebDavHandler webDavHandler = new WebDavHandler();
        WebDavListener webDavListener = new WebDavListener(webDavHandler);

        // Protect the Repository with one of the PUBLISH roles,
        // if user has either one of these roles, he is allowed to connect.
        List<UserRole> repositoryRoles = new LinkedList<UserRole>();
        repositoryRoles.add(UserRole.MDS_ADMIN);
        repositoryRoles.add(UserRole.PUBLISHER);

        // Both registrations use the same roles list, so the HTTP and HTTPS paths enforce
        // identical access.
        ListenerService ls = ListenerServiceFactory.getListenerService();

        // Register the webDAV listener using HTTP.
        ls.registerListener(ListenerType.SERVER, "/webdav", webDavListener);
        ls.registerListenerSecurityConstraint(ListenerType.SERVER, "/webdav", repositoryRoles);

        // Register the webDAV listener using HTTPS
        ls.registerListener(ListenerType.SECURE_SERVER, "/webdav", webDavListener);
        ls.registerListenerSecurityConstraint(ListenerType.SECURE_SERVER, "/webdav", repositoryRoles);
    }
}
