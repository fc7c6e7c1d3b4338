/*
 * Holds one queued task together with its retry schedule.
 */
package com.elvovia.ad.task;

import androidx.annotation.NonNull;

import com.elvovia.ad.Logger;

// TaskQueueの要素となるクラス。
// 再試行のためnextRunTimeでUTCミリ秒を、retryCountで再試行回数を保持する
public final class TaskEntry {
    @NonNull
    public final Task task;

    @NonNull
    public final Logger logger;

    // 次回実行予定時刻のUTCミリ秒
    // 再試行するごとに 1分, 2分, 4分 ... と間隔を空ける
    public long nextRunTime;
    /**
     * Counts the reschedules done so far, from 0 up to 3.
     */
    public int retryCount;

    public TaskEntry(@NonNull Task task, @NonNull Logger logger) {
        this.task = task;
        this.logger = logger;
        // Zero makes a new entry due at once, since any current time is at least zero.
        this.nextRunTime = 0;
        this.retryCount = 0;
    }
}
