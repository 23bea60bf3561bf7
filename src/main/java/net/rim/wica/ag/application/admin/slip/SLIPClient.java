/*
 * Obtains SLIP authentication attributes for a server URL and caches them per URL for the life of
 * the class. slipHandshake resolves the host to every address and tries them in order. Each
 * attempt goes through doSlipHandshake, which builds a request with a SlipEngine keyed by the
 * shared secret, and then sendSlipRequest, which POSTs it over HTTP and reads the reply. The first
 * success is cached under the original URL string, and its server certificate is added to
 * CustomTrustManager. All state is static, and init must run before the map is touched;
 * slipHandshake calls it on every call.
 */
package net.rim.wica.ag.application.admin.slip;

import com.certicom.ecc.jcae.Certicom;
import com.brarovia.bes.basplugin.mdss.webservice.proxy.securetransport.CustomTrustManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.HashMap;

import net.rim.protocol.slip.AuthenticationAttributes;
import net.rim.protocol.slip.SlipEngine;
import net.rim.protocol.slip.SlipEngineFactory;
import net.rim.protocol.slip.SlipException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SLIPClient {

    private static final Class CLASS = SLIPClient.class;
    private static final Log _logger = LogFactory.getLog(CLASS);

    /**
     * Provider name handed to SlipEngineFactory; init registers a Certicom provider with Security
     * before any engine is created.
     */
    private static final String CRYPTO_PROVIDER = "Certicom";
    /**
     * Guards the one-time setup in init; while it is false, _principalMap is still null.
     */
    private static boolean _security_provider_added = false;
    /**
     * Cache of successful handshakes keyed by url.toString(), so two URLs that differ only in
     * spelling get separate entries.
     */
    private static HashMap<String, AuthenticationAttributes> _principalMap = null;

    private static void init() {
        if (!_security_provider_added) {
            Security.addProvider(new Certicom());
            _security_provider_added = true;
            _principalMap = new HashMap<String, AuthenticationAttributes>();
        }
    }

    /**
     * Returns the cached attributes for url unless retry is true or nothing is cached; otherwise
     * it handshakes afresh and replaces the cache entry. A failed host lookup and a failure at
     * every address both surface as SLIPHandshakeException.
     */
    public static AuthenticationAttributes slipHandshake(URL url, boolean retry, byte[] slipSecret) throws SLIPHandshakeException {

        SLIPHandshakeException ex = null;
        AuthenticationAttributes authAttrs = null;
        init();
        // retry skips the cache so that a fresh handshake overwrites a possibly stale entry.
        if (!retry) {
            authAttrs = _principalMap.get(url.toString());
        }
        if (authAttrs == null) {
            // handshake with each resolved address until one succeeds
            try {
                // Trying every resolved address lets the handshake succeed when only some of a
                // host's addresses answer.
                InetAddress[] ipList = InetAddress.getAllByName(url.getHost());
                for (InetAddress ip : ipList) {
                    try {
                        // Targets the raw IP over plain http, keeping the original port and
                        // getFile() (path plus query), so each address is contacted directly
                        // rather than through a name lookup.
                        String host = ip.getHostAddress();
                        if (host.indexOf(':') >= 0) host = "[" + host + "]";
                        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
                        String ipURL = "http://" + host + ":" + port + url.getFile();
                        authAttrs = doSlipHandshake(ipURL, slipSecret);
                        // Cached under the original URL string, not ipURL, so later calls with the
                        // same URL find it whichever address answered.
                        _principalMap.put(url.toString(), authAttrs);
                        CustomTrustManager.getInstance().addTrustedServerCert(authAttrs.getServerCertificate());
                        // Stop at the first address that completes the handshake.
                        break;
                    }
                    catch(Exception e) {
                        // Only the most recent failure is kept; it is what the caller sees if no
                        // address succeeds.
                        ex = new SLIPHandshakeException(e);
                        continue;
                    }
                }
            }
            catch(UnknownHostException e) {
                throw new SLIPHandshakeException(e);
            }
        }
        if (authAttrs == null) {
            // Reached when every address failed, so ex carries the last address's error.
            throw ex;
        }
        return authAttrs;

    }

    /**
     * Uses one engine per attempt: the same instance that generated the request parses the
     * response. SlipException is wrapped here, while ConnectException from sendSlipRequest passes
     * through for slipHandshake to wrap.
     */
    private static AuthenticationAttributes doSlipHandshake(String url, byte[] slipSecret) throws ConnectException, SLIPHandshakeException {

        AuthenticationAttributes authAttrs = null;

        try {
            SlipEngine engine = SlipEngineFactory.createSlipEngine(slipSecret, CRYPTO_PROVIDER);
            byte[] slipRequest = engine.generateSlipRequest();
            byte[] slipResonse = sendSlipRequest(url, slipRequest);
            if (slipResonse != null) {
                authAttrs = engine.getSlipAttributes(slipResonse);
            }

        }
        catch(SlipException e) {
            throw new SLIPHandshakeException(e);
        }


        return authAttrs;

    }

    /**
     * POSTs the request body and returns exactly Content-length bytes of the reply. Any I/O
     * failure, including a non-200 status, reaches the caller as ConnectException, and the
     * connection is always disconnected in finally.
     */
    private static byte[] sendSlipRequest(String addr, byte[] slipRequest) throws ConnectException {

        byte[] slipResponse = new byte[0];
        HttpURLConnection conn = null;
        try {
            URL url = new URL(addr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(slipRequest);
            // get response
            int respCode = conn.getResponseCode();
            if (respCode != HttpURLConnection.HTTP_OK) {
                // ConnectException is itself an IOException, so the handler below catches and
                // rewraps it; for a 500 reply the final message reads "java.net.ConnectException:
                // HTTP Code: 500".
                throw new ConnectException("HTTP Code: " + respCode);
            }
            // A missing header yields 0, giving an empty array and skipping the read loop.
            int content_len = conn.getHeaderFieldInt("Content-length", 0);
            slipResponse = new byte[content_len];
            InputStream in = conn.getInputStream();
            int pos = 0;
            // Reads until all declared bytes arrive. With Content-length 100 and a first read of
            // 60, pos becomes 60 and 40 bytes remain for the next read into slipResponse[60..99].
            while (content_len > 0) {
                int len = Math.min(in.available(), content_len);
                int bytesRead = in.read(slipResponse, pos, len);
                if (bytesRead < 0) {
                    throw new IOException("Unexpected end of stream");
                }
                pos += bytesRead;
                content_len -= bytesRead;
            }

        }
        catch(IOException e) {
            // Only the text of the original exception survives; its stack and cause are not
            // attached.
            throw new ConnectException(e.toString());
        }
        finally {
            if (conn != null) conn.disconnect();
        }
        return slipResponse;

    }


}
