/*
 * Builds wearable notification pages that open this WNotifyAct subclass, passing title, text,
 * action string, icon and color as extras "p1" to "p5".
 */
package com.selrovio.ytlog_wear;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class WControlAct extends WNotifyAct {

	public static NotificationCompat.WearableExtender createControlAction(Context context, int index, String title, String text, String act, int icon, int color) {

		Intent widgetIntent = new Intent(context, WControlAct.class);
		widgetIntent.putExtra("p1", title);
		widgetIntent.putExtra("p2", text);
		widgetIntent.putExtra("p3", act);
		widgetIntent.putExtra("p4", icon);
		widgetIntent.putExtra("p5", color);
		// The index is used as the request code, so pages with different indexes (WMainAct uses 4
		// and 6) keep separate pending intents instead of FLAG_UPDATE_CURRENT overwriting one
		// page's extras with another's.
		PendingIntent widgetPendInt = PendingIntent.getActivity(
                        context, index, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return new NotificationCompat.WearableExtender().setDisplayIntent(widgetPendInt).setCustomSizePreset(5);
	}
}
