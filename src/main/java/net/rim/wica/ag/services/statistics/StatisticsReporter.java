package net.rim.wica.ag.services.statistics;

/**
 * Interface that should be implemented by a statistics reporter object.
 * 
 * The requirement is that such object has to be immutable - all its state should be
 * initialized in the constructor and remain constant throughout an object lifetime.
 * Thus, all its methods should be thread safe - synchronized, if needed.
 */
public interface StatisticsReporter
{
	/**
	 * Get the current statistics counter
	 * 
	 * @param statType type of the statistics counter: INBOUND_MSGS_COUNT, etc.
	 * @return current statistics counter
	 */
	public StatCounter getCurrentStatCounter ( int statType );
}
