/*
 * Defines connector-side error messages, which always carry category 2, unlike the category 1
 * server errors predefined in ErrorMessage.
 */
package net.rim.wica.ag.services.message;

public class ConnectorErrorMessage extends ErrorMessage {

    /**
     * Both predefined connector errors use code 204; they differ only in name and description.
     */
    public static final ConnectorErrorMessage CONNECTOR_OUT_OF_RANGE_ERROR = new ConnectorErrorMessage(204, "RequestContainsOutOfRangeValue", "The request contains values outside of valid range.");

    public static final ConnectorErrorMessage CONNECTOR_SUBS_NOT_FOUND_ERROR = new ConnectorErrorMessage(204, "SubscriptionNotFound", "The requested subscription record was not found");
      
    public ConnectorErrorMessage(int code, String name) {
        super(2, code, name);
    }

    public ConnectorErrorMessage(int code, String name, String description) {
        super(2, code, name, description);
    }
}
