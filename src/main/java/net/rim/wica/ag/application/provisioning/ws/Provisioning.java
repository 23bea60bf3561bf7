/*
 * Declares the remote provisioning contract: fetching an application bundle for a given URI,
 * version and locale and returning it as a packaged wiclet, and removing one by the same three
 * keys.
 */
package net.rim.wica.ag.application.provisioning.ws;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Provisioning extends Remote {
  /**
   * The bundleURL is the full URL of bundle file to be fetched
   *
   */
  public PackagedWiclet provisionWiclet(String uri,
                                        String version,
                                        String locale,
                                        String bundleURL,
                                        String dedicatedURL)
      throws RemoteException, ProvisioningFileFault;
  public void deleteWiclet(String uri,
                           String version,
                           String locale) throws RemoteException;
}
