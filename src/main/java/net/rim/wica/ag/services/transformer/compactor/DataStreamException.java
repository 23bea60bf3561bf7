/*
 * Transformer error type used by the data stream reads, built from an error code and an optional
 * cause.
 */
package net.rim.wica.ag.services.transformer.compactor;

import net.rim.wica.ag.base.error.ErrorCode;

/**
 * Purpose: DataStream exception class.
 *
 */
public class DataStreamException extends TransformerException
{
    public DataStreamException(ErrorCode error)
    {
        super(error);
    }

    public DataStreamException(ErrorCode error, Throwable cause)
    {
        super(error, cause);
    }
}
