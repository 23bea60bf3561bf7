/*
 * Holds one filter: a type and an expression fixed at construction, plus an ID and a creation date
 * that stay at zero and null until setId and setCreationDate are called. FilterServiceImpl sets
 * both before storing a filter, and FilterDepot sets them from each row it reads.
 */
package net.rim.wica.ag.services.filter;

import java.util.Date;

/**
 * Basic filter entity
 */
public class Filter
{
  /**
   * Zero until setId is called, and FilterRegistry.removeFilter finds filters by this value.
   */
  private long _id;
  private FilterType _type;
  private String _expression;
  private Date _creationDate;


  /**
   * Constructor
   * @param type the filter type
   * @param expression the filter value
   */
  public Filter(FilterType type, String expression)
  {
    _type = type;
    _expression = expression;
  }


  /**
   * Get the filter ID 
   */
  public long getId()
  {
    return _id;
  }


  /**
   * Get the filter type
   */
  public FilterType getType()
  {
    return _type;
  }


  /**
   * Get the filter expression
   */
  public String getExpression()
  {
    return _expression;
  }


  /**
   * Set the filter Id 
   * @param id the filter ID 
   */
  public void setId(long id)
  {
    _id = id;
  }


  /**
   * Get the filter creation date
   */
  public Date getCreationDate()
  {
    return _creationDate;
  }


  /**
   * Set the filter creation date
   */
  public void setCreationDate(Date creationDate)
  {
    _creationDate = creationDate;
  }
}
