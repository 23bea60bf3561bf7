/*
 * Keeps one AppOpMessagingProfiler per application ID and routes every checkpoint report to the
 * profiler for the message's application. A profiler is created by enableMessageProfiling and
 * removed by disableMessageProfiling; messages from applications without one are ignored. The map
 * is guarded by locking on itself. print dumps each application's interval statistics, then a
 * pending-transaction counter and thread-pool sizes. The generic Profiler enable, disable and
 * reset methods do nothing, so profiling is controlled only per application.
 */
package net.rim.wica.ag.services.profiler.messaging;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.rim.wica.ag.base.thread.ThreadPool;
import net.rim.wica.ag.base.thread.ThreadPoolMgr;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.profiler.MaxNumberProfilersExceededException;
import net.rim.wica.ag.services.profiler.MessagingProfiler;
import net.rim.wica.ag.services.profiler.Profiler;
import net.rim.wica.ag.services.statistics.Stat;
import net.rim.wica.ag.services.statistics.StatisticsServiceFactory;

public class MessagingProfilerImpl implements MessagingProfiler, Profiler {

	/**
	 * Upper bound on how many applications can be profiled at once.
	 */
	private static final int MAX_NUM_APP_MSG_PROFILERS = 800;
	
	/**
	 * Indexed by checkpoint ID 0 to 8, matching the slots in MessageProfile and the samplers in
	 * MessageSetProfile.
	 */
	protected static final String[] CHECKPOINT_DESC = {
		"RECV_BY_SERVER",
		"QUEUE_INBOUND",
		"PROCESS_INBOUND",
		"INVOKE_REQUEST",
		"INVOKE_RESPONSE",
		"QUEUE_OUTBOUND",
		"PROCESS_OUTBOUND",
		"SEND_TO_DEVICE",
		"SENT_TO_DEVICE",
		};
	
	private final Map<Long, AppOpMessagingProfiler>  _appMsgProfileMap = new HashMap<Long, AppOpMessagingProfiler>();

	/* (non-Javadoc)
	 * @see net.rim.wica.ag.services.profiler.MessagingProfiler#enableMessageProfiling(long)
	 */
	@Override
	public void enableMessageProfiling(long appId) throws MaxNumberProfilersExceededException {
		Long appMsgProfileKey = new Long(appId);

		synchronized (_appMsgProfileMap) {
			// The limit is checked before the duplicate test, so with 800 profilers even
			// re-enabling an already profiled application throws.
			if (_appMsgProfileMap.size() >= MAX_NUM_APP_MSG_PROFILERS) {
				throw new MaxNumberProfilersExceededException();
			}

			// Re-enabling keeps the existing profiler and its accumulated statistics.
			if (_appMsgProfileMap.containsKey(appMsgProfileKey) == false) {
				_appMsgProfileMap.put(appMsgProfileKey, new AppOpMessagingProfiler(appId));
			}

		}
	}
	

	/* (non-Javadoc)
	 * @see net.rim.wica.ag.services.profiler.MessagingProfiler#disableMessageProfiling(long)
	 */
	@Override
	public void disableMessageProfiling(long appId) {
		
		AppOpMessagingProfiler appMsgProfiler = null;

		Long appMsgProfileKey = new Long(appId);

		synchronized (_appMsgProfileMap) {
			// The map lock is held only for removal; the profiler's reset takes its own lock on
			// its live list.
			appMsgProfiler = _appMsgProfileMap.remove(appMsgProfileKey);
		}
		
		if (appMsgProfiler != null) {
			appMsgProfiler.reset();
		}
		
	}

	/* (non-Javadoc)
	 * @see net.rim.wica.ag.services.profiler.MessagingProfiler#disableAllMessageProfiling()
	 */
	@Override
	public void disableAllMessageProfiling() {
		synchronized (_appMsgProfileMap) {

			Iterator appMsgProfilerIter = _appMsgProfileMap.values().iterator();
			while (appMsgProfilerIter.hasNext()) {
				AppOpMessagingProfiler appMsgProfiler = (AppOpMessagingProfiler) appMsgProfilerIter.next();
				// Each profiler is reset before the map is cleared, so its live profiles and
				// statistics are discarded.
				appMsgProfiler.reset();
			}
			_appMsgProfileMap.clear();	
		
		}
	}
	

	
	/* (non-Javadoc)
	 * @see net.rim.wica.ag.services.profiler.MessagingProfiler#setCheckpoint(int, net.rim.wica.ag.services.message.Message)
	 */
	@Override
	public void setCheckpoint(int checkpointId, Message msg) {

		// The key is the message's wiclet value, which must equal the appId passed to
		// enableMessageProfiling for the message to be profiled.
		Long appMsgProfileKey = new Long(msg.getDeviceAddress().getWiclet());
		
		AppOpMessagingProfiler appMsgProfile;
		// The lock covers only the lookup, so recording a checkpoint does not block other threads
		// on the map.
		synchronized(_appMsgProfileMap) {
			appMsgProfile = _appMsgProfileMap.get(appMsgProfileKey);
		}
		
		if (appMsgProfile != null) {
			appMsgProfile.setCheckpoint(checkpointId, msg);
		}
	}
	
	@Override
	public void enable() {
		// Noop
	}
	
	@Override
	public void disable() {
		// Noop
	}

	@Override
	public void reset() {
		// Noop
	}


	@Override
	public void print(PrintWriter out) {
		
		// The whole report, including statistics and thread-pool output, is produced under the map
		// lock. Enabling, disabling and checkpoint lookups wait until printing finishes.
		synchronized (_appMsgProfileMap) {
			Iterator appMsgProfileIter = _appMsgProfileMap.values().iterator();
			while (appMsgProfileIter.hasNext()) {
				AppOpMessagingProfiler appMsgProfiler = (AppOpMessagingProfiler) appMsgProfileIter.next();
				
				out.println("Wiclet: " + LifecycleUtil.getWicletURI(appMsgProfiler.getAppID()));
				appMsgProfiler.getMessageSetProfile().print(out);
				out.println();
				out.println();
			}
			
			// Counter 4: pending message transactions
			long pendingMsgTxCount = StatisticsServiceFactory.createStatisticsService().getCurrentStatCounter(Stat.PENDING_MSG_TX_COUNT).getValue(false);
			out.println("Pending message transactions: " + pendingMsgTxCount);
			out.println();
			out.println();
						
			// Match up the different thread pool sizes and size of queued requests
			out.println("Thread Pools (current size / max size / total task count)");
			Iterator threadPoolIter = ThreadPoolMgr.getInstance().getThreadPools().iterator();
			while (threadPoolIter.hasNext()) {
				printThreadPoolProfile((ThreadPool) threadPoolIter.next(), out);
			}
			out.println();
			out.println();
		}
	}
	
	private void printThreadPoolProfile(ThreadPool threadPool, PrintWriter out) {
	
		String name = threadPool.getConfiguration().getThreadPoolName();
		int maxSize = threadPool.getConfiguration().getMaxThreadPoolSize();
		int currSize = threadPool.getCurrentPoolSize();
		int taskSize = threadPool.getAllocateRequestCount();
		
		// A pool with 3 running threads, a maximum of 10 and 42 requests prints as its name, a
		// tab, then ": 3/10/42".
		out.println(name + "\t: " + currSize + "/" + maxSize + "/" + taskSize);
	}	
}
