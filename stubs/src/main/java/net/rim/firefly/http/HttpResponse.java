/*
 * Stand-in for the outside HTTP library's HttpResponse (net.rim.firefly, which can't be had): the
 * answer a servlet builds and sends with complete(), or the answer a client call read.
 */
package net.rim.firefly.http;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

/**
 * An HTTP response: status code and description, headers and body.
 * <p>
 * On the server side nothing is sent until complete() is called, which a servlet may do after
 * receive() has returned and from another thread. The JDK's server writes its own reason phrase,
 * so the status description stays on this side.
 */
public class HttpResponse extends HttpMessage
{
    private int _statusCode = 200;
    private String _statusDescription = "OK";
    private final HttpServer _server;
    private final HttpExchange _exchange;
    private boolean _completed;

    /**
     * A response a client call read.
     */
    HttpResponse(int statusCode, String statusDescription)
    {
        _statusCode = statusCode;
        _statusDescription = statusDescription;
        _server = null;
        _exchange = null;
        _completed = true;
    }

    /**
     * The response to a request the server received over the exchange.
     */
    HttpResponse(HttpServer server, HttpExchange exchange)
    {
        _server = server;
        _exchange = exchange;
    }

    public int getStatusCode()
    {
        return _statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        _statusCode = statusCode;
    }

    public String getStatusDescription()
    {
        return _statusDescription;
    }

    public void setStatusDescription(String statusDescription)
    {
        _statusDescription = statusDescription;
    }

    public void setContentType(String contentType)
    {
        setHeader("Content-Type", contentType);
    }

    /**
     * Adds a date header in the HTTP date format, e.g. "Sun, 06 Nov 1994 08:49:37 GMT".
     */
    public void addHeader(String name, Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        addHeader(name, format.format(date));
    }

    /**
     * Sends the response and closes the exchange; only the first call does anything.
     */
    public void complete()
    {
        synchronized (this) {
            if (_completed) {
                return;
            }
            _completed = true;
        }
        try {
            Headers headers = _exchange.getResponseHeaders();
            for (Map.Entry<String, List<String>> header : getHeaders().entrySet()) {
                headers.put(header.getKey(), header.getValue());
            }
            byte[] body = getBody();
            _exchange.sendResponseHeaders(_statusCode, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = _exchange.getResponseBody();
                out.write(body);
            }
        } catch (IOException e) {
            // The peer has gone; there is no one left to answer.
        } finally {
            _exchange.close();
            _server.exchangeClosed();
        }
    }

    synchronized boolean isCompleted()
    {
        return _completed;
    }
}
