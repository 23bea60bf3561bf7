/*
 * Writes a version 3 transport message through DataOutputStream_TM3, serializes it, and reads it
 * back through MessageFactory field by field in write order. A long written with its last flag
 * false is reported by the reader as unspecified. A second test bundles two messages, parses the
 * bytes into a new TransportMessageV3_0, and checks that debundling neither loses a part nor
 * changes what serialize returns.
 */
package net.rim.wica.ag.services.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.rim.wica.ag.InProcessServices;
import net.rim.wica.ag.services.message.v3.DataOutputStream_TM3;
import net.rim.wica.ag.services.transformer.compactor.DataInputStream;
import net.rim.wica.transport.internal.message.TransportMessageV3_0;
import net.rim.wica.transport.message.TransportMessageV3;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A version 3 transport message written as a device writes it reads back field for field through
 * the MessageFactory.
 */
public class TransportMessageV3FromDeviceTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        // MessageFactory has to be started before the first call to
        // createTransportMessageFromDevice.
        InProcessServices.start(MessageFactory.getInstance());
    }

    @Test
    public void readsBackWhatTheDeviceWrote() throws Exception
    {
        TransportMessageV3_0 sent = new TransportMessageV3_0(-1);
        sent.getCommonHeader().setSenderId(0x2100abcdL);
        sent.getCommonHeader().setWicletId(7);
        sent.getMessageHeader().setMessageCode(300);
        DataOutputStream_TM3 out = new DataOutputStream_TM3(sent.getDataStream());
        // The version 3 reader calls below take no default argument, unlike readInt(9) and
        // readDouble(0) in the version 1 and 2 test.
        out.writeInt(false, false, true, -5);
        out.writeString(false, false, true, "h\u00e9llo");
        // Written with its last flag false: the reader reports this slot through
        // isNextUnspecified, and the readLong after it returns the following value, 1L << 40.
        out.writeLong(false, false, false, 0L);
        out.writeLong(false, false, true, 1L << 40);
        out.writeDouble(false, false, true, 2.5);
        out.writeStringArray(true, new String[] { "a", null });
        out.startComponentWrite(true, false);
        out.writeBlob(false, false, true, new byte[] { 1, 2, 3 });
        // Must come after every write, since serialize takes the current data stream.
        byte[] wire = sent.serialize();

        TransportMessageFromDevice received = MessageFactory.createTransportMessageFromDevice(wire);

        assertEquals(0x2100abcdL, received.getDeviceAddress().getDevice());
        assertEquals(7, received.getDeviceAddress().getWiclet());
        assertEquals(300, received.getOperationCode());
        DataInputStream in = received.getDataInputStream();
        assertFalse(in.isNextUnspecified());
        assertEquals(-5, in.readInt());
        assertEquals("h\u00e9llo", in.readString());
        assertTrue(in.isNextUnspecified());
        assertEquals(1L << 40, in.readLong());
        assertEquals(2.5, in.readDouble(), 0);
        assertArrayEquals(new String[] { "a", null }, in.readStringArray());
        assertTrue(in.startComponentRead());
        assertArrayEquals(new byte[] { 1, 2, 3 }, in.readBlob());
        assertTrue(in.eod());
        // The payload the factory keeps must equal the received bytes exactly.
        assertArrayEquals(wire, received.getPlainPayload());
    }

    @Test
    public void bundleStaysWholeAfterDebundle() throws Exception
    {
        TransportMessageV3_0 first = new TransportMessageV3_0(-1);
        first.getMessageHeader().setMessageCode(300);
        TransportMessageV3_0 second = new TransportMessageV3_0(-1);
        second.getMessageHeader().setMessageCode(301);
        // bundle is called on first with both messages, first included, and only the bundle it
        // returns is serialized.
        byte[] wire = first.bundle(new TransportMessageV3[] { first, second }).serialize();

        TransportMessageV3_0 received = new TransportMessageV3_0(wire);

        // debundle is called twice here, so the second call must still give both parts, and the
        // second part keeps code 301.
        assertEquals(2, received.debundle().length);
        assertEquals(301, received.debundle()[1].getMessageHeader().getMessageCode());
        // Re-serializing after debundling must give the original bytes, so debundling must not
        // change the bundle's wire form.
        assertArrayEquals(wire, received.serialize());
    }
}
