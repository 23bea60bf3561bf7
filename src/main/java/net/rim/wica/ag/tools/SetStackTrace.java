/*
 * Command-line tool that turns logging of stack traces on the server on or off through AdminMgmt.
 * The first argument selects the setting and the rest answer the URL, username and password
 * prompts, after which standard input is read. It connects, calls setAllowLogStackTrace on a
 * separately built binding, prints Success or Failed, and exits.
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
import net.rim.wica.ag.application.admin.ws.MDSFault;
import net.rim.wica.ag.application.admin.ws.SecureAdminMgmtServiceLocator;

public class SetStackTrace {
  
  /**
   * Static prompt state, filled in main before getUserInput runs.
   */
  private static BufferedReader _in;
  private static PrintStream    _out;
  private static String[]       _parms;
  private static int            _parmIndx;
  
  public static void main(String args[]) {
    AdminMgmt binding = null;
    boolean success = false;
    // A missing argument prints the usage text and exits with status 1.
    if (args.length < 1) {
      System.out.println("USAGE:   'set-stack-trace arg'");
      System.out.println("         where arg is 0 or 1");
      System.exit(1);  
    }
    
    // Index 1 keeps the setting argument out of the prompt answers.
    _parmIndx = 1;
    _parms = args;
    _in = new BufferedReader(new InputStreamReader(System.in));
    _out = System.out;
    
    // if arg is 1, then turn stack trace on
    boolean stackTraceOn = false; 
    // Only the exact string "1" enables the setting; "0", "true" or anything else disables it.
    if (args[0].equals("1"))
      stackTraceOn = true;
    
    try {
      _out.println("");
      _out.println("Set stack trace to: "+(stackTraceOn?"true":"false"));
      _out.println("");
      _out.println("Connecting to Admin WS...");
      String adminWSUrl = getUserInput("Enter MDS-IS URL or press Enter to accept default (http://localhost:7080/mds)");
      String adminWSUsername = getUserInput("Enter Admin WS username");
      String adminWSPassword = getUserInput("Enter Admin WS password");

      // A blank URL means the local default; otherwise the service path is appended after exactly
      // one slash.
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
      // A ServiceException prints only its linked cause's stack trace, if there is one. Other
      // exceptions are printed, and the run ends with Failed.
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
        binding.setAllowLogStackTrace(stackTraceOn);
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
      System.out.println("Success: StackTrace="+stackTraceOn);
    }
    else
      System.out.println("Failed");
    System.exit(0);
  }

  /**
   * Answers come from the arguments in order, each echoed after its prompt, and then from standard
   * input, where end of input gives null.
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
