/*
 * Reports a cluster configuration failure with an ErrorCode, a cause or both, all handed straight
 * to AGException; ClusterConfig throws it when no node IP is found.
 */
package net.rim.wica.ag.services.cluster;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class ClusterConfigurationException extends AGException
{
    public ClusterConfigurationException(ErrorCode err, Throwable th)
    {
        super(err, th);
    }
    
    public ClusterConfigurationException(Throwable cause)
    {
        super(cause);
    }
    
    public ClusterConfigurationException(ErrorCode err)
    {
        super(err);
    }
}
