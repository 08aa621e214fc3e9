package com.solvinia.android.http.entity;

/**
 * Named piece of a form or multipart body whose content is set from a string.
 */
public interface Part {

	public abstract Object getValue();

	public abstract String getName();

	public abstract void setName(String name);

	public abstract void setContent(String value);

}
