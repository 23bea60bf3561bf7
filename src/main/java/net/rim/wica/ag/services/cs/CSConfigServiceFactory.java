/*
 * Hands out one shared CSConfigServiceImpl, created on the first call and reused afterwards.
 */
package net.rim.wica.ag.services.cs;

public class CSConfigServiceFactory
{
  private static CSConfigService _csConfigService;

  public static synchronized CSConfigService createCSConfigService()
  {
    if (_csConfigService == null) {
      _csConfigService = new CSConfigServiceImpl();
    }
    return _csConfigService;
  }
}
