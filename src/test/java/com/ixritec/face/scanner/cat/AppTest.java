/*
 * Robolectric tests of MainActivity's start-up and menu: the camera permission prompt and the
 * rebuild once it is granted, the layout sized from the display, and the choice of camera. They
 * also cover the more-games link with its web fallback, the popup, and the menu and back keys.
 */
package com.ixritec.face.scanner.cat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The permission prompt, the game screen, more games, popup, keys. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Test
	public void withoutCameraAsksThenRecreatesIntoTheGame() throws Exception {
		// Two cameras and no camera permission, so the game screen must not be built yet.
		ActivityController<? extends Activity> controller = Host.launch(2, false);
		MainActivity activity = (MainActivity) controller.get();
		assertNull(activity.findViewById(R.id.camera));
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(108, asked.requestCode);
		assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
		// The allow button asks again, which records a new request.
		activity.findViewById(R.id.allow_but).performClick();
		assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

		shadowOf(Host.app).grantPermissions(Manifest.permission.CAMERA);
		// The grant result must rebuild the activity with its camera view; idling lets that run.
		activity.onRequestPermissionsResult(108, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		Host.idle(100);
		assertNotNull(controller.get().findViewById(R.id.camera));
	}

	@Test
	public void gameScreenSizesFromImagesAndUsesTheFrontCamera() throws Exception {
		MainActivity activity = Host.start();
		String tip = ((TextView) activity.findViewById(R.id.tip)).getText().toString();
		assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.tips)).contains(tip));
		int displayH = activity.getResources().getDisplayMetrics().heightPixels;
		View start = activity.findViewById(R.id.button1_start);
		// The start button is 40% of the display height wide and a quarter of that high; at 800 px
		// that is 320 by 80.
		assertEquals((int) (displayH * 0.4), start.getLayoutParams().width);
		assertEquals((int) (displayH * 0.4 * 100 / 400), start.getLayoutParams().height);
		assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9), activity.findViewById(R.id.share_inner).getLayoutParams().width);
		// Host gives camera 1 the front facing, so that is the camera opened.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.useOtherCamera).getVisibility());
		assertNotNull(activity.findViewById(R.id.analyzing).getAnimation());
	}

	@Test
	public void oneCameraHidesTheSwitch() throws Exception {
		MainActivity activity = (MainActivity) Host.launch(1, true).get();
		// With one camera the switch is hidden and camera 0 is used.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.useOtherCamera).getVisibility());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void moreGamesOpensTheStoreOrTheWebPage() throws Exception {
		MainActivity activity = Host.start();
		activity.findViewById(R.id.button2_more).performClick();
		// Until Host.resolve() turns on intent checking, any intent starts, so the store link goes
		// out as it is.
		assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=ExampleDeveloper"));
		// Now only the web intent has a handler, so the store link fails and the web page opens
		// instead.
		Host.resolve(web);
		activity.findViewById(R.id.button2_more).performClick();
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void popupTapHidesMenuKeyIsSwallowedBackLeaves() throws Exception {
		MainActivity activity = Host.start();
		View popup = activity.findViewById(R.id.popup);
		popup.setVisibility(View.VISIBLE);
		popup.performClick();
		assertEquals(View.INVISIBLE, popup.getVisibility());
		// The menu key must be consumed, and back from the menu closes the app.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
