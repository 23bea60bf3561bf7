/*
 * Deployment descriptor of one application as the discovery registry keeps it: the plain object
 * that StubConverter copies to and from the deployment descriptors of each web service version. It
 * is Serializable, so the console can keep it in its session, and an Axis bean, so the v3 inquiry
 * can return it as it is.
 */
package net.rim.wica.ag.application.discovery;

import java.io.Serializable;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class ApplicationDescriptor implements Serializable {
    private String _appURI;
    private String _appVersion;
    private String _appName;
    private String _appDescription;
    private String _appType;
    private String _bundleURL;
    private String _dedicatedAGURL;
    private String _installNotifyURL;
    private String _folder;
    private String _size;
    private String _type;
    private String _vendor;
    private boolean _endorsed;
    private boolean _multiDomain;
    private String _minRuntimeVersion;
    private String _minServerVersion;
    private String[] _keywords;
    private String[] _languages;
    private Dependency[] _dependencies;

    public ApplicationDescriptor() {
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

    public String getAppType() {
        return _appType;
    }

    public void setAppType(String appType) {
        _appType = appType;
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

    public String getMinRuntimeVersion() {
        return _minRuntimeVersion;
    }

    public void setMinRuntimeVersion(String minRuntimeVersion) {
        _minRuntimeVersion = minRuntimeVersion;
    }

    public String getMinServerVersion() {
        return _minServerVersion;
    }

    public void setMinServerVersion(String minServerVersion) {
        _minServerVersion = minServerVersion;
    }

    public String[] getKeywords() {
        return _keywords;
    }

    public void setKeywords(String[] keywords) {
        _keywords = keywords;
    }

    public String[] getLanguages() {
        return _languages;
    }

    public void setLanguages(String[] languages) {
        _languages = languages;
    }

    public Dependency[] getDependencies() {
        return _dependencies;
    }

    public void setDependencies(Dependency[] dependencies) {
        _dependencies = dependencies;
    }

    /**
     * The registry keeps keywords, locales and dependencies as lists; these setters store them
     * in the array properties that the web service types carry.
     */
    public void setKeywords(List<String> keywords) {
        _keywords = keywords == null ? null : keywords.toArray(new String[keywords.size()]);
    }

    /**
     * Locales and languages are one property: the registry sets the locales, the web service
     * types read them back as languages.
     */
    public void setLocales(List<String> locales) {
        _languages = locales == null ? null : locales.toArray(new String[locales.size()]);
    }

    public void setDependencies(List<Dependency> dependencies) {
        _dependencies = dependencies == null ? null : dependencies.toArray(new Dependency[dependencies.size()]);
    }

    /**
     * True when the values the registry stores without a default are all present: URI, version,
     * name and bundle URL.
     */
    public boolean isValid() {
        return _appURI != null && _appVersion != null && _appName != null && _bundleURL != null;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(ApplicationDescriptor.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "ApplicationDescriptor"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
