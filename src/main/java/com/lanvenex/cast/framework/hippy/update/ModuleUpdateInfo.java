/*
 * Holds one module's update entry as parsed from the service reply: version limits, module name,
 * and up to two packages, a diff and a full one. parse is the only way to build one, and no other
 * code sets the fields. getBundleUrl and getVersionName both prefer the full package and fall back
 * to the diff, so a download and its md5 check always refer to the same package.
 */
package com.lanvenex.cast.framework.hippy.update;

import org.json.JSONObject;

public class ModuleUpdateInfo {
    private int updateType;
    private int latestVersion;
    private String maxAppVersion;
    private String minAppVersion;
    private String maxSdkVersion;
    private String minSdkVersion;
    private String moduleName;
    /**
     * getVersionName does not return this field; it returns a package md5, and this value appears
     * only in toString.
     */
    private String versionName;
    /**
     * Either package may be null when the reply entry lacks it.
     */
    private PackageInfo diffPackage;
    private PackageInfo totalPackage;

    private ModuleUpdateInfo() {

    }

    public PackageInfo getDiffPackage() {
        return diffPackage;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    public String getMaxAppVersion() {
        return maxAppVersion;
    }

    public String getMaxSdkVersion() {
        return maxSdkVersion;
    }

    public String getMinAppVersion() {
        return minAppVersion;
    }

    public String getMinSdkVersion() {
        return minSdkVersion;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getVersionName() {
        // Returns the md5 of the same package getBundleUrl picks: full first, then diff, otherwise
        // an empty string, which UpdateHelper treats as no check.
        if (totalPackage != null) {
            return totalPackage.md5;
        } else if (diffPackage != null) {
            return diffPackage.md5;
        }
        return "";
    }

    public String getBundleUrl() {
        // Example: with both packages present the full package url is returned; with only
        // stDiffPkg in the entry, the diff url; with neither, an empty string.
        if (totalPackage != null) {
            return totalPackage.url;
        } else if (diffPackage != null) {
            return diffPackage.url;
        }
        return "";
    }

    public PackageInfo getTotalPackage() {
        return totalPackage;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "updateType=" + updateType +
                ", latestVersion=" + latestVersion +
                ", maxAppVersion='" + maxAppVersion + '\'' +
                ", minAppVersion='" + minAppVersion + '\'' +
                ", maxSdkVersion='" + maxSdkVersion + '\'' +
                ", minSdkVersion='" + minSdkVersion + '\'' +
                ", moduleName='" + moduleName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", diffPkg=" + diffPackage +
                ", totalPkg=" + totalPackage +
                '}';
    }

    /**
     * Returns null for a null object; otherwise a missing key leaves the org.json opt default, 0
     * for ints and an empty string for strings, so an incomplete entry still parses.
     */
    public static ModuleUpdateInfo parse(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        ModuleUpdateInfo info = new ModuleUpdateInfo();
        info.updateType = obj.optInt("iUpdateType");
        info.latestVersion = obj.optInt("iVersionCode");
        info.maxAppVersion = obj.optString("sMaxAppVer");
        info.minAppVersion = obj.optString("sMinAppVer");
        info.maxSdkVersion = obj.optString("sMaxSdkVer");
        info.minSdkVersion = obj.optString("sMinSdkVer");
        info.moduleName = obj.optString("sModuleName");
        info.versionName = obj.optString("sVersionName");

        // A PackageInfo is created only when its key holds a JSON object, so a non-null package
        // means the reply offered it.
        JSONObject diffObj = obj.optJSONObject("stDiffPkg");
        if (diffObj != null) {
            info.diffPackage = new PackageInfo();
            info.diffPackage.url = diffObj.optString("sUrl");
            info.diffPackage.size = diffObj.optInt("iSize");
            info.diffPackage.md5 = diffObj.optString("sMd5");
        }

        JSONObject totalObj = obj.optJSONObject("stTotalPkg");
        if (totalObj != null) {
            info.totalPackage = new PackageInfo();
            info.totalPackage.url = totalObj.optString("sUrl");
            info.totalPackage.size = totalObj.optInt("iSize");
            info.totalPackage.md5 = totalObj.optString("sMd5");
        }
        return info;
    }

    /**
     * The fields are private, but the enclosing class reads url and md5 directly; outside code
     * sees them only through toString.
     */
    public static class PackageInfo {
        private String url;
        private int size;
        private String md5;

        private PackageInfo() {
        }

        @Override
        public String toString() {
            return "Package{" +
                    "pkgUrl='" + url + '\'' +
                    ", pkgSize=" + size +
                    ", pkgMd5='" + md5 + '\'' +
                    '}';
        }
    }
}
