/*
 * Acts on each changed data item by its URI path: it stores tracking state and settings, shows or
 * replaces notifications, starts the countdown screen, broadcasts map parameters, and fetches map
 * image assets into a file before notifying. The paths and payloads match what
 * MobileMessenger.putData writes, mostly a string under "p1", with values joined by newlines where
 * several travel together. Events are handled in turn in one loop, and an item on any other path
 * is skipped. Asset fetches and the alarm-stop work run asynchronously on new API clients, threads
 * and Handlers.
 */
package com.selrovio.ytlog_wear.data;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.selrovio.ytlog_wear.ContextHelper;
import com.selrovio.ytlog_wear.ImageLoader;
import com.selrovio.ytlog_wear.R;
import com.selrovio.ytlog_wear.VibrationHelper;
import com.selrovio.ytlog_wear.WCountdownControlAct;
import com.selrovio.ytlog_wear.WMainAct;
import com.selrovio.ytlog_wear.WMapAct2;
import com.selrovio.ytlog_wear.WSelfNoteAct;
import com.selrovio.ytlog_wear.WSpeedForFinishAct;
import com.selrovio.ytlog_wear.WatchPrefs;

import java.io.File;

public class WearDataListenerService extends WearableListenerService {

	/**
	 * Refreshed from the context at the start of each batch and read by logDebug.
	 */
	public static boolean debugEnabled = false;


	static void logDebug(String mes){
		if (debugEnabled) Log.d("**ytwearW WearDataListenerService",mes);
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {

		final Context context = getBaseContext();

		debugEnabled = ContextHelper.isDebugEnabled(context);

		for (DataEvent event : dataEvents) {

			DataItem item = event.getDataItem();
			// The path is the only dispatch key; the payload is read inside each branch.
			String data = item.getUri().getPath();

			DataMap dmap = null;

				// Every event is read as a DataMap, whatever its event type.
				dmap = DataMapItem.fromDataItem(item).getDataMap();


			if ("/com.selrovio.ytlog_wear.p100".equals(data)) {
				String mes = dmap.getString("p1");
				logDebug("mes updated(W):" + mes);

				// TextUtils.isEmpty is true for null too, so a missing "p1" also clears the cached
				// file.
				if (TextUtils.isEmpty(mes)) {
					//メッセージが空ならキャッシュファイルを消す
					clearCachedFile(context);
				} else {
					startBackgroundTask(context, mes);
				}

				continue;

			} else if ("/com.selrovio.ytlog_wear.p101".equals(data)
					|| "/com.selrovio.ytlog_wear.p108".equals(data)) {

				String mes = dmap.getString("p1");
				logDebug("BR updated(W):" + mes);
				boolean isSuccess = false;
				// Only the exact string "1" counts as success; null or any other value means
				// failure.
				if ("1".equals(mes)) isSuccess = true;

				VibrationHelper.startShortVibration(context);
				
				// p101 answers a manual bookmark and p108 an automatic one, as
				// MobileMessenger.sendBookmarkResult maps them.
				if ("/com.selrovio.ytlog_wear.p101".equals(data)) {
					WSelfNoteAct.cancelNotification(context);
					String s = context.getString(isSuccess? R.string.wdls_regist_ok : R.string.wdls_regist_ng);
					Notification noti = new NotificationCompat.Builder(context).
							setSmallIcon(R.drawable.ic_launcher).
							setContentTitle(s).
							extend(new NotificationCompat.WearableExtender().setHintHideIcon(true)).
							setAutoCancel(true).build(); //Build the notification

					NotificationManagerCompat nm = NotificationManagerCompat.from(context);
					// The fixed id 101 makes a later result replace an earlier one.
					nm.notify(101, noti);

				} else {
					// A new messenger for this single query only.
					MobileMessenger msg = new MobileMessenger(context, true);
					msg.sendTrackingQuery();		

				}
				

				continue;

			} else if ("/com.selrovio.ytlog_wear.p105".equals(data)) {
				logDebug("YT1 updated(W)");
				
				VibrationHelper.startLongVibration(context);
				// p105 carries no payload; it always means state 2.
				WatchPrefs.setTrackingState(context, 2);
				WMainAct.showNotification(context, 2, null);
				
				continue;
				
			} else if ("/com.selrovio.ytlog_wear.p102".equals(data)) {
				String mes = dmap.getString("p1");
				logDebug("QYT updated(W):" + mes);

				// A null or non-numeric payload throws NumberFormatException out of onDataChanged,
				// and the rest of the batch is not handled.
				int mode = Integer.parseInt(mes);
				WatchPrefs.setTrackingState(context, mode);
				WMainAct.showNotification(context, mode, null);
				
				continue;
				
			} else if ("/com.selrovio.ytlog_wear.p111".equals(data)) {
				String mes = dmap.getString("p1");
				logDebug("QYT updated(W):" + mes);

				// Layout written by MobileMessenger.sendTrackingStateForMap; fewer than three
				// parts throws ArrayIndexOutOfBoundsException.
				String[] mess = mes.split("\n"); //[0]mode,[1]targetState,[2]showScreen
				int mode = Integer.parseInt(mess[0]);
				WatchPrefs.setTrackingState(context, mode);
				
				int targetState = Integer.parseInt(mess[1]);
				boolean showScreen = "1".equals(mess[2]);

				WCountdownControlAct.start(context, mode, targetState, showScreen);
				
				continue;

			} else if ("/com.selrovio.ytlog_wear.p103".equals(data)) {
				String mes = dmap.getString("p1");				
				logDebug("OSP updated(W):" + mes);
				
				// Payload from sendSpeedPage; all three parts must be present.
				String mes1 = mes.split("\n")[0];
				String mes2 = mes.split("\n")[1];
				String mes3 = mes.split("\n")[2];
				String mess[] = {mes1, mes2, mes3};
				WMainAct.showNotification(context, 2, mess);
				
				continue;
				
			} else if ("/com.selrovio.ytlog_wear.p106".equals(data)
					|| "/com.selrovio.ytlog_wear.p107".equals(data)) {
				String mes = dmap.getString("p1");				
				logDebug("MAP:" + data + ":" + mes);
				
				if (!WMapAct2.hasMapOptions(mes)) {
					ImageLoader.clearDiskCache(context);
				}
				
				//まず削除
				File mlocalF = WMapAct2.getMapFile(context, mes);
				// The old file is removed before the fetch starts, so it is absent until the
				// callback writes the new one.
				mlocalF.delete();
				
				// Null when the sender gave no image; connectForAsset then throws
				// IllegalArgumentException, ending the loop.
				Asset asset = dmap.getAsset("p2");

				// The no-argument Handler binds to the calling thread's Looper and throws if that
				// thread has none.
				Handler handler = new Handler();

				//Assetを取得してファイルに保存した後にcallbackを実行
				Runnable callback = new MapUpdateNotifier(this, mlocalF, data, context, mes);
				connectForAsset(context, handler, asset, mlocalF, callback);

				continue;
				
			} else if ("/com.selrovio.ytlog_wear.p110".equals(data)) {
				String mes = dmap.getString("p1");
				logDebug("LOCMAP:" + data + ":" + mes);

				// Listeners for this action get the raw record in extra "p1".
				Intent intent = new Intent("com.selrovio.ytlog_wear.MAPUPDATE");
				intent.putExtra("p1", mes);

				sendBroadcast(intent);
				continue;
				
			} else if ("/com.selrovio.ytlog_wear.p109".equals(data)) {
				String mes = dmap.getString("p1");
				logDebug("OFSP updated(W):" + mes);
				
				String mes1 = mes.split("\n")[0];
				String mes2 = mes.split("\n")[1];
				String mes3 = mes.split("\n")[2];
				
				String s = WSpeedForFinishAct.formatFinishText(context, mes1,mes2,mes3);
				NotificationCompat.WearableExtender nowe = WSpeedForFinishAct.buildFinishNotification(context, mes1,mes2,mes3);
				
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context).
							setSmallIcon(R.drawable.ic_launcher).
							setContentTitle(s).
							setAutoCancel(true);
				builder.extend(nowe);
				
				//2.5秒遅らせて通知
				Handler mHandler = new Handler();

				Runnable mRunnable2 = new NotificationPoster(this, context, builder);

				// Posts the notification 2500 ms later on the handler's thread.
				mHandler.postDelayed(mRunnable2, 2500);
				
				continue;
				
			} else if ("/com.selrovio.ytlog_wear.p112".equals(data)) {
				String mes = dmap.getString("p1");
				logDebug("QGS updated(W):" + mes);
				
				WatchPrefs.setSettingString(context, mes);
				continue;
				
			} else if ("/com.selrovio.ytlog_wear.p113".equals(data)) {
				String mes = dmap.getString("p1");
				logDebug("OBDP updated(W):" + mes);
				
				WMainAct.showNotificationWithBookmark(context, Integer.valueOf(2), null, mes);
				
				continue;
			}

			continue;
		}

	}
	
	private void connectForAsset(final Context context, final Handler handler, final Asset asset, final File outputFile, final Runnable finishHandler) {
		if (asset == null) {
			throw new IllegalArgumentException("Asset must be non-null");
		}
		// Builds a new client on each call; its fetch keeps it, as apiClient holds only the newest.
		AssetFetchCallback callback = new AssetFetchCallback(this, asset, outputFile, handler, finishHandler);
		// The client is stored both in the callback and in the field, which later fetches
		// overwrite.
		apiClient = callback.client = new GoogleApiClient.Builder(context).
				addApi(Wearable.API).
				addConnectionCallbacks(callback)
				.build();

		apiClient.connect();

		logDebug("start connect for Asset");
	}
	
	private void startBackgroundTask(final Context ctx, final String p1text){
		// Each non-empty p100 message starts a new thread.
		new StopAlarmThread(this, ctx, p1text).start();
	}	
	
	GoogleApiClient apiClient;
	
	private void clearCachedFile(Context ctx){
		// Fixed file "rf1" in the cache directory; delete returns false if it is already gone.
		File mlocalF = new File(ctx.getCacheDir(), "rf1");
		
		boolean deleteWorked = mlocalF.delete();
		logDebug("del:" + mlocalF.getAbsolutePath() + ":" + deleteWorked);
		
		NotificationManagerCompat nm = NotificationManagerCompat.from(ctx);
		// Id 100 is distinct from the 101 that bookmark results use.
		nm.cancel(100);
	}

}
