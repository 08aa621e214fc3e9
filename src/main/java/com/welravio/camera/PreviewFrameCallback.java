/*
 * Forwards a single camera preview frame to a handler. setHandler stores the target handler and
 * message code. The next onPreviewFrame then sends the frame bytes, with the camera resolution's x
 * and y as the two message arguments, and clears the handler.
 */
package com.welravio.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Passes the next preview frame to the registered handler, once.
 *
 */
final class PreviewFrameCallback implements Camera.PreviewCallback {

  private static final String TAG = PreviewFrameCallback.class.getSimpleName();

  private final CameraConfiguration resolutionProvider;
  private Handler handler;
  private int message;

  PreviewFrameCallback(CameraConfiguration resolutionProvider) {
    this.resolutionProvider = resolutionProvider;
  }

  void setHandler(Handler handler, int message) {
    this.handler = handler;
    this.message = message;
  }

  @Override
  public void onPreviewFrame(byte[] bytes, Camera camera) {
    Point cameraResolution = resolutionProvider.getCameraResolution();
    Handler thePreviewHandler = handler;
    if (cameraResolution != null && thePreviewHandler != null) {
      Message message = thePreviewHandler.obtainMessage(this.message, 
          cameraResolution.x, 
          cameraResolution.y, 
          bytes);
      message.sendToTarget();
      // Clearing makes delivery one-shot: later frames are only logged until setHandler is called
      // again.
      handler = null;
    } else {
      Log.d(TAG, "Got preview callback, but no handler or resolution available");
    }
  }

}
