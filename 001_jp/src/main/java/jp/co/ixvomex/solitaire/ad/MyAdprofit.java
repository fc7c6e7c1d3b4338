/*
 * Delays releasing the wrapped Adprofit after a pause, so a quick pause and resume keeps its ads.
 * onPause posts a task on the shared handler that runs 3000 ms later; if resume has not been
 * called since, the task releases the ads and sets pausedByTimeout. resume either cancels that
 * task and re-shows each MyImobileView child of the layout, or, after such a release, passes the
 * layout to handleTapAll.
 */
package jp.co.ixvomex.solitaire.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public class MyAdprofit {

    private boolean resumed;
    private boolean pausedByTimeout;
    private Runnable pendingPauseTask;

    public MyAdprofit(Adprofit adprofit) {
        this.adprofit = adprofit;
    }

    public Adprofit adprofit;

    public interface MyAdprofitView {
        ViewGroup getAdContainer();
        void setAdContainer(ViewGroup value);
    }

    public void resume(Activity activity, ViewGroup layout) {
        // After a timed-out release the existing children are not re-shown; handleTapAll gets the
        // whole layout instead.
        if (pausedByTimeout) {
            pausedByTimeout = false;
            resumed = true;
            adprofit.handleTapAll(activity, layout);
            return;
        }

        resumed = true;

        MyHelpers.handler.removeCallbacks(pendingPauseTask);
        pendingPauseTask = null;

        // Only direct children of the layout are checked, not nested views.
        for (int i=  0; i < layout.getChildCount(); ++i) {
            View child =  layout.getChildAt(i);
            if (child instanceof Adprofit.MyImobileView) {
                Adprofit.MyImobileView myImobileView = (Adprofit.MyImobileView)child;
                myImobileView.show(activity);
            }
        }
    }

    public void onPause() {
        Log.i("MyAdprofit", "MyAdprofit onPause");
        resumed = false;

        // A second onPause replaces pendingPauseTask, so resume can cancel only the newest task;
        // an earlier task still checks resumed when it runs.
        pendingPauseTask = new Runnable() {
            @Override
            public void run() {
                pendingPauseTask = null;
                if (!resumed) {
                    Log.i("MyAdprofit", "MyAdprofit pause");
                    pausedByTimeout = true;
                    adprofit.release();
                }
            }
        };
        MyHelpers.handler.postDelayed(pendingPauseTask, 3000);
    }
}
