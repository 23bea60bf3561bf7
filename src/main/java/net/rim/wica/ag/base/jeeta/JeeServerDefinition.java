/*
 * Describes the Java EE web applications one server socket offers: the scheme, host and port the
 * requests arrive on, the folder holding one sub-folder per application (the application's root,
 * with its WEB-INF), and for each application its context path and the javax.servlet servlets it
 * maps to URL patterns. JeeHttpServletConverter serves the applications of one definition.
 */
package net.rim.wica.ag.base.jeeta;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;

/**
 * The web applications, and their servlets, served on one scheme, host and port.
 */
public class JeeServerDefinition
{
    private final String _scheme;
    private final String _host;
    private final int _port;
    private final String _applicationsDir;

    /**
     * Applications by name, in the order they were added.
     */
    private final Map<String, Application> _applications = new LinkedHashMap<String, Application>();

    /**
     * @param scheme          "http" or "https".
     * @param host            the host name requests are addressed to.
     * @param port            the port requests arrive on.
     * @param applicationsDir the folder holding each application's root folder, named as the
     *                        application.
     */
    public JeeServerDefinition(String scheme, String host, int port, String applicationsDir)
    {
        _scheme = scheme;
        _host = host;
        _port = port;
        _applicationsDir = applicationsDir;
    }

    /**
     * Adds a web application.
     *
     * @param name        the name of the application and of its root folder.
     * @param contextPath the path the application's URLs start with, such as "/mds".
     */
    public void addJeeHttpApplication(String name, String contextPath)
    {
        _applications.put(name, new Application(name, contextPath,
                new File(_applicationsDir, name)));
    }

    /**
     * Adds a servlet to an application added before.
     *
     * @param applicationName the application.
     * @param servletName     the name of the servlet.
     * @param urlPatterns     the patterns of the paths, below the context path, that the servlet
     *                        serves: exact paths such as "/servlet/AxisServlet" and path prefixes
     *                        such as "/services/*".
     * @param servletClass    the servlet's class, which must have a public no-argument constructor.
     * @param initParameters  the servlet's init parameters.
     * @throws IllegalArgumentException if no application of that name was added.
     */
    public void addJeeHttpServlet(String applicationName, String servletName,
            List<String> urlPatterns, Class<? extends Servlet> servletClass,
            Map<String, String> initParameters)
    {
        Application application = _applications.get(applicationName);
        if (application == null) {
            throw new IllegalArgumentException("No application " + applicationName);
        }
        application.servlets.add(new ServletDefinition(servletName,
                new ArrayList<String>(urlPatterns), servletClass, initParameters));
    }

    String getScheme()
    {
        return _scheme;
    }

    String getHost()
    {
        return _host;
    }

    int getPort()
    {
        return _port;
    }

    List<Application> getApplications()
    {
        return new ArrayList<Application>(_applications.values());
    }

    /**
     * A web application: its name, context path, root folder and servlets.
     */
    static class Application
    {
        final String name;
        final String contextPath;
        final File rootDir;
        final List<ServletDefinition> servlets = new ArrayList<ServletDefinition>();

        Application(String name, String contextPath, File rootDir)
        {
            this.name = name;
            this.contextPath = contextPath;
            this.rootDir = rootDir;
        }
    }

    /**
     * A servlet of an application.
     */
    static class ServletDefinition
    {
        final String name;
        final List<String> urlPatterns;
        final Class<? extends Servlet> servletClass;
        final Map<String, String> initParameters;

        ServletDefinition(String name, List<String> urlPatterns,
                Class<? extends Servlet> servletClass, Map<String, String> initParameters)
        {
            this.name = name;
            this.urlPatterns = urlPatterns;
            this.servletClass = servletClass;
            this.initParameters = initParameters;
        }
    }
}
