/*
 * Copies fields one by one between ApplicationDescriptor and three forms of the generated
 * deployment descriptor (common.v1, v2 and v3), plus two smaller inquiry summaries, AppInfo and
 * AppInfo1. Every method maps null to null; otherwise it builds a new target and rebuilds the
 * dependency array item by item in the target's own dependency type. The overloads named convert
 * are chosen by argument type: a v3, v2 or v1 descriptor becomes an ApplicationDescriptor, while
 * an ApplicationDescriptor argument produces a v1 descriptor. Only the v1 mappings carry the
 * minimum runtime and server versions.
 */
package net.rim.wica.ag.application.discovery.ws;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.Dependency;
import net.rim.wica.ag.application.discovery.ws.common.v3.DependencyItem;
import net.rim.wica.ag.application.discovery.ws.common.v3.DeploymentDescriptor;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo1;

/**
 * StubConverter is a utility class which is used for converting auto-generated Axis Web Service stubs into POJO counterparts
 * and back.
 */
public class StubConverter {

  /**
   * Converts V3 deployment descriptor to application descriptor.
   * 
   * @param dd
   *          auto generated deployment descriptor i.e. Axis Web Service stub object
   * @return ApplicationDescriptor a POJO object for the application descriptor
   */
  public static ApplicationDescriptor convert(DeploymentDescriptor dd) {
    // A null input gives a null output rather than an empty descriptor, so a caller can tell a
    // missing stub result from one whose fields are empty.
    ApplicationDescriptor ad = null;
    if (dd != null) {
      ad = new ApplicationDescriptor();
      ad.setAppDescription(dd.getAppDescription());
      ad.setAppName(dd.getAppName());
      ad.setAppURI(dd.getAppURI());
      ad.setAppVersion(dd.getAppVersion());
      ad.setBundleURL(dd.getBundleURL());
      ad.setDedicatedAGURL(dd.getDedicatedAGURL());
      ad.setEndorsed(dd.isEndorsed());
      ad.setFolder(dd.getFolder());
      ad.setInstallNotifyURL(dd.getInstallNotifyURL());
      ad.setKeywords(dd.getKeywords());
      ad.setLanguages(dd.getLanguages());
      ad.setMultiDomain(dd.isMultiDomain());
      ad.setSize(dd.getSize());
      // The v3 mapping copies no minimum runtime or server version, so this method leaves those
      // fields of the new descriptor untouched.
      ad.setType(dd.getType());
      ad.setVendor(dd.getVendor());

      // build dependencies
      DependencyItem[] ddDependencies = dd.getDependencies();
      // A null dependency array leaves the descriptor's dependencies unset, while an empty array
      // gives an empty array.
      if (ddDependencies != null) {
        Dependency[] adDependencies = new Dependency[ddDependencies.length];
        for (int i = 0; i < ddDependencies.length; i++) {
          DependencyItem ddDependency = ddDependencies[i];
          // Each item keeps its index i, and name, type and version go to the constructor in that
          // order.
          Dependency adDependency = new Dependency(ddDependency.getName(), ddDependency.getType(), ddDependency.getVersion());
          adDependencies[i] = adDependency;
        }
        ad.setDependencies(adDependencies);
      }

    }
    return ad;
  }

  /**
   * Converts application descriptor to deployment descriptor V3.
   * 
   * @param ad
   *          ApplicationDescriptor for an application
   * @return DeploymentDescriptor auto generated deployment descriptor i.e. Axis Web Service stub object
   */
  public static DeploymentDescriptor convertToDeploymentDescriptorV3(ApplicationDescriptor ad) {
    // The reverse of the v3 convert over the same fields; the ApplicationDescriptor's minimum
    // runtime and server versions are not copied into the stub.
    DeploymentDescriptor dd = null;
    if (ad != null) {
      dd = new DeploymentDescriptor();
      dd.setAppDescription(ad.getAppDescription());
      dd.setAppName(ad.getAppName());
      dd.setAppURI(ad.getAppURI());
      dd.setAppVersion(ad.getAppVersion());
      dd.setBundleURL(ad.getBundleURL());
      dd.setDedicatedAGURL(ad.getDedicatedAGURL());
      dd.setEndorsed(ad.isEndorsed());
      dd.setFolder(ad.getFolder());
      dd.setInstallNotifyURL(ad.getInstallNotifyURL());
      dd.setKeywords(ad.getKeywords());
      dd.setLanguages(ad.getLanguages());
      dd.setMultiDomain(ad.isMultiDomain());
      dd.setSize(ad.getSize());
      dd.setType(ad.getType());
      dd.setVendor(ad.getVendor());

      // build dependencies
      Dependency[] adDependencies = ad.getDependencies();
      // Dependencies are rebuilt as v3 DependencyItem objects; a null source array leaves the
      // stub's dependencies unset.
      if (adDependencies != null) {
        DependencyItem[] ddDependencies = new DependencyItem[adDependencies.length];
        for (int i = 0; i < adDependencies.length; i++) {
          Dependency adDependency = adDependencies[i];
          DependencyItem ddDependency = new DependencyItem(adDependency.getName(), adDependency.getType(),
              adDependency.getVersion());
          ddDependencies[i] = ddDependency;
        }
        dd.setDependencies(ddDependencies);
      }

    }
    return dd;
  }

  /**
   * Converts V2 deployment descriptor to application descriptor.
   * 
   * @param dd
   *          auto generated deployment descriptor i.e. Axis Web Service stub object
   * @return ApplicationDescriptor a POJO object for the application descriptor
   */
  public static ApplicationDescriptor convert(net.rim.wica.ag.application.discovery.ws.common.v2.DeploymentDescriptor dd) {
    // The same mapping as the v3 overload, but reading the v2 stub types.
    // WSDiscoveryRegistry.findApps and getApp pass their inquiry results through this overload.
    ApplicationDescriptor ad = null;
    if (dd != null) {
      ad = new ApplicationDescriptor();
      ad.setAppDescription(dd.getAppDescription());
      ad.setAppName(dd.getAppName());
      ad.setAppURI(dd.getAppURI());
      ad.setAppVersion(dd.getAppVersion());
      ad.setBundleURL(dd.getBundleURL());
      ad.setDedicatedAGURL(dd.getDedicatedAGURL());
      ad.setEndorsed(dd.isEndorsed());
      ad.setFolder(dd.getFolder());
      ad.setInstallNotifyURL(dd.getInstallNotifyURL());
      ad.setKeywords(dd.getKeywords());
      ad.setLanguages(dd.getLanguages());
      ad.setMultiDomain(dd.isMultiDomain());
      ad.setSize(dd.getSize());
      ad.setType(dd.getType());
      ad.setVendor(dd.getVendor());

      // build dependencies
      net.rim.wica.ag.application.discovery.ws.common.v2.DependencyItem[] ddDependencies = dd.getDependencies();
      // The same null rule as the other converters: a null dependency array is not replaced by an
      // empty one.
      if (ddDependencies != null) {
        Dependency[] adDependencies = new Dependency[ddDependencies.length];
        for (int i = 0; i < ddDependencies.length; i++) {
          net.rim.wica.ag.application.discovery.ws.common.v2.DependencyItem ddDependency = ddDependencies[i];
          Dependency adDependency = new Dependency(ddDependency.getName(), ddDependency.getType(), ddDependency.getVersion());
          adDependencies[i] = adDependency;
        }
        ad.setDependencies(adDependencies);
      }
    }
    return ad;
  }

  /**
   * Converts application descriptor to deployment descriptor V2.
   * 
   * @param ad
   *          ApplicationDescriptor for an application
   * @return DeploymentDescriptor auto generated deployment descriptor i.e. Axis Web Service stub object
   */
  public static net.rim.wica.ag.application.discovery.ws.common.v2.DeploymentDescriptor convertToDeploymentDescriptorV2(
      ApplicationDescriptor ad) {
    // Builds a v2 descriptor; as in the v3 direction, the minimum runtime and server versions are
    // dropped.
    net.rim.wica.ag.application.discovery.ws.common.v2.DeploymentDescriptor dd = null;
    if (ad != null) {
      dd = new net.rim.wica.ag.application.discovery.ws.common.v2.DeploymentDescriptor();
      dd.setAppDescription(ad.getAppDescription());
      dd.setAppName(ad.getAppName());
      dd.setAppURI(ad.getAppURI());
      dd.setAppVersion(ad.getAppVersion());
      dd.setBundleURL(ad.getBundleURL());
      dd.setDedicatedAGURL(ad.getDedicatedAGURL());
      dd.setEndorsed(ad.isEndorsed());
      dd.setFolder(ad.getFolder());
      dd.setInstallNotifyURL(ad.getInstallNotifyURL());
      dd.setKeywords(ad.getKeywords());
      dd.setLanguages(ad.getLanguages());
      dd.setMultiDomain(ad.isMultiDomain());
      dd.setSize(ad.getSize());
      dd.setType(ad.getType());
      dd.setVendor(ad.getVendor());

      // build dependencies
      Dependency[] adDependencies = ad.getDependencies();
      if (adDependencies != null) {
        net.rim.wica.ag.application.discovery.ws.common.v2.DependencyItem[] ddDependencies = new net.rim.wica.ag.application.discovery.ws.common.v2.DependencyItem[adDependencies.length];
        for (int i = 0; i < adDependencies.length; i++) {
          Dependency adDependency = adDependencies[i];
          net.rim.wica.ag.application.discovery.ws.common.v2.DependencyItem ddDependency = new net.rim.wica.ag.application.discovery.ws.common.v2.DependencyItem(
              adDependency.getName(), adDependency.getType(), adDependency.getVersion());
          ddDependencies[i] = ddDependency;
        }
        dd.setDependencies(ddDependencies);
      }
    }
    return dd;
  }

  /**
   * Converts V1 deployment descriptor to application descriptor.
   * 
   * @param dd
   *          auto generated deployment descriptor i.e. Axis Web Service stub object
   * @return ApplicationDescriptor a POJO object for the application descriptor
   */
  public static ApplicationDescriptor convert(net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor dd) {
    // The v1 form is the only descriptor here whose mapping also carries the minimum runtime and
    // server versions.
    ApplicationDescriptor ad = null;
    if (dd != null) {
      ad = new ApplicationDescriptor();
      ad.setAppDescription(dd.getAppDescription());
      ad.setAppName(dd.getAppName());
      ad.setAppURI(dd.getAppURI());
      ad.setAppVersion(dd.getAppVersion());
      ad.setBundleURL(dd.getBundleURL());
      ad.setDedicatedAGURL(dd.getDedicatedAGURL());
      ad.setEndorsed(dd.isEndorsed());
      ad.setFolder(dd.getFolder());
      ad.setInstallNotifyURL(dd.getInstallNotifyURL());
      ad.setKeywords(dd.getKeywords());
      ad.setLanguages(dd.getLanguages());
      // These two fields exist only in the v1 mappings, so sending the result back out through the
      // v2 or v3 methods loses them.
      ad.setMinRuntimeVersion(dd.getMinRuntimeVersion());
      ad.setMinServerVersion(dd.getMinServerVersion());

      ad.setMultiDomain(dd.isMultiDomain());
      ad.setSize(dd.getSize());
      ad.setType(dd.getType());
      ad.setVendor(dd.getVendor());

      // build dependencies
      net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem[] ddDependencies = dd.getDependencies();
      if (ddDependencies != null) {
        Dependency[] adDependencies = new Dependency[ddDependencies.length];
        for (int i = 0; i < ddDependencies.length; i++) {
          net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem ddDependency = ddDependencies[i];
          Dependency adDependency = new Dependency(ddDependency.getName(), ddDependency.getType(), ddDependency.getVersion());
          adDependencies[i] = adDependency;
        }
        ad.setDependencies(adDependencies);
      }
    }
    return ad;
  }

  /**
   * Converts application descriptor to deployment descriptor V1.
   * 
   * @param ad
   *          ApplicationDescriptor for an application
   * @return DeploymentDescriptor auto generated deployment descriptor i.e. Axis Web Service stub object
   */
  public static net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor convert(ApplicationDescriptor ad) {
    // Named convert rather than following the convertToDeploymentDescriptor pattern, so any call
    // to convert with an ApplicationDescriptor argument lands here; WSDiscoveryRegistry.publishApp
    // sends its result.
    net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor dd = null;
    if (ad != null) {
      dd = new net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor();
      dd.setAppDescription(ad.getAppDescription());
      dd.setAppName(ad.getAppName());
      dd.setAppURI(ad.getAppURI());
      dd.setAppVersion(ad.getAppVersion());
      dd.setBundleURL(ad.getBundleURL());
      dd.setDedicatedAGURL(ad.getDedicatedAGURL());
      dd.setEndorsed(ad.isEndorsed());
      dd.setFolder(ad.getFolder());
      dd.setInstallNotifyURL(ad.getInstallNotifyURL());
      dd.setKeywords(ad.getKeywords());
      dd.setLanguages(ad.getLanguages());
      dd.setMinRuntimeVersion(ad.getMinRuntimeVersion());
      dd.setMinServerVersion(ad.getMinServerVersion());
      dd.setMultiDomain(ad.isMultiDomain());
      dd.setSize(ad.getSize());
      dd.setType(ad.getType());
      dd.setVendor(ad.getVendor());

      // build dependencies
      Dependency[] adDependencies = ad.getDependencies();
      // Each Dependency becomes a v1 DependencyItem at the same index, built from name, type and
      // version in that order.
      if (adDependencies != null) {
        net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem[] ddDependencies = new net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem[adDependencies.length];
        for (int i = 0; i < adDependencies.length; i++) {
          Dependency adDependency = adDependencies[i];
          net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem ddDependency = 
            new net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem(
                adDependency.getName(), adDependency.getType(), adDependency.getVersion());
          ddDependencies[i] = ddDependency;
        }
        dd.setDependencies(ddDependencies);
      }
    }
    return dd;
  }

  /**
   * Converts ApplicationDescriptor to AppInfo object type which has less information than deployment descriptor.
   * 
   * @param ad
   *          ApplicationDescriptor for an application
   * @return AppInfo auto generated AppInfo Axis Web Service stub object
   */
  public static AppInfo convertToAppInfo(ApplicationDescriptor ad) {
    AppInfo appInfo = null;
    if (ad != null) {
      // The application URI is passed as both the first and the fourth constructor argument.
      // Besides it, only name, description, size and version are copied, and dependencies,
      // keywords and flags are left out.
      appInfo = new AppInfo(ad.getAppURI(), ad.getAppName(), ad.getAppDescription(), ad.getAppURI(), ad.getSize(),
          ad.getAppVersion());
    }
    return appInfo;
  }

  /**
   * Converts ApplicationDescriptor to AppInfo1 object type which is similar to AppInfo, but also carries the app
   * languages field.
   * 
   * @param ad
   *          ApplicationDescriptor for an application
   * @return AppInfo1 auto generated AppInfo1 Axis Web Service stub object
   */
  public static AppInfo1 convertToAppInfo1(ApplicationDescriptor ad) {

    AppInfo1 appInfo1 = null;
    if (ad != null) {
      // The same argument list as convertToAppInfo, with languages added last; a null descriptor
      // again gives null.
      appInfo1 = new AppInfo1(ad.getAppURI(), ad.getAppName(), ad.getAppDescription(), ad.getAppURI(), ad.getSize(),
          ad.getAppVersion(), ad.getLanguages());
    }
    return appInfo1;
  }
}
