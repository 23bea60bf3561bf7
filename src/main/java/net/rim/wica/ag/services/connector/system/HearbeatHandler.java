/*
 * Accepts heartbeat system messages and does nothing with their device id or data.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.base.datamodel.DataModel;

class HearbeatHandler implements SystemMessageHandler {

    @Override
    public void handle(long deviceId, DataModel dataModel) {
        // heartbeats need no handling
    }

}
