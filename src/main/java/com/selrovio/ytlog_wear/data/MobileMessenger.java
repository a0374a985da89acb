/*
 * Sends requests as messages on paths p2 to pg and publishes results as data items on paths p100
 * to p113, all through one GoogleApiClient created on demand. sendMessage and putData each count a
 * pending send. Each then uses the client at once if it is connected, queues on it if it is still
 * connecting, or builds and connects a new one. disconnect lowers the count and tears the client
 * down only when the count reaches zero. The sending methods and disconnect all synchronize on the
 * instance.
 */
package com.selrovio.ytlog_wear.data;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.selrovio.ytlog_wear.ContextHelper;

public class MobileMessenger {

	/**
	 * Shared by every send; replaced by a new client whenever a send finds it neither connected
	 * nor connecting.
	 */
	GoogleApiClient apiClient;
	/**
	 * Stored from the constructor; the listener service passes true for its one-off tracking
	 * query.
	 */
	boolean autoDisconnect;
	// Sends begun on this messenger and not yet finished; the client is disconnected after the last.
	private int sending;
	private Context context;

	/**
	 * Static and overwritten by each constructor, so the most recently built messenger's context
	 * decides logging for all instances.
	 */
	private static boolean debugEnabled = false;

	public MobileMessenger(Context ctx, boolean autoDisconnect){
		this.context = ctx;
		debugEnabled = ContextHelper.isDebugEnabled(ctx);
		this.autoDisconnect = autoDisconnect;
	}

	/**
	 * Sends at once on a live connection, or when a client still connecting connects; otherwise it
	 * creates a client and sends when connected.
	 */
	private synchronized void sendMessage(String path, String message) {
		// Raised before any branch, and only disconnect lowers it, so each send must be matched by
		// one disconnect call or the client is never torn down.
		sending++;
		if (apiClient != null && apiClient.isConnected()) {
			//接続済みならそのまま送信
			sendInBackground(apiClient, path, message, new SendDoneTask(this));
		} else if (apiClient != null && apiClient.isConnecting()) {
			// Adds one more callback to the client that is already connecting, so several sends
			// queued before the connection completes each run once it connects.
			apiClient.registerConnectionCallbacks(new SendOnConnectCallback(this, path, message));
		} else {
			//未接続なら接続後に送信
			apiClient = new GoogleApiClient.Builder(context).
					addApi(Wearable.API).
					addConnectionCallbacks(new SendOnConnectCallback(this, path, message))
					.build();

			// Connecting is asynchronous; the message goes out later from SendOnConnectCallback.
			apiClient.connect();

			logDebug("start connect");
		}

	}

	//いくつかのメッセージはやってる事が同じなので、引数だけ変えてこのメソッドに飛ばす。
	private void sendFields(Context context, String path, int width
			, int height
			,int mapMode
			,int xe6,int ye6
			,int zoom,int zoomStep,int spare1,int spare2
			,int gpsXe6
			,int gpsYe6
			,int newMapMode
			, String text
	) {
		// Fields are joined with commas in this order; zoom comes before xe6 and ye6, not in
		// parameter order.
		StringBuilder sb = new StringBuilder();
		// Example: sendGpsSearch(ctx, 320, 320, 1, x, y, 15, s, a, b) gives
		// "320,320,1,15,x,y,s,a,b,0,0,1," with 13 fields and a trailing comma for the empty text.
		sb.append(width); sb.append(",");
		sb.append(height); sb.append(",");
		sb.append(mapMode); sb.append(",");
		sb.append(zoom); sb.append(",");
		sb.append(xe6); sb.append(",");
		sb.append(ye6); sb.append(",");
		sb.append(zoomStep); sb.append(",");
		sb.append(spare1); sb.append(",");
		sb.append(spare2); sb.append(",");
		sb.append(gpsXe6); sb.append(",");
		sb.append(gpsYe6); sb.append(",");
		sb.append(newMapMode); sb.append(",");
		sb.append(text);
		sendMessage(path, sb.toString());
		
	}

	public void sendAlarmStop() {
		// Requests with no payload send an empty string; the path alone carries the meaning.
		sendMessage("/com.selrovio.ytlog_wear.p2", "");
	}
	
	public void sendTrackingRequest(int code) {
		sendMessage("/com.selrovio.ytlog_wear.pe", String.valueOf(code));
	}
	
	public void sendOpenMap(Context ctx, int width, int height) {
		StringBuilder sb = new StringBuilder();
		// Example: width 320 and height 320 give "320,320", only two fields.
		sb.append(width);
		sb.append(",");
		sb.append(height);
		sendMessage("/com.selrovio.ytlog_wear.p8", sb.toString());
	}
	
	public void sendGpsSearch(Context context, int width, int height, int mapMode, int xe6, int ye6, int zoom, int zoomStep, int spare1, int spare2){
		// mapMode is sent twice, as the current and as the new mode.
		sendFields(context, "/com.selrovio.ytlog_wear.p9", width,height,mapMode,xe6, ye6, zoom, zoomStep, spare1, spare2, 0,0,mapMode, "");
	}
	
	public void sendMapQuery(Context context, int width, int height, int mapMode, int xe6, int ye6, int zoom, int zoomStep, int spare1, int spare2, int gpsXe6, int gpsYe6, int newMapMode){
		sendFields(context, "/com.selrovio.ytlog_wear.pd", width,height,mapMode,xe6,ye6,zoom,zoomStep,spare1,spare2,gpsXe6,gpsYe6, newMapMode, "");
	}

	public void sendMapImageRequest(Context context, int width, int height, int mapMode, int xe6, int ye6, int zoom, int zoomStep, int spare1, int spare2, int gpsXe6, int gpsYe6, int newMapMode, String tileKey){
		// Uses the same path "p8" as sendOpenMap, so the receiver must tell the two apart by their
		// contents.
		sendFields(context, "/com.selrovio.ytlog_wear.p8", width,height,mapMode,xe6,ye6,zoom,zoomStep,spare1,spare2,gpsXe6,gpsYe6, newMapMode, tileKey);
	}
	
	public void sendBookmark(String name, boolean isAuto) {
		if (isAuto) {
			// pa marks an automatic bookmark and p3 a manual one; sendBookmarkResult answers each
			// on its own path.
			sendMessage("/com.selrovio.ytlog_wear.pa", name);
		} else {
			sendMessage("/com.selrovio.ytlog_wear.p3", name);
		}			
	}
	
	public void sendTrackingSwitch(boolean on) {
		String mes;
		if (on) {
			mes = "1";
		} else {
			mes = "0";
		}		
		// Path p6 carries "1" or "0" here and "2" from sendPauseToggle.
		sendMessage("/com.selrovio.ytlog_wear.p6", mes);

	}
	
	public void sendBookmarkCancel() {
		sendMessage("/com.selrovio.ytlog_wear.p4", "");
	}
	
	public void sendGpsFollow(Context context, int width, int height, int mapMode, int xe6, int ye6, int zoom, int zoomStep, int spare1, int spare2){
		// Same field layout as sendGpsSearch; only the path pc differs.
		sendFields(context, "/com.selrovio.ytlog_wear.pc", width,height,mapMode,xe6,ye6,zoom,zoomStep,spare1, spare2, 0,0,mapMode, "");
		
	}

	public void sendTrackingQuery() {
		sendMessage("/com.selrovio.ytlog_wear.p5", "");
	}
	
	public void sendSettingsQuery() {
		sendMessage("/com.selrovio.ytlog_wear.pf", "");
	}
	
	public void sendOpenSpeedPage(){
		sendMessage("/com.selrovio.ytlog_wear.p7", "");		
	}
	
	public void sendOpenBookmarkDistance() {
		sendMessage("/com.selrovio.ytlog_wear.pg", "");	
	}
	
	public void sendGpsCancel() {
		sendMessage("/com.selrovio.ytlog_wear.pb", "");
	}
	
	public void sendPauseToggle(){
		sendMessage("/com.selrovio.ytlog_wear.p6", "2");
	}

	// The phone answers the watch with data items; the time makes each put a new item, even for
	// the same value.
	private synchronized void putData(String path, String p1, byte[] png) {
		sending++;
		PutDataMapRequest request = PutDataMapRequest.create(path);
		request.getDataMap().putString("p1", p1);
		if (png != null) {
			// The asset key "p2" is set only when image bytes are given; the listener's map branch
			// reads it.
			request.getDataMap().putAsset("p2", Asset.createFromBytes(png));
		}
		request.getDataMap().putLong("time", System.currentTimeMillis());

		PutDataTask task = new PutDataTask(this, request.asPutDataRequest());
		if (apiClient != null && apiClient.isConnected()) {
			// Runs the put on the calling thread while holding this lock, with a null connection
			// hint.
			task.onConnected(null);
		} else if (apiClient != null && apiClient.isConnecting()) {
			apiClient.registerConnectionCallbacks(task);
		} else {
			apiClient = new GoogleApiClient.Builder(context).
					addApi(Wearable.API).
					addConnectionCallbacks(task)
					.build();

			apiClient.connect();
		}
	}

	public void sendAlarm(String message) {
		putData("/com.selrovio.ytlog_wear.p100", message, null);
	}

	/**
	 * The result of a bookmark asked for on path p3 goes back on p101, one asked for on pa on p108.
	 */
	public void sendBookmarkResult(String requestPath, boolean ok) {
		// Calling equals on the literal makes a null requestPath fall through to p101.
		String path = "/com.selrovio.ytlog_wear.pa".equals(requestPath) ? "/com.selrovio.ytlog_wear.p108" : "/com.selrovio.ytlog_wear.p101";
		putData(path, ok ? "1" : "0", null);
	}

	public void sendTrackingState(int state) {
		putData("/com.selrovio.ytlog_wear.p102", String.valueOf(state), null);
	}

	public void sendSpeedPage(String speed, String meters, String time) {
		// The listener splits on "\n" and reads three parts, so no part may contain a newline and
		// the time must not be empty, because String.split drops trailing empty strings.
		putData("/com.selrovio.ytlog_wear.p103", speed + "\n" + meters + "\n" + time, null);
	}

	public void sendRecordingStarted() {
		putData("/com.selrovio.ytlog_wear.p105", "", null);
	}

	public void sendMapPage(boolean openMap, String record, byte[] png) {
		// openMap true uses p107, false uses p106; the listener handles both in one branch.
		putData(openMap ? "/com.selrovio.ytlog_wear.p107" : "/com.selrovio.ytlog_wear.p106", record, png);
	}

	public void sendSpeedResult(String speed, String meters, String time) {
		putData("/com.selrovio.ytlog_wear.p109", speed + "\n" + meters + "\n" + time, null);
	}

	public void sendMapParam(String record) {
		putData("/com.selrovio.ytlog_wear.p110", record, null);
	}

	public void sendTrackingStateForMap(int state, String request, boolean countdown) {
		// The listener parses the first two parts with Integer.parseInt, so request must be a
		// decimal integer string; countdown travels as "1" or "0".
		putData("/com.selrovio.ytlog_wear.p111", state + "\n" + request + "\n" + (countdown ? "1" : "0"), null);
	}

	public void sendGeneralSettings(String settings) {
		putData("/com.selrovio.ytlog_wear.p112", settings, null);
	}

	public void sendBookmarkDistance(String text) {
		putData("/com.selrovio.ytlog_wear.p113", text, null);
	}

	static void sendInBackground(GoogleApiClient apiClient, String path, String mes, Runnable callback){
		// Each message gets its own thread.
		new SendMessageThread(path, mes, apiClient, callback).start();
	}

	public synchronized void disconnect(){
		// Another send on the same client is still running; the last one to finish disconnects.
		if (--sending > 0) return;
		if (apiClient != null) {
			apiClient.disconnect();
			apiClient = null;

			logDebug("disconnect");
		}
	}

	static void logDebug(String mes){
		if (debugEnabled) Log.d("**ytwearW MobileIF",mes);
	}

}
