package com.welravio.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens and drives the camera: preview, single preview frames for decoding,
 * torch, and the framing rectangle where the barcode is looked for.
 *
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

  private static final String TAG = CameraManager.class.getSimpleName();

  private final CameraConfiguration configuration;
  private final PreviewFrameCallback previewCallback;
  private Camera camera;
  private boolean initialized;
  private boolean previewing;
  private Rect framingRect;
  private Rect framingRectInPreview;

  public CameraManager(Context context) {
    this.configuration = new CameraConfiguration(context);
    this.previewCallback = new PreviewFrameCallback(configuration);
  }

  /**
   * Opens the camera and shows its preview on the given surface.
   *
   * @throws IOException if the camera can't be opened or shown
   */
  public synchronized void openDriver(SurfaceHolder holder) throws IOException {
    Camera theCamera = camera;
    if (theCamera == null) {
      theCamera = new GingerbreadCameraProvider().build().getCamera();
      if (theCamera == null) {
        throw new IOException("No camera could be opened");
      }
      camera = theCamera;
    }
    theCamera.setPreviewDisplay(holder);
    if (!initialized) {
      initialized = true;
      configuration.initFromCameraParameters(theCamera);
    }
    configuration.setDesiredCameraParameters(theCamera);
  }

  public synchronized boolean isOpen() {
    return camera != null;
  }

  public synchronized void closeDriver() {
    if (camera != null) {
      stopPreview();
      camera.release();
      camera = null;
      framingRect = null;
      framingRectInPreview = null;
    }
  }

  public synchronized void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  public synchronized void stopPreview() {
    if (camera != null && previewing) {
      camera.stopPreview();
      previewCallback.setHandler(null, 0);
      previewing = false;
    }
  }

  public synchronized void setTorch(boolean on) {
    if (camera == null) {
      return;
    }
    Camera.Parameters parameters = camera.getParameters();
    List<String> flashModes = parameters.getSupportedFlashModes();
    String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
    if (flashModes == null || !flashModes.contains(mode)) {
      Log.w(TAG, "Flash mode not supported: " + mode);
      return;
    }
    parameters.setFlashMode(mode);
    camera.setParameters(parameters);
  }

  /**
   * Asks for the next preview frame; it is sent to the handler as a message
   * with the given what, arg1/arg2 = frame width/height, obj = the data.
   */
  public synchronized void requestPreviewFrame(Handler handler, int message) {
    if (camera != null && previewing) {
      previewCallback.setHandler(handler, message);
      camera.setOneShotPreviewCallback(previewCallback);
    }
  }

  /**
   * The square, centred in the screen, where the user should put the
   * barcode; null until the camera was opened.
   */
  public synchronized Rect getFramingRect() {
    if (framingRect == null) {
      Point screenResolution = configuration.getScreenResolution();
      if (camera == null || screenResolution == null) {
        return null;
      }
      int side = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
      int left = (screenResolution.x - side) / 2;
      int top = (screenResolution.y - side) / 2;
      framingRect = new Rect(left, top, left + side, top + side);
    }
    return framingRect;
  }

  /**
   * The framing rectangle in the coordinates of the preview frames (which
   * are landscape; a portrait screen sees them turned by 90 degrees).
   */
  public synchronized Rect getFramingRectInPreview() {
    if (framingRectInPreview == null) {
      Rect rect = getFramingRect();
      Point cameraResolution = configuration.getCameraResolution();
      Point screenResolution = configuration.getScreenResolution();
      if (rect == null || cameraResolution == null) {
        return null;
      }
      if (configuration.isPortrait()) {
        framingRectInPreview = new Rect(
            rect.top * cameraResolution.x / screenResolution.y,
            rect.left * cameraResolution.y / screenResolution.x,
            rect.bottom * cameraResolution.x / screenResolution.y,
            rect.right * cameraResolution.y / screenResolution.x);
      } else {
        framingRectInPreview = new Rect(
            rect.left * cameraResolution.x / screenResolution.x,
            rect.top * cameraResolution.y / screenResolution.y,
            rect.right * cameraResolution.x / screenResolution.x,
            rect.bottom * cameraResolution.y / screenResolution.y);
      }
    }
    return framingRectInPreview;
  }

}
