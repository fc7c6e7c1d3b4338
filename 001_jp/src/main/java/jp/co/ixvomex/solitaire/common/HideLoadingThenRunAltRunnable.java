/*
 * Runnable that hides the current activity's loading view, if it has one, and then runs onDone;
 * because it touches views, it must be posted to the UI thread.
 */
package jp.co.ixvomex.solitaire.common;

import android.view.View;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public final class HideLoadingThenRunAltRunnable implements Runnable {
	public final Runnable onDone;

	public HideLoadingThenRunAltRunnable(Runnable onDone) {
		this.onDone = onDone;
	}

	@Override
	public final void run() {
		final Runnable onDone = this.onDone;
		View loadingView = MyHelpers.currentActivity.findViewById(R.id.loadingView);
		if (loadingView != null) loadingView.setVisibility(View.GONE);
		onDone.run();
	}
}
