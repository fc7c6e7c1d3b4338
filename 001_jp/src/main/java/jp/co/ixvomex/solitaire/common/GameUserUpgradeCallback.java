/*
 * Routes the upgrade-data result: a failure runs onRegisterGame, while a success forwards the same
 * args, holding the "json" response, to onDownloadComplete. The GameUser argument is not kept.
 */
package jp.co.ixvomex.solitaire.common;

import java.util.HashMap;

import jp.co.ixvomex.solitaire.util.MyHelpers;

class GameUserUpgradeCallback implements MyHelpers.RunnableArgs {
    final Runnable onRegisterGame;
    final MyHelpers.RunnableArgs onDownloadComplete;

    GameUserUpgradeCallback(GameUser user, Runnable onRegisterGame, MyHelpers.RunnableArgs onDownloadComplete) {
        this.onRegisterGame=onRegisterGame;
        this.onDownloadComplete=onDownloadComplete;
    }
    @Override
    public void onResult(boolean success, HashMap args) {
        if (!success) {
            onRegisterGame.run();
            return;
        }
        onDownloadComplete.onResult(true,args);
    }
}
