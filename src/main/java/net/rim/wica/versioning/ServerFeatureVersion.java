/*
 * The version of one feature the server chose to use with a device.
 */
package net.rim.wica.versioning;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ServerFeatureVersion
{
    private String _featureName;
    /**
     * Both kinds of version are kept as text; an int version is kept in decimal, so 2 is stored as
     * "2".
     */
    private String _currentVersion;
    /** DeviceFeatureVersion.INT_VERSION or STRING_VERSION, as the version was given. */
    private int _kind;

    /**
     * Private, so the kind always matches how the version was given: each createFromValues picks
     * it from its argument type.
     */
    private ServerFeatureVersion(String featureName, String currentVersion, int kind)
    {
        _featureName = featureName;
        _currentVersion = currentVersion;
        _kind = kind;
    }

    /**
     * A String argument always records STRING_VERSION, even when the text is all digits, so "2" is
     * written as a UTF string, not as an int.
     */
    public static ServerFeatureVersion createFromValues(String featureName, String currentVersion)
    {
        return new ServerFeatureVersion(featureName, currentVersion, DeviceFeatureVersion.STRING_VERSION);
    }

    public static ServerFeatureVersion createFromValues(String featureName, int currentVersion)
    {
        return new ServerFeatureVersion(featureName, String.valueOf(currentVersion), DeviceFeatureVersion.INT_VERSION);
    }

    public String getFeatureName()
    {
        return _featureName;
    }

    public String getCurrentVersion()
    {
        return _currentVersion;
    }

    /**
     * Same layout as a DeviceFeatureVersion handler, but with one version instead of a minimum and
     * a maximum.
     */
    void write(DataOutputStream out) throws IOException
    {
        out.writeByte(_kind);
        out.writeUTF(_featureName);
        // Only createFromValues(int) sets INT_VERSION and stores String.valueOf of the int, so
        // parseInt gets back the same value.
        if (_kind == DeviceFeatureVersion.INT_VERSION) out.writeInt(Integer.parseInt(_currentVersion));
        else out.writeUTF(_currentVersion);
    }

    /**
     * An unknown kind byte throws IOException, which ServerVersions.createByDeserializing passes
     * on to its caller.
     */
    static ServerFeatureVersion read(DataInputStream in) throws IOException
    {
        int kind = in.readUnsignedByte();
        String name = in.readUTF();
        if (kind == DeviceFeatureVersion.INT_VERSION) return createFromValues(name, in.readInt());
        if (kind == DeviceFeatureVersion.STRING_VERSION) return createFromValues(name, in.readUTF());
        throw new IOException("Unknown feature version kind " + kind);
    }
}
