package net.rim.wica.ag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the server process as "Bootstrap run &lt;port&gt;" does and stops it with "Bootstrap stop
 * &lt;port&gt;" from another JVM, through the command listener.
 */
public class ProcessMgrTest
{
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test(timeout = 300000)
    public void stopCommandEndsServerProcess() throws Exception
    {
        // The server writes run.properties and counter.properties into its config folder.
        System.setProperty(ServerMgr.SERVER_CONFIG_DIR, copy("002_wica/src/main/config", "config"));
        System.setProperty(ServerMgr.SERVER_DATA_DIR, copy("002_wica/src/main/data", "data"));
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }

        Thread run = new Thread(() -> ProcessMgr.getInstance().runServerProcess(port));
        run.start();
        while (!ServerMgr.getInstance().isRunning() && run.isAlive()) {
            Thread.sleep(200);
        }
        assertTrue("server started", ServerMgr.getInstance().isRunning());

        Process stop = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), Bootstrap.class.getName(), "stop", String.valueOf(port))
                .redirectErrorStream(true).start();
        String output = read(stop.getInputStream());
        assertEquals(output, 0, stop.waitFor());
        assertTrue(output, output.contains("Issuing shutdown command... [OK]"));

        run.join(60000);
        assertFalse("runServerProcess returned", run.isAlive());
        assertFalse(ServerMgr.getInstance().isRunning());
    }

    private String copy(String source, String name) throws Exception
    {
        Path from = Paths.get(source);
        Path to = _folder.newFolder(name).toPath();
        if (Files.isDirectory(from)) {
            try (Stream<Path> paths = Files.walk(from)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Path target = to.resolve(from.relativize(path).toString());
                    if (!Files.isDirectory(path)) {
                        Files.createDirectories(target.getParent());
                        Files.copy(path, target);
                    }
                }
            }
        }
        return to.toString();
    }

    private static String read(InputStream in) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toString();
    }
}
