package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The tab bar of the older option screens: a row of buttons of which the current screen's one is
 * shown selected.
 */
public class TabbarHelper {
	public static void setupTabbar(Activity activity, int tabId) {
		selectTab(activity, tabId);
	}

	public static void selectTab(Activity activity, int tabId) {
		View tab = activity.findViewById(tabId);
		if (tab == null) return;
		if (tab.getParent() instanceof ViewGroup) {
			ViewGroup bar = (ViewGroup) tab.getParent();
			for (int i = 0; i < bar.getChildCount(); i++) {
				bar.getChildAt(i).setSelected(false);
			}
		}
		tab.setSelected(true);
	}
}
