/*
 * Deployment descriptor of one application as the v3 discovery web services exchange it.
 */
package net.rim.wica.ag.application.discovery.ws.common.v3;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Mutable bean with the same sixteen properties as the v2 DeploymentDescriptor; no setter checks
 * its argument and no property is required.
 */
public class DeploymentDescriptor implements Serializable {
    private String _appURI;
    private String _appVersion;
    private String _appName;
    private String _appDescription;
    private String _bundleURL;
    private String _dedicatedAGURL;
    private String _installNotifyURL;
    private String _folder;
    /**
     * Kept as text, so nothing here checks that it is numeric or has a unit.
     */
    private String _size;
    /**
     * A String, while the v3 DependencyItem holds its type as an int.
     */
    private String _type;
    private String _vendor;
    /**
     * Stays false until setEndorsed runs; the same holds for the multi-domain flag below.
     */
    private boolean _endorsed;
    private boolean _multiDomain;
    private String[] _keywords;
    private String[] _languages;
    /**
     * Elements are the v3 DependencyItem from this package, not the v2 class of the same name.
     */
    private DependencyItem[] _dependencies;

    /**
     * The only constructor, so a new descriptor has null strings and arrays and both flags false.
     */
    public DeploymentDescriptor() {
    }

    public String getAppURI() {
        return _appURI;
    }

    public void setAppURI(String appURI) {
        _appURI = appURI;
    }

    public String getAppVersion() {
        return _appVersion;
    }

    public void setAppVersion(String appVersion) {
        _appVersion = appVersion;
    }

    public String getAppName() {
        return _appName;
    }

    public void setAppName(String appName) {
        _appName = appName;
    }

    public String getAppDescription() {
        return _appDescription;
    }

    public void setAppDescription(String appDescription) {
        _appDescription = appDescription;
    }

    public String getBundleURL() {
        return _bundleURL;
    }

    public void setBundleURL(String bundleURL) {
        _bundleURL = bundleURL;
    }

    public String getDedicatedAGURL() {
        return _dedicatedAGURL;
    }

    public void setDedicatedAGURL(String dedicatedAGURL) {
        _dedicatedAGURL = dedicatedAGURL;
    }

    public String getInstallNotifyURL() {
        return _installNotifyURL;
    }

    public void setInstallNotifyURL(String installNotifyURL) {
        _installNotifyURL = installNotifyURL;
    }

    public String getFolder() {
        return _folder;
    }

    public void setFolder(String folder) {
        _folder = folder;
    }

    public String getSize() {
        return _size;
    }

    public void setSize(String size) {
        _size = size;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getVendor() {
        return _vendor;
    }

    public void setVendor(String vendor) {
        _vendor = vendor;
    }

    public boolean isEndorsed() {
        return _endorsed;
    }

    public void setEndorsed(boolean endorsed) {
        _endorsed = endorsed;
    }

    public boolean isMultiDomain() {
        return _multiDomain;
    }

    public void setMultiDomain(boolean multiDomain) {
        _multiDomain = multiDomain;
    }

    /**
     * The stored array itself comes back, not a copy; editing its elements edits this descriptor.
     */
    public String[] getKeywords() {
        return _keywords;
    }

    /**
     * Stores the given reference, so the caller and this descriptor share one array; null is
     * allowed.
     */
    public void setKeywords(String[] keywords) {
        _keywords = keywords;
    }

    public String[] getLanguages() {
        return _languages;
    }

    public void setLanguages(String[] languages) {
        _languages = languages;
    }

    /**
     * Returns null when dependencies were never set, so iterate only after a null check.
     */
    public DependencyItem[] getDependencies() {
        return _dependencies;
    }

    public void setDependencies(DependencyItem[] dependencies) {
        _dependencies = dependencies;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(DeploymentDescriptor.class, true);

    static {
        // typeDesc is built above because static initializers run in source order; the v2
        // DeploymentDescriptor uses this same XML type name.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "DeploymentDescriptor"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Hands out the one shared TypeDesc, so a change made through it affects the class as a
        // whole.
        return typeDesc;
    }
}
