/*
 * Holds the result of one scan of the shared task queue.
 */
package com.elvovia.ad.task;

import androidx.annotation.Nullable;

public final class PollResult {
    // 実行すべきTaskがある場合、その処理対象を保持する。
    // 実行すべきTaskがない場合、次に実行すべきタスクの実行予定時刻を保持する。
    @Nullable
    public final TaskEntry entry;
    /**
     * An absolute time in epoch milliseconds, not a duration; it is 0 when entry is set.
     */
    public final long waitTime;

    public PollResult(@Nullable TaskEntry entry, long waitTime) {
        this.entry = entry;
        this.waitTime = waitTime;
    }
}
