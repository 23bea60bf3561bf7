/*
 * Starts only MessageFactory and builds a version 3 transport message with a string in its data.
 * It checks that a two-message bundle cut by one byte, and a message whose version byte is set to
 * 4, each make createTransportMessageFromDevice throw a MessageException whose cause is the
 * expected exception class.
 */
package net.rim.wica.ag.services.message;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import net.rim.wica.ag.InProcessServices;
import net.rim.wica.transport.UnsupportedVersionException;
import net.rim.wica.transport.internal.message.TransportMessageV3_0;
import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.TransportMessageV3;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A transport message the MessageFactory cannot read as it was written is refused, not read
 * wrongly.
 */
public class TransportMessageRefusalTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        InProcessServices.start(MessageFactory.getInstance());
    }

    @Test
    public void truncatedBundleIsRefused() throws Exception
    {
        TransportMessageV3 first = new TransportMessageV3_0(message());
        // The first message bundles itself with a second one into a single wire form.
        byte[] wire = first.bundle(new TransportMessageV3[] { first, new TransportMessageV3_0(message()) }).serialize();
        // Dropping the last byte cuts into the second message, so the bundle cannot be read in
        // full.
        assertRefused(Arrays.copyOf(wire, wire.length - 1), TransportMessageException.class);
    }

    @Test
    public void messageOfUnknownVersionIsRefused() throws Exception
    {
        byte[] wire = message();
        wire[0] = 4;  // the common header's version
        assertRefused(wire, UnsupportedVersionException.class);
    }

    /**
     * @return a version 3 message as a device writes it, with a string in its data
     */
    private static byte[] message()
    {
        TransportMessageV3_0 message = new TransportMessageV3_0(-1);
        message.getCommonHeader().setSenderId(0x2100abcdL);
        message.getCommonHeader().setWicletId(7);
        message.getMessageHeader().setMessageCode(300);
        // The string gives the message data, so cutting bytes from the end shortens the data
        // itself.
        message.getDataStream().writeString("hello");
        return message.serialize();
    }

    private static void assertRefused(byte[] wire, Class<? extends Exception> reason)
    {
        try
        {
            MessageFactory.createTransportMessageFromDevice(wire);
            fail("the message was read");
        }
        catch (MessageException e)
        {
            // The cause is put into the failure text, so an unexpected refusal reason shows what
            // it was.
            assertTrue(String.valueOf(e.getCause()), reason.isInstance(e.getCause()));
        }
    }
}
