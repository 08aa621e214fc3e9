package com.welravio.camera;

import android.hardware.Camera;

/**
 * Provides camera access.
 *
 */
public interface CameraProvider {

  Camera getCamera();
  
}
