/*
 * Hands out one shared SystemService instance.
 */
package net.rim.wica.ag.services.system;

/**
 * Factory for obtaining a reference to the SystemService implementation
 */
public class SystemServiceFactory {
  
  /**
   * Created eagerly when the class initialises, so every caller shares this same stateless
   * instance.
   */
  static private SystemService _systemService = new SystemServiceImpl();
  
  /**
   * Obtain an instance of the SystemService interface.
   * @return an implementation of the SystemService interface
   */
  static public SystemService createSystemService() {
    // Never creates a new object despite the method name.
    return _systemService;
  }

}
