/*
 * Carries a configuration key and its offending value alongside the error code, so the logged
 * error can name both. Each constructor stores the value as a string, converting primitives with
 * the matching wrapper toString. The variants that take a Throwable pass it to the superclass as
 * the cause. writeParamsToLogMessage appends the key and value after whatever parameters the
 * superclass writes.
 */
package net.rim.wica.ag.services.application.parser;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;

/**
 * An exception which is thrown when a problem is encountered in an AG 
 * configuration parameter.
 */
public class InvalidConfigurationException extends AGException
{
  /**
   * Null only when the value-only constructor is used, and then writeParamsToLogMessage leaves the
   * key parameter out.
   */
  private String _key;
  /**
   * Always text: 2.5f and 2.5 both become "2.5", 42 becomes "42", and true becomes "true". It is
   * null only when a null string was passed in.
   */
  private String _value;

  /**
   * @param errorCode
   */
  public InvalidConfigurationException(ErrorCode errorCode, String value)
  {
    super(errorCode);
    // A null key marks this exception as having no key when it is logged.
    _key = null;
    _value = value;
  }

  /**
   * @param errorCode
   */
  public InvalidConfigurationException(ErrorCode errorCode, String key, String value)
  {
    super(errorCode);
    _key = key;
    _value = value;
  }

  /**
   * @param errorCode
   */
  public InvalidConfigurationException(ErrorCode errorCode, String key, String value, Throwable e)
  {
    super(errorCode, e);
    _key = key;
    _value = value;
  }

  /**
   * @param errorCode
   */
  public InvalidConfigurationException(ErrorCode errorCode, String key, int value)
  {
    super(errorCode);
    _key = key;
    // Converting every primitive to text lets all constructors share one String field and one
    // logging path.
    _value = Integer.toString(value);
  }

  /**
   * @param errorCode
   */
  public InvalidConfigurationException(ErrorCode errorCode, String key, int value, Throwable e)
  {
    super(errorCode, e);
    _key = key;
    _value = Integer.toString(value);
  }

  /**
   * @param errorCode
   */
  public InvalidConfigurationException(ErrorCode errorCode, String key, long value)
  {
    super(errorCode);
    _key = key;
    _value = Long.toString(value);
  }

  /**
   * @param errorCode
   */
  public InvalidConfigurationException(ErrorCode errorCode, String key, long value, Throwable e)
  {
    super(errorCode, e);
    _key = key;
    _value = Long.toString(value);
  }

  /**
   * @param errorCode
   */
  public InvalidConfigurationException(ErrorCode errorCode, String key, float value)
  {
    super(errorCode);
    _key = key;
    _value = Float.toString(value);
  }

  /**
   * @param errorCode
   */
  public InvalidConfigurationException(ErrorCode errorCode, String key, float value, Throwable e)
  {
    super(errorCode, e);
    _key = key;
    _value = Float.toString(value);
  }

  /**
   * @param errorCode
   */
  public InvalidConfigurationException(ErrorCode errorCode, String key, double value)
  {
    super(errorCode);
    _key = key;
    _value = Double.toString(value);
  }

  /**
   * @param errorCode
   */
  public InvalidConfigurationException(ErrorCode errorCode, String key, double value, Throwable e)
  {
    super(errorCode, e);
    _key = key;
    _value = Double.toString(value);
  }

  /**
   * @param errorCode
   */
  public InvalidConfigurationException(ErrorCode errorCode, String key, boolean value)
  {
    super(errorCode);
    _key = key;
    _value = Boolean.toString(value);
  }

  /**
   * @param errorCode
   */
  public InvalidConfigurationException(ErrorCode errorCode, String key, boolean value, Throwable e)
  {
    super(errorCode, e);
    _key = key;
    _value = Boolean.toString(value);
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.base.exception.AGException#writeParamsToLogMessage(net.rim.wica.ag.base.log.LogMessage)
   */
  @Override
  public void writeParamsToLogMessage(LogMessage logMessage)
  {
    // Superclass parameters go first, then the key when one is set, then the value, so the log
    // message keeps a fixed parameter order.
    super.writeParamsToLogMessage(logMessage);
    
    if ( _key != null )
    {
      logMessage.addParm(ErrorCode.PARM_KEY, _key);
    }
    // Added unconditionally, even when the value is null.
    logMessage.addParm(ErrorCode.PARM_VALUE, _value);
  }

}
