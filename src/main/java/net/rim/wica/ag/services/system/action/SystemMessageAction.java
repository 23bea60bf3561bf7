package net.rim.wica.ag.services.system.action;

import net.rim.wica.ag.services.system.SystemServiceException;

// A basic system message action
public interface SystemMessageAction {
  
  /**
   * To execute the system action.
   */
  public void execute()  throws SystemServiceException;
}
