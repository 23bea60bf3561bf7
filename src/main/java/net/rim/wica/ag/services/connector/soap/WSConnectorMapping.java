/*
 * Base mapping for WSDL-described SOAP services over HTTP. Every request is a POST of text/xml
 * built by a SoapSerializer, responses are read by a SoapDeserializer, and a SOAPAction header is
 * always added. The endpoint, SOAP action and credentials come from a ServiceDescriptor or the
 * setters. getTarget(InternalMessage) appends the message's URI-parameter mappings as a query on
 * the endpoint itself, and falls back to the plain endpoint on a syntax error. Subclasses reuse
 * SOAP_ACTION and DOUBLE_QUOTE and inherit the method, content type and serializer choices, while
 * overriding the target and header logic.
 */
package net.rim.wica.ag.services.connector.soap;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.base.util.UriQuery;
import net.rim.wica.ag.base.util.UriUtil;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.application.parser.ServiceDescriptor;
import net.rim.wica.ag.services.connector.http.HttpConnectorMapping;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.transformer.serializer.Deserializer;
import net.rim.wica.ag.services.transformer.serializer.Serializer;
import net.rim.wica.ag.services.transformer.serializer.soap.SoapDeserializer;
import net.rim.wica.ag.services.transformer.serializer.soap.SoapSerializer;

/**
 * A wsdl mapping oriented web service.
 */
public class WSConnectorMapping extends HttpConnectorMapping
{
    /**
     * The header name and quote character are protected so the URL-based subclasses build the same
     * quoted SOAPAction header.
     */
    protected static final transient String SOAP_ACTION = "SOAPAction";
    protected static final transient char DOUBLE_QUOTE = '"';
    private static final transient String POST = "POST";
    
    // Private data members set via the ServiceDescriptor Object
    private String _target;
    private String _SOAPAction;
    private String _username;
    private String _password;
    

    /**
     * Constructs a WSConnectorMapping object.
     */
    public WSConnectorMapping()
    {
        _SOAPAction = "";  // just in case
    }

    /**
     * Constructs a WSConnectorMapping object with the ServiceDescriptor object.
     * 
     * @param serviceDesc the ServiceDescriptor object
     */
    public WSConnectorMapping( ServiceDescriptor serviceDesc )
    {
        _target = serviceDesc.getEndPoint();
        _SOAPAction = serviceDesc.getSoapAction();
        _username = serviceDesc.getUsername();
        _password = serviceDesc.getPassword();
    }

    /**
     * Get the custom HTTP headers for this HTTP connection.
     * 
     * @return a map containing the SOAPAction for HTTP.
     */
    public Map<String,String> getHttpHeaders()
    {
        Map<String,String> httpHeaders = new HashMap<String,String>();

        // A null action gives an empty header value; otherwise the action is quoted, so urn:op
        // becomes "urn:op".
        httpHeaders.put( SOAP_ACTION, ( _SOAPAction == null ) ? ""
            : ( DOUBLE_QUOTE + _SOAPAction + DOUBLE_QUOTE ) );

        return httpHeaders;
    }    
    
    public String getTarget( InternalMessage im )
    {   
        String target;
        try
        {
            List<UriQuery.UriQueryParameter> queryParams = getQueryParams( im );
            // There is no separate location here, so the parameters go straight onto the endpoint.
            // For example, the pairs (id, "42") and (q, "") are passed with _target to
            // UriUtil.addUriQuery.
            target = UriUtil.addUriQuery( _target,  queryParams);
        }catch (URISyntaxException ex)
        {
            // The syntax error is not reported; the request then goes to the endpoint with no
            // query at all.
            target = _target;
        }
        
        return target;
    }
    
    private List<UriQuery.UriQueryParameter> getQueryParams( InternalMessage im )
    {
        // The LinkedList keeps the mapping order and keeps duplicate names, so two mappings named
        // id yield two id parameters.
        List<UriQuery.UriQueryParameter> queryParams = new LinkedList<UriQuery.UriQueryParameter>();
        
        List<TypeMapping> tps = im.getMapping().getBackendRequest();
        for(TypeMapping tp : tps) 
        {
            if(tp != null && tp.isUriParam())
            {
                // null is valid for this element
                String queryParamName = tp.getElementLocalname();
                // Null or empty local names are skipped; a null value is still sent, as an empty
                // string.
                if(queryParamName != null && queryParamName.length() > 0)
                {
                    Object queryParamValueObject = im.getValue(tp);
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

    public String getSOAPAction()
    {
        return _SOAPAction;
    }

    public void setSOAPAction( String SOAPAction )
    {
        _SOAPAction = SOAPAction;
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

    /**
     * Get the HTTP connection type, for this HTTP connection.
     * 
     * @return HTTP method
     */
    public String getHttpMethod()
    {
        // The method is always POST, whether or not query parameters were added to the target.
        return POST;
    }

    /**
     * Get the serializer implementation for this connector.
     * 
     * @return The Serializer instance.
     */
    public Serializer getSerializer()
    {
        // A fresh serializer instance is returned on every call.
        return new SoapSerializer();
    }

    /**
     * Get the deserializer implementation for this connector.
     * 
     * @return The Deserializer instance
     */
    public Deserializer getDeserializer()
    {
        return new SoapDeserializer();
    }

    /**
     * Get the content type for this HTTP connection.
     * 
     * @return The content type
     */
    public String getContentType()
    {
        return "text/xml";
    }

    public Integer getConnectorType()
    {
        // Identifies this mapping, and every subclass that does not override it, as an HTTP
        // connector.
        return Constants.HTTP_CONNECTOR;
    }
}
