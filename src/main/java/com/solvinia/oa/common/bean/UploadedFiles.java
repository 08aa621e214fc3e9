package com.solvinia.oa.common.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One file of an upload reply; its id is what later requests send to refer to the file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadedFiles {
    public String id;
}
