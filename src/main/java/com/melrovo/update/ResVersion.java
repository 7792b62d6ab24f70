/*
 * Gson target for the resource version file. It has public fields defaulting to empty strings and
 * zeros, which remain when a key is absent from the JSON, plus matching getters.
 */
package com.melrovo.update;

public class ResVersion {
	public String versionName = "";
	public int versionCode = 0;
	public int BetaResCode = 0;
	public int resVerCode=0;
	public int resBetaCode=0;
	public String updateTime = "";
	
	public int getVersionCode() {
		return versionCode;
	}

	public int getBetaResCode() {
		return BetaResCode;
	}

	public int getResVerCode() {
		return resVerCode;
	}

	public int getResBetaCode() {
		return resBetaCode;
	}

	public String getUpdateTime() {
		return updateTime;
	}
	public String getVersionName() {
		return versionName;
	}

}
