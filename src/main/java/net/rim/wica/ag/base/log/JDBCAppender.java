/*
 * Buffers log4j events in memory and writes them in batches into a LOG table, using connections
 * taken from JdbcManager. append queues an event only once JdbcManager is initialized. A
 * ClockDaemon thread runs AppenderTask every DELAY milliseconds, and addLogEvent also schedules an
 * immediate run once FLUSH_THRESHOLD events are waiting. Each run moves the whole queue out under
 * its lock, then inserts the events as one JDBC batch outside the lock, so appending threads never
 * wait on the database. The daemon field is static and is shut down when the last open instance
 * closes.
 */
package net.rim.wica.ag.base.log;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedList;

import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 Send log messages to a database
 JDBCappender uses AppenderSkeleton, a utility class
 implementing the Appender interface. This class handles
 features like {@link org.apache.log4j.Appender#setThreshold Threshold},
 {@link org.apache.log4j.Appender#setErrorHandler ErrorHandler}, 
 {@link org.apache.log4j.Appender#setName Name} and {@link 
 org.apache.log4j.Appender#setLayout Layout}.
 */
public class JDBCAppender
    extends AppenderSkeleton
    implements Appender
{
    /**
    <p>Set the buffer size.
    @param newBufferSize the new buffer size
    */
    public void setBufferSize(int newBufferSize)
    {
        _bufferSize  = newBufferSize;
    }
    /**
    Get the LogStatement.
    */
    protected String getLogStatement(LoggingEvent event)
    { return(getLayout().format(event));
    }
    /**
    Writes out the queued events and stops this instance's periodic
    flush; the shared daemon is shut down when the last instance closes.
    */
    public void close()
    { if (closed)
          return;
      closed = true;
      flushEventQueue();
      ClockDaemon.cancel(_periodicTask);
      synchronized (JDBCAppender.class)
      {
          if (--_openCount == 0)
              _daemon.shutDown();
      }
    }
    @Override
    public void finalize()
    {
      // Delegates to close, so collecting an instance stops its own periodic flush, and the
      // static daemon is shut down once no instance remains open.
      close();
    }
    /**
    This appender requires a layout.
    */
    public boolean requiresLayout()
    { return(true);
    }
    /**
    Load the JDBC driver class.
    @param drivername the fully-qualified class name of the driver
    */
    public void setDriver(String drivername)
    {  try
       {
           // Loading the class runs its static initializer, which is where a JDBC driver registers
           // itself with DriverManager.
           Class.forName(drivername);
       }
       catch (Exception e)
      {
         // Failures go to the log4j error handler instead of being thrown, so a bad driver name
         // does not stop appender configuration.
         errorHandler.error( "Failed to load driver", e, 0);
      }
    }
    private boolean JDBCMgrInitialized()
    { return JdbcManager.getInstance().isInitialized();
    }
    /**
     * The same stateless Runnable type is used for the periodic flush and for threshold-triggered
     * flushes.
     */
    private class AppenderTask
        implements Runnable
    {
        public AppenderTask()
        {}
        public void run()
        { flushEventQueue();
        }
    }// end class AppenderTask 
    //
    private void flushEventQueue()
    {
        LinkedList eventList = null;
        // Copy and clear happen in one critical section shared with addLogEvent, so every event
        // lands in exactly one batch and none slip in between the copy and the clear.
        synchronized(_logQueue)
        {
            if(_logQueue.size() > 0)
            {
                eventList = (LinkedList)_logQueue.clone();
                _logQueue.clear();
            }    
        }
        // eventList stays null when the queue was empty, so surplus scheduled runs return without
        // touching the database.
        if(eventList != null)
        { execute(eventList);
        }      
    }
    private void addLogEvent(LoggingEvent event)
    {
        synchronized(_logQueue)
        {
            // Events are added at the tail and bound head first in execute, so rows are inserted
            // in arrival order.
            _logQueue.addLast(event);
            // At 20 waiting events a zero-delay task is queued on the daemon. Each further append
            // while 20 or more are waiting queues another task, and runs that find the queue empty
            // do nothing.
            if(_logQueue.size() >= FLUSH_THRESHOLD)
            {
                _daemon.executeAfterDelay(0, new AppenderTask());
            }
        }      
    }
    public void append(LoggingEvent event)
    {
        // Events logged before JdbcManager reports itself initialized are discarded, not kept for
        // later.
        if (JDBCMgrInitialized())
        {
            addLogEvent(event);
        }
    }
    private void execute(LinkedList eventList)
    {
        if (eventList.size() < 1)
            return;

        Connection con                 = null;
        PreparedStatement stmt = null;

        try
        {
            con = getConnection();
            // One connection and one prepared statement serve the whole batch; parameters 1 to 4
            // map to LOG_LEVEL, LOG_DATE, CLASS_NAME and MESSAGE in that order.
            stmt = con.prepareStatement(_preparedStatmentString);
            while (eventList.size() > 0)
            {
                // A SQLException while binding is rethrown to the outer catch, which abandons the
                // batch. Any other exception drops only the current event, and the loop moves on.
                try
                {
                    LoggingEvent event = (LoggingEvent)eventList.removeFirst();

                    stmt.setString(1, event.getLevel().toString());
                    // timeStamp holds milliseconds since the epoch, which is the unit the
                    // Timestamp constructor takes.
                    stmt.setTimestamp(2, new Timestamp(event.timeStamp));
                    stmt.setString(3, event.getLoggerName());
                    StringBuffer message = new StringBuffer(event.getRenderedMessage());
                    String[] stackTrace = event.getThrowableStrRep();                    
                    // With stack traces enabled, each string line of the throwable is appended on
                    // its own line. Otherwise only the exception message is appended, or its
                    // toString when the message is null.
                    if (AGLog.isStackTraceEnabled())
                    {
                        if(stackTrace != null && stackTrace.length > 0)
                        {
                            for(int i=0;i<stackTrace.length;i++)
                            {    
                                message.append("\n");
                                message.append(stackTrace[i]);
                            }    
                        }
                    }
                    else
                    {
                        ThrowableInformation exInfo = event.getThrowableInformation();                            
                        if (exInfo != null)
                        {
                            Throwable ex = exInfo.getThrowable(); 
                            if (ex != null) 
                            {
                                if (ex.getMessage() != null) 
                                {
                                    message.append(" Exception: ");
                                    message.append(ex.getMessage());
                                }
                                else 
                                {
                                    message.append(" Exception cause: ");
                                    message.append(ex.toString());
                                }
                            }
                        }    
                    }                            
                    // Truncate if the string is longer than MAX_MESSAGE_LENGTH chars:
                    if(message.length() > MAX_MESSAGE_LENGTH) 
                    {
                        // Example: a 900-character message plus 300 characters of trace gives
                        // 1200, cut to the first 1024, so the end of the trace is lost.
                        message.setLength(MAX_MESSAGE_LENGTH);
                    }

                    stmt.setString(4, message.toString());
                    stmt.addBatch();
                }
                catch(SQLException sqle) { throw sqle; }
                catch (Exception ex)  {; } // skip events that cannot be prepared
            }//end while

            // The events were already removed from the queue, so when this batch fails it is
            // reported but not retried.
            stmt.executeBatch();
        }
        catch (Exception e)
        {
            // If the server is not running, ignore the error.
            if (ServerMgr.getInstance().getState() == ServerMgr.State.DESTROYED) {
                // Once the server state is DESTROYED, failures are dropped without a report; the
                // finally block still releases the statement and connection.
                return;
            } 

            errorHandler.error( "Failed to log event into DB", e, 1);
        }
        finally
        {
            // The statement is closed before the connection that created it. Either may be null
            // here if getConnection or prepareStatement threw.
            JdbcManager.closeStatement(stmt);
            closeConnection(con);
        }
    }
    private Connection 
        getConnection()
        throws AGException
    {
        return JdbcManager.getInstance().getConnection();
    }
    protected void 
          closeConnection(Connection connection)
    {
        JdbcManager.closeConnection(connection);
    }
    /**
     * The column order here fixes the parameter indexes bound in execute.
     */
    final static String        _preparedStatmentString
                                            = "INSERT INTO LOG (LOG_LEVEL,LOG_DATE,CLASS_NAME,MESSAGE) VALUES (?,?,?,?)";
    final static int           MAX_MESSAGE_LENGTH =   1024;	
    /**
     * Period of the background flush in milliseconds, the unit ClockDaemon.executePeriodically
     * takes.
     */
    final static long          DELAY      = 15000;
    protected static ClockDaemon _daemon       = new ClockDaemon();
    private static int         _openCount = 0;
    private Object             _periodicTask;
    /**
     * Guarded by synchronizing on the list itself in both addLogEvent and flushEventQueue.
     */
    protected LinkedList       _logQueue;
    protected int              _bufferSize = 512;
    // Number of queued events that triggers an immediate flush to the database
    static final int FLUSH_THRESHOLD =  20;
    public JDBCAppender()
    {
        _logQueue  = new LinkedList();
        AppenderTask task =  new AppenderTask();
        // startNow is false, so the first periodic flush comes DELAY milliseconds after
        // construction. Each new instance adds its own periodic task to the shared daemon.
        synchronized (JDBCAppender.class)
        {
            _openCount++;
            _periodicTask = _daemon.executePeriodically(DELAY, task, false);
        }
    }
} // end class
