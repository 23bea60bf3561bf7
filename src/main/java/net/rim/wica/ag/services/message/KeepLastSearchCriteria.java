/*
 * Matches messages whose keep-last criteria equal the criteria captured from a model message at
 * construction.
 */
package net.rim.wica.ag.services.message;

import net.rim.wica.ag.base.util.SearchCriteria;

public class KeepLastSearchCriteria implements SearchCriteria
{
    private String _keepLastCriteria;

    public KeepLastSearchCriteria(Message modelMsg)
    {
        _keepLastCriteria = modelMsg.getKeepLastCriteria();
    }
    public boolean appliesTo(Object searchableEntry)
    {
        Message other = (Message)searchableEntry;
        // A null criteria on either side never matches; non-Message entries fail the cast.
        if ( _keepLastCriteria == null || other.getKeepLastCriteria() == null)
        {
            return false;
        }
        return _keepLastCriteria.equals(other.getKeepLastCriteria());
    }
}
