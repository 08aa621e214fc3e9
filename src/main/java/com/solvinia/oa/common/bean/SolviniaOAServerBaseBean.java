package com.solvinia.oa.common.bean;

/**
 * Base of the reply beans that HttpRequestHelper and BaseOaRequestHandler read.
 */
public class SolviniaOAServerBaseBean {
}
