package net.rim.wica.transport.message.messageheader;

/**
 * The version 2 message header; it also records whether the data holds unspecified fields.
 */
public interface MessageHeaderV2 extends MessageHeaderV1
{
    public boolean hasUnspecifiedFields();

    public void hasUnspecifiedFields(boolean on);
}
