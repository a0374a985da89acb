package com.selrovio.ytlog_wear.data;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.selrovio.ytlog_wear.ContextHelper;

public class MobileMessenger {

	GoogleApiClient apiClient;
	boolean autoDisconnect;
	// Sends begun on this messenger and not yet finished; the client is disconnected after the last.
	private int sending;
	private Context context;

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
		sending++;
		if (apiClient != null && apiClient.isConnected()) {
			//接続済みならそのまま送信
			sendInBackground(apiClient, path, message, new PendingFlushTask(this));
		} else if (apiClient != null && apiClient.isConnecting()) {
			apiClient.registerConnectionCallbacks(new SendOnConnectCallback(this, path, message));
		} else {
			//未接続なら接続後に送信
			apiClient = new GoogleApiClient.Builder(context).
					addApi(Wearable.API).
					addConnectionCallbacks(new SendOnConnectCallback(this, path, message))
					.build();

			apiClient.connect();

			logDebug("start connect");
		}

	}

	//いくつかのメッセージはやってる事が同じなので、引数だけ変えてこのメソッドに飛ばす。
	private void sendFields(Context context, String path, int mli
			, int cp
			,int waf
			,int doorR,int doorL
			,int autoc,int spd,int acc,int tractive
			,int maxSpd
			,int pwrPrimid
			,int accForBuy
			, String str
	) {
		// Fields are joined with commas in this order; autoc comes before doorR and doorL, not in
		// parameter order.
		StringBuilder sb = new StringBuilder();
		sb.append(mli); sb.append(",");
		sb.append(cp); sb.append(",");
		sb.append(waf); sb.append(",");
		sb.append(autoc); sb.append(",");
		sb.append(doorR); sb.append(",");
		sb.append(doorL); sb.append(",");
		sb.append(spd); sb.append(",");
		sb.append(acc); sb.append(",");
		sb.append(tractive); sb.append(",");
		sb.append(maxSpd); sb.append(",");
		sb.append(pwrPrimid); sb.append(",");
		sb.append(accForBuy); sb.append(",");
		sb.append(str);
		sendMessage(path, sb.toString());
		
	}

	public void sendAsync() {
		sendMessage("/com.selrovio.ytlog_wear.p2", "");
	}
	
	public void sendCode(int code) {
		sendMessage("/com.selrovio.ytlog_wear.pe", String.valueOf(code));
	}
	
	public void sendPair(Context ctx, int x, int y) {
		StringBuilder sb = new StringBuilder();
		sb.append(x);
		sb.append(",");
		sb.append(y);
		sendMessage("/com.selrovio.ytlog_wear.p8", sb.toString());
	}
	
	public void sendSpeedRecord(Context context, int dx_From100, int fy_From100, int tx_From100, int ty_From100, int waitAmari_in10msec, int laneC, int backColor, int lineWidthForMobile, int lineWidthShadowForMobile){
		// Parameters are mapped onto fields by position, not by name; tx_From100 appears twice,
		// and the receiver reads them in that order.
		sendFields(context, "/com.selrovio.ytlog_wear.p9", dx_From100,fy_From100,tx_From100,ty_From100, waitAmari_in10msec, laneC, backColor, lineWidthForMobile, lineWidthShadowForMobile, 0,0,tx_From100, "");
	}
	
	public void sendDetail(Context context, int cp, int waf, int doorR, int doorL, int autoc, int spd, int acc, int tractive, int maxSpd, int pwrPrimid, int accForBuy, int ms){
		sendFields(context, "/com.selrovio.ytlog_wear.pd", cp,waf,doorR,doorL,autoc,spd,acc,tractive,maxSpd,pwrPrimid,accForBuy, ms, "");
	}

	public void sendDetailWithText(Context context, int cp, int waf, int doorR, int doorL, int autoc, int spd, int acc, int tractive, int maxSpd, int pwrPrimid, int accForBuy, int ms, String adressInfo){
		// Uses the same path "p8" as sendPair, so the receiver must tell the two apart by their
		// contents.
		sendFields(context, "/com.selrovio.ytlog_wear.p8", cp,waf,doorR,doorL,autoc,spd,acc,tractive,maxSpd,pwrPrimid,accForBuy, ms, adressInfo);
	}
	
	public void sendFlagged(String str, boolean parking) {
		if (parking) {
			sendMessage("/com.selrovio.ytlog_wear.pa", str);
		} else {
			sendMessage("/com.selrovio.ytlog_wear.p3", str);
		}			
	}
	
	public void sendFlag(boolean searchModeOn) {
		String mes;
		if (searchModeOn) {
			mes = "1";
		} else {
			mes = "0";
		}		
		sendMessage("/com.selrovio.ytlog_wear.p6", mes);

	}
	
	public void sendPause() {
		sendMessage("/com.selrovio.ytlog_wear.p4", "");
	}
	
	public void sendCounts(Context context, int countDist, int countDoorOpen, int countDoorClose, int countAcc, int countSpd, int countTractive, int countMistake, int countIns, int spdNum100m_for100m){
		sendFields(context, "/com.selrovio.ytlog_wear.pc", countDist,countDoorOpen,countDoorClose,countAcc,countSpd,countTractive,countMistake,countIns, spdNum100m_for100m, 0,0,countDoorClose, "");
		
	}

	public void sendReset() {
		sendMessage("/com.selrovio.ytlog_wear.p5", "");
	}
	
	public void sendCancel() {
		sendMessage("/com.selrovio.ytlog_wear.pf", "");
	}
	
	public void sendFinish(){
		sendMessage("/com.selrovio.ytlog_wear.p7", "");		
	}
	
	public void sendNext() {
		sendMessage("/com.selrovio.ytlog_wear.pg", "");	
	}
	
	public void sendBack() {
		sendMessage("/com.selrovio.ytlog_wear.pb", "");
	}
	
	public void sendMode(){
		sendMessage("/com.selrovio.ytlog_wear.p6", "2");
	}

	// The phone answers the watch with data items; the time makes each put a new item, even for
	// the same value.
	private synchronized void putData(String path, String p1, byte[] png) {
		sending++;
		PutDataMapRequest request = PutDataMapRequest.create(path);
		request.getDataMap().putString("p1", p1);
		if (png != null) {
			request.getDataMap().putAsset("p2", Asset.createFromBytes(png));
		}
		request.getDataMap().putLong("time", System.currentTimeMillis());

		PutDataTask task = new PutDataTask(this, request.asPutDataRequest());
		if (apiClient != null && apiClient.isConnected()) {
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
		String path = "/com.selrovio.ytlog_wear.pa".equals(requestPath) ? "/com.selrovio.ytlog_wear.p108" : "/com.selrovio.ytlog_wear.p101";
		putData(path, ok ? "1" : "0", null);
	}

	public void sendTrackingState(int state) {
		putData("/com.selrovio.ytlog_wear.p102", String.valueOf(state), null);
	}

	public void sendSpeedPage(String speed, String meters, String time) {
		putData("/com.selrovio.ytlog_wear.p103", speed + "\n" + meters + "\n" + time, null);
	}

	public void sendRecordingStarted() {
		putData("/com.selrovio.ytlog_wear.p105", "", null);
	}

	public void sendMapPage(boolean openMap, String record, byte[] png) {
		putData(openMap ? "/com.selrovio.ytlog_wear.p107" : "/com.selrovio.ytlog_wear.p106", record, png);
	}

	public void sendSpeedResult(String speed, String meters, String time) {
		putData("/com.selrovio.ytlog_wear.p109", speed + "\n" + meters + "\n" + time, null);
	}

	public void sendMapParam(String record) {
		putData("/com.selrovio.ytlog_wear.p110", record, null);
	}

	public void sendTrackingStateForMap(int state, String request, boolean countdown) {
		putData("/com.selrovio.ytlog_wear.p111", state + "\n" + request + "\n" + (countdown ? "1" : "0"), null);
	}

	public void sendGeneralSettings(String settings) {
		putData("/com.selrovio.ytlog_wear.p112", settings, null);
	}

	public void sendBookmarkDistance(String text) {
		putData("/com.selrovio.ytlog_wear.p113", text, null);
	}

	static void sendInBackground(GoogleApiClient apiClient, String path, String mes, Runnable callback){
		new SendMessageThread(path, mes, apiClient, callback).start();
	}

	public synchronized void disconnect(){
		// Another send on the same client is still running; the last one to finish disconnects.
		if (--sending > 0) return;
		if (apiClient != null) {
			// Only a client this instance created is disconnected; clearing the field makes the
			// next send connect again.
			apiClient.disconnect();
			apiClient = null;

			logDebug("disconnect");
		}
	}

	static void logDebug(String mes){
		if (debugEnabled) Log.d("**ytwearW MobileIF",mes);
	}

}
