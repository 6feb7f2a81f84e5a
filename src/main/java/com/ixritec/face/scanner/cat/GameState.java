/*
 * Runs the screen's fade transitions and reports when each one finishes. fade() shows the loading
 * overlay and gives every listed view a 300 ms alpha animation. When the last animation started
 * ends, it hides the faded-out views and the overlay, then calls the matching GameStateCallback
 * method. setCallback() must therefore come before any transition ends.
 */
package com.ixritec.face.scanner.cat;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * The screen's transitions: menu to round, scan to result, result back to menu. Each fades its
 * views, with the loading overlay eating taps meanwhile, and ends in its callback.
 */
public class GameState {
	public interface GameStateCallback {
		void onStartGameEnd();

		void onFinishGameEnd();

		void onRepeatGameEnd();
	}

	private static final int[] SHARE_BUTTONS = {R.id.repeat, R.id.save, R.id.vk, R.id.in, R.id.share};
	private static final int[] NONE = {};
	private Activity activity;
	private GameStateCallback callback;

	public GameState(Activity activity) {
		this.activity = activity;
	}

	public void setCallback(GameStateCallback callback) {
		this.callback = callback;
	}

	public void startGame() {
		fade(new int[]{R.id.menu}, NONE, new Runnable() {
			@Override
			public void run() {
				callback.onStartGameEnd();
			}
		});
	}

	public void finishGame() {
		fade(new int[]{R.id.anal}, SHARE_BUTTONS, new Runnable() {
			@Override
			public void run() {
				callback.onFinishGameEnd();
			}
		});
	}

	public void repeatGame() {
		// The result panel is hidden at once rather than faded.
		activity.findViewById(R.id.anal).setVisibility(View.INVISIBLE);
		fade(SHARE_BUTTONS, new int[]{R.id.menu}, new Runnable() {
			@Override
			public void run() {
				callback.onRepeatGameEnd();
			}
		});
	}

	/** Fades the views of hide out and those of show in; the last animation started ends the step. */
	private void fade(final int[] hide, int[] show, final Runnable end) {
		final View loading = activity.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		// This stays null if hide and show are both empty; every caller passes at least one id.
		Animation last = null;
		for (int id : hide)
			last = animate(id, 1f, 0f);
		for (int id : show) {
			// A view must be visible for its fade-in to show.
			activity.findViewById(id).setVisibility(View.VISIBLE);
			last = animate(id, 0f, 1f);
		}
		last.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The alpha animation does not keep its end value, so without this the faded views
				// would spring back to full opacity.
				for (int id : hide)
					activity.findViewById(id).setVisibility(View.INVISIBLE);
				loading.setVisibility(View.INVISIBLE);
				end.run();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	private Animation animate(int id, float from, float to) {
		AlphaAnimation animation = new AlphaAnimation(from, to);
		animation.setDuration(300);
		activity.findViewById(id).startAnimation(animation);
		return animation;
	}
}
