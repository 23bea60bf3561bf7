package net.rim.wica.ag.services.application.parser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * A file the parser reads from an application bundle, such as a schema a WSDL imports, is the one
 * asked for.
 */
public class ParserUtilTest
{
    @Test
    public void importedFileIsNotTakenFromAnotherWhoseNameEndsLikeIt() throws Exception
    {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(jar)) {
            zip.putNextEntry(new ZipEntry("mappings/commontypes.xsd"));
            zip.write("common".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("mappings/types.xsd"));
            zip.write("types".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = ParserUtil.getFile(jar.toByteArray(), "types.xsd")) {
            byte[] read = new byte[16];
            assertEquals("types", new String(read, 0, in.read(read), StandardCharsets.UTF_8));
        }
    }
}
