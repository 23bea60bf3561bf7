/*
 * Runs the server process in the foreground and records in the Windows registry whether it should
 * count as running. runServerProcess starts ServerMgr and then parks the calling thread in wait()
 * on this singleton's monitor. Any termination path (the JVM shutdown hook, the local HTTP /stop
 * listener, or a direct call) sets a shared flag, notifies that thread, and stops and destroys
 * ServerMgr. A separate process can ask for the stop by posting to the listener port. Crash
 * shutdowns bump a restart counter kept in a properties file in the config folder, and consecutive
 * crashes beyond the limit clear the registry flag.
 */
package net.rim.wica.ag;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import net.rim.firefly.http.BlockingHttpCall;
import net.rim.firefly.http.HttpClient;
import net.rim.firefly.http.HttpClientConfiguration;
import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServer;
import net.rim.firefly.http.HttpServlet;
import net.rim.firefly.http.HttpServletFactory;
import net.rim.wica.ag.base.util.NetworkMgr;
import net.rim.wica.ag.base.windows.registry.RegistryKey;
import net.rim.wica.ag.base.windows.registry.RootKey;

/**
 * The Mobile Data Controller (MDC), the main class for managing server starting/stopping requests.
 * This singleton starts the server and records its state (running or stopped) in the
 * Windows Registry.
 */
public class ProcessMgr
{
    /**
     * Registry key under HKEY_LOCAL_MACHINE whose ServerIsRunning value holds 1 or 0; the value is
     * written only when the key already exists.
     */
    private static final String KEY_NAME = "SOFTWARE\\Research In Motion\\BlackBerry MDS Services";
    private static final String CONTROLLER_ENTRY_NAME = "ServerIsRunning";

    private static final int SERVER_IS_RUNNING_TRUE = 1;
    private static final int SERVER_IS_RUNNING_FALSE = 0;
    /**
     * A crash shutdown leaves the registry flag at 1 while the crash count is at most this value,
     * so the fourth consecutive crash is the first to write 0.
     */
    private static final int MAX_NUM_PROCESS_RESTARTS = 3;

    /**
     * Lives in the config folder and is rewritten whole on every update, so it holds only the
     * single counter entry.
     */
    private static final String COUNTER_FILE_NAME = "counter.properties";
    private static final String COUNTER_PROPERTY = "counter";
    private static final String CONFIG_DEFAULT_FOLDER = "config";

    private static final RegistryKey CONTROLLER_REGISTRY_ENTRY = new RegistryKey(
              RootKey.HKEY_LOCAL_MACHINE, KEY_NAME);

    /**
     * Created eagerly at class initialisation, so the config path below is read from the system
     * property once and then kept.
     */
    private static final ProcessMgr INSTANCE = new ProcessMgr();

    /**
     * Set on the first runServerProcess call and not cleared afterwards, so only that first call
     * starts the server.
     */
    private boolean _processRunning = false;
    /**
     * Shared between the thread running the server and whichever thread terminates it; every read
     * and write happens inside a synchronized method, so it is guarded by this object's monitor.
     */
    private boolean _processTerminationInitiated = false;
    private String _configPath;

    public static ProcessMgr getInstance() {
        return INSTANCE;
    }

    private ProcessMgr()
    {
        // Uses the same property and the same relative "config" fallback as ServerMgr, so both
        // classes read and write files in one folder.
        _configPath = System.getProperty(ServerMgr.SERVER_CONFIG_DIR);

        if (_configPath == null || _configPath.length() == 0)
            _configPath = CONFIG_DEFAULT_FOLDER;
    }

    /**
     * Run the current MDC Process, i.e. start a new server process. If a shutdown port is given,
     * a command listener is run on that port while the server is running.
     */
    public synchronized void runServerProcess(Integer shutdownPort)
    {
        if (!_processRunning)
        {
            _processRunning = true;
            // Registered before the server starts so that a JVM exit still runs the
            // PROCESS_SHUTDOWN termination; if termination already happened, the flag turns the
            // hook's call into a no-op.
            Runtime.getRuntime().addShutdownHook(new Thread(new ProcessShutdownListner()));

            if (shutdownPort != null)
            {
                // The listener starts before the server; a failed listener start is only printed,
                // so the server still runs but cannot be stopped over HTTP.
                HttpServer server = new HttpServer(new CommandListenerFactory());
                startCommandListener(server, shutdownPort);
                try
                {
                    // Blocks until termination wakes this thread; the finally then closes the
                    // listener port once the call returns.
                    handleRunServerProcess();
                }
                finally
                {
                    stopCommandListener(server);
                }
            }
            else
                handleRunServerProcess();
        }
    }

    /**
     * Any Throwable, such as the port already being bound, is printed and swallowed so it never
     * prevents the server start.
     */
    private void startCommandListener(HttpServer server, Integer shutdownPort)
    {
        System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Starting command listener...");
        try
        {
            server.start(shutdownPort);
            System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Starting command listener... [OK]");
        }
        catch (Throwable t)
        {
            System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Starting command listener... [FAILED]");
            t.printStackTrace();
        }
    }

    private void stopCommandListener(HttpServer server)
    {
        System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Stopping command listener...");
        try
        {
            server.stop();
            System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Stopping command listener... [OK]");
        }
        catch (Throwable t)
        {
            System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Stopping command listener... [FAILED]");
            t.printStackTrace();
        }
    }


    /**
     * Synchronized method to handle starting the server.
     */
    private synchronized void handleRunServerProcess()
    {
        System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Starting server...");

        try
        {
            ServerMgr serverMgr = ServerMgr.getInstance();
            // The registry is marked running before ServerMgr.start is attempted.
            updateControllerEntry(true);
            serverMgr.start();
            System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Starting server... [OK]");

            System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Running...");

            // If termination already ran on this same thread while the server was starting
            // (reentrant locking lets it in), its notify has already happened and waiting would
            // never return, so the wait is skipped.
            if (!_processTerminationInitiated)
            {
                try
                {
                    // wait() releases this monitor, including the hold taken by runServerProcess,
                    // so terminateServerProcess can enter. It returns only after the terminating
                    // thread has left the monitor, which is after the full shutdown, so the
                    // message below prints after shutdown is done.
                    wait();
                }
                catch (InterruptedException e)
                {
                }
            }
            // otherwise handleTerminateServerProcess() is running already in a different thread
            System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Terminating process...");
        }
        catch (Throwable t)
        {
            // Start failures, such as an AGException or IllegalStateException from
            // ServerMgr.start, are printed here; the method then returns without waiting and
            // runServerProcess closes the listener.
            System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Starting server... [FAILED]");
            t.printStackTrace();
        }
    }

    /**
     * Issues a shutdown command to MDC from the command line. This is executed in a different
     * process than the currently running MDC, so it will communicate with it via an HTTP request.
     * If there is no listner port passed, the operation of shutting down MDC will not be executed.
     * @param shutdownPort
     * The port number to use when shutting down MDC.
     */
    public synchronized void terminateServerProcess(Integer shutdownPort)
    {
        // Runs in a separate client process. With no port, nothing is sent and a failure is
        // reported.
        if (shutdownPort != null)
        {
            try
            {
                System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Issuing shutdown command...");
                HttpClientConfiguration hcc = new HttpClientConfiguration();
                // The client allows 20000 to connect and 60000 for I/O, in the units
                // HttpClientConfiguration uses.
                hcc.setConnectionTimeout(20000);
                hcc.setIoTimeout(60000);
                HttpClient client = new HttpClient(hcc);
                client.start();
                try
                {
                    // Always targets localhost, which matches the listener's rule of answering
                    // only local callers.
                    URL target = new URL("http", "localhost", shutdownPort, "/stop");
                    BlockingHttpCall call = client.createBlockingHttpCall(target);

                    HttpResponse response = call.send(HttpMethod.POST);
                    int statusCode = response.getStatusCode();

                    // Only status 200 counts as success. The listener sends that only after its
                    // own termination has finished, so OK means the remote shutdown completed.
                    if (statusCode == 200)
                        System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Issuing shutdown command... [OK]");
                    else
                        System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Issuing shutdown command... [FAILED]");
                }
                finally
                {
                    try
                    {
                        // Errors while stopping the client are ignored so they cannot change the
                        // outcome already reported.
                        client.stop();
                    }
                    catch (Throwable t)
                    {
                    }
                }
            }
            catch (Throwable t)
            {
                System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Issuing shutdown command... [FAILED]");
                t.printStackTrace();
            }
        }
        else
        {
            System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Issuing shutdown command... [FAILED]");
            System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Invalid shutdown port provided.");
        }
    }

    /**
     * Method to terminate MDC, i.e. terminate the process. This will initiate the shutdown sequence,
     * shutting down all services and eventually exit MDC.
     * @param serverShutdownReason the reason for shutting down the server. The ADMIN reason will
     * indicate that no restart should be attempted.
     */
    public synchronized void terminateServerProcess(ServerMgr.ServerShutdownReason serverShutdownReason)
    {
        // Makes termination one-shot: the hook, the listener and server code may all call this,
        // and any later caller waits on the monitor and then returns without doing anything.
        if (!_processTerminationInitiated)
        {
            _processTerminationInitiated = true;

            // Force return from wait() in handleRunServerProcess()
            notify();

            // The notify takes effect only when this thread releases the monitor, which is after
            // handleTerminateServerProcess returns, so the waiting thread resumes only after
            // shutdown is complete.
            handleTerminateServerProcess(serverShutdownReason);
        }
        // else handleTerminateServerProcess() is running already in a different thread
    }

    /**
     * Synchronized method to shutdown the server, taking into consideration the reason
     * for the shutdown. Failure to shutdown or destroy the server is reported and does not
     * stop the remaining steps. The safety measure here is to try to notify windows of the
     * state of MDC in any possible case of failure.
     * @param serverShutdownReason the reason for shutting down the server.
     */
    private synchronized void handleTerminateServerProcess(ServerMgr.ServerShutdownReason serverShutdownReason)
    {
        ServerMgr serverMgr = ServerMgr.getInstance();

        // Shutdown server
        System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Shutting down...");
        try
        {
            // ServerMgr.stop sets the state to STOPPED even when a layer fails, so the destroy
            // step below can still proceed.
            serverMgr.stop(serverShutdownReason);
        }
        catch (Throwable t)
        {
            System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Shutting down... [FAILED]");
            t.printStackTrace();
        }

        // Destroy server
        try
        {
            serverMgr.destroy();
        }
        catch (Throwable t)
        {
            System.out.println("[" + ProcessMgr.class.getSimpleName() + "] Server shutdown cleanup failed.");
            t.printStackTrace();
        }

        // Update crash counter and entry
        if (serverShutdownReason.isCrash())
        {
            // Worked example: a stored 2 becomes 3 and is written back, and 3 <= 3 keeps the flag
            // at 1; the next crash gives 4 and writes 0. A missing file reads as 0, so the first
            // crash writes 1.
            int crashCounter = loadRestartCounter();
            crashCounter++;
            setRestartCounter(crashCounter);
            updateControllerEntry(crashCounter <= MAX_NUM_PROCESS_RESTARTS);
        }
        else
        {
            // A non-crash shutdown resets the count, so only consecutive crashes add up toward the
            // limit.
            setRestartCounter(0);
            updateControllerEntry(false);
        }
    }

    /**
     * Method to write to Windows registry.
     * @param serverIsRunning true if MDC running, false otherwise.
     * @return true if the value has been written to the registry, false if it fails.
     */
    private boolean updateControllerEntry(boolean serverIsRunning)
    {
        boolean bWinRegUpdated = false;

        try
        {
            // No key is created when it is missing; that case and any Throwable from the registry
            // leave the result false.
            if (CONTROLLER_REGISTRY_ENTRY.exists())
            {
                bWinRegUpdated =
                        CONTROLLER_REGISTRY_ENTRY.writeValue(CONTROLLER_ENTRY_NAME,
                                serverIsRunning ? SERVER_IS_RUNNING_TRUE : SERVER_IS_RUNNING_FALSE);
            }
        }
        catch (Throwable e)
        {
        }

        return bWinRegUpdated;
    }

    private int loadRestartCounter()
    {
        Properties counterProperties = loadProperties(COUNTER_FILE_NAME);
        int counter = 0;

        try
        {
            // A missing file or entry falls back to "0", and a malformed number leaves the counter
            // at 0.
            counter = Integer.parseInt(counterProperties.getProperty(COUNTER_PROPERTY, "0"));
        }
        catch (NumberFormatException e)
        {
        }

        return counter;
    }

    private void setRestartCounter(int counter)
    {
        // A fresh Properties object with append false replaces the whole file with just the
        // counter.
        Properties counterProperties = new Properties();
        counterProperties.setProperty(COUNTER_PROPERTY, String.valueOf(counter));
        storeProperties(counterProperties, COUNTER_FILE_NAME, false);
    }

    private Properties loadProperties(String fileName)
    {
        Properties properties = new Properties();
        InputStream is = null;

        try
        {
            is = new FileInputStream(_configPath + "/" + fileName);
            // A missing or unreadable file is ignored and yields empty or partly loaded properties
            // rather than an error.
            properties.load(is);
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        return properties;
    }

    private void storeProperties(Properties properties, String fileName, boolean append)
    {
        OutputStream os = null;

        try
        {
            // Write errors are swallowed, so a failed counter write goes unreported.
            os = new FileOutputStream(_configPath + "/" + fileName, append);
            properties.store(os, null);
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Runs on the JVM's shutdown-hook thread and blocks on this object's monitor until any
     * termination already in progress has finished.
     */
    private class ProcessShutdownListner implements Runnable
    {
        public void run()
        {
            terminateServerProcess(ServerMgr.ServerShutdownReason.PROCESS_SHUTDOWN);
        }
    }

    /**
     * Returns a new CommandListener on every newServlet call.
     */
    private class CommandListenerFactory implements HttpServletFactory
    {
        public HttpServlet newServlet()
        {
            return new CommandListener();
        }
    }

    private class CommandListener implements HttpServlet
    {
        public void receive(HttpRequest httpRequest, HttpResponse httpResponse)
        {
            NetworkMgr nMgr = NetworkMgr.getInstance();
            // Only callers that NetworkMgr recognises as this host may act; all others get 403 and
            // nothing else happens.
            boolean isLocalhost = nMgr.isLocalHost(httpRequest.getRemoteAddress().getHostAddress());
            if (isLocalhost)
            {
                try
                {
                    // Only the path is compared, so a query string is ignored, and a path such as
                    // "/STOP?x=1" still stops the server.
                    URI uri = new URI(httpRequest.getRequestUri());

                    if ("/stop".equalsIgnoreCase(uri.getPath()))
                        terminateServerProcess(ServerMgr.ServerShutdownReason.PROCESS_SHUTDOWN);

                    // Any parseable local request gets 200, whether or not its path was /stop.
                    httpResponse.setStatusCode(200);
                    httpResponse.setStatusDescription("OK");
                }
                catch (URISyntaxException e)
                {
                    httpResponse.setStatusCode(400);
                    httpResponse.setStatusDescription("Bad Request");
                }
            }
            else
            {
                httpResponse.setStatusCode(403);
                httpResponse.setStatusDescription("Forbidden");
            }

            // For /stop, this runs only after terminateServerProcess has returned, meaning after
            // the server was fully stopped and destroyed.
            httpResponse.complete();
        }

        public void onError(Throwable t)
        {
        }
    }
}
