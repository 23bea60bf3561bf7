/*
 * Runs a background thread that wakes every minimum polling frequency seconds and counts those
 * wake-ups. For each registered application whose interval in ticks divides the count, it asks the
 * database whether the next polling time has come. The add and remove calls from PollingConnector
 * fill two maps keyed by application id: the message holding the mapping, and the handler for
 * responses. A poll sends a fresh internal message through the HTTP connector, and
 * ConnectorHandlerImpl routes the reply back to that handler.
 */
package net.rim.wica.ag.services.connector.polling;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.connector.Connector;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.connector.http.HttpConnector;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.MessageFactory;

import org.apache.commons.logging.Log;

/**
 * <code>PollingEngine</code> does the real polling work and is called by the
 * <code>PollingConnector</code>. It has a thread that wakes up at the minimum
 * polling frequency specified in the configuration.<p>
 * Each time it wakes up, it polls the backend for every application whose
 * polling interval has come. </p>
 */ 
public class PollingEngine extends Thread {

  private static final Log _logger = LogFactory.getLog(PollingEngine.class);

  private Map<Long, ConnectorMessage> _appToDef;
  private Map<Long, ConnectorHandler> _appToHandler;
  private Connector _httpConnector;
  private PollingDataStore _pollingStore;
  private long _minPollingFrequency;
  /**
   * Volatile so the polling thread sees the flag that stopPolling clears from another thread.
   */
  private volatile boolean _polling;
  private long _pollingBuffer;

  // Monitor used for wait/notify mechanism
  private static final String MONITOR = "POLLING_MONITOR";

  public PollingEngine(HttpConnector con, long minPollingFreq, int pollingBuffer) {
    _httpConnector = con;
    _minPollingFrequency = minPollingFreq;
    // Converts the buffer from percent to seconds: 1800 seconds at 5 percent gives 90.
    _pollingBuffer = minPollingFreq * pollingBuffer / 100;
    _appToDef = Collections.synchronizedMap(new HashMap<Long, ConnectorMessage>());
    _appToHandler = Collections.synchronizedMap(new HashMap<Long, ConnectorHandler>());
    _pollingStore = new PollingDataStore();
    _polling = true;
  }

  public void add(long appId, ConnectorMessage message, 
      ConnectorHandler ch, boolean addToDb) {
    PollingConnectorMapping conMap = (PollingConnectorMapping)message
      .getMessage().getConnectorMapping();

    // A successful insert means no node has polled this application yet, so it is polled right
    // away instead of after a full interval.
    if(addToDb) {
      try {
        if(_pollingStore.createPollingApp(appId, Long
            .valueOf(conMap.getInterval()))) {
          // The polling app was created
          OperationMapping opMap = message.getMessage().getMapping();
          InternalMessage im = MessageFactory.createInternalMessage(opMap);
          im.setDeviceAddress(new DeviceAddress(0L, 0L));
          // The maps are filled before sending because the response handler looks up the
          // application's handler by id.
          _appToDef.put(appId, message);
          _appToHandler.put(appId, ch);
          // Poll the backend right away for the newly created polling app
          HttpConnectorMessage cm = new HttpConnectorMessage(im);
          _httpConnector.sendMessage(new ServerPrincipal(0L, 0L), cm,
                                   new ConnectorHandlerImpl(appId));
          // Returning here skips pollBackend, whose check would find the new row's time a full
          // interval ahead and do nothing.
          return;
        }
      } catch (SQLException ex) {
        _logger.error("PollingConnector :Polling engine couldn't add " 
            + "application: " + appId, ex);
      }
    }

    // Reached when the database is not to be updated, when the row already existed, or when
    // creating it failed; the poll then happens only if the stored time is due.
    _appToDef.put(appId, message);
    _appToHandler.put(appId, ch);
    pollBackend(appId, Long.valueOf(conMap.getInterval()));
  }

  public void remove(long appId) {
    _appToDef.remove(appId);
    _appToHandler.remove(appId);
    try {
      _pollingStore.removePollingApp(appId);
    }
    catch (SQLException ex) {
      _logger.error("PollingConnector : Polling engine couldn't remove " 
            + "application: " + appId, ex);
    }
  }

  @Override
  public void run() {
    int counter = 0;
    while(_polling) {
      try {
        long minPollingFreq = _minPollingFrequency;
        synchronized(MONITOR) {
          // Waits at most one minimum interval; the notify in stopPolling ends the wait early.
          MONITOR.wait(minPollingFreq * 1000);
        }

        // check after returning from sleep
        if(_polling && !_appToDef.isEmpty()) {
          // The counter advances only on wake-ups with at least one registered app.
          counter++;
          // iterate over a copy, as polling may remove an application
          for(Long appId : new ArrayList<Long>(_appToDef.keySet())) {
            ConnectorMessage def = _appToDef.get(appId);
            if(def == null) {
              continue;
            }
            PollingConnectorMapping conMap = 
              (PollingConnectorMapping) def
              .getMessage().getConnectorMapping();
            long interval = Long.valueOf(conMap.getInterval());
            // The interval in ticks is rounded up: an interval of 3600 with a minimum of 1800
            // gives 2, so the app is considered on every second tick, and 3000 would also give 2.
            long pollcounter = interval / minPollingFreq;
            if (interval % minPollingFreq != 0) { 
              pollcounter++;
            }
            if(counter % pollcounter == 0) {
              pollBackend(appId, Long.valueOf(conMap.getInterval()));
            }
          }
        }
      } catch(InterruptedException exc) {
          // ignore
      }
    }
  }

  public void stopPolling() {
    _polling = false;
    synchronized(MONITOR) {
      MONITOR.notify();
    }
  }

  private void pollBackend(long appId, long interval) {
    try {
      Timestamp polltime = _pollingStore.getNextPollingTime(appId);
      if(polltime != null) {
        // The buffer lets a node poll slightly early: with a 90-second buffer, a stored time 60
        // seconds ahead already counts as due.
        long timeToCompare = System.currentTimeMillis() + _pollingBuffer * 1000;
        Timestamp time = new Timestamp(timeToCompare);
        if(time.compareTo(polltime) >= 0) {
          // do the update
          boolean updateSuccess = _pollingStore.updatePollingTime(appId, interval);
          if (updateSuccess) {
            ConnectorMessage def = _appToDef.get(appId);
            if (def == null) {
              return;
            }
            OperationMapping opMap = def.getMessage().getMapping();
            InternalMessage im = MessageFactory.createInternalMessage(opMap);
            HttpConnectorMessage cm = new HttpConnectorMessage(im);
            _httpConnector.sendMessage(new ServerPrincipal(0L, 0L), cm,
                                    new ConnectorHandlerImpl(appId));
            _logger.debug("PollingConnector : Polling for application: " 
                + appId);
            } else {
                _logger.debug("PollingConnector : Polling engine update to " 
                    + "database failed for app : " + appId + "Polling done " 
                    + "by another instance: " + appId);
            }
        } else {
          _logger.debug("PollingConnector : Polling engine polling time "
            + "is less than db next_polling_time for app : " + appId);
        }
      } else {
        // A missing row stops polling for this application on this node and removes it from both
        // maps.
        _logger.error("PollingConnector : Polling engine failed to get " 
            + "next_polling_time for app: " + appId + ", stop poll.");
        // should stop the polling for this app as it was a poll error
        remove(appId);
      }
    } catch (SQLException ex) {
      _logger.error("PollingConnector : Polling engine couldn't poll for app: " 
                   + appId, ex);
    }
  }

  private class HttpConnectorMessage extends ConnectorMessage {

    public HttpConnectorMessage(InternalMessage m) {
      super(m);
    }

    @Override
    public void ack() {
    }
    @Override
    public void nack(Throwable t) {
    } 
    @Override
    public int getTimeToLive() {
      return 0;
    }

    @Override
    public void expire() {
    }
  }
  private class ConnectorHandlerImpl implements ConnectorHandler {

    long _appId;

    ConnectorHandlerImpl(long appId) {
      _appId = appId;
    }

    @Override
    public void response(ServerPrincipal principal,
        ConnectorMessage message) {
      ConnectorHandler handler = _appToHandler.get(_appId);
      if(handler == null) {
        _logger.debug("PollingConnector : No handler for response of app: "
            + _appId);
        return;
      }
      // Responses are passed on with a null principal, and the handler is looked up when the
      // response arrives, not when the request was sent.
      handler.response(null, message);
    }
  }
}
