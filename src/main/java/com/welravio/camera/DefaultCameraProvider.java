package com.welravio.camera;

import android.hardware.Camera;

/**
 * Opens the device's default (first back-facing) camera.
 *
 */
final class DefaultCameraProvider implements CameraProvider {

  @Override
  public Camera getCamera() {
    return Camera.open();
  }

}
