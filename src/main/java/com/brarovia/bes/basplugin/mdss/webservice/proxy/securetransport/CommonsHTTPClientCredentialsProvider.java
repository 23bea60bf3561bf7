/*
 * Supplies Apache Commons HttpClient with credentials when a target server or a proxy asks for
 * authentication. For each side it prefers the username and password set explicitly, and falls
 * back to the user info embedded in that side's URL. setHostConfiguration should be called before
 * requests are made, because each challenge's host and port must match the stored values. Each
 * side counts its challenges and refuses after three, so repeated failures end with
 * CredentialsNotAvailableException. Credentials are converted to the type that the challenging
 * scheme expects.
 */
package com.brarovia.bes.basplugin.mdss.webservice.proxy.securetransport;

import java.net.URL;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.BasicScheme;
import org.apache.commons.httpclient.auth.CredentialsNotAvailableException;
import org.apache.commons.httpclient.auth.CredentialsProvider;
import org.apache.commons.httpclient.auth.DigestScheme;
import org.apache.commons.httpclient.auth.NTLMScheme;

public class CommonsHTTPClientCredentialsProvider implements CredentialsProvider
{
	/**
	 * Incremented on every challenge and never reset within this class, so the limit of three
	 * covers the whole life of the instance.
	 */
	private int numTargetCredAccesses = 0;
	private int numProxyCredAccesses = 0;
	private SimpleCredentials _targetCredentials;
	private SimpleCredentials _targetURLCredentials;
	private SimpleCredentials _proxyCredentials;
	private SimpleCredentials _proxyURLCredentials;
	private String _targetHost;
	/**
	 * Stays 0 until setHostConfiguration gives a value, and the port check compares against it
	 * exactly.
	 */
	private int _targetPort;
	private String _proxyHost;
	private int _proxyPort;
	private static final int MAX_NUM_CRED_ACCESSES = 3;// Maximum number of credential requests per target or proxy
	
	public Credentials getCredentials(AuthScheme scheme, String host, int port, boolean proxy)
		throws CredentialsNotAvailableException
	{
	    boolean credentialsValid;
	    SimpleCredentials mainCredentials;
	    SimpleCredentials urlCredentials;
	    boolean numCredAccessesExceeded;
	    
	    
	    if (proxy)
        {
	        // The count goes up before the host check, so rejected challenges also count. On the
	        // fourth proxy call the count is 4, which is above 3, and the exception is thrown.
	        numProxyCredAccesses = numProxyCredAccesses +1;
	        credentialsValid = proxyCredentialsAreValid(host, port);
	        numCredAccessesExceeded = numProxyCredAccesses>MAX_NUM_CRED_ACCESSES;
	        
	        mainCredentials = _proxyCredentials;
	        urlCredentials = _proxyURLCredentials;  
	    }
		else
		{
		    numTargetCredAccesses = numTargetCredAccesses +1;
		    credentialsValid = targetCredentialsAreValid(host, port);
		    numCredAccessesExceeded = numTargetCredAccesses > MAX_NUM_CRED_ACCESSES;
		    
		    mainCredentials = _targetCredentials;
	        urlCredentials = _targetURLCredentials;  
		}
	    
	    /* once numCredAccessesExceeded is set to true, no more credentials are returned */ 
	    if(credentialsValid && !numCredAccessesExceeded)
        {
	        SimpleCredentials retCredentials=null;
	        // Explicit credentials win whenever they have a non-empty username. URL user info is
	        // used only when they are missing or empty.
	        if ((mainCredentials != null) &&
	            mainCredentials.available())
	        {
	            retCredentials=mainCredentials;
	        }
	        else
	        {
	            if ((urlCredentials == null) ||
	                !urlCredentials.available())
	            {
	                // Neither source has a username, so no credentials can be offered.
	                throw new CredentialsNotAvailableException();
	            }
	            retCredentials=urlCredentials;
	        }
	        return getCredentialsForScheme(scheme, retCredentials);
	    }
	    else
	    {
	        throw new CredentialsNotAvailableException();
	    }
	}
	
	/**
	 * Basic and Digest get plain username and password credentials. NTLM gets NTCredentials with
	 * the domain split off the username. Any other scheme falls back to username and password.
	 */
	private Credentials getCredentialsForScheme(AuthScheme scheme, SimpleCredentials credentials)
	{
		Credentials retCredentials;
		String username = credentials.getUsername();
		String password = credentials.getPassword();
		if ((scheme instanceof BasicScheme) ||
			(scheme instanceof DigestScheme))
		{
			retCredentials = new UsernamePasswordCredentials(username, password);
		}
		else if (scheme instanceof NTLMScheme)
		{
		   
		    String domain = "";
		    // Get "Domain\User" combination
		    int domainNameIndex = username.indexOf("\\");
		    if (domainNameIndex > 0) 
		    {
		        domain = username.substring(0, domainNameIndex);
		        if (domainNameIndex + 1 < username.length()) {
		            username = username.substring(domainNameIndex + 1);
		        }
		        else {
		            username = "";
		        }
		    }
		    // The workstation host passed to NTCredentials is always the fixed value "localhost".
		    String host = "localhost";
		    retCredentials = new NTCredentials(username, password, host, domain);
		}
		else
		{
			retCredentials = new UsernamePasswordCredentials(username, password);
		}
		return retCredentials;
	}

	public void setHostConfiguration(HostConfiguration hostConfiguration)
	{
		// A null configuration leaves the previously stored hosts and ports unchanged.
		if (hostConfiguration != null)
		{
			_targetHost = hostConfiguration.getHost();
			_targetPort = hostConfiguration.getPort();
			_proxyHost = hostConfiguration.getProxyHost();
			_proxyPort = hostConfiguration.getProxyPort();
		}
	}
	
	public void setTargetURL(URL targetURL)
	{
		// A null URL, or one without user info, yields credentials that report themselves
		// unavailable.
		_targetURLCredentials = new SimpleCredentials(targetURL);
	}
	
	public void setProxyURL(URL proxyURL)
	{
		_proxyURLCredentials = new SimpleCredentials(proxyURL);
	}
	
	public void setTargetCredentials(String targetUsername, String targetPassword)
	{
		_targetCredentials = new SimpleCredentials(targetUsername,targetPassword);
	}
	
	public void setProxyCredentials(String proxyUsername, String proxyPassword)
	{
		_proxyCredentials = new SimpleCredentials(proxyUsername,proxyPassword);
	}
	
	private boolean targetCredentialsAreValid(String host, int port)
	{
		// A null host on either side counts as a match. Otherwise hosts are compared
		// case-insensitively, while ports must be equal.
		boolean hostsMatch = ((host == null) || (_targetHost == null) || host.equalsIgnoreCase(_targetHost));
		boolean portsMatch = (port == _targetPort);
		return hostsMatch && portsMatch;
	}
	
	private boolean proxyCredentialsAreValid(String host, int port)
	{
		boolean hostsMatch = ((host == null) || (_proxyHost == null) || host.equalsIgnoreCase(_proxyHost));
		boolean portsMatch = (port == _proxyPort);
		return hostsMatch && portsMatch;
	}
	
	/**
	 * Holds a username and password pair, either given directly or parsed from a URL's user info.
	 */
	private static class SimpleCredentials
	{
		private String _username;
		private String _password;
		
		public SimpleCredentials(URL url)
		{
			if(url != null)
			{
				String info = url.getUserInfo();
				if (info != null)
				{
					// Splits at the first colon. "u:pa:ss" gives "u" and "pa:ss". "u:" gives "u"
					// with a null password.
					int separator = info.indexOf(':');
					if (separator == -1)
					{
						_username = info;
					}
					else
					{
						_username = info.substring(0, separator);
						if (separator + 1 < info.length())
						{
							_password = info.substring(separator + 1);
						}
					}
				}
			} 
		}
		
		public SimpleCredentials(String username, String password)
		{
			_username = username;
			_password = password;
		}
		
		
		public String getUsername()
		{
			return _username;
		}
		
		public String getPassword()
		{
			// A username without a password reports an empty password rather than null.
			return ((_username != null) && (_password == null)) ? "" : _password;
		}
		
		public boolean available()
		{
			// Only a non-null, non-empty username makes the credentials usable. The password is
			// not checked.
			return ((_username != null) && (_username.length() != 0)); 
		}
	}
}
