/*
 * Handles a lifecycle status system message from a device. It pulls the lifecycle action and
 * status codes, the old and new wiclet ids, and the wiclet's URI, version and locale out of the
 * data model. These are passed with the device id to a LifecycleStatusAction, which is then
 * executed. Either failure is wrapped as an InvalidSystemMessageException tagged LifecycleStatus.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.base.datamodel.DataModel;
import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.services.system.SystemServiceException;
import net.rim.wica.ag.services.system.action.InvalidSystemMessageActionException;
import net.rim.wica.ag.services.system.action.LifecycleStatusAction;
import net.rim.wica.ag.services.system.action.SystemMessageAction;

class LifecycleStatusHandler implements SystemMessageHandler {

    /**
     * Values are read from the parts named in1, in2 and in4 and from the children of the structure
     * in0, addressed with the > separator; nothing under in3 is read.
     */
    private static final Path LIFECYCLE_ACTION_PATH = new Path("in1", ">");
    private static final Path STATUS_PATH = new Path("in2", ">");
    private static final Path WICLET_ID_PATH = new Path("in0>wicletID", ">");
    private static final Path NEW_WICLET_ID_PATH = new Path("in4", ">");
    private static final Path WICLET_URI_PATH = new Path("in0>wicletURI", ">");
    private static final Path WICLET_VERSION_PATH = new Path("in0>version", ">");
    private static final Path WICLET_LOCALE_PATH = new Path("in0>locale", ">");    

    @Override
    public void handle(long deviceId, DataModel dataModel) throws InvalidSystemMessageException {

        // Each cast fixes the expected type: Integer for the action and status, Long for both ids,
        // and String for the wiclet details. A mismatched stored type throws ClassCastException
        // before the action is built.
        Integer lifecycleAction = (Integer) dataModel.getValue(LIFECYCLE_ACTION_PATH);
        Integer status = (Integer) dataModel.getValue(STATUS_PATH);
        Long wicletId = (Long) dataModel.getValue(WICLET_ID_PATH);
        Long newWicletId = (Long) dataModel.getValue(NEW_WICLET_ID_PATH);
        String uri = (String) dataModel.getValue(WICLET_URI_PATH);
        String version = (String) dataModel.getValue(WICLET_VERSION_PATH);
        String locale = (String) dataModel.getValue(WICLET_LOCALE_PATH);

        try {

            // The arguments run device, action, status, old id, new id, URI, version, locale.
            // Swapping the two Integers or the two Longs would still compile, so keep them aligned
            // with the paths read above.
            SystemMessageAction lsa = new LifecycleStatusAction(
                    deviceId, lifecycleAction, status, wicletId, newWicletId, uri, version, locale);

            lsa.execute();

        } catch (InvalidSystemMessageActionException e) {
            
            throw new InvalidSystemMessageException("LifecycleStatus", e);

        } catch (SystemServiceException e) {
            
            throw new InvalidSystemMessageException("LifecycleStatus", e);
        }

    }

}
