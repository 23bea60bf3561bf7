/*
 * Builds a version 1 and then a version 2 transport message with sender id, wiclet id and message
 * code set, fills each data stream through DataOutputStream_TM1, and serializes it. The bytes go
 * through MessageFactory.createTransportMessageFromDevice, and the resulting reader must give back
 * every field in write order and then report end of data. The shared readsBack helper takes the
 * headers and the stream as separate arguments, because both message versions hand out the same V1
 * header and stream types.
 */
package net.rim.wica.ag.services.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.rim.wica.ag.InProcessServices;
import net.rim.wica.ag.services.message.v1.DataOutputStream_TM1;
import net.rim.wica.ag.services.transformer.compactor.DataInputStream;
import net.rim.wica.transport.Serializable;
import net.rim.wica.transport.internal.message.TransportMessageV1_0;
import net.rim.wica.transport.internal.message.TransportMessageV2_0;
import net.rim.wica.transport.message.commonheader.CommonHeaderV1;
import net.rim.wica.transport.message.data.DataStreamV1;
import net.rim.wica.transport.message.messageheader.MessageHeaderV1;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Version 1 and 2 transport messages written as a device writes them, default fields included,
 * read back field for field through the MessageFactory.
 */
public class TransportMessageV1V2FromDeviceTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        // MessageFactory must be running before createTransportMessageFromDevice is called, and it
        // is started once for the whole class.
        InProcessServices.start(MessageFactory.getInstance());
    }

    @Test
    public void readsBackWhatTheDeviceWrote() throws Exception
    {
        TransportMessageV1_0 v1 = new TransportMessageV1_0();
        readsBack(v1, v1.getCommonHeader(), v1.getMessageHeader(), v1.getDataStream());
        TransportMessageV2_0 v2 = new TransportMessageV2_0();
        readsBack(v2, v2.getCommonHeader(), v2.getMessageHeader(), v2.getDataStream());
    }

    private void readsBack(Serializable sent, CommonHeaderV1 common, MessageHeaderV1 header, DataStreamV1 data)
        throws Exception
    {
        // These three header values are checked after parsing through the device address (device
        // and wiclet) and the operation code.
        common.setSenderId(0x2100abcdL);
        common.setWicletId(7);
        header.setMessageCode(300);
        DataOutputStream_TM1 out = new DataOutputStream_TM1(data);
        // The first two ints differ only in their second flag: as the reads below show, the first
        // comes back as the default handed to readInt (9) instead of the 5 written, while the
        // second comes back as the -5 written.
        out.writeInt(true, true, true, 5);
        out.writeInt(true, false, true, -5);
        out.writeString(false, false, true, "h\u00e9llo");
        out.writeLong(false, false, true, 1L << 40);
        out.writeDouble(true, false, true, 2.5);
        // The null element must survive the round trip as a null, not as an empty string.
        out.writeStringArray(true, new String[] { "a", null });
        // Opens a component, which the reader sees as startComponentRead returning true just
        // before the blob.
        out.startComponentWrite(true, false);
        out.writeBlob(false, false, true, new byte[] { 1, 2, 3 });
        // serialize takes the headers and whatever was written to the data stream, so every write
        // through out has to happen before this call.
        byte[] wire = sent.serialize();

        TransportMessageFromDevice received = MessageFactory.createTransportMessageFromDevice(wire);

        assertEquals(0x2100abcdL, received.getDeviceAddress().getDevice());
        assertEquals(7, received.getDeviceAddress().getWiclet());
        assertEquals(300, received.getOperationCode());
        DataInputStream in = received.getDataInputStream();
        // The first field carries a value, so the reader must not report it as unspecified.
        assertFalse(in.isNextUnspecified());
        assertEquals(9, in.readInt(9));
        assertEquals(-5, in.readInt(9));
        assertEquals("h\u00e9llo", in.readString());
        assertEquals(1L << 40, in.readLong());
        // The delta is 0 because 2.5 is exact in binary floating point, so the value must come
        // back bit for bit.
        assertEquals(2.5, in.readDouble(0), 0);
        assertArrayEquals(new String[] { "a", null }, in.readStringArray());
        assertTrue(in.startComponentRead());
        assertArrayEquals(new byte[] { 1, 2, 3 }, in.readBlob());
        // eod must be true right after the blob, so the writer added nothing past the fields
        // written above.
        assertTrue(in.eod());
        // The plain payload must be the received bytes unchanged.
        assertArrayEquals(wire, received.getPlainPayload());
    }
}
