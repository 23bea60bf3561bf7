/*
 * Turns an RE status system message into a ReStatusAction and runs it. handle reads the device
 * capability id from in3 and the RE version from in2. It then walks the repeated in0 group and
 * builds one ReStatusApplication per entry from that entry's wicletID, wicletURI, version, locale,
 * vendor, installDate, quarantineStatus and flowStatus children. The list goes to the action
 * together with the device id, and action or service failures come back as
 * InvalidSystemMessageException labelled ReStatus.
 */
package net.rim.wica.ag.services.connector.system;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import net.rim.wica.ag.base.datamodel.DataModel;
import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.services.system.SystemServiceException;
import net.rim.wica.ag.services.system.action.InvalidSystemMessageActionException;
import net.rim.wica.ag.services.system.action.ReStatusAction;
import net.rim.wica.ag.services.system.action.ReStatusApplication;
import net.rim.wica.ag.services.system.action.SystemMessageAction;

/**
 * Process a system message from the RE that contains RE status.
 */
class ReStatusHandler implements SystemMessageHandler
{    
    /**
     * Points at the repeated in0 group; only its length is read, and that decides how many
     * application entries the loop visits.
     */
    private static final Path RE_STATUS_APPLICATION_PATH
        = new Path("in0", ">");
    
    private static final Path RE_VERSION_PATH
        = new Path("in2", ">");
    
    private static final Path DEVICE_CAP_ID_PATH
        = new Path("in3", ">");
    
    /**
     * The in0 child paths are shared static objects; index 0 of each is reset through setIndex on
     * every loop pass, so one path serves every entry.
     */
    private static final Path EXTERNAL_WICLET_ID_PATH
        = new Path("in0>wicletID", ">");
    
    private static final Path URI_PATH
        = new Path("in0>wicletURI", ">");
    
    private static final Path VERSION_PATH
        = new Path("in0>version", ">");
    
    private static final Path LOCALE_PATH
        = new Path("in0>locale", ">");
    
    private static final Path VENDOR_PATH
        = new Path("in0>vendor", ">");
    
    private static final Path DATE_PATH
        = new Path("in0>installDate", ">");

    private static final Path QUARANTINED_PATH
        = new Path("in0>quarantineStatus", ">");
    
    private static final Path FLOW_CONTROL_STATE_PATH
        = new Path("in0>flowStatus", ">");
    
    public void handle(long deviceId, DataModel dataModel)
        throws InvalidSystemMessageException
    {
        Long deviceCapId = (Long) dataModel.getValue(DEVICE_CAP_ID_PATH);
        String reVersion = (String) dataModel.getValue(RE_VERSION_PATH);
        // With zero entries the loop is skipped, and the action still runs with an empty
        // application list.
        int applicationCount = dataModel.getLength(RE_STATUS_APPLICATION_PATH);
        List<ReStatusApplication> reStatusApplications = new LinkedList<ReStatusApplication>();
        synchronized (ReStatusHandler.class) {
        for (int i = 0; i < applicationCount; i++) {
            // Every child path must be pointed at entry i before any read below; a path left out
            // would keep the previous pass's index and read another application's field.
            EXTERNAL_WICLET_ID_PATH.setIndex(0, i);
            URI_PATH.setIndex(0, i);
            VERSION_PATH.setIndex(0, i);
            LOCALE_PATH.setIndex(0, i);
            VENDOR_PATH.setIndex(0, i);
            DATE_PATH.setIndex(0, i);
            QUARANTINED_PATH.setIndex(0, i);
            FLOW_CONTROL_STATE_PATH.setIndex(0, i);
            
            // Values are cast to boxed types and never unboxed, so a field that reads as null is
            // passed into ReStatusApplication as null rather than failing here.
            Long externalWicletId = (Long) dataModel.getValue(EXTERNAL_WICLET_ID_PATH);
            String uri = (String) dataModel.getValue(URI_PATH);
            String version = (String) dataModel.getValue(VERSION_PATH);
            String locale = (String) dataModel.getValue(LOCALE_PATH);
            String vendor = (String) dataModel.getValue(VENDOR_PATH);
            Calendar installationTime = (Calendar) dataModel.getValue(DATE_PATH);
            Integer quarantined = (Integer) dataModel.getValue(QUARANTINED_PATH);
            Integer flowControlState = (Integer) dataModel.getValue(FLOW_CONTROL_STATE_PATH);
            
            ReStatusApplication reStatusApplication = new ReStatusApplication(
                externalWicletId, uri, version, locale, vendor, installationTime,
                quarantined, flowControlState);

            reStatusApplications.add(reStatusApplication);
        }
        }

        // Both checked failures from building or running the action are wrapped the same way, so
        // callers see a single exception type.
        try {
            SystemMessageAction rsa
                = new ReStatusAction(deviceId, deviceCapId, reVersion, reStatusApplications);
            rsa.execute();
        }
        catch (InvalidSystemMessageActionException e) {
            throw new InvalidSystemMessageException("ReStatus", e);
        }
        catch (SystemServiceException e) {
            throw new InvalidSystemMessageException("ReStatus", e);
        }
    }
}
