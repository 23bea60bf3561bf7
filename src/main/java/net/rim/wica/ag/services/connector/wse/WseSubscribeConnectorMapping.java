/*
 * Holds the configuration for one WS-Eventing subscribe operation: the publisher's subscribe
 * target, SOAP action and credentials, a matching set of management endpoint fields, and a filter
 * pattern. The setters store values without any check. WseSubscribeConnector reads the subscribe
 * target to choose secure or plain callback URLs, and getConnectorType ties this mapping to the
 * subscribe connector.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.ConnectorMapping;

/**
 * This class represents a connector mapping definition (configuration information) for a WS-Eventing
 * subscribe connector.
 */
public class WseSubscribeConnectorMapping extends ConnectorMapping
{
  /**
   * Its scheme prefix decides whether secure callback URLs are used; it must be set before
   * sendMessage, which lowercases it.
   */
  private String _subscribeTarget;
  /**
   * The two SOAP action fields start as empty strings, while every other field starts as null.
   */
  private String _subscribeSOAPAction = "";
  /**
   * Credentials are stored as given; no encoding or clearing happens in this class.
   */
  private String _subscribeUsername;
  private String _subscribePassword;
  /**
   * Management settings; WseSubscriptionData has fields of the same kind for the stored
   * subscription.
   */
  private String _mgmtTarget;
  private String _mgmtSOAPAction = "";
  private String _mgmtUsername;
  private String _mgmtPassword;
  /**
   * Stored as a raw string; nothing in this class parses or checks it.
   */
  private String _filterPattern;

  /**
   * Constructs a WS-Eventing subscribe mapping instance.
   */
  public WseSubscribeConnectorMapping()
  {
    super();
  }

  /**
   * Retrieves the subscribe target for the WS-Eventing subscribe connector mapping operation.
   *
   * @return The subscribe target for the WS-Eventing subscribe connector mapping operation.
   */
  public String getSubscribeTarget()
  {
    return _subscribeTarget;
  }

  /**
   * Sets the subscribe target for the WS-Eventing subscribe connector mapping operation.
   *
   * @param subscribeTarget The subscribe target for the WS-Eventing subscribe connector mapping
   * operation.
   */
  public void setSubscribeTarget( String subscribeTarget )
  {
    // Any value is accepted, including null, which makes scheme selection in WseSubscribeConnector
    // fail.
    _subscribeTarget = subscribeTarget;
  }

  /**
   * Retrieves the subscribe SOAP action for the WS-Eventing subscribe connector mapping operation.
   *
   * @return The subscribe SOAP action for the WS-Eventing subscribe connector mapping operation.
   */
  public String getSubscribeSOAPAction()
  {
    return _subscribeSOAPAction;
  }

  /**
   * Sets the subscribe SOAP action for the WS-Eventing subscribe connector mapping operation.
   *
   * @param subscribeSOAPAction The subscribe SOAP action for the WS-Eventing subscribe connector
   * mapping operation.
   */
  public void setSubscribeSOAPAction( String subscribeSOAPAction )
  {
    // Passing null replaces the empty-string default with null.
    _subscribeSOAPAction = subscribeSOAPAction;
  }

  /**
   * Retrieves the subscribe username for the WS-Eventing subscribe connector mapping operation.
   *
   * @return The subscribe username for the WS-Eventing subscribe connector mapping operation.
   */
  public String getSubscribeUsername()
  {
    return _subscribeUsername;
  }

  /**
   * Sets the subscribe username for the WS-Eventing subscribe connector mapping operation.
   *
   * @param subscribeUsername The subscribe username for the WS-Eventing subscribe connector mapping
   * operation.
   */
  public void setSubscribeUsername( String subscribeUsername )
  {
    _subscribeUsername = subscribeUsername;
  }

  /**
   * Retrieves the subscribe password for the WS-Eventing subscribe connector mapping operation.
   *
   * @return The subscribe password for the WS-Eventing subscribe connector mapping operation.
   */
  public String getSubscribePassword()
  {
    return _subscribePassword;
  }

  /**
   * Sets the subscribe password for the WS-Eventing subscribe connector mapping operation.
   *
   * @param subscribePassword The subscribe password for the WS-Eventing subscribe connector mapping
   * operation.
   */
  public void setSubscribePassword( String subscribePassword )
  {
    _subscribePassword = subscribePassword;
  }

  /**
   * Retrieves the management target for the WS-Eventing subscribe connector mapping operation.
   *
   * @return The management target for the WS-Eventing subscribe connector mapping operation.
   */
  public String getMgmtTarget()
  {
    return _mgmtTarget;
  }

  /**
   * Sets the managment target for the WS-Eventing subscribe connector mapping operation.
   *
   * @param mgmtTarget The managment target for the WS-Eventing subscribe connector mapping
   * operation.
   */
  public void setMgmtTarget( String mgmtTarget )
  {
    _mgmtTarget = mgmtTarget;
  }

  /**
   * Retrieves the managment SOAP action for the WS-Eventing subscribe connector mapping operation.
   *
   * @return The managment SOAP action for the WS-Eventing subscribe connector mapping operation.
   */
  public String getMgmtSOAPAction()
  {
    return _mgmtSOAPAction;
  }

  /**
   * Sets the managment SOAP action for the WS-Eventing subscribe connector mapping operation.
   *
   * @param mgmtSOAPAction managment SOAP action for the WS-Eventing subscribe connector mapping
   * operation.
   */
  public void setMgmtSOAPAction( String mgmtSOAPAction )
  {
    // Passing null replaces the empty-string default with null.
    _mgmtSOAPAction = mgmtSOAPAction;
  }

  /**
   * Retrieves the management username for the WS-Eventing subscribe connector mapping operation.
   *
   * @return The management username for the WS-Eventing subscribe connector mapping operation.
   */
  public String getMgmtUsername()
  {
    return _mgmtUsername;
  }

  /**
   * Sets the management username for the WS-Eventing subscribe connector mapping operation.
   *
   * @param mgmtUsername The management username for the WS-Eventing subscribe connector mapping
   * operation.
   */
  public void setMgmtUsername( String mgmtUsername )
  {
    _mgmtUsername = mgmtUsername;
  }

  /**
   * Retrieves the management password for the WS-Eventing subscribe connector mapping operation.
   *
   * @return The management password for the WS-Eventing subscribe connector mapping operation.
   */
  public String getMgmtPassword()
  {
    return _mgmtPassword;
  }

  /**
   * Sets the management password for the WS-Eventing subscribe connector mapping operation.
   *
   * @param mgmtPassword The management password for the WS-Eventing subscribe connector mapping
   * operation.
   */
  public void setMgmtPassword( String mgmtPassword )
  {
    _mgmtPassword = mgmtPassword;
  }

  /**
   * Retrieves the filter pattern for the WS-Eventing subscribe connector mapping operation.
   *
   * @return The filter pattern for the WS-Eventing subscribe connector mapping operation.
   */
  public String getFilterPattern()
  {
    return _filterPattern;
  }

  /**
   * Sets the filter pattern for the WS-Eventing subscribe connector mapping operation.
   *
   * @param filterPattern The filter pattern for the WS-Eventing subscribe connector mapping
   * operation.
   */
  public void setFilterPattern( String filterPattern )
  {
    _filterPattern = filterPattern;
  }

  /**
   * Retrieves the connector type value for this WS-Eventing subscribe connector mapping instance.
   *
   * @return The connector type value for this WS-Eventing subscribe connector mapping instance.
   */
  public Integer getConnectorType()
  {
    // Fixed for every instance, whatever fields are set.
    return Constants.WSE_SUBSCRIBE_CONNECTOR;
  }
}
