/*
 * Runs once a connect-time send has tried every node, and disconnects the messenger only if
 * autoDisconnect is set.
 */
package com.selrovio.ytlog_wear.data;

class ConnectedSendDoneTask implements Runnable {
    final SendOnConnectCallback callback;

    ConnectedSendDoneTask(SendOnConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.callback.messenger.autoDisconnect) {
            this.callback.messenger.disconnect();
        }
    }
}
