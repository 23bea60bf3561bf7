/*
 * Checks server certificate chains against a map of certificates held for the whole process and
 * keyed by subject DN, reached through a singleton that getInstance creates on first use.
 * Certificates are registered with addTrustedServerCert. checkServerTrusted accepts a chain only
 * when one of its certificates equals the stored certificate for its subject.
 */
package com.brarovia.bes.basplugin.mdss.webservice.proxy.securetransport;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.X509TrustManager;

public class CustomTrustManager implements X509TrustManager 
{
    
    private static CustomTrustManager _instance = null;
    
    /**
     * Static, so every instance shares the same map.
     */
    private static HashMap<String,X509Certificate> _trustedServerCerts = null;
    
    private CustomTrustManager()
    {
        if(_trustedServerCerts == null)
        {
            _trustedServerCerts = new HashMap<String,X509Certificate>();
        }
    }
    
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException 
    {
    }

    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException 
    {
        if(!this.isServerTrusted(x509Certificates))
        {
            throw new CertificateException("Server certificate not trusted");
        }
    }

    public X509Certificate[] getAcceptedIssuers() 
    {
        return null;
    }
    
    public boolean isClientTrusted(X509Certificate[] cert) 
    {
        return true;
    }
    
    public boolean isServerTrusted(X509Certificate[] certs) {
        // A matching certificate is enough only when every certificate before it in the chain is
        // signed by the one that follows it. An empty chain returns false.
        for(int i = 0; i < certs.length; i++)
        {
            X509Certificate cert = certs[i];
            X509Certificate trustedCert = _trustedServerCerts.get(cert.getSubjectDN().toString());
            
            if((trustedCert != null) && (trustedCert.equals(cert)))
            {
                return isChainSigned(certs, i);
            }
        }
        return false;
    }
    
    private static boolean isChainSigned(X509Certificate[] certs, int end)
    {
        try
        {
            for(int i = 0; i < end; i++)
            {
                certs[i].verify(certs[i + 1].getPublicKey());
            }
            return true;
        }
        catch(GeneralSecurityException e)
        {
            return false;
        }
    }
    
    public static CustomTrustManager getInstance()
    {
        if(_instance == null)
        {
            _instance = new CustomTrustManager();
        }
        
        return _instance;
    }

    public void addTrustedServerCert(X509Certificate cert)
    {
        if(_trustedServerCerts == null)
        {
            _trustedServerCerts = new HashMap<String,X509Certificate>();                
        }
        // Registering a certificate whose subject DN is already present replaces the earlier one.
        _trustedServerCerts.put(cert.getSubjectDN().toString(), cert);
    }
}
