/*
 * Shows the speed, distance and time passed in as string extras p1 to p3. Distances of 10000 or
 * more are shown in km with one decimal, and smaller ones in m. buildSpeedNotification points the
 * notification at this screen when a speed is given, and at WSpeedPrepareAct when it is not.
 * Subclasses set reloadHidden before onCreate to drop the reload button.
 */
package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.wearable.view.CircledImageView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class WSpeedAct extends Activity {
	
	private static boolean debugEnabled;

	/**
	 * Read once, in onCreate. A subclass must set it before calling super.onCreate.
	 */
	protected boolean reloadHidden;

	/**
	 * Adds 0.05 and cuts the text one digit after the dot, which rounds half up to one decimal.
	 * For example, 12.34 becomes 12.39, giving "12.3", and 12.36 becomes 12.41, giving "12.4". The
	 * argument is already in the unit it prints.
	 */
	public static String formatDistanceKm(float meter) {
		// 小数第1位で四捨五入して切り詰める
		double km = meter + 0.05;
		String kms = String.valueOf(km);

		String ret;
		int pos = kms.indexOf(".");
		if (pos < 0) {
			ret = kms + ".0";
		} else {
			ret = kms.substring(0, pos + 2);
		}
		return ret;
	}

	public static NotificationCompat.WearableExtender buildSpeedNotification(Context context, String p1, String p2, String p3) {

		Intent intent;
		// A null speed opens the prepare screen, with no extras.
		if (p1 != null) {
			intent = new Intent(context, WSpeedAct.class);
			intent.putExtra("p1", p1);
			intent.putExtra("p2", p2);
			intent.putExtra("p3", p3);

		} else {
			intent = new Intent(context, WSpeedPrepareAct.class);
		}

		PendingIntent pintent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.WearableExtender nb = new NotificationCompat.WearableExtender().setDisplayIntent(pintent);

		return nb.setCustomSizePreset(5);
	}

	private static void log(String msg) {
		if (debugEnabled)
			Log.d("**ytwearW WSpeedAct", msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		debugEnabled = ContextHelper.isDebugEnabled(this);
		log("onCreate");

		setContentView(R.layout.speed);

		String speed = getIntent().getStringExtra("p1");
		String distance = getIntent().getStringExtra("p2");
		String timeS = getIntent().getStringExtra("p3");
		// The distance must be a whole number of meters as text; a null or non-numeric extra
		// throws.
		int distanceI = Integer.parseInt(distance);

		String distanceStr;
		String unit;
		// Example: 12345 gives 12.345 km, which formatDistanceKm turns into "12.3 km", while 9999
		// stays "9999 m".
		if (distanceI >= 10000) {
			distanceStr = formatDistanceKm(distanceI / 1000f);
			unit = "km";
		} else {
			distanceStr = String.valueOf(distanceI);
			unit = "m";
		}

		((TextView) findViewById(R.id.txtSpeedSpeed)).setText(speed);
		((TextView) findViewById(R.id.txtSpeedDistance)).setText(distanceStr);
		((TextView) findViewById(R.id.txtSpeedDistanceUnit)).setText(unit);
		((TextView) findViewById(R.id.txtSpeedTime)).setText(timeS);

		((CircledImageView) findViewById(R.id.imgSpeedCloseButton))
				.setOnClickListener(new SpeedOpenClickListener(this));

		findViewById(R.id.imgSpeedReloadButton).setVisibility(
				reloadHidden ? View.GONE : View.VISIBLE);

		findViewById(R.id.imgSpeedReloadButton).setOnClickListener(
				new SpeedStartClickListener(this));
	}

	@Override
	protected void onPause() {
		log("onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		log("onResume");
	}

	@Override
	protected void onStop() {
		log("onStop");
		super.onStop();
	}

}
