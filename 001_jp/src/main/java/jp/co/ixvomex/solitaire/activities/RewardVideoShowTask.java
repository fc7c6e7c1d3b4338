/*
 * Success task given to RewardVideoManager.load by LeakActivity: it takes and clears the stashed
 * reward callbacks, then calls show with true.
 */
package jp.co.ixvomex.solitaire.activities;

import jp.co.ixvomex.solitaire.ad.RewardVideoManager;

class RewardVideoShowTask implements java.lang.Runnable {
	final LeakActivity activity;

	RewardVideoShowTask(LeakActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		RewardVideoManager.Callbacks callbacks = activity.rewardCallbacks;
		activity.rewardCallbacks = null;
		RewardVideoManager.getInstance().show(true, callbacks.onSuccess, callbacks.onFailure);
	}
}
