package net.rim.wica.ag.base.util;

import static org.junit.Assert.assertEquals;

import net.rim.wica.ag.console.services.DirectoryService;

import org.junit.Test;

/**
 * The application type codes stored in APPLICATION.TYPE and the names the discovery registry
 * stores and searches by turn into each other.
 */
public class ConstantsTest
{
    @Test
    public void applicationTypeRoundTrip()
    {
        int[] codes = { Constants.APPLICATION_TYPE_RE, Constants.APPLICATION_TYPE_PUSHMARK };
        for (int code : codes) {
            assertEquals(code, Constants.getApplicationTypeCode(Constants.getApplicationType(code)));
        }
        assertEquals(Constants.APPLICATION_TYPE_PUSHMARK, Constants.getApplicationTypeCode(DirectoryService.APPLICATION_TYPE_PUSHMARK));
        // No type, or the console's "All", leaves a search unfiltered.
        assertEquals(-1, Constants.getApplicationTypeCode(null));
        assertEquals(-1, Constants.getApplicationTypeCode(DirectoryService.APPLICATION_TYPE_ALL));
    }
}
