/*
 * Signals a transformer array path failure under TRANSFORMER_ARRAY_PATH_ERROR, keeping the element
 * and level so writeParamsToLogMessage adds them after the base parameters.
 */
package net.rim.wica.ag.services.transformer.compactor;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

public class TransformerArrayPathException extends TransformerException {

	private String _element;
	private String _level;
	
	public TransformerArrayPathException(String element, int level) {
		super(ErrorCode.TRANSFORMER_ARRAY_PATH_ERROR);
		_element = element;
		// The level is kept as decimal text, so 3 is stored and logged as "3".
		_level = Integer.toString(level);
	}

	public void writeParamsToLogMessage(LogMessage logMessage) {
		super.writeParamsToLogMessage(logMessage);
		logMessage.addParm(ErrorCode.PARM_ELEMENT, _element);
		logMessage.addParm(ErrorCode.PARM_LEVEL, _level);	
	}

}
