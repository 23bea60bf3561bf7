package net.rim.wica.ag.services.lifecycle;

/**
 * Name: REComponent
 * 
 * Abstract: This class describes component of a Provisioning Message.
 */
public class REComponent {
}
