/*
 * Unordered list of entries shared by all workers. Each worker scans it linearly for the best due
 * entry, so insertion order only breaks ties between equal priorities.
 */
package com.elvovia.ad.task;

import androidx.annotation.NonNull;

import com.elvovia.ad.Logger;

import java.util.ArrayList;

// TaskEntryを保持するクラス。複数スレッドから触られるため、tasksへのアクセスはlockで同期する。
public final class TaskQueue {
    @NonNull
    public final Object lock;
    @NonNull
    public final Logger logger;
    @NonNull
    public final ArrayList<TaskEntry> tasks;

    public TaskQueue(@NonNull Logger logger) {
        lock = new Object();
        this.logger = logger;
        tasks = new ArrayList<>();
    }
}
