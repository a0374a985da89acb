/*
 * Background thread that runs keyed tasks from two bounded queues, each paired with a set of its
 * keys so duplicates are rejected. enqueueTask appends a task, refuses a key that is already
 * queued or running, and drops the oldest entry once a queue grows past maxQueueSize; run always
 * takes the newest entry. Each pass drains queue 0 with a 100 ms pause after every task, runs at
 * most one task from queue 1, then waits up to a second on a semaphore that each enqueue releases.
 * setStop sets the stop flag and empties both queues.
 */
package com.selrovio.ytlog_wear;

import android.util.Log;
import android.util.Pair;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class QueueRunner extends Thread {
    /**
     * Permits can pile up from several enqueues; that only causes extra passes that find nothing
     * to do.
     */
    private final Semaphore wakeSemaphore = new Semaphore(1);
    /**
     * queues[i] holds Pair(key, task) entries; keySets[i] mirrors the keys in queues[i] and is
     * changed only while holding that queue's lock.
     */
    private LinkedList[] queues;
    private HashSet[] keySets;
    private int maxQueueSize;
    private volatile boolean stopped;
    /**
     * Key of the task now running, or null; volatile so enqueueTask on another thread sees it and
     * refuses that key.
     */
    private volatile String runningKey;

    public QueueRunner(int queueSize) {
        log("new QueueRunner. queueSize=" + queueSize);

        // queue 0 is drained before queue 1 is served
        this.maxQueueSize = queueSize;
        this.queues = new LinkedList[2];
        for (int i = 0; i < this.queues.length; i++) {
            this.queues[i] = new LinkedList();
        }

        this.keySets = new HashSet[2];
        for (int i = 0; i < this.keySets.length; i++) {
            this.keySets[i] = new HashSet();
        }
    }

    public void setStop() {
        log("QueueRunner.setStop");
        this.stopped = true;
        // Each queue is cleared under its own lock, so a concurrent enqueueTask never sees a
        // half-cleared list.
        synchronized (this.queues[0]) {
            this.queues[0].clear();
        }
        synchronized (this.queues[1]) {
            this.queues[1].clear();
        }
    }

    public void submit(String key, Runnable task) {
        enqueueTask(0, key, task);
    }

    @Override
    public void run() {
        log("QueueRunner started.");
        while (!this.stopped) {

            // process queue 0
            while (!this.stopped) {
                Pair entry;
                synchronized (this.queues[0]) {
                    if (this.queues[0].isEmpty()) break;
                    // Taking the newest entry means the latest request runs first, while overflow
                    // drops the oldest.
                    entry = (Pair) this.queues[0].removeLast();
                    // The key leaves the set before the task runs; from then on runningKey keeps
                    // the same key from being queued again.
                    this.keySets[0].remove(entry.first);
                }
                if (this.stopped) break;
                if (entry != null) {
                    this.runningKey = (String) entry.first;
                    ((Runnable) entry.second).run();
                    this.runningKey = null;
                }
                try {
                    // Example: draining five queue 0 tasks takes at least 500 ms plus their own
                    // run times.
                    TimeUnit.MILLISECONDS.sleep(100L);
                } catch (InterruptedException ex) {
                }
            }
            if (this.stopped) break;
            {
                // One queue 1 task per outer pass, and only after queue 0 is empty, so queue 0
                // work is always served first.
                Pair task = null;
                synchronized (this.queues[1]) {
                    if (!this.queues[1].isEmpty()) {
                        task = (Pair) this.queues[1].removeLast();
                        this.keySets[1].remove(task.first);
                    }
                }
                if (task != null) {
                    this.runningKey = (String) task.first;
                    ((Runnable) task.second).run();
                    this.runningKey = null;
                }
            }
            if (this.stopped) break;
            try {
                // Returns at once if a permit is waiting, otherwise after up to 1000 ms; the
                // result is ignored because both cases lead to another pass.
                this.wakeSemaphore.tryAcquire(1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
            }
        }
        log("QueueRunner stopped.");
    }

    private void enqueueTask(int queueIndex, String key, Runnable runnable) {
        try {
            // A task given after stop or with a null key is ignored, and the caller gets no sign
            // of it.
            if (this.stopped || this.queues == null || this.keySets == null
                    || this.queues[queueIndex] == null || this.keySets[queueIndex] == null
                    || key == null) return;
            synchronized (this.queues[queueIndex]) {
                // Duplicates are dropped, not replaced: the first task queued for a key is the one
                // that runs.
                if (this.keySets[queueIndex].contains(key)) {
                    if (WMapAct2.debugEnabled) {
                        log("DUPLICATE[" + queueIndex + "]");
                    }
                    return;
                }
                if (this.runningKey != null && this.runningKey.equals(key)) {
                    if (WMapAct2.debugEnabled) {
                        log("DOING[" + queueIndex + "]");
                    }
                    return;
                }
                this.queues[queueIndex].addLast(new Pair(key, runnable));
                this.keySets[queueIndex].add(key);
                // Example: with maxQueueSize 3 and A, B, C queued, adding D drops A, leaving B, C,
                // D, and D runs first.
                if (this.queues[queueIndex].size() > this.maxQueueSize) {
                    if (WMapAct2.debugEnabled) {
                        log("queueSize over[" + queueIndex + "]");
                    }
                    Pair removed = (Pair) this.queues[queueIndex].removeFirst();
                    if (removed != null) {
                        if (WMapAct2.debugEnabled) {
                            log("  removed:" + (String) removed.first);
                        }
                        if (removed.first != null) {
                            this.keySets[queueIndex].remove(removed.first);
                        }
                    }
                }
            }
        } catch (NullPointerException ex) {
            if (WMapAct2.debugEnabled) {
                ex.printStackTrace();
            }
        }
        // Released even for a rejected task, which only costs one extra pass.
        if (this.wakeSemaphore != null) {
            this.wakeSemaphore.release();
        }
    }

    private static void log(String msg) {
        if (WMapAct2.debugEnabled) {
            Log.d("**ytwear CyberJpI/QueueRunner", msg);
        }
    }
}
