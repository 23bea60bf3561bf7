/*
 * Managed service that puts the CS contract on top of CSConfig. When started, it reads the
 * validation and single-domain settings and builds the CSConfig. It then registers a configured
 * bootstrap CS if no entry for it exists. Most operations delegate directly to CSConfig. Negative
 * IDs return a non-stored dummy entry. Address checks always succeed unless validation is switched
 * on.
 */
package net.rim.wica.ag.services.cs;

import java.util.List;

import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.AbstractManagedService;

class CSConfigServiceImpl extends AbstractManagedService implements CSConfigService
{
  private static final String BOOTSTRAP_CS = "bootstrap_cs";
  private static final String VALIDATE_CS = "cs_validation";
  private static final String SINGLE_DOMAIN_MODE = "cs_round_robin";
  private static final String SERVICE_NAME = "CSConfigService";
  private CSConfig _csConfig;
  /**
   * Off until handleStart reads cs_validation, and switched off again by handleStop.
   */
  private boolean _mdsValidation = false;
  /**
   * Replaced in handleStart. Boolean.valueOf turns a missing or unrecognised value into false, so
   * this default of true survives only if the property lookup itself throws.
   */
  private boolean _singleDomainMode = true;

  /**
   * The CSConfig must exist before the bootstrap lookup below, since getCS delegates to it.
   */
  protected void handleStart() throws AGException
  {
    _csConfig = new CSConfig();
    // CS validation and single-domain mode
    try {
      _mdsValidation = Boolean.valueOf(ConfigManager.getInstance().getProperty(CSConfigServiceImpl.class, VALIDATE_CS)).booleanValue();
    } catch (Exception e) {
    }
    try {
      _singleDomainMode = Boolean.valueOf(ConfigManager.getInstance().getProperty(CSConfigServiceImpl.class, SINGLE_DOMAIN_MODE))
          .booleanValue();
    } catch (Exception e) {
    }
    // register the bootstrap CS if it is not known yet
    String bootStrapCS = ConfigManager.getInstance().getProperty(CSConfigServiceImpl.class, BOOTSTRAP_CS);
    if (bootStrapCS != null) {
      boolean known = true;
      try {
        // Any failure other than not-found propagates, which stops the start.
        getCS(bootStrapCS);
      } catch (CSConfigNotFoundException e) {
        known = false;
      }
      if (!known) {
        // A missing or non-numeric size gives 0, for which CSConfig.addOrUpdateCS falls back to
        // its default size.
        int maxLen = ConfigManagerUtil.getPropertyAsInt(MDS.class, "cs_push_size", 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        String canonicalName = MDS.createCanonicalName(bootStrapCS);
        addOrUpdateCS(bootStrapCS, null, null, maxLen, false, canonicalName);
      }
    }
  }

  protected void handleStop() throws AGException
  {
    _mdsValidation = false;
  }

  protected String getServiceName()
  {
    return SERVICE_NAME;
  }

  public List<MDS> getAllCSs() throws CSConfigException
  {
    return _csConfig.getAllCSs();
  }

  public MDS getNextAvailableCentralPushCS() throws CSConfigException
  {
    return _csConfig.getNextAvailableCentralPushCS();
  }

  public synchronized MDS getNextAvailableCS() throws CSConfigException
  {
    return _csConfig.getNextAvailableCS();
  }

  public MDS getDummyCS()
  {
    // ID -1 is below zero, so CSConfigDetails never stores this entry and it stays outside lookups
    // and rotation.
    return new MDS(-1L, "", "", null, null, 262144, false, true);
  }

  public MDS getCS(String csURL) throws CSConfigException, CSConfigNotFoundException
  {
    return _csConfig.getCS(csURL);
  }

  public MDS getCS(long mdsID) throws CSConfigException, CSConfigNotFoundException
  {
    // Any negative ID is answered with a new dummy entry instead of a lookup, so no not-found
    // error arises for it.
    if (mdsID < 0) {
      return getDummyCS();
    }
    return _csConfig.getCS(mdsID);
  }

  public void addOrUpdateCS(String url, String username, String password, int maxLen, boolean isCentralPush, String canonicalName)
      throws CSConfigException
  {
    _csConfig.addOrUpdateCS(url, username, password, maxLen, isCentralPush, canonicalName);
  }

  public void deleteCS(String mdsURL) throws CSConfigException
  {
    _csConfig.deleteCS(mdsURL);
  }

  public boolean isCSAllowed(String remoteAddr) throws CSConfigException
  {
    // With validation off, every address is allowed without a lookup.
    if (_mdsValidation) {
      return _csConfig.isCSAllowed(remoteAddr);
    }
    return true;
  }

  public boolean isSingleDomainMode()
  {
    return _singleDomainMode;
  }

  public void setAllCSs(List<MDS> list) throws CSConfigException
  {
    _csConfig.setAllCSs(list);
  }
}
