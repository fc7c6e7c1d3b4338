/*
 * Redraws the high-score list for the activity's current game, reaching HiScoreActivity through
 * the owner's this$0 reference.
 */
package jp.co.ixvomex.solitaire.activities;

public final class HiScoreRefreshTask implements Runnable {
    public final HiScoreActivity$2 owner;

    public HiScoreRefreshTask(HiScoreActivity$2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        HiScoreActivity hiScoreActivity = this.owner.this$0;
        hiScoreActivity.showScores(hiScoreActivity.currentGame);
    }
}
