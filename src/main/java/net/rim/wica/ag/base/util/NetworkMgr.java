/*
 * Decides whether a host name or address refers to this machine, and probes whether a host and
 * port accept TCP connections. The single shared instance snapshots every address on every network
 * interface, plus the getLocalHost() address, when it is first created. isLocalHost and
 * matchToLocalHost resolve the given host and compare each resulting address against that
 * snapshot. The snapshot changes only when init() is called again, and the synchronized methods
 * keep lookups from seeing a half-replaced list.
 */
package net.rim.wica.ag.base.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * NetworkMgr provides an interface to get information about the
 * common network interfaces on a machine. It uses singleton pattern to
 * store a list of the local aliases for the machine and matches strings
 * against this list to determine if the string is a local host alias or
 * not.
 */

public class NetworkMgr {

  // Constructor

  /**
   * Constructs an instance of NetworkMgr. Loads the alias
   * information for the localhost class. Disabled to enforce singleton
   * pattern.
   */
  private NetworkMgr() {
    // The constructor is private, so getInstance() is the only way to obtain an instance, and the
    // snapshot exists before it is returned.
    init();
  }  // end of NetworkMgr() - constructor


  // Methods

  /**
   * (Re)initializes the alias information for a localhost.
   */
  synchronized public void init() {
    // store the list of local host addresses for the machine
    _localInetAddresses = getLocalInetAddresses();
  }  // end of init()


  /**
   * Gets a reference to a NetworkMgr object for future use.
   *
   * @return reference to NetworkMgr.  Do not dispose
   * of or modify.  Note: guarantees to return a reference to a valid NetworkMgr
   * objects on every call (i.e. never return a null).
   */
  public synchronized static NetworkMgr getInstance() {
    // Lazy creation inside a class-level synchronized method, so two first callers cannot build
    // two instances.
    if ( _instance == null ) {
      _instance = new NetworkMgr();
    }
    return _instance;
  }  // end of getInstance()


  /**
   * Determines if the host string matches one of the possible alias for a localhost
   * on this machine.
   *
   * @param host string containing the name or address to check.
   *
   * @return true if the host resolves to one of the local addresses
   * of this machine.
   */
  synchronized public boolean isLocalHost(String host) {
    // convert host to a InetAddress[]
    InetAddress[] hostAddresses;
    try {
      // Resolution may involve a name lookup while the instance lock is held. A null or empty host
      // resolves to a loopback address.
      hostAddresses = InetAddress.getAllByName( host );
    } catch ( UnknownHostException e ) {
      // this will occur when the name does not resolve to anything, so it cannot
      // be local
      return false;
    }

    // compare host names and addresses to list from construction time
    for ( int i = 0; i < hostAddresses.length; i++ ) {
      Iterator iterator = _localInetAddresses.iterator();
      while ( iterator.hasNext() ) {
        InetAddress localAddress = (InetAddress)iterator.next();
        // InetAddress.equals compares raw addresses, not names, so any alias that resolves to a
        // local IP matches. Every resolved address is checked against every stored one.
        if ( localAddress.equals( hostAddresses[i] ) ) {
          return true;
        }
      }
    }
    return false;
  }  // end of isLocalHost()


  /**
   * Determines if the host string matches one of the possible alias for a localhost
   * on this machine, and if it does, it returns that matched alias.
   *
   * @param host string containing the name or address to check.
   *
   * @return matched localhost alias. This will be null if an only if
   * the host was not a valid localhost alias.
   */
  synchronized public InetAddress matchToLocalHost(String host) {
    // convert host to a InetAddress[]
    InetAddress[] hostAddresses;
    try {
      // Same resolution and matching as isLocalHost, but the matching stored address is returned
      // instead of true.
      hostAddresses = InetAddress.getAllByName( host );
    } catch ( UnknownHostException e ) {
      // this will occur when the name does not resolve to anything, so it cannot be local
      return null;
    }

    // compare host names and addresses to list from construction time
    for ( int i = 0; i < hostAddresses.length; i++ ) {
      Iterator iterator = _localInetAddresses.iterator();
      while ( iterator.hasNext() ) {
        InetAddress localAddress = (InetAddress)iterator.next();
        if ( localAddress.equals( hostAddresses[i] ) ) {
          return localAddress;
        }
      }
    }
    return null;
  }  // end of matchToLocalHost()


  /**
   * Checks if the setting for http.nonProxyHosts parameter is valid or not.
   *
   * @param nonProxyList list of strings defining non-proxy hosts.
   *
   * @return true if the list is valid, false otherwise.
   */
  public boolean isNonProxyListValid( String nonProxyList ) {
    // no validation is performed; every list is accepted
    return true;
  }  // end of isNonProxyValid()


  /**
   * Gets a list of the local alias.
   *
   * @return list containing all local alias as InetAddress objects stored in a LinkedList
   */
  private List getLocalInetAddresses() {
    List localInetAddresses = new LinkedList();

    // get a list of all the network interfaces for this machine
    Enumeration netInterfaces = null;
    try {
      // A SocketException leaves netInterfaces null, so the list then holds at most the
      // getLocalHost() address.
      netInterfaces = NetworkInterface.getNetworkInterfaces();
    } catch ( SocketException e ) {
    }

    // step through the names and store them
    if ( netInterfaces != null ) {
      while ( netInterfaces.hasMoreElements() ) {
        NetworkInterface netInterface = (NetworkInterface)netInterfaces.nextElement();

        // Now get a list of the possible names for that network interface
        Enumeration addresses = netInterface.getInetAddresses();
        if ( addresses != null ) {
          while ( addresses.hasMoreElements() ) {
            InetAddress ipAddress = (InetAddress)addresses.nextElement();
            localInetAddresses.add( ipAddress );
          }
        }
      }
    }
    // now add the address returned by the getLocalHost call.
    try {
      // getLocalHost() may repeat an address already taken from an interface; the duplicate only
      // adds one more comparison.
      localInetAddresses.add( InetAddress.getLocalHost() );
    } catch ( UnknownHostException e ) {
    }

    return localInetAddresses;
  }  // end of getLocalInetAddresses()


  /**
   * Gets the hostname for this machine.
   *
   * @return the hostname as a string.
   */
  public String getLocalHostName() throws UnknownHostException {
    // Throws UnknownHostException when the local host name cannot be resolved.
    return InetAddress.getLocalHost().getHostName();
  }  // end of getLocalHostName()

  /**
   *
   * @param host the host component of the address
   * @param port the port component of the address
   * @return return true if the address specified by host and port are up and reachable
   */
  public boolean isAddressValid(String host, int port)
  {
    boolean addressValid;  //do we need to do a ping instead?
    Socket s = null;

	try
	{
	  // Reachable means a TCP connection to host and port completes. The constructor blocks until
	  // it does or fails, and any exception, including an unknown host or a port outside 0..65535,
	  // counts as unreachable.
	  s = new Socket(host, port);
      addressValid = true;
	}
	catch (Exception e)
	{
		addressValid = false;
	}
    finally
    {
      if(s != null)
      {
        try
        {
          // The probe socket is closed at once, and a failure while closing it does not change the
          // result.
          s.close();
        }
        catch (IOException ioe)
        {
        }
      }
    }

	return addressValid;
  }

  /**
   *
   * @param url an url with the following format http://host:port/*
   * @return true if the host and port portion of the url are reachable
   */
  public boolean isAddressValid(String url)
  {
    boolean addressValid = false;

    if(url != null)
    {
      String host = null;          
      int port = -1;
      URL u = null;
      
      try
      {
        u = new URL(url);
        host= u.getHost();
        port = u.getPort();        
      }
      catch (MalformedURLException mue)
      {
        // fall back to the plain host:port form
        String parts[] = url.split(":"); 
        // Text with no known scheme, such as "h:8080", throws MalformedURLException and is split
        // on ':' instead. Exactly two parts are needed, so "a:b:c" leaves host null.
        if ((parts != null) && (parts.length == 2 ))
        {
          host = parts[0];
          try
          {
            // A non-numeric port leaves port at -1, which the check below treats as invalid.
            port = Integer.parseInt(parts[1]);
          }
          catch(NumberFormatException nfe)
          {
          }
        }                
      }      
   
      // Only a non-empty host with a positive port is probed; anything else returns false without
      // opening a connection.
      if((host != null) && (host.length() != 0) && (port > 0))
      {
        addressValid = isAddressValid(host, port);
      }
    }

    return addressValid;
  }
  //static member for singleton pattern
  private static NetworkMgr _instance = null;

  //LinkedList containing all local alias as InetAddress objects
  private List _localInetAddresses;

} // end of class NetworkMgr
