/*
 * Deserialization failure under SERIALIZER_DESERIALIZATION_ID_ERROR that records one offending
 * value and appends it as PARM_VALUE after the base log parameters.
 */
package net.rim.wica.ag.services.transformer.serializer;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

public class DeserializationIdException extends DeserializationException {

    /**
     * Starts empty and is overwritten by the constructor argument.
     */
    String _name = "";
    
    public DeserializationIdException(String param) {
        super(ErrorCode.SERIALIZER_DESERIALIZATION_ID_ERROR);
        _name = param;
    }

    public void writeParamsToLogMessage(LogMessage logMessage) {
        super.writeParamsToLogMessage(logMessage);
        logMessage.addParm(ErrorCode.PARM_VALUE, _name);
    }   
}
