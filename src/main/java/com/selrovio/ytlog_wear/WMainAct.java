/*
 * Builds and posts the wearable notification with id 1010 that carries the app's pages; as an
 * activity, it queries the handheld and finishes. showNotificationWithBookmark maps notifyState to
 * a title, text and control action, and builds the optional pages: control, speed/distance and
 * bookmarks (state 2 only), and pause/restart. It then chains them in the order from
 * WatchPrefs.getMenuOrder. onCreate either forwards a fitness TRACK intent as a tracking request
 * or posts a placeholder and asks for the tracking state.
 */
package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.selrovio.ytlog_wear.data.MobileMessenger;

import java.util.List;

public class WMainAct extends Activity {

	private static boolean debugEnabled;

	/**
	 * Uses the same id 1010 that showNotificationWithBookmark posts under, so it removes that
	 * notification.
	 */
	public static void cancelNotification(Context context) {
		NotificationManagerCompat nmc = NotificationManagerCompat.from(context);
		nmc.cancel(1010);
	}

	public static void showNotification(Context context, Integer notifyState, String[] distances) {
		showNotificationWithBookmark(context, notifyState, distances, null);
	}

	/**
	 * notifyState mapping: null is unknown and gets a control page with no icon or action; 3 and 4
	 * get no control page; 0 means stopped and offers start; every other value offers stop on a
	 * red button, with the title chosen by 1 (no fix), 5 (pausing) or otherwise started.
	 */
	public static void showNotificationWithBookmark(Context context, Integer notifyState, String[] distances, String bookmarks) {
		String contentTitle;
		String contentText;
		int icon;
		String act;
		int buttonColor = Color.parseColor("#2878ff");
		boolean needControlButton;
		if (notifyState == null) {
			contentTitle = context.getString(R.string.wma_na_t);
			contentText = context.getString(R.string.wma_na_b);
			needControlButton = true;
			icon = 0;
			act = "";
		} else if (notifyState == 3) {
			contentTitle = context.getString(R.string.wma_free_t);
			contentText = "";
			needControlButton = false;
			icon = 0;
			act = "";
		} else if (notifyState == 4) {
			contentTitle = context.getString(R.string.wma_noytlog_t);
			contentText = "";
			needControlButton = false;
			icon = 0;
			act = "";
		} else if (notifyState == 0) {
			contentTitle = context.getString(R.string.wma_stop_t);
			contentText = context.getString(R.string.wma_stop_b);
			needControlButton = true;
			icon = R.drawable.btn_rec;
			act = "com.selrovio.ytlog_w.ACT_YSTART";
		} else {
			contentTitle = notifyState == 1 ? context.getString(R.string.wma_nofix_t) :
					notifyState == 5 ? context.getString(R.string.wma_pausing) :
							context.getString(R.string.wma_start_t);
			contentText = context.getString(R.string.wma_start_b);
			needControlButton = true;
			icon = R.drawable.btn_cancel;
			act = "com.selrovio.ytlog_w.ACT_YSTOP";
			buttonColor = Color.parseColor("#ff5151");
		}

		NotificationCompat.WearableExtender controlAction = null;
		if (needControlButton) {
			// Request code 4 keeps this page's pending intent apart from the pause page's code 6.
			controlAction = WControlAct.createControlAction(context, 4,
					contentTitle, contentText, act, icon, buttonColor);
		}

		NotificationCompat.WearableExtender distAction = null;
		NotificationCompat.WearableExtender bookmarkAction = null;
		// The null check must come first because comparing an Integer with an int unboxes it, and
		// a null would throw.
		if (notifyState != null && notifyState == 2) {
			String disp1 = null;
			String disp2 = null;
			String disp3 = null;
			// A non-null array must hold at least three entries; a null array passes three nulls
			// on.
			if (distances != null) {
				disp1 = distances[0];
				disp2 = distances[1];
				disp3 = distances[2];
			}
			distAction =
					WSpeedAct.buildSpeedNotification(context, disp1, disp2, disp3);
            // Through showNotification, bookmarks is null, so this page opens the prepare screen
            // instead of distances.
            bookmarkAction =
                    WBookmarkDistAct.createDistanceAction(context, bookmarks);
        }

		NotificationCompat.WearableExtender pauseAction = null;
		// The pause/restart page appears only when the all-notify setting is on and the state
		// is 2 (pause) or 5 (restart).
		if (notifyState != null && WatchPrefs.isAllNotifyOn(context) &&
				(notifyState == 2 || notifyState == 5)) {
			String title;
			int icon2;
			if (notifyState == 2) {
				title = context.getString(R.string.wma_to_pause);
				icon2 = R.drawable.btn_pause;
			} else {
				title = context.getString(R.string.wma_to_restart);
				icon2 = R.drawable.btn_rec;
			}
			pauseAction = WControlAct.createControlAction(context, 6,
					"", title, "com.selrovio.ytlog_w.ACT_YPAUSE", icon2, Color.parseColor("#2878ff"));
		}

		NotificationCompat.WearableExtender mapAction = WMapPrepareAct.buildPrepareNotification(context);
		NotificationCompat.WearableExtender selfNoteAction = WSelfNotePrepareAct.buildPrepareNotification(context);

		// Build the notification
		NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(contentTitle)
				.setAutoCancel(true);

		NotificationCompat.WearableExtender makePage = null;
		// Menu ids: 1 map, 2 self-note, 3 speed/distance, 4 control, 5 bookmarks, 6 pause. Unknown
		// ids and null pages are skipped. The first page found extends the main notification, and
		// each later one is wrapped in its own notification and added as a page of that first one.
		// For example, order [4,1,3] in state 0 gives control first and map second, while 3 is
		// skipped because distAction is null.
		for (Integer pagerMenuItem : WatchPrefs.getMenuOrder(context)) {


			NotificationCompat.WearableExtender nextPage = null;
			if (pagerMenuItem.equals(1)) {
				nextPage = mapAction;
			} else if (pagerMenuItem.equals(2)) {
				nextPage = selfNoteAction;
			} else if (pagerMenuItem.equals(3)) {
				nextPage = distAction;
			} else if (pagerMenuItem.equals(4)) {
				nextPage = controlAction;
			} else if (pagerMenuItem.equals(5)) {
			    nextPage = bookmarkAction;
			} else if (pagerMenuItem.equals(6)) {
				nextPage = pauseAction;
			}

			if (nextPage != null) {
				if (makePage != null) {
					makePage.addPage(new NotificationCompat.Builder(context)
                            .extend(nextPage)
                            .build());
				} else {
					makePage = nextPage;
				}
			}
		}
		// Reached when no listed id produced a page, such as an order that lists only ids whose
		// pages are null in this state.
		if (makePage == null) {
			throw new IllegalStateException("firstPage is null");
		}
		nb.extend(makePage);

		// Get an instance of the NotificationManager service
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

		// Build the notification and issues it with notification manager.
		notificationManager.notify(1010, nb.build());
	}
	

	private static void log(String msg) {
		if (debugEnabled)
			Log.d("**ytwearW WMainAct", msg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		debugEnabled = ContextHelper.isDebugEnabled(this);

		log("onCreate");
		// A settings query goes out on every launch, before the intent is examined.
		MobileMessenger messenger = new MobileMessenger(this, true);
		messenger.sendSettingsQuery();

		Intent intent = getIntent();
		// For the fitness TRACK action, status "ActiveActionStatus" sends request 0 and any other
		// status, even a missing one, sends 1.
		if (intent != null && "vnd.google.fitness.TRACK".equals(intent.getAction())) {
			String fitnessActionStatus = intent.getStringExtra("actionStatus");
			log("action:TRACK:" + fitnessActionStatus);
			VibrationHelper.startShortVibration(this);
			messenger = new MobileMessenger(this, true);
			messenger.sendTrackingRequest("ActiveActionStatus".equals(fitnessActionStatus) ? 0 : 1);
			finish();
		} else {
			// Posts a placeholder "unknown state" notification straight away; the tracking query
			// lets the handheld reply with the real state.
			showNotification(this, null, null);

			messenger = new MobileMessenger(this, true);
			messenger.sendTrackingQuery();

			finish();
		}
	}

}
