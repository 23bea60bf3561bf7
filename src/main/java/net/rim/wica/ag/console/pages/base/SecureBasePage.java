/*
 * Guards pages that need a verified sign-in. Tapestry calls pageValidate when such a page is
 * validated during a request, and it redirects to the login page unless the session holds a
 * verified ServerInfo.
 */
package net.rim.wica.ag.console.pages.base;

import net.rim.wica.ag.console.pages.Index;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.PageRedirectException;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;

public abstract class SecureBasePage extends BasePage implements PageValidateListener
{

  @InjectPage("Home")
  public abstract Index getIndexPage();

  public Index getIndexPage(String errorMsg)
  {
    Index page = getIndexPage();
    page.addErrorMessage(errorMsg);
    return page;
  }

  public void pageValidate(PageEvent event)
  {
    // Checking existence first avoids creating an empty ServerInfo just to test it.
    if (getServerInfoExists() && getServerInfo().isVerified())
    {
      return;
    }
    IRequestCycle cycle = event.getRequestCycle();
    Index login = (Index)cycle.getPage("pages/Index");
    throw new PageRedirectException(login);
  }

}
