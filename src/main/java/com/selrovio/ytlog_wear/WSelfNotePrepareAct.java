/*
 * Shows the self-note prompt screen with two fixed texts and a pin button, whose clicks go to
 * SelfNotePrepareClickListener. buildPrepareNotification wraps a PendingIntent for this activity
 * in a wearable extender, so a notification can show this screen.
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

public class WSelfNotePrepareAct extends Activity {
	
	private static boolean debugEnabled;
		
	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse the same PendingIntent
	 * for this activity.
	 */
	public static NotificationCompat.WearableExtender buildPrepareNotification(Context context) {
		Intent intent = new Intent(context, WSelfNotePrepareAct.class);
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
		
		String title = getString(R.string.wsnpa_mes1);
		String bottom = getString(R.string.wsnpa_mes2);		
		
		setContentView(R.layout.show_alarm);
		
	     ((TextView)findViewById(R.id.txtAlarmTitle)).setText(title);
	     ((TextView)findViewById(R.id.txtAlarmBottom)).setText(bottom);
	     
	     CircledImageView imgb = (CircledImageView)findViewById(R.id.imgAlarmButton);
	     imgb.setImageResource(R.drawable.btn_pin);
	     // The listener gets both the activity and the button.
	     imgb.setOnClickListener(new SelfNotePrepareClickListener(this, imgb));
		
	}

	static void log(String msg) {
		if(debugEnabled) Log.d("**ytwearW WSelfNotePrepareAct", msg);
	}

}
