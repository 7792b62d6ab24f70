/*
 * Mutable version record for the app and its resources. Its public fields start as empty strings
 * and zero numbers.
 */
package com.melrovo.ldmap.entity;

public class ResVersionInfo {
    public String versionName;
    public int versionCode;
    public int BetaResCode;
    public int resVerCode;
    public int resBetaCode;
    public String updateTime;

    public ResVersionInfo() {
        versionName = "";
        versionCode = 0;
        BetaResCode = 0;
        resVerCode = 0;
        resBetaCode = 0;
        updateTime = "";
    }
}
