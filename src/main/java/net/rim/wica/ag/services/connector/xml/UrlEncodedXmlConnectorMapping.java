/*
 * Maps an XML service call onto HTTP by turning URI-flagged request values into a query string on
 * the request URL. The constructor copies the HTTP method, endpoint, credentials and relative
 * location from a ServiceDescriptor. getTarget(InternalMessage) reads the message's backend
 * request mappings, collects the URI parameters in order, adds them to the location as a query,
 * and merges the result with the endpoint. The no-argument getTarget and the setters work on the
 * stored values directly.
 */
package net.rim.wica.ag.services.connector.xml;

import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

import net.rim.wica.ag.base.util.UriQuery;
import net.rim.wica.ag.base.util.UriUtil;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.application.parser.ServiceDescriptor;
import net.rim.wica.ag.services.message.InternalMessage;

public class UrlEncodedXmlConnectorMapping extends XmlConnectorMapping
{
  private String _httpMethod;
  private String _target;
  private String _username;
  private String _password;

  // relative uri of a location to send a request to
  private String _location;

  public UrlEncodedXmlConnectorMapping() {}

  public UrlEncodedXmlConnectorMapping(ServiceDescriptor serviceDesc)
  {
    _httpMethod = serviceDesc.getHttpMethod();
    _target = serviceDesc.getEndPoint();
    _username = serviceDesc.getUsername();
    _password = serviceDesc.getPassword();
    _location = serviceDesc.getLocation();
  }

  /**
   * Works out the per-message URL: endpoint merged with the location plus a query built from the
   * message. If the location or the merged URI has bad syntax, an IllegalArgumentException is
   * thrown rather than sending the request to a different resource.
   */
  public String getTarget(InternalMessage im)
  {
    String target = _target;
    if (_location != null) {
      try {
        List<UriQuery.UriQueryParameter> queryParams = getQueryParams(im);
        String resolvedLocationUri = UriUtil.addUriQuery(_location, queryParams);
        target = UriUtil.mergeUris(_target, resolvedLocationUri);
      } catch (URISyntaxException e) {
        throw new IllegalArgumentException("Cannot build request URI from location: " + _location, e);
      }
    }
    return target;
  }

  /**
   * Builds the query parameters from the message's backend request mappings, keeping their order
   * because a LinkedList is appended to. Null mappings and mappings not flagged as URI parameters
   * are skipped.
   */
  private List<UriQuery.UriQueryParameter> getQueryParams(InternalMessage im)
  {
    List<UriQuery.UriQueryParameter> queryParams = new LinkedList<UriQuery.UriQueryParameter>();

    List<TypeMapping> tps = im.getMapping().getBackendRequest();
    for (TypeMapping tp : tps) {
      if (tp != null) {
        if (tp.isUriParam()) {
          String queryParamName = tp.getElementLocalname();
          // A null or empty element local name gives no parameter, since the name would have
          // nothing to key it.
          if (queryParamName != null && queryParamName.length() > 0) {
            Object queryParamValueObject = im.getValue(tp);
            // A null value becomes an empty string, so the parameter still appears in the query as
            // name with an empty value.
            String queryParamValue = queryParamValueObject == null ? "" : queryParamValueObject.toString();
            // Repeated names are all added, not merged.
            queryParams.add(new UriQuery.UriQueryParameter(queryParamName, queryParamValue));
          }
        }
      }
    }
    return queryParams;
  }

  public String getHttpMethod()
  {
    return _httpMethod;
  }

  public void setHttpMethod(String httpMethod)
  {
    _httpMethod = httpMethod;
  }

  public String getTarget()
  {
    return _target;
  }

  public void setTarget(String target)
  {
    _target = target;
  }

  public String getUsername()
  {
    return _username;
  }

  public void setUsername(String username)
  {
    _username = username;
  }

  public String getPassword()
  {
    return _password;
  }

  public void setPassword(String password)
  {
    _password = password;
  }

  public String getLocation()
  {
    return _location;
  }

  public void setLocation(String location)
  {
    _location = location;
  }
}
