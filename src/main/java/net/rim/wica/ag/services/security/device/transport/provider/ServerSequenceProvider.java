/*
 * Hands out and checks sequence numbers per sender by looking up, on every call, a generator or
 * verifier for the sender id from the shared security service factory and delegating to it.
 * Factory lookup failures and sequence access failures both surface as SequenceProviderException.
 */
package net.rim.wica.ag.services.security.device.transport.provider;

import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.SecurityServiceFactoryException;
import net.rim.wica.transport.security.SequenceProvider;
import net.rim.wica.transport.security.SequenceProviderException;

public class ServerSequenceProvider implements SequenceProvider
{
  private SecurityServiceFactory _ssf;
  
  public ServerSequenceProvider(SecurityServiceFactory ssf)
  {
    _ssf = ssf;
  }
  
  @Override
  public int next(long senderId) throws SequenceProviderException
  {

    try
    {
      // A fresh lookup per call means nothing is cached here between calls for the same sender.
      DeviceSecuritySequenceGenerator generator = 
        _ssf.getDeviceSecuritySequenceGenerator(senderId);
      
      return generator.next();
    }
    catch (SecurityServiceFactoryException e)
    {
      throw new SequenceProviderException(e);
    }
    catch (DeviceSecuritySequenceAccessException e)
    {
      throw new SequenceProviderException(e);
    }
  }

  
  @Override
  public boolean verify(int sequence, long senderId) throws SequenceProviderException
  {
    try
    {
      // The verifier is fetched separately from the generator, so checking a number does not draw
      // a new one.
      DeviceSecuritySequenceVerifier verifier = 
        _ssf.getDeviceSecuritySequenceVerifier(senderId);
      
      return verifier.verify(sequence);
    }
    catch (SecurityServiceFactoryException e)
    {
      throw new SequenceProviderException(e);
    }
    catch (DeviceSecuritySequenceAccessException e)
    {
      throw new SequenceProviderException(e);
    }
  }

}
