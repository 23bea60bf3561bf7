/*
 * Warns when one thread asks for a depot connection while it is still recorded as holding one. A
 * shared set of threads is added to on each connection request and removed from on a successful
 * close. A failed add means a second borrow, which is logged as a possible deadlock. The set is a
 * plain HashSet that callers must guard.
 */
package net.rim.wica.ag.services.profiler.depot;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;

import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;

/**
 * Profiler that monitors the existance of a possible deadlocks in the depot for a given thread.
 * In most likelyhoods, deadlocks are the result of the same thread obtain multiple connections
 * (without properly returning them).  This profiler tracks the number of connections that has
 * been allocated per thread and warns when more than one connection is trying to be allocated
 * from the same thread.
 * <p>
 * <b>Note:  This class is not thread-safe.</b>  It is expected that the onus of ensuring thread-safety
 * is expect to be handled by the caller.    
 *
 */
class DepotDeadlockMonitor extends AbstractDepotProfiler
{
    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

    /** Logger **/
    private static final Log LOGGER = LogFactory.getLog(DepotDeadlockMonitor.class);


    ///////////////////////////////////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////////////////////////////////

    private Set _borrowerSet;


    ///////////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new DepotDeadlockMonitor.
     */
    public DepotDeadlockMonitor()
    {
        // Holds Thread objects of threads currently recorded as borrowers; a thread stays in it
        // until it closes a connection or reset runs.
        _borrowerSet = new HashSet();
    }


    ///////////////////////////////////////////////////////////////////////////
    // JdbcProfiler Interface Implementation
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @see Profiler#reset
     */
    public void reset()
    {
        // Forgets every recorded borrower, so a thread that held a connection before the reset is
        // not flagged on its next request.
        _borrowerSet.clear();
    }

    /**
     * Attempt to the detemrine if the same thread is acquiring multiple connections.
     */
    public void createConnRequest()
    {
        Thread currThread = Thread.currentThread();
        // Set.add returns false if the thread is already present; for example thread T requests,
        // the set becomes {T}, T requests again before closing, add returns false and the warning
        // follows.
        boolean newBorrower = _borrowerSet.add(currThread);

        // The warning is built only when warn logging is enabled, so the exception and message
        // cost nothing otherwise.
        if(!newBorrower && LOGGER.isWarnEnabled())
        {
            // The exception is never thrown; it records the stack of the second borrow so the log
            // shows where it happened.
            Exception cause = new Exception("Multiple connections borrowed by one thread");
            LogMessage logMsg = LogUtil.createLogMessage("DepotProfiler",
                                                     "Detected possible deadlock");
            logMsg.addException(cause);
            LOGGER.warn(logMsg, cause);
        }
    }

    /**
     * On error, clear the the state of the error borrower set.
     */
    public void createConnError(Connection conn)
    {
        Thread currThread = Thread.currentThread();

        _borrowerSet.remove(currThread);
    }

    /**
     * Closes a connection.  Clears the state of the borrower set
     */
    public void closeConnSuccess()
    {
        Thread currThread = Thread.currentThread();

        // One successful close removes the thread even if it borrowed twice, so a third request
        // from that thread is not flagged.
        _borrowerSet.remove(currThread);
    }

}
