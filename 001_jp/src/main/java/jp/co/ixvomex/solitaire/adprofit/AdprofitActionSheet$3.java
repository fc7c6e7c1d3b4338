/*
 * Key handler for the action sheet overlay. A back-key event tears the overlay down exactly as a
 * background tap does and is reported as handled, while every other key is left to normal
 * handling.
 */
package jp.co.ixvomex.solitaire.adprofit;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvomex.ad.adprofit.AdprofitIconAd;

class AdprofitActionSheet$3 implements View.OnKeyListener {
	AdprofitActionSheet sheet;
	private ViewGroup decorView;
	private ActionSheetBackgroundView view;
	private ViewGroup iconAdParent;

	AdprofitActionSheet$3(AdprofitActionSheet sheet, ViewGroup decorView, ActionSheetBackgroundView view, ViewGroup iconAdParent) {
		super();
		this.sheet = sheet;
		this.decorView = decorView;
		this.view = view;
		this.iconAdParent = iconAdParent;
	}

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
           	// Stays false for every key but back, so other keys are not consumed.
           	boolean result = false;
           	//  back keyの取得
           	if(keyCode == KeyEvent.KEYCODE_BACK) {
           		result = true;
           		 decorView.removeView(view);
                    view.setOnClickListener(null);
                    // This listener removes itself during the first back event, so later events of
                    // the same press, such as key-up, no longer reach it.
                    view.setOnKeyListener(null);
                    view.listView.setAdapter(null);
                    view.listView = null;
                    if(sheet.iconAd != null) {
                    	sheet.iconAd.resetIcons();
                    	sheet.iconAd = null;
                    }
                    final int imax = iconAdParent.getChildCount();
                    for(int i=0; i<imax; i++) {
                    	AdprofitIconAd.clearIconView(iconAdParent.getChildAt(i));
                    }
                    System.gc();
           	}
               return result;
           }
       }
