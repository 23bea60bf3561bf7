/*
 * Holds one device's registration record: identifiers, keys, timestamps, the runtime version
 * string and an array of named feature versions. Status flags are packed into one byte, and the
 * setters never leave the deleted and pending-wipe bits both set. The version getters look
 * features up by name in the array. isCapable builds a VersionContext from the array once and
 * reuses it until setFeatureVersions replaces the array. The dirty and feature-version-changed
 * flags are only stored here, and no other method in this class sets them.
 */
package net.rim.wica.ag.services.lifecycle;

import java.io.Serializable;
import java.sql.Timestamp;

import net.rim.wica.compatibility.Capabilities;
import net.rim.wica.compatibility.VersionContext;
import net.rim.wica.compatibility.handlers.CapabilityHandler;

/**
 * Device record.
 * 
 */
public class Device implements Serializable
{
  // Flags
  
  private static final byte DEFAULT_SERVER_MASK = 0x1;
  /**
   * Single-bit masks into _flags. Each setter changes only its own bit, apart from the
   * deleted/pending-wipe exclusion.
   */
  private static final byte DELETED_MASK        = 0x2;
  private static final byte PENDING_WIPE_MASK   = 0x4;
  private static final byte FULL_MASK           = (byte) 0xFF;
    
  //--------------------------------------------------------
  // Instance: Protected
  
  protected long                    _deviceID;
  protected String                  _pin;
  protected long                    _mdsID;
  protected boolean                 _offline;
  protected boolean                 _lowMemory;
  protected Timestamp                 _registrationDate;
  protected Timestamp                 _firstRegistrationDate;
  protected DevicePublicKey         _primaryPublicKey;
  protected DevicePublicKey         _secondaryPublicKey;
  protected RegistrationKey         _primaryRegistrationKey;
  protected RegistrationKey         _secondaryRegistrationKey;
  protected RegistrationKey         _resetKey;
  protected String                  _reVersion;
  protected FeatureVersion[]        _featureVersions;
  protected VersionContext          _versionContext;       // Built lazily from _featureVersions
  protected long                    _policyID;
  
  //--------------------------------------------------------
  // Instance: Private

  private byte    _flags;
  /**
   * Change marker kept for callers; no other method in this class reads or writes it.
   */
  private boolean _dirty;
  private boolean _featureVersionChanged;
  
  //--------------------------------------------------------
  // Access
  
  public long getDeviceID()
  {
    return _deviceID;
  }
  
  public long getCsID()
  {
    // Returns the value stored by setMdsID.
    return _mdsID;
  }
  
  public String getPIN()
  {
    return _pin;
  }
  
  public DevicePublicKey getPrimaryPublicKey()
  {
    return _primaryPublicKey;
  }
  
  public DevicePublicKey getSecondaryPublicKey()
  {
    return _secondaryPublicKey;
  }
  
  public RegistrationKey getPrimaryRegistrationKey()
  {
    return _primaryRegistrationKey;
  }
  
  public RegistrationKey getSecondaryRegistrationKey()
  {
    return _secondaryRegistrationKey;
  }

  public RegistrationKey getResetKey()
  {
    return _resetKey;
  }
  
  public boolean isLowMemory()
  {
      return (_lowMemory);
  }
  
  public boolean isOffline()
  {
      return (_offline);
  }
  
  public long getPolicyID()
  {
    return _policyID;
  }
  
  public String getREVersion()
  {
      return (_reVersion);
  }
  
  public FeatureVersion[] getFeatureVersions()
  {
      return _featureVersions;
  }
  
  public int getSecurityVersion()
  {
      // The integer versions parse the current version string of the named feature, so a missing
      // feature or a non-numeric value throws NumberFormatException.
      return getIntVersion("Security");
  }
  public int getTransportVersion()
  {
      return getIntVersion("Transport");
  }
  
  public int getSystemMsgAppVersion()
  {
      return getIntVersion("System");
  }
  
  public String getSystemMsgsVersion()
  {
      String ver = getVersion("System");
      // Puts the "System" feature version in the middle field, so "4" gives "1.4.0".
      return "1." + ver + ".0";
  }
  
  public String getProvisioningVersion()
  {
      return getVersion("Provisioning");
  }
  
  public String getDiscoveryVersion()
  {
      return getVersion("Discovery");
  }

  public String getControlCentreVersion()
  {
      return getVersion("ControlCenter");
  }

  public byte getFlags()
  {
    return _flags;
  }

  public boolean isDefault()
  {    
    return isFlagSet(DEFAULT_SERVER_MASK);
  }
  
  public boolean isDeleted()
  {    
    return isFlagSet(DELETED_MASK);
  }

  public boolean isPendingDelete()
  {    
    return isFlagSet(PENDING_WIPE_MASK);
  }
  
  public void setFlags(byte flags)
  {
    // The raw byte is stored first, then the exclusion is applied with deleted taking precedence:
    // passing 0x6 leaves 0x2 (default clear, deleted set).
    _flags = flags;
    
    // Carry out our business rule: can't be both deleted and pending wipe
    
    if (isFlagSet(DELETED_MASK))
    {
      setFlag(PENDING_WIPE_MASK,false);
    }
    else if (isFlagSet(PENDING_WIPE_MASK))
    {
      setFlag(DELETED_MASK,false);
    }
  }
  
  public void setDefault(boolean isDefault)
  {
    setFlag(DEFAULT_SERVER_MASK,isDefault);
  }
  
  public void setDeleted(boolean isDeleted)
  {
    // Setting deleted clears pending wipe; clearing deleted leaves pending wipe as it was.
    setFlag(DELETED_MASK,isDeleted);
    
    if (isDeleted)
    {
      setFlag(PENDING_WIPE_MASK,false);
    }
  }

  public void setPendingWipe(boolean isPendingWipe)
  {
    // Mirrors setDeleted: setting pending wipe clears deleted.
    setFlag(PENDING_WIPE_MASK,isPendingWipe);
    
    if (isPendingWipe)
    {
      setFlag(DELETED_MASK,false);
    }
  }
  
  public void setFeatureVersions(FeatureVersion[] featureVersions)
  {
      _featureVersions = featureVersions;
      _versionContext = null;  // rebuilt on the next capability check
  }

  public boolean isCapable(String featureName)
  {
      // The context is built only when the cache is empty, so _featureVersions must be non-null at
      // that point. setFeatureVersions empties the cache, so a new array is picked up on the next
      // call.
      if (_versionContext == null)
      {
          _versionContext = new VersionContext();

          for (int ind=0; ind < _featureVersions.length; ind++)
          {
              FeatureVersion fv = _featureVersions[ind];
              _versionContext.put(fv.getName(),fv.getCurrentVersion());
          }
      }
      
      // The handler found for the feature name decides capability from the cached versions.
      CapabilityHandler ch = Capabilities.getCapabilityHandler(featureName);
      return (ch.isCapable(_versionContext));
  }

  //--------------------------------------------------------
  // Implementation: Private
  
  private boolean isFlagSet(int mask)
  {
    // The int mask is ANDed with the byte, and any positive result means the bit is set.
    return (_flags & mask) > 0;
  }
  
  private void setFlag(int mask, boolean isSet)
  {
    if (isSet)
    {
      _flags |= mask;
    }
    else
    {
      // Compound assignment narrows the int result back to a byte, so only the low eight bits of a
      // mask matter.
      _flags &= ~mask;
    }
  }
  
  public boolean isDirty()
  {
    return _dirty;
  }

  public void setDirty(boolean dirty)
  {
    _dirty = dirty;
  }
  
  public boolean isFeatureVersionChanged() {
    return _featureVersionChanged;
  }
  
  public void setFeatureVersionChanged(boolean flag) {
    _featureVersionChanged = flag;
  }

  public void setMdsID(long mdsID)
  {
    _mdsID = mdsID;
  }

  public Timestamp getRegisterDate()
  {
    return _registrationDate;
  }

  public Timestamp getFirstRegisterDate()
  {
    return _firstRegistrationDate;
  }

  public void setPolicyID(long policyID)
  {
    _policyID = policyID;
  }
  
  public void setRegisterDate(Timestamp registrationDate)
  {
    _registrationDate = registrationDate;
  }

  public void setFirstRegisterDate(Timestamp firstRegistrationDate)
  {
    _firstRegistrationDate = firstRegistrationDate;
  }
  
  public void setREVersion(String reVersion)
  {
      _reVersion = reVersion;
  }
  
  public void setResetKey(RegistrationKey sharedKey)
  {
    _resetKey = sharedKey;
  }
  
  public void setPrimaryRegistrationKey(RegistrationKey primaryRegistrationKey)
  {
    _primaryRegistrationKey = primaryRegistrationKey;
  }

  public void setSecondaryRegistrationKey(RegistrationKey secondaryRegistrationKey)
  {
    _secondaryRegistrationKey = secondaryRegistrationKey;
  }

  public void setDeviceID(long deviceID)
  {
    _deviceID = deviceID;
  }
  
  public void setLowMemory(boolean lowMemory)
  {
    _lowMemory = lowMemory;
  }
  
  public void setOffline(boolean offline)
  {
    _offline = offline;
  }

  public void setPIN(String pin)
  {
    // The PIN is stored upper-cased, so "2a3b" becomes "2A3B"; a null argument throws
    // NullPointerException.
    _pin = pin.toUpperCase();
  }

  public void setPrimaryPublicKey(DevicePublicKey publicKey)
  {
    _primaryPublicKey = publicKey;
  }

  public void setSecondaryPublicKey(DevicePublicKey publicKey)
  {
    _secondaryPublicKey = publicKey;
  }

  private String getVersion(String feature)
  {
      String ret = null;
      if (_featureVersions != null)
      {
        // A linear scan returns the first entry whose name matches exactly. It returns null if the
        // array is null or no name matches.
        for (int i = 0; i < _featureVersions.length; i++)
        {
            FeatureVersion featureVersion = _featureVersions[i];
            if (feature.equals(featureVersion.getName()))
            {
                ret = featureVersion.getCurrentVersion();
                break;
            }
        }

      }
      
      return ret;
  }
  
  private int getIntVersion(String feature)
  {
      return Integer.parseInt(getVersion(feature));
  }
  
}
