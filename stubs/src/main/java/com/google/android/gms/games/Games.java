// Stand-in for Google Play Games services v1 (not served here): its API never connects and the
// achievements/leaderboards screens cannot be opened, so their intent tasks fail.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.NoServiceApi;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Api<Api.ApiOptions.NoOptions> API = NoServiceApi.create("Games.API");

    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }
}
