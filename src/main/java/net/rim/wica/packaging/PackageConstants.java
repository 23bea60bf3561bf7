/*
 * Collects the fixed file names, directory paths, URI schemes and manifest key shared by the
 * packaging classes, all as static string constants.
 */
package net.rim.wica.packaging;

/**
 * Contains constants which are relevant to various packaging classes.
 */
public final class PackageConstants
{
	public static final String WICLET_WBXML_FILE = "wiclet.wbxml";
	
	public static final String WICLET_XML_FILE = "wiclet.xml";
	
	public static final String WICLET_CODE_FILE = "wiclet.code";
	
	/**
	 * RESOURCES_PATH has the same value as WICLET_RESOURCES_DIR, and URI_SCHEME the same as
	 * APPLICATION_PACKAGE_SCHEME.
	 */
	public static final String RESOURCES_PATH = "resources";
	
	public static final String URI_SCHEME = "jar";
	
	public static final String PACKAGES_DIR = "packaging/packages";
	
	public static final String APPLICATION_PACKAGE_SCHEME = "jar";
	
	public static final String WICLET_ID_MANIFEST_KEY = "wiclet-id";
	
	public static final String DEPOT_DIR = "provisioning";
	
	public static final String WICLET_RESOURCES_DIR = "resources";
}
