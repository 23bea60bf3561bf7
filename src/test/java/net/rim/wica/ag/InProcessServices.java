/*
 * Starts the base layer and then the given services in the order given, as ServiceMgr does, on
 * the shipped config and data folders (database mds), for tests that run part of the server in
 * their own JVM; stop stops the services in reverse order. Tests that start the whole server
 * give it copies of those folders instead, since it writes run.properties and counter.properties
 * into its config folder.
 */
package net.rim.wica.ag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.stream.Stream;

import net.rim.wica.ag.base.BaseMgr;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.security.SecurityServiceFactory;

import org.junit.rules.TemporaryFolder;

public final class InProcessServices {

    private InProcessServices() {
    }

    public static void start(ManagedService... services) throws Exception {
        if (System.getProperty("SERVER_CONFIG_DIR") == null) {
            System.setProperty("SERVER_CONFIG_DIR", "src/main/config");
        }
        if (System.getProperty("SERVER_DATA_DIR") == null) {
            System.setProperty("SERVER_DATA_DIR", new File("src/main/data").getAbsolutePath());
        }
        BaseMgr.getInstance().start();
        for (ManagedService service : services) {
            service.start();
        }
    }

    public static void stop(ManagedService... services) throws Exception {
        for (int i = services.length - 1; i >= 0; i--) {
            services[i].stop();
        }
    }

    public static void useCopiesOfShippedFolders(TemporaryFolder folder) throws Exception {
        System.setProperty(ServerMgr.SERVER_CONFIG_DIR, copy(folder, "src/main/config", "config"));
        System.setProperty(ServerMgr.SERVER_DATA_DIR, copy(folder, "src/main/data", "data"));
    }

    /**
     * Makes this JVM's HTTPS clients trust the running server's own certificate.
     */
    public static void trustServerCertificate(TemporaryFolder folder) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setCertificateEntry("mds", SecurityServiceFactory.getInstance().createServerKeyPairService().getCertificate());
        File file = folder.newFile("mds.truststore");
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    private static String copy(TemporaryFolder folder, String source, String name) throws Exception {
        Path from = Paths.get(source);
        Path to = folder.newFolder(name).toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (!Files.isDirectory(path)) {
                    Files.createDirectories(target.getParent());
                    Files.copy(path, target);
                }
            }
        }
        return to.toString();
    }
}
