/*
 * Works as a fixed set of named constants, each registering itself by its upper-cased id in a
 * static map. This lets getById look ids up regardless of case, while unknown or null ids yield
 * null.
 */
package net.rim.wica.ag.services.security.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the type of algorithm used to implement the database security.
 */
public class DatabaseSecurityType
{
    /**
     * Must be declared before the constants, because static fields initialize in textual order and
     * each constant's constructor puts itself into this map.
     */
    private static Map<String, DatabaseSecurityType> _types =
        new HashMap<String, DatabaseSecurityType>();

    // types of database security the gateway supports
    public static final DatabaseSecurityType NULL =
        new DatabaseSecurityType("NULL");
    public static final DatabaseSecurityType IV_PREFIXED_AES_CBC_PKCS5PADDING =
        new DatabaseSecurityType("IV_PREFIXED_AES_CBC_PKCS5PADDING");

    private String _id;

    private DatabaseSecurityType(String id)
    {
        _id = id;
        _types.put(id.toUpperCase(), this);
    }

    public static DatabaseSecurityType getById(String id)
    {
        return (id == null ? null : _types.get(id.toUpperCase()));
    }

    /**
     * Obtains the database security type that is preferred by the gateway. This
     * would be a type that is considered the best trade-off between security and
     * performance (if there are multiple type implementations).
     * @return The database security type which is preferred by the gateway.
     */
    public static DatabaseSecurityType getPreferredType()
    {
        // The one-argument encrypt and decrypt both use this, so changing it also changes how
        // previously stored data is read back.
        return IV_PREFIXED_AES_CBC_PKCS5PADDING;
    }

    public String getId()
    {
        return _id;
    }
}
