/*
 * Identifies WSE unsubscribe mappings to the framework by returning the matching connector-type
 * constant.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.ConnectorMapping;

public class WseUnsubscribeConnectorMapping extends ConnectorMapping
{
  public Integer getConnectorType()
  {
    return Constants.WSE_UNSUBSCRIBE_CONNECTOR;
  }
}
