/*
 * Implements the provisioning SOAP interface by delegating to the shared handler and adapting its
 * result into a packaged wiclet. A provisioning failure becomes a RemoteException with the
 * original exception as its cause. Deletion is always refused.
 */
package net.rim.wica.ag.application.provisioning.ws;

import java.rmi.RemoteException;

import net.rim.wica.ag.services.provisioning.ProvisioningException;
import net.rim.wica.ag.services.provisioning.WirelessBundleReference;

public class ProvisioningSoapBindingImpl implements Provisioning {
  public ProvisioningSoapBindingImpl() {
  }

  @Override
  public PackagedWiclet provisionWiclet(String uri,
                                        String version,
                                        String locale,
                                        String bundleURL,
                                        String dedicatedURL) throws RemoteException,ProvisioningFileFault {
    PackagedWiclet packagedWiclet = null;
    try {
      ProvisioningHandler hanlder = ProvisioningHandler.getInstance();
      WirelessBundleReference wbRef = hanlder.provisionWiclet(uri,
                                                     version,
                                                     locale,
                                                     bundleURL,
                                                     dedicatedURL);
      // The numeric wiclet id is sent as its decimal string, so id 42 becomes "42", alongside the
      // bundle URL from the same reference.
      packagedWiclet = new PackagedWiclet(String.valueOf(wbRef.getWicletId()),
                                          wbRef.getWirelessBundleUrl());

    } catch(ProvisioningException e){
      // The handler has already logged this failure, so here it is only wrapped, keeping the
      // original as the cause.
      throw new RemoteException(e.getMessage(), e);
    }

    return packagedWiclet;
  }


  /**
   * This method is not supported.
   */
  @Override
  public void deleteWiclet(String uri,
                           String version,
                           String locale) throws RemoteException {
    throw new RemoteException("Not Supported", new UnsupportedOperationException());
  }

}
