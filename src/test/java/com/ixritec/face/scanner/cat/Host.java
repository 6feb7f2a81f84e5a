package com.ixritec.face.scanner.cat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** The host's part: the device's cameras, sounds and accelerometer, and the launcher's start. */
class Host {
	static final Application app = RuntimeEnvironment.getApplication();
	static final int W = 640, H = 480;

	/** Starts the app from the launcher intent with the given number of cameras (0 back, 1 front). */
	static ActivityController<? extends Activity> launch(int cameras, boolean cameraGranted) throws Exception {
		if (cameraGranted)
			shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		for (int raw : new int[]{R.raw.ok, R.raw.camera_click})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw), new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowCamera.clearCameraInfo();
		for (int id = 0; id < cameras; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(main, launcher).setup();
	}

	/** A first start: no cat unlocked (the host keeps saved values between tests). */
	static MainActivity start() throws Exception {
		new SFun(app).setVar("cats", "");
		return (MainActivity) launch(2, true).get();
	}

	/** Gives intent an activity to go to; from now on an intent with none fails to start, as on a device. */
	static void resolve(Intent intent) {
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = handler.activityInfo.name = "handler";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, handler);
		shadowOf(app).checkActivities(true);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Plays the camera: a grey preview frame, then the faces it sees (rects from -1000 to 1000). */
	static void see(MainActivity activity, Rect... faces) {
		CameraView view = (CameraView) activity.findViewById(R.id.camera);
		byte[] frame = new byte[W * H * 3 / 2];
		Arrays.fill(frame, 0, W * H, (byte) 200);
		Arrays.fill(frame, W * H, frame.length, (byte) 128);
		view.onPreviewFrame(frame, null);
		Camera.Face[] found = new Camera.Face[faces.length];
		for (int i = 0; i < faces.length; i++) {
			found[i] = new Camera.Face();
			found[i].rect = faces[i];
		}
		view.onFaceDetection(found, null);
	}

	/** The camera that the view holds now. */
	static Camera camera(MainActivity activity) throws Exception {
		Field field = CameraView.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(activity.findViewById(R.id.camera));
	}

	/** A round up to the scan: start, a face, the scan button. */
	static MainActivity scan() throws Exception {
		MainActivity activity = start();
		activity.onStartClick(null);
		idle(500);
		see(activity, new Rect(-500, -500, 500, 500));
		activity.onStartAnalClick(null);
		return activity;
	}

	/** A round up to the result: the scan and the 5 s analysis with its fades. */
	static MainActivity finishedRound() throws Exception {
		MainActivity activity = scan();
		idle(6000);
		return activity;
	}
}
