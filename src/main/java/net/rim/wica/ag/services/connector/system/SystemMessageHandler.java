package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.base.datamodel.DataModel;

/**
 * Interface for system message handler.
 */
interface SystemMessageHandler
{//NOPMD

    /**
     * Handles the system message.
     *
     * @param deviceId the device id
     * @param dataModel the data model representing the system message
     * @throws InvalidSystemMessageException if the system message is invalid
     */
    void handle(final long deviceId, final DataModel dataModel)
        throws InvalidSystemMessageException;
}
