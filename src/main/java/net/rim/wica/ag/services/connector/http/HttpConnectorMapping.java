package net.rim.wica.ag.services.connector.http;

import java.util.Map;

import net.rim.wica.ag.services.application.ConnectorMapping;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.transformer.serializer.Deserializer;
import net.rim.wica.ag.services.transformer.serializer.Serializer;

/**
 * Extends ConnectorMapping to provide HTTP specific metadata information.
 * 
 */
public abstract class HttpConnectorMapping extends ConnectorMapping {

  /**
   * The HTTP method this request is to be used in.
   *
   * @return the HTTP method
   */
  public abstract String getHttpMethod();

  /**
   * The HTTP headers to add to this request.
   *
   * @return the HTTP headers
   */
  public abstract Map<String,String> getHttpHeaders();

  /**
   * The URL of the web service, or the URL string pattern.
   *
   * @return the URL string
   */
  public abstract String getTarget();

  /**
   * The URL of the web content based on the passed in message.
   *
   * @param message internal message
   */
  public abstract String getTarget( InternalMessage message );

  /**
   * Get the serializer to serialize the request body of the internal message.
   *
   * @return the serializer
   */
  public abstract Serializer getSerializer();

  /**
   * Get the deserializer to deserialize the response body to the internal
   * message.
   *
   * @return the deserializer
   */
  public abstract Deserializer getDeserializer();

  /**
   * Get the username from this connector mapping.
   * 
   * @return username
   */
  public abstract String getUsername();

  /**
   * Get the password from this connector mapping.
   * 
   * @return password
   */
  public abstract String getPassword();

  /**
   * Get the content type from this connector mapping to be used in the outbound
   * HTTP request.
   *
   * @return content type
   */
  public abstract String getContentType();

}
