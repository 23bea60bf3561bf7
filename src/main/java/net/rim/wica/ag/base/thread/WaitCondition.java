/*
 * Blocks a caller by polling a subclass's isSatisfied() with Thread.sleep until it returns true or
 * a deadline passes, signalling the time-out as an InterruptedException.
 */
package net.rim.wica.ag.base.thread;

/**
 * A condition that can be waited on by polling {@link #isSatisfied()} from
 * {@link #join(long)} or {@link #join(long, long)}.  The default poll interval is
 * {@link #DEFAULT_COND_POLL_INTERVAL}.
 */
public abstract class WaitCondition
{
	/**
	 * How often to check the wait condition <code>isSatisfied()</code> method by default, in milliseconds.
	 */
	public static long DEFAULT_COND_POLL_INTERVAL = 1000L;

    /**
     * Wait a specified duration for the condition determined by {@link #isSatisfied()} to be
     * satisfied, with the condition re-checking at the rate specified by {@link #DEFAULT_COND_POLL_INTERVAL}.
     * 
     * This method throws an {@link InterruptedException} if the condition has not been satisfied.
     *
     * @param timeout The duration to wait for the condition to be satisfied, in milliseconds.
     */
	public void join( final long timeout )
		throws InterruptedException
	{
		join( timeout, DEFAULT_COND_POLL_INTERVAL );
	}

    /**
     * Waits a specified duration for the condition to be satisfied, re-checking the condition
     * every <code>pollInterval</code> milliseconds.
     * 
     * This method throws an {@link InterruptedException} if the condition has not been satisfied
     * within the time frame specified.
     * 
     * @param timeout The duration to wait for the condition to be satisfied, in milliseconds.
     * @param pollInterval The duration to pause between checks, in milliseconds.
     */
	public void join( final long timeout, final long pollInterval )
		throws InterruptedException
	{
		// A timeout near Long.MAX_VALUE overflows this sum to a negative deadline, so the first
		// check after sleeping throws.
		final long timeoutTime = System.currentTimeMillis() + timeout;
		
		// The condition is checked before any sleep, so an already satisfied condition returns at
		// once. The deadline is checked only after a sleep. For example, timeout 2500 with
		// interval 1000 checks at about 0, 1000 and 2000 ms and makes a final check at 3000
		// before throwing. A zero timeout still sleeps one interval.
		while ( !isSatisfied() ) {
			// wait a bit
			Thread.sleep( pollInterval );
			
			// if timeout, throw an exception
			if ( System.currentTimeMillis() >= timeoutTime ) {
				if ( isSatisfied() ) {
					return;
				}
				// A real interrupt during sleep also surfaces as InterruptedException, so callers
				// can tell the two apart only by this message.
				throw new InterruptedException( "Join timed out." );
			}
		}
	}
	
	/**
	 * Implementations return whether the condition being waited on has been reached.
	 * 
	 * @return true if the condition has been satisfied.
	 */
	public abstract boolean isSatisfied();
}
