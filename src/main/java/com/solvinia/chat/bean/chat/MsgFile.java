package com.solvinia.chat.bean.chat;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The JSON held in the data of a file item (type 6).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MsgFile {

	@JsonProperty("fileName")
	private String fileName;

	@JsonProperty("fileSize")
	private long fileSize;

	@JsonProperty("fileUrl")
	private String fileUrl;

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getFileUrl() {
		return fileUrl;
	}
}
