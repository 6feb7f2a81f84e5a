/*
 * Robolectric tests of the result's share buttons after a full round: storage permission first,
 * then saving, the chooser, the VK app and the Instagram store fallback.
 */
package com.ixritec.face.scanner.cat;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The result image saved, shared through the chooser, the VK and the Instagram app. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Test
	public void saveAsksForStorageFirst() throws Exception {
		MainActivity activity = Host.finishedRound();
		activity.findViewById(R.id.save).performClick();
		// Without storage permission the first tap only asks, with request 109, and saves nothing.
		assertEquals(109, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertNull(ShadowToast.getLatestToast());

		shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Once permission is granted, a second tap saves and shows the toast.
		activity.findViewById(R.id.save).performClick();
		assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareGoesToTheChooserOrTheAppOrItsStorePage() throws Exception {
		MainActivity activity = Host.finishedRound();
		shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowActivity started = shadowOf(activity);
		activity.findViewById(R.id.share).performClick();
		// The chooser carries the send intent as its EXTRA_INTENT.
		Intent send = started.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
		// The text is five strings joined by single spaces.
		assertEquals(activity.getString(R.string.iplay) + " " + activity.getString(R.string.inapp) + " " + activity.getString(R.string.app_name) + " "
				+ activity.getString(R.string.hash) + " " + activity.getString(R.string.share_link), send.getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(R.id.vk).performClick();
		// VK gets the send intent aimed at its package.
		assertEquals("com.vkontakte.android", started.getNextStartedActivity().getPackage());

		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android"));
		// With intent checking on and only the store page resolvable, the Instagram intent fails
		// and its store page opens.
		Host.resolve(store);
		activity.findViewById(R.id.in).performClick();
		assertEquals(store.getData(), started.getNextStartedActivity().getData());
	}
}
