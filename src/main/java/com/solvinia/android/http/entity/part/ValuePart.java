/*
 * Part that holds its content as a raw string rather than a ContentBody, so getValue returns that
 * string as given.
 */
package com.solvinia.android.http.entity.part;

import com.solvinia.android.http.entity.Part;

public class ValuePart implements Part {

	private String name;
	private String value;

	@Override
	public Object getValue() {
		return getText();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return value;
	}

	@Override
	public void setContent(String value) {
		this.value = value;
	}
}
