/*
 * Plain holder for one subscription's callback settings: a filter expression, the messages for
 * notify, subscribe, unsubscribe and subscription end, and the operation names for subscribe,
 * unsubscribe and subscription end. There is no logic; each getter and setter pair reads or
 * overwrites one field. Every field is null until it is set, and null can be set again.
 */
package net.rim.wica.ag.services.application.parser;

/**
 * Class giving callback information for subscription-notification-callback DOM Element in an WDD
 *
 */
public class Subscription
{
    /**
     * The fields have package access, so classes in this package can read or assign them directly,
     * without going through the accessors.
     */
    String _filterExp;
    String _notifyMsg;
    String _subscrMsg;
    String _unsubMsg;
    String _subEndMsg;
    String _subOpName;
    String _unSubOpName;
    String _subEndOpName;
    
    /**
     * Returns the String value representing Filter Expression
     * 
     * @return The fileter expression attribute.
     */
    public String getFilterExp()
    {
        return _filterExp;
    }

    /**
     * Sets the String representing Filter expression into a variable.
     * 
     * @param _filterExp , variable representing the filter expression.
     */
    public void setFilterExp(final String _filterExp)
    {
        // The parameter has the same name as the field, so this. is required; without it the
        // assignment would only change the parameter.
        this._filterExp = _filterExp;
    }

    /**
     * Returns the string representing notification message.
     * 
     * @return The notification message attribute.
     */
    public String getNotifyMsg()
    {
        return _notifyMsg;
    }

    /**
     * Sets the String that represents notification message into a variable.
     * 
     * @param _notifyMsg , variable representing notification message.
     */
    public void setNotifyMsg(final String _notifyMsg)
    {
        this._notifyMsg = _notifyMsg;
    }

    /**
     * Returns the string representing subscription message.
     * 
     * @return The subscription message attribute.
     */
    public String getSubscrMsg()
    {
        return _subscrMsg;
    }

    /**
     * Sets the String that represents subscription message into a variable.
     * 
     * @param _subscrMsg , variable representing subscription message.
     */
    public void setSubscrMsg(final String _subscrMsg)
    {
        this._subscrMsg = _subscrMsg;
    }

    /**
     * Returns the string representing unsubscription message.
     * 
     * @return The unsubscription message attribute.
     */
    public String getUnsubMsg()
    {
        return _unsubMsg;
    }

    /**
     * Sets the String that represents unsubscription message into a variable.
     * 
     * @param _unsubMsg , variable representing unsubscription message.
     */
    public void setUnsubMsg(final String _unsubMsg)
    {
        this._unsubMsg = _unsubMsg;
    }

    /**
     * Returns the string representing subscription end message.
     * 
     * @return The subscription end message attribute.
     */
    public String getSubEndMsg()
    {
        return _subEndMsg;
    }

    /**
     * Sets the String that represents subscription end message into a variable.
     * 
     * @param _subEndMsg , variable representing subscription end message.
     */
    public void setSubEndMsg(final String _subEndMsg)
    {
        this._subEndMsg = _subEndMsg;
    }

    /**
     * @return the _subOpName
     */
    public String getSubOpName()
    {
        return _subOpName;
    }

    /**
     * @param name the _subOpName to set
     */
    public void setSubOpName(final String name)
    {
        // The operation-name setters take a differently named parameter, so they assign the field
        // without a this. prefix.
        _subOpName = name;
    }

    /**
     * @return the _unSubOpName
     */
    public String getUnSubOpName()
    {
        return _unSubOpName;
    }

    /**
     * @param name the _unSubOpName to set
     */
    public void setUnSubOpName(final String name)
    {
        _unSubOpName = name;
    }

    /**
     * @return the _subEndOpName
     */
    public String getSubEndOpName()
    {
        return _subEndOpName;
    }

    /**
     * @param name the _subEndOpName to set
     */
    public void setSubEndOpName(final String name)
    {
        _subEndOpName = name;
    }
}
