/*
 * A log4j RollingFileAppender that builds each file name from LoggingParameters, or from the
 * configured name, plus an optional date and a four-digit sequence number. Files can go into a
 * per-day folder under the log root, and files older than a set number of days are deleted.
 * subAppend runs the midnight roll check on the caller's thread and then queues the event. A
 * single static EventConsumer thread takes events and writes them through logEvent into the
 * parent's subAppend. The first instance creates the shared queue, consumer and daily timer, and
 * the last close() tears them down. setFile computes the name, and the first setFile call also
 * finds the starting sequence number from files already on disk.
 */
package net.rim.wica.ag.base.log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.log4j.Category;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

public class BESDailyOrSizeRollingFileAppender extends RollingFileAppender
{
    /**
     * Defaults that apply until the setters run. Each setter may replace the configured value
     * through a findBES* helper.
     */
    private String _logRoot = ".\\"; // Default logging location
    private boolean _dailyFolder = true; // Default create log folder each day
    private boolean _dailyFile = true; // Default add date to each log file
    private long _maxDailyFileAge = 0; // Default number of days to keep log files
    /**
     * When true, startup continues one past the highest existing file number instead of reusing
     * that number.
     */
    private boolean _autoRollover = false; // Default true=always startup with new log file
    private Level _netRimWicaAgLevel = Level.DEBUG;

    /**
     * Set by subAppend's day-change check and cleared by createLogNumber, which then restarts
     * numbering at 0001.
     */
    private boolean _midnightTriggered = false;
    /**
     * Sequence number of the current file. It is seeded from disk at startup and moved on by each
     * rename.
     */
    private int _currentIndex = 0;
    /**
     * File-name prefix. Purging deletes only files whose names start with it.
     */
    private String _initialFileName = "";
    /**
     * True until the first findBESFile call completes; it selects the startup-only steps there and
     * in createLogNumber.
     */
    private boolean _startup = true;
    private static LoggingParameters loggingParam = LoggingParameters.getInstance();
    private GregorianCalendar calendar = new GregorianCalendar();
    /**
     * Millisecond time of the next local midnight after last; subAppend and rollOver compare the
     * clock against it.
     */
    private long nextCheck;
    private Date last;

    /**
     * These statics are shared by every instance. Each queued event goes with the instance that
     * queued it, and the consumer writes it through that instance's logEvent.
     */
    private static BlockingQueue<QueuedEvent> _eventQ;
    private static boolean _inited = false;
    private static EventConsumer _consumer;
    private static Timer _dailyRollingTimer;
    private static final AtomicInteger _instanceCount = new AtomicInteger(0);

    public BESDailyOrSizeRollingFileAppender()
    {
        super();
        init();
    }

    public BESDailyOrSizeRollingFileAppender(Layout layout, String filename, boolean append)
            throws IOException
    {
        super(layout, filename, append);
        init();
    }

    public BESDailyOrSizeRollingFileAppender(Layout layout, String filename) throws IOException
    {
        super(layout, filename);
        init();
    }

    private void init()
    {
        _instanceCount.incrementAndGet();
        // Only the first construction, or the first after close() has cleared the statics, builds
        // the queue, consumer and timer.
        if (!_inited)
        {
            // create event queue
            _eventQ = new LinkedBlockingQueue<QueuedEvent>();

            // start event consumer
            _consumer = new EventConsumer(_eventQ);
            _consumer.start();
            
            // Daily rolling timer. 
            GregorianCalendar calendar = new GregorianCalendar();
            // The first run is set for 00:03 tomorrow, local time, a few minutes after the
            // midnight the day-change check uses.
            calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
            calendar.set(GregorianCalendar.MINUTE, 3);
            calendar.set(GregorianCalendar.SECOND, 0);
            calendar.set(GregorianCalendar.MILLISECOND, 0);
            calendar.add(GregorianCalendar.DAY_OF_MONTH, 1); // Set start time to sometime tomorrow. 
            
            Date time = calendar.getTime();
            
            // A daemon timer, so it does not keep the JVM alive. It repeats every 3600*24*1000 =
            // 86,400,000 ms, which is once a day.
            _dailyRollingTimer = new Timer("Daily Log Rolling Timer", true);
            _dailyRollingTimer.schedule(new DailyRollingTask(), time, 3600*24*1000);
            
            _inited = true;
        }
    }

    public String getLogRoot()
    {
        return _logRoot;
    }

    public boolean getDailyFileFolder()
    {
        return _dailyFolder;
    }

    public boolean getDailyFile()
    {
        return _dailyFile;
    }

    public long getMaxDailyFileAge()
    {
        return _maxDailyFileAge;
    }

    public boolean getAutoRollover()
    {
        return _autoRollover;
    }

    /**
     * Runs on the logging caller's thread. Once the clock passes nextCheck with daily files on, it
     * advances last and nextCheck to the following midnight and flags the new day. It then reopens
     * under a new dated name numbered 0001, and purges old files, all before the event is queued.
     */
    public void subAppend(LoggingEvent event)
    {
        if (_dailyFile)
        {
            long currentTime = System.currentTimeMillis();
            if (currentTime >= nextCheck)
            {
                last.setTime(currentTime);
                nextCheck = this.getNextCheckMillis(last);
                _midnightTriggered = true;
                this.rollOver();
                this.purgeOldLogs(last);
            }
        }

        // closed is the parent's flag; after close() events are dropped instead of queued.
        if (!this.closed)
        {
            try
            {
                // The queue is an unbounded LinkedBlockingQueue, so put does not wait for space.
                // An interrupt prints a notice, queues the event anyway and keeps the interrupt
                // status.
                _eventQ.put(new QueuedEvent(this, event));
            }
            catch (InterruptedException e)
            {
                System.out.println("Interrupted!");
                _eventQ.offer(new QueuedEvent(this, event));
                Thread.currentThread().interrupt();
            }
        }
    }

    public void setLogRoot(String logRoot)
    {
        _logRoot = findBESLogRoot(logRoot);
    }

    public void setDailyFolder(boolean dailyFolder)
    {
        _dailyFolder = findBESDailyFolder(dailyFolder);
    }

    public void setDailyFile(boolean dailyFile)
    {
        _dailyFile = findBESDailyFile(dailyFile);
    }

    public void setMaxDailyFileAge(long maxDailyFileAge)
    {
        _maxDailyFileAge = findBESMaxFileAgeDaily(maxDailyFileAge);
    }

    public void setAutoRollover(boolean autoRollover)
    {
        _autoRollover = findBESAutoRollover(autoRollover);
    }

    /**
     * Every open goes through findBESFile, including reopens from rollOver. There, fileName is the
     * full path set by the previous call; it only feeds the discovery-name check, because
     * _initialFileName supplies the prefix after startup.
     */
    public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException
    {
        String besFileName = findBESFile(fileName);
        super.setFile(besFileName, append, bufferedIO, bufferSize);
    }

    public void setMaxFileSize(String value)
    {
        String besFileSize = findBESMaxFileSize(value);
        super.setMaxFileSize(besFileSize);
    }
    
    /**
     * append is false, so each reopen starts a new file. findBESFile advances the number, so after
     * ..._0001.txt comes ..._0002.txt. This is called by subAppend at midnight and by the parent's
     * size check when maxFileSize is exceeded.
     */
    public void rollOver()
    {
        try
        {
            this.closeFile(); // keep this
            this.setFile(fileName, false, bufferedIO, bufferSize);
        }
        catch (IOException e)
        {
            LogLog.warn("setFile(" + fileName + ", false) call failed.", e);
        }
        // With daily files off, subAppend never checks for midnight, so the first rollover after
        // midnight is what triggers purging.
        if (!_dailyFile)
        {
            long currentTime = System.currentTimeMillis();
            if (currentTime >= nextCheck)
            {
                last.setTime(currentTime);
                nextCheck = this.getNextCheckMillis(last);
                this.purgeOldLogs(last);
            }
        }

    }
    // //////////////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////////////
    // Helper functions to retrieve settings from LoggingParameters
    // //////////////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////////////
    private String findBESLogRoot(String logRoot)
    {
        // The findBES* helpers share one rule: the configured value is replaced only when os.name
        // contains "Windows" and general parameters exist. Each helper prints the value it settles
        // on.
        String registryLogRoot = logRoot;
        String osName = System.getProperty("os.name");
        if (osName != null && osName.indexOf("Windows") >= 0)
        {
            if (loggingParam.hasGeneralParameters())
            {
                registryLogRoot = loggingParam.getLogPath();
            }
        }

        System.out.println("LogRoot: " + registryLogRoot);

        return registryLogRoot;
    }

    private boolean findBESDailyFolder(boolean dailyFolder)
    {
        boolean registryDailyFolder = dailyFolder;
        String osName = System.getProperty("os.name");
        if (osName != null && osName.indexOf("Windows") >= 0)
        {
            if (loggingParam.hasGeneralParameters())
            {
                registryDailyFolder = loggingParam.getDailyFolder();
            }
        }

        System.out.println("LogDailyFolder: " + registryDailyFolder);

        return registryDailyFolder;
    }

    private boolean findBESDailyFile(boolean dailyFile)
    {
        boolean registryDailyFile = dailyFile;

        String osName = System.getProperty("os.name");
        if (osName != null && osName.indexOf("Windows") >= 0)
        {
            if (loggingParam.hasGeneralParameters())
            {
                registryDailyFile = loggingParam.getLogDaily();
            }
        }

        System.out.println("LogDailyFile: " + registryDailyFile);

        return registryDailyFile;
    }

    private long findBESMaxFileAgeDaily(long maxFileAgeDaily)
    {
        long registryMaxFileAgeDaily = maxFileAgeDaily;
        String osName = System.getProperty("os.name");
        if (osName != null && osName.indexOf("Windows") >= 0)
        {
            if (loggingParam.hasGeneralParameters())
            {
                registryMaxFileAgeDaily = loggingParam.getLogMaxDailyAge();
            }
        }

        System.out.println("LogMaxDailyFileAge: " + registryMaxFileAgeDaily);

        return registryMaxFileAgeDaily;
    }

    private boolean findBESAutoRollover(boolean autoRollover)
    {
        boolean registryAutoRollover = autoRollover;
        String osName = System.getProperty("os.name");
        if (osName != null && osName.indexOf("Windows") >= 0)
        {
            if (loggingParam.hasGeneralParameters())
            {
                registryAutoRollover = loggingParam.getLogAutoroll();
            }
        }

        System.out.println("LogAutoRollover: " + registryAutoRollover);

        return registryAutoRollover;
    }

    /**
     * Builds names of the form prefix_<yyyyMMdd>_NNNN.txt, with the date part only when _dailyFile
     * is set. The prefix is either prefix+server+"_"+component+"_01_" from LoggingParameters, or
     * the initial name plus "_". Reading the date also refreshes last.
     */
    private String findBESFile(String baseFileName)
    {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        last = new Date();
        String date = sf.format(last);

        if (_startup)
        {
            // At startup nextCheck is set to the coming midnight, so the first roll comes at the
            // next day change.
            nextCheck = this.getNextCheckMillis(last);
            _initialFileName = baseFileName;
            File f = new File(_logRoot);
            try
            {
                // This resolves a relative root such as the default ".\\" to an absolute one. If
                // it fails, the original string is kept.
                _logRoot = f.getCanonicalPath();

            }
            catch (IOException ex)
            {
                 
            }

        }

        StringBuffer sb = new StringBuffer(255);

        if (loggingParam.hasGeneralParameters())
        {
            sb.append(loggingParam.getPrefix());
            sb.append(loggingParam.getServerName());
            sb.append("_");
            // Discovery logs get the component name with a -DISCOVERY suffix
            if (baseFileName.indexOf("mds-discovery") == -1 &&
            	baseFileName.indexOf("MDS-DISCOVERY") == -1 && 
            	baseFileName.indexOf(loggingParam.getComponent()+"-DISCOVERY") == -1 ) {
	        		// The component gets a -DISCOVERY suffix when the base name already contains
	        		// mds-discovery, MDS-DISCOVERY or the component followed by -DISCOVERY. Other
	        		// casings do not match.
	        		sb.append(loggingParam.getComponent());
            } else {
            		
	            sb.append(loggingParam.getComponent()+"-DISCOVERY");
            }
            sb.append("_");
            sb.append("01");
            sb.append("_");
            // In this branch the prefix used for purging is regenerated on every call, not fixed
            // at startup.
            _initialFileName = sb.toString();
        }
        else
        {
            sb.append(_initialFileName);
            sb.append("_");
        }

        if (_dailyFile)
        {
            sb.append(date);
            sb.append("_");
        }

        // The name built so far is the prefix that findInitialLogNumber matches against existing
        // files.
        sb.append(createLogNumber(sb.toString()));
        sb.append(".txt");

        if (_startup)
        {
            // The root is created only once. Later daily folders use mkdir below, which needs this
            // root to exist.
            File dir = new File(_logRoot);
            dir.mkdirs();
        }

        String fullPathFileName;
        if (_dailyFolder)
        {
            // The folder uses the same yyyyMMdd date as the file name.
            String filePath = _logRoot + File.separator + date;
            File dir = new File(filePath);
            dir.mkdir();
            fullPathFileName = filePath + File.separator + sb.toString();
        }
        else
        {
            fullPathFileName = _logRoot + File.separator + sb.toString();
        }

        if (_startup)
        {
            System.out.println("LogFile: " + fullPathFileName);
            _startup = false;
            // Old files are purged once at startup, against the current time.
            this.purgeOldLogs(new Date()); // Need this here for startup
        }

        return fullPathFileName;
    }

    private String findBESMaxFileSize(String value)
    {
        // Note that this value has to be expressed in KB, MB or GB, e.g. 100KB, this function will
        // convert the value from Bytes to KB
        String registryFileSize = value;
        String osName = System.getProperty("os.name");
        if (osName != null && osName.indexOf("Windows") >= 0)
        {
            if (loggingParam.hasGeneralParameters())
            {
                // The division truncates. For example, 1,500,000 bytes gives 1464KB.
                int sizeInKB = loggingParam.getLogSize() / 1024;
                registryFileSize = Long.toString(sizeInKB) + "KB";
            }
        }

        System.out.println("LogMaxFileSize: " + registryFileSize);

        return registryFileSize;
    }

    /**
     * Looks in today's folder, or in the root, for names starting with the prefix, and keeps them
     * sorted by binary insertion, skipping duplicates. It parses the four characters after the
     * last underscore of the last name. For example, ..._0003.txt and ..._0012.txt give 12, since
     * zero padding makes text order match numeric order. Matching names must have four digits
     * there. The result is 0 when nothing matches or the folder is absent.
     */
    private int findInitialLogNumber(String partialFileName)
    {
        int logNumber = 0;
        String filePath = "";
        if (_dailyFolder)
        {
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
            String date = sf.format(new Date());
            filePath = _logRoot + File.separator + date;
        }
        else
        {
            filePath = _logRoot;
        }

        File folder = new File(filePath);

        if (folder.isDirectory())
        {
            File list[] = folder.listFiles();
            int len = list.length;
            List sortedList = new LinkedList();

            // Get a sorted list of files matching the partial file name
            for (int i = 0; i < len; i++)
            {
                String fileName = list[i].getName();
                if (fileName.startsWith(partialFileName))
                {
                    int index = Collections.binarySearch(sortedList, fileName);
                    if (index < 0)
                    {
                        sortedList.add(-index - 1, fileName);
                    }
                }
            }

            // Startup Scenario - take the number of the last file name in sorted order
            if (sortedList.size() > 0)
            {
                String name = (String) sortedList.get(sortedList.size() - 1);
                int k = name.lastIndexOf('_') + 1;
                logNumber = new Integer(name.substring(k, k + 4)).intValue();
            }
        } // End of "if(folder.isDirectory())"

        return logNumber;
    }

    private String createLogNumber(String partialFileName)
    {
        // At startup the highest existing number is reused, or advanced by one when auto-rollover
        // is on: existing 0004 gives 0005 with it and 0004 without. A result of 0 becomes 1.
        if (_startup)
        {
            _currentIndex = this.findInitialLogNumber(partialFileName);
            if (_autoRollover)
            {
                _currentIndex++;
            }
            if (0 == _currentIndex)// If no old log files
            {
                _currentIndex = 1;
            }
        }
        else
        {
            // After startup, a new day restarts at 0001; every other reopen, including size rolls,
            // adds one.
            if (_dailyFile)
            {
                if (_midnightTriggered)
                {
                    _currentIndex = 1;
                    _midnightTriggered = false;
                }
                else
                {
                    _currentIndex++;
                }
            }
            else
            {
                _currentIndex++;
            }
        }

        return intToString(_currentIndex);
    }

    /**
     * This function purges/deletes the files in the specified folder that begin with
     * _initialFileName and have the last modified date older than theOldest.
     * 
     * @param folder
     *            - The folder to process and purge old logs in.
     * @param theOldest
     *            - The cut off date to purge logs older than.
     */
    private void purgeFiles(File folder, long theOldest)
    {
        // Only files, or empty directories, directly in the folder whose names start with the
        // prefix and whose last-modified time is before the cutoff are deleted.
        File list[] = folder.listFiles();
        int len = list.length;

        // for each file in list
        for (int i = 0; i < len; i++)
        {
            File file = list[i];
            String fileName = file.getName();

            // if the file starts with _initialFileName
            if (fileName.startsWith(_initialFileName))
            {
                // get the last modified, if it is older than theOldest
                if (file.lastModified() < theOldest)
                {
                    // delete the file
                    file.delete();
                }
            }
        } // End of for loop
    } // End of purgeFiles(File folder, long theOldest)

    /**
     * This function purges/deletes the log files that are older than _maxDailyFileAge given the
     * specified date. Nothing is purged when _maxDailyFileAge is not positive.
     * 
     * @param date
     */
    private void purgeOldLogs(Date date)
    {
        // Zero or a negative age turns purging off entirely.
        if (_maxDailyFileAge <= 0)
        {
            return;
        }

        // Calculate the oldest date
        long theOldest = date.getTime() - (_maxDailyFileAge * 24 * 60 * 60 * 1000);

        File folder = new File(_logRoot);
        File list[] = folder.listFiles();
        int len = list.length;

        // for each file in list
        for (int i = 0; i < len; i++)
        {
            File file = list[i];
            // if _dailyFolder is true
            if (_dailyFolder && file.isDirectory())
            {
                purgeFiles(file, theOldest);

                // After files are purged recheck if empty and then delete folder
                File theDir = new File(file.toString());
                File[] fileArray = theDir.listFiles();
                if (0 == fileArray.length)
                {
                    // The directory is empty. delete it
                    file.delete();
                }
            }
            else
            {
                String fileName = file.getName();
                // if the file starts with _initialFileName
                if (fileName.startsWith(_initialFileName))
                {
                    // get the last modified, if it is older than theOldest
                    if (file.lastModified() < theOldest)
                    {
                        // delete the file
                        file.delete();
                    }
                } // End of if fileName starts with _initialFileName
            } // End of else !_dailyFolder
        } // End of for loop
    }

    /**
     * Left-pads to four digits, for example 7 becomes "0007". Numbers of five or more digits, such
     * as 12345, pass through unchanged.
     */
    private String intToString(int logNumber)
    {
        String strLogNumber = Integer.toString(logNumber);

        switch (strLogNumber.length())
        {
        case 1:
            strLogNumber = "000" + strLogNumber;
            break;
        case 2:
            strLogNumber = "00" + strLogNumber;
            break;
        case 3:
            strLogNumber = "0" + strLogNumber;
            break;
        default:
            // Do not do anything here
            break;
        }
        return strLogNumber;
    }

    /**
     * This function calculates the date for the next log roll over to check for, which is the
     * following midnight.
     * 
     * @param now
     * @return a long representing the date of the next polling check
     */
    private long getNextCheckMillis(Date now)
    {
        // Reuses the instance calendar to move to local midnight and then forward one day, for
        // example any time today becomes 00:00 tomorrow.
        calendar.setTime(now);
        calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
        calendar.set(GregorianCalendar.MINUTE, 0);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);

        calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);

        return calendar.getTimeInMillis();
    }

    /**
     * Runs on the consumer thread. closed is checked again because close() may have run after the
     * event was queued. The parent's subAppend does the write and the size-based rollover check.
     */
    private synchronized void logEvent(LoggingEvent event)
    {
        if (event != null && !this.closed)
        {
            super.subAppend(event);
        }
    }

    /**
     * Only the last open instance tears down the shared machinery. The consumer is told to stop
     * and woken, and writes what is still queued; the parent then closes, and the statics are
     * cleared so the next construction builds a fresh queue, thread and timer.
     */
    public void close()
    {
        if (this.closed || _instanceCount.decrementAndGet() > 0)
        {
            super.close();
            return;
        }

        if (_consumer != null)
        {
            LoggingEvent stopEvent = new LoggingEvent("Logger", Category
                    .getInstance(this.getClass()), Priority.DEBUG, "Stop", null);
            _consumer._stopEvent = stopEvent;
            _consumer.stopNow();
            // This event only wakes the consumer blocked in take(). It is never written; events
            // queued before it are still written first.
            _eventQ.add(new QueuedEvent(this, stopEvent));

            try
            {
                _consumer.join();
            }
            catch (InterruptedException e)
            {
                // ignore
            }
        }

        super.close();

        if (_consumer != null)
        {
            _eventQ = null;
            _consumer = null;
            _inited = false;
            
        }
        
        if ( _dailyRollingTimer != null )
        {
            _dailyRollingTimer.cancel();
            _dailyRollingTimer = null;
        }
    }

    /**
     * close() also runs when the instance is collected, if it has not already run.
     */
    public void finalize()
    {
        this.close();
    }

    /**
     * An event on the queue, with the appender whose subAppend queued it.
     */
    static class QueuedEvent
    {
        private BESDailyOrSizeRollingFileAppender _appender;
        private LoggingEvent _event;

        public QueuedEvent(BESDailyOrSizeRollingFileAppender appender, LoggingEvent event)
        {
            _appender = appender;
            _event = event;
        }
    }

    /**
     * The single writer thread: it takes queued events in order and hands each to the logEvent of
     * the appender that queued it.
     */
    static class EventConsumer extends Thread
    {
        private BlockingQueue<QueuedEvent> _q;
        private AtomicBoolean _stopNow;
        private volatile LoggingEvent _stopEvent;

        public EventConsumer(BlockingQueue<QueuedEvent> q)
        {
            _q = q;
            _stopNow = new AtomicBoolean(false);
        }

        public void stopNow()
        {
            _stopNow.set(true);
        }

        public void run()
        {
            try
            {
                while (true)
                {
                    QueuedEvent e = _q.take();
                    // The stop flag is read only after take returns, and the consumer stops at
                    // the stop event, after writing the events queued before it.
                    if (_stopNow.get() && e._event == _stopEvent)
                    {
                        break;
                    }
                    e._appender.logEvent(e._event);
                }
            }
            catch (InterruptedException ex)
            {
                System.out.println("INTERRUPTED");
            }
        }
    }
    
    /**
     * Once a day it writes one info line, raising the level to INFO just for that call and then
     * putting the previous level back.
     */
    class DailyRollingTask extends TimerTask
    {

        private Log _logger = null;

        @Override
        public void run()
        {
            // The logger is looked up on the first run and reused afterwards.
            if ( _logger == null )
                _logger = LogFactory.getLog(LogFactory.class);
            int currentLevel = AGLog.getLevel();
            // getLevel returns the stored int, so this restores exactly what was set before, for
            // example 4 (DEBUG) back after the temporary 3.
            AGLog.setLevel(AGLog.LEVEL_INFO);
            _logger.info("Log is active.");
            AGLog.setLevel(currentLevel);
        }
    }
}
