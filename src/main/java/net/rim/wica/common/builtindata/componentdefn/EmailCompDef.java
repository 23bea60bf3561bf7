/*
 * Defines the built-in email component as one shared instance with eight fields; its component
 * name is "Message".
 */
package net.rim.wica.common.builtindata.componentdefn;

/**
 * The built-in Message component: an email message.
 */
public final class EmailCompDef extends DataComponentDefinition
{
    private static final EmailCompDef INSTANCE = new EmailCompDef();

    private EmailCompDef()
    {
        // to, cc and bcc are string arrays. folder, at index 7, takes ENUM_DEF_ID_EMAIL_FOLDER
        // values, so a stored 3 means OUTBOX.
        super("Message",
              new String[] { "from", "to", "cc", "bcc", "subject", "body", "sent", "folder" },
              new int[] {
                  TYPE_STRING, TYPE_STRING | ARRAY, TYPE_STRING | ARRAY, TYPE_STRING | ARRAY,
                  TYPE_STRING, TYPE_STRING, TYPE_DATE, TYPE_ENUMERATION
              },
              new int[] {
                  NO_REFERENCE, NO_REFERENCE, NO_REFERENCE, NO_REFERENCE, NO_REFERENCE,
                  NO_REFERENCE, NO_REFERENCE, StdCompDefID.ENUM_DEF_ID_EMAIL_FOLDER
              });
    }

    public static EmailCompDef getInstance()
    {
        return INSTANCE;
    }
}
