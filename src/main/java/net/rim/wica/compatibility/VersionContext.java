package net.rim.wica.compatibility;

import java.util.Hashtable;

/*
 * Version information that a CapabilityHandler inspects to determine
 * whether the capability it supports is available.
 */
public class VersionContext extends Hashtable {
}
