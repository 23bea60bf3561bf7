/*
 * Defines the built-in Memo component as one shared instance with three string fields: uid, title
 * and body.
 */
package net.rim.wica.common.builtindata.componentdefn;

/**
 * The built-in Memo component: a note.
 */
public final class MemoCompDef extends DataComponentDefinition
{
    private static final MemoCompDef INSTANCE = new MemoCompDef();

    private MemoCompDef()
    {
        // No field is a component or an enumeration, so each reference is NO_REFERENCE.
        super("Memo",
              new String[] { "uid", "title", "body" },
              new int[] { TYPE_STRING, TYPE_STRING, TYPE_STRING },
              new int[] { NO_REFERENCE, NO_REFERENCE, NO_REFERENCE });
    }

    public static MemoCompDef getInstance()
    {
        return INSTANCE;
    }
}
