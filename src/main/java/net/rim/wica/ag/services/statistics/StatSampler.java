/*
 * Thread-safe running summary of int samples: count, total, minimum, maximum, a plain average, and
 * an exponentially weighted mean. The sample and mean weights are static, so setSampleWeight
 * changes every sampler, including ones already collecting. Two samplers can be merged with
 * addSample(StatSampler). reset sets the min and max sentinels that the first sample replaces.
 */
package net.rim.wica.ag.services.statistics;

/**
 * Collects sampling statistics. The statistics that this class maintains are minimum, maximum, count, total, and
 * mean. The latter statistic is a weighted-mean that gives greater account to the most recent samples. The default
 * weight for the latest sample is 30%, with the mean being weighted by the other 70% of its value.
 * <p>
 * Note that instances of this class are concurrent and need not be synchronized individually.
 **/
public class StatSampler
{
  /**
   * Sets the sample weight.
   * 
   * @param weight
   *          weight for sample in determining the running average value
   **/
  public static void setSampleWeight(double weight)
  {
    // Check the range of the parameter.
    if (weight < 0 || 1 < weight)
    {
      // Weights outside the inclusive range 0 to 1 are rejected, and the stored weights stay
      // unchanged.
      throw new IllegalArgumentException(Double.toString(weight));
    }

    // Being static, the new weight applies to the next sample of every instance.
    SAMPLE_WEIGHT = weight;

    // The weights must sum to 100%.
    MEAN_WEIGHT = 1 - SAMPLE_WEIGHT;
  }


  /**
   * Constructor.
   **/
  public StatSampler()
  {
    reset();
  }


  /**
   * Adds a sample value to the collection.
   * 
   * @param sample
   *          sample value
   **/
  public synchronized void addSample(int sample)
  {
    // Update total, minimum, and maximum values.
    _count++;
    // _total is an int, so a running sum past Integer.MAX_VALUE wraps around.
    _total += sample;
    // The sentinels set by reset make the first sample both the minimum and the maximum.
    _min = Math.min(_min, sample);
    _max = Math.max(_max, sample);

    // Apply the weighted averaging algorithm referred to in the class
    // description.
    if (_count > 1)
    {
      // With the default weights, a mean of 10 and a sample of 20 give 10 * 0.7 + 20 * 0.3 = 13.
      _mean = _mean * MEAN_WEIGHT + sample * SAMPLE_WEIGHT;
    }
    else
    {
      // The first sample seeds the mean directly, so it is not pulled toward the initial 0.
      _mean = sample;
    }
  }

  /**
   * Adds sample values from another StatSampler object.
   * 
   * @param sampleSet
   *          another sampleSet's object
   **/
  public void addSample(StatSampler sampleSet)
  {
    int otherCount;
    int otherTotal;
    int otherMin;
    int otherMax;
    double otherMean;
    synchronized (sampleSet)
    {
      otherCount = sampleSet._count;
      otherTotal = sampleSet._total;
      otherMin = sampleSet._min;
      otherMax = sampleSet._max;
      otherMean = sampleSet._mean;
    }
    if (otherCount == 0)
    {
      return;
    }

    synchronized (this)
    {
      // Update total, minimum, and maximum values.
      _count += otherCount;
      _total += otherTotal;
      _min = Math.min(_min, otherMin);
      _max = Math.max(_max, otherMax);

      /**
       * Combining WeightedMeans is done as a weighted mean of the original weighted mean using the count values of each
       * object (before adding the sample): Mean(combined) = (Mean(this) * countThis + Mean(sampleSet) * countSampleSet) /
       * (countThis + countSampleSet)
       **/
      // otherCount is above 0 here, so _count is too. weightThis is this sampler's old count over
      // the new count; for example 3 samples with mean 10 merged with 1 sample of mean 20 gives
      // weights 0.75 and 0.25 and a mean of 12.5.
      double weightThis = (double) (_count - otherCount) / _count;
      double weightOther = 1 - weightThis;

      _mean = _mean * weightThis + otherMean * weightOther;
    }
  }


  /**
   * Gets minimum sample value.
   * 
   * @return minimum sample value.
   **/
  public synchronized int getMin()
  {
    // An empty sampler reports 0 instead of the Integer.MAX_VALUE sentinel.
    if (_count == 0)
    {
      return 0;
    }

    return _min;
  }

  /**
   * Gets maximum sample value.
   * 
   * @return maximum sample value
   **/
  public synchronized int getMax()
  {
    // An empty sampler reports 0 instead of the Integer.MIN_VALUE sentinel.
    if (_count == 0)
    {
      return 0;
    }

    return _max;
  }

  /**
   * Gets number of samples.
   * 
   * @return number of samples
   **/
  public synchronized int getCount()
  {
    return _count;
  }

  /**
   * Gets sum of sample values.
   * 
   * @return sum of sample values
   **/
  public synchronized int getTotal()
  {
    return _total;
  }

  /**
   * Gets sample average.
   * 
   * @return sample average
   **/
  public synchronized double getAverage()
  {
    if (_count == 0)
    {
      return 0;
    }

    // An unweighted arithmetic mean, unlike getMean; for example a total of 30 over 4 samples
    // gives 7.5.
    return (double) _total / _count;
  }

  /**
   * Gets sample mean.
   * 
   * @return sample mean
   **/
  public synchronized double getMean()
  {
    return _mean;
  }

  /**
   * Reset all statSampler statistics to zero.
   **/
  public synchronized void reset()
  {
    _count = 0;
    _total = 0;
    _mean = 0;
    // Starting min at the largest int and max at the smallest lets the first Math.min/Math.max
    // replace both; the constructor relies on this by calling reset.
    _min = Integer.MAX_VALUE;
    _max = Integer.MIN_VALUE;
  }


  /**
   * Default sample weight value.
   **/
  public static double DEFAULT_SAMPLE_WEIGHT = 0.30;

  /**
   * Sample weight value.
   **/
  private static double SAMPLE_WEIGHT = DEFAULT_SAMPLE_WEIGHT;

  /**
   * Mean weight value.
   **/
  private static double MEAN_WEIGHT = 1 - SAMPLE_WEIGHT;


  /**
   * Minimum sample value.
   **/
  private int _min;

  /**
   * Maximum sample value.
   **/
  private int _max;

  /**
   * Sample count.
   **/
  private int _count;

  /**
   * Sum of all sample values.
   **/
  private int _total;

  /**
   * Weighted mean of sample values.
   **/
  private double _mean;
}
