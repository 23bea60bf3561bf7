/*
 * Tracks one bundle of messages received from a device so the outer bundle message is committed
 * only after each message in it is settled. The constructor wraps every device message in an inner
 * committable message, and send() passes the whole list to the inbound messaging system in a
 * single call. Each inner message reports its outcome once, through commit() or rollback(). Those
 * calls raise the shared ack and nack counters on the outer instance. When the two counters
 * together equal the list size, the outer message _cm is committed, whether the messages succeeded
 * or failed.
 */
package net.rim.wica.ag.services.processor2;

import java.util.ArrayList;
import java.util.List;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.MessagingSystem;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.message.MessageFromDevice;
import net.rim.wica.ag.services.message.MessageUtil;
import net.rim.wica.ag.services.ms.MessagingSystemServiceFactory;
import net.rim.wica.ag.services.statistics.Stat;
import net.rim.wica.ag.services.statistics.StatisticsService;
import net.rim.wica.ag.services.statistics.StatisticsServiceFactory;

import org.apache.commons.logging.Log;

/**
 * Implementation of the context for a bundle of messages received by the AG.
 * It's intended to keep track, when all of the messages in a bundle have been
 * processed so that the bundle can be committed.
 */
class InboundMessageBundle
{
    /**
     * Outer message for the whole bundle; it is committed exactly once, when the last inner
     * message is settled or at once for an empty bundle.
     */
    private final CommittableMessage _cm;
    private final List<CommittableMessage> _msgs;
    /**
     * Both counters change only inside methods synchronized on this bundle, so inner messages
     * settled on different threads cannot lose an update.
     */
    private int _ackCount;
    private int _nackCount;
    private static final Log LOGGER = LogFactory.getLog(InboundMessageBundle.class);

    /**
     * Constructor
     * @param cm the outermost CommittableMessage object representing
     *           the bundle itself.
     * @param msgs the MessageFromDevice objects for the messages in the bundle.
     */
    InboundMessageBundle(CommittableMessage cm, MessageFromDevice[] msgs)
    {
        _cm = cm;
        // Inner messages are added in array order, so the first entry is the first device message,
        // which send() reads for its address.
        _msgs = new ArrayList<CommittableMessage>();
        for (MessageFromDevice msg : msgs) {
            InboundCommittableMessage cmsg = new InboundCommittableMessage(msg);
            _msgs.add(cmsg);
        }
    }

    private synchronized void incrementAckCount()
    {
        _ackCount++;
        // The check is for equality, and each inner message counts at most once, so the sum
        // reaches the size exactly once. For example, with 3 messages, two acks and then one nack
        // give 2+1=3, and the commit happens on the nack.
        if (_ackCount + _nackCount == _msgs.size()) {
            _cm.commit();
        }
    }

    private synchronized void incrementNackCount()
    {
        _nackCount++;
        if (_ackCount + _nackCount == _msgs.size()) {
            _cm.commit();
        }
    }

    void send()
    {
        if (!_msgs.isEmpty()) {
            MessagingSystem ms = MessagingSystemServiceFactory.createMessagingSystemService().getInboundMessagingSystem();
            // The backend destination comes from the first message's device address only, and the
            // whole list goes there.
            MessageFromDevice mfd = (MessageFromDevice)_msgs.get(0).getMessage();
            BackendDestination dest = new BackendDestination(mfd.getDeviceAddress());
            ms.send(dest, _msgs);
        } else {
            // With no messages, no inner commit or rollback would ever run the counters, so the
            // bundle is committed here or it would stay open.
            _cm.commit();
        }
    }

    private void logMessageReceived(MessageFromDevice message)
    {
        if (LOGGER.isDebugEnabled()) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME, ErrorCode.PROCESSOR_EVENT_RECV_DEVICE_MSG);
            MessageUtil.addMsgParms(message, logMsg);
            LOGGER.debug(logMsg);
        }
    }

    private void logMessageProcessingError(MessageFromDevice message, Throwable e)
    {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME,
                                                     ErrorCode.PROCESSOR_PROCESS_MSG_ERROR);
        MessageUtil.addMsgParms(message, logMsg);
        logMsg.addParm(ErrorCode.PARM_ERR_CAUSE, e);
        LOGGER.warn(logMsg, e);
    }

    private class InboundCommittableMessage extends CommittableMessage
    {
        /**
         * Makes commit and rollback idempotent: once either has run, later calls on this message
         * do nothing, so it is counted only once.
         */
        private boolean _done = false;

        InboundCommittableMessage(MessageFromDevice msg)
        {
            super(msg);
        }

        /**
         * Called for a message that has been processed
         * successfully.  We update stats and log a debug event here.
         */
        public synchronized void commit()
        {
            if (!_done) {
                _done = true;
                StatisticsService statsService = StatisticsServiceFactory.createStatisticsService();
                // Runs only on the first successful commit, so the counter and the debug log are
                // not repeated.
                statsService.incrementCounter(Stat.INBOUND_MSGS_COUNT);
                logMessageReceived((MessageFromDevice)getMessage());
                incrementAckCount();
            }
        }

        /**
         * Called for a message that failed.
         */
        public synchronized void rollback(Throwable t)
        {
            if (!_done) {
                _done = true;
                logMessageProcessingError((MessageFromDevice)getMessage(), t);
                incrementNackCount();
            }
        }

    }
}
