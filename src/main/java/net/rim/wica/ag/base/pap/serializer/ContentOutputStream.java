/*
 * Where PapSerializer writes a PAP message: headers go to the carrying HTTP request or response,
 * the body to the output stream. The implementations decide when the body is handed on.
 */
package net.rim.wica.ag.base.pap.serializer;

import java.io.OutputStream;

/**
 * Destination of a serialized PAP message.
 */
public interface ContentOutputStream
{
    public void setHeader( String name, String value );

    public OutputStream getOutputStream();
}
