/*
 * Stand-in for the outside Certicom JCA provider (com.certicom.ecc.jcae.Certicom), which can't be
 * had: a java.security.Provider registered under the name "Certicom" that hands every algorithm
 * on to Bouncy Castle's implementations, plus the ECDSA curve parameter generator that
 * ServerSecurityProvider asks for with a CurveOIDParameterSpec and the AES secret key factory.
 */
package com.certicom.ecc.jcae;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

import javax.security.spec.CurveOIDParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.JCESecretKeyFactory;

/**
 * The "Certicom" security provider.
 */
public final class Certicom extends Provider
{
    private static final String PROVIDER_NAME = "Certicom";

    public Certicom()
    {
        super( PROVIDER_NAME, 1.0, "Certicom stand-in handing on to Bouncy Castle" );
        putAll( new BouncyCastleProvider() );
        put( "AlgorithmParameterGenerator.ECDSA", CurveParameterGenerator.class.getName() );
        put( "SecretKeyFactory.AES", AesKeyFactory.class.getName() );
    }

    /**
     * Makes AES secret keys from their raw bytes (a SecretKeySpec), which Bouncy Castle's
     * provider does not register.
     */
    public static final class AesKeyFactory extends JCESecretKeyFactory
    {
        public AesKeyFactory()
        {
            super( "AES", null );
        }
    }

    /**
     * Turns a named curve (its OID or its name) into EC parameters, with the first installed
     * provider that has EC parameters.
     */
    public static final class CurveParameterGenerator extends AlgorithmParameterGeneratorSpi
    {
        private String _curve;

        protected void engineInit( int size, SecureRandom random )
        {
            throw new InvalidParameterException( "A CurveOIDParameterSpec is needed" );
        }

        protected void engineInit( AlgorithmParameterSpec spec, SecureRandom random )
            throws InvalidAlgorithmParameterException
        {
            if( !( spec instanceof CurveOIDParameterSpec ) ) {
                throw new InvalidAlgorithmParameterException( "A CurveOIDParameterSpec is needed" );
            }
            _curve = ( (CurveOIDParameterSpec) spec ).getOID();
        }

        protected AlgorithmParameters engineGenerateParameters()
        {
            try {
                AlgorithmParameters params = AlgorithmParameters.getInstance( "EC" );
                params.init( new ECGenParameterSpec( _curve ) );
                return params;
            }
            catch( Exception e ) {
                throw new IllegalStateException( "Unknown curve " + _curve, e );
            }
        }
    }
}
