/*
 * Holds a target object and its argument list, built by RequestDispatcher.send and read by
 * RequestRunner on a worker thread.
 */
package com.solvinia.android.http.client2;

import java.util.ArrayList;
import java.util.List;

public class Request {
	private Object target;
	private List<Object> arguments;
	
	public Request(Object target, List<Object> arguments){
		this.target = target;
		// Copying into a new list detaches the request from later changes to the caller's list.
		this.arguments = new ArrayList<Object>();
		this.arguments.addAll(arguments);
	}
	
	public Object getTarget() {
		return target;
	}
	public void setTarget(Object target) {
		this.target = target;
	}
	public List<Object> getArguments() {
		return arguments;
	}
	public void setArguments(List<Object> arguments) {
		this.arguments = arguments;
	}
	
}
