/*
 * Tracks the IP addresses that a service host name resolves to, so each request can target one
 * address and failing addresses can be dropped. Construction resolves the URL's host.
 * getNextAvailNode builds a URL for the first remaining address, and markNodeDown removes the
 * address a failed Axis stub targeted. Both change _workingNodes and _goodIPs under _lock.
 */
package net.rim.wica.ag.application.transport;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NodePool {

	/**
	 * Key and value are both the textual IP, so the map acts as a set that absorbs duplicate
	 * addresses.
	 */
	private HashMap<String,String> _workingNodes;
  /**
   * Snapshot of the map's keys, rebuilt after every change; getNextAvailNode always hands out
   * index 0, so the order follows HashMap iteration.
   */
  private String[] _goodIPs;
  private final AtomicReference _lock;
  
  private static Log _logger = LogFactory.getLog(NodePool.class);
	
	public NodePool(URL url) throws UnknownHostException {
		this._workingNodes = new HashMap<String,String>();
    this._lock = new AtomicReference();
		resumeNodePool(url);
	}
	
	public NodePool(String urlString) throws UnknownHostException {
		this._workingNodes = new HashMap<String,String>();
    this._lock = new AtomicReference();
    try {
      URL url = new URL(urlString);
      resumeNodePool(url);
    }catch(MalformedURLException e) {
      // A malformed string is reported as UnknownHostException, so both constructors throw the
      // same checked exception.
      throw new UnknownHostException(urlString);
    }
	}
	
  public URL getNextAvailNode(URL url) throws ServiceException {
      synchronized (this._lock) {
        if(this._workingNodes.size() > 0) {
          String ip = this._goodIPs[0];
          try {
            return new URL(url.getProtocol(), ip, url.getPort(), url.getFile());
          }catch(MalformedURLException e) {
          }
        }
        //All bad nodes are unavailable, resuming the node pool will give more
        //chances to the down nodes.
        try {
          // With every address dropped, the host is resolved again and any failure is swallowed;
          // the refreshed list only helps the next call, because this one still throws.
          resumeNodePool(url);
        }catch(Exception e) {};
      }
      throw new ServiceException("Service at " + url + 
          " is not available on any nodes!");
	}
	
	private void resumeNodePool(URL url) throws UnknownHostException {
		this._workingNodes.clear();
    InetAddress[] ipList = InetAddress.getAllByName(url.getHost());
    for(InetAddress ip : ipList) {
      this._workingNodes.put(ip.getHostAddress(), ip.getHostAddress());
    }
    this._goodIPs = this._workingNodes.keySet().toArray(new String[0]);
	}
	
	public void markNodeDown(Stub stub) {
    	try {
    		String ip = new URL(
    			stub._getCall().getTargetEndpointAddress()).getHost();
    		// A URL gives an IPv6 address in brackets, while the pool holds it without them.
    		if (ip.startsWith("[")) {
    			ip = ip.substring(1, ip.length() - 1);
    		}
        _logger.info("Unable to connect to service at " + ip +", mark it down!");
        synchronized (this._lock) {
          this._workingNodes.remove(ip);
          this._goodIPs = this._workingNodes.keySet().toArray(new String[0]);
        }
    	}catch(Exception e) {};
    }
}
