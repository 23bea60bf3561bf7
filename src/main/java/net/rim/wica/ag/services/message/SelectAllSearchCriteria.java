/*
 * A SearchCriteria whose appliesTo accepts any object, including null, so filtering with it keeps
 * every entry.
 */
package net.rim.wica.ag.services.message;

import net.rim.wica.ag.base.util.SearchCriteria;

/**
 * This implementation of the SearchCriteria interface always returns true.
 * This means it will select all entries passed to it.
 */
public class SelectAllSearchCriteria implements SearchCriteria
{
    public SelectAllSearchCriteria() {
    }

	public boolean appliesTo(Object searchableEntry)
    {
        return true;
    }
}
