/*
 * Resolves the HTTP target and SOAPAction header for a SOAP service whose URL path contains
 * placeholders filled from the message. The descriptor supplies the endpoint, location template,
 * SOAP action and credentials, and the setters can replace them. getTarget(InternalMessage) builds
 * a name-to-value map from the backend-request mappings flagged as URI parameters and substitutes
 * it into the location with a TemplateParser. The result is then merged onto the endpoint with
 * UriUtil.mergeUris. A null location, or a template failure, yields the endpoint alone; a URI
 * failure is an IllegalArgumentException.
 */
package net.rim.wica.ag.services.connector.soap;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rim.wica.ag.base.util.TemplateParser;
import net.rim.wica.ag.base.util.TemplateParserException;
import net.rim.wica.ag.base.util.UriUtil;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.application.parser.ServiceDescriptor;
import net.rim.wica.ag.services.message.InternalMessage;

/**
 * A URL replacement oriented web service.
 */
public class UrlReplacementWSConnectorMapping extends WSConnectorMapping
{

    // Private data members set via the ServiceDescriptor Object
    private String _target;
    private String _soapAction;
    private String _username;
    private String _password;
    private String _location;

    /**
     * Constructor.
     */
    public UrlReplacementWSConnectorMapping() {
        _soapAction = ""; // just in case
    }

    /**
     * Constructor with service descriptor.
     * 
     * @param serviceDesc service descriptor object
     */
    public UrlReplacementWSConnectorMapping(ServiceDescriptor serviceDesc) {
        // Note: _target is the endpoint for this object.
        _soapAction = serviceDesc.getSoapAction();
        // Only this class's fields are filled. The no-argument superclass constructor runs
        // implicitly and leaves the base class's own private copies at their defaults.
        _location = serviceDesc.getLocation();
        _target = serviceDesc.getEndPoint();
        _username = serviceDesc.getUsername();
        _password = serviceDesc.getPassword();
    }

    /**
     * Get the custom HTTP headers for this HTTP connection.
     * 
     * @return HTTP headers map
     */
    public Map<String,String> getHttpHeaders() {
        Map<String,String> httpHeaders = new HashMap<String,String>();
        // A null action still produces the header, with an empty value; any other action is sent
        // wrapped in double quotes.
        httpHeaders.put(SOAP_ACTION,
                (_soapAction == null) ? "" : (DOUBLE_QUOTE + _soapAction + DOUBLE_QUOTE));
        return httpHeaders;
    }

    /**
     * Get the destination URI for this HTTP connection. This will be a merge of the service descriptor's endpoint and the
     * service descriptors location part of the URL containing placeholders which must be replaced (ex. /locations/(loc_id)). 
     * If the template cannot be resolved, the endpoint alone is returned; if the merged URI has bad
     * syntax, an IllegalArgumentException is thrown.
     * 
     * @param im internal message
     * @return destination URI
     */
    public String getTarget(InternalMessage im) {
        // Every branch below assigns target, so the null start value is never returned on its own
        // account.
        String target = null;
        if (_location != null) {
            try {
                Map<String,String> templateParams = getTemplateParams(im);
                // Placeholders are delimited by round brackets. For example, location
                // /locations/(loc_id) with a mapping loc_id holding 7 resolves to /locations/7.
                TemplateParser parser = new TemplateParser("(", ")");
                String resolvedLocationUri = parser.templateToMessage(_location, templateParams);
                // The endpoint and the resolved path are combined by UriUtil.mergeUris; a syntax
                // error there is rethrown below.
                target = UriUtil.mergeUris(_target, resolvedLocationUri);
            } catch (TemplateParserException ex) {
                // A bad template goes to the plain endpoint and never reaches the caller as an
                // exception.
                target = _target;
            } catch (URISyntaxException ex) {
                throw new IllegalArgumentException("Cannot build request URI from location: " + _location, ex);
            }
        } else {
            // With no location there is nothing to resolve, and the endpoint is used as is.
            target = _target;
        }
        return target;
    }

    /**
     * Builds the map of template parameters from the message type mappings that will replace the Uri parameters.
     * For each Uri parameter a template parameter key/value pair is added to the map. If the key is null, the template
     * parameter is not added; a null value is added as an empty string.
     * 
     * @param im internal message
     * @return A map containing the template parameters
     */
    private Map<String,String> getTemplateParams(InternalMessage im) {
        // Because this is a HashMap, a later mapping with the same local name overwrites an
        // earlier one, and the order of the mappings is not kept.
        Map<String,String> queryParams = new HashMap<String,String>();

        List<TypeMapping> tps = im.getMapping().getBackendRequest();
        for (TypeMapping tp : tps) {
            // Only mappings flagged as URI parameters feed the template; other backend-request
            // mappings and null entries are ignored.
            if (tp != null && tp.isUriParam()) {
                // null is valid for this element
                String queryParamName = tp.getElementLocalname();
                // Unlike the query-parameter builders, this accepts an empty local name; only null
                // names are skipped.
                if (queryParamName != null) {                 
                    Object queryParamValueObject = im.getValue(tp);
                    String queryParamValue = queryParamValueObject == null ? "" : queryParamValueObject.toString();
                    // A null value is stored as the empty string, so every named URI-parameter
                    // mapping has an entry even when the message holds no value for it.
                    queryParams.put(queryParamName, queryParamValue);
                }
            }
        }

        return queryParams;
    }

    /**
     * Get the destination URI for this HTTP connection.
     * 
     * @return destination URI
     */
    public String getTarget() {
        return _target;
    }

    /**
     * Set the destination URI for this HTTP connection.
     * 
     * @param target destination URI
     */
    public void setTarget(String target) {
        _target = target;
    }

    /**
     * Get the SOAP action for this HTTP connection.
     * 
     * @return SOAP action
     */
    public String getSoapAction() {
        return _soapAction;
    }

    /**
     * Set the SOAP action for this HTTP connection.
     * 
     * @param soapAction SOAP action
     */
    public void setSoapAction(String soapAction) {
        _soapAction = soapAction;
    }

    /**
     * Get the username for this connector.
     * 
     * @return username
     */
    public String getUsername() {
        return _username;
    }

    /**
     * Set the username for this connector
     * 
     * @param username
     */
    public void setUsername(String username) {
        _username = username;
    }

    /**
     * Get the password for this connector
     * 
     * @return password
     */
    public String getPassword() {
        return _password;
    }

    /**
     * Set the password for connector
     * 
     * @param password
     */
    public void setPassword(String password) {
        _password = password;
    }

    /**
     * Get the location for this connector
     * 
     * @return location 
     */
    public String getLocation() {
        return _location;
    }

    /**
     * Set the location for connector
     * 
     * @param location
     */
    public void setLocation(String location) {
        _location = location;
    }
}
