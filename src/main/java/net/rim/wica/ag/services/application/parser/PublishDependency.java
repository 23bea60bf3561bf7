/*
 * One dependency a published bundle declares in its deployment descriptor: the name, the numeric
 * dependency type and the version it needs. WSDLMerger collects them keyed by type, and Parser
 * checks the versions of type 1 (the device runtime) and type 2 (the server).
 */
package net.rim.wica.ag.services.application.parser;

/**
 * A dependency of a published bundle.
 */
public class PublishDependency
{
    private String _name;
    private int _type;
    private String _version;

    /**
     * @param name    the name of what the bundle depends on.
     * @param type    the dependency type.
     * @param version the version needed.
     */
    public PublishDependency(String name, int type, String version)
    {
        _name = name;
        _type = type;
        _version = version;
    }

    public String getVersion()
    {
        return _version;
    }
}
