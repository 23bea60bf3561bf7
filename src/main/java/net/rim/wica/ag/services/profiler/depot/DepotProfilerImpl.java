/*
 * Groups three depot monitors for access rate, latency and possible deadlocks behind one on/off
 * switch. The switch is a SynchronizedBoolean, so enable and disable from a request thread are
 * seen by print in another. print writes each monitor's report in array order only while enabled.
 * Otherwise it writes just "Disabled". reset and the JDBC events the monitors count are passed on
 * to each monitor in array order, one call at a time, since the deadlock monitor leaves guarding it
 * to its caller.
 */
package net.rim.wica.ag.services.profiler.depot;

import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;

import java.io.PrintWriter;

/**
 * Profiler that monitors the depot connections and provide collated accounts of its findings.
 * The profiler tracks the following aspects of the depot:
 * <ol>
 * <li> Monitor the access rate
 * <li> Monitor the access latency
 * <li> Detect possible deadlocks
 * </ol>
 *
 */
public class DepotProfilerImpl extends AbstractDepotProfiler
{
   ///////////////////////////////////////////////////////////////////////////
   // Variables
   ///////////////////////////////////////////////////////////////////////////

   private SynchronizedBoolean _enabled;
   /**
    * The array order decides the report order: access rate, then latency, then deadlock.
    */
   private AbstractDepotProfiler[] _depotProfilers;


   ///////////////////////////////////////////////////////////////////////////
   // Construction
   ///////////////////////////////////////////////////////////////////////////

   /**
    * Creates a new DepotProfilerImpl.
    */
   public DepotProfilerImpl()
   {
      // Starts disabled, so print shows "Disabled" until enable is called.
      _enabled = new SynchronizedBoolean(false);

      _depotProfilers = new AbstractDepotProfiler[3];
      _depotProfilers[0] = new DepotAccessRateMonitor();
      _depotProfilers[1] = new DepotLatencyMonitor();
      // The deadlock monitor keeps the inherited empty print, so its turn in the report adds only
      // the blank line.
      _depotProfilers[2] = new DepotDeadlockMonitor();
   }




   ///////////////////////////////////////////////////////////////////////////
   // Profiler Interface Implementation
   ///////////////////////////////////////////////////////////////////////////

   /**
    * @see Profiler#enable
    */
   public void enable()
   {
      _enabled.set(true);
   }

   /**
    * @see Profiler#disable
    */
   public void disable()
   {
      _enabled.set(false);
   }

   /**
    * @see Profiler#reset
    */
   public synchronized void reset()
   {
      for(int i = 0; i < _depotProfilers.length; i++)
      {
         _depotProfilers[i].reset();
      }
   }

   /**
    * @see Profiler#print
    */
   public void print(PrintWriter out)
   {
      out.println("Depot profiling:");
      // The flag only gates the report; the monitors keep their data while disabled.
      if (_enabled.get())
      {
         int count = _depotProfilers.length;
         for(int i = 0; i < count; i++)
         {
             _depotProfilers[i].print(out);
             out.println();
         }
      }
      else
      {
         out.println("Disabled");
      }

   }


   ///////////////////////////////////////////////////////////////////////////
   // JdbcProfiler Interface Implementation
   ///////////////////////////////////////////////////////////////////////////

   /**
    * @see JdbcProfiler#createConnRequest
    */
   public synchronized void createConnRequest()
   {
      for(int i = 0; i < _depotProfilers.length; i++)
      {
         _depotProfilers[i].createConnRequest();
      }
   }

   /**
    * @see JdbcProfiler#createConnError
    */
   public synchronized void createConnError(Throwable err)
   {
      for(int i = 0; i < _depotProfilers.length; i++)
      {
         _depotProfilers[i].createConnError(err);
      }
   }

   /**
    * @see JdbcProfiler#closeConnSuccess
    */
   public synchronized void closeConnSuccess()
   {
      for(int i = 0; i < _depotProfilers.length; i++)
      {
         _depotProfilers[i].closeConnSuccess();
      }
   }

}
