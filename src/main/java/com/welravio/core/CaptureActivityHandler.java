/*
 * Runs a scan loop between the main thread and a background decoding thread. The constructor
 * starts the thread and the preview and requests one frame, which the camera manager delivers to
 * DecodeHandler as a DECODE message. The decoder answers with DECODE_SUCCEEDED, carrying the
 * result and a thumbnail that go to the activity, or with DECODE_FAILED, which requests the next
 * frame. state stops restart_preview from requesting a second frame while one is pending, and quit
 * stops the preview and the thread and drops any queued replies.
 */
package com.welravio.core;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welravio.camera.CameraManager;
import com.huhoochat.R;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the scan on the main thread: starts the preview, hands preview frames
 * to a decoding thread and passes what it finds to the activity.
 */
final class CaptureActivityHandler extends Handler {

	private static final String TAG = CaptureActivityHandler.class.getSimpleName();

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	private static final String BARCODE_BITMAP = "barcode_bitmap";

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private State state;

	CaptureActivityHandler(CaptureActivity activity,
			Collection<BarcodeFormat> decodeFormats, String characterSet,
			CameraManager cameraManager) {
		this.activity = activity;
		this.cameraManager = cameraManager;

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new HandlerThread("DecodeThread");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), hints);

		// Starting in SUCCESS lets restartPreviewAndDecode, which acts only from SUCCESS, request
		// the first frame.
		state = State.SUCCESS;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == DECODE_SUCCEEDED) {
			// Once back in SUCCESS, no further frame is requested until a restart_preview message
			// arrives.
			state = State.SUCCESS;
			Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
		} else if (message.what == DECODE_FAILED) {
			// try again with the next frame
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	public void quit() {
		state = State.DONE;
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			// Waits at most half a second for the decoding thread to end; if interrupted, it stops
			// waiting and the cleanup goes on.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Replies the decoder queued before it stopped are dropped, so the activity gets no result
		// after quit.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	private void restartPreviewAndDecode() {
		// Acts only from SUCCESS: in PREVIEW a frame is already requested, and in DONE the scan
		// has ended.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, DECODE);
			activity.refreshViewfinder();
		}
	}

	/**
	 * Decodes preview frames on the decoding thread.
	 */
	private final class DecodeHandler extends Handler {

		private final MultiFormatReader reader = new MultiFormatReader();

		DecodeHandler(Looper looper, Map<DecodeHintType, Object> hints) {
			super(looper);
			reader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == DECODE) {
				// arg1 and arg2 carry the frame width and height set by the camera manager.
				decode((byte[]) message.obj, message.arg1, message.arg2);
			}
		}

		private void decode(byte[] data, int width, int height) {
			Rect rect = cameraManager.getFramingRectInPreview();
			Result rawResult = null;
			PlanarYUVLuminanceSource source = null;
			if (rect != null) {
				// Decodes only the framing rectangle's part of the frame, unflipped; with no
				// rectangle, the frame counts as failed.
				source = new PlanarYUVLuminanceSource(data, width, height,
						rect.left, rect.top, rect.width(), rect.height(), false);
				try {
					rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (ReaderException re) {
					// nothing found in this frame
				} finally {
					// reset clears the reader's state so the next frame starts fresh, whether or
					// not this one decoded.
					reader.reset();
				}
			}

			if (rawResult != null) {
				Log.d(TAG, "Found barcode: " + rawResult.getText());
				Message message = Message.obtain(CaptureActivityHandler.this, DECODE_SUCCEEDED, rawResult);
				Bundle bundle = new Bundle();
				// source is non-null here, because a result can only exist when a rectangle did.
				int[] pixels = source.renderThumbnail();
				int thumbnailWidth = source.getThumbnailWidth();
				int thumbnailHeight = source.getThumbnailHeight();
				bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(pixels, 0,
						thumbnailWidth, thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888));
				message.setData(bundle);
				message.sendToTarget();
			} else {
				Message.obtain(CaptureActivityHandler.this, DECODE_FAILED).sendToTarget();
			}
		}
	}
}
