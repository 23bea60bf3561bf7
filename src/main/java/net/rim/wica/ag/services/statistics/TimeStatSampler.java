/*
 * Hands out timed samples that report their elapsed time back here.
 */
package net.rim.wica.ag.services.statistics;

public class TimeStatSampler extends StatSampler {
	public TimeStatSample startSample() {
        return new TimeStatSample(this);
    }
}
