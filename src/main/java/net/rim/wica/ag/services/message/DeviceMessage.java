/*
 * Base for handset messages: subclasses supply the plain payload and the mapping loading, while
 * this class fixes the time to live at one century and rejects a null mapping with
 * IllegalArgumentException before passing it to Message.
 */
package net.rim.wica.ag.services.message;

import net.rim.wica.ag.services.application.OperationMapping;

/**
 * This class provides a message object specific to handheld devices.<br>
 *
 */
public abstract class DeviceMessage extends Message {

    /**
     * Constructor.
     */
    protected DeviceMessage() {
    }

    /**
     * This method returns the plain message payload.
     *
     * @return an instance of the <code>byte</code> array
     */
    public abstract byte[] getPlainPayload();

    public abstract void loadMapping() throws DeviceMessageException;

    /*
     * Device messages can have a long TTL of one century.
     */
    private static final long ONE_CENTURY = 1000L * 60 * 60 * 24 * 365 * 100;

    /** {@inheritDoc} */
    public long getTimeToLive() {
        // Returns the constant regardless of any earlier call, because setTimeToLive discards its
        // argument.
        return ONE_CENTURY;
    }

    /** {@inheritDoc} */
    public void setTimeToLive(long ttl) {
    }

    /** {@inheritDoc} */
    public void setMapping(OperationMapping mapping)  {
        if (mapping == null) throw new IllegalArgumentException();
        super.setMapping(mapping);
    }
}
