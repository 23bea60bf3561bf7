/*
 * Extends the JAX-RPC Service for the version 3 inquiry endpoint: its address string, plus a
 * DiscoveryInquiry proxy for the default address or for a given port URL.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v3;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

/**
 * This is an API stub for interacting with version 3 of the Discovery API.
 *
 */
public interface DiscoveryInquiryServiceV3 extends Service{

    public java.lang.String getDiscoveryInquiryV3Address();

    public DiscoveryInquiry getDiscoveryInquiryV3() throws ServiceException;

    public DiscoveryInquiry getDiscoveryInquiryV3(URL portAddress) 
      throws ServiceException;

  }
