/*
 * Console tool that unregisters devices by PIN through AdminWSClient. run builds the admin
 * endpoint, connects, and takes one answer that is either a path to an existing file or a single
 * PIN. A file is parsed by loadDeviceFromFile and all its valid PINs are removed in one call. A
 * single PIN is checked and removed, with a follow-up existence check when the call faults. Every
 * failure is routed to handleException, which picks the message by exception type.
 */
package net.rim.wica.ag.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.rpc.ServiceException;

import net.rim.wica.ag.application.admin.ws.MDSFault;

import org.apache.axis.AxisFault;

/**
 * Util class to remove a device registration from MDS-IS.
 */
public class RemoveDeviceAction {
  private BufferedReader _in;
  private PrintStream    _out;
  private String[]       _parms;
  private int            _parmIndx;

  public RemoveDeviceAction() {
    this(null);
  }

  public RemoveDeviceAction(String[] parms) {
    if (parms == null)
      parms = new String[0];
    _parms = parms;
    _in = new BufferedReader(new InputStreamReader(System.in));
    _out = System.out;
  }

  public void run() {
    try {
      print("Connecting to Admin WS...");
      String adminWSUrl = this.getUserInput("Enter Admin WS URL (https://localhost:7443/mds-admin as default)");
      String adminWSUsername = this.getUserInput("Enter Admin WS username");
      String adminWSPassword = this.getUserInput("Enter Admin WS password");
      // Same endpoint rule as the other tools: a blank answer selects the local default, otherwise
      // the service path is appended with exactly one slash between.
      if ((adminWSUrl == null) || (adminWSUrl.length() < 1)) {
        adminWSUrl = "https://localhost:7443/mds-admin/services/AdminMgmt";
      } else {
        if (adminWSUrl.charAt(adminWSUrl.length() - 1) == '/') {
          adminWSUrl += "services/AdminMgmt";
        } else {
          adminWSUrl += "/services/AdminMgmt";
        }
      }
      AdminWSClient adminClient = new AdminWSClient();
      adminClient.connect(adminWSUrl, adminWSUsername, adminWSPassword);
      String input = this.getUserInput("Enter Device PIN or filename");
      // End of input ends the run without removing anything.
      if (input == null)
        return;
      input = input.trim();
      File file = new File(input);

      // The file check comes first, so an answer that names an existing file is read as a file
      // even if it also looks like a PIN.
      if (file.exists()) {
        adminClient.removeDevice(loadDeviceFromFile(file));
      } else {
        // A single PIN must be exactly eight characters that parse as hexadecimal: "2100000A"
        // passes, while "2100000G" fails the parse.
        if (input.trim().length() != 8) {
          System.out.println("Invalid file or invalid PIN: " + input);
          return;
        } else {
          try {
            Long.parseLong(input, 16);
          } catch (Exception e) {
            System.out.println("Invalid PIN: " + input);
            return;
          }
        }
        print("Remove device " + input + " ...");
        String[] pins = { input };
        try {
          adminClient.removeDevice(pins);
        } catch (AxisFault fault) {
          // the fault is only reported if a device is still registered
          for (String dev : pins) {
            boolean exists = false;
            try {
              // An AxisFault from the existence check counts as not registered, so only a
              // confirmed remaining registration rethrows the original fault.
              exists = adminClient.isDeviceExist(dev);
            } catch (AxisFault ex) {
              // ignore it.
            }
            if (exists) {
              throw fault;
            }
          }
        }
        print("Done.");
      }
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
   * Lines are joined with commas and then split on commas, semicolons and spaces, so the lines
   * "2100000A;2100000B" and "2100000C" give three tokens. Tokens that are not eight hex characters
   * are printed and skipped, so the result may be empty.
   */
  private String[] loadDeviceFromFile(File file) throws Exception {
    BufferedReader reader = new BufferedReader(new FileReader(file));
    StringBuffer contents = new StringBuffer();
    while (true) {
      String line = reader.readLine();
      if (line == null)
        break;

      if (contents.length() > 0)
        contents.append(",");
      contents.append(line);
    }
    reader.close();
    StringTokenizer tokenizer = new StringTokenizer(
        contents.toString(), ",; ");
    ArrayList<String> list = new ArrayList<String>();
    while (tokenizer.hasMoreTokens()) {
      String pin = tokenizer.nextToken();
      if (pin.trim().length() != 8) {
        System.out.println("Invalid PIN: " + pin);
        continue;
      }
      try {
        Long.parseLong(pin, 16);
        list.add(pin);
        print("Remove device " + pin + " ...");
      } catch (Exception e) {
        System.out.println("Invalid PIN: " + pin);
      }
    }
    return list.toArray(new String[0]);
  }

  private void handleException(Exception e) {
    if (e instanceof MalformedURLException) {
      print("Invalid MDS-IS URL. " + e.getMessage());
    } else if (e instanceof ServiceException) {
      print("Fail connecting to MDS-IS. " + e.getMessage());
    } else if (e instanceof AxisFault) {
      print("Fail removing device. " + e.getMessage());
    } else if (e instanceof IOException) {
      print("Fail loading device from file. " + e.getMessage());
    } else if (e instanceof MDSFault) {
      print("Fail removing device. MDS-IS internal error: "
          + ((MDSFault) e).getParam());
    } else {
      if (e.getMessage() != null)
        print("Fail removing device.: " + e.getMessage());
      else
        print("Fail removing device.: " + e.getClass().getName());
    }
  }
}
