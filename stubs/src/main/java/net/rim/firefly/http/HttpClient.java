/*
 * Stand-in for the outside HTTP library's HttpClient (net.rim.firefly, which can't be had): makes
 * HTTP calls, asynchronous ones on its own threads, handing the exchanges on to commons-httpclient.
 */
package net.rim.firefly.http;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.httpclient.HttpState;

/**
 * An HTTP client. Asynchronous calls run on its threads between start() and stop(); blocking
 * calls run on the caller's thread. Calls made for one principal share that principal's cookies
 * until its context is destroyed.
 */
public class HttpClient
{
    private final HttpClientConfiguration _configuration;
    private final Map<Object, HttpState> _principalContexts = new HashMap<Object, HttpState>();
    private ExecutorService _executor;

    /**
     * A client with the default settings.
     */
    public HttpClient()
    {
        this(new HttpClientConfiguration());
    }

    public HttpClient(HttpClientConfiguration configuration)
    {
        _configuration = configuration;
    }

    HttpClientConfiguration getConfiguration()
    {
        return _configuration;
    }

    /**
     * Starts the threads that run asynchronous calls; threads are added as calls need them (a call
     * may wait long for credentials).
     */
    public synchronized void start() throws IOException
    {
        if (_executor == null || _executor.isShutdown()) {
            _executor = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r)
                {
                    Thread thread = new Thread(r, "HttpClient");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    /**
     * Stops taking asynchronous calls; calls under way finish on their own.
     */
    public void stop()
    {
        ExecutorService executor;
        synchronized (this) {
            executor = _executor;
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Stops taking asynchronous calls and waits for those under way, interrupting them after the
     * timeout.
     *
     * @param timeout in milliseconds
     */
    public void stop(long timeout)
    {
        stop();
        ExecutorService executor;
        synchronized (this) {
            executor = _executor;
        }
        if (executor != null) {
            try {
                if (!executor.awaitTermination(timeout, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * @param url the target
     * @param handler fills the request and receives the outcome
     */
    public HttpCall createHttpCall(URL url, HttpClientHandler handler)
    {
        return new HttpCall(this, url, new HttpState(), handler);
    }

    /**
     * A call that shares the principal's cookies with its other calls.
     */
    public HttpCall createHttpCall(Object principal, URL url, HttpClientHandler handler)
    {
        HttpState state;
        synchronized (_principalContexts) {
            state = _principalContexts.get(principal);
            if (state == null) {
                state = new HttpState();
                _principalContexts.put(principal, state);
            }
        }
        return new HttpCall(this, url, state, handler);
    }

    public BlockingHttpCall createBlockingHttpCall(URL url)
    {
        return new BlockingHttpCall(this, url, new HttpState());
    }

    /**
     * Forgets the cookies kept for the principal.
     */
    public void destroyPrincipalContext(Object principal)
    {
        synchronized (_principalContexts) {
            _principalContexts.remove(principal);
        }
    }

    /**
     * Runs an asynchronous call.
     *
     * @throws IllegalStateException if the client is not started
     */
    synchronized void execute(Runnable call)
    {
        if (_executor == null || _executor.isShutdown()) {
            throw new IllegalStateException("HttpClient not started");
        }
        _executor.execute(call);
    }
}
