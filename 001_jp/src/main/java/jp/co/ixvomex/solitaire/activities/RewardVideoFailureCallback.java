/*
 * Failure callback given to RewardVideoManager.load by LeakActivity: it takes and clears the
 * stashed reward callbacks, then calls show with false, ignoring both arguments.
 */
package jp.co.ixvomex.solitaire.activities;

import jp.co.ixvomex.solitaire.ad.RewardVideoManager;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class RewardVideoFailureCallback implements MyHelpers.RunnableArgs2 {
	final LeakActivity activity;

	RewardVideoFailureCallback(LeakActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run(Object x, Object y) {
		RewardVideoManager.Callbacks callbacks = activity.rewardCallbacks;
		activity.rewardCallbacks = null;
		RewardVideoManager.getInstance().show(false, callbacks.onSuccess, callbacks.onFailure);
	}
}
