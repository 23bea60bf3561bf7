package net.rim.wica.ag.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A dateTime value read from text is written back as the same text.
 */
public class SerializationUtilTest
{
    @Test
    public void dateTimeKeepsItsMonth() throws Exception
    {
        String text = "2020-01-15T10:30:00.000Z";
        Object value = SerializationUtil.deserialize(text, "dateTime", null);
        assertEquals(text, SerializationUtil.getValueAsString(value, "dateTime", null));
    }
}
