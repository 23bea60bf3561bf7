/*
 * Starts or stops the server process manager through a class loader built at run time from the
 * directory named by the SERVER_LIB_DIR system property. main parses the command and port,
 * loadServer turns the library directory into loader URLs, and invokeServer loads ProcessMgr
 * through that loader and reflectively calls getInstance and then the run or terminate method. The
 * JVM always exits afterwards, with status 0 on success and -1 on any throwable.
 */
package net.rim.wica.ag;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedList;
import java.util.List;

/**
 * The Bootstrap class is used as the entry point into the server. This allows custom class
 * loaders to be used without specifying the classpath to the java executable.
 * To use, the system property SERVER_LIB_DIR must be defined and point to the server library
 * folder. The server library folder must contain the server classes directory and the set of
 * JAR files required by the server (mdss.jar is also required).
 */
public class Bootstrap {

    /** The property for the server library directory. */
    private static final String SERVER_LIB_DIR = "SERVER_LIB_DIR";
    /** The server class to be loaded. */
    private static final String PROCESS_MGR_CLASS = "net.rim.wica.ag.ProcessMgr";
    /** The single shared instance of the bootstrap class. */
    private static final Bootstrap INSTANCE = new Bootstrap();

    /** Accepted commands. */
    private enum Command {RUN, STOP}

    /** Singleton pattern: prevent outside instantiation. */
    private Bootstrap() {
    }

    public static void main(final String[] args) {
        // Check the command-line arguments.
        Command command = Command.RUN;
        // Port stays null when there is no second argument or it doesn't parse, so "stop abc"
        // gives STOP with a null port, and that null is passed on unchanged.
        Integer port = null;
        if (args.length > 0) {
            // Any first argument other than "stop" (case ignored) leaves the command at RUN.
            if ("stop".equalsIgnoreCase(args[0])) {
                // Signal the server to stop.
                command = Command.STOP;
            }
            if (args.length > 1) {
                try {
                    // Get the port.
                    port = Integer.parseInt(args[1]);
                } catch (final NumberFormatException e) {
                    // Ignore.
                }
            }
        }

        try {
            // Load the server classes.
            final ClassLoader classloader = INSTANCE.loadServer();
            // Server code that looks up classes through the thread's context loader will then find
            // the library classes.
            Thread.currentThread().setContextClassLoader(classloader);
            // Run the server.
            INSTANCE.invokeServer(command, port, classloader);
            // Reached only after the invoked server method returns.
            System.out.println("[Bootstrap] Bootstrap terminated.");
            // Stop the VM.
            System.exit(0);
        } catch (final Throwable t) {
            System.out.println("[Bootstrap] Bootstrap failed.");
            t.printStackTrace();
            // Stop the VM with an error status.
            System.exit(-1);
        }
    }

    /**
     * Invoke the server process manager using the shared class loader.
     *
     * @param command     The command to execute.
     * @param port        The port for the shutdown socket listener.
     * @param classloader The class loader that loads the server classes.
     */
    private void invokeServer(final Command command, final Integer port, final ClassLoader classloader) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Both target methods must be public and take a single Integer parameter, because
        // getMethod looks them up by that exact signature.
        final String methodName = (command == Command.RUN ? "runServerProcess" : "terminateServerProcess");
        final Class processMgrClass = Class.forName(Bootstrap.PROCESS_MGR_CLASS, true, classloader);
        final Method getInstanceMethod = processMgrClass.getMethod("getInstance");
        final Method method = processMgrClass.getMethod(methodName, Integer.class);
        // The receiver is null because getInstance is invoked as a static method.
        final Object processMgr = getInstanceMethod.invoke(null);
        // Exceptions thrown by the server arrive wrapped in InvocationTargetException and end in
        // main's failure path.
        method.invoke(processMgr, port);
    }

    /**
     * Load the server library into the shared class loader.
     *
     * @return The class loader.
     */
    private ClassLoader loadServer() throws MalformedURLException {
        // Collect the library URLs.
        final List<URL> libraries = new LinkedList<URL>();
        final String libDirectory = System.getProperty(Bootstrap.SERVER_LIB_DIR);
        // Without the property the loader has no URLs and only delegates to its parent, so
        // ProcessMgr must then be reachable from Bootstrap's own class path.
        if (libDirectory != null) {
            libraries.add(new File(libDirectory + File.separator + "classes").toURL());
            libraries.add(new File(libDirectory + File.separator + "mdss.jar").toURL());
            final File[] libFiles = new File(libDirectory).listFiles();
            for (final File libFile : libFiles) {
                final URL libUrl = libFile.toURL();
                // This skips the classes folder and mdss.jar, which were added first so they come
                // earliest in the search order.
                if (!libraries.contains(libUrl)) {
                    libraries.add(libUrl);
                }
            }
        }
        // Create the server class loader.
        final URL[] libraryUrls = libraries.toArray(new URL[libraries.size()]);
        // The parent is Bootstrap's own loader, so classes it can see are found by delegation
        // before these URLs are searched.
        return new URLClassLoader(libraryUrls, getClass().getClassLoader());
    }
}
