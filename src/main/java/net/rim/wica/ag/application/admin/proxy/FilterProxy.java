/*
 * Lets admin operations create, list and remove event-source filters through the filter service.
 * Each instance obtains its own filter service from the factory. Listing converts the service's
 * Filter objects into admin web-service Filter beans.
 */
package net.rim.wica.ag.application.admin.proxy;

import java.util.Calendar;
import java.util.Set;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.filter.Filter;
import net.rim.wica.ag.services.filter.FilterException;
import net.rim.wica.ag.services.filter.FilterService;
import net.rim.wica.ag.services.filter.FilterServiceFactory;
import net.rim.wica.ag.services.filter.FilterType;

public class FilterProxy {
	
    private FilterService _filterService;

	public FilterProxy() {
		_filterService = FilterServiceFactory.createFilterService();
	}

	public void createFilter(FilterType type, String value) 
        throws FilterException {
		Filter filter = 
            new Filter(type, value);
		_filterService.createFilter(filter);
	}

	/**
	 * Returns null when the service gives a null or empty set. The array order follows the set's
	 * iteration order, and each creation date becomes a Calendar in the default time zone.
	 */
	public net.rim.wica.ag.application.admin.ws.Filter[] 
    getAllEventSourceFilters() throws AGException {
		Set<Filter> set = _filterService.getAllFilters();
		if (set != null && set.size() >= 1) {
			net.rim.wica.ag.application.admin.ws.Filter [] filters = 
                new net.rim.wica.ag.application.admin.ws.Filter
                    [set.size()];
			int i = 0;
			for ( Filter f : set){
				filters[i] = new net.rim.wica.ag.application.
                    admin.ws.Filter();
				filters[i].setFilterValue(f.getExpression());
				filters[i].setID(f.getId());
				Calendar d = Calendar.getInstance();
				d.setTime(f.getCreationDate());
				filters[i].setCreateDate(d);
				i++;
			}
			return filters;
		}
		
		return null;
	}

	/**
	 * Removes by the same type and value pair that createFilter takes.
	 */
	public void removeFilter(FilterType type, String value) 
        throws FilterException {
		
		_filterService.removeFilter(type, value);
	}

}
