package net.rim.wica.ag.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test
{
    @Test
    public void encodesAndDecodes()
    {
        byte[] data = { 0, -1, 1, 127, -128, 42, 7 };
        assertEquals("AP8Bf4AqBw==", Base64.encode(data));
        assertArrayEquals(data, Base64.decode("AP8Bf4AqBw=="));
        // Line breaks in stored text are skipped.
        assertArrayEquals(data, Base64.decode("AP8B\r\nf4AqBw=="));
    }
}
