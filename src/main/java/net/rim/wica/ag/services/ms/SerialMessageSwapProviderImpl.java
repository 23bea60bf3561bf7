/*
 * Writes and reads pages of queued messages as encrypted files under a per-queue directory.
 * swapPageOut names each page file after the id of its first element and writes an element count
 * followed by id and serialized-bytes pairs. It encrypts the whole page as one blob through
 * StorageSecurityUtil. swapPageIn picks the file with the numerically lowest name, decrypts it,
 * parses it back into SwappableMessage entries and deletes it. The two methods must agree on that
 * layout.
 */
package net.rim.wica.ag.services.ms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.rim.mustang.messaging.Message;
import net.rim.mustang.messaging.serial.SerialMessageSwapException;
import net.rim.mustang.messaging.serial.SerialMessageSwapProvider;
import net.rim.mustang.queue.QueuePageElement;
import net.rim.wica.ag.base.stream.BinaryInputStream;
import net.rim.wica.ag.base.stream.BinaryOutputStream;

/**
 * Utility class for serializing pages of <code>DeviceMessage</code>s to flat file.
 */
abstract class SerialMessageSwapProviderImpl implements SerialMessageSwapProvider {

    /**
     * The page size is reported to callers through getSwapPageSize; swapPageOut itself writes
     * whatever list it is given.
     */
    private static final int SWAP_PAGE_SIZE = 50;

    private static final int BUFF_SIZE = 1024;
    /**
     * Root directory built from the SERVER_DATA_DIR system property when the class loads.
     */
    static final String SWAP_ROOT = System.getProperty("SERVER_DATA_DIR") + File.separator +
        "swap";

    /**
     * Returns the size of a swap page.
     * 
     * @return int size of swap page
     */
    public int getSwapPageSize() { return SWAP_PAGE_SIZE; }

    /**
     * Creates and serializes a swap page of messages to the path provided.
     * 
     * @param messages
     *            List of elements to serialize
     * @param path
     *            String location for swap page
     * @throws SerialMessageSwapException
     */
    protected void swapPageOut(final List<QueuePageElement<Message>> messages, final String path) throws SerialMessageSwapException {
        FileOutputStream fos = null;
        final File folder = new File(path);
        // The file name is the first element's id. An empty list therefore throws
        // IndexOutOfBoundsException here, before the try, so it is not wrapped in
        // SerialMessageSwapException.
        final File file = new File(folder, new Long(messages.get(0).getId()).toString());

        try {
            folder.mkdirs();
            // An existing page with the same first id is replaced.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            BinaryOutputStream bos = new BinaryOutputStream();
            // Layout: element count, then each element's id and serialized message; swapPageIn
            // reads them back in the same order.
            bos.writeInt(messages.size());
            for (QueuePageElement<Message> msg : messages){
                bos.writeLong(msg.getId());
                bos.writeBytes(msg.getElement().serialize());
            }
            fos = new FileOutputStream(file);
            byte[] data = bos.toByteArray();
            // Encryption happens only after the page is fully serialized, so one ciphertext covers
            // all its elements.
            byte[] encryptedData = StorageSecurityUtil.encryptPayload(data);
            fos.write(encryptedData);
        } catch (Throwable t) {
            // Throwable is caught, so errors as well as exceptions leave as
            // SerialMessageSwapException. The file created above may remain, partly written or
            // empty.
            throw new SerialMessageSwapException(t);
        }
        finally {
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {}
                try {
                    fos.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Deserializes the lowest-numbered page of messages into the given list and removes the file.
     * Throws <code>SerialMessageSwapException</code> if no swap file was found.
     */
    public void swapPageIn(List<SwappableMessage> messages, final String path) throws SerialMessageSwapException {
        File swapFile = null;
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            // Chooses the lowest-numbered page. A missing folder or one with no pages throws
            // FileNotFoundException, which is wrapped below.
            swapFile = getSwapFile(path);
            fis = new FileInputStream(swapFile);
            byte[] buffer = new byte[BUFF_SIZE];
            baos = new ByteArrayOutputStream(BUFF_SIZE);

            int numBytes;
            while ((numBytes = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, numBytes);
            }
            byte[] encryptedData = baos.toByteArray();
            byte[] data = StorageSecurityUtil.decryptPayload(encryptedData);
            BinaryInputStream bis = new BinaryInputStream(data);
            // Entries are appended to the caller's list in file order; payloads stay serialized
            // and are not rebuilt into Message objects.
            int size = bis.readInt();
            for (int i=0; i<size; i++){
                SwappableMessage sm = new SwappableMessage(bis.readLong(), bis.readBytes());
                messages.add(sm);
            }
        } catch (Exception e) {
            throw new SerialMessageSwapException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {}
            }
            // The file is deleted whenever it was found, even when reading, decryption or parsing
            // failed, so a page is read at most once.
            if (swapFile != null) {
                swapFile.delete();
            }
        }
    }

    private File getSwapFile(final String path) throws FileNotFoundException {
        final File folder = new File(path);
        if (folder.exists() && folder.isDirectory()) {
            String filename = findPage(folder);
            if (filename != null) {
                return new File(folder, filename);
            } else {
                throw new FileNotFoundException(path);
            }
        } else {
            throw new FileNotFoundException(path);
        }
    }

    /**
     * Returns null for an empty folder. Every entry must parse as a decimal long; any other name
     * throws NumberFormatException, which swapPageIn wraps. For files 120, 45 and 300 it returns
     * 45.
     */
    private String findPage(final File folder) {
        String[] names = folder.list();
        String minName = null;
        long minValue = Long.MAX_VALUE;

        // Search for page with String id corresponding to lowest numerical value
        for (String name : names){
            long value = Long.parseLong(name);
            if (value < minValue){
                minName = name;
                minValue = value;
            }
        }
        return minName;
    }

}
