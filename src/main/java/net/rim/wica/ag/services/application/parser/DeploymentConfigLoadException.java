/*
 * Wraps the cause of a failed deployment-configuration load; only classes in this package can
 * construct it.
 */
package net.rim.wica.ag.services.application.parser;

import net.rim.wica.ag.base.exception.AGException;

/**
 * Thrown when loading the deployment configuration fails.
 */
public class DeploymentConfigLoadException extends AGException {

    DeploymentConfigLoadException(Throwable cause) {
        super(cause);
    }

}
