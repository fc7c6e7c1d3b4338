/*
 * Posted with a delay when no task is due. When it fires, it processes the queue with true,
 * clearing the worker's record of this timer first.
 */
package com.elvovia.ad.task;

import androidx.annotation.NonNull;

public final class TimedRunRunnable implements Runnable {
    @NonNull
    public final TaskWorker worker;

    public TimedRunRunnable(@NonNull TaskWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        TaskWorker.processQueue(worker, true);
    }
}
