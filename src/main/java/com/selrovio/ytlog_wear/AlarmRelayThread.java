package com.selrovio.ytlog_wear;

import com.selrovio.ytlog_wear.data.MobileMessenger;

import java.io.File;

/**
 * Passes a YTLog Gold alarm to the watch and, once YTLog Gold has removed its alarm file, tells
 * the watch that the alarm is over with an empty message.
 */
class AlarmRelayThread extends Thread {
    final File alarmFile;
    final String message;
    final MobileMessenger messenger;

    AlarmRelayThread(File alarmFile, String message, MobileMessenger messenger) {
        this.alarmFile = alarmFile;
        this.message = message;
        this.messenger = messenger;
    }

    @Override
    public void run() {
        messenger.sendAlarm(message);
        // Polls once a second; the empty message goes out only after the file is gone.
        while (alarmFile.exists()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the thread without the empty message, so the watch is not told
                // that the alarm is over.
                return;
            }
        }
        messenger.sendAlarm("");
    }
}
