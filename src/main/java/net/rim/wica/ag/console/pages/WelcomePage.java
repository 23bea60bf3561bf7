/*
 * Provides the console's entry links. Each listener fetches its target page, lets it prepare
 * itself through activate, and returns it. When activate returns a page instead of null, that page
 * is shown in place of the target. Publishing goes straight to the upload page without any
 * preparation step.
 */
package net.rim.wica.ag.console.pages;

import net.rim.wica.ag.console.pages.base.SecureBasePage;

import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.InjectPage;

public abstract class WelcomePage extends SecureBasePage
{
  /** 
   * DirectoryView page injected by Tapestry.
   */ 
  @InjectPage("DirectoryView") 
  public abstract DirectoryView getDirectoryView();

  /** 
   * InstalledApplicationView page injected by Tapestry.
   */ 
  @InjectPage("InstalledApplicationView") 
  public abstract InstalledApplicationView getApplicationView();

  /** 
   * DevicesView page injected by Tapestry.
   */ 
  @InjectPage("DevicesView") 
  public abstract DevicesView getDevicesView();

    /** 
     * BundleUpload page injected by Tapestry.
     */ 
    @InjectPage("BundleUpload") 
    public abstract BundleUpload getBundleUpload();

  /** 
   * ScheduleJobStatus page injected by Tapestry.
   */ 
  @InjectPage("ScheduleJobStatus") 
  public abstract ScheduleJobStatus getScheduleJobStatus();

  /**
   * Show all applications in the directory.
   */
  public IPage doDirectoryView(String action)
  {
      DirectoryView dirPage = getDirectoryView(); 
      // The action string is passed unchanged to the target's activate. A null result means the
      // target itself should be displayed.
      IPage page = dirPage.activate(action);
      if (page == null) {
          return dirPage; 
      }
      else {
          return page;
      }
  }
  
  /**
   * Show all installed applications.
   */
  public IPage doApplicationView(String action)
  {
      InstalledApplicationView appPage = getApplicationView(); 
      // Same pattern as doDirectoryView, applied to the installed-application listing.
      IPage page = appPage.activate(action);
      if (page == null) {
          return appPage; 
      }
      else {
          return page;
      }
  }

  /**
   * Show all devices.
   */
  public IPage doDeviceView(String action)
  {
      DevicesView devPage = getDevicesView();
      IPage page = devPage.activate(action);
      if (page == null) {
          return devPage; 
      }
      else {
          return page;
      }
      
  }
  /**
   * Publish ota files.
   */
  public IPage doAppPublish()
  {
    // Returned directly, because the upload page has no activate step to run first.
    return getBundleUpload();
  }

  /**
   * Show all schedule job status.
   */
  public IPage doScheduleJobStatus()
  {
      ScheduleJobStatus schPage = getScheduleJobStatus();
      // Same pattern, using an activate that takes no argument.
      IPage page = schPage.activate();
      if (page == null) {
          return schPage; 
      }
      else {
          return page;
      }
  }

  /**
   * Page activate.
   */  
  public void activate()
  {
  }

}
