/*
 * The range of versions of one feature that a device supports, as it sends them in a Register
 * message: a feature versioned by integers (System, Transport) has a MinMaxVersionHandler, a
 * feature versioned by dotted strings (the reserved wiclets) a StringMinMaxVersionHandler.
 */
package net.rim.wica.versioning;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DeviceFeatureVersion
{
    /**
     * Kind byte that starts each serialized feature and tells read which handler to build;
     * ServerFeatureVersion writes and reads the same two values.
     */
    static final int INT_VERSION = 0;
    static final int STRING_VERSION = 1;

    /**
     * Never instantiated; the class only groups the handler types and their kind values.
     */
    private DeviceFeatureVersion()
    {
    }

    /**
     * One feature's versions.
     */
    public static abstract class Handler
    {
        private String _featureName;

        protected Handler(String featureName)
        {
            _featureName = featureName;
        }

        public String getFeatureName()
        {
            return _featureName;
        }

        /**
         * Each subclass writes its kind byte first, then the name, then its two versions, the
         * exact order read expects.
         */
        abstract void write(DataOutputStream out) throws IOException;

        /**
         * Reads one feature in the order write puts it: kind byte, name in modified UTF-8, then
         * two big-endian ints or two UTF strings. Any other kind byte throws IOException, which
         * DeviceVersions.createByDeserializing turns into a HandshakeMessageException, as it does
         * when the stream ends early.
         */
        static Handler read(DataInputStream in) throws IOException
        {
            int kind = in.readUnsignedByte();
            String name = in.readUTF();
            // Java evaluates arguments left to right, so the first int read becomes the minimum
            // and the second the maximum, matching the order write uses.
            if (kind == INT_VERSION) return new MinMaxVersionHandler(name, in.readInt(), in.readInt());
            if (kind == STRING_VERSION) return new StringMinMaxVersionHandler(name, in.readUTF(), in.readUTF());
            throw new IOException("Unknown feature version kind " + kind);
        }
    }

    public static class MinMaxVersionHandler extends Handler
    {
        private int _minVersion;
        private int _maxVersion;

        public MinMaxVersionHandler(String featureName, int minVersion, int maxVersion)
        {
            super(featureName);
            _minVersion = minVersion;
            _maxVersion = maxVersion;
        }

        public int getMinVersion()
        {
            return _minVersion;
        }

        public int getMaxVersion()
        {
            return _maxVersion;
        }

        void write(DataOutputStream out) throws IOException
        {
            // writeByte keeps only the low eight bits, so the kind fits the single byte read takes
            // with readUnsignedByte.
            out.writeByte(INT_VERSION);
            out.writeUTF(getFeatureName());
            out.writeInt(_minVersion);
            out.writeInt(_maxVersion);
        }
    }

    public static class StringMinMaxVersionHandler extends Handler
    {
        private String _minVersion;
        private String _maxVersion;

        public StringMinMaxVersionHandler(String featureName, String minVersion, String maxVersion)
        {
            super(featureName);
            _minVersion = minVersion;
            _maxVersion = maxVersion;
        }

        public String getMinVersion()
        {
            return _minVersion;
        }

        public String getMaxVersion()
        {
            return _maxVersion;
        }

        /**
         * writeUTF throws UTFDataFormatException, an IOException, when a string encodes to more
         * than 65535 bytes, so very long names or versions fail here.
         */
        void write(DataOutputStream out) throws IOException
        {
            out.writeByte(STRING_VERSION);
            out.writeUTF(getFeatureName());
            out.writeUTF(_minVersion);
            out.writeUTF(_maxVersion);
        }
    }
}
