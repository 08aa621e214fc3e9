package com.solvinia.oa.approve.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Marker for reply beans: Jackson takes class annotations from implemented interfaces too, so
 * every implementing bean skips JSON keys it has no property for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public interface FieldIngnorableJsonBean {
}
