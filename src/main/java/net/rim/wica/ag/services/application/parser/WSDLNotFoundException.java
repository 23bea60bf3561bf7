package net.rim.wica.ag.services.application.parser;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.services.application.MappingLoadException;

/**
 * This exception is thrown when the mapping file cannot be located.
 * 
 */
public class WSDLNotFoundException extends MappingLoadException
{
    
    /**
     * Constructor
     *
     * @param fileName - Mapping file name
     */
    public WSDLNotFoundException(String fileName)
    {

        super(ErrorCode.MAPPING_NOT_FOUND);
        _fileName = fileName;

    }
    

    @Override
    public void writeParamsToLogMessage(LogMessage logMessage) {
        
        super.writeParamsToLogMessage(logMessage);
        logMessage.addParm(ErrorCode.PARM_FILE_NAME, _fileName);
    
    }

    private String _fileName;
    
}
