/*
 * Resolves error codes to message text from a resource bundle whose base name comes from the
 * configuration manager. One shared instance is used and its state is static. init must succeed
 * once before getError returns anything but an empty string, and later init calls do nothing.
 */
package net.rim.wica.ag.base.error;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import net.rim.wica.ag.base.config.ConfigManager;

//
// A manager of error codes and messages.
//
public class ErrorManager
{
    /**
     * Configuration key, looked up under this class, that gives the bundle base name.
     */
    private static final String RESOURCE_BUNDLE_NAME = "resourceBundle";

    private static ResourceBundle  _resBundle;
    private static boolean         _initialized = false;
    private static final ErrorManager _instance = new ErrorManager();

    //------------------------------------------------------------------------------------------------------------------
    public static ErrorManager getInstance()
    {
        return _instance;
    }

    //------------------------------------------------------------------------------------------------------------------
    public void init() throws MissingResourceException
    {
        // _initialized is set only after the bundle loads, so a failed lookup throws and leaves
        // later calls free to try again.
        if( !_initialized )
        {
            ConfigManager configMgr = ConfigManager.getInstance();
            String resBundleFileName = configMgr.getProperty( this.getClass(), RESOURCE_BUNDLE_NAME );
            _resBundle = ResourceBundle.getBundle( resBundleFileName );
            _initialized = true;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public String getError( ErrorCode errCode )
    {
        String ret = "";

        // If the manager is uninitialized or the error code is null, then return an empty string.  Users of this class
        // must call the init method on it, at least once, before expecting it to deliver error messages.
        if( _initialized && errCode != null && errCode.getCode() != null )
        {
            try
            {
                ret = _resBundle.getString( errCode.getCode() );
            }
            catch( MissingResourceException mre )
            {
                // A code with no entry in the bundle yields this placeholder instead of an
                // exception.
                ret = "<Error code not defined>";
            }
            catch( ClassCastException cce )
            {
                // ResourceBundle.getString throws this when the stored value is not a String.
                ret = "<Invalid error code>";
            }
        }

        return ret;
    }

    // Singleton; don't allow outside instantiation.
    private ErrorManager()
    {
    }
}
