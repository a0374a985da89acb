/*
 * Confirms a request to start or stop tracking with an on-screen countdown before sending the
 * matching action to NotifyOperationService. start packs the tracking state, target state and
 * showScreen flag into extras. onCreate opens the map on the handheld and finishes when nothing
 * needs to change, and sends the action at once when showScreen is false. Otherwise it shows the
 * countdown screen and calls tick, which reposts itself every second through the handler via
 * CountdownTickRunnable until the activity is finishing.
 */
package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.CircledImageView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selrovio.ytlog_wear.data.MobileMessenger;

public class WCountdownControlAct extends Activity {

	private static boolean debugEnabled;

	private Handler handler = new Handler();
	private String action;
	/**
	 * Package-private and shown in the title; tick only reads it, and sends the action when it is
	 * 0.
	 */
	int remainingSeconds;
	private String title;

	// When the countdown reaches zero, the pending action is sent to the service
	final void tick() {
		// The isFinishing check means the action is sent only once; after finish(), later ticks
		// neither send again nor repost.
		if (remainingSeconds == 0 && !isFinishing()) {
			Intent service = new Intent(this, NotifyOperationService.class);
			service.setAction(action);
			startService(service);

			finish();
		}
		((TextView) findViewById(R.id.txtAlarmTitle)).setText(title + "(" + remainingSeconds + ")");

		// The reposting stops once the activity is finishing, which ends the one-second loop.
		if (!isFinishing() && handler != null) {
			handler.postDelayed(new CountdownTickRunnable(this), 1000);
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required when the context passed in is not an Activity, such as a
	 * service.
	 */
	public static void start(Context context, int trackingState, int targetState, boolean showScreen) {
		Intent intent = new Intent(context, WCountdownControlAct.class);
		intent.putExtra("p1", trackingState);
		intent.putExtra("p2", targetState);
		intent.putExtra("p3", showScreen);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static void log(String msg) {
		if (debugEnabled)
			Log.d("**ytwearW WCountdownC", msg);
	}

	final void openMap() {
		DisplayMetrics dm = ContextHelper.getDisplayMetrics(this);
		MobileMessenger messenger = new MobileMessenger(this, true);
		// The 30 extra pixels on each side make the requested map slightly larger than the
		// screen.
		messenger.sendOpenMap(this, dm.widthPixels + 30, dm.heightPixels + 30);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		debugEnabled = ContextHelper.isDebugEnabled(this);
		log("onCreate");

		// Defaults: a missing tracking state is 3, which only opens the map; a missing target is
		// 0, meaning start; the screen is shown unless told otherwise.
		int trackingState = getIntent().getIntExtra("p1", 3);
		int targetState = getIntent().getIntExtra("p2", 0);
		boolean showScreen = getIntent().getBooleanExtra("p3", true);
		// Tracking states 3 and 4 need no countdown; only the map is opened.
		if (trackingState == 4 || trackingState == 3) {
			openMap();
			finish();
			return;
		}

		String title;
		String subTitle;
		int iconResId;

		boolean toStart;
		// Target 0 means start; any other value means stop.
		if (targetState == 0) {
			toStart = true;
		} else {
			toStart = false;
		}
		// Skips the countdown when the requested change is already in effect: states 1 and 2 when
		// asked to start, state 0 when asked to stop.
		if ((toStart && (trackingState == 2 || trackingState == 1)) ||
				(!toStart && trackingState == 0)) {
			openMap();
			finish();
			return;
		}
		int color;
		if (toStart) {
			color = Color.parseColor("#2878ff");
			title = getString(R.string.wma_countdown_start);
			subTitle = getString(R.string.wma_countdown_cancel);
			// These action strings match the ones WMainAct gives its control page, so both paths
			// ask NotifyOperationService for the same operation.
			action = "com.selrovio.ytlog_w.ACT_YSTART";
			iconResId = R.drawable.btn_rec;
		} else {
			action = "com.selrovio.ytlog_w.ACT_YSTOP";
			color = Color.parseColor("#ff5151");
			title = getString(R.string.wma_countdown_stop);
			subTitle = getString(R.string.wma_countdown_cancel);
			iconResId = R.drawable.btn_cancel;
		}

		// Without a screen the action is sent at once, with no layout and no countdown.
		if (!showScreen) {
			Intent service = new Intent(this, NotifyOperationService.class);
			service.setAction(action);
			startService(service);

			finish();
		} else {
			setContentView(R.layout.show_alarm);
			this.title = title;

			((TextView) findViewById(R.id.txtAlarmTitle)).setText(title);
			((TextView) findViewById(R.id.txtAlarmBottom)).setText(subTitle);
			CircledImageView addButton = (CircledImageView) findViewById(R.id.imgAlarmButton);
			if (iconResId == 0) {
				addButton.setVisibility(View.GONE);
			} else {
				addButton.setCircleColor(color);
				addButton.setCircleBorderColor(color);
				addButton.setImageResource(iconResId);
				addButton.setOnClickListener(new CountdownControlClickListener(this));
			}

			// The countdown starts at 4, so the first tick shows the title followed by "(4)".
			remainingSeconds = 4;
			tick();
		}


	}

}
