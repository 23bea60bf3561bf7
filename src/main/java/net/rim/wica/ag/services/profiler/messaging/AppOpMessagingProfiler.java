/*
 * Tracks the live timing profile of each in-flight message for one application. It folds finished,
 * dropped or expired profiles into a single per-application statistics set. setCheckpoint finds
 * the profile by message ID, or creates one at checkpoint 0, and stamps the checkpoint. At the
 * terminal checkpoints -1, -2 and 8 it adds the profile to the set and drops it from the live
 * list. The live list is guarded by locking on the list itself, and every lookup also sweeps
 * expired profiles into the statistics.
 */
package net.rim.wica.ag.services.profiler.messaging;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.profiler.MessagingProfiler;

class AppOpMessagingProfiler {
	/**
	 * Default Max profile count.
	 */
	public static final int DEFAULT_MAX_PROFILE_COUNT = 50;
	
	/**
	 * Max profile count.
	 */
	private static int MAX_PROFILE_COUNT = DEFAULT_MAX_PROFILE_COUNT;

	/**
	 * Static, so it applies to every application; it is checked only when a new profile is
	 * created, so lowering it never evicts existing profiles.
	 */
	static void setMaxMessageProfileCount(int maxCount) {
		MAX_PROFILE_COUNT = maxCount;
	}
	
	private long _appId;
	
	private List<MessageProfile> _msgProfiles;
	
	
	private MessageSetProfile _appOpMsgStats;
	
	public AppOpMessagingProfiler(long appId) {
		_appId = appId;
		_msgProfiles = new LinkedList<MessageProfile>();
		_appOpMsgStats = new MessageSetProfile();
	}
	
	/**
	 * Sets the specified checkpoint for the profile associated with the
	 * specified message. 
	 * @param checkpointId
	 * @param msg
	 */
	public void setCheckpoint(int checkpointId, Message msg) {
		// Profiles are only created at the "received by server" checkpoint (0)
		boolean createIfNotFound = (checkpointId == MessagingProfiler.CHECKPOINT_RECV_BY_SERVER);
		
		// Null here means the message has no live profile and this is not checkpoint 0, or the
		// live list was already at MAX_PROFILE_COUNT when the message arrived.
		MessageProfile msgProfile = getMessageProfile(msg, createIfNotFound);
		
		if (msgProfile == null) {
			return;
		}
		
		// -1: message tossed, -2: message invalid
		if ((checkpointId == MessagingProfiler.CHECKPOINT_DONE_OK) ||
				(checkpointId == MessagingProfiler.CHECKPOINT_DONE_ERROR)) {
			// Update set profile for this application/operation and associated checkpoints
			// and discard the unfinished message profile
			_appOpMsgStats.addMessageProfile(msgProfile);

			// Removed only after being added, so the set profile already holds every interval that
			// was stamped before the message was dropped.
			removeMessageProfile(msg);
			
		} else if (checkpointId == MessagingProfiler.CHECKPOINT_SENT_TO_DEVICE) {
			// Sent to device: update set profile for this application/operation and associated checkpoints
			// and discard the completed message profile
			msgProfile.setCheckpoint(checkpointId);
			// Stamped before adding so the interval from checkpoint 7 to 8 is sampled.
			_appOpMsgStats.addMessageProfile(msgProfile);
			removeMessageProfile(msg);
			
		} else {
			msgProfile.setCheckpoint(checkpointId);
		}
	}
	
	public MessageSetProfile getMessageSetProfile() {
		return _appOpMsgStats;
	}
	
	
	public long getAppID() {
		return _appId;
	}
	
	/**
	 * Resets the profiling information for this service.
	 */
	public void reset() {
		// The statistics reset below runs outside this lock; the set profile's samplers are reset
		// independently of the live list.
		synchronized (_msgProfiles) {
			_msgProfiles.clear();			
		}
		
		_appOpMsgStats.reset();
	}
	
	/**
	 * Gets the message profile for the specified message.
	 * @param msg
	 * @param create
	 * @return
	 */
	private MessageProfile getMessageProfile(Message msg, boolean create) {
		long msgID = msg.getMessageID();
		MessageProfile msgProfile = null;

		synchronized (_msgProfiles) {
			long currentTime = System.currentTimeMillis();

			// A linear scan that also removes expired entries along the way, so the sweep only
			// covers profiles ahead of the match.
			Iterator msgIter = _msgProfiles.iterator();
			while (msgIter.hasNext()) {
				MessageProfile nextMsgProfile = (MessageProfile) msgIter.next();
				long nextMsgID = nextMsgProfile.getMessageID();

				// Expiry is tested before the ID match, so a stale profile for this very message
				// is folded in and discarded. msgProfile then stays null, and a new profile is
				// created only if this is checkpoint 0.
				if (nextMsgProfile.isExpired(currentTime)) {
					// Record (timeout) stats and discard expired message
					_appOpMsgStats.addMessageProfile(nextMsgProfile);
					msgIter.remove();

					// Make sure we don't use this data
					nextMsgProfile = null;
				}

				if (msgID == nextMsgID) {
					msgProfile = nextMsgProfile;
					break;
				}
			}

			if ((msgProfile == null) && create) {
				// With the default cap of 50 live profiles, the 51st concurrent message gets no
				// profile, and all its later checkpoints are ignored.
				if (_msgProfiles.size() < MAX_PROFILE_COUNT) {

					msgProfile = new MessageProfile(msgID);
					_msgProfiles.add(msgProfile);
				}
			}
		}

		return msgProfile;
	}
	
	/**
	 * Removes the message profile associated with the specified message.
	 * @param msg
	 */
	private void removeMessageProfile(Message msg) {
		long msgId = msg.getMessageID();

		synchronized (_msgProfiles) {
			Iterator msgProfileIter = _msgProfiles.iterator();
			// Bounded by the size taken under the lock, and it stops at the first profile with the
			// same ID.
			int msgProfileCount = _msgProfiles.size();

			for (int indx = 0; indx < msgProfileCount; indx++) {

				MessageProfile nextMsgProfile = (MessageProfile) msgProfileIter.next();
				if (msgId == nextMsgProfile.getMessageID()) {
					msgProfileIter.remove();
					break;
				}
			}
		}
	}
	
	
}
