/*
 * Runs TaskWorker.processQueue on the worker's thread after an enqueue. Passing false keeps the
 * record of any timed wake-up already posted.
 */
package com.elvovia.ad.task;

import androidx.annotation.NonNull;

public final class ScheduledRunRunnable implements Runnable {
    @NonNull
    public final TaskWorker worker;

    public ScheduledRunRunnable(@NonNull TaskWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        TaskWorker.processQueue(worker, false);
    }
}
