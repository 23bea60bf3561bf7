/*
 * Reads a wiclet id from in0 and a flow control state from in1, then runs a FlowControlAction for
 * that device and wiclet. Failures of the action are wrapped as InvalidSystemMessageException
 * labelled FlowControl.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.base.datamodel.DataModel;
import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.services.system.SystemServiceException;
import net.rim.wica.ag.services.system.action.FlowControlAction;
import net.rim.wica.ag.services.system.action.InvalidSystemMessageActionException;
import net.rim.wica.ag.services.system.action.SystemMessageAction;

/**
 * Process a system message from the RE that changes the flow control state of a Wiclet.
 */
class WicletFlowControlHandler implements SystemMessageHandler
{    
    private static final Path WICLET_ID_PATH
        = new Path("in0", ">");    
    
    private static final Path STATE_PATH
        = new Path("in1", ">");
    
    public void handle(long deviceId, DataModel dataModel)
        throws InvalidSystemMessageException
    {
       // Both values are unboxed at once, so a null at either path throws NullPointerException
       // before any action is built, and a value of another type throws ClassCastException.
       long wicletId = ((Long) dataModel.getValue(WICLET_ID_PATH)).longValue();
       int state = ((Integer) dataModel.getValue(STATE_PATH)).intValue();
       
       try {
           SystemMessageAction fca = new FlowControlAction(deviceId, wicletId, state);
           fca.execute();
       }
       catch (InvalidSystemMessageActionException e) {
           throw new InvalidSystemMessageException("FlowControl", e);
       }
       catch (SystemServiceException e) {
           throw new InvalidSystemMessageException("FlowControl", e);
       }
    }
}
