/*
 * Describes a file to upload together with the server's reply. filePath and fileType are set
 * locally, while the server URL and result code are bound by Jackson to the short JSON keys "p"
 * and "c". Unknown keys in the reply are ignored.
 */
package com.solvinia.chat.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadFile {
	/**
	 * Media type values are bytes, but fileType is an int, so a constant widens when it is stored
	 * there or compared with it.
	 */
	public final static byte MIT_Image = 0x02;
	public final static byte MIT_Voice = 0x04;
	public final static byte MIT_avatar = 0x06;
	public final static byte MIT_File = 0x06;
	
	private String filePath;
	private int fileType;
	@JsonProperty("p")
	private String fileServerUrl;
	@JsonProperty("c")
	private int code;

	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public int getFileType() {
		return fileType;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	public String getFileServerUrl() {
		return fileServerUrl;
	}
	public void setFileServerUrl(String fileServerUrl) {
		this.fileServerUrl = fileServerUrl;
	}
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
}
