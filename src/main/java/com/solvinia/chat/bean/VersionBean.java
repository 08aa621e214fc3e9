/*
 * Carries a release record mapped from JSON with PascalCase keys such as "ReleaseVersion" and
 * "PackageDownloadUrl". Extra keys in the JSON are skipped, so they do not break parsing. Every
 * value except the description list is kept as text, including the file size and version code.
 */
package com.solvinia.chat.bean;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionBean extends ServerBean {

	@JsonProperty("OS")
	private String OS;
	@JsonProperty("ReleaseVersion")
	private String releaseVersion;
	@JsonProperty("ReleaseDateTime")
	private String releaseDateTime;
	@JsonProperty("PackageDownloadUrl")
	private String packageDownloadUrl;
	@JsonProperty("PackageFileSize")
	private String packageFileSize;
	@JsonProperty("SystemRequirements")
	private String systemRequirements;
	/**
	 * Arrives as a JSON array with one string per entry, and stays null when the key is absent.
	 */
	@JsonProperty("ReleaseDescription")
	private List<String> releaseDescription;
	/**
	 * Held as a string, so it must be parsed before any numeric comparison; e.g. "10" sorts before
	 * "9" as text.
	 */
	@JsonProperty("VersionCode")
	private String versionCode;
	
	
	public String getOS() {
		return OS;
	}
	public void setOS(String oS) {
		OS = oS;
	}
	public String getReleaseVersion() {
		return releaseVersion;
	}
	public void setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
	}
	public String getReleaseDateTime() {
		return releaseDateTime;
	}
	public void setReleaseDateTime(String releaseDateTime) {
		this.releaseDateTime = releaseDateTime;
	}
	public String getPackageDownloadUrl() {
		return packageDownloadUrl;
	}
	public void setPackageDownloadUrl(String packageDownloadUrl) {
		this.packageDownloadUrl = packageDownloadUrl;
	}
	public String getPackageFileSize() {
		return packageFileSize;
	}
	public void setPackageFileSize(String packageFileSize) {
		this.packageFileSize = packageFileSize;
	}
	public String getSystemRequirements() {
		return systemRequirements;
	}
	public void setSystemRequirements(String systemRequirements) {
		this.systemRequirements = systemRequirements;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller show up in this bean.
	 */
	public List<String> getReleaseDescription() {
		return releaseDescription;
	}
	public void setReleaseDescription(List<String> releaseDescription) {
		this.releaseDescription = releaseDescription;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	
}
