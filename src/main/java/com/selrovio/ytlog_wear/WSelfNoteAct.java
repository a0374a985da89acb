/*
 * Saves a bookmark through the phone and shows progress. onCreate takes an optional position name
 * from EXTRA_TEXT, sends it as a bookmark, and posts a notification that displays
 * WSelfNoteProgressAct with a cancel button. It then finishes without showing any screen of its
 * own. cancelNotification removes that notification by its shared id, 1002.
 */
package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.selrovio.ytlog_wear.data.MobileMessenger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WSelfNoteAct extends Activity { 
	
	private static boolean debugEnabled;

	/**
	 * Uses the same id, 1002, that onCreate posts with.
	 */
	public static void cancelNotification(Context context) {
		NotificationManagerCompat.from(context).cancel(1002);
	}
	
	/**
	 * An empty or null posName is replaced by the current local time formatted to the second, so
	 * the bookmark always has a label.
	 */
	public static void saveSelfNote(Context context, boolean isAuto, String posName) {
		String when;
		if(TextUtils.isEmpty(posName)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			when = sdf.format(new Date());
		} else {
			when = posName;
		}
		
		new MobileMessenger(context, true).sendBookmark(when, isAuto);

	}

	
	private static void log(String msg) {
		if(debugEnabled) Log.d("**ytwearW WSelfNoteAct", msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		debugEnabled = ContextHelper.isDebugEnabled(this);
    	log("onCreate");
    	
    	String posName = null;
    	Intent intent = getIntent();
    	if(intent != null) {
    		// The extra may be absent, leaving posName null and making saveSelfNote use a
    		// timestamp.
    		posName = intent.getStringExtra(Intent.EXTRA_TEXT);
    		log("posName=" + posName);
    	}
    	saveSelfNote(this, false, posName);

		// The action string travels as extra p3 to WSelfNoteProgressAct, which inherits
		// WNotifyAct's onCreate and gives it to NotifyActionClickListener.
		NotificationCompat.WearableExtender builder = WSelfNoteProgressAct.buildProgressNotification(this, getString(R.string.wsna_searching), getString(R.string.wsna_cancel), "com.selrovio.ytlog_w.ACT_BRCI", R.drawable.btn_cancel, Color.parseColor("#ff5151"));

		Notification n = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(getString(R.string.wsna_searching))
							.setAutoCancel(true)
							.extend(builder)
							.build();
		
		// Posting under id 1002 again replaces any earlier progress notification.
		NotificationManagerCompat.from(this).notify(1002, n);
		
		finish();
	}

}
