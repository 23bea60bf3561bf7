/*
 * Holds one in-memory snapshot of CS entries. Lookup is by ID or by lowercase canonical name, and
 * rotation is kept separately for ordinary and central-push entries. The constructor routes each
 * entry into one of two round-robin lists and indexes it in a shared map. Entries with a negative
 * ID are left out completely.
 */
package net.rim.wica.ag.services.cs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rim.wica.ag.base.error.ErrorCode;

class CSConfigDetails
{
  // CANONICAL NAME MAPPED TO MDS INSTANCE
  // ID MAPPED TO MDS INSTANCE
  private Map<Object, MDS> _mdsMap = Collections.synchronizedMap(new HashMap<Object, MDS>());

  /**
   * Entries that are not central push; central-push entries go only to the second list.
   */
  private RoundRobinCSList _rrList = new RoundRobinCSList();
  private RoundRobinCSList _centralPushRrList = new RoundRobinCSList();

  CSConfigDetails(List<MDS> csList)
  {
    for (MDS cs : csList) {
      addToMemory(cs);
    }
  }

  /**
   * Ordinary entries come first, followed by central-push entries, each copied from its list.
   */
  List<MDS> getAll()
  {
    List<MDS> all = new ArrayList<MDS>();
    all.addAll(_rrList.getAll());
    all.addAll(_centralPushRrList.getAll());

    return all;
  }

  MDS get(String canonicalName) throws CSConfigException
  {
    if (canonicalName == null) {
      throw new CSConfigException(ErrorCode.CS_NULL_ARGUMENT);
    }
    // Lookup is case-insensitive because names are stored lowercased.
    return _mdsMap.get(canonicalName.toLowerCase());
  }

  MDS get(Long csID) throws CSConfigException
  {
    if (csID == null) {
      throw new CSConfigException(ErrorCode.CS_NULL_ARGUMENT);
    }
    return _mdsMap.get(csID);
  }

  MDS getNextAvailableCS()
  {
    return _rrList.getNextAvailableCS();
  }

  MDS getNextAvailableCentralPushCS()
  {
    return _centralPushRrList.getNextAvailableCS();
  }

  private void addToMemory(MDS cs)
  {
    // Negative IDs, such as the one the dummy CS uses, are never stored, so such entries cannot be
    // found or rotated to.
    if (cs.getCsID() < 0) {
      return;
    }
    if (cs.isCentralPush()) {
      _centralPushRrList.add(cs);
    } else {
      _rrList.add(cs);
    }
    // add to lookup map
    _mdsMap.put(cs.getCsID(), cs);
    // Both the ID and the canonical name point to the same entry in one map. Since the key types
    // differ, they cannot collide.
    _mdsMap.put(cs.getCanonicalName().toLowerCase(), cs);
  }

  private class RoundRobinCSList
  {
    // used to determine MDS index for getting next available MDS
    private int _currentPos = 0;

    // list of MDSes
    private List<MDS> _csList = Collections.synchronizedList(new ArrayList<MDS>());

    private synchronized List<MDS> getAll()
    {
      List<MDS> result = new ArrayList<MDS>();
      result.addAll(_csList);

      return result;
    }

    /**
     * Checks each entry at most once, starting after the last one returned and wrapping around.
     * For example, with size 3 and position 2: index 2 is tried and the position becomes 3. If
     * that entry is unavailable, the position wraps to 0 and index 0 is tried. Returns null when
     * none is available or the list is empty.
     */
    private synchronized MDS getNextAvailableCS()
    {
      int size = _csList.size();
      if (size != 0) {
        for (int i = 0; i < size; i++) {
          if (_currentPos >= size) {
            _currentPos = 0;
          }
          MDS cs = _csList.get(_currentPos++);
          if (cs.isAvailable()) {
            return cs;
          }
        }
      }
      return null;
    }

    private synchronized void add(MDS cs)
    {
      // Duplicates, as judged by equals, are ignored.
      if (!_csList.contains(cs)) {
        _csList.add(cs);
      }
    }
  }
}
