/*
 * Aggregates timings across many message profiles. The sampler at index i collects the
 * milliseconds between checkpoints i-1 and i for every profile that has both stamped. The sampler
 * at index 0 is allocated, but addMessageProfile, reset and print all start at index 1.
 */
package net.rim.wica.ag.services.profiler.messaging;

import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;

import java.io.PrintWriter;

import net.rim.wica.ag.services.profiler.MessagingProfiler;
import net.rim.wica.ag.services.statistics.StatSampler;

class MessageSetProfile {
	private StatSampler[] _checkpoints;
	
	private SynchronizedInt _errorCount;
	
	public MessageSetProfile() {
		// One sampler per checkpoint (0..8)
		_checkpoints = new StatSampler[MessagingProfiler.CHECKPOINT_COUNT];
		int checkpointCount = _checkpoints.length;
		for (int checkpointIndx = 0; checkpointIndx < checkpointCount; checkpointIndx++) {
			_checkpoints[checkpointIndx] = new StatSampler();
		}
		
		// Thread-safe counter read by getErrorCount and zeroed by reset.
		_errorCount = new SynchronizedInt(0);
	}
	
	/**
	 * Adds a sample to the set stats from the specified message profile.
	 * @param msgProfile -- the MessageProfile to add.
	 */
	public void addMessageProfile(MessageProfile msgProfile) {
		int checkpointCount = _checkpoints.length;

		// For stamps at 0=100, 1=130, 2=175 and 4=300, this adds 30 to sampler 1 and 45 to sampler
		// 2. Samplers 3 and 4 get nothing because checkpoint 3 is unset, so time across a gap is
		// not recorded.
		for (int checkpointIndx = 1; checkpointIndx < checkpointCount; checkpointIndx++) {
			int startCheckpoint = checkpointIndx - 1;
			int endCheckpoint = checkpointIndx;
			
			if (msgProfile.isCheckpointSet(startCheckpoint) && msgProfile.isCheckpointSet(endCheckpoint)) {
				long startTime = msgProfile.getCheckpoint(startCheckpoint);
				long endTime = msgProfile.getCheckpoint(endCheckpoint);
				int sample = (int) (endTime - startTime);

				// Log sample
				_checkpoints[checkpointIndx].addSample(sample);
			}

		}
	}
	
	/**
	 * Returns the live sampler for the interval ending at checkpointID, valid 0 to 8.
	 */
	public StatSampler getCheckpoint(int checkpointID) {
		return _checkpoints[checkpointID];
	}
	
	/**
	 * Gets the error count of message profiles added to this set profile instance.
	 * @return
	 */
	public int getErrorCount() {
		return _errorCount.get();
	}
	
	public void reset() {
		int checkpointCount = _checkpoints.length;

		for (int checkpointIndx = 1; checkpointIndx < checkpointCount; checkpointIndx++) {
			_checkpoints[checkpointIndx].reset();
		}
		_errorCount.set(0);
	}
	
	public void print(PrintWriter out) {
		// The totals add the per-interval figures, giving an approximate end-to-end time from
		// checkpoint 0 to 8.
		int avgSum = 0;
		double meanSum = 0;

		int checkpointCount = _checkpoints.length;
		for (int checkpointIndx = 1; checkpointIndx < checkpointCount; checkpointIndx++) {
			StatSampler sampler = _checkpoints[checkpointIndx];
			
			// Each interval is labelled with the name of its ending checkpoint, so index 1 prints
			// as QUEUE_INBOUND.
			out.print("Checkpoint " + MessagingProfilerImpl.CHECKPOINT_DESC[checkpointIndx]);
			out.print(": \tCnt=" + sampler.getCount());
			out.print(", \tAvg=" + sampler.getAverage());
			out.print(", \tMean=" + sampler.getMean());
			out.print(", \tMin=" + sampler.getMin());
			out.print(", \tMax=" + sampler.getMax());
			out.println();

			avgSum += sampler.getAverage();
			meanSum += sampler.getMean();
		}

		out.println("Total avg=" + avgSum + ", Mean=" + meanSum);
	}
}
