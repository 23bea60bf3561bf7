package net.rim.wica.ag.services.system.action;

import net.rim.wica.ag.base.exception.AGException;

/**
 * Exception denoting an invalid system message was received
 */
public class InvalidSystemMessageActionException extends AGException {

}
