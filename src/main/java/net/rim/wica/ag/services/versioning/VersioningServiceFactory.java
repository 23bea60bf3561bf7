/*
 * Hands out one shared VersioningServiceImpl, created when the class loads.
 */
package net.rim.wica.ag.services.versioning;

public class VersioningServiceFactory {

	private static VersioningServiceImpl _instance = new VersioningServiceImpl();

	public static VersioningService getInstance() {
		return _instance;
	}
}
