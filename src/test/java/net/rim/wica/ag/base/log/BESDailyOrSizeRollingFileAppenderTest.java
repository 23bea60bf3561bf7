/*
 * Sets up two BESDailyOrSizeRollingFileAppender instances, named "first" and "second", that write
 * to the same temporary folder with daily folders and daily files turned off. Each receives one
 * event, and the test waits until the second file has content. After both appenders are closed, it
 * checks that each file holds only its own message, with files named <name>_0001.txt.
 */
package net.rim.wica.ag.base.log;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two appenders of the class, each with a file of its own in one folder.
 */
public class BESDailyOrSizeRollingFileAppenderTest
{
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void eachAppenderWritesItsEventsToItsOwnFile() throws Exception
    {
        BESDailyOrSizeRollingFileAppender first = appender("first");
        BESDailyOrSizeRollingFileAppender second = appender("second");
        Logger logger = Logger.getLogger(getClass());
        first.doAppend(new LoggingEvent(null, logger, Level.INFO, "to the first", null));
        second.doAppend(new LoggingEvent(null, logger, Level.INFO, "to the second", null));
        // one thread writes the events in order; closing an appender drops what it has not written
        for (int i = 0; i < 100 && new File(_folder.getRoot(), "second_0001.txt").length() == 0; i++) {
            Thread.sleep(50);
        }
        first.close();
        second.close();
        assertEquals("to the first\n", read("first_0001.txt"));
        assertEquals("to the second\n", read("second_0001.txt"));
    }

    private BESDailyOrSizeRollingFileAppender appender(String name)
    {
        BESDailyOrSizeRollingFileAppender appender = new BESDailyOrSizeRollingFileAppender();
        // The "%m%n" layout writes just the message and a line end, which gives the exact file
        // contents asserted above.
        appender.setLayout(new PatternLayout("%m%n"));
        appender.setLogRoot(_folder.getRoot().getPath());
        appender.setDailyFolder(false);
        appender.setDailyFile(false);
        appender.setFile(name);
        // Settings take effect only through activateOptions, so it is called after every setter.
        appender.activateOptions();
        return appender;
    }

    private String read(String name) throws Exception
    {
        return new String(Files.readAllBytes(new File(_folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }
}
