/*
 * Copies deployment data field by field between the gateway's ApplicationDescriptor and the
 * discovery service's generated stub types. It covers the v2 and v1 DeploymentDescriptor in both
 * directions, plus the summary AppInfo and AppInfo1 records. Every method is static and keeps no
 * state, and a null input always yields null rather than an empty object. Dependency arrays are
 * rebuilt item by item into new arrays of the target type in the same index order, and a null
 * dependency array leaves the target's dependencies unset. Only the v1 descriptor paths carry the
 * minimum runtime and server versions.
 */
package net.rim.wica.ag.application.discovery.ws;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.Dependency;
import net.rim.wica.ag.application.discovery.ws.common.v2.DependencyItem;
import net.rim.wica.ag.application.discovery.ws.common.v2.DeploymentDescriptor;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo1;

/**
 * Converts between the internal application descriptor and the
 * web-service stub types of the discovery service.
 */
public class StubConverter {

    /**
     * Builds an ApplicationDescriptor from a v2 DeploymentDescriptor. The minimum runtime and
     * server versions are never set here, so they keep whatever value a new ApplicationDescriptor
     * starts with.
     */
    public static ApplicationDescriptor convert(DeploymentDescriptor dd) {
        ApplicationDescriptor ad = null;
        if (dd != null) {
            // Top-level fields.
            ad = new ApplicationDescriptor();
            ad.setAppDescription (dd.getAppDescription());
            ad.setAppName        (dd.getAppName());
            ad.setAppURI         (dd.getAppURI());
            ad.setAppVersion     (dd.getAppVersion());
            ad.setBundleURL      (dd.getBundleURL());
            ad.setDedicatedAGURL (dd.getDedicatedAGURL());
            ad.setEndorsed       (dd.isEndorsed());
            ad.setFolder         (dd.getFolder());
            ad.setInstallNotifyURL(dd.getInstallNotifyURL());
            ad.setKeywords       (dd.getKeywords());
            ad.setLanguages      (dd.getLanguages());
            ad.setMultiDomain    (dd.isMultiDomain());
            ad.setSize           (dd.getSize());
            ad.setType           (dd.getType());
            ad.setVendor         (dd.getVendor());
            // Dependencies.
            DependencyItem[] ddDependencies = dd.getDependencies();
            // A null array leaves the descriptor's dependencies unset, while an empty array
            // produces an empty Dependency array, so the two cases stay distinct after conversion.
            if (ddDependencies != null) {
                Dependency[] adDependencies = new Dependency[ddDependencies.length];
                // Source index i fills result index i, so three DependencyItems become three
                // Dependency objects in the same order. A null element throws NullPointerException
                // at its getName call.
                for (int i = 0; i < ddDependencies.length; i++ ) {
                    DependencyItem ddDependency = ddDependencies[i];
                    Dependency adDependency = new Dependency(
                            ddDependency.getName(),
                            ddDependency.getType(),
                            ddDependency.getVersion());
                    adDependencies[i] = adDependency;
                }
                ad.setDependencies(adDependencies);
            }
        }
        return ad;
    }

    /**
     * Inverse of the v2 convert. It needs its own name because convert(ApplicationDescriptor)
     * already returns the v1 type, and Java cannot overload on return type alone.
     */
    public static net.rim.wica.ag.application.discovery.ws.common.v2.DeploymentDescriptor
        convertToDeploymentDescriptorV2(ApplicationDescriptor ad)
    {
        net.rim.wica.ag.application.discovery.ws.common.v2.DeploymentDescriptor dd = null;
        if (ad != null) {
            // Top-level fields.
            dd = new net.rim.wica.ag.application.discovery.ws.common.v2.DeploymentDescriptor();
            dd.setAppDescription (ad.getAppDescription());
            dd.setAppName        (ad.getAppName());
            dd.setAppURI         (ad.getAppURI());
            dd.setAppVersion     (ad.getAppVersion());
            dd.setBundleURL      (ad.getBundleURL());
            dd.setDedicatedAGURL (ad.getDedicatedAGURL());
            dd.setEndorsed       (ad.isEndorsed());
            dd.setFolder         (ad.getFolder());
            dd.setInstallNotifyURL(ad.getInstallNotifyURL());
            dd.setKeywords       (ad.getKeywords());
            dd.setLanguages      (ad.getLanguages());
            dd.setMultiDomain    (ad.isMultiDomain());
            dd.setSize           (ad.getSize());
            dd.setType           (ad.getType());
            dd.setVendor         (ad.getVendor());
            // Dependencies.
            Dependency[] adDependencies = ad.getDependencies();
            // As in the reverse direction, null stays unset and an empty array becomes an empty
            // DependencyItem array.
            if (adDependencies != null) {
                DependencyItem[] ddDependencies = new DependencyItem[adDependencies.length];
                for (int i = 0; i < adDependencies.length; i++ ) {
                    Dependency adDependency = adDependencies[i];
                    DependencyItem ddDependency = new DependencyItem(
                        adDependency.getName(),
                        adDependency.getType(),
                        adDependency.getVersion());
                    ddDependencies[i] = ddDependency;
                }
                dd.setDependencies(ddDependencies);
            }
        }
        return dd;
    }

    /**
     * Same mapping as the v2 overload, but from the v1 stub, which also supplies the minimum
     * runtime and server versions. The overload is chosen by the argument's static type, so a bare
     * null literal would not compile because it matches all three convert methods.
     */
    public static ApplicationDescriptor convert(net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor dd) {
        ApplicationDescriptor ad = null;
        if (dd != null) {
            // Top-level fields.
            ad = new ApplicationDescriptor();
            ad.setAppDescription (dd.getAppDescription());
            ad.setAppName        (dd.getAppName());
            ad.setAppURI         (dd.getAppURI());
            ad.setAppVersion     (dd.getAppVersion());
            ad.setBundleURL      (dd.getBundleURL());
            ad.setDedicatedAGURL (dd.getDedicatedAGURL());
            ad.setEndorsed       (dd.isEndorsed());
            ad.setFolder         (dd.getFolder());
            ad.setInstallNotifyURL(dd.getInstallNotifyURL());
            ad.setKeywords       (dd.getKeywords());
            ad.setLanguages      (dd.getLanguages());
            ad.setMinRuntimeVersion(dd.getMinRuntimeVersion());
            ad.setMinServerVersion(dd.getMinServerVersion());
            ad.setMultiDomain    (dd.isMultiDomain());
            ad.setSize           (dd.getSize());
            ad.setType           (dd.getType());
            ad.setVendor         (dd.getVendor());
            // Dependencies.
            net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem[] ddDependencies = dd.getDependencies();
            if (ddDependencies != null) {
                Dependency[] adDependencies = new Dependency[ddDependencies.length];
                for (int i = 0; i < ddDependencies.length; i++ ) {
                    net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem ddDependency = ddDependencies[i];
                    Dependency adDependency = new Dependency(
                            ddDependency.getName(),
                            ddDependency.getType(),
                            ddDependency.getVersion());
                    adDependencies[i] = adDependency;
                }
                ad.setDependencies(adDependencies);
            }
        }
        return ad;
    }

    /**
     * Writes the v1 stub form of an ApplicationDescriptor, including the two minimum version
     * fields that the v2 output never receives from this class.
     */
    public static net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor convert(ApplicationDescriptor ad) {
        net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor dd = null;
        if (ad != null) {
            // Top-level fields.
            dd = new net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor();
            dd.setAppDescription (ad.getAppDescription());
            dd.setAppName        (ad.getAppName());
            dd.setAppURI         (ad.getAppURI());
            dd.setAppVersion     (ad.getAppVersion());
            dd.setBundleURL      (ad.getBundleURL());
            dd.setDedicatedAGURL (ad.getDedicatedAGURL());
            dd.setEndorsed       (ad.isEndorsed());
            dd.setFolder         (ad.getFolder());
            dd.setInstallNotifyURL(ad.getInstallNotifyURL());
            dd.setKeywords       (ad.getKeywords());
            dd.setLanguages      (ad.getLanguages());
            dd.setMinRuntimeVersion(ad.getMinRuntimeVersion());
            dd.setMinServerVersion(ad.getMinServerVersion());
            dd.setMultiDomain    (ad.isMultiDomain());
            dd.setSize           (ad.getSize());
            dd.setType           (ad.getType());
            dd.setVendor         (ad.getVendor());
            // Dependencies.
            Dependency[] adDependencies = ad.getDependencies();
            // Each Dependency becomes a new v1 DependencyItem in the same slot.
            if (adDependencies != null) {
                net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem[] ddDependencies = new net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem[adDependencies.length];
                for (int i = 0; i < adDependencies.length; i++ ) {
                    Dependency adDependency = adDependencies[i];
                    net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem ddDependency = new net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem(
                            adDependency.getName(),
                            adDependency.getType(),
                            adDependency.getVersion());
                    ddDependencies[i] = ddDependency;
                }
                dd.setDependencies(ddDependencies);
            }
        }
        return dd;
    }

    /**
     * Builds the summary record returned by v1 findApps from the descriptor's URI, name,
     * description, size and version, in the constructor order shown. The URI is passed for two of
     * the arguments.
     */
    public static AppInfo convertToAppInfo(ApplicationDescriptor ad) {
        AppInfo appInfo = null;
        if (ad != null) {
            appInfo = new AppInfo(
                ad.getAppURI(),
                ad.getAppName(),
                ad.getAppDescription(),
                ad.getAppURI(),
                ad.getSize(),
                ad.getAppVersion());
        }
        return appInfo;
    }

    /**
     * Same as convertToAppInfo, but it also passes the descriptor's languages, because AppInfo1 is
     * the record that DiscoveryInquiry1.findApps returns.
     */
    public static AppInfo1 convertToAppInfo1(ApplicationDescriptor ad) {
        AppInfo1 appInfo1 = null;
        if (ad != null) {
            appInfo1 = new AppInfo1(ad.getAppURI(),
                    ad.getAppName(),
                    ad.getAppDescription(),
                    ad.getAppURI(),
                    ad.getSize(),
                    ad.getAppVersion(),
                    ad.getLanguages());
        }
        return appInfo1;
    }

}
