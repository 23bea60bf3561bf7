/*
 * Times one interval for a TimeStatSampler: the start is taken at construction, and endSample
 * hands the elapsed milliseconds to the sampler once.
 */
package net.rim.wica.ag.services.statistics;

/**
 * The TimeStatSample is used to measure a time
 * sample within a time statistic.  The sampling time is recorded in milliseconds.
 * 
 * Note that TimeStatSample is not thread safe as it only has one start
 * and one end time.  It is expected that the caller will handle the thread 
 * concurrency issues.
 * 
 */
public class TimeStatSample {
	/**
	 * Marks that no end time has been recorded yet.
	 */
	private static final int TIME_NOW = -1;
	public TimeStatSampler _sampler;
	public long _startTime;
	public long _endTime;
	
	/**
	 * Constructor for a TimeStatSample.  Will set the start time for the sample
	 * based on the current time in milliseconds.
	 * 
	 * @param sampler TimeStatSampler
	 */
	TimeStatSample(TimeStatSampler sampler) {
		_sampler = sampler;
		_startTime = System.currentTimeMillis();
		_endTime = TIME_NOW;
	}
	
	/**
	 * Record the ending sampling time in milliseconds for the sample.
	 */
	public void endSample() {
		// Only the first call records and reports, so a sample reaches the sampler at most once.
		if (_endTime == TIME_NOW) {
			_endTime = System.currentTimeMillis();
			_sampler.addSample(getSample());
		}
	}
	
	/**
	 * Return the sampling time in milliseconds of this time statistic sample.
	 * 
	 * @return int
	 */
	public int getSample() {
		long endTime = _endTime;
		
		// Before endSample this returns the time elapsed so far; the int cast wraps past
		// Integer.MAX_VALUE milliseconds.
		if (endTime == TIME_NOW) {
			endTime = System.currentTimeMillis();
		}

		// Calculate the ellapsed time in milliseconds
		return (int)(endTime - _startTime);
	}
}
