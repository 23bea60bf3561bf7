/*
 * Decides the outcome of one push or broadcast request and reports it as a PushStatus. handle
 * first runs traffic control on the initiator, then checks that pushing is enabled and the server
 * is running. It then parses the request URI's query to choose between a push to listed device
 * identifiers and a broadcast to every device holding a matching application version and locale.
 * Both paths resolve each destination device and its application through the lifecycle and
 * application services, and gather them all in one PushContext. The content is sent only after
 * every destination has been resolved. Lookup and deserialization failures are caught, logged at
 * warn level and turned into status values rather than thrown.
 */
package net.rim.wica.ag.services.connector.push;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.UriQuery;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceException;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.DeviceNotFoundException;
import net.rim.wica.ag.services.lifecycle.DeviceWiclet;
import net.rim.wica.ag.services.lifecycle.DeviceWicletNotFoundException;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.transformer.serializer.DeserializationException;
import net.rim.wica.common.ReservedWicletConstants;

import org.apache.commons.logging.Log;

/**
 * This class is responsible for processing push and broadcast requests, such as those received
 * by the {@link PushListener}.  It also applies push traffic control.
 */
public class PushHandler {

    /** Used for issuing messages to log destination. */
    protected Log _logger = LogFactory.getLog( PushHandler.class );

    /**
     * Passed to every PushContext this class creates, which delivers the content through it.
     */
    private ConnectorHandler _ch;
    /**
     * Asked about each request's initiator before any other check; a true answer blocks the
     * request.
     */
    private PushFilterManager _pfm;
    /**
     * When false, every request that passes traffic control is answered with NOT_AVAILABLE.
     */
    private boolean _enabled;
    /**
     * Controls whether the pushed body itself is written to the debug log. It is consulted only
     * when the PushContext reports that the content is not secure.
     */
    private boolean _pushTrafficLoggingEnabled;

    /**
     * Constructs a PushHandler that delegates push and broadcast requests to the specified
     * {@link ConnectorHandler}.
     * @param ch The connector handler that copies push and broadcast content.
     * @param pfm The push filter manager that implements push traffic control.
     * @param enabled If false, all push content will be rejected.
     * @param pushTrafficLoggingEnabled If true, non-secure push content will be logged.
     */
    public PushHandler( ConnectorHandler ch, PushFilterManager pfm, boolean enabled, boolean pushTrafficLoggingEnabled ) {
        _ch = ch;
        _pfm = pfm;
        _enabled = enabled;
        _pushTrafficLoggingEnabled = pushTrafficLoggingEnabled;
    }

    /**
     * Process push and broadcast requests. Push requires specification of the target device(s),
     * destination application, and content to be pushed. Broadcast only specifies the destinaion
     * application and the content to be broadcast - all devices having a matching version and locale
     * of the destination application will receive the content.
     */
    public PushStatus handle( String uriSpec, byte[] data, String contentType, String initiator ) {
        PushStatus ps;
        // Traffic control runs before the enabled and server-running checks. A blocked initiator
        // therefore gets BLOCKED_REJECTED (403) even while pushing is disabled or the server is
        // down.
        boolean reject = _pfm.doPushTrafficControl( initiator );

        if( reject ) {
            ps = PushStatus.BLOCKED_REJECTED;
        } else if( !_enabled || !ServerMgr.getInstance().isRunning() ) {
            ps = PushStatus.NOT_AVAILABLE;
        } else {
            try {
                URI uri = new URI( uriSpec );
                // java.net.URI returns the raw, still encoded query part here, or null when the URI
                // has no query.
                String uriQuerySpec = uri.getRawQuery();
                UriQuery uriQuery = new UriQuery( uriQuerySpec );
                List<String> appUris = uriQuery.getParamValuesIgnoreCase( "appUri" );
                List<String> appVersions = uriQuery.getParamValuesIgnoreCase( "appVersion" );
                List<String> appLocales = uriQuery.getParamValuesIgnoreCase( "appLocale" );
                List<String> pins = uriQuery.getParamValuesIgnoreCase( "destination" );
                // A parameter counts only when it appears exactly once; zero or repeated
                // occurrences leave it null. For example, ?appUri=a&appUri=b&destination=123
                // yields a null appUri, fails both branches below and ends as MALFORMED.
                // Destination values may repeat, one per device.
                String appUri = appUris.size() == 1 ? appUris.get( 0 ) : null;
                String appVersion = appVersions.size() == 1 ? appVersions.get( 0 ) : null;
                String appLocale = appLocales.size() == 1 ? appLocales.get( 0 ) : null;

                // A request with destinations and a single appUri is always treated as a push,
                // even if version and locale are also present. Only a request without destinations
                // can reach the broadcast test.
                if( pins.size() > 0 && appUri != null ) {
                    // Push requires specification of appUri and one or more destination device identifiers. appVersion
                    // and appLocale are optional - if either is specified it must be compatible with the deployed version
                    // of the destination application. If not, an error is returned.
                    logPushReceived( pins, appUri, appVersion, appLocale );
                    ps = handlePush( pins, appUri, appVersion, appLocale, data, contentType );
                } else if( appUri != null && appVersion != null && appLocale != null ) {
                    // Broadcast only requires appUri, appVersion and appLocale.
                    logPushReceived( appUri, appVersion, appLocale );
                    ps = handleBroadcast( appUri, appVersion, appLocale, data, contentType );
                } else {
                    // Reached when neither form is complete, for example a broadcast missing
                    // appLocale, or destinations given without an appUri.
                    logInvalidUri( uriSpec );
                    ps = PushStatus.MALFORMED;
                }
            } catch( URISyntaxException e ) {
                // Only URI parsing failures are turned into a status here; unchecked exceptions
                // from traffic control or the handlers propagate to the caller.
                logInvalidUri( uriSpec );
                ps = PushStatus.MALFORMED;
            }
        }
        return ps;
    }

    /**
     * Reserved application URIs are never push targets; a null appUri is treated as not reserved.
     */
    private boolean isReservedWiclet( String appUri ) {
        return( appUri != null && ReservedWicletConstants.isReservedWiclet( appUri ) );
    }

    /**
     * Entry point for a push whose parameters are already parsed. It maps push's boolean to OK or
     * DESTINATION_NOT_FOUND. Each checked exception also becomes a status: a missing device or
     * application gives DESTINATION_NOT_FOUND, a deserialization failure gives MALFORMED, and a
     * lifecycle or application service failure gives INTERNAL_ERROR.
     */
    public PushStatus handlePush( List<String> pins, String appUri, String appVersion, String appLocale, byte[] data, String contentType ) {
        PushStatus ps;

        try {
            if( !isReservedWiclet( appUri ) ) {
                boolean ok = push( pins, appUri, appVersion, appLocale, data, contentType );
                // false means some destination application was not compatible with the requested
                // version or locale. In that case nothing was delivered to any device.
                ps = ( ok ? PushStatus.OK : PushStatus.DESTINATION_NOT_FOUND );
            } else {
                // A reserved target is reported and logged exactly like a missing application, so
                // the caller cannot tell the two apart.
                logApplicationOnDeviceNotFound( pins, appUri, appVersion, appLocale );
                ps = PushStatus.DESTINATION_NOT_FOUND;
            }
        } catch( DeviceNotFoundException e ) {
            logDeviceNotFound( pins, appUri, appVersion, appLocale, e );
            ps = PushStatus.DESTINATION_NOT_FOUND;
        } catch( WicletNotFoundException e ) {
            logApplicationOnDeviceNotFound( pins, appUri, appVersion, appLocale, e );
            ps = PushStatus.DESTINATION_NOT_FOUND;
        } catch( DeviceWicletNotFoundException e ) {
            logApplicationOnDeviceNotFound( pins, appUri, appVersion, appLocale, e );
            ps = PushStatus.DESTINATION_NOT_FOUND;
        } catch( DeserializationException e ) {
            logDeserializationFailed( pins, appUri, appVersion, appLocale, e );
            ps = PushStatus.MALFORMED;
        } catch( LifecycleException e ) {
            logInternalError( pins, appUri, appVersion, appLocale, e );
            ps = PushStatus.INTERNAL_ERROR;
        } catch( ApplicationServiceException e ) {
            logInternalError( pins, appUri, appVersion, appLocale, e );
            ps = PushStatus.INTERNAL_ERROR;
        }
        return ps;
    }

    /**
     * Broadcast counterpart of handlePush. Success requires at least one matching device, so a
     * broadcast that reaches nobody reports DESTINATION_NOT_FOUND rather than OK.
     */
    private PushStatus handleBroadcast( String appUri, String appVersion, String appLocale, byte[] data, String contentType ) {
        PushStatus ps;

        try {
            if( !isReservedWiclet( appUri ) ) {
                int numDestinations = broadcast( appUri, appVersion, appLocale, data, contentType );
                ps = ( numDestinations > 0 ? PushStatus.OK : PushStatus.DESTINATION_NOT_FOUND );
            } else {
                logApplicationOnDeviceNotFound( appUri, appVersion, appLocale );
                ps = PushStatus.DESTINATION_NOT_FOUND;
            }
        } catch( DeviceWicletNotFoundException e ) {
            logApplicationOnDeviceNotFound( appUri, appVersion, appLocale, e );
            ps = PushStatus.DESTINATION_NOT_FOUND;
        } catch( DeserializationException e ) {
            logDeserializationFailed( appUri, appVersion, appLocale, e );
            ps = PushStatus.MALFORMED;
        } catch( LifecycleException e ) {
            logInternalError( appUri, appVersion, appLocale, e );
            ps = PushStatus.INTERNAL_ERROR;
        }
        return ps;
    }

    // This is the method that actually "pushes" the content to the specified appUri of the specified set of pins.
    // It first validates the destination devices and wiclets (if any destination wiclet is not compatible, the push
    // is not accepted), then hands the content to the push context.
    private boolean push( List<String> pins, String appUri, String appVersion, String appLocale, byte[] data,
            String contentType ) throws DeviceNotFoundException, WicletNotFoundException, DeviceWicletNotFoundException,
            DeserializationException, LifecycleException, ApplicationServiceException {
        // First find target destinations and collate list of target device IDs and target wiclet IDs.
        ApplicationService ws = ApplicationServiceFactory.createApplicationService();
        LifecycleService ds = LifecycleServiceFactory.createLifecycleService();
        // One context collects every destination, so the content is delivered by a single push()
        // call after the loop.
        PushContext pushContext = new PushContext( data, contentType, _ch );

        for( String pin : pins ) {
            // These lookups throw on a missing device, application or device/application pairing.
            // Because the throw happens inside the loop, pushContext.push() is never reached and
            // no device receives the content, not even those already added.
            long deviceId = ds.getDeviceID( pin );
            DeviceWiclet deviceWiclet = ds.getDeviceWiclet( deviceId, appUri );
            long wicletId = deviceWiclet.getWicletID();
            Wiclet wiclet = ws.getWiclet( wicletId );

            // Ensure wiclet to receive push is DM-compatible with the specified version and locale.
            if( !wicletDMCompatible( wiclet, appUri, appVersion, appLocale ) ) {
                // Returning here also skips push(), so one incompatible destination cancels
                // delivery to all of them. For example, with pins [A, B] where only B's
                // application has the wrong locale, neither device receives anything.
                return false;
            }
            pushContext.addDestination( deviceId, wicletId );
        }
        // The body is logged at most once per request, and only when the context reports the
        // content as not secure and push traffic logging is on.
        if( !pushContext.isContentSecure() && _pushTrafficLoggingEnabled ) {
            logPushReceived( pins, appUri, appVersion, appLocale, data );
        }
        // Reached only after every pin has been resolved and checked.
        pushContext.push();
        return true;
    }

    /**
     * A null parameter imposes no constraint. URI and locale must match the wiclet exactly by
     * String.equals, while the version check is delegated to isDMCompatible. Example: appVersion
     * null and appLocale "en" against a wiclet whose locale is "fr" gives localeError true, so the
     * method returns false.
     */
    private boolean wicletDMCompatible( Wiclet wiclet, String appUri, String appVersion, String appLocale ) {
        // If any of the specified parameters is null, treat as non-error.
        boolean uriError = appUri != null && !appUri.equals( wiclet.getWicletURI() );
        boolean versionError = ( appVersion != null && !wiclet.isDMCompatible( appVersion ) );
        boolean localeError = appLocale != null && !appLocale.equals( wiclet.getLocale() );

        return !uriError && !versionError && !localeError;
    }

    /**
     * Lets the lifecycle service select devices by application URI, version and locale, adds each
     * device's application instance as a destination and pushes once. It returns the number of
     * devices found, which handleBroadcast turns into OK when it is above zero.
     */
    private int broadcast( String appUri, String appVersion, String appLocale, byte[] data, String contentType )
            throws DeviceWicletNotFoundException, DeserializationException, LifecycleException {

        ApplicationServiceFactory.createApplicationService();
        LifecycleService ds = LifecycleServiceFactory.createLifecycleService();
        PushContext pushContext = new PushContext( data, contentType, _ch );
        List<Device> devices = ds.findDevicesByWicletDMXVersion( appUri, appVersion, appLocale );

        for( Device device : devices ) {
            long deviceId = device.getDeviceID();
            // A device returned by the search but lacking the application pairing throws
            // DeviceWicletNotFoundException. That aborts the whole broadcast before push() is
            // reached.
            DeviceWiclet deviceWiclet = ds.getDeviceWiclet( deviceId, appUri );
            long wicletId = deviceWiclet.getWicletID();

            pushContext.addDestination( deviceId, wicletId );
        }
        if( !pushContext.isContentSecure() && _pushTrafficLoggingEnabled ) {
            logPushReceived( appUri, appVersion, appLocale, data );
        }
        // Called even when no devices matched; the returned count of 0 is what produces
        // DESTINATION_NOT_FOUND.
        pushContext.push();

        return devices.size();
    }

    /**
     * Logs the raw request URI string at warn level, exactly as received.
     */
    private void logInvalidUri( String uri ) {
        LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME, ErrorCode.CONNECTOR_PUSH_INVALID_URI );
        logMsg.addParm( ErrorCode.PARM_URI, uri );
        _logger.warn( logMsg );
    }

    private void logDeviceNotFound( List<String> pins, String appUri, String appVersion, String appLocale, Exception e ) {
        LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME, ErrorCode.CONNECTOR_PUSH_DEVICE_NOT_FOUND );
        log( logMsg, pins, appUri, appVersion, appLocale, e );
    }

    private void logApplicationOnDeviceNotFound( List<String> pins, String appUri, String appVersion, String appLocale, Exception e ) {
        LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME, ErrorCode.CONNECTOR_PUSH_APP_ON_DEVICE_NOT_FOUND );
        log( logMsg, pins, appUri, appVersion, appLocale, e );
    }

    private void logApplicationOnDeviceNotFound( List<String> pins, String appUri, String appVersion, String appLocale ) {
        LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME, ErrorCode.CONNECTOR_PUSH_APP_ON_DEVICE_NOT_FOUND );
        log( logMsg, pins, appUri, appVersion, appLocale );
    }

    private void logApplicationOnDeviceNotFound( String appUri, String appVersion, String appLocale, Exception e ) {
        LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME, ErrorCode.CONNECTOR_PUSH_APP_ON_DEVICE_NOT_FOUND );
        log( logMsg, appUri, appVersion, appLocale, e );
    }

    private void logApplicationOnDeviceNotFound( String appUri, String appVersion, String appLocale ) {
        LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME, ErrorCode.CONNECTOR_PUSH_APP_ON_DEVICE_NOT_FOUND );
        log( logMsg, appUri, appVersion, appLocale );
    }

    private void logDeserializationFailed( List<String> pins, String appUri, String appVersion, String appLocale, Exception e ) {
        LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME, ErrorCode.CONNECTOR_PUSH_DESER_FAILED );
        log( logMsg, pins, appUri, appVersion, appLocale, e );
    }

    private void logInternalError( List<String> pins, String appUri, String appVersion, String appLocale, Exception e ) {
        LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME, ErrorCode.CONNECTOR_PUSH_INTERNAL_ERROR );
        log( logMsg, pins, appUri, appVersion, appLocale, e );
    }

    private void logDeserializationFailed( String appUri, String appVersion, String appLocale, Exception e ) {
        LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME, ErrorCode.CONNECTOR_PUSH_DESER_FAILED );
        log( logMsg, appUri, appVersion, appLocale, e );
    }

    private void logInternalError( String appUri, String appVersion, String appLocale, Exception e ) {
        LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME, ErrorCode.CONNECTOR_PUSH_INTERNAL_ERROR );
        log( logMsg, appUri, appVersion, appLocale, e );
    }

    /**
     * Debug only; the isDebugEnabled guard avoids building a message that would be discarded. Each
     * destination is added as its own device-identifier parameter.
     */
    private void logPushReceived( List<String> pins, String appUri, String appVersion, String appLocale ) {
        if( _logger.isDebugEnabled() ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME, ErrorCode.CONNECTOR_PUSH_RECEIVED_PUSH );
            for( String pin : pins ) {
                logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, pin );
            }
            logMsg.addParm( ErrorCode.PARM_APP_URI, appUri );
            logMsg.addParm( ErrorCode.PARM_APP_VERSION, appVersion );
            logMsg.addParm( ErrorCode.PARM_APP_LOCALE, appLocale );
            _logger.debug( logMsg );
        }
    }

    /**
     * Variant that also records the body, decoded with the platform default charset by new
     * String(byte[]); a null body is recorded as null.
     */
    private void logPushReceived( List<String> pins, String appUri, String appVersion, String appLocale, byte[] data ) {
        if( _logger.isDebugEnabled() ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME, ErrorCode.CONNECTOR_PUSH_RECEIVED_PUSH );
            for( String pin : pins ) {
                logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, pin );
            }
            logMsg.addParm( ErrorCode.PARM_APP_URI, appUri );
            logMsg.addParm( ErrorCode.PARM_APP_VERSION, appVersion );
            logMsg.addParm( ErrorCode.PARM_APP_LOCALE, appLocale );
            logMsg.addParm( ErrorCode.PARM_PUSH_MESSAGE, ( data == null ? null : new String( data ) ) );
            _logger.debug( logMsg );
        }
    }

    /**
     * Broadcast form, with no destinations because the lifecycle service chooses the devices.
     */
    private void logPushReceived( String appUri, String appVersion, String appLocale ) {
        if( _logger.isDebugEnabled() ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME, ErrorCode.CONNECTOR_PUSH_RECEIVED_PUSH );
            logMsg.addParm( ErrorCode.PARM_APP_URI, appUri );
            logMsg.addParm( ErrorCode.PARM_APP_VERSION, appVersion );
            logMsg.addParm( ErrorCode.PARM_APP_LOCALE, appLocale );
            _logger.debug( logMsg );
        }
    }

    /**
     * Broadcast form that also records the body, decoded the same way as in the push variant.
     */
    private void logPushReceived( String appUri, String appVersion, String appLocale, byte[] data ) {
        if( _logger.isDebugEnabled() ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME, ErrorCode.CONNECTOR_PUSH_RECEIVED_PUSH );
            logMsg.addParm( ErrorCode.PARM_APP_URI, appUri );
            logMsg.addParm( ErrorCode.PARM_APP_VERSION, appVersion );
            logMsg.addParm( ErrorCode.PARM_APP_LOCALE, appLocale );
            logMsg.addParm( ErrorCode.PARM_PUSH_MESSAGE, ( data == null ? null : new String( data ) ) );
            _logger.debug( logMsg );
        }
    }

    /**
     * Shared tail of the push error helpers. It appends the destinations and application
     * parameters to a message that already carries its error code, attaches the exception, and
     * logs at warn level.
     */
    private void log( LogMessage logMsg, List<String> pins, String appUri, String appVersion, String appLocale, Exception e ) {
        for( String pin : pins ) {
            logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, pin );
        }
        logMsg.addParm( ErrorCode.PARM_APP_URI, appUri );
        logMsg.addParm( ErrorCode.PARM_APP_VERSION, appVersion );
        logMsg.addParm( ErrorCode.PARM_APP_LOCALE, appLocale );
        logMsg.addException( e );
        _logger.warn( logMsg, e );
    }

    /**
     * Same as above without an exception, used for the reserved-application case.
     */
    private void log( LogMessage logMsg, List<String> pins, String appUri, String appVersion, String appLocale ) {
        for( String pin : pins ) {
            logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, pin );
        }
        logMsg.addParm( ErrorCode.PARM_APP_URI, appUri );
        logMsg.addParm( ErrorCode.PARM_APP_VERSION, appVersion );
        logMsg.addParm( ErrorCode.PARM_APP_LOCALE, appLocale );
        _logger.warn( logMsg );
    }

    /**
     * Broadcast form with an exception; a broadcast has no destination list to record.
     */
    private void log( LogMessage logMsg, String appUri, String appVersion, String appLocale, Exception e ) {
        logMsg.addParm( ErrorCode.PARM_APP_URI, appUri );
        logMsg.addParm( ErrorCode.PARM_APP_VERSION, appVersion );
        logMsg.addParm( ErrorCode.PARM_APP_LOCALE, appLocale );
        logMsg.addException( e );
        _logger.warn( logMsg, e );
    }

    /**
     * Broadcast form without an exception, used when a broadcast targets a reserved application.
     */
    private void log( LogMessage logMsg, String appUri, String appVersion, String appLocale ) {
        logMsg.addParm( ErrorCode.PARM_APP_URI, appUri );
        logMsg.addParm( ErrorCode.PARM_APP_VERSION, appVersion );
        logMsg.addParm( ErrorCode.PARM_APP_LOCALE, appLocale );
        _logger.warn( logMsg );
    }
}
