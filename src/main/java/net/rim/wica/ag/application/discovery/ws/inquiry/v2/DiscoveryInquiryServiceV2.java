/*
 * Extends the JAX-RPC Service to hand out the version 2 inquiry endpoint: its address string, and
 * a DiscoveryInquiry proxy for either the default address or a caller-given port URL.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v2;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

/**
 * This is an API stub for interacting with version 2 of the Discovery API.
 *
 */

public interface DiscoveryInquiryServiceV2 extends Service
{
    public java.lang.String getDiscoveryInquiryV2Address();

    public DiscoveryInquiry getDiscoveryInquiryV2() throws ServiceException;

    public DiscoveryInquiry getDiscoveryInquiryV2(URL portAddress)
            throws ServiceException;
}
