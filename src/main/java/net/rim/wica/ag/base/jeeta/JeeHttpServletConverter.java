/*
 * Hosts javax.servlet servlets (such as Axis's AxisServlet) behind the server's own HTTP
 * listeners. The converter is one HttpServlet of the listener service serving every application
 * of a JeeServerDefinition: it picks the application whose context path the request path starts
 * with (the longest one, so "/mds-admin/..." goes to "/mds-admin" and not to "/mds"), then the
 * application's servlet by its URL patterns (an exact path first, else the longest "/prefix/*"),
 * which splits the rest of the path into servlet path and path info. The servlet is created and
 * initialised on its first request. It is handed a request, a response, a session and a
 * ServletConfig and ServletContext; the context's real path is the application's root folder, so
 * a servlet finds its WEB-INF there. What the servlet writes is buffered and sent as the response
 * when the servlet returns.
 *
 * The servlet API objects are dynamic proxies whose handlers below answer the calls a hosted
 * servlet makes; the other calls answer null, false or 0 (no request dispatchers, no
 * authenticated user). The request gives headers by name only, so getHeaderNames lists those of
 * HEADER_NAMES that are present, each with its first value.
 */
package net.rim.wica.ag.base.jeeta;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An HttpServlet of the listener service that serves the javax.servlet servlets of the web
 * applications of a JeeServerDefinition.
 */
public class JeeHttpServletConverter implements HttpServlet
{
    /**
     * Shared by every application, servlet and exchange: receive logs a failed request at error
     * level with its URI, onError logs at warn level, and the ServletContext's log calls from
     * hosted servlets are written here too.
     */
    private static final Log LOGGER = LogFactory.getLog(JeeHttpServletConverter.class);

    /**
     * Name of the cookie carrying the session id.
     */
    private static final String SESSION_COOKIE = "JSESSIONID";

    /**
     * Seconds a session lives without a request, unless the servlet sets another time.
     */
    private static final int SESSION_TIMEOUT = 30 * 60;

    /**
     * The charset used by the request reader and the response writer when neither the Content-Type
     * header nor a setCharacterEncoding call names one. A request typed "text/xml; charset=UTF-8"
     * is read as UTF-8, while a bare "text/xml" is read with this charset.
     */
    private static final String DEFAULT_ENCODING = "ISO-8859-1";

    /**
     * The request headers a servlet can list through getHeaderNames.
     */
    private static final String[] HEADER_NAMES = { "Accept", "Accept-Encoding", "Authorization",
            "Content-Length", "Content-Location", "Content-Type", "Cookie", "Host", "SOAPAction",
            "User-Agent" };

    /**
     * The request proxy builds getRequestURL, getScheme, isSecure, getServerName and getServerPort
     * from the scheme, host and port kept here, not from the incoming request.
     */
    private final JeeServerDefinition _definition;
    /**
     * One WebApplication per application of the definition, built in the constructor and not
     * changed afterwards, so receive scans it without locking. If two applications share a context
     * path, the first one listed wins, because a later match must be strictly longer to replace
     * it.
     */
    private final List<WebApplication> _applications = new ArrayList<WebApplication>();

    /**
     * @param definition the applications to serve and the scheme, host and port they are served on.
     */
    public JeeHttpServletConverter(JeeServerDefinition definition)
    {
        _definition = definition;
        // Each WebApplication makes its ServletContext proxy and its servlet holders here. No
        // servlet class is instantiated until a request reaches it.
        for (JeeServerDefinition.Application application : definition.getApplications()) {
            _applications.add(new WebApplication(application));
        }
    }

    /**
     * Hands the request to the servlet its path maps to and sends what the servlet answers. A path
     * that maps to no servlet is answered 404, a servlet that fails 500.
     */
    public void receive(HttpRequest httpRequest, HttpResponse httpResponse)
    {
        try {
            // A request URI that does not parse throws URISyntaxException, which the catch below
            // turns into a 500. getPath is the decoded path, so context paths and URL patterns are
            // matched against text in which, for example, "%20" has become a space.
            URI uri = new URI(httpRequest.getRequestUri());
            // getPath is null for an opaque URI. The empty path then matches only an application
            // whose context path is "", because "" equals "" but does not start with "/".
            String path = uri.getPath() == null ? "" : uri.getPath();
            WebApplication application = null;
            for (WebApplication candidate : _applications) {
                String contextPath = candidate._application.contextPath;
                // The path must equal the context path or continue it with "/", so "/mdsx" does
                // not match "/mds". A root context path "" matches every path beginning with "/".
                // Of several matches the longest wins: for "/a/b", both "" and "/a" match, and
                // "/a" is kept because it is longer.
                if ((path.equals(contextPath) || path.startsWith(contextPath + "/"))
                        && (application == null
                            || contextPath.length() > application._application.contextPath.length())) {
                    application = candidate;
                }
            }
            // The servlet patterns are matched against the path below the context path:
            // "/a/services/X" under "/a" becomes "/services/X", and a request for exactly "/a"
            // becomes "". A path under no application and a path no servlet maps both end in the
            // same 404.
            if (application == null || !application.service(
                    path.substring(application._application.contextPath.length()), uri,
                    httpRequest, httpResponse)) {
                httpResponse.setStatusCode(404);
                httpResponse.setStatusDescription("Resource not found");
                httpResponse.complete();
            }
        }
        catch (Throwable t) {
            // Throwable is caught, so a bad URI, an exception thrown by a servlet's init or
            // service, and Errors all end here. setBody(null) drops any body already set on the
            // response before the failure.
            LOGGER.error("Servlet failed to serve " + httpRequest.getRequestUri(), t);
            httpResponse.setStatusCode(500);
            httpResponse.setStatusDescription("Internal Server Error");
            httpResponse.setBody(null);
            httpResponse.complete();
        }
    }

    /**
     * Told of a request that failed before or while it was handled.
     */
    public void onError(Throwable t)
    {
        // Only logs. No response is written here.
        LOGGER.warn("HTTP request failed", t);
    }

    /**
     * The answer of a proxy to a call its handler does not serve: for the Object methods what an
     * Object answers, else null, false or 0.
     */
    private static Object unserved(Object proxy, Method method, Object[] args, String name)
    {
        // A proxy routes Object's hashCode, equals and toString through its handler as well. These
        // three are answered here with identity semantics: a proxy equals only itself and hashes
        // by identity. toString gives the label passed in, which is the application name, the
        // servlet name, the session id, or the request or response with its URI.
        String methodName = method.getName();
        if (methodName.equals("hashCode")) {
            return new Integer(System.identityHashCode(proxy));
        }
        if (methodName.equals("equals")) {
            return Boolean.valueOf(proxy == args[0]);
        }
        if (methodName.equals("toString")) {
            return name;
        }
        // For any other method the return type decides the answer. Primitive boolean, int and long
        // get false or 0, because a handler that returns null for a primitive return type makes
        // the proxy throw NullPointerException.
        Class type = method.getReturnType();
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == int.class) {
            return new Integer(0);
        }
        if (type == long.class) {
            return new Long(0L);
        }
        return null;
    }

    private static Object newProxy(Class iface, InvocationHandler handler)
    {
        // The proxies are defined in this class's loader, which must therefore see the
        // javax.servlet interfaces. Each proxy implements a single interface, so its handler's
        // invoke is reached only for that interface's methods and for Object's.
        return Proxy.newProxyInstance(JeeHttpServletConverter.class.getClassLoader(),
                new Class[] { iface }, handler);
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe and
     * exchanges run concurrently. Locale.US forces English day and month names, and the GMT time
     * zone matches the literal "GMT" suffix of the pattern.
     */
    private static SimpleDateFormat httpDateFormat()
    {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /**
     * @return the charset parameter of a content type, or null.
     */
    private static String charsetOf(String contentType)
    {
        // Worked example: "text/xml; charset=\"UTF-8\"" splits into "text/xml" and "
        // charset=\"UTF-8\"". The first part, the media type, is skipped; the second gives the
        // name "charset" and the value UTF-8 with its quotes removed. Parameter names compare
        // ignoring case, and the first charset parameter found wins.
        if (contentType != null) {
            String[] parts = contentType.split(";");
            for (int i = 1; i < parts.length; i++) {
                String[] param = parts[i].trim().split("=", 2);
                if (param.length == 2 && param[0].trim().equalsIgnoreCase("charset")) {
                    return param[1].trim().replace("\"", "");
                }
            }
        }
        return null;
    }

    /**
     * What attributes answers for a method that is not one of the attribute methods.
     */
    private static final Object NOT_AN_ATTRIBUTE_CALL = new Object();

    /**
     * Serves getAttribute, getAttributeNames, setAttribute (a null value removes the attribute)
     * and removeAttribute of a context, session or request on its attributes.
     *
     * @return the method's answer, or NOT_AN_ATTRIBUTE_CALL for any other method
     */
    private static Object attributes(Map<String, Object> attributes, String name, Object[] args)
    {
        if (name.equals("getAttribute")) {
            // A name with no attribute answers null, which is what the map gives for a missing
            // key.
            return attributes.get(args[0]);
        }
        if (name.equals("getAttributeNames")) {
            // The names are copied, so a servlet can set or remove attributes while it walks the
            // enumeration without disturbing the walk.
            return Collections.enumeration(new ArrayList<String>(attributes.keySet()));
        }
        // A null value falls through to the removal branch instead. The context and session maps
        // are Hashtables, which reject null values; the request map is treated the same way.
        if (name.equals("setAttribute") && args[1] != null) {
            attributes.put((String) args[0], args[1]);
            return null;
        }
        if (name.equals("setAttribute") || name.equals("removeAttribute")) {
            attributes.remove(args[0]);
            return null;
        }
        // A sentinel object is used rather than null, because null is itself a valid answer: every
        // setter answers null, and so does getAttribute for a missing name.
        return NOT_AN_ATTRIBUTE_CALL;
    }

    /**
     * A web application: its servlets, and the ServletContext and sessions they share.
     */
    private class WebApplication implements InvocationHandler
    {
        private final JeeServerDefinition.Application _application;
        /**
         * The holders keep definition order. In service, a later holder's exact match replaces an
         * earlier one, while a prefix match replaces only a strictly shorter one.
         */
        private final List<ServletHolder> _servlets = new ArrayList<ServletHolder>();
        private final ServletContext _context;
        /**
         * Context attributes, shared by every servlet of the application and by every request. A
         * Hashtable is used because concurrent requests can set them.
         */
        private final Map<String, Object> _attributes = new Hashtable<String, Object>();
        /**
         * Live sessions keyed by id. This is a plain HashMap, so every access locks on the map
         * itself; getSession and the session's invalidate both do so.
         */
        private final Map<String, Session> _sessions = new HashMap<String, Session>();

        WebApplication(JeeServerDefinition.Application application)
        {
            _application = application;
            // The application is the handler of its own context. This one proxy is handed to every
            // ServletConfig and returned by every session, so all servlets of an application see a
            // single ServletContext.
            _context = (ServletContext) newProxy(ServletContext.class, this);
            for (JeeServerDefinition.ServletDefinition servlet : application.servlets) {
                _servlets.add(new ServletHolder(servlet, _context));
            }
        }

        /**
         * Serves a request whose path below the context path is given.
         *
         * @return false if no servlet of the application maps the path.
         */
        boolean service(String path, URI uri, HttpRequest httpRequest, HttpResponse httpResponse)
            throws Exception
        {
            ServletHolder servlet = null;
            String servletPath = null;
            boolean exact = false;
            for (ServletHolder holder : _servlets) {
                for (String pattern : holder._definition.urlPatterns) {
                    if (pattern.equals(path)) {
                        servlet = holder;
                        servletPath = path;
                        exact = true;
                    }
                    else if (!exact && pattern.endsWith("/*")) {
                        String prefix = pattern.substring(0, pattern.length() - 2);
                        if ((path.equals(prefix) || path.startsWith(prefix + "/"))
                                && (servletPath == null || prefix.length() > servletPath.length())) {
                            servlet = holder;
                            servletPath = prefix;
                        }
                    }
                }
            }
            if (servlet == null) {
                return false;
            }
            String pathInfo = path.length() > servletPath.length() ? path.substring(servletPath.length()) : null;
            // A fresh Exchange per request buffers the whole response. Nothing reaches
            // httpResponse until send is called, so the servlet can still change the status and
            // headers up to the moment it returns.
            Exchange exchange = new Exchange(this, servletPath, pathInfo, uri, httpRequest);
            // getServlet may create and initialise the servlet on this thread. An exception from
            // init or service propagates to receive, which answers 500; send is then skipped, so
            // the buffered output is dropped.
            servlet.getServlet().service(exchange._request, exchange._response);
            exchange.send(httpResponse);
            return true;
        }

        File realFile(String path)
        {
            // Paths resolve under the root folder, leading "/" included: java.io.File turns an
            // absolute child into one relative to its parent, so "/WEB-INF/web.xml" lands inside
            // the root.
            return new File(_application.rootDir, path);
        }

        /**
         * Gives the exchange's session, creating it if asked and there is none.
         */
        HttpSession getSession(Exchange exchange, boolean create)
        {
            // Lookup, expiry and creation of sessions all run under the lock on the session map,
            // the same lock that invalidate takes.
            synchronized (_sessions) {
                long now = System.currentTimeMillis();
                // The exchange caches its session, so repeated getSession calls in one request
                // return the same proxy without another lookup. The cache is dropped once that
                // session is invalidated; getSession(true) then finds the old id gone and makes a
                // new session.
                if (exchange._session == null || !exchange._session._valid) {
                    exchange._session = null;
                    String id = exchange.getRequestedSessionId();
                    Session session = id == null ? null : _sessions.get(id);
                    // A session found under the cookie's id but already expired is removed and
                    // treated as absent. A live session is marked not new and its last-accessed
                    // time is set to now, so the inactivity clock restarts only when the servlet
                    // asks for the session.
                    if (session != null && session.isExpired(now)) {
                        _sessions.remove(id);
                        session = null;
                    }
                    if (session != null) {
                        session._new = false;
                        session._lastAccessed = now;
                    }
                    else if (create) {
                        // Expired sessions are swept only here, when a new session is created.
                        // Until then they stay in the map, unless a request names their id.
                        for (Iterator<Session> it = _sessions.values().iterator(); it.hasNext();) {
                            if (it.next().isExpired(now)) {
                                it.remove();
                            }
                        }
                        session = new Session(this, now);
                        _sessions.put(session._id, session);
                        // The new id goes back to the client in a Set-Cookie header buffered in
                        // the exchange, scoped to the application's context path, so the client
                        // presents it on later requests to this application.
                        exchange.addHeader("Set-Cookie", SESSION_COOKIE + "=" + session._id
                                + "; Path=" + _application.contextPath);
                    }
                    exchange._session = session;
                }
                // Null when there is no session and create was false.
                return exchange._session == null ? null : exchange._session._proxy;
            }
        }

        /**
         * Serves the ServletContext.
         */
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            // Calls are dispatched on the method name alone. The only overloaded method served
            // here is log, and its forms are told apart below by argument count and type.
            String name = method.getName();
            if (name.equals("getContextPath")) {
                return _application.contextPath;
            }
            if (name.equals("getServletContextName")) {
                return _application.name;
            }
            if (name.equals("getMajorVersion")) {
                // The context reports Servlet API version 2.5.
                return new Integer(2);
            }
            if (name.equals("getMinorVersion")) {
                return new Integer(5);
            }
            if (name.equals("getServerInfo")) {
                return JeeHttpServletConverter.class.getName();
            }
            if (name.equals("getRealPath")) {
                // Any virtual path is mapped to a file under the root folder, whether or not that
                // file exists.
                return realFile((String) args[0]).getPath();
            }
            if (name.equals("getResource")) {
                File file = realFile((String) args[0]);
                // getResource answers null for a path that names neither a file nor a folder.
                // getResourceAsStream answers only for a regular file, and the caller must close
                // the stream it gets.
                return file.exists() ? file.toURI().toURL() : null;
            }
            if (name.equals("getResourceAsStream")) {
                File file = realFile((String) args[0]);
                return file.isFile() ? new FileInputStream(file) : null;
            }
            // Context attributes are checked after the fixed answers above and before the empty
            // enumerations below.
            Object attribute = attributes(_attributes, name, args);
            if (attribute != NOT_AN_ATTRIBUTE_CALL) {
                return attribute;
            }
            if (name.equals("getInitParameterNames") || name.equals("getServletNames")
                    || name.equals("getServlets")) {
                // Context init parameters, servlet names and servlets are all answered with an
                // empty enumeration.
                return Collections.enumeration(Collections.emptyList());
            }
            if (name.equals("log")) {
                // log(String) goes out at info level. Of the two-argument forms, log(Exception,
                // String) passes the throwable first and log(String, Throwable) passes it second;
                // the instanceof check picks which argument is the message.
                if (args.length == 1) {
                    LOGGER.info(args[0]);
                }
                else if (args[0] instanceof Throwable) {
                    LOGGER.warn(args[1], (Throwable) args[0]);
                }
                else {
                    LOGGER.warn(args[0], (Throwable) args[1]);
                }
                return null;
            }
            // Any other context method, such as getRequestDispatcher or getMimeType, answers null
            // here.
            return unserved(proxy, method, args, _application.name);
        }
    }

    /**
     * A servlet of an application and its ServletConfig; the servlet is made and initialised on
     * its first request.
     */
    private static class ServletHolder implements InvocationHandler
    {
        private final JeeServerDefinition.ServletDefinition _definition;
        private final ServletContext _context;
        /**
         * Null until the first request. The lock on getServlet makes concurrent first requests
         * create and initialise only one instance. The field is set only after init returns, so a
         * failed init leaves it null and the next request tries again.
         */
        private Servlet _servlet;

        ServletHolder(JeeServerDefinition.ServletDefinition definition, ServletContext context)
        {
            _definition = definition;
            _context = context;
        }

        synchronized Servlet getServlet() throws Exception
        {
            if (_servlet == null) {
                // servletClass needs an accessible no-argument constructor; otherwise newInstance
                // throws, and receive answers 500.
                Servlet servlet = _definition.servletClass.newInstance();
                // The holder itself answers the servlet's ServletConfig, which supplies the
                // servlet's name, its init parameters and the application's shared context.
                servlet.init((ServletConfig) newProxy(ServletConfig.class, this));
                _servlet = servlet;
            }
            return _servlet;
        }

        /**
         * Serves the ServletConfig.
         */
        public Object invoke(Object proxy, Method method, Object[] args)
        {
            String name = method.getName();
            if (name.equals("getServletName")) {
                return _definition.name;
            }
            if (name.equals("getServletContext")) {
                return _context;
            }
            if (name.equals("getInitParameter")) {
                // A missing init parameter answers null.
                return _definition.initParameters.get(args[0]);
            }
            if (name.equals("getInitParameterNames")) {
                return Collections.enumeration(new ArrayList<String>(_definition.initParameters.keySet()));
            }
            return unserved(proxy, method, args, _definition.name);
        }
    }

    /**
     * A session of an application.
     */
    private static class Session implements InvocationHandler
    {
        private final WebApplication _application;
        /**
         * A random UUID with its dashes removed: 32 hexadecimal characters, used both as the
         * cookie value and as the key in the application's session map.
         */
        private final String _id = UUID.randomUUID().toString().replace("-", "");
        private final long _created;
        private final Map<String, Object> _attributes = new Hashtable<String, Object>();
        private final HttpSession _proxy;
        private long _lastAccessed;
        /**
         * In seconds. A negative value means the session never expires, because isExpired then
         * answers false.
         */
        private int _maxInactive = SESSION_TIMEOUT;
        /**
         * Stays true until a later request finds the session by its cookie.
         */
        private boolean _new = true;
        /**
         * Cleared by invalidate; getSession then drops this session from the exchange's cache.
         */
        private boolean _valid = true;

        Session(WebApplication application, long now)
        {
            _application = application;
            _created = now;
            _lastAccessed = now;
            _proxy = (HttpSession) newProxy(HttpSession.class, this);
        }

        boolean isExpired(long now)
        {
            // Example with the default of 1800 seconds: a session last accessed 1,800,001 ms ago
            // has expired, and one accessed exactly 1,800,000 ms ago has not. Multiplying by 1000L
            // keeps the product in long range. With an interval of 0, a session expires as soon as
            // any time has passed.
            return _maxInactive >= 0 && now - _lastAccessed > _maxInactive * 1000L;
        }

        /**
         * Serves the HttpSession.
         */
        public Object invoke(Object proxy, Method method, Object[] args)
        {
            String name = method.getName();
            if (name.equals("getId")) {
                return _id;
            }
            if (name.equals("getCreationTime")) {
                return new Long(_created);
            }
            if (name.equals("getLastAccessedTime")) {
                return new Long(_lastAccessed);
            }
            if (name.equals("getServletContext")) {
                return _application._context;
            }
            if (name.equals("getMaxInactiveInterval")) {
                return new Integer(_maxInactive);
            }
            if (name.equals("setMaxInactiveInterval")) {
                // A new interval takes effect at the next expiry check.
                _maxInactive = ((Integer) args[0]).intValue();
                return null;
            }
            if (name.equals("isNew")) {
                return Boolean.valueOf(_new);
            }
            if (name.equals("getValueNames")) {
                // getValueNames answers an array, where getAttributeNames answers an enumeration.
                return _attributes.keySet().toArray(new String[0]);
            }
            // getValue, putValue and removeValue are the older names of the attribute methods.
            Object attribute = attributes(_attributes,
                    name.equals("putValue") ? "setAttribute" : name.replaceFirst("Value$", "Attribute"), args);
            // The name mapping above turns getValue into getAttribute and removeValue into
            // removeAttribute. putValue is mapped explicitly, since a plain replace would give
            // "putAttribute". Names without a trailing "Value", such as getAttribute, pass through
            // unchanged.
            if (attribute != NOT_AN_ATTRIBUTE_CALL) {
                return attribute;
            }
            if (name.equals("invalidate")) {
                // Takes the same lock as getSession, so an invalidation cannot interleave with a
                // lookup of this id. A session found after invalidation is not served again,
                // because _valid is checked there.
                synchronized (_application._sessions) {
                    _application._sessions.remove(_id);
                    _valid = false;
                }
                return null;
            }
            return unserved(proxy, method, args, _id);
        }
    }

    /**
     * One request to a servlet: the HttpServletRequest and HttpServletResponse handed to it, and
     * what it answers, sent when it returns.
     */
    private class Exchange implements InvocationHandler
    {
        private final WebApplication _application;
        private final String _servletPath;
        private final String _pathInfo;
        private final URI _uri;
        private final HttpRequest _httpRequest;
        private final HttpServletRequest _request;
        private final HttpServletResponse _response;
        /**
         * Request attributes belong to one exchange, which is used by one request thread, so a
         * plain HashMap is enough.
         */
        private final Map<String, Object> _attributes = new HashMap<String, Object>();
        /**
         * Parsed from the query string on the first getParameter call and then reused.
         */
        private Map<String, List<String>> _parameters;
        /**
         * Starts as the Content-Type charset and can be replaced by setCharacterEncoding.
         * getReader uses whatever value it holds when it is called.
         */
        private String _requestEncoding;
        private Session _session;

        /**
         * Until the servlet sets a status, the response is 200 OK.
         */
        private int _status = 200;
        private String _statusMessage;
        /**
         * Header names compare ignoring case, so setHeader("content-type", ...) replaces the
         * Content-Type set by setContentType, and getContentType still finds it.
         */
        private final Map<String, List<String>> _headers =
            new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        /**
         * Set from setContentType's charset or by setCharacterEncoding. Once getWriter has made
         * the writer, later changes do not affect that writer.
         */
        private String _responseEncoding;
        /**
         * The whole body is held in memory; the output stream and the writer both write into it.
         */
        private final ByteArrayOutputStream _body = new ByteArrayOutputStream();
        /**
         * Made on the first getWriter. Its encoder can hold characters until it is flushed, which
         * is why send, sendError, flushBuffer and the resets flush it first.
         */
        private PrintWriter _writer;

        Exchange(WebApplication application, String servletPath, String pathInfo, URI uri,
                HttpRequest httpRequest)
        {
            _application = application;
            _servletPath = servletPath;
            _pathInfo = pathInfo;
            _uri = uri;
            _httpRequest = httpRequest;
            _requestEncoding = charsetOf(httpRequest.getContentType());
            // Both proxies share this one handler; invoke tells them apart by identity.
            _request = (HttpServletRequest) newProxy(HttpServletRequest.class, this);
            _response = (HttpServletResponse) newProxy(HttpServletResponse.class, this);
        }

        /**
         * Sends what the servlet answered.
         */
        void send(HttpResponse httpResponse)
        {
            // Flushes first, so characters still held by the writer reach _body before the body is
            // copied.
            if (_writer != null) {
                _writer.flush();
            }
            httpResponse.setStatusCode(_status);
            // The status text is the servlet's own message if it gave one, otherwise "OK" for 200,
            // otherwise the number itself, for example "404".
            httpResponse.setStatusDescription(_statusMessage != null ? _statusMessage
                    : _status == 200 ? "OK" : String.valueOf(_status));
            for (Map.Entry<String, List<String>> header : _headers.entrySet()) {
                // The server sets the length of the body itself.
                if (!header.getKey().equalsIgnoreCase("Content-Length")) {
                    // For each header, the first value replaces any header of that name on the
                    // response and later values are added, so multi-valued headers such as
                    // Set-Cookie keep every value.
                    for (int i = 0; i < header.getValue().size(); i++) {
                        if (i == 0) {
                            httpResponse.setHeader(header.getKey(), header.getValue().get(i));
                        }
                        else {
                            httpResponse.addHeader(header.getKey(), header.getValue().get(i));
                        }
                    }
                }
            }
            // A servlet that wrote nothing sends an empty body.
            httpResponse.setBody(_body.toByteArray());
            httpResponse.complete();
        }

        void addHeader(String name, String value)
        {
            // Values of one header keep the order in which they were added.
            List<String> values = _headers.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                _headers.put(name, values);
            }
            values.add(value);
        }

        private void setHeader(String name, String value)
        {
            // Drops every earlier value of the name, whatever its case, before adding the new one.
            _headers.remove(name);
            addHeader(name, value);
        }

        String getRequestedSessionId()
        {
            // Reads the single value the request gives for Cookie. The first pair named exactly
            // JSESSIONID wins: "a=1; JSESSIONID=abc" gives "abc".
            String cookies = _httpRequest.getHeader("Cookie");
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                        return pair[1];
                    }
                }
            }
            return null;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            // The request and response proxies share this handler, so identity with the response
            // proxy decides which of the two is being served.
            return proxy == _response ? response(proxy, method, args) : request(proxy, method, args);
        }

        /**
         * Serves the HttpServletRequest.
         */
        private Object request(Object proxy, Method method, Object[] args) throws IOException
        {
            String name = method.getName();
            JeeServerDefinition server = _definition;
            InetAddress remote = _httpRequest.getRemoteAddress();
            if (name.equals("getMethod")) {
                return _httpRequest.getMethod().toString();
            }
            if (name.equals("getRequestURI")) {
                // The raw path keeps its percent-encoding, unlike the decoded path used for
                // matching, and excludes the query string.
                return _uri.getRawPath();
            }
            if (name.equals("getRequestURL")) {
                return new StringBuffer(server.getScheme() + "://" + server.getHost() + ":"
                        + server.getPort() + _uri.getRawPath());
            }
            if (name.equals("getQueryString")) {
                return _uri.getRawQuery();
            }
            if (name.equals("getContextPath")) {
                return _application._application.contextPath;
            }
            if (name.equals("getServletPath")) {
                return _servletPath;
            }
            if (name.equals("getPathInfo")) {
                return _pathInfo;
            }
            if (name.equals("getPathTranslated")) {
                // The path info, not the servlet path, is mapped to a file under the application's
                // root folder.
                return _pathInfo == null ? null : _application.realFile(_pathInfo).getPath();
            }
            if (name.equals("getScheme")) {
                return server.getScheme();
            }
            if (name.equals("isSecure")) {
                return Boolean.valueOf("https".equalsIgnoreCase(server.getScheme()));
            }
            // getLocalAddr also answers the configured host name.
            if (name.equals("getServerName") || name.equals("getLocalName") || name.equals("getLocalAddr")) {
                return server.getHost();
            }
            if (name.equals("getServerPort") || name.equals("getLocalPort")) {
                return new Integer(server.getPort());
            }
            if (name.equals("getProtocol")) {
                return "HTTP/1.1";
            }
            if (name.equals("getRemoteAddr") || name.equals("getRemoteHost")) {
                // getRemoteHost answers the address as well; no name lookup is made.
                return remote == null ? null : remote.getHostAddress();
            }
            if (name.equals("getHeader")) {
                return _httpRequest.getHeader((String) args[0]);
            }
            if (name.equals("getHeaders")) {
                String value = _httpRequest.getHeader((String) args[0]);
                // At most one value per name, because the request gives only one value for each
                // header name.
                return Collections.enumeration(value == null ? Collections.<String>emptyList()
                        : Collections.singletonList(value));
            }
            if (name.equals("getHeaderNames")) {
                List<String> names = new ArrayList<String>();
                for (String header : HEADER_NAMES) {
                    if (_httpRequest.getHeader(header) != null) {
                        names.add(header);
                    }
                }
                return Collections.enumeration(names);
            }
            if (name.equals("getIntHeader")) {
                String value = _httpRequest.getHeader((String) args[0]);
                // A missing header gives -1. A value that is not a number throws
                // NumberFormatException to the servlet.
                return new Integer(value == null ? -1 : Integer.parseInt(value.trim()));
            }
            if (name.equals("getDateHeader")) {
                String value = _httpRequest.getHeader((String) args[0]);
                try {
                    // Only the date format of httpDateFormat parses; a missing header gives -1,
                    // and any other text throws IllegalArgumentException.
                    return new Long(value == null ? -1L : httpDateFormat().parse(value.trim()).getTime());
                }
                catch (ParseException e) {
                    throw new IllegalArgumentException("Not a date: " + value);
                }
            }
            if (name.equals("getContentType")) {
                return _httpRequest.getContentType();
            }
            if (name.equals("getContentLength")) {
                // The length of the body bytes held by the request, not the value of its
                // Content-Length header.
                return new Integer(_httpRequest.getBody().length);
            }
            if (name.equals("getCharacterEncoding")) {
                return _requestEncoding;
            }
            if (name.equals("setCharacterEncoding")) {
                _requestEncoding = (String) args[0];
                return null;
            }
            if (name.equals("getInputStream")) {
                // Each call makes a new stream over the whole body, so a second call reads the
                // body again from its start; getReader behaves the same way.
                final ByteArrayInputStream in = new ByteArrayInputStream(_httpRequest.getBody());
                return new ServletInputStream() {
                    public int read()
                    {
                        return in.read();
                    }

                    public int read(byte[] b, int off, int len)
                    {
                        return in.read(b, off, len);
                    }
                };
            }
            if (name.equals("getReader")) {
                return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(
                        _httpRequest.getBody()), _requestEncoding != null ? _requestEncoding : DEFAULT_ENCODING));
            }
            if (name.startsWith("getParameter")) {
                Map<String, List<String>> parameters = getParameters();
                // getParameterMap and getParameterNames take no arguments, so args is null and no
                // lookup is made for them.
                List<String> values = args == null ? null : parameters.get(args[0]);
                if (name.equals("getParameter")) {
                    // Of several values the first is answered: "a=1&a=2" gives "1".
                    return values == null ? null : values.get(0);
                }
                if (name.equals("getParameterValues")) {
                    return values == null ? null : values.toArray(new String[values.size()]);
                }
                if (name.equals("getParameterNames")) {
                    // Names come in the order of their first appearance in the query.
                    return Collections.enumeration(parameters.keySet());
                }
                // Only getParameterMap is left here. Each list is copied into an array and the
                // order is kept.
                Map<String, String[]> map = new LinkedHashMap<String, String[]>();
                for (Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
                    map.put(parameter.getKey(), parameter.getValue().toArray(new String[0]));
                }
                return map;
            }
            Object attribute = attributes(_attributes, name, args);
            if (attribute != NOT_AN_ATTRIBUTE_CALL) {
                return attribute;
            }
            if (name.equals("getLocale")) {
                // The server's default locale is answered; the request's headers are not read for
                // it.
                return Locale.getDefault();
            }
            if (name.equals("getLocales")) {
                return Collections.enumeration(Collections.singletonList(Locale.getDefault()));
            }
            if (name.equals("getCookies")) {
                String header = _httpRequest.getHeader("Cookie");
                List<Cookie> cookies = new ArrayList<Cookie>();
                for (String cookie : header == null ? new String[0] : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    // Pairs without "=", pairs with an empty name, and names starting with "$"
                    // such as "$Path" are skipped. When no cookie remains, the answer is null
                    // rather than an empty array.
                    if (pair.length == 2 && pair[0].length() > 0 && !pair[0].startsWith("$")) {
                        cookies.add(new Cookie(pair[0], pair[1]));
                    }
                }
                return cookies.isEmpty() ? null : cookies.toArray(new Cookie[cookies.size()]);
            }
            if (name.equals("getRequestedSessionId")) {
                return getRequestedSessionId();
            }
            if (name.equals("isRequestedSessionIdFromCookie")) {
                return Boolean.valueOf(getRequestedSessionId() != null);
            }
            if (name.equals("isRequestedSessionIdValid")) {
                // True only if a live session exists for the id. The lookup can also remove an
                // expired session as a side effect.
                return Boolean.valueOf(getRequestedSessionId() != null
                        && _application.getSession(this, false) != null);
            }
            if (name.equals("getSession")) {
                // getSession() has no arguments and therefore creates a session;
                // getSession(boolean) passes its argument on.
                return _application.getSession(this, args == null || ((Boolean) args[0]).booleanValue());
            }
            return unserved(proxy, method, args, "Request " + _uri);
        }

        /**
         * The parameters of the query string, decoded as UTF-8.
         */
        private Map<String, List<String>> getParameters() throws UnsupportedEncodingException
        {
            // Example: "a=1&b&a=x%20y" gives a → ["1", "x y"] and b → [""], and empty pieces such
            // as those made by "&&" are skipped. URLDecoder also turns "+" into a space, and a
            // malformed escape throws IllegalArgumentException.
            if (_parameters == null) {
                _parameters = new LinkedHashMap<String, List<String>>();
                String query = _uri.getRawQuery();
                for (String parameter : query == null ? new String[0] : query.split("&")) {
                    if (parameter.length() > 0) {
                        String[] pair = parameter.split("=", 2);
                        String key = URLDecoder.decode(pair[0], "UTF-8");
                        List<String> values = _parameters.get(key);
                        if (values == null) {
                            values = new ArrayList<String>();
                            _parameters.put(key, values);
                        }
                        values.add(pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
                    }
                }
            }
            return _parameters;
        }

        private String getResponseEncoding()
        {
            // Falls back to the default charset when none was set.
            return _responseEncoding != null ? _responseEncoding : DEFAULT_ENCODING;
        }

        /**
         * Serves the HttpServletResponse.
         */
        private Object response(Object proxy, Method method, Object[] args) throws IOException
        {
            String name = method.getName();
            if (name.equals("setStatus") || name.equals("sendError")) {
                // setStatus and sendError share this branch: each sets the status and, in its
                // two-argument form, the message; a one-argument call clears the message.
                _status = ((Integer) args[0]).intValue();
                _statusMessage = args.length > 1 ? (String) args[1] : null;
                if (name.equals("sendError")) {
                    // sendError also discards what was written so far. The writer is flushed
                    // before the reset, so characters it still holds cannot reach the body later.
                    if (_writer != null) {
                        _writer.flush();
                    }
                    _body.reset();
                }
                return null;
            }
            if (name.equals("sendRedirect")) {
                // 302 with a Location header. Whatever body was already written is kept.
                _status = HttpServletResponse.SC_MOVED_TEMPORARILY;
                setHeader("Location", (String) args[0]);
                return null;
            }
            if (name.equals("setContentType")) {
                setHeader("Content-Type", (String) args[0]);
                // The charset of the new type becomes the response encoding only if the type names
                // one; otherwise the encoding stays as it was.
                String charset = charsetOf((String) args[0]);
                if (charset != null) {
                    _responseEncoding = charset;
                }
                return null;
            }
            if (name.equals("getContentType")) {
                List<String> values = _headers.get("Content-Type");
                return values == null ? null : values.get(0);
            }
            if (name.equals("setCharacterEncoding")) {
                _responseEncoding = (String) args[0];
                List<String> types = _headers.get("Content-Type");
                // Appends the charset to a Content-Type that lacks one: "text/xml" with "UTF-8"
                // becomes "text/xml; charset=UTF-8". A type that already names a charset is left
                // as it is.
                if (_responseEncoding != null && types != null && charsetOf(types.get(0)) == null) {
                    setHeader("Content-Type", types.get(0) + "; charset=" + _responseEncoding);
                }
                return null;
            }
            if (name.equals("getCharacterEncoding")) {
                return getResponseEncoding();
            }
            if (name.equals("containsHeader")) {
                return Boolean.valueOf(_headers.containsKey(args[0]));
            }
            // setHeader, setIntHeader and setDateHeader first remove every value of the name and
            // then fall into the add branch below; the add methods only append.
            if (name.startsWith("set") && name.endsWith("Header")) {
                _headers.remove(args[0]);
            }
            if (name.endsWith("Header")) {
                // Date headers arrive as a long and are formatted as an HTTP date; int and string
                // values become text.
                addHeader((String) args[0], args[1] instanceof Long
                        ? httpDateFormat().format(new Date(((Long) args[1]).longValue()))
                        : String.valueOf(args[1]));
                return null;
            }
            if (name.equals("addCookie")) {
                Cookie cookie = (Cookie) args[0];
                // Only the name, value and path of the cookie are written into the Set-Cookie
                // header.
                addHeader("Set-Cookie", cookie.getName() + "=" + cookie.getValue()
                        + (cookie.getPath() != null ? "; Path=" + cookie.getPath() : ""));
                return null;
            }
            if (name.equals("getOutputStream")) {
                // Each call gives a new stream over the same buffer, so bytes from streams and
                // text from the writer land in _body in the order they are written and flushed.
                return new ServletOutputStream() {
                    public void write(int b)
                    {
                        _body.write(b);
                    }

                    public void write(byte[] b, int off, int len)
                    {
                        _body.write(b, off, len);
                    }
                };
            }
            if (name.equals("getWriter")) {
                if (_writer == null) {
                    // The writer's encoding is fixed when it is made; a later setContentType
                    // changes the header but not this writer.
                    _writer = new PrintWriter(new OutputStreamWriter(_body, getResponseEncoding()));
                }
                return _writer;
            }
            if (name.equals("flushBuffer")) {
                if (_writer != null) {
                    _writer.flush();
                }
                return null;
            }
            if (name.equals("reset")) {
                // reset clears the status, message and headers, then falls into the next branch to
                // clear the body too; resetBuffer clears only the body.
                _status = 200;
                _statusMessage = null;
                _headers.clear();
            }
            if (name.equals("reset") || name.equals("resetBuffer")) {
                if (_writer != null) {
                    _writer.flush();
                }
                _body.reset();
                return null;
            }
            if (name.equals("getBufferSize")) {
                // Answers the number of bytes buffered so far.
                return new Integer(_body.size());
            }
            if (name.startsWith("encode")) {
                // URLs are returned unchanged, since the session id travels only in the cookie.
                return args[0];
            }
            if (name.equals("getLocale")) {
                return Locale.getDefault();
            }
            return unserved(proxy, method, args, "Response " + _uri);
        }
    }
}
