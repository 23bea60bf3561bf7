/*
 * Covers two behaviours. First, a jar built in memory holds two entries whose names both end in
 * "types.xsd", and ParserUtil.getFile must return the one named exactly that. Second, small
 * mapping documents are parsed namespace-aware and passed to AnnotationParser.load, which must
 * read the first child of a component and of a subscription.
 */
package net.rim.wica.ag.services.application.parser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * A file the parser reads from an application bundle, such as a schema a WSDL imports, is the one
 * asked for, and every child of a mapping file's elements is read.
 */
public class ParserUtilTest
{
    @Test
    public void importedFileIsNotTakenFromAnotherWhoseNameEndsLikeIt() throws Exception
    {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(jar)) {
            // The decoy entry is written first, so a lookup that matched on the name's ending
            // would reach it before mappings/types.xsd.
            zip.putNextEntry(new ZipEntry("mappings/commontypes.xsd"));
            zip.write("common".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("mappings/types.xsd"));
            zip.write("types".getBytes(StandardCharsets.UTF_8));
        }
        // The name asked for has no folder, yet the expected match is the entry under mappings/.
        try (InputStream in = ParserUtil.getFile(jar.toByteArray(), "types.xsd")) {
            // The 16-byte buffer exceeds the 5-byte content, and the assertion assumes a single
            // read returns all of it.
            byte[] read = new byte[16];
            assertEquals("types", new String(read, 0, in.read(read), StandardCharsets.UTF_8));
        }
    }

    private static Annotation load(String children) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets the map: prefixed elements and attributes resolve to urn:map.
        factory.setNamespaceAware(true);
        String xml = "<map:wiclet xmlns:map=\"urn:map\" xmlns:tns=\"urn:a\">" + children + "</map:wiclet>";
        return new AnnotationParser("a", "1.0").load(factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement(), null, null);
    }

    @Test
    public void firstFieldOfCompactComponentIsMapped() throws Exception
    {
        // The field is the component's first and only child, so the lookup entry under "value"
        // exists only if that child was read.
        Annotation ann = load("<map:component map:mapName=\"tns:Row\" map:mapType=\"complexType\" map:name=\"Row\">"
                + "<map:field map:mapName=\"value\" map:mapType=\"element\" map:name=\"value\"/></map:component>");
        assertEquals("value", ann.getComponentByWicaName("Row").getMapLookup().get("value"));
    }

    @Test
    public void firstChildOfCompactSubscriptionIsRead() throws Exception
    {
        // The parser turns &gt; into '>', hence the expected "price > 1".
        Annotation ann = load("<map:subscription><map:filter map:expression=\"price &gt; 1\"/></map:subscription>");
        assertEquals("price > 1", ((Subscription) ann.getSubscriptions().next()).getFilterExp());
    }
}
