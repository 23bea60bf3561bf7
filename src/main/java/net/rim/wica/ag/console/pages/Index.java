/*
 * The login page, mapped as "Home". The administrator picks one of the MDS-IS servers that the BES
 * database lists, enters the admin login and password and a time zone. doLogin copies these into
 * the session's ServerInfo, connects to the server's admin service with a ping, which proves the
 * URLs and credentials, and only then marks the ServerInfo verified and shows the status page. A
 * refused login or an unreachable server keeps this page with a message.
 */
package net.rim.wica.ag.console.pages;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.rim.wica.ag.console.entities.ServerInfo;
import net.rim.wica.ag.console.exception.AuthenticationException;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.BasePage;
import net.rim.wica.ag.console.pages.base.ObjectPropertySelectionModel;
import net.rim.wica.ag.console.pages.base.TimeZoneOption;
import net.rim.wica.ag.console.services.AdminService;
import net.rim.wica.ag.console.services.ServiceLocator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.form.IPropertySelectionModel;

public abstract class Index extends BasePage implements PageBeginRenderListener
{
    private static Log _logger = LogFactory.getLog(Index.class);

    /**
     * The chosen server, one of the entries read from the BES database.
     */
    public abstract ServerInfo getServer();

    public abstract void setServer(ServerInfo server);

    public abstract String getLoginId();

    public abstract void setLoginId(String loginId);

    public abstract String getPassword();

    public abstract void setPassword(String password);

    public abstract TimeZoneOption getTimezone();

    public abstract void setTimezone(TimeZoneOption timezone);

    /**
     * Read once per request by pageBeginRender, so the render and the rewind of the form see the
     * same list.
     */
    public abstract List<ServerInfo> getServers();

    public abstract void setServers(List<ServerInfo> servers);

    /**
     * Reads the servers from the BES database before the page renders or its form rewinds; an
     * unreachable database or one listing no server gives an empty choice and a message. The time
     * zone choice starts at the first one with the server's offset.
     */
    public void pageBeginRender(PageEvent event)
    {
        if (getTimezone() == null)
        {
            int offset = TimeZone.getDefault().getRawOffset();
            for (TimeZoneOption tz : TimeZoneOption.getAllTimeZones())
            {
                if (tz.getRawOffset() == offset)
                {
                    setTimezone(tz);
                    break;
                }
            }
        }
        if (getServers() == null)
        {
            List<ServerInfo> servers = new ArrayList<ServerInfo>();
            try
            {
                servers = getBESDataSource().findServerInfoFromBES();
            }
            catch (ServiceNotAvailableException e)
            {
                _logger.error("Unable to read MDS-IS servers from BES database.", e);
            }
            if (servers.size() < 1)
            {
                addErrorMessage(getMessages().getMessage("no-server"));
            }
            setServers(servers);
        }
    }

    /**
     * The servers labelled by host.
     */
    public IPropertySelectionModel getServerModel()
    {
        return new ObjectPropertySelectionModel(getServers(), ServerInfo.class, "getMdsisHost", null, false, "");
    }

    public IPropertySelectionModel getTimezoneModel()
    {
        return new ObjectPropertySelectionModel(TimeZoneOption.getAllTimeZones(), TimeZoneOption.class, "getDesc",
            null, false, "");
    }

    /**
     * Signs in to the chosen server. The session's ServerInfo stays unverified unless the ping with
     * the entered credentials succeeds.
     */
    public IPage doLogin(IRequestCycle cycle)
    {
        ServerInfo server = getServer();
        if (server == null)
        {
            addErrorMessage(getMessages().getMessage("no-server"));
            return null;
        }
        ServerInfo info = getServerInfo();
        info.setVerified(false);
        info.setMdsisHost(server.getMdsisHost());
        info.setMdsisPort(server.getMdsisPort());
        info.setMdsisSecurePort(server.getMdsisSecurePort());
        info.setLoginId(getLoginId());
        info.setPassword(getPassword());
        info.setUserTimezone(getTimezone());
        setPassword(null);
        try
        {
            AdminService admin = ServiceLocator.getAdminService();
            admin.connectToMDSSAdmin(info.getAdminURL(), info.getSLIPURL(), info.getLoginId(), info.getPassword(), true);
        }
        catch (AuthenticationException e)
        {
            String msg = getMessages().getMessage("login-failed");
            _logger.warn(msg, e);
            addErrorMessage(msg);
            return null;
        }
        catch (ServiceNotAvailableException e)
        {
            String msg = getMessages().format("service-error", info.getMdsisHost());
            _logger.error(msg, e);
            addErrorMessage(msg);
            return null;
        }
        info.setVerified(true);
        setServerInfo(info);

        StatusView page = (StatusView)cycle.getPage(StatusView.PAGE_NAME);
        IPage p = page.activate();
        return (p == null) ? page : p;
    }
}
