/*
 * Tracks outstanding work with a read-write lock. Each addWait takes a read hold and removeWait
 * gives one back, so joinWaits, by trying for the write lock, waits until no read holds remain.
 */
package net.rim.wica.ag.base.thread;

import EDU.oswego.cs.dl.util.concurrent.FIFOReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;

public class JoinLock
{
  private ReadWriteLock _rwLock = new FIFOReadWriteLock();

  // PUBLIC

  public void addWait()
  {
    boolean interrupted = false;
    while (true) {
      try {
        _rwLock.readLock().acquire();
        break;
      } catch (InterruptedException e) {
        // keep trying so that the matching removeWait always has a hold to give back
        interrupted = true;
      }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
  }

  public void removeWait()
  {
    _rwLock.readLock().release();
  }

  /**
   * A negative timeout waits without limit; otherwise the wait is bounded in milliseconds, and the
   * method returns without a result either way.
   */
  public void joinWaits(final long timeout) throws InterruptedException
  {
    boolean acquired;
    if (timeout < 0) {
      _rwLock.writeLock().acquire();
      acquired = true;
    } else {
      acquired = _rwLock.writeLock().attempt(timeout);
    }

    // the write lock is only taken to wait for all readers; give it back
    if (acquired) {
      _rwLock.writeLock().release();
    }
  }
}
