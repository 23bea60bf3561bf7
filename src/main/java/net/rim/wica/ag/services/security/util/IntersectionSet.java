/*
 * Keeps a running intersection of a sequence of sets by narrowing one stored set each time add is
 * called, so getIntersection reflects every set added so far. The first add seeds the stored set,
 * and each later add keeps only the elements also present in the new set. The stored set stays
 * null until the first add, so at least one add must come before getIntersection.
 */
package net.rim.wica.ag.services.security.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility class that computes the intersection of a sequence of sets.
 * <p>
 * The intersection is resolved as each set is added and there is no need to resolve it once all the
 * relevant sets are added.
 **/
public class IntersectionSet<T>
{
  /**
   * Adds a set.
   * 
   * @param set
   *          set to be added
   **/
  public void add(Set<T> set)
  {
    // If this is the first set added, initialize the intersection set.
    if (_intersectionSet == null)
    {
      if (set == null)
      {
        // A null first set seeds an empty intersection, so every later add also leaves it empty.
        _intersectionSet = new HashSet<T>();
      }
      else
      {
        // The first set is copied, so later narrowing never modifies the caller's set and later
        // changes to the caller's set do not show up here.
        _intersectionSet = new HashSet<T>(set);
      }
    }
    else if (set == null || set.size() == 0)
    {
      // The intersection is empty, don't bother looking any further.
      _intersectionSet.clear();
    }
    else
    {
      // Intersect the intersection set with this set.
      Set<T> retainedSet = new HashSet<T>();

      // Cost grows with the size of the current intersection, not the new set; for example {a,b,c}
      // followed by {b,c,d} keeps {b,c}.
      for (T element : _intersectionSet)
      {
        if (set.contains(element))
        {
          retainedSet.add(element);
        }
      }

      // This branch swaps in a new set rather than editing the old one, so a view returned earlier
      // by getIntersection keeps showing the set it wrapped; the clear() branch edits in place and
      // does show through.
      _intersectionSet = retainedSet;
    }
  }

  /**
   * Returns the intersection set.
   * <p>
   * The intersection is resolved as sets are added. Therefore, this method can be called after any set has been
   * added to obtain the intersection set. The returned set is not a copy and should be treated as read-only.
   * 
   * @return intersection set
   **/
  public Set<T> getIntersection()
  {
    // Wraps the current set in a read-only view rather than copying it.
    return Collections.unmodifiableSet(_intersectionSet);
  }


  /**
   * Intersection set. It's null until its initialized by the 1st set added.
   **/
  private Set<T> _intersectionSet;
}
