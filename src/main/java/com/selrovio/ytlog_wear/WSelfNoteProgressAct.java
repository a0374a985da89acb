/*
 * Reuses WNotifyAct's whole screen under its own activity class. Its notifications therefore get a
 * PendingIntent separate from those for WNotifyAct, though the extras p1 to p5 are the same.
 */
package com.selrovio.ytlog_wear;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class WSelfNoteProgressAct extends WNotifyAct { 

	/**
	 * Same extras as WNotifyAct.buildNotification, but aimed at this class. Request code 0 with
	 * FLAG_UPDATE_CURRENT replaces the extras of any earlier PendingIntent for it.
	 */
	public static NotificationCompat.WearableExtender buildProgressNotification(Context context, String text1, String text2, String action, int iconDrawable,
			int color) {
		
		Intent intent = new Intent(context, WSelfNoteProgressAct.class);
		intent.putExtra("p1", text1);
		intent.putExtra("p2", text2);
		intent.putExtra("p3", action);
		intent.putExtra("p4", iconDrawable);
		intent.putExtra("p5", color);
		PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        return new NotificationCompat.WearableExtender()
                .setDisplayIntent(pintent)
                .setCustomSizePreset(5);
	}

}
