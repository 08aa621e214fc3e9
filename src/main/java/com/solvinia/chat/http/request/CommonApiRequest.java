/*
 * Declares a subclass of HttpRequests with no members of its own.
 */
package com.solvinia.chat.http.request;

import com.solvinia.android.http.HttpRequests;

public class CommonApiRequest extends HttpRequests {

}
