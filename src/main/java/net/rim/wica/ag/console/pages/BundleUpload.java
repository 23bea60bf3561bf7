/*
 * Handles an uploaded bundle. formSubmit copies the upload stream into a new file in the temporary
 * folder and into memory at the same time. parseBundle then reads the in-memory bytes as a zip.
 * It pulls out application.xml and deployment-config.xml with getEntryContent, fills an
 * ApplicationDescriptor from their XML, and adds fixed type, locale and version values. A valid
 * bundle is passed, with its raw bytes, to the injected PublishBundle page. Any missing entry,
 * parse error or missing attribute becomes an InvalidApplicationBundleException, and formSubmit
 * turns that into an error message on this page.
 */
package net.rim.wica.ag.console.pages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.console.exception.InvalidApplicationBundleException;
import net.rim.wica.ag.console.pages.base.SecureBasePage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.request.IUploadFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Abstract because Tapestry supplies the bodies of the abstract accessors at runtime. This page
 * has no instance fields of its own, so all per-request state lives in those properties.
 */
public abstract class BundleUpload extends SecureBasePage {

    private static Log _logger = LogFactory.getLog(BundleUpload.class);

    private static String DC_PORT = "port";   // Deployment-config.xml port element
    private static String DC_PROPERTY = "property";  // Deployment-config.xml property element
    /**
     * Compared case-insensitively with the key attribute of each property element in
     * deployment-config.xml. Keys other than this one and BP_DESCRIPTION are ignored.
     */
    public static String BP_TITLE = "title";
    public static String BP_DESCRIPTION = "description";
    public static String DC_PROPERTY_KEY = "key";
    public static String DC_PROPERTY_VALUE = "value";
    /**
     * Both entry names are compared case-insensitively against the full zip entry path, with
     * backslashes treated as slashes. An entry inside a folder, such as conf/application.xml,
     * therefore does not match.
     */
    public static String DEPLOYMENT_CONFIG_XML_FILE = "deployment-config.xml";
    public static String APPLICATION_XML_FILE = "application.xml";

    /**
     * Can be null when the form was submitted without a file; formSubmit checks for that before
     * reading anything.
     */
    public abstract IUploadFile getUploadFile();

    /**
     * Only set on the invalid-bundle path of formSubmit; a successful upload leaves it unchanged.
     */
    public abstract File getServerFile();
    public abstract void setServerFile(File file);

    /**
     * Uses the default locale's number format, so grouping and decimal separators follow the
     * server's locale.
     */
    public Format getNumberFormat() {
        return NumberFormat.getNumberInstance();
    }

    @InjectPage("PublishBundle")
    public abstract PublishBundle getPublishBundlePage();

    /**
     * Returning null keeps this page on screen with any error messages added. Only a bundle that
     * parses completely leads to the PublishBundle page.
     */
    public IPage formSubmit(IRequestCycle cycle)
    {
        if (getUploadFile() == null)
        {
            String msg = getMessages().getMessage("invalid-file");
            addErrorMessage(msg);
            return null;
        }

        InputStream fis = getUploadFile().getStream();
        FileOutputStream fos = null;
        ByteArrayOutputStream bos = null;

        try
        {
            // The file is written to a new file of its own in the temporary folder, whose name ends
            // in the last path part of the client's name, so no file already there is replaced.
            File serverFile = File.createTempFile("bundle", "-" + localFileName(this.getUploadFile().getFileName()));
            fos = new FileOutputStream(serverFile);
            // Keeps a second, in-memory copy so the zip can be parsed without reading the file
            // back from disk.
            bos = new ByteArrayOutputStream();    // use to get the entire bundle contents.

            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at end of stream, so each chunk, including a short final one, goes
            // to both outputs in the same order.
            while ((length = fis.read(buffer)) >= 0)
            {
                // write to disk
                fos.write(buffer, 0, length);
                // append to the bos
                bos.write(buffer, 0, length);
            }

            // Closing here makes sure the file is fully written before parsing starts. The finally
            // block below closes the same streams a second time.
            fis.close();
            fos.close();
            bos.close();


            try
            {
                // The whole bundle is held in memory. Its size is limited by heap space, and the
                // same array is passed on to PublishBundle.
                byte[] bundleBytes = bos.toByteArray();
                ApplicationDescriptor ad = parseBundle(bundleBytes);
                PublishBundle page = getPublishBundlePage();
                page.activate(ad, bundleBytes);
                return page;
            }
            catch (InvalidApplicationBundleException e)
            {
                // Records where the rejected upload was saved.
                setServerFile(serverFile);
                String msg =
                    getMessages().format("invalid-bundle", this.getUploadFile()
                        .getFileName());
                _logger.warn(msg, e);
                addErrorMessage(msg);
                return null;
            }

        }
        catch (IOException ioe)
        {
            // The trace is printed and an error message is added. Control reaches the final
            // return null, so the page is shown again.
            ioe.printStackTrace();
            addErrorMessage(getMessages().getMessage("invalid-file"));
        }
        finally
        {
            // Runs on every exit path, including the early returns inside the inner try.
            if (fis != null)
                try
                {
                    fis.close();
                }
                catch (IOException ioe)
                {}
            if (fos != null)
                try
                {
                    fos.close();
                }
                catch (IOException ioe)
                {}
            if (bos != null)
                try
                {
                    bos.close();
                }
                catch (IOException ioe)
                {}
        }

        // Reached only after an IOException; every other path returned earlier.
        return null;
    }

    /**
     * Get the last path component of the given file name, so the name of
     * the file it is saved in names no other folder.
     *
     * @param fileName name of the uploaded file
     * @return the file name without any directory part
     */
    private static String localFileName(String fileName)
    {
        if (fileName == null)
        {
            return "";
        }
        int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        String name = fileName.substring(sep + 1);
        // A bare "." or ".." would name a directory rather than a file, so an empty name is
        // returned instead.
        if (".".equals(name) || "..".equals(name))
        {
            return "";
        }
        return name;
    }

    //Parse the bundle to extract the appropriate info
    private ApplicationDescriptor parseBundle(byte[] bundle) throws InvalidApplicationBundleException
    {

        // First get the application config content
        byte[] appConfigBytes = getEntryContent(bundle, APPLICATION_XML_FILE);

        // The bundle is rejected before deployment-config.xml is looked at. Each call to
        // getEntryContent scans the zip again from its first entry.
        if (appConfigBytes == null)
        {
            throw new InvalidApplicationBundleException("Invalid Browser push bundle: application.xml file not present.");
        }

        // Next get the deployment config content
        byte[] deploymentConfigBytes = getEntryContent(bundle, DEPLOYMENT_CONFIG_XML_FILE);

        if (deploymentConfigBytes == null)
        {
            throw new InvalidApplicationBundleException("Invalid Browser push bundle: deployment-config.xml file not present.");
        }

        ByteArrayInputStream appConfigIS = new ByteArrayInputStream(appConfigBytes);
        ByteArrayInputStream deploymentConfigIS = new ByteArrayInputStream(deploymentConfigBytes);

        // Filled in stages: the application config first, then the deployment config, then the
        // fixed values below. Each parse step can throw and abandon the descriptor partway.
        ApplicationDescriptor ad = new ApplicationDescriptor();

        // Parse application config
        parseApplicationConfig(ad, appConfigIS);
        // Parse properties from deployment config
        parseDeploymentConfig(ad, deploymentConfigIS);
        // Set other fields based on the parsed config info.
        ad.setAppType("Browser Push");
        // The MIME type, locale list ["en"] and minimum versions are fixed here and do not depend
        // on anything in the bundle.
        ad.setType("application/java-archive");
        ArrayList<String> locale = new ArrayList<String>();
        locale.add("en");
        ad.setLocales(locale);
        ad.setMinRuntimeVersion("4.0.0");
        ad.setMinServerVersion("5.0.0");

        // These streams wrap byte arrays, so closing them releases nothing; any IOException is
        // ignored.
        try
        {
            appConfigIS.close();
            deploymentConfigIS.close();
        }
        catch (IOException io)
        {
            // do nothing
        }

        return ad;
    }

    /**
     * Reads only the attributes of the root element. An attribute whose local name is uri or
     * version fills the matching descriptor field, whatever its prefix. Child elements are not
     * examined.
     */
    private void parseApplicationConfig(ApplicationDescriptor ad, InputStream configStream) throws InvalidApplicationBundleException
    {
        Document configDoc = null;
        //Get a DocumentBuilderFactory
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness makes getLocalName return the attribute name without its prefix.
        // Without it, getLocalName can return null and the matches below would fail.
        docBuilderFactory.setNamespaceAware(true);

        try
        {
            // Do not resolve external entities or DTDs from uploaded files
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docBuilderFactory.setExpandEntityReferences(false);
            //Get DocumentBuilder
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            // parse
            configDoc = docBuilder.parse(configStream);
            configDoc.normalize();

            NamedNodeMap attMap = configDoc.getDocumentElement().getAttributes();
            // If uri or version appears more than once under different prefixes, the last one in
            // the attribute map wins.
            for (int i = 0; i< attMap.getLength(); i++)
            {
                if ("uri".equals(attMap.item(i).getLocalName()))
                {
                    ad.setAppURI(attMap.item(i).getNodeValue());
                }
                else if ("version".equals(attMap.item(i).getLocalName()))
                {
                    ad.setAppVersion(attMap.item(i).getNodeValue());
                }
            }

            // A value that is only whitespace counts as missing. For example, uri="  " trims to ""
            // and the bundle is rejected.
            if (ad.getAppURI() == null || "".equals(ad.getAppURI().trim()))
            {
                throw new InvalidApplicationBundleException("Invalid Browser push bundle: uri cannot be null.");
            }
            if (ad.getAppVersion() == null || "".equals(ad.getAppVersion().trim()))
            {
                throw new InvalidApplicationBundleException("Invalid Browser push bundle: version cannot be null.");
            }

        }
        catch (SAXException sxe)
        {
            // Reports the wrapped cause when the SAX exception carries one, so the message names
            // the underlying error.
            Exception x = sxe;
            if (sxe.getException() != null)
                x = sxe.getException();
            throw new InvalidApplicationBundleException(x);
        }
        catch (ParserConfigurationException pce)
        {
            throw new InvalidApplicationBundleException(pce);
        }
        catch (IOException ioe)
        {
            throw new InvalidApplicationBundleException(ioe);
        }
    }

    /**
     * Parse the deployment-config.xml Property elements
     * @param ad
     * @param deploymentConfigStream
     * @throws InvalidApplicationBundleException
     */
    private void parseDeploymentConfig(ApplicationDescriptor ad, InputStream deploymentConfigStream) throws InvalidApplicationBundleException
    {
        // Unlike parseApplicationConfig, this method parses first and walks the tree only after
        // the try block. Only parse and configuration errors are wrapped here.
        Document pbDoc = null;

        //Get a DocumentBuilderFactory
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilderFactory.setNamespaceAware(true);

        try
        {
            // Do not resolve external entities or DTDs from uploaded files
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docBuilderFactory.setExpandEntityReferences(false);
            //Get DocumentBuilder
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            // parse
            pbDoc = docBuilder.parse(deploymentConfigStream);
        }
        catch (SAXException sxe)
        {
            Exception x = sxe;
            if (sxe.getException() != null)
                x = sxe.getException();
            throw new InvalidApplicationBundleException(x);
        }
        catch (ParserConfigurationException pce)
        {
            throw new InvalidApplicationBundleException(pce);
        }
        catch (IOException ioe)
        {
            throw new InvalidApplicationBundleException(ioe);
        }


        // docBuilder.parse either returns a document or throws, so this check always passes when
        // execution gets here.
        if (pbDoc != null)
        {
            pbDoc.normalize();

            Element delem = pbDoc.getDocumentElement();

            // Get all the Ports
            NodeList portList = delem.getChildNodes();

            for (int i = 0; i < portList.getLength(); i++)
            {
                Node port = portList.item(i);

                // Node type 1 is the DOM ELEMENT_NODE constant. Whitespace text, comments and
                // other non-element children of the root are skipped.
                if (port.getNodeType() == Node.ELEMENT_NODE)
                {
                    // Should always be a Port element
                    if (!port.getLocalName().equals(DC_PORT))
                    {
                        throw new InvalidApplicationBundleException("Invalid Browser push bundler: Deployment Config Parsing error, Missing Port element.");
                    }

                    // Get all the properties within the port.
                    NodeList propertyList = port.getChildNodes();
                    for (int j = 0; j < propertyList.getLength(); j++)
                    {
                        Node property = propertyList.item(j);

                        if (property.getNodeType() == Node.ELEMENT_NODE)
                        {
                            // Inside each port, every element child must have the local name
                            // property. Property elements from all ports are handled in document
                            // order.
                            if (!property.getLocalName().equals(DC_PROPERTY))
                            {
                                throw new InvalidApplicationBundleException("Invalid Browser push bundler: Deployment Config Parsing error, Missing Property element.");
                            }

                            // Get the property key & value
                            NamedNodeMap propertyAttrs = property.getAttributes();
                            Node propertyAttKey = propertyAttrs.getNamedItem(DC_PROPERTY_KEY);
                            if (propertyAttKey == null)
                            {
                                throw new InvalidApplicationBundleException("Invalid Browser push bundler: Deployment Config Parsing error, Missing Property key.");
                            }
                            String propertyKey = propertyAttKey.getNodeValue();

                            // Only title and description are read, in any letter case. If a key
                            // repeats, the later value overwrites the earlier one, including
                            // across ports.
                            if (propertyKey.equalsIgnoreCase(BP_TITLE))  // title
                            {
                                Node propertyAttVal = propertyAttrs.getNamedItem(DC_PROPERTY_VALUE);
                                if (propertyAttVal == null)
                                {
                                    throw new InvalidApplicationBundleException("Invalid Browser push bundler: Deployment Config Parsing error, Missing Property value.");
                                }
                                String propertyValue = propertyAttVal.getNodeValue();
                                ad.setAppName(propertyValue);
                            }
                            else if (propertyKey.equalsIgnoreCase(BP_DESCRIPTION))  // description
                            {
                                Node propertyAttVal = propertyAttrs.getNamedItem(DC_PROPERTY_VALUE);
                                if (propertyAttVal == null)
                                {
                                    throw new InvalidApplicationBundleException("Invalid Browser push bundler: Deployment Config Parsing error, Missing Property value.");
                                }
                                String propertyValue = propertyAttVal.getNodeValue();
                                ad.setAppDescription(propertyValue);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Get an entry with a given name from the provided zipfile byte array.
     *
     * @param from      this is a byte[] containing a zip file
     * @param entryName name of the entry to get content from.
     * @return byte[] containing bytes of the entry's contents
     */
    private byte[] getEntryContent(byte[] from, String entryName) throws InvalidApplicationBundleException
    {
        // Returns null when either argument is null or no entry matches. The caller treats null as
        // a missing entry.
        byte[] entryContent = null;
        try
        {
            if ((from != null) && (entryName != null))
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(from);
                ZipInputStream zis = new ZipInputStream(bais);
                String normalizedName = entryName.replace('\\', '/');
                // The loop stops at the first matching entry because entryContent is no longer
                // null. Later duplicates with the same name are never read.
                for (ZipEntry entry = zis.getNextEntry(); (entry != null) && (entryContent == null); entry = zis.getNextEntry())
                {
                    String name = getEntryName(entry);
                    String normalizedJarName = name.replace('\\', '/');
                    // For example, an entry named "\\application.xml" becomes "application.xml" in
                    // getEntryName and matches APPLICATION_XML_FILE. An entry named
                    // "/application.xml" keeps its slash and does not match.
                    if (normalizedJarName.equalsIgnoreCase(normalizedName))
                    {
                        entryContent = getEntryContent(zis);
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Corrupt or truncated zip data is reported as an invalid bundle rather than an I/O
            // failure.
            throw new InvalidApplicationBundleException(e);
        }

        return entryContent;
    }

    /**
     * Get the entry name of the provided zip entry
     *
     * @param entry ZipEntry whose name is returned
     * @return String containing entry name
     */
    private String getEntryName(ZipEntry entry)
    {
        // A null name becomes "", which never equals the names searched for. Only a single leading
        // backslash is removed.
        String entryName = entry.getName();
        if (entryName == null)
        {
            entryName = "";
        }
        else if (entryName.startsWith("\\") && (entryName.length() > 0))
        {
            entryName = entryName.substring(1);
        }

        return entryName;
    }

    /**
     * Get the contents of the entry that <tt>from</tt> is positioned at from
     * the current position to the next zip entry/end of input, whichever comes
     * first.
     *
     * @param from ZipInputStream containing entry to retrieve from
     * @return byte[] containing bytes of the entry's contents
     */
    private byte[] getEntryContent(ZipInputStream from) throws IOException
    {
        // Reads from the current entry only. ZipInputStream returns -1 at the end of that entry,
        // so the bytes of the next entry are never included.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        for (int bytesRead = from.read(buffer); bytesRead != -1; bytesRead = from.read(buffer))
        {
            baos.write(buffer, 0, bytesRead);
        }

        return baos.toByteArray();
    }


}
