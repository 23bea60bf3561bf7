/*
 * Takes the subscription identifier, the subscription manager address and the expiry from a
 * deserialized SubscribeResponse message, converts the expiry to a Date, and keeps all three for
 * the getters.
 */
package net.rim.wica.ag.services.connector.wse;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.rim.wica.ag.services.message.InternalMessage;

import org.apache.axis.types.Duration;

public class SubscribeResponse {

    private String _externalId;
    private String _managementUrl;
    private Date   _expiry;

    public SubscribeResponse(InternalMessage im) {
        Object externalIdValue    = im.getValue( "SubscribeResponse>SubscriptionManager>ReferenceParameters>Identifier" );
        Object managementUrlValue = im.getValue( "SubscribeResponse>SubscriptionManager>Address" );
        Object expiryValue        = im.getValue( "SubscribeResponse>Expires" );

        // toString is called only on non-null values, so an absent element leaves the field null
        // rather than holding the text "null".
        _externalId    = externalIdValue == null ? null : externalIdValue.toString();
        _managementUrl = managementUrlValue == null ? null : managementUrlValue.toString();

        // The expiry may arrive as an Axis Duration, a GregorianCalendar or a Date; any other
        // type, or no value at all, leaves _expiry null.
        if (expiryValue instanceof Duration) {
            Calendar calendar = ((Duration) expiryValue).getAsCalendar();
            // An expiry in the past is clamped to the current time
            Calendar now = Calendar.getInstance();
            if (calendar.before(now)) {
                calendar = now;
            }
            if (calendar != null) {
                _expiry = new Date( calendar.getTimeInMillis() );
            }
        }
        else if (expiryValue instanceof GregorianCalendar) {
            _expiry = new Date( ((GregorianCalendar) expiryValue).getTimeInMillis() );
        }
        else if (expiryValue instanceof Date) {
            // Keeps the same Date object, not a copy.
            _expiry = (Date) expiryValue;
        }
    }

    public String getExternalId() {
        return _externalId;
    }

    public String getManagementUrl() {
        return _managementUrl;
    }

    public Date getExpiry() {
        return _expiry;
    }

}
