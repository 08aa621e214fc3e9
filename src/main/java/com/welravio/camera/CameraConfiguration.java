/*
 * Call initFromCameraParameters first: it records the screen size and picks a preview size.
 * setDesiredCameraParameters then applies that size, turns on continuous focus where supported and
 * rotates the display on portrait screens. isPortrait, setDesiredCameraParameters and the getters
 * depend on the fields that initFromCameraParameters sets.
 */
package com.welravio.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/**
 * Works out the screen and preview sizes, and sets the camera's parameters.
 *
 */
final class CameraConfiguration {

  private static final String TAG = CameraConfiguration.class.getSimpleName();

  private final Context context;
  private Point screenResolution;
  private Point cameraResolution;

  CameraConfiguration(Context context) {
    this.context = context;
  }

  /**
   * Reads the screen size and picks the preview size closest to the screen's
   * shape (both taken in landscape, the camera's natural orientation).
   */
  @SuppressWarnings("deprecation")
  void initFromCameraParameters(Camera camera) {
    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = manager.getDefaultDisplay();
    screenResolution = new Point();
    display.getSize(screenResolution);
    Log.i(TAG, "Screen resolution: " + screenResolution);

    Camera.Parameters parameters = camera.getParameters();
    // The screen and each preview size are taken as long side by short side, so a portrait screen
    // can be compared with landscape preview sizes; for example, 1080x1920 gives a ratio of
    // 1920/1080 ≈ 1.78.
    int longSide = Math.max(screenResolution.x, screenResolution.y);
    int shortSide = Math.min(screenResolution.x, screenResolution.y);
    float screenRatio = (float) longSide / shortSide;

    Camera.Size best = null;
    float bestRatioDiff = Float.MAX_VALUE;
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    if (sizes != null) {
      for (Camera.Size size : sizes) {
        int w = Math.max(size.width, size.height);
        int h = Math.min(size.width, size.height);
        // Sizes with more pixels than the screen are skipped.
        if (w * h > longSide * shortSide) {
          continue;
        }
        float ratioDiff = Math.abs((float) w / h - screenRatio);
        // A size wins if its ratio is closer by more than 0.01, or within 0.01 and larger in area.
        // On a 1.78 screen, 1280x720 (difference 0) beats 800x600 (ratio 1.33, difference 0.44).
        if (best == null || ratioDiff < bestRatioDiff - 0.01f
            || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01f
                && size.width * size.height > best.width * best.height)) {
          best = size;
          bestRatioDiff = ratioDiff;
        }
      }
    }
    if (best == null) {
      // When the list is null or no listed size fits, the camera's current preview size is kept.
      best = parameters.getPreviewSize();
    }
    cameraResolution = new Point(best.width, best.height);
    Log.i(TAG, "Camera resolution: " + cameraResolution);
  }

  @SuppressWarnings("deprecation")
  void setDesiredCameraParameters(Camera camera) {
    Camera.Parameters parameters = camera.getParameters();
    parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
    List<String> focusModes = parameters.getSupportedFocusModes();
    if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }
    camera.setParameters(parameters);
    if (isPortrait()) {
      // Turns only the shown preview to match a portrait screen; the frame data stays landscape.
      camera.setDisplayOrientation(90);
    }
  }

  boolean isPortrait() {
    return screenResolution.x < screenResolution.y;
  }

  Point getCameraResolution() {
    return cameraResolution;
  }

  Point getScreenResolution() {
    return screenResolution;
  }

}
