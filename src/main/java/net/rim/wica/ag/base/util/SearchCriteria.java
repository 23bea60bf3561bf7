package net.rim.wica.ag.base.util;

/**
 * Defines a set of criteria that are used as match strings. SearchCriteria
 * are immutable and do not have properties that may be changed until they
 * are destroyed and recreated in another form.
 *
 */
public interface SearchCriteria {

  /**
   * Tests if this SearchCriteria applies to the indicated object. The
   * SearchCriteria applies to the object if the object meets the criteria
   * defined by the SearchCriteria.
   *
   * @param obj object to test
   * @return true if SearchCriteria applies to obj, false otherwise
   */
  boolean appliesTo( Object obj );


} // end of interface SearchCriteria
