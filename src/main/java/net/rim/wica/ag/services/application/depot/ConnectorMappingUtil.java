/*
 * Converts ConnectorMapping objects to and from maps of field name to String value by reflection.
 * Reading walks the concrete class's own non-transient fields and calls the matching no-argument
 * getter for each. Creating instantiates a named class through its no-argument constructor and
 * calls a one-String setter for each map entry. Both sides derive accessor names the same way, by
 * dropping one leading underscore and capitalising the next letter, so the keys a read produces
 * name the setters used when creating. Only methods declared on the concrete class itself are
 * found, not inherited ones.
 */
package net.rim.wica.ag.services.application.depot;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.rim.wica.ag.services.application.ConnectorMapping;
import net.rim.wica.ag.services.application.MappingBadConnectorException;

/**
 * Reads and creates ConnectorMapping instances by reflection, using the
 * getter and setter methods that match the declared fields.
 */
public class ConnectorMappingUtil {

  /**
   * Lazily created by getInstance; the class keeps no other state.
   */
  private static ConnectorMappingUtil instance;

  private ConnectorMappingUtil() {
  }

  // uses a singleton pattern.
  public static ConnectorMappingUtil getInstance() {
    if (instance == null) {
      instance = new ConnectorMappingUtil();
    }
    return instance;
  }

  /**
   * Return list of all field names and corresponding values of ConnectorMapping, empty if ConnectorMapping is null
   * @throws MappingBadConnectorException
   */
  public Map<String, String> readConnectorMapping(final ConnectorMapping cm) throws MappingBadConnectorException {
    final Map<String, String> data = new HashMap<String, String>();
    if (cm == null) {
      return data;
    }
    // getDeclaredFields covers only fields declared by the runtime class, so superclass fields are
    // not read.
    final Field[] fields = cm.getClass().getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      // Transient fields are left out of the map and need no getter.
      if (isTransient(fields[i])) {
        continue;
      }
      final String currentFieldName = fields[i].getName();
      String currentValue;
      try {
        // Every non-transient field needs a String-returning getter; a missing or failing one
        // aborts the whole read as MappingBadConnectorException, so no partial map is returned.
        currentValue = invokeGetter(cm, currentFieldName);
      } catch (final NoSuchMethodException e) {
        throw new MappingBadConnectorException(e);
      } catch (final IllegalAccessException e) {
        throw new MappingBadConnectorException(e);
      } catch (final InvocationTargetException e) {
        throw new MappingBadConnectorException(e);
      }
      data.put(currentFieldName, currentValue);
    }
    return data;
  }

  /**
   * Create connector mapping of the appropriate type and set appropriate values.
   * throws MappingBadConnectorException if :
   * - <code>className</code> doesn't correspond to a valid class
   * - <code>className</code> not a subclass of ConnectorMapping
   */
  public ConnectorMapping createConnectorMapping(final String className, final Map data) throws MappingBadConnectorException {
    // create ConnectorMappping subclass of the appropriate type
    ConnectorMapping cm;
    try {
      // The class must be loadable, have an accessible no-argument constructor and extend
      // ConnectorMapping; each of these failures is wrapped in MappingBadConnectorException.
      final Object cmObject = Class.forName(className).newInstance();
      cm = (ConnectorMapping)cmObject;
    } catch (final ClassNotFoundException e) {
      throw new MappingBadConnectorException(e);
    } catch (final InstantiationException e) {
      throw new MappingBadConnectorException(e);
    } catch (final IllegalAccessException e) {
      throw new MappingBadConnectorException(e);
    } catch (final ClassCastException e) {
      throw new MappingBadConnectorException(e);
    }

    // With no data, the new instance keeps whatever its constructor set.
    if (data == null) {
      return cm;
    }
    // insert the relevant properties
    for (final Iterator i = data.keySet().iterator(); i.hasNext();) {
      final String currentFieldName = (String)i.next();
      // Keys and values are expected to be Strings, as readConnectorMapping produces them; a key
      // "_host" is applied through setHost(String).
      final String currentValue = (String)data.get(currentFieldName);
      try {
        invokeSetter(cm, currentFieldName, currentValue);
      } catch (final NoSuchMethodException e) {
        // entries without a usable setter are skipped
      } catch (final IllegalAccessException e) {
      } catch (final InvocationTargetException e) {
      }
    }
    return cm;
  }

  /**
   * Call the setter matching the field name (leading '_' ignored) with value
   * Throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
   * from getDeclaredMethod() or invoke()
   */
  private void invokeSetter(final Object target, final String fieldName, final String value) throws NoSuchMethodException,
      IllegalAccessException,
      InvocationTargetException {
    final String methodName = fieldNameToMethodName(fieldName, "set");
    // The setter must take exactly one String parameter; an overload taking another type is not
    // matched.
    final Method setter = target.getClass().getDeclaredMethod(methodName, new Class[] {String.class});
    setter.invoke(target, new Object[] {value});
  }

  /**
   * Call the getter matching the field name, convention: getXxx where xXx corresponds to field name.
   * A missing getter results in NoSuchMethodException.
   */
  private String invokeGetter(final Object target, final String fieldName) throws NoSuchMethodException,
      IllegalAccessException,
      InvocationTargetException {
    final String methodName = fieldNameToMethodName(fieldName, "get");
    final Method getter = target.getClass().getDeclaredMethod(methodName, new Class[] {});
    // The result is cast to String, so the getter is expected to return a String or null.
    return (String)getter.invoke(target, new Object[] {});
  }

  /**
   * Returns method name based on name of field, prefix (set or get) and leading
   * '_' caracter, which is skipped. Returns "" for a null, empty or "_" field name.
   * i.e. "",a) return ""     "_",a) return ""     "a",a) return aA     "foo",b) return bFoo
   */
  private String fieldNameToMethodName(final String fieldName, final String prefix) {
    // An empty result makes getDeclaredMethod throw NoSuchMethodException, so such a key is
    // skipped when creating.
    if ((fieldName == null) || (fieldName.length() == 0)) {
      return "";
    }
    int cursor = 0;
    if ('_' == fieldName.charAt(0)) {
      if (fieldName.length() == 1) {
        return "";
      }
      cursor = 1;
    }
    String result = prefix;
    // Only the first remaining character is upper-cased, and only one underscore is dropped:
    // "_fooBar" with "set" gives "setFooBar", while "__x" with "get" gives "get_x".
    result = result + Character.toUpperCase(fieldName.charAt(cursor++));
    result = result + fieldName.substring(cursor);
    return result;
  }

  /**
   * Returns whether field is a transient field.
   */
  private boolean isTransient(final Field field) {
    return Modifier.isTransient(field.getModifiers());
  }
}
