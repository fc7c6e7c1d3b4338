/*
 * processQueue repeatedly takes the due entry with the smallest h_2.j(type), runs it outside the
 * queue lock, and requeues retryable failures with a doubled delay. When nothing is due, it posts
 * one TimedRunRunnable for the earliest nextRunTime. The worker's nextRunTime records that
 * wake-up, so repeated calls do not stack timers. An empty queue stops processing with no timer,
 * and the next enqueue restarts it.
 */
package com.elvovia.ad.task;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.Logger;
import com.elvovia.ad.PendingState;
import com.elvovia.ad.session.util.NetworkConfig;

// タスクの実行を行うワーカークラス。
// コンストラクタ呼び出し時に自身の名前を持ったHandlerThreadを生成し、そのスレッド上でTaskQueueからタスクを取り出して実行する。
// 実行時、リトライ時にTaskEntry#nextRunTime, TaskEntry#retryCount以外のフィールドは変更しない。
public final class TaskWorker {
    @NonNull
    public final HandlerThread thread;
    @NonNull
    public final TaskQueue queue;
    @NonNull
    public final NetworkConfig config;
    @NonNull
    public final Logger logger;
    @NonNull
    public Handler handler;
    /**
     * Absolute time of the timed wake-up already posted, or null when none is pending.
     */
    @Nullable
    public Long nextRunTime;

    public TaskWorker(int id, @NonNull TaskQueue queue, @NonNull NetworkConfig config, @NonNull Logger logger) {
        String taskWorkerName = TaskWorker.class.getName() + ":" + id;
        this.queue = queue;
        this.config = config;
        this.logger = logger;
        thread = new HandlerThread(taskWorkerName);
        // The thread must be started before getLooper, which returns a looper only for a running
        // thread.
        thread.start();
        handler = new Handler(thread.getLooper());
        nextRunTime = null;
    }

    public static void processQueue(TaskWorker worker, boolean clearScheduledRunTime) {
        if (clearScheduledRunTime) {
            // Called from a fired timed wake-up, this forgets that timer so a new one can be
            // posted for any time.
            worker.nextRunTime = null;
        }
        long now;
        PollResult pollResult;
        while(true) {
            now = System.currentTimeMillis();
            TaskQueue queue = worker.queue;
            // Selection and removal happen under one lock hold, so two workers never take the same
            // entry.
            synchronized (queue.lock) {
                if (queue.tasks.isEmpty()) {
                    pollResult = null;
                } else {
                    // 実行時刻を過ぎたもののうち、最も優先度が高いものを選ぶ
                    TaskEntry bestEntry = null;
                    for (TaskEntry entry : queue.tasks) {
                        if (entry.nextRunTime <= now) {
                            // On a tie, the entry found first stays, since only a strictly smaller
                            // value replaces the current best.
                            if (bestEntry == null ||
                                    com.firebase.ui.auth.h_2.j(entry.task.type) < com.firebase.ui.auth.h_2.j(bestEntry.task.type)) {
                                bestEntry = entry;
                            }
                        }
                    }
                    if (bestEntry != null) {
                        queue.tasks.remove(bestEntry);
                    }
                    if (bestEntry != null) {
                        pollResult = new PollResult(bestEntry, 0L);
                    } else {
                        // 実行可能なものがなければ、最も早い実行予定時刻を返す
                        long soonest = queue.tasks.get(0).nextRunTime;
                        for (TaskEntry entry : queue.tasks) {
                            soonest = Math.min(soonest, entry.nextRunTime);
                        }
                        pollResult = new PollResult(null, soonest);
                    }
                }
            }

            if (pollResult == null) {
                // キューが空のためリターン
                return;
            }

            TaskEntry entry = pollResult.entry;
            if (entry == null) {
                // Entries remain but none is due, so the loop ends and a timed wake-up is
                // arranged.
                break;
            }

            // 1: 成功, 2: 再試行, 3: 失敗
            int taskExecuteResult = 3;
            try {
                // execute runs without the queue lock held, so other workers keep polling while a
                // task waits on the network.
                if (entry.task.execute()) {
                    PendingState state = entry.task.instance;
                    if (state != null) {
                        synchronized (state.lock) {
                            state.pending = false;
                        }
                    }
                    taskExecuteResult = 1;
                }
                else {
                    // retryCountが3未満の場合は再試行し、そうでない場合は最終的な失敗として処理を終了する
                    if (entry.retryCount < 3) {
                        taskExecuteResult = 2;
                    }
                    else {
                        PendingState state = entry.task.instance;
                        if (state != null) {
                            synchronized (state.lock) {
                                state.pending = false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A thrown exception is final: it is reported, the pending flag is cleared and the
                // entry is not requeued.
                ErrorReporter.report(e);
                PendingState state = entry.task.instance;
                if (state != null) {
                    synchronized (state.lock) {
                        state.pending = false;
                    }
                }
            }

            // rescheduleの必要があるものは再登録
            if (taskExecuteResult == 2) {
                 // 1分, 2分, 4分 ...
                 long nextRunInterval = 60_000L << entry.retryCount;
                 entry.nextRunTime = now + nextRunInterval;
                 entry.retryCount += 1;
                 TaskQueue requeue = worker.queue;
                 synchronized (requeue.lock) {
                     requeue.tasks.add(entry);
                 }
            }

        }

        // 次の実行予定
        long next = pollResult.waitTime;
        // A wake-up already posted at or before next will fire and poll again, so no further timer
        // is needed.
        if (worker.nextRunTime != null && next >= worker.nextRunTime) {
            return;
        }
        worker.nextRunTime = next;
        // No entry was due at the last poll, so next lies after that poll's now, and the delay is
        // measured from it.
        long waitDuration = Math.max(worker.nextRunTime - now, 0);
        worker.handler.postDelayed(new TimedRunRunnable(worker), waitDuration);
    }
}
