/*
 * Declares the JAX-RPC service that hands out client proxies for the DiscoveryInquiry and
 * DiscoveryInquiry1 ports. Each proxy comes either from the port's reported address or from a URL
 * the caller supplies, and failures raise ServiceException.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v1;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface DiscoveryInquiryService extends Service {
    public java.lang.String getDiscoveryInquiryAddress();

    public DiscoveryInquiry getDiscoveryInquiry() throws ServiceException;

    public DiscoveryInquiry getDiscoveryInquiry(URL portAddress) throws ServiceException;
    public java.lang.String getDiscoveryInquiry1Address();

    public DiscoveryInquiry1 getDiscoveryInquiry1() throws ServiceException;

    public DiscoveryInquiry1 getDiscoveryInquiry1(URL portAddress) throws ServiceException;
}
