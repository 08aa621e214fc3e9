/*
 * Maps each HTTP verb to a factory that turns a base URI, optional body data and optional query
 * parameters into an Apache HttpClient request. Each variant appends the query string from
 * buildQueryString to the URI text; if the combined text fails to parse, the stack trace is
 * printed and the original URI is used. POST and PUT attach either a multipart entity built by
 * buildMultipartEntity or a caller-supplied entity, while the GET and DELETE requests built here
 * carry no body.
 */
package com.solvinia.android.http.client;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import com.solvinia.android.http.entity.Part;
import com.solvinia.android.http.entity.part.ValuePart;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * 用于处理http的请求
 * 
 */
public enum HttpMethod {
	
	/** GET */
	GET {
		@Override
		public HttpRequestBase createRequest(final URI uri, final List<Part> parts,
				final List<ValuePart> results) {
			// With no parameters this returns an empty string and the URI text is unchanged; with
			// one pair q=x, a base of /items becomes /items?q=x.
			String paras = buildQueryString(results);
			URI _uri = uri;
			try {
				_uri = new URI(uri.toString() + paras);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			return new HttpGet(_uri);
		}
		
		@Override
		public HttpRequestBase createRequest(URI uri, HttpEntity entity, List<ValuePart> results) {
			// Ignores the entity and delegates to the parts overload; the cast selects that
			// overload, since a bare null would match both.
			return createRequest(uri, (List<Part>) null, results);
		}
	},
	/** POST */
	POST {
		@Override
		public HttpRequestBase createRequest(URI uri, List<Part> parts, List<ValuePart> results) {
			String paras = buildQueryString(results);
			URI _uri = uri;
			try {
				_uri = new URI(uri.toString() + paras);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			HttpPost method = new HttpPost(_uri);
			// Null for a null or empty parts list, in which case the request is sent without an
			// entity.
			MultipartEntity entity = buildMultipartEntity(parts);
			if (null != entity) {
				method.setEntity(entity);
			}
			return method;
		}
		
		@Override
		public HttpRequestBase createRequest(URI uri, HttpEntity entity, List<ValuePart> results) {
			URI _uri = uri;
			String paras = buildQueryString(results);
			try {
				_uri = new URI(uri.toString() + paras);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			HttpPost method = new HttpPost(_uri);
			if (null != entity) {
				method.setEntity(entity);
			}
			return method;
		}
	},
	/** PUT */
	PUT {
		@Override
		public HttpRequestBase createRequest(URI uri, List<Part> parts, List<ValuePart> results) {
			URI _uri = uri;
			String paras = buildQueryString(results);
			try {
				_uri = new URI(uri.toString() + paras);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			HttpPut method = new HttpPut(_uri);
			
			MultipartEntity entity = buildMultipartEntity(parts);
			
			if (null != entity) {
				method.setEntity(entity);
			}
			return method;
		}
		
		@Override
		public HttpRequestBase createRequest(URI uri, HttpEntity entity, List<ValuePart> results) {
			URI _uri = uri;
			try {
				// This variant alone checks results first, but buildQueryString also yields an
				// empty string for null, so both branches produce the same URI text.
				if (null == results) {
					_uri = new URI(uri.toString());
				} else {
					String paras = buildQueryString(results);
					_uri = new URI(uri.toString() + paras);
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			HttpPut method = new HttpPut(_uri);
			
			if (null != entity) {
				method.setEntity(entity);
			}
			return method;
		}
	},
	/** DELETE */
	DELETE {
		@Override
		public HttpRequestBase createRequest(URI uri, List<Part> parts, List<ValuePart> results) {
			String paras = buildQueryString(results);
			URI _uri = uri;
			try {
				_uri = new URI(uri.toString() + paras);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			return new HttpDelete(_uri);
		}
		
		@Override
		public HttpRequestBase createRequest(URI uri, HttpEntity entity, List<ValuePart> results) {
			return null;
		}
	};
	
	/** Separator between a URI and its query string. */
	public static final String QUERY_SEPARATOR = "?";
	
	/**
	 * Create a http request with form data.
	 * 
	 * @param uri
	 *            URI
	 * @param parts
	 *            form parts.
	 * @param results
	 *            query parameters.
	 * 
	 * @return HttpRequestBase
	 */
	public abstract HttpRequestBase createRequest(URI uri, List<Part> parts,
			List<ValuePart> results);
	
	/**
	 * Create a http request with raw data.
	 * 
	 * @param uri
	 *            URI
	 * @param entity
	 *            raw data.
	 * @param results
	 *            query parameters.
	 * 
	 * @return HttpRequestBase
	 */
	public abstract HttpRequestBase createRequest(URI uri, HttpEntity entity,
			List<ValuePart> results);
	
	/**
	 * Build a multipart entity with given multiple parts.
	 * 
	 * @param parts
	 *            the parts.
	 * 
	 * @return MultipartEntity
	 */
	private static MultipartEntity buildMultipartEntity(final List<Part> parts) {
		MultipartEntity multiPartEntity = null;
		if (null != parts && parts.size() > 0) {
			multiPartEntity = new MultipartEntity();
			for (Part part : parts) {
				// Each part's getValue must be a ContentBody, or this cast throws
				// ClassCastException.
				multiPartEntity.addPart(part.getName(), (ContentBody) part.getValue());
			}
		} else {
			multiPartEntity = null;
		}
		return multiPartEntity;
	}
	
	private static String buildQueryString(List<ValuePart> values) {
		StringBuilder sb = new StringBuilder("");
		try {
			if (null != values && values.size() > 0) {
				sb.append(QUERY_SEPARATOR);
				for (Part part : values) {
					// Only values are URL-encoded as UTF-8, and names are appended as given; every
					// pair is followed by an ampersand.
					sb.append(part.getName() + "="
							+ URLEncoder.encode(part.getValue().toString(), "utf-8") + "&");
				}
				// Drops the trailing ampersand, so for a=1 and b="x y" the builder holds
				// ?a=1&b=x+y& and this returns ?a=1&b=x+y.
				return sb.toString().substring(0, sb.length() - 1);
			}
		} catch (Exception e) {
			// Any failure, such as a null value throwing NullPointerException in toString, is
			// rethrown as IllegalArgumentException.
			throw new IllegalArgumentException("Cannot build query string", e);
		}
		// Reached only for null or empty input, returning the empty string.
		return sb.toString();
	}
}
