/*
 * Builds Axis Admin stubs that spread calls over the addresses behind one port URL, using
 * NodePool. The constructor registers, process-wide in commons-httpclient, an https Protocol
 * backed by CustomSocketFactory on the URL's port, and then resolves the pool. Pass null to
 * getSecureAdmin for a first stub, or pass the stub that just failed so its node is dropped before
 * another is picked.
 */
package net.rim.wica.ag.application.transport;

import com.brarovia.bes.basplugin.mdss.webservice.proxy.securetransport.CustomSocketFactory;

import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.xml.rpc.ServiceException;

import net.rim.wica.ag.application.admin.ws.Admin;
import net.rim.wica.ag.application.admin.ws.AdminServiceLocator;
import net.rim.wica.ag.application.admin.ws.AdminSoapBindingStub;

import org.apache.commons.httpclient.protocol.Protocol;

public class SecureAdminServiceLocator extends AdminServiceLocator {

  private static final HashMap<String, String> _httpsPorts = 
    new HashMap<String, String>();
  private static final String _HTTPS_SCHEME = "https";
  private NodePool _ipPool;
  private URL _portAddress;
  private String _username;
  private String _password;
  
  public AdminSoapBindingStub getSecureAdmin(Admin badNode) 
  		throws ServiceException {
  	try {
      if(badNode != null) {
      	_ipPool.markNodeDown((AdminSoapBindingStub)badNode);
      }
      URL url = _ipPool.getNextAvailNode(_portAddress);
    	AdminSoapBindingStub stub = new AdminSoapBindingStub(url,this);
    	stub.setPortName(this.getAdminWSDDServiceName());
    	stub.setUsername(_username);
    	stub.setPassword(_password);
      return  stub;
  	}catch(Exception e) {
      // Any failure is wrapped as ServiceException, including a badNode that is not an
      // AdminSoapBindingStub or a pool with no addresses left.
      throw new ServiceException(e);
    }
  }
  
  public SecureAdminServiceLocator(URL portAddress, 
  		String username, String password)  throws UnknownHostException {
    super();
    if (_httpsPorts.get(""+ portAddress.getPort()) == null) {
      Protocol.registerProtocol(_HTTPS_SCHEME, 
          new Protocol(_HTTPS_SCHEME, new CustomSocketFactory(), 
          		portAddress.getPort()));  
    }
    this._portAddress = portAddress;
    this._username = username;
    this._password = password;
    this._ipPool = new NodePool(this._portAddress);
  }
}
