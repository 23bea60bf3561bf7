/*
 * Resolves the HTTP target and SOAPAction header for a SOAP service whose request URL carries
 * message values as query parameters. The endpoint, location, SOAP action and credentials come
 * from a ServiceDescriptor or are set later through the setters. getTarget(InternalMessage)
 * collects the backend-request mappings flagged as URI parameters and attaches them to the
 * location with UriUtil.addUriQuery. It then merges that onto the endpoint; the bare endpoint is
 * used when there is no location, and a URI that does not parse is an IllegalArgumentException.
 */
package net.rim.wica.ag.services.connector.soap;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.rim.wica.ag.base.util.UriQuery;
import net.rim.wica.ag.base.util.UriUtil;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.application.parser.ServiceDescriptor;
import net.rim.wica.ag.services.message.InternalMessage;

/**
 * A URL encoding oriented web service.
 */
public class UrlEncodedWSConnectorMapping extends WSConnectorMapping
{
    
    // Private data members set via the ServiceDescriptor Object
    private String _target;
    private String _soapAction;
    private String _username;
    private String _password;
    private String _location;
       
    /**
     * Constructs a UrlEncodedWSConnectorMapping object.
     */
    public UrlEncodedWSConnectorMapping()
    {
        _soapAction = "";  // just in case
    }

    /**
     * Constructs a UrlEncodedWSConnectorMapping object with the ServiceDescriptor object.
     * 
     * @param serviceDesc the ServiceDescriptor object
     */
    public UrlEncodedWSConnectorMapping( ServiceDescriptor serviceDesc )
    {
        // The implicit no-argument superclass constructor runs first, so only this class's own
        // fields receive the descriptor values. The base class keeps separate private copies that
        // stay at their defaults.
        _target = serviceDesc.getEndPoint();
        _soapAction = serviceDesc.getSoapAction();
        _username = serviceDesc.getUsername();
        _password = serviceDesc.getPassword();
        _location = serviceDesc.getLocation();
        
    }

    /**
     * Get the custom HTTP headers for this HTTP connection.
     * 
     * @return a map containing the SOAPAction for HTTP.
     */
    public Map<String,String> getHttpHeaders()
    {
        Map<String,String> httpHeaders = new HashMap<String,String>();
    
        // The header key is always present: a null action gives an empty value, and any other
        // action is wrapped in double quotes, so urn:getQuote is sent as "urn:getQuote".
        httpHeaders.put( SOAP_ACTION, ( _soapAction == null ) ? ""
            : ( DOUBLE_QUOTE + _soapAction + DOUBLE_QUOTE ) );
    
        return httpHeaders;
    }    
    
    public String getTarget( InternalMessage im )
    {   
        // Start from the endpoint so that a null location leaves it as the result unchanged.
        String target = _target;
        if( _location != null )
        {
            try{
                List<UriQuery.UriQueryParameter> queryParams = getQueryParams( im );
                String resolvedLocationUri = UriUtil.addUriQuery( _location,  queryParams);
                target = UriUtil.mergeUris(_target, resolvedLocationUri );
            }
            catch (URISyntaxException ex){
                throw new IllegalArgumentException("Cannot build request URI from location: " + _location, ex);
            }
        }
        return target;
    }    
    
    /**
     * The parameters follow the order of the message's backend-request mappings, and the
     * LinkedList keeps duplicate names as separate entries.
     */
    private List<UriQuery.UriQueryParameter> getQueryParams( InternalMessage im )
    {
        List<UriQuery.UriQueryParameter> queryParams = new LinkedList<UriQuery.UriQueryParameter>();
        
        List<TypeMapping> tps = im.getMapping().getBackendRequest();
        for(TypeMapping tp : tps) 
        {
            if(tp != null && tp.isUriParam())
            {
                // null is valid for this element
                String queryParamName = tp.getElementLocalname();
                // Mappings with a null or empty local name are skipped and add nothing to the URL.
                if(queryParamName != null && queryParamName.length() > 0)
                {
                    Object queryParamValueObject = im.getValue(tp);
                    // A missing value becomes an empty string rather than dropping the parameter.
                    // For example, mappings id holding 42 and q holding nothing yield the pairs
                    // (id, "42") and (q, "").
                    String queryParamValue = queryParamValueObject == null ? "" : queryParamValueObject.toString();
                    queryParams.add(new UriQuery.UriQueryParameter(queryParamName,queryParamValue));   
                }      
            }
        }      
        
        return queryParams;
        
    }

    public String getTarget()
    {
        return _target;
    }

    public void setTarget( String target )
    {
        _target = target;
    }
    

    public String getSoapAction()
    {
        return _soapAction;
    }
    

    public void setSoapAction( String soapAction )
    {
        _soapAction = soapAction;
    }

    public String getUsername()
    {
        return _username;
    }

    public void setUsername( String username )
    {
        _username = username;
    }

    public String getPassword()
    {
        return _password;
    }

    public void setPassword( String password )
    {
        _password = password;
    }

    
    public String getLocation()
    {
        return _location;
    }
    

    public void setLocation( String location )
    {
        _location = location;
    }    
}
