package net.rim.wica.compatibility.versionranges;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A bundle's minimum server version is checked against the range from 0.0.0 to the server's own
 * version in version order.
 */
public class WicletVersionRangeTest
{
    @Test
    public void versionsAreComparedPartByPart()
    {
        WicletVersionRange range = new WicletVersionRange("0.0.0", "5.0.0");
        assertTrue(range.isInRange("4.10.0"));
        assertTrue(range.isInRange("4.1"));
        assertFalse(range.isInRange("6.0"));
    }
}
