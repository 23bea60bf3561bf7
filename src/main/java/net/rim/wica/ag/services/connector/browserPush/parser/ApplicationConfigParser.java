/*
 * Pulls application.xml out of a wiclet jar and answers questions about it. The constructor does
 * all the work up front: it opens the jar as a Bundle, reads that entry, parses it into a
 * namespace-aware DOM and normalizes it. Any failure raises ApplicationConfigParserException, so a
 * parser that was built always holds a document. The getters then only read: type and content type
 * come from the first direct child element of the root with that local name, and URI and version
 * come from the root's attributes. Each getter returns null when its item is missing.
 */
package net.rim.wica.ag.services.connector.browserPush.parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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
 * This application config parser will be used to parse the application.xml
 * file to extract the URI, version, type and content type properties.
 */
public class ApplicationConfigParser
{
    private static final String NO_APP_CONFIG_FOUND = "No application.xml file found in the bundle";
    private static final String NO_DOC_CREATED = "Couldn't create XML Document object from application.xml file";
    /**
     * Set once in the constructor and never null after it returns; the getters only read it.
     */
    private  Document _appConfigDocument;

    /**
     * Construct a ApplicationConfigParser from wiclet jar file. It will obtain
     * the application.xml from the bundle and construct an XML document
     * representing the configuration file.
     * @param wicletJarBytes byte array of the wiclet jar file
     * @throws ApplicationConfigParserException thrown if an exception occurs while
     * parsing the application config.
     */
    public ApplicationConfigParser(byte[] wicletJarBytes) 
        throws ApplicationConfigParserException
    {
        // Obtain the contents of the application.xml file from the bundle
        byte [] config = null;
        try
        {
            Bundle bndl = new Bundle(wicletJarBytes);
            config = bndl.getBundleEntry("application.xml");
        }
        catch (BundleException bex)
        {
            // Only the BundleException's cause is wrapped, not the BundleException itself.
            throw new ApplicationConfigParserException(bex.getCause());
        }
        // A null entry is rejected here, so the parser is never built without configuration text.
        if (null == config)
        {
            throw new ApplicationConfigParserException(
                new IllegalArgumentException(NO_APP_CONFIG_FOUND));
        }
        InputStream configStream = new ByteArrayInputStream(config);
        _appConfigDocument = parseApplicationConfig(configStream);
        if (_appConfigDocument == null)
        {
            throw new ApplicationConfigParserException(
                new IllegalArgumentException(NO_DOC_CREATED));
        }
        // Merges adjacent text nodes, so each run of text is seen as one node by the scans below.
        _appConfigDocument.normalize();
    }

    /**
     * Get application type
     * @return The application type
     */
    public String getApplicationType()
    {
        String value = null;
        Element rootElem = _appConfigDocument.getDocumentElement();

        NodeList childList = rootElem.getChildNodes();
        for (int i = 0; i < childList.getLength(); i++)
        {
            Node childNode = childList.item(i);
            // Only direct children of the root are checked, and the first ApplicationType element
            // wins. getTextContent joins all text beneath it, including that of nested elements,
            // with no trimming. Because the factory is namespace-aware, a prefixed element such as
            // x:ApplicationType also matches.
            if (childNode.getNodeType() == Node.ELEMENT_NODE
                && childNode.getLocalName().equals("ApplicationType"))
            {
                value = childNode.getTextContent();
                break;
            }
        }
        return value;
    }

    /**
     * Get application content type
     * @return The application content type for push messages
     */
    public String getApplicationContentType()
    {
        String value = null;
        Element rootElem = _appConfigDocument.getDocumentElement();

        NodeList childList = rootElem.getChildNodes();
        for (int i = 0; i < childList.getLength(); i++)
        {
            Node childNode = childList.item(i);
            // Same scan as getApplicationType, but for ContentType; gives null if no such direct
            // child exists.
            if (childNode.getNodeType() == Node.ELEMENT_NODE
                && childNode.getLocalName().equals("ContentType"))
            {
                value = childNode.getTextContent();
                break;
            }
        }
        return value;
    }

    /**
     * Get application URI
     * @return The application URI
     */
    public String getApplicationURI()
    {        
        String value = null;
        NamedNodeMap attMap = _appConfigDocument.getDocumentElement().getAttributes();
        for (int i = 0; i < attMap.getLength(); i++)
        {
            // Compares the local name, so a uri attribute with any prefix or namespace matches;
            // the first match found is returned.
            if ("uri".equals( attMap.item(i).getLocalName()))
            {
                value = attMap.item(i).getNodeValue();
                break;
            }
        }
        return value;
    }

    /**
     * Get application version
     * @return The application version
     */
    public String getApplicationVersion()
    {
        String value = null;
        NamedNodeMap attMap = _appConfigDocument.getDocumentElement().getAttributes();
        for (int i = 0; i < attMap.getLength(); i++)
        {
            // Same lookup as getApplicationURI, for the version attribute; null when it is absent.
            if ("version".equals( attMap.item(i).getLocalName()))
            {
                value = attMap.item(i).getNodeValue();
                break;
            }
        }
        return value;
    }

    /**
     * Generic method used to parse an application config stream
     */
    private Document parseApplicationConfig(InputStream configStream)
        throws ApplicationConfigParserException
    {
        Document configDoc = null;

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // The getters rely on this: without namespace awareness, getLocalName returns null for DOM
        // nodes.
        docBuilderFactory.setNamespaceAware(true);
        try
        {
            // Do not resolve external entities or DTDs from the bundle content
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // If the parser does not support one of the feature names above, setFeature throws
            // ParserConfigurationException, which is reported like any other parse failure.
            docBuilderFactory.setXIncludeAware(false);
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            configDoc = docBuilder.parse(configStream);
        }
        catch (SAXParseException spe)
        {
            // Caught before SAXException because it is a subclass. When it wraps an underlying
            // exception, that exception is reported in place of the SAX wrapper.
            Exception x = spe;
            if (spe.getException() != null)
            {
                x = spe.getException();
            }
            throw new ApplicationConfigParserException(x);
        }
        catch (SAXException sxe)
        {
            // Same unwrapping for SAX errors that are not parse errors.
            Exception x = sxe;
            if (sxe.getException() != null)
            {
                x = sxe.getException();
            }
            throw new ApplicationConfigParserException(x);
        }
        catch (ParserConfigurationException pce)
        {
            throw new ApplicationConfigParserException(pce);
        }
        catch (IOException ioe)
        {
            throw new ApplicationConfigParserException(ioe);
        }

        // return the parsed document
        return configDoc;
    }
}
