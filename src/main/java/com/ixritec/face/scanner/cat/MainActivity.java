/*
 * Runs a camera game that photographs the user's face and pairs the photo with a random result
 * text and image for sharing. onCreate either shows a permission screen or builds the main screen,
 * the camera, sensors, sounds and ads. Each round goes through onStartClick, then OnFaceDetect
 * showing the shot button, then onStartAnalClick taking the photo, then OnShot starting a 5000 ms
 * scan, then shotUpdater calling gameState.finishGame, and finally onFinishGameEnd capturing the
 * share image. The yesClick flag is cleared before each GameState transition and restored by its
 * end callbacks, so buttons stay inert meanwhile. The stored "cats" value, advanced after a fully
 * watched Unity video, widens the pool of possible results.
 */
package com.ixritec.face.scanner.cat;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;
import java.util.Random;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;

/**
 * Serves as the single callback target for the camera view, the accelerometer, Unity Ads and
 * GameState, so every game event lands on this object.
 */
public class MainActivity extends AppCompatActivity implements CameraView.CameraViewCallback, SensorEventListener, IUnityAdsListener, GameState.GameStateCallback, WazzTrackedActivity {
	private Share shareAll;
	private GAdv gAdv;
	/**
	 * Both players are rewound with seekTo(0) and restarted on each use, then released in
	 * onDestroy; end plays when the scan delay finishes and cameraClick when a photo is taken.
	 */
	private MediaPlayer end, cameraClick;
	private Sensor senAccelerometer;
	private SensorManager senSensorManager;
	private CameraView camera;
	/**
	 * Screen size in pixels, filled in by setSizes; button widths derive from the height and the
	 * square share area from the width.
	 */
	private int displayW, displayH;

	// Related to ads
	public WazzAdvertising wazzAd;

	// Common variables
	private String TAG = "MainActivity";
	private GameState gameState;
	private Bitmap bitmap_sh = null;
	private String share_link = "";
	/**
	 * yesClick blocks most buttons while a GameState transition runs; needScan is true from start
	 * until the shot and enables both the shot button and the tilt warning; checkPhoto blocks a
	 * second shot until OnShot runs; skipVideo records whether the last Unity video was skipped
	 * and starts true.
	 */
	private boolean yesClick = true, needScan = false, checkPhoto = true, skipVideo = true, showAdv = false;
	private AlphaAnimation flashAnim;
	/**
	 * Incremented once per started round in onStartClick.
	 */
	private int countGames = 0;
	private SFun sFun;
	/**
	 * rImages and results are indexed by the same random index in onStartAnalClick; rImages keeps
	 * only the names that resolved to a drawable, so it can be shorter than results.
	 */
	private ArrayList<Integer> rImages;
	private String[] results;
	private String sharerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and fullscreen flag are set before any content view exists, as the
		// platform requires for window features.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);	        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

         // Without camera permission, only the permission screen is built and the other fields
         // stay null, which is why the lifecycle methods below check them for null; request code
         // 108 is handled in onRequestPermissionsResult.
         if ((ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)) {
             ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 108);
             setContentView(R.layout.activity_must);
             findViewById(R.id.allow_but).setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     // Lets the user ask again from the permission screen with the same request
                     // code.
                     ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 108);
                 }
             });
         } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.activity_main);  

            setTip();

            senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Registered here and again in onResume, and unregistered in onPause, so readings
            // arrive only while the activity is in the foreground.
            senSensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

            // Starting state: only the info hint is visible; OnFaceDetect shows start_anal once a
            // face is found, and the result buttons stay hidden.
            findViewById(R.id.start_anal).setVisibility(View.INVISIBLE);
            findViewById(R.id.info_anal).setVisibility(View.VISIBLE);
            findViewById(R.id.repeat).setVisibility(View.INVISIBLE);
            findViewById(R.id.save).setVisibility(View.INVISIBLE);
            findViewById(R.id.vk).setVisibility(View.INVISIBLE);
            findViewById(R.id.in).setVisibility(View.INVISIBLE);
            findViewById(R.id.share).setVisibility(View.INVISIBLE);

            camera = (CameraView) findViewById(R.id.camera);
            camera.setCallback(this);
            camera.open();

            share_link = getResources().getString(R.string.share_link);
            wazzAd = new WazzAdvertising(this);
            wazzAd.loadAd();

            shareAll = new Share(this);
            gAdv = new GAdv(this);
            sFun = new SFun(this);

            // GameState reports the end of each transition through onStartGameEnd, onRepeatGameEnd
            // and onFinishGameEnd, which restore yesClick.
            gameState = new GameState(this);
            gameState.setCallback(this);

            // This activity is passed as the Unity Ads listener, so onHide and onVideoCompleted
            // below receive the video events.
            UnityAds.init(this, "YOUR_UNITY_GAME_ID", this);
            UnityAds.setListener(this);

            // setSizes must run before checkCats, because checkCats sizes the button from
            // displayH, which is zero until setSizes fills it in.
            setSizes();
            checkCats();

            // Pulses the label between half and full opacity: 1000 ms each way, reversed forever,
            // so one full cycle takes 2 s.
            AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
            aa.setRepeatCount(Animation.INFINITE);
            aa.setRepeatMode(Animation.REVERSE);
            aa.setDuration(1000);
            findViewById(R.id.analyzing).startAnimation(aa);

            // A 200 ms fade from opaque to transparent; fillAfter keeps it transparent until the
            // end listener hides the view.
            flashAnim = new AlphaAnimation(1f, 0f);
            flashAnim.setDuration(200);
            flashAnim.setFillAfter(true);
            flashAnim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.flash).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            end = MediaPlayer.create(MainActivity.this, R.raw.ok);
            cameraClick = MediaPlayer.create(MainActivity.this, R.raw.camera_click);

            results = getResources().getStringArray(R.array.q);
            rImages = new ArrayList<>();
            String[] res_images = getResources().getStringArray(R.array.res_images);
            for (String res_image : res_images) {
                // getIdentifier returns 0 for a name with no drawable, and such names are skipped,
                // which shifts later images relative to results.
                int result = getResources().getIdentifier(res_image, "drawable", getPackageName());
                if (result != 0) rImages.add(result);
            }

            // An empty listener still makes the view clickable, so it swallows taps instead of
            // passing them to views underneath; the same holds for anal and menu below.
            findViewById(R.id.loading).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            ImageView useOtherCamera = (ImageView) findViewById(R.id.useOtherCamera);
            // With only one camera the toggle is hidden; otherwise the front camera is selected
            // first.
            if (Camera.getNumberOfCameras() == 1) {
                Log.d(TAG, "Just one camera :((");
                useOtherCamera.setVisibility(View.INVISIBLE);
            } else {
                camera.setFrontCamera();
            }

            findViewById(R.id.anal).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            findViewById(R.id.menu).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Tapping the popup hides it; openCats is what shows it.
            findViewById(R.id.popup).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.INVISIBLE);
                }
            });
        }
	}

     @Override
     public void onRequestPermissionsResult(int requestCode,
             String permissions[], int[] grantResults) {
         switch (requestCode) {

             // Granting recreates the activity, so onCreate runs again and now takes the branch
             // that builds the main screen.
             case 108: {
                 // If request is cancelled, the result arrays are empty.
                 if (grantResults.length > 0
                         && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                     recreate(); //Restart activity
                 }
                 return;
             }
             // Request code 109 is not issued in this class, and a result for it is ignored.
             case 109: {
                 // If request is cancelled, the result arrays are empty.
                 if (grantResults.length > 0
                         && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                 }
                 return;
             }
         }
     }
	/**
	 * Picks the button3_more image from the stored "cats" value: "" gives button3_3, "1" gives
	 * button3_2, "2" gives button3_1, and any other value gives button3. The width is 40% of the
	 * display height and the height follows the image's aspect ratio; for example, displayH 1920
	 * gives width 768, and a 300x100 image gives height 256.
	 */
	private void checkCats(){
		if(sFun.getVar("cats").equals("")) {
			((ImageView) findViewById(R.id.button3_more)).setImageResource(R.mipmap.button3_3);

			BitmapDrawable bd3 = (BitmapDrawable) MainActivity.this.getResources().getDrawable(R.mipmap.button3_3);
			float ratio3 = (float) bd3.getBitmap().getHeight() / (float) bd3.getBitmap().getWidth();
			MainActivity.this.findViewById(R.id.button3_more).getLayoutParams().width = (int) (displayH * 0.4);
			MainActivity.this.findViewById(R.id.button3_more).getLayoutParams().height = (int) (displayH * 0.4 * ratio3);
		}else if(sFun.getVar("cats").equals("1")) {
			//2 cats left
			((ImageView) findViewById(R.id.button3_more)).setImageResource(R.mipmap.button3_2);

			BitmapDrawable bd3 = (BitmapDrawable) MainActivity.this.getResources().getDrawable(R.mipmap.button3_2);
			float ratio3 = (float) bd3.getBitmap().getHeight() / (float) bd3.getBitmap().getWidth();
			MainActivity.this.findViewById(R.id.button3_more).getLayoutParams().width = (int) (displayH * 0.4);
			MainActivity.this.findViewById(R.id.button3_more).getLayoutParams().height = (int) (displayH * 0.4 * ratio3);
		}else if(sFun.getVar("cats").equals("2")) {
			//1 cat left
			((ImageView) findViewById(R.id.button3_more)).setImageResource(R.mipmap.button3_1);
			BitmapDrawable bd3 = (BitmapDrawable) MainActivity.this.getResources().getDrawable(R.mipmap.button3_1);
			float ratio3 = (float) bd3.getBitmap().getHeight() / (float) bd3.getBitmap().getWidth();
			MainActivity.this.findViewById(R.id.button3_more).getLayoutParams().width = (int) (displayH * 0.4);
			MainActivity.this.findViewById(R.id.button3_more).getLayoutParams().height = (int) (displayH * 0.4 * ratio3);
		}else{
			//no more cats
			((ImageView) findViewById(R.id.button3_more)).setImageResource(R.mipmap.button3);

			BitmapDrawable bd3 = (BitmapDrawable) MainActivity.this.getResources().getDrawable(R.mipmap.button3);
			float ratio3 = (float) bd3.getBitmap().getHeight() / (float) bd3.getBitmap().getWidth();
			MainActivity.this.findViewById(R.id.button3_more).getLayoutParams().width = (int) (displayH * 0.4);
			MainActivity.this.findViewById(R.id.button3_more).getLayoutParams().height = (int) (displayH * 0.4 * ratio3);
		}
	}
	/**
	 * Advances "cats" one step, from "" to "1" to "2" to "3", and leaves any other value
	 * unchanged; it then shows the popup and refreshes the button image.
	 */
	private void openCats(){
		if(sFun.getVar("cats").equals("")) {
			sFun.setVar("cats", "1");
		}else if(sFun.getVar("cats").equals("1")) {
			sFun.setVar("cats", "2");
		}else if(sFun.getVar("cats").equals("2")) {
			sFun.setVar("cats", "3");
		}
		this.findViewById(R.id.popup).setVisibility(View.VISIBLE);
		checkCats();
	}
	/**
	 * Sizes the menu buttons relative to the screen height and the share card relative to the
	 * screen width, so the layout scales with the device.
	 */
	private void setSizes() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		displayH = displaymetrics.heightPixels;
		displayW = displaymetrics.widthPixels;

		Log.d("display",String.valueOf(displayW)+" " +String.valueOf(displayH));

		//1st line
		BitmapDrawable bd1 = (BitmapDrawable) MainActivity.this.getResources().getDrawable(R.mipmap.button1);
		// The height-to-width ratio of the source image, used to keep each button's proportions
		// when only its width is chosen.
		float ratio1 = (float) bd1.getBitmap().getHeight() / (float) bd1.getBitmap().getWidth();
		//2nd line
		BitmapDrawable bd2 = (BitmapDrawable) MainActivity.this.getResources().getDrawable(R.mipmap.button2);
		float ratio2 = (float) bd2.getBitmap().getHeight() / (float) bd2.getBitmap().getWidth();
		//3rd line
		BitmapDrawable bd3 = (BitmapDrawable) MainActivity.this.getResources().getDrawable(R.mipmap.button3_3);
		// button3_3 is the image checkCats shows when "cats" is empty; checkCats then resizes the
		// same view for whichever image it picks.
		float ratio3 = (float) bd3.getBitmap().getHeight() / (float) bd3.getBitmap().getWidth();
		//start
		MainActivity.this.findViewById(R.id.button1_start).getLayoutParams().width = (int) (displayH * 0.4);
		MainActivity.this.findViewById(R.id.button1_start).getLayoutParams().height = (int) (displayH * 0.4 * ratio1);
		MainActivity.this.findViewById(R.id.button2_more).getLayoutParams().width = (int) (displayH * 0.4);
		MainActivity.this.findViewById(R.id.button2_more).getLayoutParams().height = (int) (displayH * 0.4 * ratio2);
		MainActivity.this.findViewById(R.id.button3_more).getLayoutParams().width = (int) (displayH * 0.4);
		MainActivity.this.findViewById(R.id.button3_more).getLayoutParams().height = (int) (displayH * 0.4 * ratio3);

		//start
		BitmapDrawable bd4 = (BitmapDrawable) MainActivity.this.getResources().getDrawable(R.mipmap.start_test);
		float ratio4 = (float) bd4.getBitmap().getHeight() / (float) bd4.getBitmap().getWidth();
		MainActivity.this.findViewById(R.id.start_anal).getLayoutParams().width = (int) (displayH * 0.4);
		MainActivity.this.findViewById(R.id.start_anal).getLayoutParams().height = (int) (displayH * 0.4 * ratio4);

		//set share bitmap size
		int share_size = (int) (displayW * 0.9);
		MainActivity.this.findViewById(R.id.share_inner).getLayoutParams().width = share_size;
		MainActivity.this.findViewById(R.id.share_inner).getLayoutParams().height = share_size;

		//text size for share
		((TextView) MainActivity.this.findViewById(R.id.tresult_top)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (share_size * 0.07));
		((TextView) MainActivity.this.findViewById(R.id.tresult_bottom)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (share_size * 0.07));
	
		//share text margins
		RelativeLayout.LayoutParams share_innerTop = (RelativeLayout.LayoutParams) MainActivity.this.findViewById(R.id.tresult_top).getLayoutParams();
		// With a 972 card, the top margin is 58 px and the bottom margin 68 px after truncation.
		share_innerTop.topMargin = (int) (share_size * 0.06);
		MainActivity.this.findViewById(R.id.tresult_top).setLayoutParams(share_innerTop);

		RelativeLayout.LayoutParams share_innerBottom = (RelativeLayout.LayoutParams) MainActivity.this.findViewById(R.id.tresult_bottom).getLayoutParams();
		share_innerBottom.bottomMargin = (int) (share_size * 0.07);
		MainActivity.this.findViewById(R.id.tresult_bottom).setLayoutParams(share_innerBottom);

		//cat image margins
		RelativeLayout.LayoutParams catimgMargins = (RelativeLayout.LayoutParams) MainActivity.this.findViewById(R.id.catimg).getLayoutParams();
		// A 5% inset on every side, 48 px each for a 972 card.
		catimgMargins.topMargin = (int) (share_size * 0.05);
		catimgMargins.leftMargin = (int) (share_size * 0.05);
		catimgMargins.rightMargin = (int) (share_size * 0.05);
		catimgMargins.bottomMargin = (int) (share_size * 0.05);
		MainActivity.this.findViewById(R.id.catimg).setLayoutParams(catimgMargins);
	}

	public void onToggleCam(View v) {
		camera.toggleCamera();
	}

	/**
	 * Acts only while scanning and when no shot is pending; clearing both flags first ignores
	 * repeated taps until OnShot sets checkPhoto again.
	 */
	public void onStartAnalClick(View v){
		if(needScan) {
            if(checkPhoto){
                needScan = false;
                checkPhoto = false;
                Random r = new Random();
                int a = 0;
                int limit;

                // Each unlocked "cats" step adds three more results to the pool. For example, with
                // 12 results the limit is 3, 6, 9 and 12, so "" draws an index from 0 to 2.
                // nextInt needs a positive limit, so results must hold more than 9 entries.
                if(sFun.getVar("cats").equals("")){
                    limit = results.length - 9;
                }else if(sFun.getVar("cats").equals("1")){
                    limit = results.length - 6;
                }else if(sFun.getVar("cats").equals("2")){
                    limit = results.length - 3;
                }else{
                    limit = results.length;
                }

                a = r.nextInt(limit);
                // These size checks keep the index inside each list, since rImages can hold fewer
                // entries than results.
                if(rImages.size() > a) ((ImageView)findViewById(R.id.catimg)).setImageResource(rImages.get(a));
                if(results.length > a) (((TextView)findViewById(R.id.tresult_bottom))).setText(results[a]);

                // Rewinding lets a quick second shot replay the click from the start.
                if (cameraClick.isPlaying()) cameraClick.pause();
                cameraClick.seekTo(0);
                cameraClick.start();

                ImageView flash = (ImageView) findViewById(R.id.flash);
                flash.setVisibility(View.VISIBLE);
                // Clearing first restarts a flash that is still running instead of leaving it
                // mid-fade.
                flash.clearAnimation();
                flash.startAnimation(flashAnim);

                // OnShot, the camera callback below, receives the captured bitmap and resets
                // checkPhoto.
                camera.shot();
            }
        }
	}

	/**
	 * Starts a round only when no transition is running; yesClick comes back through
	 * onStartGameEnd.
	 */
	public void onStartClick(View v) {
		if (yesClick) {
			yesClick = false;
			gameState.startGame();

            camera.resumeCamera();
            needScan = true;
            camera.startFaceDetection(true);
            countGames++;
		}
	}

	public void onMoreCatsClick(View v){
		if(yesClick){
			// The video offer only appears while fewer than three extra cats are unlocked.
			if(sFun.getVar("cats").equals("") || sFun.getVar("cats").equals("1") || sFun.getVar("cats").equals("2")){
                showUnityAd();
			}
		}
	}

	public void onBackClick(View v){
		repeat();
	}	
	public void onVkClick(View v) {
		// bitmap_sh stays null until onFinishGameEnd has captured a share image at least once; the
		// string key chooses the share target.
		if (yesClick)
			shareAll.shareButtons(bitmap_sh, "vk", sharerText);
	}

	public void onShareClick(View v) {
		if (yesClick)
			shareAll.shareButtons(bitmap_sh, "share", sharerText);
	}

	public void onInstaClick(View v) {
		if (yesClick)
			shareAll.shareButtons(bitmap_sh, "in", sharerText);
	}

	public void onSaveClick(View v) {
		if (yesClick)
			shareAll.shareButtons(bitmap_sh, "save", sharerText);
	}

	public void onRepeatClick(View v) {
		repeat();
	}

	public void onMoreGamesClick(View v) {
		if(yesClick){
			try {
				// Tries the store app's own URI scheme first and falls back to the web store page
				// when no activity handles that scheme.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=ExampleDeveloper")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=ExampleDeveloper")));
			}
		}
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
		// Google Analytics activity tracking is paired here and in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onSPause");
		super.onPause();

		// These fields are null when the permission screen was built instead of the main screen.
		if(senSensorManager!=null)
			senSensorManager.unregisterListener(this);

		if(camera!=null)
			camera.onPause();

		if(shareAll!=null)
			shareAll.pauseVK();
	}

	@Override
	public void onResume() {
		super.onResume();

		if(senSensorManager!=null)
			senSensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

		UnityAds.changeActivity(this);
		UnityAds.setListener(this);

		if(camera!=null)
			camera.onResume();

		if(shareAll!=null)
			shareAll.resumeVK();

		if(camera!=null) {
			// The Handler is created on the main thread, so the camera resume runs there 500 ms
			// after camera.onResume.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					camera.resumeCamera();
				}
			}, 500);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(shareAll!=null)
			shareAll.destroyVK();

		// Drops a pending shotUpdater so the finish step does not run after destruction.
		shotHdl.removeCallbacks(shotUpdater);
		if(end!=null)
			end.release();
		if(cameraClick!=null)
			cameraClick.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the menu key so it has no effect.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		try {
			// While the menu view is hidden, back returns to a new round through repeat instead of
			// leaving; any exception here is swallowed.
			if (findViewById(R.id.menu).getVisibility() == View.INVISIBLE)
				repeat();
			else
				super.onBackPressed();

		} catch (Exception e) {
		}
	}
	
	/**
	 * While scanning, tilt on the x axis above 5 m/s² in either direction shows the reset hint;
	 * for example, x = 6.2 or x = -5.5 shows it and x = 3.0 hides it. When not scanning, the hint
	 * is always hidden.
	 */
	public void onSensorChanged(SensorEvent sensorEvent) {
		Sensor mySensor = sensorEvent.sensor;
		if(needScan) {
			if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float x = sensorEvent.values[0];
				float y = sensorEvent.values[1];
				float z = sensorEvent.values[2];

				Log.d(TAG, String.valueOf(x) + "," + String.valueOf(y) + "," + String.valueOf(z));

				if ((Math.abs(x)) > 5) {
					findViewById(R.id.reset).setVisibility(View.VISIBLE);
				}else{
                    findViewById(R.id.reset).setVisibility(View.INVISIBLE);
                }
			}
		}else{
            findViewById(R.id.reset).setVisibility(View.INVISIBLE);
        }
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
	/**
	 * Returns to the start of a round, guarded by yesClick, which onRepeatGameEnd restores.
	 * Removing shotUpdater first means a repeat during the 5000 ms scan stops finishGame from
	 * running afterwards.
	 */
	private void repeat() {
		if (yesClick) {
			
			yesClick = false;

			shotHdl.removeCallbacks(shotUpdater);
			gameState.repeatGame();

			setTip();

            camera.startFaceDetection(false);

            findViewById(R.id.start_anal).setVisibility(View.INVISIBLE);            
            findViewById(R.id.info_anal).setVisibility(View.VISIBLE);

			// The wazzAd interstitial is shown when ready; otherwise gAdv.showAD is called.
			if(wazzAd.isAdReady()) {
				wazzAd.showAd();
			}else{
				gAdv.showAD();
			}

            needScan = false;
        }
   }

	/**
	 * Shows a random entry of the tips array; the array must not be empty, since nextInt(0)
	 * throws.
	 */
	private void setTip() {
		Random rnd = new Random();
		String[] tips = getResources().getStringArray(R.array.tips);
		((TextView) findViewById(R.id.tip)).setText(tips[rnd.nextInt(tips.length)]);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the share helper.
        shareAll.activityResultVK(requestCode, resultCode, data);
   }

	/**
	 * Shows the captured bitmap and starts the scan phase. The scan frame takes cutface_anal's
	 * current size, and the line slides down ssh - 30 px over WAITING ms; for example, ssh = 800
	 * gives a 770 px travel. shotUpdater is posted with the same delay, so the finish step fires
	 * as the line reaches the bottom.
	 */
	@Override
	public void OnShot(Bitmap b) {
		ImageView cutface_anal = (ImageView) findViewById(R.id.cutface_anal);
		cutface_anal.setImageBitmap(b);

		final int ssh = cutface_anal.getHeight();
        final int ssw = cutface_anal.getWidth();
        int WAITING = 5000;

        findViewById(R.id.anal_line).clearAnimation();
		findViewById(R.id.linear_anal).requestLayout();
        findViewById(R.id.linear_anal).getLayoutParams().height = ssh;
        findViewById(R.id.linear_anal).getLayoutParams().width = ssw;

		findViewById(R.id.anal_line).requestLayout();
        findViewById(R.id.anal_line).getLayoutParams().width = ssw;
		
        //Scan line moves top down
		TranslateAnimation ta = new TranslateAnimation(0f, 0f, 0f, ssh - 30);
		ta.setDuration(WAITING);
	    ta.setFillAfter(true);
		findViewById(R.id.anal_line).startAnimation(ta);
		
		findViewById(R.id.anal).setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.cutface)).setImageBitmap(b);

		findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.iv).setVisibility(View.INVISIBLE);

		shotHdl.postDelayed(shotUpdater, WAITING);
        // Allows the next shot and turns face detection off until a new round starts.
        checkPhoto = true;

        camera.startFaceDetection(false);
	}

	/**
	 * Created when the activity is constructed on the main thread, so shotUpdater runs there;
	 * repeat and onDestroy remove pending posts.
	 */
	final Handler shotHdl = new Handler();
	/**
	 * Runs once per shot after the scan delay: it replays the end sound, asks GameState to finish
	 * the round and builds the share text.
	 */
	final Runnable shotUpdater = new Runnable(){
		public void run(){		

			if (end.isPlaying())
				end.pause();

			end.seekTo(0);
			end.start();	

			gameState.finishGame();
			
			// Joins the four strings and share_link, separated by spaces.
			sharerText = getString(R.string.iplay)+" "+getString(R.string.inapp)+" "+getString(R.string.app_name)+" "+getString(R.string.hash)+" "+share_link;
		}
	};	
	
	/**
	 * A non-null frame means a face is in view: it shows the shot button and the preview image,
	 * and a null frame reverts to the hint.
	 */
	@Override
	public void OnFaceDetect(Bitmap frame) {//START SCAN CODE
		if(frame!=null){
			findViewById(R.id.start_anal).setVisibility(View.VISIBLE);
			findViewById(R.id.info_anal).setVisibility(View.INVISIBLE);
			findViewById(R.id.iv).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.iv)).setImageBitmap(frame);
		}else{
			findViewById(R.id.start_anal).setVisibility(View.INVISIBLE);
			findViewById(R.id.info_anal).setVisibility(View.VISIBLE);
			findViewById(R.id.iv).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onRepeatGameEnd() {
		// Restores input and hides the result card once the repeat transition is done.
		yesClick = true;
		findViewById(R.id.share_layout).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onFinishGameEnd() {
		yesClick = true;
		((ImageView) findViewById(R.id.ramka)).setImageResource(R.mipmap.ramka_share);
		
		// The drawing cache is copied with createBitmap before caching is turned off, because
		// turning it off discards the cache. The ramka frame is switched to the share version only
		// for this capture.
		findViewById(R.id.share_inner).setDrawingCacheEnabled(true);
		bitmap_sh = Bitmap.createBitmap(findViewById(R.id.share_inner).getDrawingCache());
		findViewById(R.id.share_inner).setDrawingCacheEnabled(false);

		((ImageView) findViewById(R.id.ramka)).setImageResource(R.mipmap.ramka);
	}

	@Override
	public void onStartGameEnd() {
		// Input is blocked from onStartClick until this callback.
		yesClick = true;	
	}

	/*Unity Ads*/
	public void showUnityAd(){
		// Offers the rewarded video: OK plays it only when both Unity checks allow it and shows a
		// toast otherwise, while Cancel just closes the dialog.
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		builder2.setMessage(getString(R.string.video));
		builder2.setCancelable(true);

		builder2.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id){
				if(UnityAds.canShow()&&UnityAds.canShowAds()){
					UnityAds.show();
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.notdownload), Toast.LENGTH_SHORT).show();
				}
			}
		});

		builder2.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert12 = builder2.create();
		alert12.show();

		// The buttons are fetched after show(), since getButton returns null before the dialog has
		// been created.
		Button b = alert12.getButton(DialogInterface.BUTTON_NEGATIVE);
		Button b2 = alert12.getButton(DialogInterface.BUTTON_POSITIVE);
		if (b!=null) b.setBackgroundColor(Color.parseColor("#ff796a"));
		b.setTextColor(Color.parseColor("#ffffff")); 
		b.setTypeface(null, Typeface.BOLD);
		b.setTextSize(15);
		if (b2!=null) b2.setBackgroundColor(Color.parseColor("#95dc72"));
		b2.setTextColor(Color.parseColor("#ffffff")); 
		b2.setTypeface(null, Typeface.BOLD);
		b2.setTextSize(15);
		
		// The dialog does not block, so input is re-enabled right away.
		yesClick = true;
	}

	@Override
	public void onHide() {
		// A cat is unlocked only when the last video completed without being skipped; skipVideo
		// starts true, so closing an ad that sent no completion event unlocks nothing.
		if(!skipVideo)openCats();
	}

	@Override
	public void onShow() {
		
	}
	@Override
	public void onVideoStarted() {
		
	}
	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		// Records the outcome that onHide reads when the video closes.
		if(skipped){
			Log.d("skipped", "Video was skipped!");
			skipVideo = true;
		}else{
			Log.d("skipped", "Video not skipped!");
			skipVideo = false;
		}
	}

	@Override
	public void onFetchCompleted() {
		
	}
	@Override
	public void onFetchFailed() {
		
	}

	@Override
	public String getActivityName() {
		// Returns a fixed name for the tracked-activity interface.
		return "MainActivity";
	}
}
