/*
 * Starts a local HTTP server on a free port and one PapTransport for the whole class. Each push
 * sets the static _code, submits a message whose push-proxy address is that server, and waits on a
 * queue that the message's ack or nack callback fills. The server answers every /pap request with
 * an XML push-response that carries the current _code. The test then checks which exception class
 * comes back for each code. Because _code is shared, pushes must run one at a time, and volatile
 * lets the server's handler thread see each new value.
 */
package net.rim.wica.ag.base.pap;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A push the connection service refuses is nacked with the exception that names why.
 */
public class PapTransportTest
{
    /** the result code the connection service answers the next push with */
    private static volatile int _code;
    /**
     * The local server started in start; push reads its bound port when building the push-proxy
     * address.
     */
    private static HttpServer _cs;
    private static PapTransport _transport;

    @BeforeClass
    public static void start() throws Exception
    {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        _cs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only requests whose path starts with /pap reach answer; any other path gets the server's
        // 404.
        _cs.createContext("/pap", PapTransportTest::answer);
        _cs.start();
        PapTransportConfiguration configuration = new PapTransportConfiguration();
        configuration.setPapListenerURL("http://127.0.0.1:7080/mds/MDSListener");
        configuration.setTransportShutdownTimeout(5000L);
        // The nested lambda yields "42" each time, the same value answer writes as the push-id.
        _transport = new PapTransport(() -> () -> "42", configuration);
        // The transport is started here, before any test calls pushMessage.
        _transport.start();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // The transport stops before the server; stop(0) does not wait for open exchanges.
        _transport.stop();
        _cs.stop(0);
    }

    @Test
    public void pushRefusedForADuplicateIdOrAnUnknownDeviceIsNackedWithThatReason() throws Exception
    {
        // Each push waits for its own ack or nack before the next one changes _code, so the two
        // answers cannot mix.
        assertEquals(DuplicateIdException.class, push(2007).getClass());
        assertEquals(DestinationException.class, push(2002).getClass());
    }

    /**
     * @return what the push was nacked with
     */
    private static Throwable push(int code) throws Exception
    {
        // Set before the push is submitted, so the handler thread reads this code for this push.
        _code = code;
        // Receives whatever ack or nack delivers, on whichever thread the transport calls them.
        final BlockingQueue<Throwable> nacks = new LinkedBlockingQueue<Throwable>();
        _transport.pushMessage(new PapPushMessage() {
            public String getDestinationAddress()
            {
                return "2100000A";
            }

            public String getPushProxyAddress()
            {
                return "http://127.0.0.1:" + _cs.getAddress().getPort();
            }

            public String getPushInitiatorUsername()
            {
                return null;
            }

            public String getPushInitiatorPassword()
            {
                return null;
            }

            public int getDevicePort()
            {
                return 1942;
            }

            public String getPayloadContentType()
            {
                return "application/octet-stream";
            }

            public Map<String, String> getHeaders()
            {
                return null;
            }

            public byte[] getPayload()
            {
                return new byte[] { 1, 2, 3 };
            }

            public long getPapTimeToLive()
            {
                return 0;
            }

            public void ack()
            {
                // An ack is recorded as an AssertionError, so the class comparison in the test
                // fails and names what arrived.
                nacks.add(new AssertionError("acked"));
            }

            public void nack(Throwable throwable)
            {
                nacks.add(throwable);
            }
        });
        // Returns null if neither callback runs within 20 seconds.
        Throwable nack = nacks.poll(20, TimeUnit.SECONDS);
        // A timeout becomes an AssertionError, so assertEquals reports a wrong class instead of a
        // null pointer.
        return nack == null ? new AssertionError("neither acked nor nacked") : nack;
    }

    private static void answer(HttpExchange exchange) throws java.io.IOException
    {
        // Built on each request from the current _code; desc is the same for every code.
        byte[] answer = ("<?xml version=\"1.0\"?>\r\n<pap>\r\n <push-response push-id=\"42\">\r\n"
            + "  <response-result code=\"" + _code + "\" desc=\"Not accepted\"/>\r\n </push-response>\r\n</pap>\r\n")
            .getBytes(StandardCharsets.UTF_8);
        // The request body is closed without being read.
        exchange.getRequestBody().close();
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        // The declared length is the exact byte count, so the body is sent with a fixed length.
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
