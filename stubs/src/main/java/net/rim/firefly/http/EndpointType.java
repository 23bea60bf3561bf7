/*
 * Stand-in for the outside HTTP library's EndpointType (net.rim.firefly, which can't be had):
 * which endpoint of a call asked for credentials.
 */
package net.rim.firefly.http;

/**
 * The endpoint that challenged a call: the target server (401) or a proxy (407).
 */
public enum EndpointType
{
    TARGET,
    PROXY
}
