package net.rim.wica.ag.base.ratemeter;

/**
 * Interface used to measure an event occurrence rate.
 */
public interface EventRateMeter
{
  /**
   * <p>Timestamp an event</p>
   */
  public void registerEvent();

  /**
   * <p>isAtZero:  Returns true if the event rate is zero.</p>
   */
  public boolean isAtZero();

  /**
   * <p>readEventRate:  Read the current event rate.</p>
   */
  public int readEventRate();

  /**
   * <p>Reset the event rate.</p>
   */
  public void reset();
}
