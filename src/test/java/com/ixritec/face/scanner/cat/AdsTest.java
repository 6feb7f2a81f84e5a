/*
 * Robolectric tests of the more-cats dialog and the ads around it. Each watched rewarded video
 * adds one to the count saved under "cats" and changes the button's image. Cancelling, having no
 * video ready or skipping a video unlocks nothing.
 */
package com.ixritec.face.scanner.cat;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import com.unity3d.ads.android.UnityAds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rewarded videos unlock more cats; interstitials on the way back to the menu. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Opens the dialog, presses one of its buttons and lets 100 ms of posted work run before
	 * returning that dialog.
	 */
	private static AlertDialog moreCats(MainActivity activity, int button) {
		activity.findViewById(R.id.button3_more).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		Host.idle(100);
		return dialog;
	}

	private static int buttonImage(MainActivity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.button3_more)).getDrawable()).getCreatedFromResId();
	}

	private static String cats() {
		return new SFun(Host.app).getVar("cats");
	}

	@Test
	public void watchedVideosUnlockCatsKeptAcrossRestarts() throws Exception {
		MainActivity activity = Host.start();
		// button3_3 stands for no extra cat, button3_2 for one and button3 for three.
		assertEquals(R.mipmap.button3_3, buttonImage(activity));
		moreCats(activity, DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", cats());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.popup).getVisibility());
		assertEquals(R.mipmap.button3_2, buttonImage(activity));

		// A fresh launch that does not clear "cats", so the count of one must survive the restart.
		activity = (MainActivity) Host.launch(2, true).get();
		assertEquals(R.mipmap.button3_2, buttonImage(activity));
		moreCats(activity, DialogInterface.BUTTON_POSITIVE);
		AlertDialog last = moreCats(activity, DialogInterface.BUTTON_POSITIVE);
		assertEquals("3", cats());
		assertEquals(R.mipmap.button3, buttonImage(activity));
		// With three cats unlocked the button opens no new dialog, so the latest dialog stays the
		// last one.
		activity.findViewById(R.id.button3_more).performClick();
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void cancelNoVideoOrSkippedUnlockNothing() throws Exception {
		MainActivity activity = Host.start();
		assertFalse(moreCats(activity, DialogInterface.BUTTON_NEGATIVE).isShowing());
		UnityAds.ready = false;
		moreCats(activity, DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.notdownload), ShadowToast.getTextOfLatestToast());
		// A skipped video followed by the hide event must leave the count empty.
		activity.onVideoCompleted("video", true);
		activity.onHide();
		assertEquals("", cats());
		assertEquals(R.mipmap.button3_3, buttonImage(activity));
	}

	@Test
	public void repeatShowsTheWazzAdFirst() throws Exception {
		MainActivity activity = Host.finishedRound();
		assertTrue(activity.wazzAd.isAdReady());
		// Repeat shows the ready wazzAd first, which uses it up.
		activity.onRepeatClick(null);
		assertFalse(activity.wazzAd.isAdReady());
	}
}
