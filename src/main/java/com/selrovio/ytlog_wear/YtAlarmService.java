/*
 * Acts on intents forwarded by YtAlarmReceiver. The checkpoint actions each send one message to
 * the watch; any other action relays an alarm, using arm2b's text when that file exists, otherwise
 * matching arm2's coordinate lines against arm1 to find a caption that goes into a formatted
 * message. Relaying runs on an AlarmRelayThread given the file, the message and a messenger.
 */
package com.selrovio.ytlog_wear;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.selrovio.ytlog_wear.data.MobileMessenger;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles alarm and checkpoint broadcasts: only when premium and Gold are both present, it tells
 * the watch of a checkpoint or passes the alarm on.
 */
public class YtAlarmService extends Service {

    /**
     * All three files sit in one fixed folder on external storage; the receiver checks arm2 and
     * arm2b through these same constants before starting the service.
     */
    public static final String
            arm1Path = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "com.selrovio"
            + File.separator + "ytlog"
            + File.separator + "arm1",
            arm2Path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "com.selrovio"
                    + File.separator + "ytlog"
                    + File.separator + "arm2",
            arm2bPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "com.selrovio"
                    + File.separator + "ytlog"
                    + File.separator + "arm2b";


    private static boolean debugEnabled = false;

    /**
     * Set in onCreate; onStart stops the service when it is still null.
     */
    private Context c;

    static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d("**ytwear YtAlarmService", msg);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        c = getApplicationContext();
        debugEnabled = ContextHelper.isDebugEnabled(c);
        logDebug("onCreate");
    }

    @Override
    public void onDestroy() {
        logDebug("onDestroy");
    }

    private void startCompute(File path2, String message) {
        MobileMessenger tl = new MobileMessenger(c, false);

        final long time = System.currentTimeMillis();

        // The relay runs on a new thread, so onStart returns at once; this messenger is created
        // with false, unlike the true used for checkpoint messages.
        new AlarmRelayThread(path2, message, tl).start();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (intent == null || c == null) {
            logDebug("stopSelf");
            stopSelf();
            return;
        }

        logDebug("onStart");

        //有償判定
        final boolean premium = AppFlags.isPremium(c);
        // Gold is checked only after premium; if either is false the service stops itself.
        boolean pr = premium;
        if (pr) pr = AppFlags.isGoldInstalled(c);
        if (!pr) {
            stopSelf();
            return;
        }


        if ("com.selrovio.ytlog_g.ACT_CPms".equals(intent.getAction())) {
            new MobileMessenger(c, true).sendRecordingStarted();

        } else if ("com.selrovio.ytlog_g.ACT_CPme".equals(intent.getAction())) {
            // The end checkpoint is reported as tracking state 0.
            new MobileMessenger(c, true).sendTrackingState(0);

        } else {
            //arm2b あればそっちを優先
            final File f2b = new File(arm2bPath);
            // arm2b wins when both files exist, and its whole text becomes the message with no
            // emptiness check, unlike arm2.
            if (f2b.exists()) {
                final String nS = ImageIoUtil.readText(f2b);
                logDebug("N2:" + nS);
                startCompute(f2b, nS);

            } else {
                //arm2チェック
                final File f2 = new File(arm2Path);
                if (f2.exists()) {
                    final String nS = ImageIoUtil.readText(f2);
                    if (!TextUtils.isEmpty(nS)) {
                        // A set of arm2's non-empty lines; each must read exactly as the float
                        // latitude, a tab and the float longitude to match an arm1 entry.
                        final Set<String> sbN = splitNonEmptyLines(nS);

                        String p_name = null;
                        final File f1 = new File(arm1Path);
                        // arm1 is read even if it is missing; a line without three tab fields,
                        // the first two whole numbers, is passed over.
                        String[] ln = ImageIoUtil.readText(f1).split("\n");
                        logDebug("ln:" + ln.length);
                        for (String cpL : ln) {
                            String[] dl = TextUtils.split(cpL, "\t"); //途中ブランクなど考慮
                            if (dl.length < 3) continue;

                            //lat*1e6, lon*1e6, caption
                            float cpLt, cpLn;
                            try {
                                // Dividing by 1e6 gives degrees, e.g. 35000000 and 139500000 give
                                // the key "35.0\t139.5", which must equal an arm2 line character
                                // for character.
                                cpLt = (float) (Integer.parseInt(dl[0]) / 1e6);
                                cpLn = (float) (Integer.parseInt(dl[1]) / 1e6);
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            String cpCap = dl[2];
                            if (sbN.contains(cpLt + "\t" + cpLn)) {
                                p_name = cpCap;
                                // The first matching arm1 line supplies the caption; later matches
                                // are ignored.
                                break;
                            }
                        }

                        // With no match or an empty caption, a fixed message resource takes the
                        // caption's place.
                        if (TextUtils.isEmpty(p_name)) p_name = c.getString(R.string.yas_mes1);
                        logDebug("N:" + p_name);

                        // The caption is inserted into the formatted message resource, and the
                        // relay is given the arm2 file.
                        startCompute(f2, c.getString(R.string.yas_mes2, p_name));

                    }
                }
            }
        }
    }

    /**
     * Empty and duplicate lines collapse, so only membership is kept, not order or count.
     */
    private static Set<String> splitNonEmptyLines(String s) {
        final Set<String> sbN = new HashSet<String>();

        String[] ln = s.split("\n");
        logDebug("ln:" + ln.length);
        for (String p : ln) {
            if (!TextUtils.isEmpty(p)) sbN.add(p);
        }

        return sbN;
    }

    /**
     * Chizroidにブロードキャストを投げる
     */
    public static void sendActivationBroadcast(Context context) {
        // The broadcast carries only the action, with no extras.
        Intent intent = new Intent("com.selrovio.chizroid.ACT_AS");
        context.sendBroadcast(intent);
    }

}
