package com.solvinia.oa.approve.bean;

import java.io.Serializable;

/**
 * An attachment shown in the attachment popup. fileSize is display text, fileType the file
 * extension used to pick the icon.
 */
public class Attach implements FieldIngnorableJsonBean, Serializable {

	private String fileId;

	private String fileName;

	private String filePath;

	private String fileSize;

	private String fileType;

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
