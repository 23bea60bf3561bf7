/*
 * Checked exception signalling a failed registry manipulation, built either without a message or
 * with a caller-supplied one; callers must catch or declare it.
 */
package net.rim.wica.ag.base.windows.registry;

/**
 * RegistryException for throwing registry manipulation exceptions.
 */
public class RegistryException extends Exception {

    /**
     * Constructor
     */
    public RegistryException() {
        super();
    }

    /**
     * Constructor
     * 
     * @param msg
     *            the message associated with the exception
     */
    public RegistryException(String msg) {
        super(msg);
    }
}
