/*
 * Loads a native library once, when the class loads, and routes proxy lookups through it. enabled
 * reports whether loading worked, while init is reached lazily from setAutoConfigURL or
 * getProxyForUrl and calls the native initialize until it succeeds once. setAutoConfigURL keeps
 * the last PAC URL in a static field and passes it to native code only when it changes.
 * getProxyForUrl asks native code for a proxy string and turns each nonzero return code into a
 * logged AutoProxyException. All state is static and shared by every caller in the process.
 */
package net.rim.wica.ag.services.httpproxy;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.error.ErrorManager;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;

/**
 * Wrapper class to expose the native win32 functionallity for supporting PAC
 * files.
 * <p>
 * This powers two distinct features:
 * <p>
 * <p>
 * 1. It provides auto detection of the proxy, meaning the method for
 * retrieving it is whatever the Windows platform deems appropriate.
 * <p>
 * 2. It provides the ability to use a set of JavaScript netscape functions to
 * determine the proxy for a given URL. This requires an autoconfigurl to be
 * explicitly set before use.
 */

class AutoProxy {

    static {
        // A missing or unloadable library is not fatal here: the failure is kept in _libLoaded and
        // reported later by init.
        try {
            System.loadLibrary(AutoProxy._dllName);
            _libLoaded = true;
        } catch (UnsatisfiedLinkError ule) {
            _libLoaded = false;
        }
    }

    /**
     * Declared without an initializer, so the value set by the static block above, which runs
     * first in textual order, is not overwritten.
     */
    private static boolean _libLoaded;
    /**
     * Set only after native initialize succeeds, so a failed init is tried again on the next call.
     */
    private static boolean _initialized = false;
    private static String _autoConfigURL = null;
    /**
     * Cache time that getProxyForUrl passes to init when setAutoConfigURL has not initialized
     * first; it is replaced by the value a successful init used.
     */
    private static int _scriptCacheTime = 20;

    public static boolean enabled() {
        return _libLoaded;
    }

    /**
     * An unloaded library, a false return from initialize or any Throwable it throws all end in
     * AutoProxyException and leave _initialized false.
     */
    private static void init(int scriptCacheTime) throws AutoProxyException {
        if (!_initialized) {
            if (!_libLoaded) {
                _logger.warn(ERR_DLL_NOT_FOUND);
                throw new AutoProxyException(ERR_DLL_NOT_FOUND);
            }
            try {
                if (!initialize(scriptCacheTime)) {
                    _logger.warn(ErrorCode.HTTP_PROXY_AUTO_WINDLL);
                    throw new AutoProxyException(ErrorCode.HTTP_PROXY_AUTO_WINDLL.getCode());
                } else {
                    _scriptCacheTime = scriptCacheTime;
                }
            } catch (Throwable e) {
                _logger.warn(ERR_DLL_NOT_INIT);
                throw new AutoProxyException(e.toString() + ERR_DLL_NOT_INIT);
            }
            _initialized = true;
        }

    }

    /**
     * Configures a PAC file that is used to determine the proxy for an
     * incoming URL. May be null, in which case the platform will resort to
     * autodetecting the proxy information.
     * 
     * @param autoConfigURL
     *            the URL of the PAC file, or null/empty to autodetect.
     * @param scriptCacheTime
     *            the script cache time used if the native library still has
     *            to be initialized.
     */
    public static synchronized void setAutoConfigURL(String autoConfigURL, int scriptCacheTime) throws AutoProxyException {
        // Once the library is initialized, the scriptCacheTime argument has no effect.
        if (!_initialized) {
            init(scriptCacheTime);
        }

        // An empty URL is treated as no URL.
        if (autoConfigURL != null && autoConfigURL.length() == 0) {
            autoConfigURL = null;
        }

        // Example: with null stored, passing "a" stores it and marks a change, and passing "a"
        // again leaves urlChanged false. Passing null always takes the else branch and marks a
        // change, even when null is already stored.
        boolean urlChanged = false;
        if (autoConfigURL != null && _autoConfigURL != null) {
            if (!autoConfigURL.equals(_autoConfigURL)) {
                urlChanged = true;
                _autoConfigURL = autoConfigURL;
            }
        } else {
            urlChanged = true;
            _autoConfigURL = autoConfigURL;
        }

        if (urlChanged) {
            // hand the new URL to the native library
            setConfigURL(autoConfigURL);
            if (autoConfigURL != null) {
                _logger.debug("Using native dll with PAC file: " + autoConfigURL);
            } else {
                _logger.debug("Using native dll, will try to autodetect proxy.");
            }
        }

    }

    /**
     * Based on a URL, returns the proxy specification for reaching it.
     * 
     * @param url -
     *            string with the url to be used for the request
     * @return a string with the proxy or null if none was returned.
     */
    public static synchronized String getProxyForUrl(String url) throws AutoProxyException {
        // Only one thread at a time runs this lookup, under the same class lock that the
        // synchronized native initialize and setConfigURL take.
        if (!_initialized) {
            init(_scriptCacheTime);
        }
        // Native code writes the proxy text into this buffer; with rc 0, an empty buffer means no
        // proxy.
        StringBuffer proxybuffer = new StringBuffer();

        int rc = getProxyForUrl(url, proxybuffer);
        String proxy = proxybuffer.toString();

        // Each known negative code is logged and mapped to its own ErrorCode message, and the two
        // URL-related cases also log the URL.
        switch (rc) {
        // Let's try to identify specific error conditions, so we can handle
        // the cases individually...
        case ERROR_AUTODETECTION_FAILED:
            _logger.warn(LogUtil.createLogMessage(
                    ErrorCode.HTTP_PROXY_SERVICE, ErrorCode.HTTP_PROXY_AUTO_FAILED));
            throw new AutoProxyException(ErrorManager.getInstance().getError(ErrorCode.HTTP_PROXY_AUTO_FAILED));

        case ERROR_BAD_AUTO_PROXY_SCRIPT:
            _logger.warn(LogUtil.createLogMessage(
                    ErrorCode.HTTP_PROXY_SERVICE, ErrorCode.HTTP_PROXY_AUTO_SCRIPT));
            throw new AutoProxyException(ErrorManager.getInstance().getError(ErrorCode.HTTP_PROXY_AUTO_SCRIPT));

        case ERROR_INCORRECT_HANDLE_TYPE:
            _logger.warn(LogUtil.createLogMessage(
                    ErrorCode.HTTP_PROXY_SERVICE, ErrorCode.HTTP_PROXY_AUTO_HANDLE));
            throw new AutoProxyException(ErrorManager.getInstance().getError(ErrorCode.HTTP_PROXY_AUTO_HANDLE));

        case ERROR_INVALID_URL:
            _logger.warn(LogUtil.createLogMessage(
                    ErrorCode.HTTP_PROXY_SERVICE, ErrorCode.HTTP_PROXY_AUTO_URL).toString() + " " + url);
            throw new AutoProxyException(ErrorManager.getInstance().getError(ErrorCode.HTTP_PROXY_AUTO_URL));

        case ERROR_LOGIN_FAILURE:
            _logger.warn(LogUtil.createLogMessage(
                    ErrorCode.HTTP_PROXY_SERVICE, ErrorCode.HTTP_PROXY_AUTO_LOGIN));
            throw new AutoProxyException(ErrorManager.getInstance().getError(ErrorCode.HTTP_PROXY_AUTO_LOGIN));

        case ERROR_UNABLE_TO_DOWNLOAD_SCRIPT:
            _logger.warn(LogUtil.createLogMessage(
                    ErrorCode.HTTP_PROXY_SERVICE, ErrorCode.HTTP_PROXY_AUTO_DOWNLOAD));
            throw new AutoProxyException(ErrorManager.getInstance().getError(ErrorCode.HTTP_PROXY_AUTO_DOWNLOAD));

        case ERROR_UNRECOGNIZED_SCHEME:
            _logger.warn(LogUtil.createLogMessage(
                    ErrorCode.HTTP_PROXY_SERVICE, ErrorCode.HTTP_PROXY_AUTO_SCHEME).toString() + " " + url);
            throw new AutoProxyException(ErrorManager.getInstance().getError(ErrorCode.HTTP_PROXY_AUTO_SCHEME));

        // An empty result becomes null rather than an empty string, so callers test only for null.
        case 0: // success
            if (proxy.length() == 0) { //success, but no proxy (null)
                return null;
            } else { //success, and we have a proxy.
                return proxy;
            }

        // Any other return code, positive or an unlisted negative, is logged with its value and
        // reported as unknown.
        default:
            _logger.warn(LogUtil.createLogMessage(
                    ErrorCode.HTTP_PROXY_SERVICE, ErrorCode.HTTP_PROXY_AUTO_UNKNOWN).toString() + " rc="
                    + Integer.toString(rc));
            throw new AutoProxyException(ErrorManager.getInstance().getError(ErrorCode.HTTP_PROXY_AUTO_UNKNOWN));
        }

    }

    /**
     * Called to initialize the native dll on the platform.
     */
    private static synchronized native boolean initialize(int scriptCacheTime);

    /**
     * Use this method to set or remove the AutoConfigURL.
     */
    private static synchronized native void setConfigURL(String autoConfigURL);

    /**
     * Native method to retrieve the actual proxy for the connection.
     * 
     * @param url -
     *            the URL for which we want to retrieve the proxy.
     * @param proxyBuffer -
     *            the StringBuffer that will hold the returned value of the
     *            call.
     * <p>
     * @return 0 on success, otherwise an error code.
     */
    private static native int getProxyForUrl(String url, StringBuffer proxyBuffer);

    /**
     * Values the native getProxyForUrl returns, which the switch compares against to choose the
     * ErrorCode for the exception.
     */
    public static final int ERROR_AUTODETECTION_FAILED = -1;

    public static final int ERROR_BAD_AUTO_PROXY_SCRIPT = -2;

    public static final int ERROR_INCORRECT_HANDLE_TYPE = -3;

    public static final int ERROR_INVALID_URL = -4;

    public static final int ERROR_LOGIN_FAILURE = -5;

    public static final int ERROR_UNABLE_TO_DOWNLOAD_SCRIPT = -6;

    public static final int ERROR_UNRECOGNIZED_SCHEME = -7;

    /**
     * Base name given to System.loadLibrary, which adds the platform's own prefix and suffix;
     * _dllFullName is used only in log and exception texts.
     */
    private static final String _dllName = "MdssAutoProxy-1.0.0";

    private static final String _dllFullName = _dllName + ".dll";

    private static final String ERR_DLL_NOT_FOUND = _dllFullName + " not found.";

    private static final String ERR_DLL_NOT_INIT = _dllFullName + " not initialized";

    private static Log _logger = LogFactory.getLog(AutoProxy.class);
}
