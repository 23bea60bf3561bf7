/*
 * Page showing one directory application, fetched by URI in activate and persisted so later
 * actions can use it. Install and upgrade go ahead only when the requested URI matches the stored
 * descriptor; otherwise they return to the directory listing. A delete with no error also returns
 * there, with a confirmation message.
 */
package net.rim.wica.ag.console.pages;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.DiscoveryException;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.BasePage;
import net.rim.wica.ag.console.services.DirectoryService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.annotations.Persist;

public abstract class ApplicationDetailView extends DirView
{
    private static Log _logger =
        LogFactory.getLog(ApplicationDetailView.class);

    @InjectPage("DirectoryView")
    public abstract DirectoryView getDirectoryView();
    
    @Persist
    public abstract void setAppDesc(ApplicationDescriptor appDesc);
    public abstract ApplicationDescriptor getAppDesc();
 
    /**
     * Joins the keywords with a comma after each one, so {"a","b"} gives "a,b,"; null keywords
     * give "". This needs a stored descriptor, which activate always sets.
     */
    public String getKeywords()
    {
        String[] kw = getAppDesc().getKeywords();
        String keywords = "";
        if (kw != null) {
            for (int i = 0; i < kw.length; i++) {
                keywords = keywords + kw[i] + ",";
            }
        }
        return keywords;
    }
    
    /**
     * Builds the language list the same way, with a trailing comma, or "" when there are none.
     */
    public String getLocales()
    {
        String[] lang = getAppDesc().getLanguages();
        String locale = "";
        if (lang != null) {
            for (int i = 0; i < lang.length; i++) {
                locale = locale + lang[i] + ",";
            }
        }
        return locale;
    }
    
    /**
     * On a null lookup or a DiscoveryException it stores an empty descriptor, so the page's
     * getters still have an object to read, and adds an error message. A missing service sends the
     * user to the index page.
     */
    public IPage activate(String uri)
    { 
        try {
            ApplicationDescriptor appDesc = null;
            DirectoryService dir = getDirectoryService();
            
            appDesc = dir.getApp(uri);
            if (appDesc == null) {
                setAppDesc(new ApplicationDescriptor());
                addErrorMessage(
                    getMessages().getMessage("directory-app-error"));
                return null;
            }
            setAppDesc(appDesc);
        }
        catch (ServiceNotAvailableException e) {    
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        }
        catch (DiscoveryException e) {
            String msg = getMessages().getMessage("directory-app-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
            setAppDesc(new ApplicationDescriptor());
        }
        return null;
    }

    public IPage doShowDirView()
    {
        DirectoryView page = getDirectoryView();
        page.activate("ALL");
        return page;
    }
    
    @Override
    public IPage doInstallApp(String uri)
    {
        ApplicationDescriptor appDesc = getAppDesc();
       
        // A URI that differs from the stored descriptor sends the user to the directory view
        // instead of acting on a stale page.
        if (appDesc != null && uri.equals(appDesc.getAppURI())) {
            return doInstallApp(appDesc);
        }
        return doShowDirView();
    }

    @Override
    public IPage doUpgradeApp(String uri)
    {
        ApplicationDescriptor appDesc = getAppDesc();
        
        if (appDesc != null && uri.equals(appDesc.getAppURI())) {
            return doUpgradeApp(appDesc);
        }
        return doShowDirView();
    }

    @Override
    public IPage doDeleteApp(String uri)
    {
        // When the parent returns no page and no error message was recorded, the delete is treated
        // as done, and the user goes to the full directory view with a dir-app-deleted message
        // naming the URI.
        BasePage page = (BasePage)super.doDeleteApp(uri);

        if (page == null &&
            (getErrorMessages() == null || getErrorMessages().size() < 1))
        {       
            page = (BasePage)doShowDirView();
            String msg = getMessages().format("dir-app-deleted", uri);
            page.addInfoMessage(msg);
        }
        return page;
    }
}
