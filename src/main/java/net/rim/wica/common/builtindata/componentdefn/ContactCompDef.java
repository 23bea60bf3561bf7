/*
 * Defines the built-in Contact component as one shared instance with twelve fields, two of which
 * nest Address components.
 */
package net.rim.wica.common.builtindata.componentdefn;

/**
 * The built-in Contact component: an address book entry.
 */
public final class ContactCompDef extends DataComponentDefinition
{
    private static final ContactCompDef INSTANCE = new ContactCompDef();

    private ContactCompDef()
    {
        // emails is the only array field; its type TYPE_STRING | ARRAY is 3 | 0x8000 = 0x8003.
        // homeAddress and workAddress are TYPE_DATA fields whose reference is COMP_DEF_ID_ADDRESS,
        // so their values take the layout of AddressCompDef.
        super("Contact",
              new String[] {
                  "uid", "firstName", "lastName", "title", "company", "emails", "homePhone",
                  "workPhone", "mobilePhone", "homeAddress", "workAddress", "notes"
              },
              new int[] {
                  TYPE_STRING, TYPE_STRING, TYPE_STRING, TYPE_STRING, TYPE_STRING,
                  TYPE_STRING | ARRAY, TYPE_STRING, TYPE_STRING, TYPE_STRING, TYPE_DATA, TYPE_DATA,
                  TYPE_STRING
              },
              new int[] {
                  NO_REFERENCE, NO_REFERENCE, NO_REFERENCE, NO_REFERENCE, NO_REFERENCE,
                  NO_REFERENCE, NO_REFERENCE, NO_REFERENCE, NO_REFERENCE,
                  StdCompDefID.COMP_DEF_ID_ADDRESS, StdCompDefID.COMP_DEF_ID_ADDRESS, NO_REFERENCE
              });
    }

    public static ContactCompDef getInstance()
    {
        return INSTANCE;
    }
}
