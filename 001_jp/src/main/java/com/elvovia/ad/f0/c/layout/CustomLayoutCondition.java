/*
 * Describes when a layout object applies: an optional time range plus sound and playback condition
 * codes. The constructor maps a code of 0 to 1, so the stored codes are never 0. toString prints 1
 * as ALWAYS, 2 and 3 as the restricted states, and any other code as "null".
 */
package com.elvovia.ad.f0.c.layout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CustomLayoutCondition {
    public CustomLayoutCondition(@Nullable TimeRange timeRange,
                                 @Nullable int soundCondition,
                                 @Nullable int playbackCondition) {
        this.timeRange = timeRange;
        // 0 counts as unset. For example, new CustomLayoutCondition(null, 0, 2) stores
        // soundCondition 1 and playbackCondition 2.
        if (soundCondition != 0) {
            this.soundCondition = soundCondition;
        } else {
            this.soundCondition = 1;
        }
        if (playbackCondition != 0) {
            this.playbackCondition = playbackCondition;
        } else {
            this.playbackCondition = 1;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CustomLayoutCondition{")
                .append("timeRange=")
                .append(timeRange)
                .append(", soundCondition=");
        switch (soundCondition) {
            case 1:
                sb.append("ALWAYS");
                break;
            case 2:
                sb.append("ONLY_WHEN_ENABLED");
                break;
            case 3:
                sb.append("ONLY_WHEN_DISABLED");
                break;
            default:
                sb.append("null");
        }
        sb.append(", playbackCondition=");
        switch (playbackCondition) {
            case 1:
                sb.append("ALWAYS");
                break;
            case 2:
                sb.append("ONLY_WHEN_PLAYING");
                break;
            case 3:
                sb.append("ONLY_WHEN_PAUSED");
                break;
            default:
                sb.append("null");
        }
        sb.append('}');
        return sb.toString();
    }

    public final @Nullable TimeRange timeRange;
    // 以下は設定されていない場合はデフォルトを返す
    public final @NonNull int soundCondition;
    public final @NonNull int playbackCondition;
}
