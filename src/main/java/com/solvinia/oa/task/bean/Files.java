package com.solvinia.oa.task.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An attachment of a task.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Files implements Serializable {
	/** A number as text. */
	public String fileId;
	public String fileName;
	/** Display text. */
	public String fileSize;
	public String filePath;
}
