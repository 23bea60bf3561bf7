/*
 * Signals a decompaction failure, always under TRANSFORMER_ELEMENT_CREATE_ERROR whichever
 * constructor is used; the constructors differ only in which of element name, type and cause they
 * record, and writeParamsToLogMessage appends only the parameters that were set.
 */
package net.rim.wica.ag.services.transformer.compactor;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

/**
 * Exception which defines errors in Decompactor modules.
 */
public class TransformerDecompactingException extends TransformerException {
	/**
	 * Null marks a parameter that no constructor supplied; it is tested before logging.
	 */
	private String _type = null;
    private String _elementName = null;        

	/**
	 * TransformerDecompactingException constructor.
	 */
	public TransformerDecompactingException() {
        super(ErrorCode.TRANSFORMER_ELEMENT_CREATE_ERROR);
	}

	public TransformerDecompactingException(Throwable e) {
        super(ErrorCode.TRANSFORMER_ELEMENT_CREATE_ERROR, e);
	}

	public TransformerDecompactingException(String elementName) {
        super(ErrorCode.TRANSFORMER_ELEMENT_CREATE_ERROR);
		_elementName = elementName;
	}

	public TransformerDecompactingException(String elementName, String type) {
        super(ErrorCode.TRANSFORMER_ELEMENT_CREATE_ERROR);
		_elementName = elementName;
		_type = type;
	}

	public TransformerDecompactingException(String elementName, Throwable th) {
        super(ErrorCode.TRANSFORMER_ELEMENT_CREATE_ERROR, th);
		_elementName = elementName;
	}


	/**
	 * Base parameters are written first, then type and name, each skipped while null, so the
	 * no-argument form logs only what the superclass adds.
	 */
	public void writeParamsToLogMessage(LogMessage logMessage) {
		super.writeParamsToLogMessage(logMessage);
		if (_type != null) {
			logMessage.addParm(ErrorCode.PARM_TYPE, _type);
		}
        if (_elementName != null) {                                                           
            logMessage.addParm(ErrorCode.PARM_NAME, _elementName);
        }
	}
}
