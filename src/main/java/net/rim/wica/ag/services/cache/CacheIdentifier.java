/*
 * Declares the fixed set of named cache regions the server uses. Each constant is a CacheRegion
 * built from its own name string, and the private constructor means no other instances of this
 * type can be made.
 */
package net.rim.wica.ag.services.cache;

import net.rim.wica.ag.base.cache.CacheRegion;

/**
 * Defines the identifiers for various caches used by the application server.
 */
public class CacheIdentifier extends CacheRegion {

  /**
   * The name string, not the object, is what an invalidation message carries to other nodes, where
   * a plain CacheRegion is rebuilt from it. Each constant therefore needs a distinct name.
   */
  public static final CacheIdentifier CS_CACHE_REGION = new CacheIdentifier("csCache");

  public static final CacheIdentifier DEVICE_CACHE_REGION = new CacheIdentifier("deviceCache");

  public static final CacheIdentifier WICLET_CACHE_REGION = new CacheIdentifier("wicletCache");

  public static final CacheIdentifier DEVICE_WICLET_CACHE_REGION = new CacheIdentifier("deviceWicletCache");

  public static final CacheIdentifier WICLET_MAPPING_CACHE_REGION = new CacheIdentifier("wicletMappingCache");

  public static final CacheIdentifier FILTER_CACHE_REGION = new CacheIdentifier("filterCache");

  public static final CacheIdentifier OPERATION_REQUEST_MAPPING_CACHE_REGION =
    new CacheIdentifier("operationRequestMappingCache");

  public static final CacheIdentifier OPERATION_RESPONSE_MAPPING_CACHE_REGION =
    new CacheIdentifier("operationResponseMappingCache");

  public static final CacheIdentifier OPERATION_MAPPING_BY_ID_CACHE_REGION =
    new CacheIdentifier("operationMappingByIdCache");

  public static final CacheIdentifier SUBSCRIPTION_GROUP_CACHE_REGION =
    new CacheIdentifier("subscriptionGroupCache");

  public static final CacheIdentifier SUBSCRIPTION_BY_ID_CACHE_REGION =
    new CacheIdentifier("subscriptionByIdCache");

  public static final CacheIdentifier SUBSCRIPTION_BY_DEVICE_SUBSCR_ID_CACHE_REGION =
    new CacheIdentifier("subscriptionByDeviceSubscrIdCache");

  public static final CacheIdentifier CLIENT_ADMIN_POLICY_CACHE_REGION =
    new CacheIdentifier("clientAdminPolicyCache");

  public static final CacheIdentifier SERVER_SETTINGS_CACHE_REGION =
    new CacheIdentifier("serverSettingsCache");

  public static final CacheIdentifier DATABASE_SECURE_STORE_CACHE_REGION =
    new CacheIdentifier("databaseSecureStoreCache");

  /**
   * Constructor
   *
   * @param name Name of the Cache.
   */
  private CacheIdentifier(String name) {
    // The name handed up here is what getName() returns, and that is what
    // CacheInvalidationMessage.pack writes.
    super(name);
  }

}
