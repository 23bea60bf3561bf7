/*
 * Defines the built-in DeviceInfo component as one shared instance with five plain string fields.
 */
package net.rim.wica.common.builtindata.componentdefn;

/**
 * The built-in DeviceInfo component: facts about the device.
 */
public final class DeviceInfoCompDef extends DataComponentDefinition
{
    private static final DeviceInfoCompDef INSTANCE = new DeviceInfoCompDef();

    private DeviceInfoCompDef()
    {
        // Every reference is NO_REFERENCE (-1) because no field is a component or an enumeration.
        // The three arrays must keep the same length.
        super("DeviceInfo",
              new String[] { "pin", "model", "platformVersion", "phoneNumber", "locale" },
              new int[] { TYPE_STRING, TYPE_STRING, TYPE_STRING, TYPE_STRING, TYPE_STRING },
              new int[] { NO_REFERENCE, NO_REFERENCE, NO_REFERENCE, NO_REFERENCE, NO_REFERENCE });
    }

    public static DeviceInfoCompDef getInstance()
    {
        return INSTANCE;
    }
}
