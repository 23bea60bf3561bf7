/*
 * Console tool that replaces the HTTP proxy table on the server through AdminMgmt and then prints
 * the resulting table. run builds the endpoint and connects with the admin username and password
 * it asks for (admin for either left blank). It then either
 * clears all entries, or builds a list of DIRECT entries for non-proxy hosts followed by one
 * catch-all entry pointing at the given proxy, and sends the whole list in one setAllHttpProxies
 * call. Answers come first from the constructor's array in prompt order, then from standard input.
 */
package net.rim.wica.ag.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.rpc.ServiceException;

import net.rim.wica.ag.application.admin.ws.AdminMgmt;
import net.rim.wica.ag.application.admin.ws.HttpProxyInfo;
import net.rim.wica.ag.application.admin.ws.MDSFault;
import net.rim.wica.ag.application.admin.ws.SecureAdminMgmtServiceLocator;

/**
 * Util class to set HTTP proxy entries on MDS.
 */
public class HttpProxySetup {
  private BufferedReader _in;
  private PrintStream    _out;
  private String[]       _parms;
  private int            _parmIndx;

  private static final int DEFAULT_MAX_MSG_SIZE = 32;
  private AdminMgmt        _port;
  /**
   * Set by connect and checked by assertConnected before every port call.
   */
  private boolean          _connected           = false;

  private void connect(String endpoint, String username, String password)
      throws MalformedURLException, ServiceException {

    SecureAdminMgmtServiceLocator service = new SecureAdminMgmtServiceLocator();
    _port = service.getAdminMgmt(new URL(endpoint), username, password);
    _connected = true;
  }

  public HttpProxySetup() {
    this(null);
  }

  public HttpProxySetup(String[] parms) {
    if (parms == null)
      parms = new String[0];
    _parms = parms;
    _in = new BufferedReader(new InputStreamReader(System.in));
    _out = System.out;
  }

  public void run() {
    try {
      print("Connecting to Admin WS...");
      String adminWSUrl = getUserInput("Enter MDS-IS URL (http://localhost:17080/mds as default)");
      String adminWSUsername = getUserInput("Enter Admin WS username (admin as default)");
      String adminWSPassword = getUserInput("Enter Admin WS password (admin as default)");
      if ((adminWSUsername == null) || (adminWSUsername.length() < 1))
        adminWSUsername = "admin";
      if ((adminWSPassword == null) || (adminWSPassword.length() < 1))
        adminWSPassword = "admin";
      if ((adminWSUrl == null) || (adminWSUrl.length() < 1)) {
        adminWSUrl = "http://localhost:17080/mds/services/AdminMgmt";
      } else {
        if (adminWSUrl.charAt(adminWSUrl.length() - 1) == '/') {
          adminWSUrl += "services/AdminMgmt";
        } else {
          adminWSUrl += "/services/AdminMgmt";
        }
      }
      connect(adminWSUrl, adminWSUsername, adminWSPassword);
      String proxySvr = getUserInput("Enter proxy server address in format of <host>:<port>, emtpy input will remove current settings");
      // Blank input sends null instead of a list, and no account, password or non-proxy prompts
      // follow.
      if ((proxySvr == null) || (proxySvr.trim().length() <= 1)) {
        setAllProxies(null);
      } else {
        String user = getUserInput("Enter proxy server account");
        String password = null;
        // Without an account the password stays null; with one, the password prompt repeats until
        // a non-blank password is given.
        if (user == null || user.trim().length() <= 1) {
          user = null;
        } else {
          password = getUserInput("Enter proxy server password");
          while ((password == null) || (password.trim().length() < 1)){
            if (password == null)
              throw new IOException("End of input before proxy server password");
            password = getUserInput("Enter proxy server password");
          }
        }
        String non_proxies = getUserInput("Enter non-proxy addreess, use comma as delimit");
        ArrayList<HttpProxyInfo> list = new ArrayList<HttpProxyInfo>();
        int count = 0;
        // Hosts are comma separated and trimmed, and each '*' becomes '.*' inside a
        // case-insensitive pattern, so "*.corp" yields "(?i:http(s)?://.*.corp.*)". Entries get
        // priorities 1, 2, ... in input order.
        if (non_proxies != null && non_proxies.trim().length() > 1) {
          StringTokenizer st = new StringTokenizer(
              non_proxies, ",");
          while (st.hasMoreTokens()) {
            String host = st.nextToken().trim();
            if (host != null) {
              HttpProxyInfo httpProxyInfo = new HttpProxyInfo();
              host = "(?i:http(s)?://" + host.replaceAll("\\*",".*") + ".*)";
              
              httpProxyInfo.setUrlRegExpression(host);
              httpProxyInfo.setProxyString("DIRECT");
              ++count;
              httpProxyInfo.setPriority(count);
              list.add(httpProxyInfo);
            }
          }
        }
        // The catch-all proxy entry is added last with the next priority, so with two non-proxy
        // hosts it gets 3; it alone carries the proxy account.
        HttpProxyInfo httpProxyInfo = new HttpProxyInfo();
        httpProxyInfo.setUrlRegExpression("(?i:http(s)?://.*)");
        httpProxyInfo.setProxyString("PROXY " + proxySvr);
        httpProxyInfo.setUser(user);
        httpProxyInfo.setPassword(password);
        httpProxyInfo.setPriority(++count);
        list.add(httpProxyInfo);
        setAllProxies(list.toArray(new HttpProxyInfo[0]));
      }
      // Reads the table back from the server, so the printout shows what was stored rather than
      // the local list.
      print(getAllProxies());
    } catch (Exception e) {
      handleException(e);
    }
  }

  private String getUserInput(String promptMsg) throws IOException {
    if (promptMsg != null && promptMsg.length() > 0)
      _out.print(promptMsg + ": ");
    if (_parmIndx < _parms.length) {
      String parm = _parms[_parmIndx];
      _out.println(parm);
      _parmIndx++;
      return parm;
    }
    return _in.readLine();
  }

  private void print(String msg) {
    _out.println(msg);
  }

  /**
   * Prints the pattern, proxy string and priority of each entry; the account and password are not
   * shown.
   */
  private void print(HttpProxyInfo[] proxies) {
    if ((proxies == null) || (proxies.length < 1)) {
      _out.println("\nNo Http proxies.");
      return;
    }
    _out.println("\nCurrent Http proxy setting:");
    for (HttpProxyInfo proxy : proxies) {
      _out.println("URL Regex: " + proxy.getUrlRegExpression());
      _out.println("Proxy setting: " + proxy.getProxyString());
      _out.println("Proxy priority: " + proxy.getPriority());
      _out.println("-----------------------------------------");
    }
  }

  /**
   * A malformed URL prints a specific line and then also the generic line below; the stack trace
   * follows in every case.
   */
  private void handleException(Exception e) {
    if (e instanceof MalformedURLException) 
      print("Invalid MDS-IS URL. " + e.getMessage());

    if (e instanceof MDSFault){
      print("Fail setting Http Proxy... " + ((MDSFault) e).getParam());
    } else {
      print("Fail setting Http Proxy... " + e.getMessage());
    }
    e.printStackTrace();
  }

  private final void assertConnected() {
    if (!_connected)
      throw new IllegalStateException("AdminWSClient is not connected");
  }

  private void setAllProxies(HttpProxyInfo[] p) throws Exception {
    assertConnected();
    _port.setAllHttpProxies(p);
  }

  private HttpProxyInfo[] getAllProxies() throws Exception{
  	assertConnected();
    return _port.getAllHttpProxies(null);
  }  

  public static void main(String args[]) {

    (new HttpProxySetup(args)).run();
    System.exit(0);       
  }
}
