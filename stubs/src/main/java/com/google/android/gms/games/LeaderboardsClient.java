// Stand-in for Google Play Games' LeaderboardsClient (not served here): the leaderboard screens are not
// here, so the intent tasks fail.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return notAvailable();
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return notAvailable();
    }

    private static Task<Intent> notAvailable() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Play Games is not available")));
    }
}
