/*
 * Immutable record of one named feature with minimum, maximum and current version strings. Device
 * looks entries up by name and reads only the current version, which it may parse as an integer.
 */
package net.rim.wica.ag.services.lifecycle;

public class FeatureVersion
{
    private String _name;
    private String _minVersion;
    private String _maxVersion;
    private String _currentVersion;
    
    public FeatureVersion(String name, String minVersion, String maxVersion, String currentVersion)
    {
        _name = name;
        _minVersion = minVersion;
        _maxVersion = maxVersion;
        _currentVersion = currentVersion;
    }
    
    public String getName()
    {
        return _name;
    }
    
    public String getMinVersion()
    {
        return _minVersion;
    }

    public String getMaxVersion()
    {
        return _maxVersion;
    }

    public String getCurrentVersion()
    {
        return _currentVersion;
    }
    
}
