package net.rim.wica.ag.services.statistics;

/**
 * Interface that should be implemented by a statistics collector object.
 * 
 * The requirement is that such object has to be immutable - all its state should be
 * initialized in the constructor and remain constant throughout an object lifetime.
 * Thus, all its methods should be thread safe - synchronized, if needed.
 */
public interface StatisticsCollector
{
	/**
	 * Increment a statistics counter value by 1
	 * 
	 * @param statType type of the statistics counter: INBOUND_MSGS_COUNT, etc.
	 */
	public void incrementCounter ( int statType );
	
	/**
	 * Increment a statistics counter value by a non-zero value
	 * 
	 * @param statType type of the statistics counter: INBOUND_MSGS_COUNT, etc.
	 * @param value value to increment by
	 */
	public void incrementCounter ( int statType, long value );
	
	/**
	 * Decrement a statistics counter value by a non-zero value
	 * 
	 * @param statType type of the statistics counter: INBOUND_MSGS_COUNT, etc.
	 * @param value value to decrement by
	 */
	public void decrementCounter ( int statType, long value );
	/**
	 * Decrement a statistics counter value by 1
	 * 
	 * @param statType type of the statistics counter: INBOUND_MSGS_COUNT, etc.
	 */
	public void decrementCounter ( int statType );
}
