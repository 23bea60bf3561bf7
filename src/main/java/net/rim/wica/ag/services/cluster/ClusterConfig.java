/*
 * Gathers this node's cluster identity when it is constructed. The ports come from the admin
 * server settings. The IP comes from the Windows registry under KEY_NAME, or from the
 * configuration property when that key is absent. An ID and a SELF Node are then derived from the
 * IP. Construction fails with ClusterConfigurationException when no IP can be found, so a finished
 * instance always has a non-null IP, ID and node. Fields are set only in the constructor and are
 * read through plain getters.
 */
package net.rim.wica.ag.services.cluster;

import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.windows.registry.RegistryException;
import net.rim.wica.ag.base.windows.registry.RegistryKey;
import net.rim.wica.ag.base.windows.registry.RootKey;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ServerSettings;
import net.rim.wica.ag.services.cluster.membership.Node;
import net.rim.wica.ag.services.cluster.membership.NodeType;

import org.apache.commons.logging.Log;

/**
 * ClusterConfig is a class that contains cluster configuration data:
 * the node IP address, its ID and the ports used by the cluster.
 */
public class ClusterConfig
{
    private String _ip;
    private String _id;
    private int _port;
    private int _interNodePort;
    private Node _node;
    private static final String KEY_NAME = "SOFTWARE\\Research In Motion\\BlackBerry MDS Services";
    private static final String NODE_IP = "IP";
    private static final Log LOGGER = LogFactory.getLog(ClusterConfig.class);
    
    public ClusterConfig() throws AdminException, ClusterConfigurationException
    {
        // Read the ports from the server settings.
        ServerSettings settings = AdminServiceFactory.createAdminService().getServerSettings();
        _port = settings.getServerPort();
        _interNodePort = settings.getInterNodePort();
        
        RegistryKey regKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, KEY_NAME);
        // A missing key selects the configuration property, but a key whose IP value can't be read
        // yields null rather than falling back to the property.
        if (!regKey.exists())
        {
            // Fall back to the configuration property when the registry key is missing.
            _ip = ConfigManagerUtil.getPropertyAsString(ClusterConfig.class, NODE_IP, null);
        }
        else
        {
            // The IP address of this machine on which the AG is running.
            try
            {
                _ip = (String)regKey.getValue(NODE_IP).getData();
            }
            catch (RegistryException e)
            {
                _ip = null;
            }
        }
        
        // Both the property lookup with a null default and a registry error lead here; the fatal
        // log names the missing IP setting before construction is aborted.
        if (_ip == null)
        {
            LogMessage logMsg = 
                LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_CONFIGURATION_FAILURE);
            logMsg.addParm(ErrorCode.PARM_NAME, NODE_IP);
            LOGGER.fatal(logMsg);
            
            throw new ClusterConfigurationException(ErrorCode.CLUSTER_CONFIGURATION_FAILURE);
        }
        
        // Assign an ID of this node in the cluster
        _id = _ip + "_" + System.currentTimeMillis();
        // The ID set above is the IP, an underscore and the current milliseconds, so an IP value
        // ip at millisecond 1000 gives ip_1000, and starts at different milliseconds get different
        // IDs.
        _node = new Node(_id, _ip, NodeType.SELF);
    }
    
    public String getHostIP() { return _ip; }
    public String getID() { return _id; }
    public int getInterNodeCommunicationPort() { return _interNodePort; }
    public int getMessagingPort() { return _port; }
    /**
     * Inter-node traffic uses https, matching the SSL-configured HttpClient the cluster service
     * builds; messaging uses plain http.
     */
    public String getInterNodeCommunicationProtocol() { return "https"; }
    public String getMessagingProtocol() { return "http"; }
    public Node getNode() { return _node; }
}
