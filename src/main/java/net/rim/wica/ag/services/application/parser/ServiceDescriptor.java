/*
 * Mutable holder for the settings of one service endpoint: endpoint, credentials, HTTP and SOAP
 * options, driver and connector identifiers and style, plus a free-form name/value map. Values
 * come in through the constructors and setters and go out unchanged through the getters, with no
 * validation or derivation. The set method adds pairs to _props under their name, and setting the
 * same name again replaces the earlier value. String fields that were never given a value stay
 * null, and the boolean flags start false.
 */
package net.rim.wica.ag.services.application.parser;

import java.util.HashMap;

/**
 * Holds the various properties for the service descriptor.
 *
 */
public class ServiceDescriptor
{
    //private members
    private String _endPoint;
    /**
     * _username and _password are filled only by the three-argument constructor or their setters;
     * the other constructors leave them null.
     */
    private String _username;
    private String _password;
    private boolean _system;
    /**
     * _system, _urlEncoded and _urlReplacement are never assigned by a constructor, so they read
     * false until their setters run.
     */
    private boolean _urlEncoded;
    private boolean _urlReplacement;
    private String _location;
    private String _soapAction;
    /**
     * _httpVerb is exposed through getHttpMethod and setHttpMethod rather than under its own name.
     */
    private String _httpVerb;
    private String _driverId;
    private String _connectorType;
    private String _style;
    /**
     * Raw map filled only through set, kept apart from the typed fields above; no getter in this
     * class returns it.
     */
    private HashMap _props;
  
    /**
     * Default Constructor initializes the properties.
     */
    public ServiceDescriptor()
    {
        //Create a hashmap to hold the attributes
        _props = new HashMap();
    }

    /**
     * Constructor to instantiate and initialize all the parameters.
     */
    public ServiceDescriptor(final String endPoint, final String username, final String password)
    {
        // Every constructor creates _props, so set can be called on any instance whichever
        // constructor built it.
        _endPoint = endPoint;
        _username = username;
        _password = password;
        
        //Create a hashmap to hold the attributes
        _props = new HashMap();
    }

    /**
     * Constructor to instantiate and initialize some of the parameters and rest left uninitialized.
     */
    public ServiceDescriptor(final String endPoint)
    {
        // Only the endpoint is assigned here; the credentials and the other strings stay null.
        _endPoint = endPoint;
        
        //Create a hashmap to hold the attributes
        _props = new HashMap();
    }

    //The getter methods.
    
    /**
     * Returns the end Point value.
     * 
     * @return The end Point.
     */
    public String getEndPoint()
    {
        // May return null when neither the constructor used nor setEndPoint supplied a value.
        return _endPoint;
    }
    
    /**
     * Returns the user name attribute value.
     * 
     * @return The user name.
     */
    public String getUsername()
    {
        return _username;
    }
    
    /**
     * Returns the password attribute value.
     * 
     * @return The password.
     */
    public String getPassword()
    {
        return _password;
    }
    
    /**
     * Returns the Http verb/Method. 
     * 
     * @return The Http verb/Method.
     */
    public String getHttpMethod()
    {
        // Reads the field written by setHttpMethod, so it is null until that setter is called.
        return _httpVerb;
    }
    
    /**
     * Checks if the parameters are url encoded.
     * 
     * @return true if parameters are url encoded or false otherwise
     */
    public boolean isUrlEncoded()
    {
        return _urlEncoded;
    }
    
    /**
     * Checks if the urlReplacement parameter is set.
     * 
     * @return true if urlReplacement parameter is set to true false otherwise.
     */
    public boolean isUrlReplacement()
    {
        return _urlReplacement;
    }
    
    /**
     * Returns the isSystem attribute value.
     * 
     * @return The boolean isSystem.
     */
    public boolean isSystem()
    {
        return _system;
    }

    /**
     * Returns the location attribute value.
     * 
     * @return The location string.
     */
    public String getLocation()
    {
        return _location;
    }
    
    /**
     * Returns the SoapAction attribute value.
     * 
     * @return The SoapAction string attribute value.
     */
    public String getSoapAction()
    {
        return _soapAction;
    }

    /**
     * Returns the driverId attribute value.
     * 
     * @return The driverId string.
     */
    public String getDriverId()
    {
        return _driverId;
    }
    
    /**
     * Returns the connector type attribute value.
     * 
     * @return The connector type string.
     */   
    public String getConnectorType()
    {
        return _connectorType;
    }
    
    /**
     * Returns the style attribute value.
     * 
     * @return The style string.
     */
    public String getStyle()
    {
        return _style;
    }

    //The setter methods.
    
    /**
     * Sets the endpoint parameter value.
     * 
     * @param endPoint - The endpointvalue string that needs to be set.
     */
    public void setEndPoint(final String endPoint)
    {
        // Overwrites any endpoint passed to a constructor.
        _endPoint = endPoint;
    }
    
    /**
     * Sets the username parameter value.
     * 
     * @param username - The username string that needs to be set.
     */
    public void setUsername(final String username)
    {
        _username = username;
    }
    
    /**
     * Sets the password parameter value.
     * 
     * @param password - The password string that needs to be set.
     */
    public void setPassword(final String password)
    {
        // The password is stored in the field exactly as passed and returned as-is by getPassword.
        _password = password;
    }
    
    /**
     * Sets the isSystem parameter value.
     * 
     * @param val - The boolean isSystem that needs to be set.
     */
    public void setSystem(final boolean val)
    {
        _system = val;
    }
    
    /**
     * Sets the isUrlEncoded parameter value.
     * 
     * @param val - The boolean isUrlEncoded value that needs to be set.
     */
    public void setUrlEncoded(final boolean val)
    {
        _urlEncoded = val;
    }
    
    /**
     * Sets the urlReplacement parameter value.
     * 
     * @param val - The urlReplacement value that needs to be set.
     */
    public void setUrlReplacement(final boolean val)
    {
        _urlReplacement = val;
    }
    
    /**
     * Sets the location parameter value.
     * 
     * @param val - The location string that needs to be set.
     */
    public void setLocation(final String val) 
    {
        _location = val;
    }
    
    /**
     * Sets the SoapAction parameter value.
     * 
     * @param val - The SoapAction value that needs to be set.
     */
    public void setSoapAction(final String val) 
    {
        _soapAction = val;
    }
   
    /**
     * Sets the Http verb parameter value.
     * 
     * @param verb - The Http verb/method that needs to be set.
     */
    public void setHttpMethod(final String verb) 
    {
        _httpVerb = verb;
    }
    
    /**
     * Sets the driverId parameter value.
     * 
     * @param val - The driverId value that needs to be set.
     */
    public void setDriverId(final String val) 
    {
        _driverId = val;
    }
    
    /**
     * Sets the connector type parameter value.
     * 
     * @param val - The connector type value that needs to be set.
     */
    public void setConnectorType(final String val) 
    {
        _connectorType = val;
    }
    
    /**
     * Sets the style parameter value.
     * 
     * @param val - The style value that needs to be set.
     */
    public void setStyle(final String val) 
    {
        // Like every setter here, this assigns the field directly, so a later call replaces the
        // earlier value and null is accepted.
        _style = val;
    }
    
    
    /**
     * Sets the attribute value in the map.
     * 
     * @param propName - String : Parameter name to be set.
     * @param propValue - String : parameter value to be set.
     */
    public void set(final String propName, final String propValue)
    {
        //Registers the parameter=value pair in the map.
        _props.put(propName, propValue);
    }
}
