/*
 * Stand-in for the Certicom provider's javax.security.spec.CurveOIDParameterSpec, which can't be
 * had: names an elliptic curve by its OID (dotted form) or its standard name, for the "ECDSA"
 * AlgorithmParameterGenerator of the Certicom stand-in.
 */
package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * An elliptic curve named by OID.
 */
public class CurveOIDParameterSpec implements AlgorithmParameterSpec
{
    private String _oid;

    public CurveOIDParameterSpec( String oid )
    {
        _oid = oid;
    }

    public String getOID()
    {
        return _oid;
    }
}
