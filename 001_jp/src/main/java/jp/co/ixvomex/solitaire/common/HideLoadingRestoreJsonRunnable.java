/*
 * UI-thread step that hides the loading view if present and then hands the restored JSON to
 * migrateLegacySkins on the owner's user, passing the stored runnable as its failure callback.
 */
package jp.co.ixvomex.solitaire.common;

import android.view.View;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.util.MyHelpers;

import org.json.JSONObject;

public final class HideLoadingRestoreJsonRunnable implements Runnable {
	public final GameUserDownloadCallback owner;
	public final JSONObject json;
	public final Runnable onDone;

	public HideLoadingRestoreJsonRunnable(GameUserDownloadCallback owner, JSONObject json, Runnable onDone) {
		this.owner = owner;
		this.json = json;
		this.onDone = onDone;
	}

	@Override
	public final void run() {
		final GameUserDownloadCallback owner = this.owner;
		final JSONObject json = this.json;
		final Runnable onFail = this.onDone;

		// Touches views, so it must run on the UI thread; a missing loadingView is skipped.
		View loadingView = MyHelpers.currentActivity.findViewById(R.id.loadingView);
		if (loadingView != null) loadingView.setVisibility(View.GONE);
		owner.user.migrateLegacySkins(json, onFail);
	}
}
