/*
 * Thin wrapper over the AdminMgmt port that the console tools share. connect builds the port from
 * the endpoint URL and credentials and marks the client connected. The add and remove calls check
 * that flag first and throw IllegalStateException if connect has not run or failed. The two
 * shorter addConnectionService overloads fill in null credentials and DEFAULT_MAX_MSG_SIZE where
 * needed and delegate to the five-argument form.
 */
package net.rim.wica.ag.tools;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import net.rim.wica.ag.application.admin.ws.AdminMgmt;
import net.rim.wica.ag.application.admin.ws.DeviceNotFoundFault;
import net.rim.wica.ag.application.admin.ws.InvalidInputFault;
import net.rim.wica.ag.application.admin.ws.MDSFault;
import net.rim.wica.ag.application.admin.ws.SecureAdminMgmtServiceLocator;

/**
 * Util class for Admin WS calls.
 */
public class AdminWSClient {
  private static final int DEFAULT_MAX_MSG_SIZE = 32;
  private AdminMgmt        _port;
  private boolean          _connected           = false;

  public void connect(String endpoint, String username, String password)
      throws MalformedURLException, ServiceException {

    SecureAdminMgmtServiceLocator service = new SecureAdminMgmtServiceLocator();
    _port = service.getAdminMgmt(new URL(endpoint), username, password);
    // Set only after the port was obtained, so a malformed URL or a ServiceException leaves the
    // client unconnected.
    _connected = true;
  }

  public void addConnectionService(String connServiceURL,
      boolean isCentralPush) throws RemoteException, MDSFault,
      InvalidInputFault {
    addConnectionService(connServiceURL, null, null, DEFAULT_MAX_MSG_SIZE,
        isCentralPush);
  }

  public void addConnectionService(String connServiceURL, String username,
      String password, boolean isCentralPush) throws RemoteException,
      MDSFault, InvalidInputFault {
    addConnectionService(connServiceURL, username, password,
        DEFAULT_MAX_MSG_SIZE, isCentralPush);
  }

  /**
   * Returns false only when getDevice throws DeviceNotFoundFault; any other fault propagates to
   * the caller.
   */
  public boolean isDeviceExist(String pin) throws RemoteException, MDSFault {
    try {
      _port.getDevice(pin);
      return true;
    } catch (DeviceNotFoundFault ex) {
      return false;
    }
  }

  public void addConnectionService(String connServiceURL, String username,
      String password, int maxMsgLength, boolean isCentralPush)
      throws RemoteException, MDSFault, InvalidInputFault {
    assertConnected();
    _port.addConnectionService(connServiceURL, username, password,
        maxMsgLength, isCentralPush);
  }

  public void removeDevice(String[] pins) throws RemoteException, MDSFault {
    assertConnected();
    _port.unregisterDevice(pins);
  }

  private final void assertConnected() {
    if (!_connected)
      throw new IllegalStateException("AdminWSClient is not connected");
  }

  /**
   * Entry point that runs RemoveDeviceAction with the command-line arguments as its answers, then
   * exits with status 0.
   */
  public static final void main(String[] args) throws Exception {
    System.out.println("Remove device(s) from MDS-IS");
    (new RemoveDeviceAction(args)).run();    
    System.exit(0);
  }
}
