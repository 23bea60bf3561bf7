/*
 * Supplies the shared page frame for the console as an abstract Tapestry component whose injected
 * state, asset, services and pages are filled in by the framework. Templates read the header
 * values from it: the current date in the user's chosen time zone, the year, and a server version
 * loaded once from the web context into a static cache that every instance shares. The navigation
 * listeners each fetch an injected page, let it activate, and show either the page that activate
 * returns or the injected page itself. Logout returns a link from the restart service instead of a
 * page.
 */
package net.rim.wica.ag.console.components;

import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import net.rim.wica.ag.console.entities.ServerInfo;
import net.rim.wica.ag.console.pages.BundleUpload;
import net.rim.wica.ag.console.pages.DevicesView;
import net.rim.wica.ag.console.pages.DirectoryView;
import net.rim.wica.ag.console.pages.InstalledApplicationView;
import net.rim.wica.ag.console.pages.ScheduleJobStatus;
import net.rim.wica.ag.console.pages.StatusView;
import net.rim.wica.ag.console.pages.UserProfile;
import net.rim.wica.ag.console.pages.WelcomePage;
import net.rim.wica.ag.console.pages.base.TimeZoneOption;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IAsset;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.annotations.Asset;
import org.apache.tapestry.annotations.InjectObject;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.annotations.InjectState;
import org.apache.tapestry.engine.IEngineService;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.web.WebContext;

public abstract class Border extends BaseComponent implements PageBeginRenderListener {
    /**
     * Empty until the first getVersion call; if the properties file or its key is missing, it
     * becomes null, which getVersion treats as not yet loaded and so tries again.
     */
    private static String _version = "";

    /**
     * Chooses the first zone ID whose raw offset and DST savings both equal the user's option, so
     * the matched zone's own daylight rules decide the shown date; with no user option or no
     * match, the server's default zone is used.
     */
    public String getDate() {
        TimeZone tz = TimeZone.getDefault();

        TimeZoneOption userTz = getServerInfo().getUserTimezone();
        if (userTz != null) {

            // Walk through the timezone list and find one that matches.
            String[] zoneIds = TimeZone.getAvailableIDs();
            for(int i = 0; i < zoneIds.length; i++){
                TimeZone tz1 = TimeZone.getTimeZone(zoneIds[i]);
                if((tz1.getRawOffset() == userTz.getRawOffset()) && (tz1.getDSTSavings() == userTz.getDSTSavings())){
                    tz = tz1;
                    break;
                    
                }
            }            
        }

        // The calendar holds the current instant; setting the zone only changes which day, month
        // and year fields are printed.
        Calendar d = new GregorianCalendar();
        d.setTimeZone(tz);
        // Each %t conversion consumes its own argument, hence d four times; the output is weekday
        // name, month name, two-digit day and four-digit year in US English.
        return String.format(Locale.US, "%tA %tB %td, %tY", d, d, d, d);
    }

    @Asset("context:/assets/css/application.css")
    public abstract IAsset getStylesheet();

    @InjectState("serverInfo")
    public abstract ServerInfo getServerInfo();

    @InjectObject("engine-service:restart")
    public abstract IEngineService getRestartService();

    public void pageBeginRender(PageEvent event) {
    }

    /**
     * Uses the server's default zone, not the user's, so near midnight at the turn of a year it
     * can disagree with getDate.
     */
    public int getYear() {
        return GregorianCalendar.getInstance().get(Calendar.YEAR);
    }

    public abstract void setErrorMsg(String msg);

    public abstract String getErrorMsg();

    public abstract void setInfoMsg(String msg);

    public abstract String getInfoMsg();

    public ILink doLogout(IRequestCycle cycle) {
        // Tapestry's restart service invalidates the session and redirects to the home page; false
        // requests a non-POST link, and no parameter is passed.
        return getRestartService().getLink(false, null);
    }

    @InjectPage("StatusView")
    public abstract StatusView getStatusView();

    @InjectPage("DirectoryView")
    public abstract DirectoryView getDirectoryView();

    @InjectPage("InstalledApplicationView")
    public abstract InstalledApplicationView getApplicationView();

    @InjectPage("DevicesView")
    public abstract DevicesView getDevicesView();

    @InjectPage("BundleUpload")
    public abstract BundleUpload getBundleUpload();

    @InjectPage("ScheduleJobStatus")
    public abstract ScheduleJobStatus getScheduleJobStatus();

    @InjectPage("UserProfile")
    public abstract UserProfile getUserProfile();

    @InjectPage("WelcomePage")
    public abstract WelcomePage getWelcomePage();

    public IPage doServerStatus() {
    	// activate returns a page to redirect to, or null to show the status page itself; the
    	// directory, application, device and job listeners below follow the same rule.
    	StatusView statusPage = getStatusView();
        IPage page = statusPage.activate();
        if (page == null)
        {
        	return statusPage;
        }
        else
        {
        	return page;
        }
    }

    public IPage doDirectoryView(String action) {
    	DirectoryView dirPage = getDirectoryView();
        // The action string is passed through unchanged for the page to interpret.
        IPage page = dirPage.activate(action);
        if (page == null)
        {
        	return dirPage;
        }
        else
        {
        	return page;
        }
    }

    public IPage doApplicationView(String action) {
    	InstalledApplicationView appPage = getApplicationView();
        IPage page = appPage.activate(action);
        if (page == null)
        {
        	return appPage;
        }
        else
        {
        	return page;
        }
    }

    public IPage doDeviceView(String action) {
    	DevicesView devPage = getDevicesView();
        IPage page = devPage.activate(action);
        if (page == null)
        {
        	return devPage;
        }
        else
        {
        	return page;
        }
    }

    public IPage doAppPublish() {
        // Returned without any activate call.
        return getBundleUpload();
    }

    public IPage doScheduleJobStatus() {
    	ScheduleJobStatus schPage = getScheduleJobStatus();
        IPage page = schPage.activate();
        if (page == null)
        {
        	return schPage;
        }
        else
        {
        	return page;
        }
    }

    public IPage doProfile() {
        UserProfile page = getUserProfile();
        // Any result of activate is ignored, so this listener always shows the profile page;
        // goHome does the same with the welcome page.
        page.activate();
        return page;
    }

    public IPage goHome() {
        WelcomePage page = getWelcomePage();
        page.activate();
        return page;
    }

    @InjectObject("service:tapestry.globals.WebContext")
    public abstract WebContext getWebContext();

    public String getVersion() {
        // Loads lazily; the static field is read and written without locking, so concurrent first
        // calls may each read the file.
        if (_version == null || _version.length() < 1) {
            Properties props = new Properties();
            InputStream in = null;
            try { // A missing or unreadable resource leaves the version unset
                WebContext ctx = getWebContext();
                in = ctx.getResourceAsStream("/version.properties");
                // A missing resource yields a null stream, which makes load throw
                // NullPointerException; the catch swallows that along with any read error.
                props.load(in);
            } catch (Exception ex2) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex3) {}
                }
            }
            // Null when the key or the file is absent, which makes the next call retry the load.
            _version = props.getProperty("server.version");
        }
        return _version;
    }
}
