/*
 * Stand-in for the connection service between the server and its devices (it can't be had here).
 * It takes the server's PAP pushes at <its URL>/pap (multipart/related: the PAP push-message, then
 * the payload), answers each with a PAP push-response, hands the payload to the attached stand-in
 * device with the PIN addressed, and posts the delivery result as a PAP resultnotification-message
 * to the URL the push asks to be notified at; it prints each push it takes. Messages from its
 * devices are posted to the server's /mds/CompactListener.
 */
package net.rim.wica.standin.cs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.rim.wica.standin.device.StandinDevice;

/**
 * A connection service on one port, in front of one server.
 */
public class ConnectionService implements HttpHandler
{
    private static final String LATIN_1 = "ISO-8859-1";
    private static final String PAP_HEAD = "<?xml version=\"1.0\"?>\r\n<pap>\r\n";

    private final int _port;
    private final String _serverUrl;
    private final Map<String, StandinDevice> _devices = new ConcurrentHashMap<String, StandinDevice>();
    private final ExecutorService _deliveries = Executors.newSingleThreadExecutor();
    private HttpServer _http;

    /**
     * @param port the port the server pushes to (the server knows this service as http://host:port)
     * @param serverUrl the server's HTTP address, e.g. http://127.0.0.1:7080
     */
    public ConnectionService(int port, String serverUrl)
    {
        _port = port;
        _serverUrl = serverUrl;
    }

    public void start() throws IOException
    {
        _http = HttpServer.create(new InetSocketAddress(_port), 0);
        _http.createContext("/pap", this);
        _http.start();
    }

    public void stop()
    {
        _http.stop(0);
        _deliveries.shutdownNow();
    }

    /**
     * Makes the device reachable under its PIN.
     */
    public void attach(StandinDevice device)
    {
        _devices.put(device.getPIN().toLowerCase(), device);
    }

    /**
     * Posts a device's (secured) message to the server.
     */
    public void send(byte[] payload) throws IOException
    {
        StandinDevice.post(_serverUrl + "/mds/CompactListener", payload);
    }

    /**
     * Takes one PAP push.
     */
    public void handle(HttpExchange exchange) throws IOException
    {
        byte[] body = read(exchange.getRequestBody());
        String text = new String(body, LATIN_1);
        String pushId = attribute(text, "push-id");
        String address = attribute(text, "address-value");
        String notifyUrl = attribute(text, "ppg-notify-requested-to");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
        int code = 2000;
        if (pushId != null && address != null && boundary.find())
        {
            // the second part of the multipart body is the payload: after its headers, up to the
            // closing delimiter
            String delimiter = "--" + boundary.group(1);
            int part = text.indexOf(delimiter, text.indexOf(delimiter) + delimiter.length());
            int start = text.indexOf("\r\n\r\n", part) + 4;
            int end = text.lastIndexOf("\r\n" + delimiter + "--");
            String pin = address.replaceFirst("^WAPPUSH=", "").replaceFirst("(%3A|:|/).*$", "");
            StandinDevice device = _devices.get(pin.toLowerCase());
            code = part < 0 || start < 4 || end < start ? 2000 : device == null ? 2002 : 1001;
            // browser content (its part names an X-Rim-Push-Type) is for the device's browser,
            // which the stand-in device has not: it is taken as delivered
            boolean browser = code == 1001 && text.substring(part, start).toLowerCase().contains("x-rim-push-type");
            System.out.println("PAP push " + pushId + " for PIN " + pin + ": answered " + code + (browser ? " (browser content)" : ""));
            if (code == 1001)
            {
                byte[] payload = new byte[end - start];
                System.arraycopy(body, start, payload, 0, payload.length);
                deliverLater(browser ? null : device, payload, pushId, address, notifyUrl);
            }
        }
        byte[] answer = (PAP_HEAD + " <push-response push-id=\"" + pushId + "\">\r\n  <response-result code=\"" + code
            + "\" desc=\"" + (code == 1001 ? "Accepted for processing" : "Not accepted") + "\"/>\r\n </push-response>\r\n</pap>\r\n")
            .getBytes(LATIN_1);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /**
     * Hands the payload to the device (none: browser content) after the push is answered, then
     * reports the result.
     */
    private void deliverLater(final StandinDevice device, final byte[] payload, final String pushId,
                              final String address, final String notifyUrl)
    {
        _deliveries.execute(new Runnable() {
            public void run()
            {
                String result = "code=\"1000\" desc=\"Delivered\"";
                try
                {
                    if (device != null)
                    {
                        device.deliver(payload);
                    }
                }
                catch (Exception e)
                {
                    result = "code=\"4000\" desc=\"Not delivered\"";
                }
                if (notifyUrl == null)
                {
                    return;
                }
                try
                {
                    StandinDevice.post(notifyUrl, (PAP_HEAD + " <resultnotification-message push-id=\"" + pushId + "\" " + result
                        + ">\r\n  <address address-value=\"" + address + "\"/>\r\n </resultnotification-message>\r\n</pap>\r\n")
                        .getBytes(LATIN_1));
                }
                catch (IOException e)
                {
                    // the server keeps the push until it expires
                }
            }
        });
    }

    private static String attribute(String text, String name)
    {
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static byte[] read(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;)
        {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
