/*
 * Sets up a selector for CameraProvider whose fallback is DefaultCameraProvider, with one named
 * implementation class added under the number 9.
 */
package com.welravio.camera;

import com.welravio.common.ImplementationSelector;

public final class GingerbreadCameraProvider extends
		ImplementationSelector<CameraProvider> {

	public GingerbreadCameraProvider() {
		super(CameraProvider.class, new DefaultCameraProvider());
		addImplementation(
				9,
				"com.google.zxing.client.android.camera.open.GingerbreadOpenCameraInterface");
	}

}
