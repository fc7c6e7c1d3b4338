/*
 * Base of every queued unit of work. type feeds the priority choice in TaskWorker. When instance
 * is set, its pending flag is cleared once the task ends for good.
 */
package com.elvovia.ad.task;

import androidx.annotation.Nullable;

import com.elvovia.ad.PendingState;

public abstract class Task {
    public final int type;
    @Nullable
    public final PendingState instance;

    public Task(int type) {
        this.type = type;
        // With no PendingState, the worker does no pending-flag bookkeeping for this task.
        this.instance = null;
    }

    public Task(int type, @Nullable PendingState instance) {
        this.type = type;
        this.instance = instance;
    }

    // Taskを実行し、その結果を返す。実行に失敗し再実行が必要な場合は、falseを返す。そうでない場合はtrueを返す。
    public abstract boolean execute() throws Exception;
}
