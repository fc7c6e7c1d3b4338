/*
 * Hands a finished start-game request to the play launcher: it reads gameId from the request's
 * response map and passes that id, the whole map and the selecting activity to launchPlayWithDeal.
 */
package jp.co.ixvomex.solitaire.activities;

import java.util.HashMap;

public final class StartPlayGameTask implements Runnable {
    public final SelectGameActivity.StartGameRequest owner;
    public final SelectGameActivity activity;

    public StartPlayGameTask(SelectGameActivity.StartGameRequest owner, SelectGameActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SelectGameActivity.StartGameRequest owner = this.owner;
        SelectGameActivity parentActivity = this.activity;

        HashMap hashMap = owner.response;

        String gameId = (String) hashMap.get("gameId");

        SelectGameActivity.launchPlayWithDeal(parentActivity, gameId, hashMap);
    }
}
