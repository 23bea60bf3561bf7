/*
 * Command-line tool that sets the server log level through AdminMgmt. The first argument names the
 * level and is upper-cased before LogLevel.fromString. The remaining arguments answer the URL,
 * username and password prompts in order, and standard input takes over once they run out. After
 * connecting, setLogLevel is called on a separately built binding, and a single Success or Failed
 * line ends the run before System.exit.
 */
package net.rim.wica.ag.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import net.rim.wica.ag.application.admin.ws.AdminMgmt;
import net.rim.wica.ag.application.admin.ws.LogLevel;
import net.rim.wica.ag.application.admin.ws.MDSFault;
import net.rim.wica.ag.application.admin.ws.SecureAdminMgmtServiceLocator;

public class SetLogLevel {
  /**
   * Static state shared by run and getUserInput; run must fill it before the first prompt.
   */
  private static BufferedReader _in;
  private static PrintStream    _out;
  private static String[]       _parms;
  private static int            _parmIndx;

  public static void main(String args[]) {
    
    run(args);
  }
  
  
private static void run(String args[]) {
    AdminMgmt binding = null;
    boolean success = false;
    // Without a level, the usage text is printed and the process exits with status 1.
    if (args.length < 1) {
        System.out.println("USAGE:   'set-log-level arg'");
        System.out.println("         where arg is DEBUG,INFO,WARN,ERROR");
        System.exit(1); 
    }
    
    // Starting at 1 skips the level argument, so "DEBUG url user pass" answers all three prompts
    // without reading standard input.
    _parmIndx = 1;
    _parms = args;
    _in = new BufferedReader(new InputStreamReader(System.in));
    _out = System.out;
    String strLevel = "";
    
    LogLevel logLevel = LogLevel.fromString(args[0].toUpperCase());
    
    try {
      _out.println("");
      _out.println("Set log level to: "+args[0]);
      _out.println("");
      _out.println("Connecting to Admin WS...");
      String adminWSUrl = getUserInput("Enter MDS-IS URL or press Enter to accept default (http://localhost:7080/mds)");
      String adminWSUsername = getUserInput("Enter Admin WS username");
      String adminWSPassword = getUserInput("Enter Admin WS password");

      // A blank URL selects the local default; otherwise "/services/AdminMgmt" is appended with
      // exactly one slash between.
      if ((adminWSUrl == null) || (adminWSUrl.length() < 1)) {
        adminWSUrl = "http://localhost:7080/mds/services/AdminMgmt";
      } else {
        if (adminWSUrl.charAt(adminWSUrl.length() - 1) == '/') {
          adminWSUrl += "services/AdminMgmt";
        } else {
          adminWSUrl += "/services/AdminMgmt";
        }
      }
      AdminWSClient adminClient = new AdminWSClient();
      adminClient.connect(adminWSUrl, adminWSUsername, adminWSPassword);

      SecureAdminMgmtServiceLocator locator = new SecureAdminMgmtServiceLocator();
      binding = locator.getAdminMgmt(new URL(adminWSUrl), adminWSUsername,
          adminWSPassword);
    }
    catch(ServiceException serviceEx) {
      // A ServiceException prints only its linked cause, if any. Other exceptions are printed,
      // and binding stays null so the run reports Failed.
      if (serviceEx.getLinkedCause() != null) {
        serviceEx.getLinkedCause().printStackTrace();
      }
    }
    catch(Exception ex) {
      System.out.println("Exception: " + ex);
      
    }
    
    try {
      // binding stays null when connecting failed
      if (binding != null) {
        binding.setLogLevel(logLevel);
        success = true;
      }
    }
    catch(MDSFault mdsFault) {
      System.out.println("MDSFault Exception caught: " + mdsFault);
    }
    catch(RemoteException ex) {
      System.out.println("Exception: " +ex.getMessage());
    }
    
    System.out.println("");
    if (success) {
      System.out.println("Success: LogLevel="+logLevel.toString());
    }
    else
      System.out.println("Failed");
    System.exit(0);
  }



  /**
   * Prompts go to System.out and the echoed argument goes to _out, which run sets to the same
   * stream.
   */
  private static String getUserInput(String promptMsg) throws IOException {
    if (promptMsg != null && promptMsg.length() > 0)
      System.out.print(promptMsg + ": ");
    if (_parmIndx < _parms.length) {
      String parm = _parms[_parmIndx];
      _out.println(parm);
      _parmIndx++;
      return parm;
    }
    return _in.readLine();
  }  
}
