package net.rim.wica.ag.console.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import net.rim.wica.ag.InProcessServices;
import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.base.file.FileTransferUtil;
import net.rim.wica.ag.console.entities.ServerInfo;
import net.rim.wica.ag.services.admin.AdminServiceFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console publishes a bundle whose title has spaces, as its PublishBundle page does, to the
 * server started in this JVM; the directory gives it back with its type, and the bundle is then
 * fetched from the URL the directory gives.
 */
public class DirectoryServicePublishTest
{
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void bundleIsServedAtTheUrlTheDirectoryGives() throws Exception
    {
        InProcessServices.useCopiesOfShippedFolders(_folder);
        ServerMgr.getInstance().start();
        try {
            // the server picked on the console's first page, on its default ports
            ServerInfo info = new ServerInfo();
            info.setMdsisHost(AdminServiceFactory.createAdminService().getServerSettings().getServerHost());
            DirectoryService directory = ServiceLocator.getDirectoryService();
            directory.connectToDirectory(info.getDiscoveryPublishURL(), info.getRepositoryURL(), info.getDiscoveryInquiryURL(),
                "admin", "admin");

            // as the console's BundleUpload page reads a browser-push bundle
            ApplicationDescriptor ad = new ApplicationDescriptor();
            ad.setAppURI("example.net/spaced" + System.currentTimeMillis());
            ad.setAppVersion("1.0.0");
            ad.setAppName("Console Push One");
            ad.setAppType("Browser Push");
            ad.setType("application/java-archive");
            ad.setLocales(new ArrayList<String>(Arrays.asList("en")));
            byte[] bundle = "the bundle".getBytes(StandardCharsets.US_ASCII);
            directory.publishApp(ad, bundle);

            ApplicationDescriptor published = directory.getApp(ad.getAppURI());
            assertEquals("Browser Push", published.getAppType());
            String url = published.getBundleURL();
            assertTrue(url, url.endsWith("/Console Push One-1.0.0.jar"));
            assertArrayEquals(bundle, FileTransferUtil.getInstance().getFile(url, "admin", "admin"));
        }
        finally {
            ServerMgr.getInstance().stop();
        }
    }
}
