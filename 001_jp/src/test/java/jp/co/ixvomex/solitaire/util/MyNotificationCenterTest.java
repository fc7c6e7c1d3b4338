/*
 * Checks that MyNotificationCenter calls an observer's method, found by reflection, only for the
 * name it registered under, and stops calling it after removeObserver.
 */
package jp.co.ixvomex.solitaire.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyNotificationCenterTest {

    public static class BgmObserver {
        int calls;

        /**
         * This method must stay public, because Class.getMethod finds only public methods.
         */
        public void onCancelStopBgm(Object o) {
            calls++;
        }
    }

    @Test
    public void cancelStopBgmReachesObserverUntilItIsRemoved() throws Exception {
        MyNotificationCenter center = MyNotificationCenter.getInstance();
        BgmObserver observer = new BgmObserver();
        center.addObserver(observer, BgmObserver.class.getMethod("onCancelStopBgm", Object.class), "cancelStopBgm");

        // A post under another name must not reach the observer, so calls stays at 1 after both
        // posts.
        center.postNotification("singleTapBack", null);
        center.postNotification("cancelStopBgm", null);
        assertEquals(1, observer.calls);

        center.removeObserver(observer);
        center.postNotification("cancelStopBgm", null);
        assertEquals(1, observer.calls);
    }
}
