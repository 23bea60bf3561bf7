/*
 * Parses a string of three dot-separated integers into three int fields and compares two such
 * values field by field, with the first field most significant. Parsing happens only in the
 * constructor and no method changes the fields afterwards. toString writes the fields back in
 * dotted form.
 */
package net.rim.wica.ag.services.lifecycle;

/**
 * Dotted multi-field.
 *
 */
public class DMF
{
    //--------------------------------------------------------
    // Class: Private

    private static final String SEPARATOR = ".";

    //--------------------------------------------------------
    // Instance: Private

    private int _d;
    private int _m;
    private int _f;

    //--------------------------------------------------------
    // Instance

    /**
     * @param spec the input dotted string
     */
    public DMF(String spec)
    {
        if (spec != null)
        {
            // The dot is escaped because split takes a regular expression, and an unescaped dot
            // would match every character.
            String[] specParts = spec.split("\\" + SEPARATOR);

            if ((specParts == null) || (specParts.length != 3))
            {
                throw new IllegalArgumentException();
            }

            String dSpec =  specParts[0];
            String mSpec = specParts[1];
            String fSpec = specParts[2];

            dSpec = (dSpec == null) ? null : dSpec.trim();
            mSpec = (mSpec == null) ? null : mSpec.trim();
            fSpec = (fSpec == null) ? null : fSpec.trim();

            if ((dSpec == null) || (mSpec == null) || (fSpec == null))
            {
                throw new IllegalArgumentException();
            }

            // parseInt throws NumberFormatException for an empty or non-numeric part, as in
            // "1..3"; signs are accepted, so "-1.2.3" parses.
            _d = Integer.parseInt(dSpec);
            _m = Integer.parseInt(mSpec);
            _f = Integer.parseInt(fSpec);
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    //--------------------------------------------------------
    // Access

    public int getD()
    {
        return _d;
    }

    public int getM()
    {
        return _m;
    }

    public int getF()
    {
        return _f;
    }

    //--------------------------------------------------------
    // Operations

    /**
     * @param dmf input dmf
     * @return <pre>
     *      -1  - if this is < input dmf
     *      1 - if this is > input dmf
     *      0 - if equal
     *         </pre>
     */
    public int compare(DMF dmf)
    {
        // Only the sign of each difference is tested: 1.10.0 against 1.9.5 gives d=0 and m=1, so
        // the result is 1. A null argument throws NullPointerException.
        int d = _d - dmf.getD();
        int m = _m - dmf.getM();
        int f = _f - dmf.getF();

        if ((d == 0) && (m == 0) && (f == 0))
        {
            return 0;
        }
        else if ((d > 0) || ((d == 0) && (m > 0)) || ((d == 0) && (m == 0) && (f > 0)))
        {
            return 1;
        }
        else
        {
            return -1;
        }
    }

    //--------------------------------------------------------
    // Object model

    public String toString()
    {
        // Leading zeros and surrounding spaces are lost, so " 01.2.3" prints as "1.2.3".
        return  _d + SEPARATOR + _m + SEPARATOR + _f;
    }

    public static void main(String[] args)
    {
        DMF dmf = new DMF("12.2.3");
        System.out.println(dmf.toString());
    }
}
