/*
 * Holds the per-device state of one wiclet: identifiers, messaging and backend status codes, alert
 * and quarantine flags with their timestamps, flow-control and provisioning values, and a sliding
 * window of recent invocation outcomes. The window is a 30-bit BitSet with the newest result at
 * bit 0. setInvocationResult shifts it, and the long-based getter and setter convert it to and
 * from a packed number. Status codes are LifecycleConstants values, which the is-methods test
 * against specific alert and error codes. Two records are equal when both device ID and wiclet ID
 * match.
 */
package net.rim.wica.ag.services.lifecycle;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.BitSet;

/**
 * 
 * Class DeviceWiclet.
 * 
 *         This holds all the details that relate to the instance of the Wiclet being executed on this device
 * 
 */
public class DeviceWiclet implements Serializable
{

    private long    _deviceID;

    private String  _devicePIN;

    private long _externalWicletID;
    
    private long    _wicletID;

    private int     _messagingStatus;

    /**
     * A set bit means a failed invocation; bit 0 is the newest result and bit 29 the oldest. It is
     * null after the no-argument constructor until one of the setters creates it.
     */
    private BitSet  _invocationResults;

    /**
     * Holds a LifecycleConstants status such as WICLET_BACKEND_ALERT or WICLET_BACKEND_ERROR,
     * which isBackendAlert and isBackendError test.
     */
    private int     _backendStatus;

    private boolean _deviceAlert;

    private int     _flowControlState;

    private boolean _quarantined;
    
    // Number of invocations to take into account in a sliding window.
    private static final int INVOCATION_SEQUENCE_MONITOR_LENGTH = 30;

    private Timestamp         _provisionDate;

    private int     _provisionStatus;

    private Timestamp         _messagingAlertTime;

    private Timestamp         _backendAlertTime;

    private Timestamp         _deviceAlertTime;

    private Timestamp         _quarantineTime;

    private int     _status;

    private int     _quarantineNotificationCount;

    /**
     * Change marker kept for callers; only its accessors read or set it.
     */
    private boolean _dirty;

    private int     _subscriptions;

    private int     _sendWindowSize;

    
    //--------------------------------------------------------
    // Access

    public int getSubscriptions()
    {
        return _subscriptions;
    }

    public void setSubscriptions(int subscriptions)
    {
        _subscriptions = subscriptions;
    }

    public boolean isDirty()
    {
        return _dirty;
    }

    public void setDirty(boolean dirty)
    {
        _dirty = dirty;
    }

    public Timestamp getBackendAlertTime()
    {
        return _backendAlertTime;
    }

    public Timestamp getMessagingAlertTime()
    {
        return _messagingAlertTime;
    }

    public Timestamp getProvisionDate()
    {
        return _provisionDate;
    }

    public int getProvisionStatus()
    {
        return _provisionStatus;
    }

    public String getDevicePIN()
    {
        return _devicePIN;
    }

    public void setDevicePIN(String devicePIN)
    {
        this._devicePIN = devicePIN;
    }

    public void setBackendAlertTime(Timestamp backendAlertTime)
    {
        this._backendAlertTime = backendAlertTime;
    }

    public void setMessagingAlertTime(Timestamp messagingAlertTime)
    {
        this._messagingAlertTime = messagingAlertTime;
    }

    public void setProvisionDate(Timestamp provisionDate)
    {
        this._provisionDate = provisionDate;
    }

    public void setProvisionStatus(int provisionStatus)
    {
        this._provisionStatus = provisionStatus;
    }

    public Timestamp getQuarantineTime()
    {
        return _quarantineTime;
    }

    public void setQuarantineTime(Timestamp quarantineTime)
    {
        _quarantineTime = quarantineTime;
    }

    /**
     * Default constructor
     */
    public DeviceWiclet()
    {

    }

    /**
     * Parameter names differ from the fields: messageAlert and backendAlert are stored as the
     * messaging and backend status codes, and flowState as the flow-control state.
     */
    public DeviceWiclet(long deviceID, long wicletID, long externalWicletID, boolean quarantined, int flowState, int messageAlert, int backendAlert)
    {
        this._deviceID = deviceID;
        this._wicletID = wicletID;
        this._externalWicletID=externalWicletID;
        this._messagingStatus = messageAlert;
        // Only this constructor creates the window up front, and the window starts with every
        // outcome clear.
        _invocationResults = new BitSet(INVOCATION_SEQUENCE_MONITOR_LENGTH);
        this._backendStatus = backendAlert;
        this._quarantined = quarantined;
        this._flowControlState = flowState;
    }

    /**
     * Identity is the device ID plus the wiclet ID; statuses, PIN and the external wiclet ID play
     * no part.
     */
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof DeviceWiclet))
            return false;

        final DeviceWiclet deviceWiclet = (DeviceWiclet) o;

        if (_deviceID != deviceWiclet.getDeviceID())
            return false;
        if (_wicletID != deviceWiclet.getWicletID())
            return false;

        return true;
    }

    public int hashCode()
    {
        int result = (int) (_deviceID ^ (_deviceID >>> 32));
        result = 31 * result + (int) (_wicletID ^ (_wicletID >>> 32));
        return result;
    }

    public int getBackendStatus()
    {
        return _backendStatus;
    }

    public long getDeviceID()
    {
        return _deviceID;
    }

    public BitSet getInvocationResults()
    {
        return _invocationResults;
    }

    /**
     * Packs window bit i into bit i of the result, so bits 0 and 2 set give 5. A null window gives
     * 0, and only the 30 window bits are read.
     */
    public long getInvocationResultsInLong()
    {
        long results = 0;
        if (_invocationResults != null)
        {
            for (int i = 0; i < INVOCATION_SEQUENCE_MONITOR_LENGTH; i++)
            {
                if (_invocationResults.get(i))
                {
                    // The shift is done on an int, which is wide enough because i never exceeds
                    // 29.
                    results |= 1 << i;
                }
            }
        }

        return results;
    }

    public int getMessagingStatus()
    {
        return _messagingStatus;
    }

    public long getWicletID()
    {
        return _wicletID;
    }

    public long getExternalWicletID()
    {
        return _externalWicletID;
    }
    
    public void setExternalWicletID(long externalWicletID)
    {
        _externalWicletID=externalWicletID;
    }
    
    /**
     * Compares against one exact code, so an error status is not reported as an alert.
     */
    public boolean isBackendAlert()
    {
        if (_backendStatus == LifecycleConstants.WICLET_BACKEND_ALERT)
        {
            return true;
        }
        return false;
    }

    public boolean isBackendError()
    {
        if (_backendStatus == LifecycleConstants.WICLET_BACKEND_ERROR)
        {
            return true;
        }
        return false;
    }

    public boolean isMessagingAlert()
    {
        if (_messagingStatus == LifecycleConstants.WICLET_MESSAGING_ALERT)
        {
            return true;
        }
        return false;
    }

    public boolean isMessagingError()
    {
        if (_messagingStatus == LifecycleConstants.WICLET_MESSAGING_ERROR)
        {
            return true;
        }
        return false;
    }

    public boolean isQuarantined()
    {
        return _quarantined;
    }

    public int getFlowControlState()
    {
        return _flowControlState;
    }

    public void setDeviceID(long deviceID)
    {
        this._deviceID = deviceID;
    }

    public void setBackendStatus(int backendAlert)
    {
        this._backendStatus = backendAlert;
    }

    public void setFlowControlState(int flowControlState)
    {
        this._flowControlState = flowControlState;
    }

    public void setInvocationResults(BitSet invocationResults)
    {
        this._invocationResults = invocationResults;
    }

    /**
     * Reverses getInvocationResultsInLong: bit i of the argument sets window bit i, so 5 sets bits
     * 0 and 2. Bits above 29 are ignored. This method only sets bits, so a bit already set in the
     * window stays set.
     */
    public void setInvocationResults(long invocationResults)
    {
        if (_invocationResults == null)
            _invocationResults = new BitSet(INVOCATION_SEQUENCE_MONITOR_LENGTH);
        long bit = 1;
        // Starts with the mask for bit 29 and moves it one place right per step, down to bit 0.
        bit <<= (INVOCATION_SEQUENCE_MONITOR_LENGTH - 1);
        for (int i = INVOCATION_SEQUENCE_MONITOR_LENGTH - 1; i >= 0; i--)
        {
            if ((invocationResults & bit) != 0) {
                _invocationResults.set(i);
            }
            bit >>= 1;
        }
    }
    
    /**
     * Records one outcome, where true means an error. A window with bits 0 and 1 set becomes bits
     * 1 and 2, then bit 0 takes the new value; the outcome in bit 29 is discarded.
     */
    public void setInvocationResult(boolean invokeError)
    {
        if (_invocationResults == null)
            _invocationResults = new BitSet(INVOCATION_SEQUENCE_MONITOR_LENGTH);

        // Shift the window by one and record the newest result at bit 0
        for (int i = INVOCATION_SEQUENCE_MONITOR_LENGTH - 1; i > 0; i--) {
            // Copying downward from the top stops each bit from being overwritten before it has
            // moved.
            _invocationResults.set(i, _invocationResults.get(i - 1));
        }
        
        _invocationResults.set(0, invokeError);
    }


    public void setMessagingStatus(int messagingAlert)
    {
        this._messagingStatus = messagingAlert;
    }

    public void setQuarantined(boolean quarantined)
    {
        this._quarantined = quarantined;
    }

    public void setWicletID(long wicletID)
    {
        this._wicletID = wicletID;
    }

    public boolean isDeviceAlert()
    {
        return _deviceAlert;
    }

    public void setDeviceAlert(boolean deviceAlert)
    {
        _deviceAlert = deviceAlert;
    }

    public Timestamp getDeviceAlertTime()
    {
        return _deviceAlertTime;
    }

    public void setDeviceAlertTime(Timestamp deviceAlertTime)
    {
        this._deviceAlertTime = deviceAlertTime;
    }

    public int getStatus()
    {
        return _status;
    }

    public void setStatus(int status)
    {
        this._status = status;
    }

    public int getQuarantineNotificationCount()
    {
        return _quarantineNotificationCount;
    }

    public void setQuarantineNotificationCount(int quarantineNotificationCount)
    {
        this._quarantineNotificationCount = quarantineNotificationCount;
    }

    public int getSendWindowSize()
    {
        return _sendWindowSize;
    }

    public void setSendWindowSize(int sendWindowSize)
    {
        this._sendWindowSize = sendWindowSize;
    }

}
