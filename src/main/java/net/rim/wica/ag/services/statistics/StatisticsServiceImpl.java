/*
 * Collects in-process counters and, when configuration enables integration, reports them and
 * service lifecycle events to an external monitoring system. It does this through a native library
 * and a lazily obtained MDSSMC handle. handleStart reads the flag, loads the library, reads the
 * instance ID from the Windows registry and sends the startup event. It then starts a timer whose
 * task calls reportStatistics every interval. Each report method first goes through getMC, which
 * creates the shared handle on demand, and hands its final status to logReportingStatus. The
 * handle, timer, instance ID and integration flag are static and shared across instances, while
 * each instance owns its counter array.
 */
package net.rim.wica.ag.services.statistics;

import com.brarovia.bes.bms.client.common.OutInteger;
import com.brarovia.bes.bms.client.mdss.MDSSMC;
import com.brarovia.bes.bms.client.mdss.MonitoringContext;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.rim.mustang.messaging.MessagingSystemConfiguration;
import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.base.windows.registry.RegistryKey;
import net.rim.wica.ag.base.windows.registry.RegistryValue;
import net.rim.wica.ag.base.windows.registry.RootKey;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.ms.MessagingSystemServiceFactory;

import org.apache.commons.logging.Log;

public class StatisticsServiceImpl extends AbstractManagedService implements
		StatisticsService {
	private static final String SERVICE_NAME = "StatisticsService";

	private static final String BMS_DLL_NAME = "BMSI_JNI_MDSS";

	private static final String REGISTRY_KEY = "SOFTWARE\\Research In Motion\\BlackBerry MDS Services";

	private static final String SERVICE_INSTANCE_ID = "ServerInstanceID";
	
	private static final String MDSS_SERVICE_NAME = "BlackBerry MDS Integration Service";

	/**
	 * Instance ID passed to getMDSSMC; handleStart overwrites it with the registry value, or with
	 * -1 when that value cannot be read.
	 */
	private static int _reportID = 1;

	/**
	 * Shared monitoring handle. It is null until getMC obtains one, and null again after releaseMC
	 * or a fatal or major status from getMDSSMC.
	 */
	private static MDSSMC _mc = null;

	/**
	 * Status codes returned by the monitoring calls; the report methods compare against them, and
	 * logReportingStatus maps each one to a log entry.
	 */
	private static final int BMSI_StatusMinorError = 0x01;

	private static final int BMSI_StatusMajorError = 0x02;

	private static final int BMSI_StatusFatalError = 0x03;

	private static final int BMSI_StatusOK = 0x00;

	/**
	 * Not returned by the library; used locally for "nothing attempted" or "a call threw", and as
	 * getMC's fallback for unknown codes.
	 */
	private static final int BMSI_StatusException = -1;

	static final long MAX_SAMPLING = Long.MAX_VALUE;

	static final long MIN_SAMPLING = 5000L;
	
	static final long MIN_REPORT = 60000L;
	
	static final String REPORT_INTERVAL_PROPERTY = StatisticsServiceImpl.class.getName() + ".report_interval";
	
	static final String BMS_INTEGRATION_PROPERTY = StatisticsServiceImpl.class.getName() + ".bms_integrate";
	
	// Logger instance
	private static final Log _logger = LogFactory
			.getLog(StatisticsServiceImpl.class);
	
    protected StatCounter[] _statsCounters;

    /**
     * Report period in milliseconds; the default 10 * 60 * 1000 is 600000, which is ten minutes.
     */
    protected static long _reportInterval = 10 * 60 * 1000L;
    
    /**
     * Set once the native library has loaded, so a later restart does not call System.loadLibrary
     * again.
     */
    private static boolean _bmsDLLLoaded = false;
    
    /**
     * Master switch for reporting. It is cleared when config disables it, when the library fails
     * to load or when no instance ID is found.
     */
    private static boolean _bmsIntegrate = true;
    
	/**
	 * Non-null only while periodic reporting runs; handleStart creates a timer only when this is
	 * null, so a second start adds no second timer.
	 */
	private static Timer _reportTimer;
	
	
	/**
	 * Counters are built before any start, so the increment methods work even when reporting is
	 * disabled.
	 */
	StatisticsServiceImpl() {
        _statsCounters = createCounters();
	}

	
    /**
     * Start the service.  This method is idempotent.
	 *  
     * @throws net.rim.wica.ag.base.exception.AGException
     */
    protected void handleStart() throws AGException {
    	// The flag defaults to false, so without the property nothing is reported and no timer
    	// starts.
    	_bmsIntegrate = ConfigManagerUtil.getPropertyAsBoolean(
    			BMS_INTEGRATION_PROPERTY, false);
    	if (!_bmsIntegrate) {
    		LogMessage logMsg = LogUtil.createLogMessage(
    				ErrorCode.STATISTICS_SERVICE_NAME,
					ErrorCode.STATISTICS_NO_BMS_INTEGRATION);

			_logger.info(logMsg);
			return; // return directly.  No need to startup a timer.
    	}
    	
    	if (!_bmsDLLLoaded) {
			try {
				System.loadLibrary(BMS_DLL_NAME);
				_bmsDLLLoaded = true;
			} catch (Throwable e) {
				 LogMessage logMsg = LogUtil.createLogMessage(
							ErrorCode.STATISTICS_SERVICE_NAME,
							ErrorCode.STATISTICS_BMS_DLL_LOAD_ERROR);

					_logger.info(logMsg, e);
					// A load failure still continues to the registry read. Because the flag is now
					// false, reportStartup returns early and no timer is created.
					_bmsIntegrate = false;
			}
    	}
		
		// Must come before reportStartup, because getMC passes _reportID to getMDSSMC when it
		// creates the handle.
		_reportID = getServiceInstanceID();
		
		if (_reportID < 0) {
			_bmsIntegrate = false;
			return; // return directly.  No need to reportStartup().
		}
		
		reportStartup();
		
		// The property is looked up with a 600000 ms default and the MIN_SAMPLING and MAX_SAMPLING
		// bounds.
		_reportInterval = ConfigManagerUtil.getPropertyAsLong(REPORT_INTERVAL_PROPERTY, 
				10 * 60 * 1000L, MIN_SAMPLING, MAX_SAMPLING);
		
		// The flag is still false here when the library failed to load but the registry read
		// succeeded.
		if (_bmsIntegrate && (_reportTimer == null)) {
			_reportTimer = new Timer("BMS reporting timer");
	    	// The first report runs one interval after start and then once per interval, on the
	    	// timer's own thread.
	    	_reportTimer.schedule(new BMSReportTask(), _reportInterval, _reportInterval);
		}
    }

    
    /**
     * Stop the service.  This method is idempotent.
	 *  
     * @throws net.rim.wica.ag.base.exception.AGException
     */
    protected void handleStop() throws AGException {
    	// With integration off there is no timer or handle to clean up, so only the counters are
    	// reset.
    	if (_bmsIntegrate) {
    		synchronized (StatisticsServiceImpl.class) {
	    	if (_reportTimer != null) {
	    		// Cancelled before the shutdown event and release, so no further scheduled report
	    		// begins against the handle; nulling it lets a later start build a new timer.
	    		_reportTimer.cancel();
	    		_reportTimer = null;
	    	}
	    	reportShutdown();
	    	releaseMC();
    		}
    	}
    	// Counters are zeroed on every stop, so values don't carry over into the next start.
    	resetStatCounters(_statsCounters);
    }

    /**
     * Return the service name.
     *
     * Service name is used to fetch the correct service configuration from the
	 * config manager.
     *
     * @return Return the service name.
     */
    protected String getServiceName() {
		return SERVICE_NAME;
    }
    
    
	/**
	 * Interface: net.rim.wica.ag.services.statistics.StatisticsService
	 */

	/**
	 * Increment a static statistic counter by 1.
	 * 
	 * @param statType
	 */
	public void incrementCounter(int statType) {
        // statType indexes the array directly; a value outside 0 to length-1 throws
        // ArrayIndexOutOfBoundsException.
        _statsCounters[statType].incrementValue();
	}

	/**
	 * Increment a static statistic counter by a specified amount.
	 * 
	 * @param statType
	 * @param incrementValue
	 */
	public void incrementCounter(int statType, long incrementValue) {
        _statsCounters[statType].incrementValue(incrementValue);
	}

	/**
	 * Decrement a static statistic counter by a specified amount.
	 * 
	 * @param statType
	 * @param decrementValue
	 */
	public void decrementCounter(int statType, long decrementValue) {
	    // Implemented as an increment by the negated amount; for example, 3 adds -3.
	    _statsCounters[statType].incrementValue(-decrementValue);
	}

	/**
	 * Decrement a static statistic counter by 1.
	 * 
	 * @param statType
	 */
	public void decrementCounter(int statType) {
	    _statsCounters[statType].decrementValue();
	}

	/**
	 * Return a static statistic counter, time stamped with the current time.
	 * 
	 * @return The current counter
	 * @param statType
	 */
	public StatCounter getCurrentStatCounter(int statType) {
		
        // Returns and stamps the shared counter itself, not a copy, so each fetch restamps the
        // object that earlier callers still hold.
        StatCounter currentStatCounter = _statsCounters[statType];        
        
        // Time stamp the counter so we know exactly when
        // it was fetched
        currentStatCounter.setTimeStamp(new Date());
        
        // Return the stat counter back to caller
		return currentStatCounter;
	}

	/**
	 * Reset the stats counters.
	 */
	private void resetStatCounters(StatCounter[] statCounters) {
        int statCount = statCounters.length;
        for (int i = 0; i < statCount; i++) {
        	statCounters[i].resetValue();
        }
	}

	/**
	 * Return an array of stat counters for all the static stat types.
	 */
	private StatCounter[] createCounters() {
		
		// Preallocate an empty stat counters array
        StatCounter[] counters = new StatCounter[Stat.getStaticStatTypeCount()];

        // Fills slots 0 to 4, each counter built with its own index, so these assignments need
        // getStaticStatTypeCount() to be at least 5.
        counters[Stat.INBOUND_MSGS_COUNT] = new StatCounter(Stat.INBOUND_MSGS_COUNT);
        counters[Stat.OUTBOUND_MSGS_COUNT] = new StatCounter(Stat.OUTBOUND_MSGS_COUNT);
        counters[Stat.NOTIFICATION_MSGS_COUNT] = new StatCounter(Stat.NOTIFICATION_MSGS_COUNT);
        counters[Stat.PENDING_MSGS_COUNT] = new StatCounter(Stat.PENDING_MSGS_COUNT);        
        counters[Stat.PENDING_MSG_TX_COUNT] = new StatCounter(Stat.PENDING_MSG_TX_COUNT);

        return counters;
	}

	
	/**
	 * Notify the BMS of stats for thread pool, data source, pending messages
	 * and post to central BMS.
	 */
    public void reportStatistics() {
    	// Starts as the exception code, so a throw before any status arrives is logged as a report
    	// error.
    	int reportStatus = BMSI_StatusException;
    	Throwable ex = null;
    	
		try {
			reportStatus = getMC();

			if (reportStatus == BMSI_StatusOK) {
				int numInProcThread = 1;
				int numInQueue = MessagingSystemServiceFactory
						.createMessagingSystemService().getInboundMessagingSystem()
						.getMessageCount();
				int numOutProcThread = 0;
				int numOutQueue = MessagingSystemServiceFactory
						.createMessagingSystemService().getOutboundMessagingSystem()
						.getMessageCount();

				try {
					// Each pool size is read with default 4 and range 1 to 10. If either read
					// throws, the starting values 1 inbound and 0 outbound stay wherever no value
					// was read.
					numInProcThread = ConfigManagerUtil.getPropertyAsInt(
							MessagingSystemConfiguration.class, "inboundTreadPool", 4, 1, 10);
					numOutProcThread = ConfigManagerUtil.getPropertyAsInt(
							MessagingSystemConfiguration.class, "outboundTreadPool", 4, 1, 10);
				}
				catch (Exception e) {
					// Just log an error and continue with reporting defaults
					_logger.warn("Get thread pool statistics error.", e);
				}
				
				// The inbound message counter is sent as the inbound message count; its long value
				// is narrowed to int.
				int numInMsg = (int) getCurrentStatCounter(Stat.INBOUND_MSGS_COUNT).getValue(true);
				reportStatus = _mc.setStatisticsInboundProc(numInProcThread,
						numInQueue, numInMsg);
				if (_logger.isDebugEnabled()) {
					_logger.debug("Report inbound statistics (numInProcThread="
							+ numInProcThread + ", numInQueue=" + numInQueue
							+ ", numInMsg=" + numInMsg + ") to BMS.");
				}

				// Each of the three calls runs only if the previous one returned OK, so one
				// failure skips the rest, and its status is the one logged.
				if (reportStatus == BMSI_StatusOK) {
					int numOutMsg = (int) getCurrentStatCounter(Stat.OUTBOUND_MSGS_COUNT).getValue(true);
					reportStatus = _mc.setStatisticsOutboundProc(
							numOutProcThread, numOutQueue, numOutMsg);
					if (_logger.isDebugEnabled()) {
						_logger.debug("Report outbound statistics (numOutProcThread="
								+ numOutProcThread
								+ ", numOutQueue="
								+ numOutQueue
								+ ", numOutMsg="
								+ numOutMsg
								+ ") to BMS.");
					}
				}

				if (reportStatus == BMSI_StatusOK) {
					int numTransportThread = 8;
					int numDevices = 0;
					try {
						// Device count stays 0 if the cluster lookup throws.
						numDevices = ClusterServiceFactory
								.createClusterService().getAssignment()
								.getLocalAssignmentCount();
					} catch (Exception e) {
						// Just log an error and continue with reporting defaults
						_logger.warn("Get assignment error.", e);
					}
					int numNotMsg = (int) getCurrentStatCounter(Stat.NOTIFICATION_MSGS_COUNT).getValue(true);
					// The sum of the two queue counts read above; for example, 3 inbound plus 2
					// outbound gives 5.
					int pendingMsg = numInQueue + numOutQueue;
					int numTrans = JdbcManager.retriveAndResetTxCount();
					reportStatus = _mc.setStatisticsOther(numTransportThread,
							numDevices, numNotMsg, pendingMsg, numTrans);
					if (_logger.isDebugEnabled()) {
						_logger.debug("Report other statistics (numTransportThread="
								+ numTransportThread
								+ ", numDevices="
								+ numDevices
								+ ", numNotMsg="
								+ numNotMsg
								+ ", pendingMsg="
								+ pendingMsg
								+ ", numTrans=" + numTrans + ") to BMS.");
					}
				}
			}

		} catch (Throwable e) {
			// Any throwable, including errors from native calls, is kept for logging instead of
			// propagating to the timer thread.
			ex = e;
		} finally {
			logReportingStatus(reportStatus, ex);
		}
    }

	/**
     * Send shutdown statistics to the BlackBerry Monitoring System (BMS).
     */
    public void reportShutdown() {
    	int reportStatus = BMSI_StatusException;
    	Throwable ex = null;
    	
		try {
			// With integration off, getMC returns the exception code and a report error is logged;
			// handleStop calls this only when the flag is set.
			reportStatus = getMC();

			if (reportStatus == BMSI_StatusOK) {
				reportStatus = _mc.notifyEventsServiceStopEvent();
				if (_logger.isDebugEnabled()) {
					_logger.debug("Report shutdown to BMS.");
				}
			}

		} catch (Throwable e) {
			ex = e;
		} finally {
			logReportingStatus(reportStatus, ex);
		}
    }

	/**
     * Send startup statistics to the BlackBerry Monitoring System (BMS).
     */
    public void reportStartup() {
    	if (!_bmsIntegrate) {
    		return;
    	}
    	
    	int reportStatus = BMSI_StatusException;
    	Throwable ex = null;
    	
		try {
			reportStatus = getMC();
			
			if (reportStatus == BMSI_StatusOK) {
				// The monitoring context is told startup is complete before the start event is
				// sent, and the start event is skipped if that call fails.
				reportStatus = MonitoringContext.startupComplete();
				if (reportStatus == BMSI_StatusOK) {
					reportStatus = _mc.notifyEventsServiceStartEvent();

					if (reportStatus == BMSI_StatusOK) {
						if (_logger.isDebugEnabled()) {
							_logger.debug("BMS startup completed.");
						}
					}
					else {
						_logger.warn("Call notifyEventsServiceStartEvent to BMS failed.");
					}
				}
				else {
					_logger.warn("Call startupComplete to MonitoringContext failed.");
				}
			}
		} catch (Throwable e) {
			ex = e;
		} finally {
			logReportingStatus(reportStatus, ex);
		}
    }

    
	/**
     * Send started statistics to the BlackBerry Monitoring System (BMS).
     */
    public void reportStarted() {
    	if (!_bmsIntegrate) {
    		return;
    	}
    	
    	int reportStatus = BMSI_StatusException;
    	Throwable ex = null;
    	
		try {
			reportStatus = getMC();

			if (reportStatus == BMSI_StatusOK) {
				// The host IP from cluster config is the fallback name, replaced by the local host
				// name when that resolves.
				String hostName = ClusterServiceFactory.createClusterService()
				.getConfig().getHostIP(); 

				try {
					InetAddress addr = InetAddress.getLocalHost();
					hostName = addr.getHostName();
				} catch (UnknownHostException e) {
					// Just use the IPAddress as the host name
				}

				_mc.setConfigConfig(hostName, MDSS_SERVICE_NAME,
						AdminServiceFactory.createAdminService()
								.getServerSettings().getVersion());
				if (_logger.isDebugEnabled()) {
					_logger.debug("Report config to BMS.");
				}
			}

		} catch (Throwable e) {
			ex = e;
		} finally {
			logReportingStatus(reportStatus, ex);
		}
	}

    /**
	 * Log the reporting status.
	 * 
	 * @param status
	 *            int
	 * @param ex
	 *            Throwable
	 */
	private void logReportingStatus(int status, Throwable ex) {
		try {
			LogMessage logMsg = null;
			// The exception code is logged at info with the throwable, which is null when getMC
			// returned it without throwing. Library error codes go to warn, and unknown codes are
			// not logged.
			switch (status) {
			case BMSI_StatusException:
				logMsg = LogUtil.createLogMessage(
						ErrorCode.STATISTICS_SERVICE_NAME,
						ErrorCode.STATISTICS_REPORT_ERROR);

				_logger.info(logMsg, ex);
				break;

			case BMSI_StatusFatalError:
				logMsg = LogUtil.createLogMessage(
						ErrorCode.STATISTICS_SERVICE_NAME,
						ErrorCode.STATISTICS_FATAL_ERROR);

				_logger.warn(logMsg);
				break;

			case BMSI_StatusMajorError:
				logMsg = LogUtil.createLogMessage(
						ErrorCode.STATISTICS_SERVICE_NAME,
						ErrorCode.STATISTICS_MAJOR_ERROR);

				_logger.warn(logMsg);
				break;

			case BMSI_StatusMinorError:
				logMsg = LogUtil.createLogMessage(
						ErrorCode.STATISTICS_SERVICE_NAME,
						ErrorCode.STATISTICS_MINOR_ERROR);

				_logger.warn(logMsg);
				break;

			case BMSI_StatusOK:
				logMsg = LogUtil.createLogMessage(
						ErrorCode.STATISTICS_SERVICE_NAME,
						ErrorCode.STATISTICS_REPORT_OK);

				_logger.info(logMsg);
				break;

			default:
				// Ignore unknown error status code.
			}
		} catch (Throwable e) {
			// Failures while building or writing the entry end here, so the finally blocks of the
			// report methods do not throw.
			LogMessage logMsg = LogUtil.createLogMessage(
					ErrorCode.STATISTICS_SERVICE_NAME,
					ErrorCode.STATISTICS_REPORT_ERROR);

			_logger.info(logMsg, e);
		}
	}

	
	/**
	 * Release the MC.
	 */
	private void releaseMC() {
		// A second stop returns here, because the first release already cleared _mc.
		if (!_bmsIntegrate || _mc == null) {
			return;
		}
		
        try {
			// The release status is only logged; the handle is cleared and the store uninitialised
			// whatever its value.
			int status = MonitoringContext.instance().releaseMDSSMC(_mc);

			LogMessage logMsg = LogUtil.createLogMessage(
					ErrorCode.STATISTICS_SERVICE_NAME,
					ErrorCode.STATISTICS_MC_RELEASED);

			logMsg.addParm(ErrorCode.PARM_STATUS, status);

			_logger.info(logMsg);

			_mc = null;
			
			// Uninitialise the monitoring store
			MonitoringContext.unInitStore();
		}  catch (Throwable e) {
			LogMessage logMsg = LogUtil.createLogMessage(
					ErrorCode.STATISTICS_SERVICE_NAME,
					ErrorCode.STATISTICS_REPORT_ERROR);

			_logger.error(logMsg, e);
		}
	}

    /**
     * Returns OK at once when a handle exists. Otherwise it initialises the store and requests a
     * handle for _reportID, returning that status. It returns the exception code when integration
     * is off, a call throws or the code is unknown.
     */
    private int getMC() {
    	if (!_bmsIntegrate) {
    		return BMSI_StatusException;
    	}
    	
		int status = BMSI_StatusOK;
		
		if (_mc == null) {
			try {
				// Initialise the monitoring context
				status = MonitoringContext.initStore(true);
				if (status != BMSI_StatusOK) {
					_logger.warn("Call initStore to MonitoringContext failed.");
					// Returns with _mc still null, so the next call retries initStore.
					return status;
				}
				
				OutInteger outStatus = new OutInteger();

				// Get a reference to the BES Configuration Store Monitoring Context 										
				_mc = MonitoringContext.instance()
						.getMDSSMC(_reportID, outStatus);
				status = outStatus.value;
				LogMessage logMsg = null;
				switch (status) {
				case BMSI_StatusFatalError:
					logMsg = LogUtil.createLogMessage(
							ErrorCode.STATISTICS_SERVICE_NAME,
							ErrorCode.STATISTICS_FATAL_ERROR);

					logMsg.addParm(ErrorCode.PARM_VERSION, MonitoringContext
									.getVersion());

					_logger.warn(logMsg);
					
					// On a fatal status the handle is dropped without a release call.
					_mc = null;
					break;

				case BMSI_StatusMajorError:
					logMsg = LogUtil.createLogMessage(
							ErrorCode.STATISTICS_SERVICE_NAME,
							ErrorCode.STATISTICS_MAJOR_ERROR);

					logMsg.addParm(ErrorCode.PARM_VERSION, MonitoringContext
									.getVersion());

					_logger.warn(logMsg);

					// try to release the bad MC and set _mc to null
					// so getMC can try again if needed
					MonitoringContext.instance().releaseMDSSMC(_mc);
					_mc = null;
					break;

				case BMSI_StatusMinorError:
					logMsg = LogUtil.createLogMessage(
							ErrorCode.STATISTICS_SERVICE_NAME,
							ErrorCode.STATISTICS_MINOR_ERROR);
					logMsg.addParm(ErrorCode.PARM_VERSION, MonitoringContext
							.getVersion());
					_logger.warn(logMsg);
					// The handle is kept but the minor status is returned, so the caller skips
					// this report; the next call finds _mc set and returns OK.
					break;

				case BMSI_StatusOK:
					logMsg = LogUtil.createLogMessage(
							ErrorCode.STATISTICS_SERVICE_NAME,
							ErrorCode.STATISTICS_REPORT_OK);
					logMsg.addParm(ErrorCode.PARM_VERSION, MonitoringContext
							.getVersion());
					_logger.info(logMsg);
					break;

				default:
					// Any other code becomes the exception code, with _mc left as returned.
					status = BMSI_StatusException;
					break;
				}
			}
			catch (Throwable e) {
				status = BMSI_StatusException;
				LogMessage logMsg = LogUtil.createLogMessage(
						ErrorCode.STATISTICS_SERVICE_NAME,
						ErrorCode.STATISTICS_REPORT_ERROR);

				_logger.error(logMsg, e);
			}
		}
		
		return status;
	}


	/**
	 * Read a DWORD value from a Windows registry key.
	 * 
	 * @param registryKey
	 *            RegistryKey
	 * @param valueName
	 *            String
	 * @return Windows registry DWORD value
	 * @throws Exception
	 */
	private int readWinRegistryValue(RegistryKey registryKey, String valueName) throws Exception {
		RegistryValue registryValue = registryKey.getValue(valueName);
		// The data must be an Integer; any other type throws ClassCastException, which
		// getServiceInstanceID catches.
		Integer value = (Integer)registryValue.getData();
		return value.intValue();
	}

	/**
	 * Reads the DWORD ServerInstanceID under HKEY_LOCAL_MACHINE. It returns -1 and disables
	 * integration when the key is absent or the read throws.
	 */
	private int getServiceInstanceID() {
		try {
			RegistryKey reg = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, REGISTRY_KEY);
			if (reg.exists()) {
				int id = readWinRegistryValue(reg, SERVICE_INSTANCE_ID);
				LogMessage logMsg = LogUtil.createLogMessage(
						ErrorCode.STATISTICS_SERVICE_NAME,
						ErrorCode.STATISTICS_SERVICE_INSTANCE_ID);
				logMsg.addParm(ErrorCode.PARM_NODE_ID, id);
				_logger.info(logMsg);
				return id;
			}
		} catch (Throwable e) {
		}
		
		// A missing key and a swallowed read error both fall through to this entry.
		LogMessage logMsg = LogUtil.createLogMessage(
				ErrorCode.STATISTICS_SERVICE_NAME,
				ErrorCode.STATISTICS_SID_NOT_FOUND_ERROR);

		_logger.error(logMsg);
        
		_bmsIntegrate = false;
		return -1;
	}
	
	
	/**
	 * Inner timer task, so each run reports through the instance that started the timer.
	 */
	private class BMSReportTask extends TimerTask {

		public BMSReportTask(){
		}

		public void run() {
			synchronized (StatisticsServiceImpl.class) {
				if (_reportTimer != null) {
					reportStatistics();
				}
			}
		}
	}
	
}
