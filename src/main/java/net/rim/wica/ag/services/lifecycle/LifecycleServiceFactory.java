package net.rim.wica.ag.services.lifecycle;

/**
 * Name: LifecycleServiceFactory
 * 
 * Abstract: This class is used to create a LifecycleService object
 */
public class LifecycleServiceFactory {

  // LifecycleService instance
  private static LifecycleService _lifecycleService = null;

  /**
   * Create a LifecycleService object
   * <P>
   * Developers should use this to instantiate a unique Lifecycle Service object
   * 
   * @return LifecycleService
   */
  public static LifecycleService createLifecycleService() {

    if ( _lifecycleService == null ) {

      _lifecycleService = new LifecycleServiceImpl();
    }

    return _lifecycleService;
  }
}
