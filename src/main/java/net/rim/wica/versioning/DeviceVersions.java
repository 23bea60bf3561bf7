/*
 * The feature versions a device supports. Serialized form: a count byte, then for each feature
 * its kind byte (0 integer, 1 string), its name and its minimum and maximum versions (ints, or
 * strings in modified UTF-8 as DataOutputStream writes them).
 */
package net.rim.wica.versioning;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.rim.wica.transport.handshake.HandshakeMessageException;

public class DeviceVersions
{
    private List<DeviceFeatureVersion.Handler> _features;

    /**
     * @param features the DeviceFeatureVersion.Handler of each feature
     */
    public DeviceVersions(List<DeviceFeatureVersion.Handler> features)
    {
        _features = features;
    }

    /**
     * @param serialized the serialized versions, as a Register message carries them
     * @throws HandshakeMessageException if the bytes are not serialized versions
     */
    public static DeviceVersions createByDeserializing(byte[] serialized) throws HandshakeMessageException
    {
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(serialized));
            int count = in.readUnsignedByte();
            List<DeviceFeatureVersion.Handler> features = new ArrayList<DeviceFeatureVersion.Handler>(count);
            for (int i = 0; i < count; i++) features.add(DeviceFeatureVersion.Handler.read(in));
            if (in.available() != 0) throw new HandshakeMessageException();
            return new DeviceVersions(features);
        }
        catch (IOException e)
        {
            throw new HandshakeMessageException();
        }
    }

    /**
     * @return the DeviceFeatureVersion.Handler of each feature
     */
    public List getFeatureVersions()
    {
        return _features;
    }

    public byte[] serialize()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(_features.size());
            for (DeviceFeatureVersion.Handler feature : _features) feature.write(out);
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
