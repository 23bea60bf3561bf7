/*
 * A type-safe enumeration of filter types in which each constant registers itself in two static
 * lookup maps, one by numeric ID and one by description, so findById and findByDesc can turn
 * stored values back into constants. The ID also serves as the hash code, as the basis of
 * equality, and as an array index in FilterRegistry, so IDs must run from 0 to getNumTypes() minus
 * one. The maps are created lazily because NOTIFICATION_FILTER's constructor runs while these
 * fields are still null; giving them initializers would reset them after the constant had
 * registered.
 */
package net.rim.wica.ag.services.filter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * FilterType represents the types of filter.
 * The filter type is associated to the notification creator. 
 */
public class FilterType
  implements Serializable
{
  /**
   * Possible types of filter
   */
  public static final FilterType NOTIFICATION_FILTER = new FilterType(0, "Notification Filter");


  private static Map objectsById;
  private static Map objectsByDesc;
  private String _desc;
  private int _id;


  private FilterType(int id, String desc)
  {
    _id = id;
    _desc = desc;
    // Registration happens in the private constructor, so only constants built inside this class
    // can be found by the lookups.
    getObjectsByIdMap().put(new Integer(id), this);
    getObjectByDescMap().put(desc, this);
  }


  /**
   * Get a human readable string description of a filter type
   * @return the human readable string description
   */
  public String toString()
  {
    return _desc;
  }


  /**
   * Get the hash code of a filter type
   * @return the hash code
   */
  public int hashCode()
  {
    return _id;
  }


  /**
   * Test for equality between filter types 
   * @param o the object to compare to the instance
   * @return true if the instance is equal to the object
   */
  public boolean equals(Object o)
  {
    // Equality is by ID alone, so two instances with the same ID and different descriptions
    // compare equal.
    return (null != o) && (o instanceof FilterType) && ((FilterType)o).getId() == getId();
  }


  /**
   * Get the filter type ID.
   * @return the filter type ID
   */
  public int getId()
  {
    return _id;
  }


  private static Map getObjectsByIdMap()
  {
    if (objectsById == null)
    {
      objectsById = new HashMap();
    }

    return objectsById;
  }


  private static Map getObjectByDescMap()
  {
    if (objectsByDesc == null)
    {
      objectsByDesc = new HashMap();
    }

    return objectsByDesc;
  }


  /**
   * Find a filter type by filter type Id.
   * @param id the filter type ID 
   * @return the filter type or null if not found
   */
  public static FilterType findById(int id)
  {
    Object obj = getObjectsByIdMap().get(new Integer(id));
    // Returns null for an ID that was never registered; for example, findById(1) returns null
    // while only ID 0 exists.
    return (obj == null) ? null : (FilterType)obj;
  }


  /**
   * Find a filter type by the human readable filter type
   * @param desc the human readable filter type
   * @return the filter type or null if not found
   */
  public static FilterType findByDesc(String desc)
  {
    Object obj = getObjectByDescMap().get(desc);
    return (obj == null) ? null : (FilterType)obj;
  }


  /**
   * Get the number of filter types defined in AG 
   * @return the number of filter types defined in AG 
   */
  public static int getNumTypes()
  {
    // Fixed at 1 to match the single constant with ID 0, and it must grow with any new type, or
    // FilterRegistry will have no map for that type's index.
    return 1;
  }
}
