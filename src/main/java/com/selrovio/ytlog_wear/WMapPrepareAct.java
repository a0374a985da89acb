/*
 * Shows a prompt screen with a versioned title, a bottom text and a map button, whose clicks go to
 * MapPrepareClickListener. buildPrepareNotification wraps a PendingIntent for this activity in a
 * wearable extender, so a notification can show this screen.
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
import android.widget.TextView;

public class WMapPrepareAct extends Activity { 

	private static boolean debugEnabled;
		
	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse the same PendingIntent
	 * for this activity.
	 */
	public static NotificationCompat.WearableExtender buildPrepareNotification(Context context) {
		Intent intent = new Intent(context, WMapPrepareAct.class);
		PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        return new NotificationCompat.WearableExtender()
                .setDisplayIntent(pintent)
                .setCustomSizePreset(5);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		// Static, so the static log helper can read it.
		debugEnabled = ContextHelper.isDebugEnabled(this);
		
		String title = getString(R.string.wmpa_title,  ContextHelper.getVersionName(this));
		String bottom = getString(R.string.wma_map_b);		
		
		// Uses the same show_alarm layout as the notification and self-note screens.
		setContentView(R.layout.show_alarm);
		
	     ((TextView)findViewById(R.id.txtAlarmTitle)).setText(title);
	     ((TextView)findViewById(R.id.txtAlarmBottom)).setText(bottom);
	     
	     CircledImageView imgb = (CircledImageView)findViewById(R.id.imgAlarmButton);
	     imgb.setImageResource(R.drawable.btn_chiz);
	     imgb.setOnClickListener(new MapPrepareClickListener(this, imgb));
		
	}
	
	static void log(String msg) {
		if(debugEnabled) Log.d("**ytwearW WMapPrepareAct", msg);
	}

}
