/*
 * Builds an InternalMessage from a URI query string received as bytes: the query is parsed into
 * parameters, each parameter name is looked up as an operation mapping for the wiclet, and the
 * chosen mapping seeds a new message into which every parameter value is copied. Only the overload
 * taking a wiclet id is implemented; the other forms throw UnsupportedOperationException.
 */
package net.rim.wica.ag.services.transformer.serializer.html;

import java.util.List;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.UriQuery;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.message.ErrorMessage;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.transformer.serializer.DeserializationException;
import net.rim.wica.ag.services.transformer.serializer.Deserializer;

public class HtmlDeserializer implements Deserializer {

    public InternalMessage deserialize(byte[] data,
	    InternalMessage internalMessage) throws DeserializationException {
	throw new UnsupportedOperationException();
    }

    public InternalMessage deserialize(byte[] data, long wicletId)
	    throws DeserializationException {
        // Bytes are decoded with the platform default charset; null data is handed to UriQuery as
        // a null string.
        String uriSpec = (data == null) ? null : new String(data);
        UriQuery uriQuery = new UriQuery(uriSpec);
        List<UriQuery.UriQueryParameter> elements = uriQuery.getParams();

        // Look up a mapping for every parameter; the last exception seen is kept
        // and only thrown if no mapping ends up being found.
        OperationMapping om = null;
        Exception ex = null;
        // om is overwritten by every lookup that returns a mapping, so it ends as the last mapping
        // found; with parameters a then b, where a maps and b throws, a's mapping is used and
        // b's exception is dropped.
        for (UriQuery.UriQueryParameter element : elements)
        {
	        try
	        {
	            OperationMapping found = findOperMapping(new QName(element.getName()), wicletId);
	            if (found != null)
	            {
	                om = found;
	            }
	        }
	        catch (Exception e)
	        {
	        	ex = e;		// record the exception
	        }
        }

        // throw the recorded exception, if applicable
        if ((om == null) && (ex != null))
        {
        	throw new DeserializationException(ex);
        }
        
        // om can still be null here when the query has no parameters or every lookup that returned
        // gave null.
        InternalMessage im = MessageFactory.createInternalMessage(om);
        im.setType(Message.WICLET_MESSAGE_RESPONSE);
        for (UriQuery.UriQueryParameter element : elements)
        {
            // Every parameter is copied by name, including those whose lookup failed or found no
            // mapping.
            im.setValue(element.getName(), element.getValue());
        }

        return im;
    }

    /**
     * Looks up the operation mapping for the given top element name.
     * @param topName   the top element name
     * @param wicletId  the wiclet id
     * @return the operation mapping
     * @throws AGException if the lookup fails
     */
    private OperationMapping findOperMapping(QName topName, long wicletId) throws AGException {
    	// The application service is obtained from its factory on every call, so once per query
    	// parameter.
    	OperationMapping opMap = null;
    	// get instance to the Application service
		ApplicationService mapServ = ApplicationServiceFactory.createApplicationService();
		// Try to get mapping info for the operation.
        opMap = mapServ.getOperationMapping(wicletId, topName);
        return opMap;
	}

	/**
	 * Extra overload not declared by Deserializer, unsupported like the interface's error form.
	 */
	public InternalMessage deserializeError(ErrorMessage errorMessage,
			InternalMessage internalMessage) throws DeserializationException {
		throw new UnsupportedOperationException();
	}

	public InternalMessage deserializeError(byte[] data,
			ErrorMessage errorMessage, InternalMessage internalMessage)
			throws DeserializationException {
		throw new UnsupportedOperationException();
	}
    
}
