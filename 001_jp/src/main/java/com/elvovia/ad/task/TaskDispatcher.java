/*
 * Owns one TaskQueue shared by all workers and one TaskWorker per requested thread. enqueue wraps
 * a task in a TaskEntry, adds it under the queue lock and wakes every worker.
 */
package com.elvovia.ad.task;

import androidx.annotation.NonNull;

import com.elvovia.ad.Logger;
import com.elvovia.ad.session.util.NetworkConfig;

import java.util.ArrayList;

// それぞれ独立したスレッドを持つ複数のTaskWorkerに処理を分散させるクラス
public final class TaskDispatcher {
    @NonNull
    public final ArrayList<TaskWorker> workers;
    @NonNull
    public final TaskQueue queue;

    public TaskDispatcher(
            int numberWorker,
            @NonNull NetworkConfig networkConfig,
            @NonNull Logger logger) {
        queue = new TaskQueue(logger);
        workers = new ArrayList<>(numberWorker);
        // If numberWorker is 0, the list stays empty and enqueued tasks are stored but never run.
        for (int i = 0; i < numberWorker; i++) {
            workers.add(new TaskWorker(i, queue, networkConfig, logger));
        }
    }

    public final void enqueue(Task task) {
        TaskEntry entry = new TaskEntry(task, queue.logger);
        synchronized (queue.lock) {
            queue.tasks.add(entry);
        }
        // すべてのworkerにtaskが登録されたことを通知する。
        for (TaskWorker taskWorker : workers) {
            // Every worker is woken, but only one can remove a given entry under the lock. The
            // others find nothing due and reschedule or return.
            taskWorker.handler.post(new ScheduledRunRunnable(taskWorker));
        }
    }
}
