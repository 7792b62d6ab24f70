/*
 * Plain data holder for an app release: file name, release notes, download address, version name
 * and numeric version code. Each field is read and written through a getter and setter with no
 * checks.
 */
package com.melrovo.ldmap.entity;

/**
 * APP version info
 */
public class AppVersionInfo {

    private String apkName;
    private String releaseNoteCN;
    private String URL;
    private String version;
    /**
     * Numeric code, kept apart from the version string; it is 0 until set.
     */
    private int versionCode;

    public String getApkName() {
        return apkName;
    }

    public String getReleaseNoteCN() {
        return releaseNoteCN;
    }

    public String getURL() {
        return URL;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setReleaseNoteCN(String releaseNoteCN) {
        this.releaseNoteCN = releaseNoteCN;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
