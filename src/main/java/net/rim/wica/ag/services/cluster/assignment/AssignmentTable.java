/*
 * Keeps one DestinationEntry per id, creating it on first lookup, and lets callers clear or count
 * the entries that point at a given Destination id. Every method is synchronized on the table, so
 * lookups, purges and counts never interleave.
 */
package net.rim.wica.ag.services.cluster.assignment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AssignmentTable
{
    private Map _destinationEntries;

    public AssignmentTable()
    {
        _destinationEntries = Collections.synchronizedMap(new HashMap());
    }

    /**
     * Never returns null: an unknown id gets a fresh entry with no destination, and that entry
     * stays in the table for later calls.
     */
    public synchronized DestinationEntry getDestinationEntry(String id)
    {
        DestinationEntry entry = (DestinationEntry)_destinationEntries.get(id);

        if (entry == null)
        {
            entry = new DestinationEntry();
            _destinationEntries.put(id, entry);
        }

        return entry;
    }

    /**
     * Entries are never removed; only their destination is set to null, so a later lookup of such
     * an id returns the same, now empty, entry.
     */
    public synchronized void purgeDestination(String nodeID)
    {
        for (Iterator iter = _destinationEntries.values().iterator();
             iter.hasNext(); )
        {
            DestinationEntry entry = (DestinationEntry)iter.next();
            Destination destination = entry.getDestination();

            if (destination != null && nodeID.equals(destination.getID()))
                // Set the destination entry of destination being purged to null
                entry.setDestination(null);
        }
    }

    public synchronized int countDestinationAssignments(String id)
    {
        int count = 0;
        // Entries with no destination are skipped, so two entries assigned to node "A" and one
        // empty entry give a count of 2.
        for (Iterator iter = _destinationEntries.values().iterator();
             iter.hasNext(); )
        {
            DestinationEntry entry = (DestinationEntry)iter.next();
            Destination destination = entry.getDestination();

            if (destination != null && id.equals(destination.getID()))
                count++;
        }

        return count;
    }
}
