package com.solvinia.oa.common.http;

/**
 * request params object which could be detected by {@link HttpRequestHelper#collectParams(com.solvinia.oa.common.http.OaRequest)}
 */
public abstract class OaRequest {

}
