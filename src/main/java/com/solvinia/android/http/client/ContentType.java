/*
 * Gathers MIME type strings as interface constants, so request code can name content types without
 * repeating literals.
 */
package com.solvinia.android.http.client;

public interface ContentType {

	String APPLICATION_XML = "application/xml";
	/**
	 * Holds the same string as APPLICATION_XML, so code using either constant sends an identical
	 * value.
	 */
	String APPLICATION_XML_ALIAS = "application/xml";
	String APPLICATION_ATOM_XML = "application/atom+xml";
	String APPLICATION_XHTML_XML = "application/xhtml+xml";
	String APPLICATION_SVG_XML = "application/svg+xml";
	String APPLICATION_JSON = "application/json";
	String APPLICATION_FORM_URLENCODED = "application/x-www-form-urlencoded";
	String MULTIPART_FORM_DATA = "multipart/form-data";
	String APPLICATION_OCTET_STREAM = "application/octet-stream";
	
	String TEXT_PLAIN = "text/plain";
	String TEXT_XML = "text/xml";
	String TEXT_HTML = "text/html";
}
