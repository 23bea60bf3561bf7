/*
 * Static helpers that find and read entries inside an application archive and build a
 * DeploymentConfig from its deployment-config.xml files. getFile and checkIfFileExists first try
 * to unwrap the bytes as a Bundle, fall back to the raw bytes, and then scan them as a zip,
 * comparing names with '/' separators. getDeploymentConfig takes the two deployment-config.xml
 * entries out of a Bundle and passes them to mergeDeploymentConfig. That method parses both with
 * one namespace-aware DOM builder and walks the bundle entry's port and global elements. For each
 * property, getDeploymentConfigProperties asks getValueFromDBDeploymentConfig for the matching
 * attribute in the second document, and the NOT_PRESENT sentinel makes it fall back to the first.
 */
package net.rim.wica.ag.services.application.parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.rim.wica.ag.services.application.DeploymentConfig;
import net.rim.wica.ag.services.application.DeploymentConfigGlobal;
import net.rim.wica.ag.services.application.DeploymentConfigPort;
import net.rim.wica.ag.services.application.DeploymentConfigProperty;
import net.rim.wica.ag.services.provisioning.Bundle;
import net.rim.wica.ag.services.provisioning.BundleException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Helper class that provides various static utility methods.
 */
public class ParserUtil
{

    /**
     * Strips decoration from a qualified name: the local part keeps only the text after its last
     * '>', then both the local part and the namespace are cut at their first '['. For example,
     * local part "a>b>items[0]" becomes "items" and namespace "urn:x[1]" becomes "urn:x". The name
     * is rebuilt with the two-argument QName constructor, so the original prefix is not carried
     * over.
     */
    public static QName cleanName(QName elName) {

        String localname = elName.getLocalPart();
        String namespace = elName.getNamespaceURI();

        // lastIndexOf is used, so with several '>' only the final segment survives; a trailing '>'
        // leaves an empty local part.
        int index = localname.lastIndexOf(">");
        if (index > -1)
            localname = localname.substring(index + 1);

        // This runs after the '>' cut, so "x>y[1]" first becomes "y[1]" and then "y".
        localname = cleanDims(localname);
        namespace = cleanDims(namespace);

        return new QName(namespace, localname);
    }

    /**
     * Returns the text before the first '[': "arr[2][3]" gives "arr" and "[0]" gives an empty
     * string. Text without '[' comes back as the same instance, and a null argument throws
     * NullPointerException at indexOf.
     */
    static String cleanDims(String inText) {

        String outText = inText;

        // cut at the first "["

        int index = inText.indexOf("[");
        if (index != -1)
            outText = inText.substring(0, index);

        return outText;
    }

    /**
     * Reads file from jar and returns it
     * 
     * @param wicletJarBytes -
     *            bytes of the jar file.
     * @param name -
     *            name of the file
     * @return input stream with the specified file, or null if it is not found
     */
    public static InputStream getFile(byte[] wicletJarBytes, String name) throws IOException {

        // If constructing the Bundle throws BundleException, the input bytes are scanned as a zip
        // exactly as given.
        Bundle bndl;
        byte[] wicletBytes = wicletJarBytes;
        try {
            bndl = new Bundle(wicletJarBytes);
            wicletBytes = bndl.getBundleBytes();
        }
        catch (BundleException ex) {
            // not a bundle, use the bytes as they are
        }
        ByteArrayInputStream fileInputStream = null;
        InputStream bais = new ByteArrayInputStream(wicletBytes);
        ZipInputStream wicletJar = new ZipInputStream(bais);

        // Backslashes are turned into '/' so the name compares with entry names, which are
        // normalised the same way below.
        String normalizedName = name.replace('\\', '/');
        int shortInd = normalizedName.lastIndexOf('/');
        String shortName = normalizedName;
        // shortName keeps the leading '/', so "res/img/logo.png" gives "/logo.png" and the third
        // test below matches that file name in any folder. A name without a folder, with its only
        // slash at index 0, or ending in '/' keeps the full name.
        if (shortInd > 0 && shortInd + 1 < normalizedName.length())
            shortName = normalizedName.substring(shortInd);

        // The loop returns at the first matching entry, so when several entries share the short
        // name, the earliest one in the archive wins.
        for (ZipEntry je = wicletJar.getNextEntry(); je != null; je = wicletJar.getNextEntry()) {
            if (je != null) {
                String normalizedJarName = je.getName().replace('\\', '/');
                // Three tests, in order: the exact path ignoring case, an entry ending in '/' plus
                // the full requested path (case-sensitive), or an entry ending in the short name
                // when that starts with '/' (case-sensitive).
                if (normalizedName.equalsIgnoreCase(normalizedJarName) || normalizedJarName.endsWith('/' + normalizedName) || (shortName.startsWith("/") && normalizedJarName.endsWith(shortName))) {
                    // The zip stream is positioned at this entry, so reading to the end of the
                    // entry yields exactly its bytes.
                    byte[] file = getCurrentZipEntry(wicletJar);
                    fileInputStream = new ByteArrayInputStream(file);
                    return fileInputStream;
                }
            }
        }

        // Reached only when no entry matched, so the result here is null.
        return fileInputStream;
    }

    /**
     * Reads current entry from the zip file
     * 
     * @param zipInputStream
     *            current zip file positioned at the required file entry
     * @return byte array containing the content of the current file
     */
    private static byte[] getCurrentZipEntry(ZipInputStream zipInputStream) throws IOException
    {

        // Copies from the current position to the end of the current entry. ZipInputStream.read
        // returns -1 at the end of the entry, not of the archive, so the caller could still move
        // on to the next entry.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];

        // Each call reads at most 1024 bytes; a shorter read is normal, and only -1 ends the loop.
        for (int bytesRead = zipInputStream.read(buffer); bytesRead != -1; bytesRead = zipInputStream.read(buffer)) {
            baos.write(buffer, 0, bytesRead);
        }
        baos.flush();
        return baos.toByteArray();
    }

    /**
     * Checks whether given file exists in the jar file specified by file bytes
     * 
     * @param wicletJarBytes
     *            - file bytes of the jar file
     * @param name -
     *            name of the file to check
     * @return boolean value indicating whether file exists in the jar
     */
    public static boolean checkIfFileExists(byte[] wicletJarBytes, String name) throws IOException
    {
        // Same fallback as getFile: a BundleException leaves the raw bytes to be read as a zip.
        Bundle bndl;
        byte[] wicletBytes = wicletJarBytes;
        try {
            bndl = new Bundle(wicletJarBytes);
            wicletBytes = bndl.getBundleBytes();
        }
        catch (BundleException ex) {
            // not a bundle, use the bytes as they are
        }

        InputStream bais = new ByteArrayInputStream(wicletBytes);
        ZipInputStream wicletJar = new ZipInputStream(bais);

        String normalizedName = name.replace('\\', '/');
        boolean found = false;

        // The condition also tests found, so scanning stops right after the first match without
        // reading further entries.
        for (ZipEntry je = wicletJar.getNextEntry(); je != null && !found; je = wicletJar.getNextEntry()) {
            if (je != null) {
                String normalizedJarName = je.getName().replace('\\', '/');
                // The suffix test puts '/' before the name and there is no short-name test. So
                // "config.xml" does not match an entry "deployment-config.xml", and "a/b.txt" does
                // not match "c/b.txt" as it would in getFile.
                if (normalizedName.equalsIgnoreCase(normalizedJarName) || normalizedJarName.endsWith('/' + normalizedName))
                    found = true;
            }
        }

        return found;
    }

    /**
     * Returns Deployment config object created from values in application bundle. It takes values from both
     * <code>deployment-config.xml</code> and <code>deployment-config.xml</code> from the package entry in the bundle.
     * 
     * @param bundleBytes
     *            - application bundle byte array.
     * 
     * @return an instance of Deployment config.
     * @throws DeploymentConfigLoadException
     *             - exception generated while extracting deployment config from application bundle.
     */
    public static DeploymentConfig getDeploymentConfig(byte[] bundleBytes) throws DeploymentConfigLoadException {
        // Unlike the file helpers, this method does not tolerate a BundleException: the bytes must
        // form a Bundle.
        Bundle bndl;
        InputStream isdb = null;
        InputStream ispb = null;
        try {
            bndl = new Bundle(bundleBytes);
            // db comes from the package entry and is optional. pb comes from the bundle entry and
            // is required; it becomes the base document, and db can supply values for its unlocked
            // properties.
            byte[] db = bndl.getPackageEntry("deployment-config.xml");
            byte[] pb = bndl.getBundleEntry("deployment-config.xml");
            // A missing bundle entry fails the whole load, while a missing package entry only
            // leaves isdb null, so no values are taken from it.
            if (pb == null)
                throw new DeploymentConfigLoadException(new Exception("No deployment-config.xml file in bundle"));

            ispb = new ByteArrayInputStream(pb);
            if (db != null)
                isdb = new ByteArrayInputStream(db);
        }
        catch (BundleException ex) {
            // Only the BundleException's cause is wrapped, not the exception itself.
            throw new DeploymentConfigLoadException(ex.getCause());
        }

        return mergeDeploymentConfig(ispb, isdb);
    }

    /*
     * Merges deployment config.xml from the bundle and db deployment config stored in AG server/DB for the given bundle.
     */
    static DeploymentConfig mergeDeploymentConfig(InputStream pb, InputStream db) throws DeploymentConfigLoadException {

        // pb is parsed as the base document and db may be null. Every parse, configuration or IO
        // failure is rethrown as DeploymentConfigLoadException, and the result is null only if
        // pbDoc stays null.
        Document pbDoc = null;
        Document dbDoc = null;
        DeploymentConfig deployConfig = null;

        // Parse XML file.
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed because every element and attribute test below uses
        // getLocalName, which a non-namespace-aware builder leaves null.
        docBuilderFactory.setNamespaceAware(true);

        // The features are set on the factory before newDocumentBuilder, because the builder takes
        // the factory's settings when it is created. A parser that does not support one of these
        // feature names raises ParserConfigurationException, which is handled below.
        try {
            // Do not resolve external entities or DTDs.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            // Use the document builder factory to get a document builder
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            // One builder parses both streams in turn, and a failure in either one aborts the
            // merge.
            pbDoc = docBuilder.parse(pb);
            if (db != null)
                dbDoc = docBuilder.parse(db);

        }
        catch (SAXParseException spe) {
            // SAXParseException is a subclass of SAXException, so it must be caught first. Both
            // handlers unwrap an embedded exception when there is one, so the reported cause is
            // the underlying failure.
            Exception x = spe;
            if (spe.getException() != null)
                x = spe.getException();

            throw new DeploymentConfigLoadException(x);
        }
        catch (SAXException sxe) {

            // Error generated during parsing.
            Exception x = sxe;
            if (sxe.getException() != null)
                x = sxe.getException();

            throw new DeploymentConfigLoadException(x);
        }
        catch (ParserConfigurationException pce) {

            // Parser with specified options can't be built.
            throw new DeploymentConfigLoadException(pce);
        }
        catch (IOException ioe) {
            // problem with IO
            throw new DeploymentConfigLoadException(ioe);
        }

        // normalize merges adjacent text nodes, giving each element's children a settled form
        // before the walk.
        if (pbDoc != null) {
            pbDoc.normalize();
            if (dbDoc != null)
                dbDoc.normalize();

            deployConfig = new DeploymentConfig();
            // Root attributes are matched by local name, so a namespace prefix on version, ideName
            // or ideVersion makes no difference; any other root attribute is skipped.
            NamedNodeMap attMap = pbDoc.getDocumentElement().getAttributes();
            for (int i = 0; i < attMap.getLength(); i++) {
                if ("version".equals(attMap.item(i).getLocalName()))
                    deployConfig.setVersion(attMap.item(i).getNodeValue());
                else if ("ideName".equals(attMap.item(i).getLocalName()))
                    deployConfig.setIdeName(attMap.item(i).getNodeValue());
                else if ("ideVersion".equals(attMap.item(i).getLocalName()))
                    deployConfig.setIdeVersion(attMap.item(i).getNodeValue());
            }

            // Only direct children of the root are examined, so port and global elements nested
            // deeper are not seen, and they are matched by local name whatever their namespace.
            Element delem = pbDoc.getDocumentElement();
            NodeList portlist = delem.getChildNodes();
            NodeList dbPortList = null;
            if (dbDoc != null)
                dbPortList = dbDoc.getDocumentElement().getChildNodes();

            for (int i = 0; i < portlist.getLength(); i++) {
                Node port = portlist.item(i);
                if (port.getNodeType() == Node.ELEMENT_NODE) {
                    if (port.getLocalName().equals("port")) {

                        DeploymentConfigPort deployPort = new DeploymentConfigPort();

                        NamedNodeMap portAttrs = port.getAttributes();
                        // The port name is the key used to find the same port in the second
                        // document, so it is passed to the property lookup below.
                        Node attr = portAttrs.getNamedItem("name");
                        String portName = attr.getNodeValue();
                        deployPort.setPortName(portName);

                        attr = portAttrs.getNamedItem("service");
                        if (attr != null)
                            deployPort.setPortService(attr.getNodeValue());

                        attr = portAttrs.getNamedItem("schema");
                        if (attr != null)
                            deployPort.setPortSchema(attr.getNodeValue());

                        attr = portAttrs.getNamedItem("operation");
                        if (attr != null)
                            deployPort.setPortOperation(attr.getNodeValue());

                        NodeList propertyList = port.getChildNodes();
                        // Each port's properties are resolved against the second document's root
                        // children under this port's name.
                        ArrayList<DeploymentConfigProperty> deployProp = getDeploymentConfigProperties(propertyList, dbPortList, portName);
                        deployPort.setPortPropertyList(deployProp);
                        deployConfig.addPort(deployPort);

                    }
                    else if (port.getLocalName().equals("global")) {

                        // Passing null as the port name makes the lookup search the second
                        // document's global elements instead of its ports.
                        DeploymentConfigGlobal deployGlobal = new DeploymentConfigGlobal();
                        NodeList propertyList = port.getChildNodes();
                        ArrayList<DeploymentConfigProperty> deployProp = getDeploymentConfigProperties(propertyList, dbPortList, null);
                        deployGlobal.setGlobalPropertyList(deployProp);
                        // Each global element replaces the previous one, so if there are several,
                        // only the last one is kept.
                        deployConfig.setDeploymentConfigGlobal(deployGlobal);

                    }
                }
            }
        }
        // Ports are added in document order.
        return deployConfig;
    }

    /*
     * Returns Arraylist of deployment config properties.
     * 
     * @param propertyList - List of Property elements from bundle's deployment-config.xml.
     * 
     * @param dbPortList - List of port elements from DB's deployment-config.xml
     * 
     * @param portName - name of tag ( port's property or Global's property)
     */
    private static ArrayList<DeploymentConfigProperty> getDeploymentConfigProperties(NodeList propertyList, NodeList dbPortList, String portName) {
        // Builds one DeploymentConfigProperty per direct property child, in document order; other
        // elements and text nodes are skipped. The key attribute identifies the same property in
        // the second document.
        ArrayList<DeploymentConfigProperty> propList = new ArrayList<>();
        for (int j = 0; j < propertyList.getLength(); j++) {
            Node property = propertyList.item(j);
            if (property.getNodeType() == Node.ELEMENT_NODE && property.getLocalName().equals("property")) {
                DeploymentConfigProperty deployProp = new DeploymentConfigProperty();
                NamedNodeMap propertyAttrs = property.getAttributes();
                Node propertyAtt = propertyAttrs.getNamedItem("key");
                String propertyKey = propertyAtt.getNodeValue();
                deployProp.setPropertyKey(propertyKey);

                // locked decides which document wins for the three attributes below.
                // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes"
                // counts as unlocked. Without the attribute, the property keeps the lock state
                // DeploymentConfigProperty starts with.
                propertyAtt = propertyAttrs.getNamedItem("locked");

                if (propertyAtt != null)
                    deployProp.setPropertyLocked(Boolean.parseBoolean(propertyAtt.getNodeValue()));

                // Set value.
                String attrValue = "";

                // If the property is unlocked, the second document's value wins, and the bundle's
                // value is used only when the lookup returns NOT_PRESENT. If it is locked, only
                // the bundle's value is used. Example: bundle value "a" and second-document value
                // "b" give "b" when unlocked and "a" when locked is "true"; with no value in
                // either document the setter is never called.
                if (!deployProp.isPropertyLocked()) {
                    // Get value fo VALUE attribute using db deployment config file.
                    attrValue = getValueFromDBDeploymentConfig(dbPortList, portName, propertyKey, "value");
                    if (!attrValue.equals(NOT_PRESENT))
                        deployProp.setPropertyValue(attrValue);
                    else {
                        // check bundle's config file.
                        propertyAtt = propertyAttrs.getNamedItem("value");
                        if (propertyAtt != null) {
                            deployProp.setPropertyValue(propertyAtt.getNodeValue());
                        }
                    }
                }
                else {
                    // get the value from bundle's deployment config.
                    propertyAtt = propertyAttrs.getNamedItem("value");
                    if (propertyAtt != null)
                        deployProp.setPropertyValue(propertyAtt.getNodeValue());
                }
                // Set encryption attribute.
                attrValue = "";
                // The same precedence applies to encrypted. Text from either document goes through
                // Boolean.parseBoolean, so anything other than "true", ignoring case, gives false.
                if (!deployProp.isPropertyLocked()) {
                    // Get value fo isEncrypted attribute using db deployment config file.
                    attrValue = getValueFromDBDeploymentConfig(dbPortList, portName, propertyKey, "encrypted");
                    if (!attrValue.equals(NOT_PRESENT))
                        deployProp.setPropertyEncrypted(Boolean.parseBoolean(attrValue));
                    else {
                        // Set value from packaged bundle deployment config.
                        propertyAtt = propertyAttrs.getNamedItem("encrypted");
                        if (propertyAtt != null) {
                            deployProp.setPropertyEncrypted(Boolean.parseBoolean(propertyAtt.getNodeValue()));
                        }
                    }
                }
                else {
                    // get the value from bundle's deployment config.
                    propertyAtt = propertyAttrs.getNamedItem("encrypted");
                    if (propertyAtt != null)
                        deployProp.setPropertyEncrypted(Boolean.parseBoolean(propertyAtt.getNodeValue()));
                }

                // Set EncryptionType attribute.
                attrValue = "";
                // The same precedence applies to encryptionType, which is copied as text.
                if (!deployProp.isPropertyLocked()) {
                    // Get value fo "encrptionType " attribute using db deployment config file.
                    attrValue = getValueFromDBDeploymentConfig(dbPortList, portName, propertyKey, "encryptionType");
                    if (!attrValue.equals(NOT_PRESENT))
                        deployProp.setPropertyEncryptionType(attrValue);
                    else {
                        // Get value from packaged bundle deployment config.
                        propertyAtt = propertyAttrs.getNamedItem("encryptionType");
                        if (propertyAtt != null) {
                            deployProp.setPropertyEncryptionType(propertyAtt.getNodeValue());
                        }
                    }
                }
                else {
                    // get the value from bundle's deployment config.
                    propertyAtt = propertyAttrs.getNamedItem("encryptionType");
                    if (propertyAtt != null)
                        deployProp.setPropertyEncryptionType(propertyAtt.getNodeValue());
                }
                propList.add(deployProp);
            }
        }

        return propList;

    }

    // helper NOT_PRESENT flag for testing the value.
    private static String NOT_PRESENT = "NOT_PRESENT";

    /*
     * Returns the value of the given attribute of a property from the DB deployment config, or NOT_PRESENT.
     * 
     * @param dbPortList - List of port elements from DB's deployment-config.xml
     * 
     * @param portName - name of the port, or null for the global properties
     * 
     * @param propertyKey - key of the property
     * 
     * @param propertyAttr - name of the attribute to read
     */
    private static String getValueFromDBDeploymentConfig(NodeList dbPortList, String portName, String propertyKey, String propertyAttr) {
        // NOT_PRESENT is compared with equals, so an attribute whose text is exactly "NOT_PRESENT"
        // looks absent to the caller. A null dbPortList, which means there is no second document,
        // returns the sentinel straight away.
        String value = NOT_PRESENT;
        if (dbPortList != null) {

            for (int i = 0; i < dbPortList.getLength(); i++) {
                Node port = dbPortList.item(i);
                if (port.getNodeType() == Node.ELEMENT_NODE) {
                    // find port.
                    if (portName != null && port.getLocalName().equals("port")) {

                        NamedNodeMap portAttrs = port.getAttributes();
                        Node attr = portAttrs.getNamedItem("name");
                        if (portName.equals(attr.getNodeValue())) // get the required port attribs
                        {
                            // Find the required property.
                            NodeList propertyList = port.getChildNodes();
                            for (int j = 0; j < propertyList.getLength(); j++) {
                                Node property = propertyList.item(j);
                                if (property.getNodeType() == Node.ELEMENT_NODE && property.getLocalName().equals("property")) {
                                    NamedNodeMap propertyAttrs = property.getAttributes();
                                    Node propertyAtt = propertyAttrs.getNamedItem("key");

                                    // A matching key without the requested attribute does not end
                                    // the search: later properties and later ports with the same
                                    // name are still checked, and the first one carrying the
                                    // attribute wins.
                                    if (propertyKey.equals(propertyAtt.getNodeValue())) {
                                        Node n = propertyAttrs.getNamedItem(propertyAttr);
                                        if (n != null) {
                                            value = n.getNodeValue();
                                            return value;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if (portName == null && port.getLocalName().equals("global")) {
                        // Every global element is searched in order, not only the first.
                        NodeList propertyList = port.getChildNodes();
                        for (int j = 0; j < propertyList.getLength(); j++) {
                            Node property = propertyList.item(j);
                            if (property.getNodeType() == Node.ELEMENT_NODE && property.getLocalName().equals("property")) {
                                NamedNodeMap propertyAttrs = property.getAttributes();
                                Node propertyAtt = propertyAttrs.getNamedItem("key");

                                if (propertyKey.equals(propertyAtt.getNodeValue())) {
                                    Node n = propertyAttrs.getNamedItem(propertyAttr);
                                    if (n != null) {
                                        value = n.getNodeValue();
                                        return value;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when no matching property carried the attribute, so the sentinel is returned.
        return value;
    }
}
