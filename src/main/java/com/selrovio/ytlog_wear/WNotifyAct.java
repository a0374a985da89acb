/*
 * Shows a generic notification screen. buildNotification stores a title, a bottom text, an action
 * string, an icon and a color as extras p1 to p5. onCreate reads them back into the show_alarm
 * layout and wires the button to NotifyActionClickListener with the action.
 */
package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.wearable.view.CircledImageView;
import android.view.View;
import android.widget.TextView;

public class WNotifyAct extends Activity { 

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT means a later call replaces the extras of the
	 * earlier PendingIntent rather than adding a second one.
	 */
	public static NotificationCompat.WearableExtender buildNotification(Context context, String text1, String text2, String action, int iconDrawable, int color){
		
		Intent intent = new Intent(context, WNotifyAct.class);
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

	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		String title = getIntent().getStringExtra("p1");
		String bottom = getIntent().getStringExtra("p2");
		String action = getIntent().getStringExtra("p3");
		// A missing icon extra reads as 0, which hides the button below.
		int iconDrawable = getIntent().getIntExtra("p4", 0);
		int color = getIntent().getIntExtra("p5", 0);
		
		setContentView(R.layout.show_alarm);
		
		((TextView)findViewById(R.id.txtAlarmTitle)).setText(title);
		((TextView)findViewById(R.id.txtAlarmBottom)).setText(bottom);
	     
	     CircledImageView imgb = (CircledImageView)findViewById(R.id.imgAlarmButton);
	     // With no icon, there is no button and the action string is never used.
	     if(iconDrawable == 0) {
	     	imgb.setVisibility(View.GONE);
	     } else {
	    	 // The same color fills the circle and its border.
	    	 imgb.setCircleColor(color);
	    	 imgb.setCircleBorderColor(color);
	    	 imgb.setImageResource(iconDrawable);
	    	 imgb.setOnClickListener(new NotifyActionClickListener(this, action));
	     }
	}

}
