/*
 * Holds conditions keyed by their ID and polls them on a PeriodicConditionTask while the service
 * is started. addCondition stores a condition with its callback and asks the task for a run. Each
 * run copies the set, tests every condition, and for each satisfied one drops the entry and then
 * runs the callback. Polling goes on only while the service is STARTED and the set is not empty.
 * handleStart must receive a ConditionContainerConf, which supplies the poll delay and thread
 * allocator, and handleStop cancels the task.
 */
package net.rim.wica.ag.base.thread;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.base.util.ManagedService;

import org.apache.commons.logging.Log;

/**
 * This class maintains a set of conditions and periodically checks if
 * one or more conditions has been satisfied. When a condition is satisfied
 * it is removed from the set and a call-back is executed.
 */
public class ConditionContainer extends AbstractManagedService<ConditionContainerConf>
{
  private static final Log LOGGER = LogFactory.getLog(ConditionContainer.class);

  private final String _name;
  /**
   * Synchronized wrapper; iterating over it requires holding its lock, which runNextTask does
   * while copying.
   */
  private final Set<PeriodicConditionEntry> _conditions;
  /**
   * Set only between handleStart(conf) and handleStop, and null otherwise.
   */
  private PeriodicTaskContainer _periodicTask;


  // INIT


  public ConditionContainer(String name)
  {
    _name = name;
    _conditions = Collections.synchronizedSet(new HashSet<PeriodicConditionEntry>());
  }


  // PUBLIC


  public void addCondition(Condition cond, Callback callback)
  {
    assertState(ManagedService.State.STARTED);

    // Entries compare by condition ID, so adding a second condition with an ID already present
    // keeps the first one and its callback.
    _conditions.add(new PeriodicConditionEntry(cond, callback));
    // Asked on every add, since the polling task reports no more work whenever the set has been
    // empty.
    _periodicTask.allocateThread();
  }

  public boolean hasCondition(String condID)
  {
    // The lookup entry carries only the ID, which is all that equals and hashCode use.
    return _conditions.contains(new LookupPeriodicConditionEntry(condID));
  }

  public void removeCondition(String condID)
  {
    _conditions.remove(new LookupPeriodicConditionEntry(condID));
  }

  public void clear()
  {
    _conditions.clear();
  }


  // PROTECTED


  protected void handleStart() throws AGException
  {
    // The no-argument start is refused because polling cannot run without the interval and
    // allocator from a configuration.
    throw new IllegalArgumentException("Please specify configuration paramters");
  }

  protected void handleStart(ConditionContainerConf conf) throws AGException
  {
    _periodicTask = new PeriodicConditionTask(conf);
  }

  protected void handleStop() throws AGException
  {
    _periodicTask.cancel();
    _periodicTask = null;
  }

  protected String getServiceName()
  {
    return _name;
  }


  // INNER CLASSES


  private class PeriodicConditionTask extends PeriodicTaskContainer
  {
    // INIT

    public PeriodicConditionTask(ConditionContainerConf conf)
    {
      super(conf.getThreadAllocator(), conf.getPollInterval());
    }


    // PROTECTED


    protected boolean hasMoreTasks()
    {
      // Returns false once the service leaves STARTED or the set empties, which ends polling until
      // a new condition arrives.
      return ConditionContainer.this.isState(ManagedService.State.STARTED) &&
             ConditionContainer.this._conditions.size() > 0;
    }


    protected void runNextTask()
    {
      Set<PeriodicConditionEntry> conditions;
      synchronized(ConditionContainer.this._conditions) {
        // The set is copied under its lock so that conditions and callbacks run without holding
        // it. A condition removed during the pass may still fire from the copy.
        conditions = new HashSet<PeriodicConditionEntry>(ConditionContainer.this._conditions);
      }

      for (PeriodicConditionEntry condEntry : conditions) {
        if (condEntry.getCondition().isSatisfied()) {
          // The entry is removed before the callback runs, so the callback may add a condition
          // with the same ID, and an entry whose callback throws is put back in the set.
          ConditionContainer.this._conditions.remove(condEntry);
          try {
            condEntry.getCallback().callback();
          } catch (RuntimeException e) {
            ConditionContainer.this._conditions.add(condEntry);
            throw e;
          }
        }
      }
    }

    protected Log getLogger()
    {
      return LOGGER;
    }
  }


  private static class PeriodicConditionEntry
  {
    private Condition _condition;
    private Callback _callback;


    // INIT


    public PeriodicConditionEntry(Condition condition, Callback callback)
    {
      _condition = condition;
      _callback = callback;
    }


    // PUBLIC


    public int hashCode()
    {
      // Keyed on the ID only, so set membership ignores which Condition object or callback an
      // entry holds.
      return getID().hashCode();
    }

    public boolean equals(Object other)
    {
      return other instanceof PeriodicConditionEntry &&
             getID().equals(((PeriodicConditionEntry)other).getID());
    }

    public Condition getCondition()
    {
      return _condition;
    }

    public Callback getCallback()
    {
      return _callback;
    }


    // PROTECTED


    protected String getID()
    {
      return _condition.getID();
    }
  }


  // Entry used only to look up conditions by ID
  private static class LookupPeriodicConditionEntry extends PeriodicConditionEntry
  {
    private String _conditionID;


    // INIT


    public LookupPeriodicConditionEntry(String conditionID)
    {
      // Holds no condition or callback; getID is overridden, so equals and hashCode never touch
      // the null condition.
      super(null, null);
      _conditionID = conditionID;
    }


    // PUBLIC


    public Condition getCondition()
    {
      throw new IllegalStateException("Cannot retreive condition from lookup object");
    }

    public Callback getCallback()
    {
      throw new IllegalStateException("Cannot retreive callback from lookup object");
    }


    // PROTECTED


    protected String getID()
    {
      return _conditionID;
    }
  }
}
