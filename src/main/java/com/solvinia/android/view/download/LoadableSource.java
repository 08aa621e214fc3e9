/*
 * Lets a view be given a string location of an image to load.
 */
package com.solvinia.android.view.download;

public interface LoadableSource {
	void setSource(String uri);
}
