/*
 * Hands out the one ListenerServiceImpl shared across the process.
 */
package net.rim.wica.ag.services.listener;

/**
 * This factory class creates listener service objects.
 */
public class ListenerServiceFactory {
    /**
     * Created eagerly when the class is initialised, so every call returns this same non-null
     * object.
     */
    private static ListenerService _listenerService = new ListenerServiceImpl();

    /**
     * Retrieves the singleton listener service object.
     * @return the <code>ListenerService</code> object.
     */
    public static ListenerService getListenerService() {
        return _listenerService;
    }

}
