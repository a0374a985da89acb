/*
 * Completion step after a send: disconnects the messenger, but only while its autoDisconnect flag
 * is set.
 */
package com.selrovio.ytlog_wear.data;

class SendDoneTask implements Runnable {
    final MobileMessenger messenger;

    SendDoneTask(MobileMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public void run() {
        if (this.messenger.autoDisconnect) {
            this.messenger.disconnect();
        }
    }
}
