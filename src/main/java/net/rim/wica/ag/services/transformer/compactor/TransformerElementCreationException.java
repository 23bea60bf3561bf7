/*
 * Signals a failure to create an element in the transformer under
 * TRANSFORMER_ELEMENT_CREATE_ERROR; the overloads record any mix of element name, type and
 * underlying cause, and the log writer emits only the ones provided.
 */
package net.rim.wica.ag.services.transformer.compactor;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

/**
 * Exception which defines errors in Decompactor modules.
 */
public class TransformerElementCreationException extends TransformerException {
	/**
	 * Fields stay null unless a constructor assigns them, which is what lets the log writer omit
	 * them.
	 */
	private String _type = null;
    private String _elementName = null;        

	/**
	 * TransformerElementCreationException constructor.
	 */
	public TransformerElementCreationException() {
        super(ErrorCode.TRANSFORMER_ELEMENT_CREATE_ERROR);
	}

	public TransformerElementCreationException(Throwable e) {
        super(ErrorCode.TRANSFORMER_ELEMENT_CREATE_ERROR, e);
	}

	public TransformerElementCreationException(String elementName) {
        super(ErrorCode.TRANSFORMER_ELEMENT_CREATE_ERROR);
		_elementName = elementName;
	}

	public TransformerElementCreationException(String elementName, String type) {
        super(ErrorCode.TRANSFORMER_ELEMENT_CREATE_ERROR);
		_elementName = elementName;
		_type = type;
	}

	public TransformerElementCreationException(String elementName, Throwable th) {
        super(ErrorCode.TRANSFORMER_ELEMENT_CREATE_ERROR, th);
		_elementName = elementName;
	}


	/**
	 * After the superclass parameters, PARM_TYPE and PARM_NAME are added only when non-null; the
	 * two-string constructor, for instance, logs both.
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
