/*
 * Bounded map that evicts the least recently used entry. The LinkedHashMap superclass is built in
 * access order, so every get or put moves an entry to the tail. After each insertion,
 * removeEldestEntry drops the head once the size passes the fixed capacity.
 */
package net.rim.wica.ag.base.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hash map implementation that uses the Least Recently Used (LRU) algorithm to
 * maintain caching. The maximum number of items in the cache is fixed at
 * instantiation time.
 *
 */
public class LruHashMap<K,V> extends LinkedHashMap<K,V> {

  /**
   * Creates a new LRU hashmap with the given maximum size.
   *
   */
  public LruHashMap(final int capacity) {
    // preallocate a fraction of the capacity and order entries by access
    super((int)(DEFAULT_INITIAL_CAPACITY_RATIO*capacity), DEFAULT_LOAD_FACTOR, ACCESS_ORDER);

    // A capacity of 100 preallocates (int)(0.25 * 100) = 25 slots. The table still grows normally;
    // only removeEldestEntry limits the entry count.
    _capacity = capacity;
  }  // end of constructor LruHashMap()


  /**
   * Returns the fixed capacity for this LRU hashmap.
   *
   * @return capacity of this LRU hashmap.
   */
  public int capacity() {
    return _capacity;
  }  // end of capacity()


  /**
   * Overrides the default java.util.LinkedHashMap implementation, which is
   * meant to be used in subclasses to notify them when an entry gets added
   * when a LRU threshold is exceeded (but the map's implementation is the one
   * actually doing the removal of the eldest entry). We'll use it to perform
   * the removal and make sure that the number of map entries stays limited
   * to the capacity defined at instantiation time.
   */
  protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
    // Called after each insertion with the new entry already counted. With capacity 2, inserting a
    // third key makes size 3 > 2, so the eldest entry is removed and 2 remain.
    return size() > _capacity;
  }  // end of removeEldestEntry()


  private final int _capacity;  ///< fixed capacity, in maximum number of objects

  // favor the access order, so that the least recently used entry is evicted
  private static final boolean ACCESS_ORDER = true;

  // load factor set explicitly rather than relying on the default
  private static final float DEFAULT_LOAD_FACTOR = 0.75f;

  // fraction of the capacity preallocated at construction time
  private static final float DEFAULT_INITIAL_CAPACITY_RATIO = 0.25f;

} // end of class LruHashMap
