/*
 * Reads the shipped config folder into ConfigManager and then initializes ErrorManager.
 * ConfigManager comes first because the config names the message bundle that ErrorManager loads.
 * The test then goes through each public field of ErrorCode and checks that the message for that
 * code is not "<Error code not defined>". The cast at each field expects every public field of
 * ErrorCode to be an ErrorCode.
 */
package net.rim.wica.ag.base.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.lang.reflect.Field;

import net.rim.wica.ag.base.config.ConfigManager;

import org.junit.Test;

/**
 * The shipped config folder names the ErrorManager bundle, and the bundle holds a message for
 * every ErrorCode.
 */
public class ErrorManagerConfigTest {

    @Test
    public void everyErrorCodeHasAMessage() throws Exception {
        System.setProperty("SERVER_CONFIG_DIR", new File("src/main/config").getAbsolutePath());
        ConfigManager.getInstance().init();
        ErrorManager.getInstance().init();

        assertEquals("Server started", ErrorManager.getInstance().getError(ErrorCode.SERVER_STARTED));
        for (Field field : ErrorCode.class.getFields()) {
            ErrorCode code = (ErrorCode) field.get(null);
            assertNotEquals(code.getCode(), "<Error code not defined>", ErrorManager.getInstance().getError(code));
        }
    }
}
