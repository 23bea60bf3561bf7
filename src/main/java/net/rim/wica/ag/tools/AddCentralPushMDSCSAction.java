/*
 * Interactive console tool that registers a push connection service through the admin web service.
 * run asks for the admin endpoint and credentials and connects an AdminWSClient. It then asks for
 * the service URL, an optional push principal and the central flag, and sends them in one
 * addConnectionService call. Answers come first from the constructor's array in prompt order and
 * then from standard input. Any failure ends in handleException, which prints one line.
 */
package net.rim.wica.ag.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import net.rim.wica.ag.application.admin.ws.InvalidInputFault;
import net.rim.wica.ag.application.admin.ws.MDSFault;

/**
 * A util to add a central push MDS-CS. 
 */
public class AddCentralPushMDSCSAction {
  private BufferedReader _in;
  private PrintStream    _out;
  /**
   * Positional answers are: index 0 the admin URL, 1 the admin username, 2 the admin password, 3
   * the service URL, 4 the principal name, 5 the principal password only when the name is
   * non-empty, and then the central flag.
   */
  private String[]       _parms;
  private int            _parmIndx;

  public AddCentralPushMDSCSAction() {
    this(null);
  }

  public AddCentralPushMDSCSAction(String[] parms) {
    if (parms == null)
      parms = new String[0];
    _parms = parms;
    _in = new BufferedReader(new InputStreamReader(System.in));
    _out = System.out;
  }

  public void run() {
    try {
      print("Connecting to Admin WS...");
      String adminWSUrl = this.getUserInput("Enter Admin WS URL");
      String adminWSUsername = this.getUserInput("Enter Admin WS username");
      String adminWSPassword = this.getUserInput("Enter Admin WS password");

      AdminWSClient adminClient = new AdminWSClient();
      adminClient.connect(adminWSUrl, adminWSUsername, adminWSPassword);
      print("Connected to Admin WS...");

      String url = getUserInput("Enter MDS-CS URL");
      String username = this
          .getUserInput("Enter MDS-CS push principal name (press enter for none)");
      String password = null;
      // An empty principal name skips the password prompt, so password stays null and the next
      // answer is read as the central flag.
      if (username.length() > 0) {
        password = this
            .getUserInput("Enter MDS-CS push principal password");
      }
      // Only a case-insensitive "yes" sets true; any other non-null answer, including a blank one,
      // sends false.
      boolean isCentral = this.getUserInput("Make this MDS-CS central? (yes/no)")
          .equalsIgnoreCase("yes");
      adminClient.addConnectionService(url, username, password, isCentral);
      print("Central push MDS-CS successfully added/updated");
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

  private void handleException(Exception e) {
    if (e instanceof InvalidInputFault) {
      print("Failed to add central push MDS-CS. Invalid parameter: "
          + ((InvalidInputFault) e).getParam());
    } else if (e instanceof MDSFault) {
      print("Failed to add central push MDS-CS. MDS-IS internal error: "
          + ((MDSFault) e).getParam());
    } else {
      if (e.getMessage() != null)
        print("Failed to add central push MDS-CS: " + e.getMessage());
      else
        print("Failed to add central push MDS-CS: " + e.getClass().getName());
    }
  }
}
