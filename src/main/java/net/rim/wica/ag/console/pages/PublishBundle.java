/*
 * Confirmation page for publishing an uploaded bundle to the discovery directory. activate stores
 * the descriptor parsed from the bundle and the bundle's bytes; doPublish hands both to the
 * directory service and opens the directory list with a result message. A refused or failed
 * publish keeps this page with an error message; doCancel returns to the upload page.
 */
package net.rim.wica.ag.console.pages;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.DiscoveryAuthenticationException;
import net.rim.wica.ag.application.discovery.DiscoveryException;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.SecureBasePage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.annotations.Persist;

public abstract class PublishBundle extends SecureBasePage
{
    private static Log _logger = LogFactory.getLog(PublishBundle.class);

    @InjectPage("DirectoryView")
    public abstract DirectoryView getDirectoryView();

    @InjectPage("BundleUpload")
    public abstract BundleUpload getBundleUpload();

    /**
     * Both persisted, because the publish is confirmed in a later request.
     */
    @Persist
    public abstract void setAppDesc(ApplicationDescriptor appDesc);

    public abstract ApplicationDescriptor getAppDesc();

    @Persist
    public abstract void setBundle(byte[] bundle);

    public abstract byte[] getBundle();

    public void activate(ApplicationDescriptor appDesc, byte[] bundle)
    {
        setAppDesc(appDesc);
        setBundle(bundle);
    }

    public IPage doPublish()
    {
        ApplicationDescriptor appDesc = getAppDesc();
        try
        {
            getDirectoryService().publishApp(appDesc, getBundle());
        }
        catch (ServiceNotAvailableException e)
        {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        }
        catch (DiscoveryAuthenticationException e)
        {
            String msg = getMessages().getMessage("directory-authentication-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
            return null;
        }
        catch (DiscoveryException e)
        {
            String msg = getMessages().format("publish-error", e.getMessage());
            _logger.error(msg, e);
            addErrorMessage(msg);
            return null;
        }
        // The bundle is no longer needed once it is in the repository.
        setBundle(null);
        DirectoryView page = getDirectoryView();
        page.addInfoMessage(getMessages().format("app-published", appDesc.getAppName()));
        page.activate("ALL");
        return page;
    }

    public IPage doCancel()
    {
        setBundle(null);
        return getBundleUpload();
    }
}
