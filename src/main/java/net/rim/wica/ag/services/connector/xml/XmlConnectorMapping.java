/*
 * Supplies the XML parts shared by HTTP connector mappings. It sends no extra headers, declares
 * the content as text/xml, and uses XML serializers. It reports the general HTTP connector type,
 * leaving target and method to subclasses.
 */
package net.rim.wica.ag.services.connector.xml;

import java.util.HashMap;
import java.util.Map;

import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.connector.http.HttpConnectorMapping;
import net.rim.wica.ag.services.transformer.serializer.Deserializer;
import net.rim.wica.ag.services.transformer.serializer.Serializer;
import net.rim.wica.ag.services.transformer.serializer.xml.XMLDeserializer;
import net.rim.wica.ag.services.transformer.serializer.xml.XMLSerializer;

public abstract class XmlConnectorMapping extends HttpConnectorMapping
{
  public XmlConnectorMapping() {}
  /**
   * A new empty map is returned on each call, so callers may add headers without changing later
   * results.
   */
  public Map<String, String> getHttpHeaders()
  {
    return new HashMap<String, String>();
  }

  /**
   * A new serializer is created on every call; none is shared between requests.
   */
  public Serializer getSerializer()
  {
    return new XMLSerializer();
  }

  public Deserializer getDeserializer()
  { 
    return new XMLDeserializer();
  }

  public String getContentType()
  {
    return "text/xml";
  }
  
  public Integer getConnectorType()
  {
    return Constants.HTTP_CONNECTOR;
  }
}
