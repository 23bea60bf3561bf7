/*
 * Holds the URL and service name that together locate a back-end connector service, as a mutable
 * serializable pair that can be copied with clone and printed for logging.
 */
package net.rim.wica.ag.services.message;

import java.io.Serializable;

/**
 * This object provides the information necessary to connect to a specific
 * connector service.
 */
public class BackEndAddress implements Serializable, Cloneable {
    private String _URL;
    private String _service;

    /**
     * Leaves both fields null until the setters are called, and toString then prints them as
     * "null".
     */
    public BackEndAddress() {
    }

    /**
     * Constructor.
     * 
     * @param URL
     *            the URL of the backend service
     * @param service
     *            the name of the service
     */
    public BackEndAddress(String URL, String service) {
        _URL = URL;
        _service = service;
    }

    /**
     * 
     * @return the URL of the backend service
     */
    public String getURL() {
        return _URL;
    }

    /**
     * 
     * @param URL
     *            the URL of the backend service
     */
    public void setURL(String URL) {
        _URL = URL;
    }

    /**
     * 
     * @return the name of the service
     */
    public String getService() {
        return _service;
    }

    /**
     * 
     * @param service
     *            the name of the service
     */
    public void setService(String service) {
        _service = service;
    }

    /**
     * Builds a new instance from the two fields rather than calling super.clone, so the copy
     * shares the same String references, which cannot change because strings are immutable.
     */
    public Object clone() {
        return new BackEndAddress(_URL, _service);
    }

    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("URL=").append(_URL);
        strBuff.append(", service=").append(_service);
        return strBuff.toString();
    }
}
