/*
 * The feature versions the server chose for a device, sent back in the Ok message. Serialized
 * form: a count byte, then for each feature its kind byte (0 integer, 1 string), its name and its
 * version.
 */
package net.rim.wica.versioning;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class ServerVersions
{
    private List<ServerFeatureVersion> _features;

    private ServerVersions(List<ServerFeatureVersion> features)
    {
        _features = features;
    }

    /**
     * @param features the ServerFeatureVersion of each feature
     */
    public static ServerVersions createFromFeatures(Vector features)
    {
        return new ServerVersions(new Vector<ServerFeatureVersion>(features));
    }

    /**
     * @param serialized the serialized versions, as an Ok message carries them
     * @throws IOException if the bytes are not serialized versions
     */
    public static ServerVersions createByDeserializing(byte[] serialized) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(serialized));
        int count = in.readUnsignedByte();
        Vector<ServerFeatureVersion> features = new Vector<ServerFeatureVersion>(count);
        for (int i = 0; i < count; i++) features.add(ServerFeatureVersion.read(in));
        return new ServerVersions(features);
    }

    /**
     * @return the ServerFeatureVersion of each feature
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
            for (ServerFeatureVersion feature : _features) feature.write(out);
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
