/*
 * Holds one wall-clock timestamp per checkpoint slot 0 to 8 for a single message, and remembers
 * which slot was stamped most recently so that idle profiles can be recognised as expired.
 */
package net.rim.wica.ag.services.profiler.messaging;

import java.util.Arrays;

import net.rim.wica.ag.services.profiler.MessagingProfiler;

/**
 * Represents the collective timings for a message.
 */
class MessageProfile {

	/**
	 * Default expire term for a message profile.
	 */
	public static final int DEFAULT_EXPIRE_TERM = 1000*60*5;
	
	/**
	 * Value used to specify that a checkpoint is not set.
	 */
	private static final int CHECKPOINT_NOT_SET = -1;
	
	/**
	 * Expire Term for all message profiles.
	 */
	private static int EXPIRE_TERM = DEFAULT_EXPIRE_TERM;

	/**
	 * Set the expire term for a message profile.
	 * @param expireTermInMillis
	 */
	static void setExpireTerm(int expireTermInMillis) {
		// Static and read at every isExpired call, so a new term affects existing profiles too.
		EXPIRE_TERM = expireTermInMillis;
	}
	
	private long _msgID;
	
	private long[] _checkpoints;
	
	private int _lastCheckpoint;
	
	public MessageProfile(long msgID) {
		_msgID = msgID;
		// One slot per checkpoint (0..8)
		_checkpoints = new long[MessagingProfiler.CHECKPOINT_COUNT];
		// -1 marks an unset slot; isCheckpointSet and MessageSetProfile rely on this sentinel to
		// skip intervals that were never reached.
		Arrays.fill(_checkpoints, CHECKPOINT_NOT_SET);
		_lastCheckpoint = CHECKPOINT_NOT_SET;
	}
	
	/**
	 * Sets the specified checkpoint for the controlling message.
	 * @param checkpointID
	 */
	public void setCheckpoint(int checkpointID) {
		// checkpointID must be 0 to 8, or the array access throws; stamping the same slot twice
		// keeps only the later time.
		_checkpoints[checkpointID] = System.currentTimeMillis();
		// Records the most recently stamped slot, not the highest one, so expiry counts from the
		// latest call.
		_lastCheckpoint = checkpointID;
	}
	
	/**
	 * Indicates that the specified checkpoint has been set.
	 * @param checkpointID
	 * @return
	 */
	public boolean isCheckpointSet(int checkpointID) {
		return (_checkpoints[checkpointID] != CHECKPOINT_NOT_SET);
	}
	
	/**
	 * Gets the specified checkpoint for the controlling message.
	 * @param checkpointID
	 * @return
	 */
	public long getCheckpoint(int checkpointID) {
		return _checkpoints[checkpointID];
	}
	
	/**
	 * Gets the ID for the controlling message.
	 * @return
	 */
	public long getMessageID() {
		return _msgID;
	}
	
	/**
	 * Determines if this message profile has expired.
	 * @param currentTime
	 * @return
	 */
	public boolean isExpired(long currentTime) {
		
		// A profile with no stamp yet never expires.
		if (_lastCheckpoint == CHECKPOINT_NOT_SET) {
			return false;
		}
			
		long lastCheckpointTime = _checkpoints[_lastCheckpoint];
		// With the default 300000 ms term and a last stamp at 1000000, the profile is still live
		// at 1300000 because the difference must exceed the term, and it is expired at 1300001.
		return (currentTime - lastCheckpointTime > EXPIRE_TERM);
	}
}
