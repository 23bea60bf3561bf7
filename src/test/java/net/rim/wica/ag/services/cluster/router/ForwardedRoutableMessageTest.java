package net.rim.wica.ag.services.cluster.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import net.rim.wica.ag.base.stream.BinaryOutputStream;
import net.rim.wica.ag.services.device.registration.DeviceUnregistrationV1RoutableMessage;

import org.junit.Test;

/**
 * A node rebuilds the message another node forwarded from the body that HttpRoutingInvocation
 * writes: the destination node, the message's class name and its content.
 */
public class ForwardedRoutableMessageTest
{
    /** A class that is not a routable message; its constructor records that it was made. */
    public static class NotRoutable
    {
        static boolean _made;

        public NotRoutable()
        {
            _made = true;
        }
    }

    @Test
    public void makesOnlyRoutableMessages() throws Exception
    {
        ForwardedRoutableMessage message = new ForwardedRoutableMessage(
            body(DeviceUnregistrationV1RoutableMessage.class.getName()), null);
        assertEquals("node2", message.getDestNodeID());
        assertEquals(8L, message.getDeviceID());

        try {
            new ForwardedRoutableMessage(body(NotRoutable.class.getName()), null);
            fail("a body naming a class that is not a routable message was taken");
        }
        catch (Exception e) {
            assertFalse(NotRoutable._made);
        }
    }

    @Test
    public void peerResponseMakesOnlyExceptions() throws Exception
    {
        BinaryOutputStream exception = new BinaryOutputStream();
        exception.writeString(NotRoutable.class.getName());
        try {
            RoutingUtility.deserializeException(exception.toByteArray());
            fail("a response naming a class that is not an exception was taken");
        }
        catch (ClassCastException e) {
            assertFalse(NotRoutable._made);
        }
    }

    /** A forwarded V1 unregistration of the device with ID 8, as its class's serialize writes it. */
    private static byte[] body(String className) throws Exception
    {
        BinaryOutputStream content = new BinaryOutputStream();
        content.writeString("2100000A");
        content.writeLong(8L);
        content.writeString("127.0.0.1");
        content.writeBytes(new byte[0]);
        BinaryOutputStream body = new BinaryOutputStream();
        body.writeString("node2");
        body.writeString(className);
        body.writeBytes(content.toByteArray());
        return body.toByteArray();
    }
}
