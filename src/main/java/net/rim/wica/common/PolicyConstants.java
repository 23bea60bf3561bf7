package net.rim.wica.common;

/**
 * <p>This interface represents the set of protocol-recognized constants that are used to denote policy settings.</p>
 */
public interface PolicyConstants
{
    public static final int   PULL_PROVISIONING_DISALLOWED = 0;
    public static final int   PULL_PROVISIONING_TRUSTED = 1;
    public static final int   PULL_PROVISIONING_ALL = 2;

    public static final int   EXTERNAL_ACCESS_DISALLOWED = 0;
    public static final int   EXTERNAL_ACCESS_READ = 1;
    public static final int   EXTERNAL_ACCESS_READ_WRITE = 2;
}
