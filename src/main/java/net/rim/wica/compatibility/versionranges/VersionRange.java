/*
 * Declares one check: whether a given version string falls within an accepted range.
 */
package net.rim.wica.compatibility.versionranges;

/**
 * Interface definition for representing an acceptable range of versions
 */
public interface VersionRange
{
  public boolean isInRange(String version);
}
