/*
 * Counts JDBC failures reported by the proxies and by connection retrieval and, once too many
 * happen within a time window, shuts the server down on a background timer thread. init must run
 * before any failure is registered, since it creates the rate meter. Only SQLException causes are
 * counted, and after the threshold trips the detected flag stays set and later failures are
 * ignored.
 */
package net.rim.wica.ag.base.jdbc;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

import net.rim.wica.ag.ProcessMgr;
import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.ratemeter.ContinuousLinkedListEventRateMeter;
import net.rim.wica.ag.base.ratemeter.DiscreteEventRateMeter;
import net.rim.wica.ag.base.ratemeter.EventRateMeter;

/**
 * This class retrieves SQL-specific configuration parameters, keeps a track of JDBC failures and terminates the server process
 * when too many occur.
 */

public class JdbcFailureManager
{

  private static final int DFLT_MAX_DB_FAILURES = 25;

  private static final long DFLT_MAX_DB_FAILURES_TIME_INTERVAL = 10 * 60 * 1000; // 10 minutes.

  private static final String MAX_DB_FAILURES = "max_db_failures";
  
  private static final String MAX_DB_FAILURES_TIME_PERIOD = "max_db_failures_time_period";

  private static final long MAX_TIME_INTERVAL_FOR_CONTINUOUS_METER = 30 * 60 * 1000; // 30 minutes.
  
  private static final int METER_BUCKET_COUNT = 30;
  
  private static JdbcFailureManager _instance = null; 
  
  private int _maxDBFailures;
  
  private long _maxDBFailuresTimePeriod;

  private EventRateMeter _meter;

  private boolean _jdbcFailureDetected;
  
  /**
   * Created lazily under the class lock; the instance has no meter until init is called.
   */
  public static synchronized JdbcFailureManager getInstance()
  {
    if ( _instance == null )
    {
      _instance = new JdbcFailureManager();
    }
    
    return _instance;
  }
  
  private JdbcFailureManager()
  {
    
  }
  
  public void init()
  {
    _jdbcFailureDetected = false;
    
    // Both settings are read under JdbcManager's name rather than this class, bounded from 0 to
    // the type's maximum.
    Class cls = net.rim.wica.ag.base.jdbc.JdbcManager.class;
    _maxDBFailures = ConfigManagerUtil.getPropertyAsInt( cls,
                                                         MAX_DB_FAILURES,
                                                         DFLT_MAX_DB_FAILURES, 
                                                         0, 
                                                         Integer.MAX_VALUE );
    
    _maxDBFailuresTimePeriod = ConfigManagerUtil.getPropertyAsLong( cls,
                                                                    MAX_DB_FAILURES_TIME_PERIOD, 
                                                                    DFLT_MAX_DB_FAILURES_TIME_INTERVAL, 
                                                                    0L, 
                                                                    Long.MAX_VALUE );

    // Windows longer than 30 minutes use a bucketed meter with 30 buckets; the default 10-minute
    // window gets the continuous meter.
    if ( _maxDBFailuresTimePeriod > MAX_TIME_INTERVAL_FOR_CONTINUOUS_METER )
    {
      _meter = new DiscreteEventRateMeter( _maxDBFailuresTimePeriod,
                                           METER_BUCKET_COUNT ); 
    }
    else
    {
      _meter = new ContinuousLinkedListEventRateMeter( _maxDBFailuresTimePeriod );
    }
    
    _meter.reset();    
  }
  
  private synchronized void registerJDBCFailure()
  {
    if (!_jdbcFailureDetected)
    {
      _meter.registerEvent();

      // With the defaults, this fires when the meter reports more than 25 failures over the
      // 10-minute window. Resetting the meter and setting the flag inside the lock keeps a second
      // thread from scheduling another shutdown.
      if ( _meter.readEventRate() > _maxDBFailures )
      {
        _meter.reset();
        _jdbcFailureDetected = true;
        Timer shutdownTimer = new Timer( "JDBC Failure Shutdown Timer" );
        // Termination runs on the timer's own thread with no delay, so the failing JDBC call
        // returns here instead of blocking on the shutdown.
        shutdownTimer.schedule( new ShutdownTask( shutdownTimer ), 0 );
      }
    }
  }

  /**
   * Returns true if a JDBC Failure has been detected.
   */
  
  public synchronized boolean jdbcFailureDetected()
  {
    return _jdbcFailureDetected;
  }
  
  public void registerConnectionRetrievalFailure( Throwable t )
  {
    if (t instanceof SQLException)
    {
      registerJDBCFailure();
    }
  }

  public void registerConnectionFailure(Throwable t)
  {
    if (t instanceof SQLException)
    {
      registerJDBCFailure();
    }
  }

  public void registerPreparedStatementFailure( Throwable t )
  {
    if (t instanceof SQLException)
    {
      registerJDBCFailure();
    }
  }
  
  public void registerResultSetFailure(Throwable t)
  {
    if (t instanceof SQLException)
    {
      registerJDBCFailure();
    }
  }

  private class ShutdownTask extends TimerTask
  {
    private Timer _shutdownTimer;

    private ShutdownTask(Timer shutdownTimer)
    {
      _shutdownTimer = shutdownTimer;
    }
    
    public void run()
    {
      try
      {
        // Cancelling first ends the one-shot timer's thread; any exception from termination is
        // swallowed because nothing waits on this task.
        _shutdownTimer.cancel();        
        ProcessMgr.getInstance().terminateServerProcess( ServerMgr.ServerShutdownReason.DB_ERROR );
      }
      catch(Exception e)
      {
      }
    }
  }
}
