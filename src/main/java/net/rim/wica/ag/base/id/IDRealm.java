/*
 * Fixed set of named realms that split the id space; each name keys both a row in the ID table and
 * a block-size setting. The private constructor means no other instances exist, so identity
 * equality is enough.
 */
package net.rim.wica.ag.base.id;

public class IDRealm
{
  public static final IDRealm DEFAULT = new IDRealm("default_realm");
  public static final IDRealm MESSAGE = new IDRealm("message_realm");
  public static final IDRealm MAPPING = new IDRealm("mapping_realm");
  public static final IDRealm SUBSCRIPTION = new IDRealm("subscription_realm");
  public static final IDRealm MDSCS = new IDRealm("mds_realm");
  public static final IDRealm PUSH_TASK = new IDRealm("push_task_realm");
  public static final IDRealm POLICY = new IDRealm("policy_realm");
  public static final IDRealm FILTER = new IDRealm("filter_realm");
  public static final IDRealm AUTHENTICATION = new IDRealm("authentication_realm");
  public static final IDRealm WICLET = new IDRealm("wiclet_realm");
  public static final IDRealm PAPMESSAGE = new IDRealm("papmessage_realm");

  /**
   * Returned by both getId and toString, which callers use interchangeably.
   */
  private String _id;

  private IDRealm(String id)
  {
    _id = id;
  }

  public String getId()
  {
    return _id;
  }

  public String toString()
  {
    return _id;
  }
}
