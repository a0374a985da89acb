/*
 * Reuses the speed screen as a finish summary with both the reload and close buttons hidden.
 * formatFinishText builds a one-line summary of the distance and the time text.
 */
package com.selrovio.ytlog_wear;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.wearable.view.CircledImageView;
import android.util.Log;
import android.view.View;

public class WSpeedForFinishAct extends WSpeedAct {
	
	/**
	 * Separate from WSpeedAct's flag of the same name, since each class reads its own in its own
	 * log.
	 */
	private static boolean debugEnabled;

	private static void log(String msg) {
		if (debugEnabled)
			Log.d("**ytwearW WSpeedForFinishAct", msg);
	}

	public static NotificationCompat.WearableExtender buildFinishNotification(Context context, String p1,
			String p2, String p3) {

		Intent intent = new Intent(context, WSpeedForFinishAct.class);
		intent.putExtra("p1", p1);
		intent.putExtra("p2", p2);
		intent.putExtra("p3", p3);
		PendingIntent pintent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.WearableExtender nb = new NotificationCompat.WearableExtender().setDisplayIntent(pintent);

		return nb.setCustomSizePreset(5);
	}

	/**
	 * Three distance forms: 10000 m or more is truncated to whole km (12345 gives "12km"), 100 to
	 * 9999 m gets one decimal through formatDistanceKm (1234 gives "1.2km"), and less than 100 m
	 * stays in meters (57 gives "57m"). A non-numeric p2 throws.
	 */
	public static String formatFinishText(Context context, String p1,
			String p2, String p3) {

		int distanceI = Integer.parseInt(p2);
		String distanceS;
		if (distanceI >= 10000) {
			distanceS = String.valueOf((int) (distanceI / 1000f)) + "km";
		} else if (distanceI >= 100) {
			distanceS = formatDistanceKm(distanceI / 1000f) + "km";
		} else {
			distanceS = String.valueOf(distanceI) + "m";
		}

		return distanceS + " " + p3;
	}

	/**
	 * After the inherited setup, the close button is hidden as well, so the screen has no buttons
	 * left.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which reads it when it sets up the reload button.
		reloadHidden = true;
		super.onCreate(savedInstanceState);

		debugEnabled = ContextHelper.isDebugEnabled(this);

		log("onCreate");

		((CircledImageView) findViewById(R.id.imgSpeedCloseButton)).setVisibility(View.GONE);
	}

}
