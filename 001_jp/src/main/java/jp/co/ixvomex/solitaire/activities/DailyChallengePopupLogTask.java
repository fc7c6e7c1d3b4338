/*
 * Wraps the daily challenge popup sound as a stateless Runnable, so the single shared INSTANCE can
 * be posted any number of times.
 */
package jp.co.ixvomex.solitaire.activities;

import jp.co.ixvomex.solitaire.common.AppBean;

// デイリーチャレンジのポップアップ効果音を鳴らす
public final class DailyChallengePopupLogTask implements Runnable {
    public static final DailyChallengePopupLogTask INSTANCE = new DailyChallengePopupLogTask();

    private DailyChallengePopupLogTask() {
    }

    @Override
    public final void run() {
        AppBean.playSoundEffect("popup_dc");
    }
}
