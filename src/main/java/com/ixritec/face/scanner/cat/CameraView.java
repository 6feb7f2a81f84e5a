/*
 * Shows one camera's preview on this surface and cuts detected faces out of its frames. open()
 * turns the preview upright, reads the preview size and hooks both callbacks. The preview starts
 * only once the camera is open and the surface exists, from open() or surfaceCreated(), whichever
 * comes second. onPreviewFrame keeps the newest NV21 frame and onFaceDetection the first face's
 * rectangle, and cut() turns that part of the frame into an upright bitmap. onPause releases the
 * camera and sets it to null, which reopen() and onResume() check before opening again.
 */
package com.ixritec.face.scanner.cat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview. It keeps the latest preview frame and, while face detection is on, hands
 * the face cut from it to the callback; shot() hands on the last face seen.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.FaceDetectionListener {
	public interface CameraViewCallback {
		void OnShot(Bitmap b);

		/** frame is the face cut from the preview, or null when no face is in view. */
		void OnFaceDetect(Bitmap frame);
	}

	private CameraViewCallback callback;
	private Camera camera;
	private int cameraId = 0;
	private Camera.Size size;
	private Camera.CameraInfo info = new Camera.CameraInfo();
	private boolean surfaceReady, detecting;
	private byte[] frame;
	private Rect face;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setCallback(CameraViewCallback callback) {
		this.callback = callback;
	}

	public void open() {
		camera = Camera.open(cameraId);
		// Portrait screen: the preview turns by the sensor's angle, the other way for a mirrored front camera.
		Camera.getCameraInfo(cameraId, info);
		// Example: a front sensor at 270 gives (360 - 270) % 360 = 90, and a back sensor at 90
		// gives 90.
		camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - info.orientation) % 360 : info.orientation);
		size = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		camera.setFaceDetectionListener(this);
		if (surfaceReady)
			startPreview();
	}

	public void setFrontCamera() {
		// The last front-facing id wins; with none, cameraId stays as it was.
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.CameraInfo candidate = new Camera.CameraInfo();
			Camera.getCameraInfo(id, candidate);
			if (candidate.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				cameraId = id;
		}
		reopen();
	}

	public void toggleCamera() {
		cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
		reopen();
	}

	/**
	 * While paused (camera null) nothing reopens, and the new id is taken by the next open().
	 */
	private void reopen() {
		if (camera != null) {
			onPause();
			open();
		}
	}

	public void resumeCamera() {
		if (camera != null && surfaceReady)
			startPreview();
	}

	public void startFaceDetection(boolean on) {
		// This is stored before the checks, so startPreview() can restore it even when no camera
		// was open yet.
		detecting = on;
		if (camera == null || camera.getParameters().getMaxNumDetectedFaces() == 0)
			return;
		// Detection is stopped first, so startFaceDetection() is never called while detection
		// already runs, which Camera rejects.
		camera.stopFaceDetection();
		if (on)
			camera.startFaceDetection();
	}

	public void shot() {
		callback.OnShot(cut(face));
	}

	public void onPause() {
		if (camera == null)
			return;
		camera.stopPreview();
		camera.setPreviewCallback(null);
		camera.release();
		camera = null;
	}

	public void onResume() {
		if (camera == null)
			open();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			Log.e("CameraView", "no preview surface", e);
		}
		camera.startPreview();
		// Face detection stops with the preview; take it up again.
		startFaceDetection(detecting);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		frame = data;
	}

	@Override
	public void onFaceDetection(Camera.Face[] faces, Camera cam) {
		if (!detecting)
			return;
		// Without faces, face keeps the last rectangle, and shot() still uses it.
		if (faces.length > 0)
			face = faces[0].rect;
		callback.OnFaceDetect(faces.length > 0 ? cut(face) : null);
	}

	/** The NV21 frame's part inside r (from -1000 to 1000 across the frame), turned upright. */
	private Bitmap cut(Rect r) {
		int w = size.width, h = size.height;
		// Maps the -1000..1000 face range to pixels. Example at 640x480: a left of -500 gives
		// 500*640/2000 = 160 and a right of 500 gives 480, so the width is 320.
		int left = Math.max(0, (r.left + 1000) * w / 2000), top = Math.max(0, (r.top + 1000) * h / 2000);
		int width = Math.min(w, (r.right + 1000) * w / 2000) - left, height = Math.min(h, (r.bottom + 1000) * h / 2000) - top;
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// NV21 holds w*h luma bytes, then one interleaved V,U pair per 2x2 block, in rows
				// of w bytes at half height.
				int py = top + y, px = left + x, uv = w * h + (py >> 1) * w + (px & ~1);
				// BT.601 conversion in fixed point scaled by 1024 (1192 is about 1.164*1024).
				// Example: luma 200 with neutral chroma gives 184*1192 = 219328 in every channel.
				int luma = Math.max(0, (frame[py * w + px] & 0xff) - 16) * 1192;
				int v = (frame[uv] & 0xff) - 128, u = (frame[uv + 1] & 0xff) - 128;
				int red = clamp(luma + 1634 * v), green = clamp(luma - 833 * v - 400 * u), blue = clamp(luma + 2066 * u);
				// Each channel keeps bits 10-17 of its 18-bit value, so 219328 becomes 0xd6 and
				// the pixel is 0xffd6d6d6.
				argb[y * width + x] = 0xff000000 | (red << 6 & 0xff0000) | (green >> 2 & 0xff00) | (blue >> 10 & 0xff);
			}
		}
		Matrix upright = new Matrix();
		upright.postRotate(info.orientation);
		return Bitmap.createBitmap(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888), 0, 0, width, height, upright, true);
	}

	private static int clamp(int value) {
		// 262143 is the largest 18-bit value, so each channel's top 8 bits stay within 0..255.
		return Math.min(262143, Math.max(0, value));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// With surfaceReady set, an open() that came before this point leaves the preview start to
		// here.
		surfaceReady = true;
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}
}
