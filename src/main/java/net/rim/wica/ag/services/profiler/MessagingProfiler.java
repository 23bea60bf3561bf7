package net.rim.wica.ag.services.profiler;

import net.rim.wica.ag.services.message.Message;

/**
* Interface describing a profiler that allows messages to be profile.  This
* profiler will enable message profiling associated with one or more pieces
* of WICLETs.
 */
public interface MessagingProfiler extends Profiler
{
    /**
     * Checkpoint triggered when client message is received by the server.
     */
    public static final int CHECKPOINT_RECV_BY_SERVER = 0;

    /**
     * Checkpoint triggered when message is enqueued to the WICLET's inbound queue.
     */
    public final static int CHECKPOINT_QUEUED_INBOUND = 1;

    /**
     * Checkpoint triggered when inbound message is invoked by the WICLET.
     */
    public final static int CHECKPOINT_PROCESS_INBOUND = 2;

    /**
     * Checkpoint triggered when {@link Connector Connector} is invoked by the
     * {@link net.rim.wica.ag.application.messagepipeline.Wire Wire} that
     * processed the message.
     */
    public final static int CHECKPOINT_CONNECTOR_INVOKE_REQUEST = 3;

    /**
     * Checkpoint triggered when {@link Connector Connector} returns results to the
     * {@link net.rim.wica.ag.application.messagepipeline.Wire Wire} that processed
     * the message.
     */
    public final static int CHECKPOINT_CONNECTOR_INVOKE_RESPONSE = 4;

    /**
     * Checkpoint triggered when message is enqueued to the WICLET's outbound queue.
     */
    public final static int CHECKPOINT_QUEUED_OUTBOUND = 5;

    /**
     * Checkpoint triggered when outbound message is invoked by the WICLET.
     */
    public final static int CHECKPOINT_PROCESS_OUTBOUND = 6;

    /**
     * Checkpoint triggered when message is queued to EMP notifier.
     */
    public final static int CHECKPOINT_SEND_TO_DEVICE = 7;

    /**
     * Checkpoint triggered when message has been sent to the client (EMP notifier
     * receives response from device).
     */
    public final static int CHECKPOINT_SENT_TO_DEVICE = 8;

    /**
     * Defines the earliest possible checkpoint
     */
    public final static int CHECKPOINT_FIRST = CHECKPOINT_RECV_BY_SERVER;

    /**
     * Defines the last possible checkpoint
     */
    public final static int CHECKPOINT_LAST = CHECKPOINT_SENT_TO_DEVICE;

    /**
     * Defines the total number of checkpoints.
     */
    public final static int CHECKPOINT_COUNT = CHECKPOINT_SENT_TO_DEVICE + 1;

    /**
     * The code to indicate that the message has been delivered successfully
     */
    public static final int CHECKPOINT_DONE_OK = -1;

    /**
     * The code to indicate that the message has failed to be delivered
     */
    public static final int CHECKPOINT_DONE_ERROR = -2;


    /**
     * Enables message profiling for a given WICLET instance id
     * 
     * @param wicletInstId The WICLET instance id
     * 
     * @throws MaxNumberProfilersExceededException if user attempts to exceed the max total number 
     *                                             of profilers enabled.
     */
    public void enableMessageProfiling(long wicletInstId)
                                throws MaxNumberProfilersExceededException;


    /**
     * Disables message profiling for a given WICLET instance id
     * 
     * @param wicletInstId The WICLET instance id
     */
    public void disableMessageProfiling(long wicletInstId);

    /**
     * Disables message profiling for all WICLETs
     */
    public void disableAllMessageProfiling();

    /**
     * Checkpoint triggered each time message crosses a particular checkpoint.
     * 
     * @param checkpoint The checkpoint being reached.
     * @param msg The message for which this checkpoint applies.
     */
    public void setCheckpoint(int checkpoint, Message msg);
}
