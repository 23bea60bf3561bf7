/*
 * Static front to one shared ClockDaemon that runs tasks at a given time, after a delay, or
 * periodically. Each addTask returns the handle that cancelTask expects. init must run before any
 * addTask, and stop shuts the daemon down and installs a fresh one in its place.
 */
package net.rim.wica.ag.base.thread;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import java.util.Date;

public class Scheduler
{
  private static ClockDaemon _scheduleDaemon;

  public static void init()
  {
    if (_scheduleDaemon == null) {
      _scheduleDaemon = new ClockDaemon();
    }
  }

  public static void stop()
  {
    _scheduleDaemon.shutDown();
    _scheduleDaemon = new ClockDaemon();
  }

  public static Object addTask(final Runnable task, final Date at)
  {
    return _scheduleDaemon.executeAt(at, task);
  }

  public static Object addTask(final Runnable task, final long delay,
                               final boolean startNow)
  {
    return _scheduleDaemon.executePeriodically(delay, task, startNow);
  }

  public static Object addTask(final Runnable task, final long delay)
  {
    return _scheduleDaemon.executeAfterDelay(delay, task);
  }

  public static void cancelTask(Object taskID)
  {
    try {
      // Any failure while cancelling, including an unknown handle, is ignored.
      ClockDaemon.cancel(taskID);
    } catch (Throwable t) {
      // suppress
    }
  }
}
