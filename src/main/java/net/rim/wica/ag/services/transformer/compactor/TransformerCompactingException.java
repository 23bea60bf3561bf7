/*
 * Signals a compaction failure under TRANSFORMER_COMPACTION_ERROR, carrying the type being
 * compacted and the element name, which are logged as PARM_TYPE and PARM_NAME when the log message
 * is written.
 */
package net.rim.wica.ag.services.transformer.compactor;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

/**
 * Exception which defines errors in transformer modules.
 */
public class TransformerCompactingException extends TransformerException {
	private String _type;
    private String _elementName;        

	/**
	 * TransformerCompactingException constructor.
	 * @param type          the type being compacted.
     * @param elementName   the name of the element.
	 */
	public TransformerCompactingException(String type, String elementName) {
        super(ErrorCode.TRANSFORMER_COMPACTION_ERROR);
        _type = type;
        _elementName = elementName;
	}


	/**
	 * Both parameters are added unconditionally, so a null type or name is passed to addParm as
	 * is.
	 */
	public void writeParamsToLogMessage(LogMessage logMessage) {
		super.writeParamsToLogMessage(logMessage);
		logMessage.addParm(ErrorCode.PARM_TYPE, _type);
        logMessage.addParm(ErrorCode.PARM_NAME, _elementName);
	}
}
