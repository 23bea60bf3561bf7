/*
 * Sends connector messages over HTTP through a shared client that is built when the managed
 * service starts and stopped when it shuts down. Startup reads a fresh configuration, attaches SSL
 * trust and key manager factories, and starts the client. Each send builds a new invocation from
 * the principal, the message, the handler, the shared client and the traffic-logging flag, then
 * runs it. The default handler comes from init, and destroy drops the per-principal context held
 * by the client.
 */
package net.rim.wica.ag.services.connector.http;

import java.io.IOException;

import net.rim.firefly.http.HttpClient;
import net.rim.firefly.http.HttpClientConfiguration;
import net.rim.firefly.http.HttpConfiguration;
import net.rim.firefly.ssl.SSLConfiguration;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.connector.Acknowledgable;
import net.rim.wica.ag.services.connector.Connector;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.security.ssl.X509KeyManagerFactory;
import net.rim.wica.ag.services.security.ssl.X509TrustManagerFactory;

public class HttpConnector extends AbstractManagedService<HttpConnectorConfiguration> implements
        Connector<HttpConnectorConfiguration>
{

    private HttpClient _httpClient;
    private ConnectorHandler _ch;
    private HttpConnectorConfiguration _configuration;

    /**
     * Creates and starts the HTTP client
     */

    protected void handleStart() throws AGException
    {
        // The configuration is read here on every start rather than when the object is built, so
        // handleStop and sendMessage depend on start having run first.
        _configuration = new HttpConnectorConfiguration();
        HttpConfiguration httpConfiguration = _configuration.getHttpConfiguration();
        SSLConfiguration sslc = new SSLConfiguration();
        sslc.setTrustManagerFactory(new X509TrustManagerFactory());
        sslc.setKeyManagerFactory(new X509KeyManagerFactory());
        HttpClientConfiguration httpClientConfig = new HttpClientConfiguration(httpConfiguration);
        httpClientConfig.setSslConfiguration(sslc);
        _httpClient = new HttpClient(httpClientConfig);

        try {
            _httpClient.start();
        } catch(IOException e) {
            // A start failure is wrapped so that callers of the managed service receive an
            // AGException subtype.
            throw new HttpConnectorStartUpException(e);
        }
    }

    protected void handleStop()
    {
        // The client is given the configured timeout to finish its shutdown; this reuses the
        // configuration object created in handleStart.
        _httpClient.stop(_configuration.getTransportShutdownTimeout());
    }

    protected String getServiceName()
    {
        return "HttpConnector";
    }

    public void sendMessage(ServerPrincipal principal, ConnectorMessage message)
    {
        // Uses the handler stored by init, so init is expected to run before this overload is
        // used.
        sendMessage(principal, message, _ch);
    }

    public void sendMessage(ServerPrincipal principal, ConnectorMessage message, ConnectorHandler ch)
    {
        // A new invocation is created for every message, so no state is carried between sends
        // apart from the shared client.
        HttpConnectorInvocation invocation = new HttpConnectorInvocation(principal, message, ch, _httpClient,
                _configuration.isTrafficLoggingEnabled());
        invocation.execute();
    }

    public void destroy(ServerPrincipal principal, Acknowledgable acknowledgable)
    {
        // The acknowledgable is not used here; only the client's context for this principal is
        // removed.
        _httpClient.destroyPrincipalContext(principal);
    }

    public void suspend(ServerPrincipal principal, Acknowledgable acknowledgable)
    {
        // noop
    }

    public void resume(ServerPrincipal principal, Acknowledgable acknowledgable)
    {
        // noop
    }

    public void init(ConnectorHandler ch)
    {
        _ch = ch;
    }
}
