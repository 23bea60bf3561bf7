/*
 * Checked exception, with no message, that the binary streams raise for null buffers, oversized
 * fields and underflow.
 */
package net.rim.wica.ag.base.stream;

public class BinaryStreamException extends Exception
{
}
