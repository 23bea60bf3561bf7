/*
 * Hands out service implementations behind their interfaces. The admin, directory and BES data
 * source getters build a new object on every call. State such as a directory connection or the BES
 * availability flag is therefore not shared between callers. Only the schedule service is kept and
 * reused.
 */
package net.rim.wica.ag.console.services;

import net.rim.wica.ag.console.services.schedule.ScheduleService;
import net.rim.wica.ag.console.services.schedule.ScheduleServiceImpl;

/**
 * The service locator is a central place to look for services and interfaces.
 * It maintains service objects although not necessarily as singletons.
 */
public class ServiceLocator {
    /**
     * Created lazily by getScheduleService and kept for the life of the class.
     */
    private static ScheduleServiceImpl _scheduleService;

    /**
     * Instantiate an AdminService object, return it as the AdminService interface.
     * @return AdminService object.
     */
    public static AdminService getAdminService() {
        return new AdminServiceImpl();
    }
    
    /**
     * Instantiate DirectoryService object, casting it as the DirectoryService interface.
     * @return DirectoryService object.
     */
    public static DirectoryService getDirectoryService() {
        return new DirectoryServiceImpl();
    }
    
    /**
     * Instantiate a <code>BESDataSource</code> object.
     * @return BESDataSource
     */
    public static BESDataSource getBESDataSource() {
        // Each call builds a new BESDataSourceImpl, which creates its own JdbcManager and decides
        // its availability anew.
        return new BESDataSourceImpl();
    }

    /**
     * Instantiate ScheduleService object, casting it as the ScheduleService interface.
     * Only return an instance once to reflect a singleton pattern.
     * @return ScheduleService object.
     */
    public static ScheduleService getScheduleService() {
        // The first call creates the instance, and every later call returns that same object.
        if (_scheduleService == null) { 
            _scheduleService = new ScheduleServiceImpl();
        }
        return _scheduleService;
    }

}
