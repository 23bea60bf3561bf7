package net.rim.wica.bundle;

/**
 * Indicates some problem packaging or unpackaging a bundle.
 */
public class BundleScrambleException extends java.lang.Exception
{
    /**
     * Creates a new BundleScrambleException object.
     */
    public BundleScrambleException()
    {
        super();
    }

    /**
     * Creates a new BundleScrambleException object.
     *
     * @param message
     */
    public BundleScrambleException(final String message)
    {
        super(message);
    }

    /**
     * Creates a new BundleScrambleException object.
     *
     * @param cause
     */
    public BundleScrambleException(final Throwable cause)
    {
        super(cause);
    }
}
