/*
 * Stand-in for a handheld device (the device itself can't be had here). Built on the project's
 * transport classes: it registers through the binary handshake at /mds/DeviceInitListener
 * (ClientHello, then a Register secured with the server's certified key, answered by an Ok signed
 * with the registration key it sent), and exchanges version 3 transport messages with the server,
 * secured with that registration key (security version 2, encrypted and authenticated), through a
 * connection service. It answers the server's system messages as a device does: it reports an
 * application installed, upgraded or deleted under the id the push carried, and its applications
 * when asked for its status.
 */
package net.rim.wica.standin.device;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.certicom.ecc.jcae.Certicom;

import net.rim.wica.ag.services.security.device.transport.provider.ServerSecurityProvider;
import net.rim.wica.standin.cs.ConnectionService;
import net.rim.wica.transport.VersionProvider;
import net.rim.wica.transport.handshake.ClientHelloV1_1;
import net.rim.wica.transport.handshake.OkV1_1;
import net.rim.wica.transport.handshake.RegisterV1_1;
import net.rim.wica.transport.handshake.ServerHelloV1_1;
import net.rim.wica.transport.internal.message.TransportMessageV3_0;
import net.rim.wica.transport.message.TransportMessageFactory;
import net.rim.wica.transport.message.TransportMessageHandler;
import net.rim.wica.transport.message.TransportMessageV1;
import net.rim.wica.transport.message.TransportMessageV2;
import net.rim.wica.transport.message.TransportMessageV3;
import net.rim.wica.transport.message.data.DataStreamV2;
import net.rim.wica.transport.security.Key;
import net.rim.wica.transport.security.KeyProvider;
import net.rim.wica.transport.security.KeyType;
import net.rim.wica.transport.security.SecureMessageFactory;
import net.rim.wica.transport.security.SecureMessageHandler;
import net.rim.wica.transport.security.SecureMessageV1;
import net.rim.wica.transport.security.SecurityProvider;
import net.rim.wica.transport.security.SequenceProvider;
import net.rim.wica.versioning.DeviceFeatureVersion;
import net.rim.wica.versioning.DeviceVersions;

/**
 * A device with one PIN. It is its own key, sequence and version provider towards the server.
 */
public class StandinDevice implements KeyProvider, SequenceProvider, VersionProvider
{
    private static final int SECURITY_VERSION = 2;
    private static final int TRANSPORT_VERSION = 3;
    /** the version of the reserved applications on the device: discovery, provisioning and the control centre */
    private static final String RESERVED_VERSION = "1.1.0";

    private final String _serverUrl;
    private final String _pin;
    private final SecurityProvider _sp;
    private final SecureRandom _random = new SecureRandom();
    private final byte[] _rk = new byte[16];
    private Key _rkKey;
    private long _deviceId;
    private long _serverId;
    private int _sequence;
    private final Set<Integer> _receivedSequences = new HashSet<Integer>();
    private final BlockingQueue<TransportMessageV3> _inbox = new LinkedBlockingQueue<TransportMessageV3>();
    private ConnectionService _cs;
    /** the applications on the device: uri, version and locale under the device's id for each */
    private final Map<Long, String[]> _applications = new LinkedHashMap<Long, String[]>();
    /** the id of the client admin policy the server last pushed; -1 for none */
    private long _policyId = -1;

    /**
     * @param serverUrl the server's HTTP address, e.g. http://127.0.0.1:7080
     * @param pin the device PIN (hex)
     */
    public StandinDevice(String serverUrl, String pin)
    {
        Security.addProvider(new Certicom());
        _serverUrl = serverUrl;
        _pin = pin;
        _sp = new ServerSecurityProvider("Certicom");
    }

    public String getPIN()
    {
        return _pin;
    }

    public long getDeviceId()
    {
        return _deviceId;
    }

    /**
     * Registers with the server: client hello, then Register; the Ok must carry the nonce sent and
     * be signed with the new registration key.
     *
     * @return the device id the server gave
     */
    public long register() throws Exception
    {
        ClientHelloV1_1 hello = new ClientHelloV1_1();
        hello.setDeviceVersion(SECURITY_VERSION);
        ServerHelloV1_1 serverHello = new ServerHelloV1_1(post(_serverUrl + "/mds/DeviceInitListener", hello.serialize()));
        PublicKey serverKey = CertificateFactory.getInstance("X.509").generateCertificate(
            new ByteArrayInputStream(serverHello.getServerCertificateChain()[0].getCertificate())).getPublicKey();

        byte[] resetKey = new byte[16];
        byte[] nonce = new byte[8];
        _random.nextBytes(_rk);
        _random.nextBytes(resetKey);
        _random.nextBytes(nonce);
        List<DeviceFeatureVersion.Handler> features = new ArrayList<DeviceFeatureVersion.Handler>();
        features.add(new DeviceFeatureVersion.MinMaxVersionHandler("Security", SECURITY_VERSION, SECURITY_VERSION));
        features.add(new DeviceFeatureVersion.MinMaxVersionHandler("Transport", TRANSPORT_VERSION, TRANSPORT_VERSION));
        features.add(new DeviceFeatureVersion.MinMaxVersionHandler("System", 1, 4));
        for (String reserved : new String[] { "Discovery", "Provisioning", "ControlCenter" })
        {
            features.add(new DeviceFeatureVersion.StringMinMaxVersionHandler(reserved, RESERVED_VERSION, RESERVED_VERSION));
        }
        RegisterV1_1 register = new RegisterV1_1(_sp, SECURITY_VERSION);
        register.setPIN(_pin);
        register.setDeviceVersion(SECURITY_VERSION);
        register.setReVersion("4.2.0");
        register.setDeviceVersions(new DeviceVersions(features).serialize());
        register.setNonce(nonce);
        register.setRK(_rk);
        register.setResetKey(resetKey);
        register.secure(new Key(serverKey, KeyType.RSA));
        _rkKey = _sp.decodeKey(KeyType.AES, _rk);

        OkV1_1 ok = new OkV1_1(post(_serverUrl + "/mds/DeviceInitListener", register.serialize()), _sp);
        if (!ok.verifySignature(_rkKey) || !Arrays.equals(nonce, ok.getNonce()))
        {
            throw new IOException("The server's Ok is not signed with the registration key or not for this Register");
        }
        _deviceId = ok.getDeviceId();
        _serverId = ok.getServerId();
        return _deviceId;
    }

    /**
     * Attaches the device to the connection service it sends through and receives from.
     */
    public void attach(ConnectionService cs)
    {
        _cs = cs;
        cs.attach(this);
    }

    /**
     * @return an empty message from this device to the given wiclet (its id on the device)
     */
    public TransportMessageV3 createMessage(long wicletId, int messageCode)
    {
        TransportMessageV3 message = new TransportMessageV3_0(-1);
        message.getCommonHeader().setSenderId(_deviceId);
        message.getCommonHeader().setWicletId(wicletId);
        message.getMessageHeader().setMessageCode(messageCode);
        return message;
    }

    /**
     * Secures the message and sends it through the connection service.
     */
    public void send(TransportMessageV3 message) throws Exception
    {
        final SecureMessageV1[] secure = new SecureMessageV1[1];
        new SecureMessageFactory(this, this, _sp, this).handleUnsecureMessage(message.serialize(), _deviceId, _serverId,
            new SecureMessageHandler() {
                public void handleMessage(SecureMessageV1 m)
                {
                    secure[0] = m;
                }
            });
        secure[0].secure(1);
        _cs.send(secure[0].getPayload());
    }

    /**
     * Takes a secured message pushed to the device: checks it and keeps each transport message it
     * holds for {@link #receive(long)}.
     */
    public void deliver(byte[] payload) throws Exception
    {
        final SecureMessageV1[] secure = new SecureMessageV1[1];
        new SecureMessageFactory(this, this, _sp, this).handleSecureMessage(payload, new SecureMessageHandler() {
            public void handleMessage(SecureMessageV1 m)
            {
                secure[0] = m;
            }
        });
        secure[0].verifySecurity();
        new TransportMessageFactory(this).handleMessage(secure[0].getPayload(), new TransportMessageHandler() {
            public void handleMessage(TransportMessageV1 m)
            {
            }

            public void handleMessage(TransportMessageV2 m)
            {
            }

            public void handleMessage(TransportMessageV3 m)
            {
                try
                {
                    for (TransportMessageV3 each : m.debundle())
                    {
                        if (each.getCommonHeader().getWicletId() == 0)
                        {
                            answer(each);
                            each.getDataStream().rewind();
                        }
                        _inbox.add(each);
                    }
                }
                catch (Exception e)
                {
                    throw new IllegalArgumentException(e);
                }
            }
        });
    }

    /**
     * Answers a system message from the server (the system messages bundle gives the fields'
     * order): an install (133) or upgrade (128) push is reported done (sysLifecycleStatus, 132)
     * under the id it carried, a delete (129) likewise, and a status query (3) is answered with
     * the applications on the device (sysREStatus, 4). A policy push (5) is kept. The answer is
     * sent from a thread of its own.
     */
    synchronized void answer(TransportMessageV3 message)
    {
        try
        {
            DataStreamV2 in = message.getDataStream();
            int code = message.getMessageHeader().getMessageCode();
            final TransportMessageV3 answer = createMessage(0, code == 3 ? 4 : 132);
            DataStreamV2 out = answer.getDataStream();
            String about = "";
            if (code == 133 || code == 128)
            {
                // wicletId, [action], url, [expiry], dd: appURI, appVersion, languages
                long id = in.readLong();
                if (code == 133)
                {
                    in.readInt();
                }
                in.readString();
                if (code == 128)
                {
                    in.readLong();
                }
                in.startComponentRead();
                String[] application = { in.readString(), in.readString(), in.readStringArray()[0] };
                Long old = null;
                for (Map.Entry<Long, String[]> each : _applications.entrySet())
                {
                    old = each.getValue()[0].equals(application[0]) ? each.getKey() : old;
                }
                _applications.remove(old);
                _applications.put(id, application);
                about = ", application " + id + " " + Arrays.toString(application);
                // action 0 (provisioned) or 1 (upgraded, from the old id to the new), status 900
                writeLifecycleStatus(out, code == 128 && old != null ? old : id, application, code == 133 ? 0 : 1, 900,
                    code == 128 ? Long.valueOf(id) : null);
            }
            else if (code == 129)
            {
                long id = in.readLong();
                about = ", application " + id;
                // action 2 (deleted), status 0
                writeLifecycleStatus(out, id, _applications.remove(id), 2, 0, null);
            }
            else if (code == 3)
            {
                // the applications, the RE version and the policy id
                out.startComponentArrayWrite(_applications.size());
                for (Map.Entry<Long, String[]> each : _applications.entrySet())
                {
                    out.startComponentWrite(false);
                    out.writeLong(each.getKey().longValue());
                    out.writeString(each.getValue()[0]);
                    out.writeString(each.getValue()[1]);
                    out.writeString(each.getValue()[2]);
                    out.writeUnspecified();
                    out.writeLong(System.currentTimeMillis());
                    out.writeInt(0);
                    out.writeInt(0);
                }
                out.writeString("4.2.0");
                out.writeLong(_policyId);
            }
            else
            {
                if (code == 5 && in.startComponentRead())
                {
                    _policyId = in.readLong();
                }
                return;
            }
            final String text = "answered: wiclet 0, message code " + code + " with message code "
                + answer.getMessageHeader().getMessageCode() + about;
            new Thread() {
                public void run()
                {
                    try
                    {
                        send(answer);
                        System.out.println(text);
                    }
                    catch (Exception e)
                    {
                        System.out.println("could not send the answer: " + e);
                    }
                }
            }.start();
        }
        catch (Exception e)
        {
            System.out.println("could not answer message code " + message.getMessageHeader().getMessageCode() + ": " + e);
        }
    }

    private static void writeLifecycleStatus(DataStreamV2 out, long id, String[] application, int action, int status,
        Long newId)
    {
        out.startComponentWrite(false);
        out.writeLong(id);
        for (int i = 0; i < 3; i++)
        {
            out.writeString(application == null ? "" : application[i]);
        }
        out.writeInt(action);
        out.writeInt(status);
        out.writeUnspecified();
        if (newId == null)
        {
            out.writeUnspecified();
        }
        else
        {
            out.writeLong(newId.longValue());
        }
    }

    /**
     * @return the next message received from the server, or null if none came in time
     */
    public TransportMessageV3 receive(long timeoutMillis) throws InterruptedException
    {
        return _inbox.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public Key getPrivateKey()
    {
        return null;
    }

    public Key getRemotePublicKey(long id)
    {
        return null;
    }

    public Key getPrimaryRegistrationKey(long id)
    {
        return _rkKey;
    }

    public Key getSecondaryRegistrationKey(long id)
    {
        return null;
    }

    public Key getResetKey(long id)
    {
        return null;
    }

    public synchronized int next(long id)
    {
        return ++_sequence;
    }

    public synchronized boolean verify(int sequence, long id)
    {
        return _receivedSequences.add(Integer.valueOf(sequence));
    }

    public int getTransportMessageVersion(long id)
    {
        return TRANSPORT_VERSION;
    }

    public int getSecurityVersion(long id)
    {
        return SECURITY_VERSION;
    }

    /**
     * Starts a connection service on csPort in front of the server and registers a device with the
     * PIN through it. It then prints each message the server sends to the device and sends what it
     * reads on standard input, a line a message: send WICLET CODE FIELD..., where a field is s:TEXT
     * (string), i:N (int), l:N (long), c (start of a component that is not null), a:N (start of an
     * array of N components) or u (unspecified).
     * Arguments: serverUrl csPort pin
     */
    public static void main(String[] args) throws Exception
    {
        ConnectionService cs = new ConnectionService(Integer.parseInt(args[1]), args[0]);
        cs.start();
        final StandinDevice device = new StandinDevice(args[0], args[2]);
        device.attach(cs);
        System.out.println("registered: PIN " + args[2] + ", device id " + device.register());
        new Thread() {
            public void run()
            {
                try
                {
                    while (true)
                    {
                        TransportMessageV3 m = device.receive(Long.MAX_VALUE);
                        System.out.println("received: wiclet " + m.getCommonHeader().getWicletId() + ", message code "
                            + m.getMessageHeader().getMessageCode() + ", message "
                            + new String(m.serialize(), "ISO-8859-1").replaceAll("[^\\x20-\\x7e]", "."));
                    }
                }
                catch (Exception e)
                {
                    // ends the printing
                }
            }
        }.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;)
        {
            String[] words = line.trim().split("\\s+");
            if (words.length < 3 || !"send".equals(words[0]))
            {
                continue;
            }
            TransportMessageV3 message = device.createMessage(Long.parseLong(words[1]), Integer.parseInt(words[2]));
            DataStreamV2 data = message.getDataStream();
            for (int i = 3; i < words.length; i++)
            {
                String value = words[i].substring(Math.min(2, words[i].length()));
                switch (words[i].charAt(0))
                {
                case 's': data.writeString(value); break;
                case 'i': data.writeInt(Integer.parseInt(value)); break;
                case 'l': data.writeLong(Long.parseLong(value)); break;
                case 'c': data.startComponentWrite(false); break;
                case 'a': data.startComponentArrayWrite(Integer.parseInt(value)); break;
                default: data.writeUnspecified(); break;
                }
            }
            device.send(message);
            System.out.println("sent: wiclet " + words[1] + ", message code " + words[2]);
        }
    }

    /**
     * Posts bytes and returns the answer's body; any status but 200 fails.
     */
    public static byte[] post(String url, byte[] body) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        if (connection.getResponseCode() != 200)
        {
            throw new IOException(url + " answered " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;)
        {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
