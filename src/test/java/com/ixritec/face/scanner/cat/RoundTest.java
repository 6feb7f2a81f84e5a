/*
 * Robolectric tests of a round: switching cameras, the face crop and the scan button, and the
 * scan's result drawn from the unlocked cats. They also cover the tilt warning, the back and
 * repeat paths to the menu, and the camera and accelerometer released on pause and taken back on
 * resume. Host supplies the launch, a grey preview frame with chosen face rectangles, and the
 * clock.
 */
package com.ixritec.face.scanner.cat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The camera, a round with its scan and result, tilt, back, lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class RoundTest {
	private static Bitmap shown(MainActivity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	private static int visibility(MainActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void toggleSwitchesCameraAndFacesShowTheScanButton() throws Exception {
		MainActivity activity = Host.start();
		activity.findViewById(R.id.useOtherCamera).performClick();
		// Toggling from the front camera, id 1, wraps to id 0.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		activity.onStartClick(null);
		// 500 ms covers the 300 ms fade, after which the menu is hidden.
		Host.idle(500);
		assertEquals(View.INVISIBLE, visibility(activity, R.id.menu));
		// This rectangle covers half the width and a quarter of the height: 320 by 120 pixels of
		// the 640x480 frame, with sensor orientation 0.
		Host.see(activity, new Rect(-500, -500, 500, 0));
		assertEquals(View.VISIBLE, visibility(activity, R.id.start_anal));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.info_anal));
		Bitmap face = shown(activity, R.id.iv);
		assertEquals(Host.W / 2, face.getWidth());
		assertEquals(Host.H / 4, face.getHeight());
		// Luma 200 with neutral chroma converts to 0xd6 in each channel.
		assertEquals(0xffd6d6d6, face.getPixel(10, 10));

		// With no faces the callback gets null, and the tip replaces the scan button.
		Host.see(activity);
		assertEquals(View.INVISIBLE, visibility(activity, R.id.start_anal));
		assertEquals(View.VISIBLE, visibility(activity, R.id.info_anal));
	}

	@Test
	public void scanShowsACatOfTheUnlockedOnesThenTheShareButtons() throws Exception {
		MainActivity activity = Host.scan();
		assertEquals(View.VISIBLE, visibility(activity, R.id.flash));
		assertEquals(View.VISIBLE, visibility(activity, R.id.anal));
		// The scanned face is the same half-width crop, kept for the result.
		assertEquals(Host.W / 2, shown(activity, R.id.cutface).getWidth());
		List<String> results = Arrays.asList(activity.getResources().getStringArray(R.array.q));
		int index = results.indexOf(((TextView) activity.findViewById(R.id.tresult_bottom)).getText().toString());
		// With no extra cat unlocked, only the first three results may come up.
		assertTrue(index >= 0 && index < 3);
		String image = activity.getResources().getStringArray(R.array.res_images)[index];
		int catResource = shadowOf(((ImageView) activity.findViewById(R.id.catimg)).getDrawable()).getCreatedFromResId();
		// The cat image is the res_images entry at the result's index.
		assertEquals(image, activity.getResources().getResourceEntryName(catResource));

		// 6 s covers the 5 s analysis and the fades after it.
		Host.idle(6000);
		assertEquals(View.INVISIBLE, visibility(activity, R.id.anal));
		for (int id : new int[]{R.id.repeat, R.id.save, R.id.vk, R.id.in, R.id.share})
			assertEquals(View.VISIBLE, visibility(activity, id));
	}

	@Test
	public void tiltWarnsOnlyDuringARound() throws Exception {
		MainActivity activity = Host.start();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The same tilt before a round leaves the warning hidden.
		activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{-7, 7, 0}).build());
		assertEquals(View.INVISIBLE, visibility(activity, R.id.reset));
		activity.onStartClick(null);
		// This is sent through the sensor manager, so it also proves the activity is registered as
		// a listener.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-7, 7, 0}).build());
		assertEquals(View.VISIBLE, visibility(activity, R.id.reset));
		// An upright device hides the warning again.
		activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{1, 9.8f, 0}).build());
		assertEquals(View.INVISIBLE, visibility(activity, R.id.reset));
	}

	@Test
	public void backKeyInARoundAndRepeatReturnToTheMenu() throws Exception {
		MainActivity activity = Host.start();
		activity.onStartClick(null);
		Host.idle(500);
		// A full back press, down then up, in the middle of a round returns to the menu without
		// finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle(500);
		assertEquals(View.VISIBLE, visibility(activity, R.id.menu));
		assertFalse(activity.isFinishing());

		activity = Host.finishedRound();
		activity.findViewById(R.id.repeat).performClick();
		Host.idle(500);
		assertEquals(View.VISIBLE, visibility(activity, R.id.menu));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.share_layout));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.repeat));

		activity = Host.scan();
		// Back during the analysis still ends at the menu, and the share buttons never appear.
		activity.onBackPressed();
		Host.idle(6000);
		assertEquals(View.VISIBLE, visibility(activity, R.id.menu));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.repeat));
	}

	@Test
	public void pauseReleasesCameraAndAccelerometerResumeTakesThem() throws Exception {
		ActivityController<? extends Activity> controller = Host.launch(2, true);
		MainActivity activity = (MainActivity) controller.get();
		CameraView view = (CameraView) activity.findViewById(R.id.camera);
		// Firing surfaceCreated on each registered callback marks the surface ready, which starts
		// the preview.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(view.getHolder());
		Camera camera = Host.camera(activity);
		assertTrue(shadowOf(camera).isPreviewing());
		SensorManager sensors = (SensorManager) Host.app.getSystemService(Context.SENSOR_SERVICE);
		// Pause must unregister the sensor listener and release the camera.
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(activity));
		assertTrue(shadowOf(camera).isReleased());
		controller.resume();
		Host.idle(600);
		assertTrue(shadowOf(sensors).hasListener(activity));
		// Resume opens a new camera, so the field is read again.
		assertTrue(shadowOf(Host.camera(activity)).isPreviewing());
	}
}
