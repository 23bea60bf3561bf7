/*
 * Defines the built-in Address component as one shared instance with six string fields, none of
 * which refers to a component or an enumeration.
 */
package net.rim.wica.common.builtindata.componentdefn;

/**
 * The built-in Address component: a postal address.
 */
public final class AddressCompDef extends DataComponentDefinition
{
    private static final AddressCompDef INSTANCE = new AddressCompDef();

    /**
     * The three arrays are read by the same index, so each must list six entries in the same
     * order.
     */
    private AddressCompDef()
    {
        super("Address",
              new String[] { "address1", "address2", "city", "state", "zip", "country" },
              new int[] {
                  TYPE_STRING, TYPE_STRING, TYPE_STRING, TYPE_STRING, TYPE_STRING, TYPE_STRING
              },
              new int[] {
                  NO_REFERENCE, NO_REFERENCE, NO_REFERENCE, NO_REFERENCE, NO_REFERENCE,
                  NO_REFERENCE
              });
    }

    /**
     * Always returns the same instance, which is created when the class loads.
     */
    public static AddressCompDef getInstance()
    {
        return INSTANCE;
    }
}
