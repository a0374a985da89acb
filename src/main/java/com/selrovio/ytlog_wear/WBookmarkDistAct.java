/*
 * Shows up to two bookmark distance entries on a wearable notification page. createDistanceAction
 * builds that page: when it has distance text, the page opens this activity with the text in extra
 * "p1"; otherwise it opens WBookmarkDistPrepareAct. onCreate parses the text into records and
 * fills the first row or a no-data label. It shows the second row only when a second record
 * exists. formatEntry turns each record's width into a distance, and its height, taken as seconds,
 * into a duration and an arrival clock time.
 */
package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selrovio.tsv.RecordParser;
import com.selrovio.tsv.TsvRecord;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class WBookmarkDistAct extends Activity {

	/**
	 * Static, so it is shared by every instance; each onCreate refreshes it, and it gates log.
	 */
	private static boolean debugEnabled;

    public static NotificationCompat.WearableExtender createDistanceAction(Context context, String distances) {

        Intent widgetIntent;
        // TextUtils.isEmpty is true for both null and "", so either one sends the page to the
        // prepare screen.
        if (!TextUtils.isEmpty(distances)) {
            widgetIntent = new Intent(context, WBookmarkDistAct.class);
            widgetIntent.putExtra("p1", distances);
        } else {
            widgetIntent = new Intent(context, WBookmarkDistPrepareAct.class);
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call aimed at the same activity
        // reuses the pending intent and replaces its extras, so the page carries the newest
        // distances.
        PendingIntent distPendInt = PendingIntent.getActivity(
                context, 0, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.WearableExtender().setDisplayIntent(distPendInt).setCustomSizePreset(5);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		debugEnabled = ContextHelper.isDebugEnabled(this);

		log("onCreate");
		setContentView(R.layout.bookmarkdist);
		String stringExtra = getIntent().getStringExtra("p1");

		List<TsvRecord> events;
		// The "NODATA" marker gives an empty list without parsing, which leads to the no-data
		// label below.
		if ("NODATA".equals(stringExtra)) {
			events = Collections.emptyList();
		} else {
			events = RecordParser.parseRecords(stringExtra);
		}

		SimpleDateFormat hhMmSdf = new SimpleDateFormat("H:mm");

		if (events.isEmpty()) {
			((TextView) findViewById(R.id.txtBkLabel1)).setText(R.string.wbda_nodata);
			((TextView) findViewById(R.id.txtBkDistance1)).setText("");
			((TextView) findViewById(R.id.txtBkTime1)).setText("");
		} else {
			// Only the first two records are ever shown; any further ones are ignored.
			TsvRecord record = events.get(0);
			((TextView) findViewById(R.id.txtBkLabel1)).setText(record.name);

			String[] dispInfo = formatEntry(hhMmSdf, record);

			((TextView) findViewById(R.id.txtBkDistance1)).setText(dispInfo[0]);
			((TextView) findViewById(R.id.txtBkTime1)).setText(dispInfo[1]);
		}

		if (events.size() > 1) {
			findViewById(R.id.item2).setVisibility(View.VISIBLE);
			TsvRecord record = events.get(1);
			((TextView) findViewById(R.id.txtBkLabel2)).setText(record.name);

			String[] dispInfo = formatEntry(hhMmSdf, record);

			((TextView) findViewById(R.id.txtBkDistance2)).setText(dispInfo[0]);
			((TextView) findViewById(R.id.txtBkTime2)).setText(dispInfo[1]);
		} else {
			// INVISIBLE, unlike GONE, keeps the second row's space in the layout.
			findViewById(R.id.item2).setVisibility(View.INVISIBLE);
		}

		findViewById(R.id.imgBkCloseButton).setOnClickListener(new BookmarkDistOpenListener(this));
		findViewById(R.id.imgBkReloadButton).setOnClickListener(new BookmarkDistStartListener(this));
	}

    /**
     * Returns two strings: [0] is the distance, plus the duration on a second line when there is
     * one, and [1] is the arrival time. For example, width 12345 becomes
     * formatDistanceKm(12.345f)+"km" and width 850 becomes "850m". Height 5400 adds "\n+01:30" and
     * a time 90 minutes from now. Height 0 or below gives no duration and an empty time.
     */
    private String[] formatEntry(SimpleDateFormat hhMmSdf, TsvRecord record) {
	    // The calendar starts at the current time, so the arrival time is now plus height seconds.
	    Calendar calendar = Calendar.getInstance();

        String distStr;
        if (record.width >= 10000) {
            distStr = WSpeedAct.formatDistanceKm(record.width / 1000f) + "km";
        } else {
            distStr = record.width + "m";
        }
        // Code "S" or "R" wraps the distance in the straight or route template; any other code
        // leaves it as is.
        if (record.code.equals("S")) {
            distStr = getString(R.string.tl_straight, distStr);
        } else if (record.code.equals("R")) {
            distStr = getString(R.string.tl_route, distStr);
        }

        if (record.height > 0) {
            calendar.add(Calendar.SECOND, record.height);
        }

        return new String[]{
                distStr + (record.height > 0 ? "\n" + formatDuration(record.height) : ""),
                record.height > 0 ? hhMmSdf.format(calendar.getTime()) : ""};
    }

    /**
     * Splits the absolute value into days, hours and minutes and drops the leftover seconds; the
     * day part and its colon appear only when days > 0. For example, 93784 gives 1 day, leaving
     * 7384, then 2 h, leaving 184, then 3 min, so "+1:02:03". -3600 gives "-01:00" and 0 gives
     * "+00:00".
     */
    public static String formatDuration(int duration) {
        int restDuration;
        String minus;
        if (duration >= 0) {
            minus = "+";
            restDuration = duration;
        } else {
            minus = "-";
            restDuration = -duration;
        }
        int dd = restDuration / (24 * 3600);
        restDuration -= dd * 24 * 3600;
        int hh = restDuration / 3600;
        restDuration -= hh * 3600;
        int mm = restDuration / 60;
        restDuration -= mm * 60;
        return minus + (dd > 0 ? String.valueOf(dd) + ":" : "") + twoDigits(hh) + ":" + twoDigits(mm);
    }

    /**
     * Pads only values below 10, so 7 becomes "07" and 12 stays "12".
     */
    private static String twoDigits(int n) {
        return (n < 10) ? "0" + n : String.valueOf(n);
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

	private static void log(String msg) {
		if (debugEnabled)
			Log.d("**ytwearW WBkDistAct", msg);
	}

}
