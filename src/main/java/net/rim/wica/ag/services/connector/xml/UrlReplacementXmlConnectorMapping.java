/*
 * Maps an XML service call onto HTTP by filling placeholders in a relative location with values
 * from the message, then merging the result with the endpoint. Setup matches the query-string
 * mapping: the constructor copies method, endpoint, credentials and location from a
 * ServiceDescriptor. getTarget(InternalMessage) gathers the URI-flagged request values into a
 * name-to-value map and passes them with the location to a TemplateParser. The result is then
 * merged with the endpoint.
 */
package net.rim.wica.ag.services.connector.xml;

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

public class UrlReplacementXmlConnectorMapping extends XmlConnectorMapping
{
  private String _httpMethod;
  private String _target;
  private String _username;
  private String _password;

  // relative uri of a location to send a request to
  private String _location;

  public UrlReplacementXmlConnectorMapping() {}

  public UrlReplacementXmlConnectorMapping(ServiceDescriptor serviceDesc)
  {
    _httpMethod = serviceDesc.getHttpMethod();
    _target = serviceDesc.getEndPoint();
    _username = serviceDesc.getUsername();
    _password = serviceDesc.getPassword();
    _location = serviceDesc.getLocation();
  }

  /**
   * When there is no location, or the template cannot be resolved, the result is the plain
   * endpoint. A merged URI with bad syntax is an IllegalArgumentException.
   */
  public String getTarget(InternalMessage im)
  {
    String target;
    if (_location != null) {
      try {
        Map<String, String> templateParams = getTemplateParams(im);
        // The parser is built with "(" and ")" as its delimiters, so placeholders in the location
        // must use parentheses.
        TemplateParser parser = new TemplateParser("(", ")");
        String resolvedLocationUri = parser.templateToMessage(_location, templateParams);
        target = UriUtil.mergeUris(_target, resolvedLocationUri);
      } catch (TemplateParserException e) {
        target = _target;
      } catch (URISyntaxException e) {
        throw new IllegalArgumentException("Cannot build request URI from location: " + _location, e);
      }
    } else {
      target = _target;
    }
    return target;
  }

  /**
   * Collects URI-flagged request values into a map keyed by element local name, skipping null
   * mappings and mappings not flagged as URI parameters.
   */
  private Map<String, String> getTemplateParams(InternalMessage im)
  {
    Map<String, String> queryParams = new HashMap<String, String>();

    List<TypeMapping> tps = im.getMapping().getBackendRequest();
    for (TypeMapping tp : tps) {
      if (tp != null) {
        if (tp.isUriParam()) {
          String queryParamName = tp.getElementLocalname();
          // Unlike the query-string mapping, an empty name is accepted here; only a null name is
          // skipped.
          if (queryParamName != null) {
            Object queryParamValueObject = im.getValue(tp);
            String queryParamValue = queryParamValueObject == null ? "" : queryParamValueObject.toString();
            // If two mappings share a name, the later one overwrites the earlier one in the map.
            queryParams.put(queryParamName, queryParamValue);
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
