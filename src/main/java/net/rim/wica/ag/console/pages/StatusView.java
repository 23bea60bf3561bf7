/*
 * Loads the server configuration from the admin service into a page property for display. activate
 * returns null on success and the index page with a message when the service is unavailable or the
 * remote call fails.
 */
package net.rim.wica.ag.console.pages;

import java.rmi.RemoteException;

import net.rim.wica.ag.console.entities.ServerConfig;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.SecureBasePage;
import net.rim.wica.ag.console.services.AdminService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.Bean;
import org.apache.tapestry.bean.EvenOdd;

public abstract class StatusView extends SecureBasePage {
    public static final String PAGE_NAME = "pages/" + "StatusView";

    private static Log _logger = LogFactory.getLog(StatusView.class);

    /**
     * Gets ServerConfig information from the ADMIN SERVICE.
     */
    public IPage activate() {
        IPage page = null;
        try {
            AdminService admin = getAdminService();
            setServerConfig(admin.getServerConfig());
        } catch (ServiceNotAvailableException e) {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            page = getIndexPage(msg);
        } catch (RemoteException e) {
            // Unlike the unavailable case, this message is formatted with the configured host, so
            // the user sees which host failed.
            String msg = getMessages().format("service-error", getServerInfo().getMdsisHost());
            _logger.error(msg, e);
            page = getIndexPage(msg);
        }
        return page;
    }

    /**
     * Server configuration bean.
     */
    public abstract ServerConfig getServerConfig();

    public abstract void setServerConfig(ServerConfig config);

    // table properties

    @Bean
    public abstract EvenOdd getEvenOdd();

}
