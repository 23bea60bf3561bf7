/*
 * Hands out one shared ApplicationService, creating an ApplicationServiceImpl on the first call
 * and returning that same instance on every later call.
 */
package net.rim.wica.ag.services.application;

public class ApplicationServiceFactory
{
	private static ApplicationService _applicationService = null;

	public static ApplicationService createApplicationService()
	{
		if ( _applicationService == null )
		{
			_applicationService = new ApplicationServiceImpl();
		}
		return _applicationService;
	}
}
