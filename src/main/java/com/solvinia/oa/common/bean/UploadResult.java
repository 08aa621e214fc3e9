package com.solvinia.oa.common.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Unknown JSON fields are ignored when reading, and null fields are left out when writing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UploadResult {
    /**
     * code and message are typed Object, so any JSON value type is accepted for them.
     */
    public Object code;
    public Object message;
    public String result;
    public List<UploadedFiles> uploadedFiles;
}
