/*
 * Loads a file store with one password, adds a key, saves it under another password, and loads it
 * again from the same file with the new password, expecting the same key back.
 */
package net.rim.wica.ag.services.security.store;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A file store saved under a new password and loaded again with that password.
 */
public class KeyStoreSecureStoreTest
{
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void keysAreReadAfterStoringWithANewPassword() throws Exception
    {
        // Only a path inside the temporary folder; no file is created here, and the folder is
        // removed after the test.
        String fileName = new File(_folder.getRoot(), "store").getPath();
        Key key = new SecretKeySpec(new byte[16], "AES");
        FileSecureStore store = new FileSecureStore(fileName);
        store.load("old");
        store.setKey("key", key);
        store.store("new");

        FileSecureStore reloaded = new FileSecureStore(fileName);
        reloaded.load("new");
        // SecretKeySpec equality compares the algorithm and the key bytes, so any SecretKey with
        // the same algorithm and bytes passes.
        assertEquals(key, reloaded.getKey("key"));
    }
}
