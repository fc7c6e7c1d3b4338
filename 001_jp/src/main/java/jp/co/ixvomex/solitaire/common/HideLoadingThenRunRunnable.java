/*
 * Hides the loading view of the current activity when present, then runs onDone on the same
 * thread; because it accesses views, it has to execute on the UI thread.
 */
package jp.co.ixvomex.solitaire.common;

import android.view.View;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public final class HideLoadingThenRunRunnable implements Runnable {
	public final Runnable onDone;

	public HideLoadingThenRunRunnable(Runnable onDone) {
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
