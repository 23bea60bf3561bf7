/*
 * Gives every console page shared state and service access: the session-held ServerInfo, error and
 * info message lists to display, a validation delegate and the stylesheet asset. The service
 * getters read the signed-in ServerInfo on each call and throw AuthenticationException until it is
 * verified. Pages should therefore get services through these getters after sign-in, not from
 * ServiceLocator directly. Messages build up through the add methods, which create their list the
 * first time it is needed.
 */
package net.rim.wica.ag.console.pages.base;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.rim.wica.ag.console.entities.ServerInfo;
import net.rim.wica.ag.console.exception.AuthenticationException;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.services.AdminService;
import net.rim.wica.ag.console.services.BESDataSource;
import net.rim.wica.ag.console.services.DirectoryService;
import net.rim.wica.ag.console.services.ServiceLocator;
import net.rim.wica.ag.console.services.schedule.ScheduleService;

import org.apache.tapestry.IAsset;
import org.apache.tapestry.annotations.Asset;
import org.apache.tapestry.annotations.Bean;
import org.apache.tapestry.annotations.InjectState;
import org.apache.tapestry.annotations.InjectStateFlag;
import org.apache.tapestry.valid.ValidationDelegate;

/**
 * A basepage for this application
 */
public abstract class BasePage extends org.apache.tapestry.html.BasePage
{

  @Asset("context:/assets/css/application.css")
  public abstract IAsset getStylesheet();

  /**
   * Reading this injected state object creates it when the session has none, so use
   * getServerInfoExists to test for it without creating an empty one.
   */
  @InjectState("serverInfo")
  public abstract ServerInfo getServerInfo();

  public abstract void setServerInfo(ServerInfo serverInfo);

  @InjectStateFlag("serverInfo")
  public abstract boolean getServerInfoExists();

  public abstract List<String> getErrorMessages();

  public abstract void setErrorMessages(List<String> errorMessages);

  public abstract void setErrorMsg(String errorMsg);

  public abstract String getErrorMsg();

  public abstract List<String> getInfoMessages();

  public abstract void setInfoMessages(List<String> infoMessages);

  public abstract void setInfoMsg(String infoMsg);

  public abstract String getInfoMsg();

  /**
   * Appends to the error list. When no list is set yet, it first creates an empty one and stores
   * it, so callers never initialize it; duplicates and null messages are added as they are.
   */
  public void addErrorMessage(String errMsg)
  {
    List<String> errors = getErrorMessages();
    if (errors == null)
    {
      errors = new ArrayList<String>();
      setErrorMessages(errors);
    }
    errors.add(errMsg);
  }

  /**
   * Uses the same lazy list creation as addErrorMessage, applied to the info list.
   */
  public void addInfoMessage(String msg)
  {
    List<String> infoMsgs = getInfoMessages();
    if (infoMsgs == null)
    {
      infoMsgs = new ArrayList<String>();
      setInfoMessages(infoMsgs);
    }
    infoMsgs.add(msg);
  }

  /**
   * Returns the admin service, connected with the signed-in server's settings
   */
  public AdminService getAdminService() throws ServiceNotAvailableException
  {
    // Every call reconnects the located service with the current ServerInfo settings. Ping is
    // passed as false, so the connect step does not contact the server to check it.
    AdminService adminService = ServiceLocator.getAdminService();
    if (getServerInfo().isVerified())
    {
      adminService.connectToMDSSAdmin(getServerInfo().getAdminURL(), getServerInfo().getSLIPURL(), getServerInfo()
          .getLoginId(), getServerInfo().getPassword(), false);
    }
    else
    {
      // An unverified session is rejected before any credentials are handed to the service.
      throw new AuthenticationException("Sign in required!");
    }
    return adminService;
  }

  public DirectoryService getDirectoryService() throws ServiceNotAvailableException
  {
    // Follows the same pattern as getAdminService, but the directory connection receives the
    // discovery publish, repository and discovery inquiry URLs.
    DirectoryService dirService = ServiceLocator.getDirectoryService();
    if (getServerInfo().isVerified())
    {
      dirService.connectToDirectory(getServerInfo().getDiscoveryPublishURL(), getServerInfo().getRepositoryURL(),
          getServerInfo().getDiscoveryInquiryURL(), getServerInfo().getLoginId(), getServerInfo().getPassword());
    }
    else
    {
      throw new AuthenticationException("Sign in required!");
    }
    return dirService;
  }

  public ScheduleService getScheduleService() throws ServiceNotAvailableException
  {
    ScheduleService schService = ServiceLocator.getScheduleService();
    // Nothing is connected here; the schedule service is only gated on a verified sign-in.
    if (!getServerInfo().isVerified())
    {
      throw new AuthenticationException("Sign in required!");
    }
    return schService;
  }

  public BESDataSource getBESDataSource()
  {
    // Unlike the other service getters, this one needs no sign-in and does no connecting.
    return ServiceLocator.getBESDataSource();
  }

  @Bean
  public abstract ValidationDelegate getValidationDelegate();

  public int getYear()
  {
    // The year comes from a calendar in the JVM's default time zone, so near New Year it can
    // differ from the year in the browser's time zone.
    return GregorianCalendar.getInstance().get(Calendar.YEAR);
  }
  
}
