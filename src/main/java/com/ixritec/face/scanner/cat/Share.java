package com.ixritec.face.scanner.cat;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Shares the result image: stores it in the gallery, then hands it with the text to the system
 * chooser, the VK app or the Instagram app through plain intents.
 */
public class Share {
	private Activity activity;

	public Share(Activity activity) {
		this.activity = activity;
	}

	/** type is "save", "share", "vk" or "in". */
	public void shareButtons(Bitmap bitmap, String type, String text) {
		// Storing needs WRITE_EXTERNAL_STORAGE; once it is granted (request 109) the user taps again.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 109);
			return;
		}
		Uri image = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, activity.getString(R.string.app_name), text));
		if (type.equals("save")) {
			Toast.makeText(activity, R.string.saved, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/*");
		send.putExtra(Intent.EXTRA_STREAM, image);
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (type.equals("share")) {
			activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
			return;
		}
		String app = type.equals("vk") ? "com.vkontakte.android" : "com.instagram.android";
		send.setPackage(app);
		try {
			activity.startActivity(send);
		} catch (ActivityNotFoundException e) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
			} catch (ActivityNotFoundException anfe) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app)));
			}
		}
	}

	public void pauseVK() {
		// No VK SDK session is kept: the VK app gets a plain intent.
	}

	public void resumeVK() {
		// No VK SDK session is kept: the VK app gets a plain intent.
	}

	public void destroyVK() {
		// No VK SDK session is kept: the VK app gets a plain intent.
	}

	public void activityResultVK(int requestCode, int resultCode, Intent data) {
		// The VK share is started with startActivity, so no result comes back to handle.
	}
}
