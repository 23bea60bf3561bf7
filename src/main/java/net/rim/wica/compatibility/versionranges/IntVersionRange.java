/*
 * A range of integer versions, both bounds inclusive. The no-argument constructor leaves the
 * range open upwards, for subclasses that set only the lower bound.
 */
package net.rim.wica.compatibility.versionranges;

public class IntVersionRange implements VersionRange
{
    protected int _minRange;
    protected int _maxRange = Integer.MAX_VALUE;

    protected IntVersionRange()
    {
    }

    /**
     * @param min the lowest version in the range
     * @param max the highest version in the range
     */
    public IntVersionRange(int min, int max)
    {
        _minRange = min;
        _maxRange = max;
    }

    public boolean isInRange(int version)
    {
        return _minRange <= version && version <= _maxRange;
    }

    /**
     * A version that is not an integer is not in the range.
     */
    public boolean isInRange(String version)
    {
        try
        {
            return isInRange(Integer.parseInt(version));
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
