/*
 * Lazily creates one AdminServiceImpl and returns it on every call; ServiceMgr obtains it this way
 * while building its service list.
 */
package net.rim.wica.ag.services.admin;

/**
 * Admin service factory
 */
public class AdminServiceFactory {

    private static AdminService adminService = null;

    /**
     * This is a convenience method creates an instance of admin service
     * implementation.
     * 
     * @return instance of AdminService implementation
     */
    public static AdminService createAdminService() {
        // Only the first call constructs the service; later calls return the cached instance.
        if (adminService == null) {
            adminService = new AdminServiceImpl();
        }
        return adminService;
    }

}
