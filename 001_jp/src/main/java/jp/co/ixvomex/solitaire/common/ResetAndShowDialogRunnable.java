/*
 * Runs on the UI thread. It clears the AWapi session id and token and the user's pending queue,
 * hides the loading view, and shows the msg_download_failed alert with two handlers: an error
 * dialog for the owner and activity, and a retry dialog that is given onDone.
 */
package jp.co.ixvomex.solitaire.common;

import android.app.Activity;
import android.view.View;

import jp.co.ixvomex.awapi.AWapiConfig;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public final class ResetAndShowDialogRunnable implements Runnable {
	public final GameUser owner;
	public final Runnable onDone;

	public ResetAndShowDialogRunnable(GameUser owner, Runnable onDone) {
		this.owner = owner;
		this.onDone = onDone;
	}

	@Override
	public final void run() {
		GameUser owner = this.owner;
		final Runnable onDone = this.onDone;

		AWapiConfig.sessionId = null;
		AWapiConfig.sessionToken = null;
		owner.pendingParams = null;

		View loadingView = MyHelpers.currentActivity.findViewById(R.id.loadingView);
		if (loadingView != null) loadingView.setVisibility(View.GONE);

		Activity activity = MyHelpers.currentActivity;

		MyHelpers.showAlert(null, activity.getString(R.string.msg_download_failed), new GameUserErrorDialog(owner, activity), new GameUserRetryDialog(owner, onDone));
	}
}
