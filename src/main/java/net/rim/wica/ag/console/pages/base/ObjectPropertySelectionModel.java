/*
 * A selection model over a list of objects for Tapestry's PropertySelection. Each option's label is
 * read by calling a no-argument method of the element class, e.g. "getDesc". The option value is
 * read the same way through a second method, or is the option's position in the list when no value
 * method is given. With allowNone, an extra first option with the given label stands for null.
 */
package net.rim.wica.ag.console.pages.base;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.tapestry.form.IPropertySelectionModel;

public class ObjectPropertySelectionModel implements IPropertySelectionModel, Serializable
{
    private List _list;
    private Class _class;
    private String _labelMethod;
    private String _valueMethod;
    private boolean _allowNone;
    private String _noneLabel;

    /**
     * @param list the objects to choose from
     * @param clazz the class whose methods give label and value
     * @param labelMethod name of the method that gives an option's label
     * @param valueMethod name of the method that gives an option's value, or null to use the
     *        position in the list
     * @param allowNone whether a first option stands for no choice (null)
     * @param noneLabel the label of that option
     */
    public ObjectPropertySelectionModel(List list, Class clazz, String labelMethod, String valueMethod,
            boolean allowNone, String noneLabel)
    {
        _list = list;
        _class = clazz;
        _labelMethod = labelMethod;
        _valueMethod = valueMethod;
        _allowNone = allowNone;
        _noneLabel = noneLabel;
    }

    public int getOptionCount()
    {
        int count = (_list == null) ? 0 : _list.size();
        return _allowNone ? count + 1 : count;
    }

    /**
     * The option at a position of the model; with allowNone, position 0 is null and list element
     * i sits at position i + 1.
     */
    public Object getOption(int index)
    {
        if (_allowNone)
        {
            if (index == 0)
            {
                return null;
            }
            index--;
        }
        return _list.get(index);
    }

    public String getLabel(int index)
    {
        Object option = getOption(index);
        if (option == null)
        {
            return _noneLabel;
        }
        return String.valueOf(invoke(option, _labelMethod));
    }

    public String getValue(int index)
    {
        Object option = getOption(index);
        if (option == null)
        {
            return "";
        }
        if (_valueMethod == null)
        {
            return String.valueOf(_allowNone ? index - 1 : index);
        }
        return String.valueOf(invoke(option, _valueMethod));
    }

    public boolean isDisabled(int index)
    {
        return false;
    }

    /**
     * Turns a submitted value back into its object: null for the none option, an unknown value or
     * a position outside the list.
     */
    public Object translateValue(String value)
    {
        if (value == null || value.length() == 0 || _list == null)
        {
            return null;
        }
        if (_valueMethod == null)
        {
            try
            {
                int index = Integer.parseInt(value);
                return (index >= 0 && index < _list.size()) ? _list.get(index) : null;
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        for (Object option : _list)
        {
            if (value.equals(String.valueOf(invoke(option, _valueMethod))))
            {
                return option;
            }
        }
        return null;
    }

    private Object invoke(Object option, String methodName)
    {
        try
        {
            Method m = _class.getMethod(methodName);
            return m.invoke(option);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Cannot call " + methodName + " on " + _class.getName(), e);
        }
    }
}
