/*
 * Background-tap handler for the action sheet overlay. It runs the same teardown as the item-click
 * handler (remove the overlay, drop its listeners and adapter, reset icon ads, clear the icon
 * views) but notifies no caller.
 */
package jp.co.ixvomex.solitaire.adprofit;

import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvomex.ad.adprofit.AdprofitIconAd;

class AdprofitActionSheet$2 implements View.OnClickListener {
	AdprofitActionSheet sheet;
	private ViewGroup decorView;
	private ActionSheetBackgroundView view;
	private ViewGroup iconAdParent;

	AdprofitActionSheet$2(AdprofitActionSheet sheet, ViewGroup decorView, ActionSheetBackgroundView view, ViewGroup iconAdParent) {
		super();
		this.sheet = sheet;
		this.decorView = decorView;
		this.view = view;
		this.iconAdParent = iconAdParent;
	}

			@Override
			public void onClick(View clicked) {
               decorView.removeView(view);
               view.setOnClickListener(null);
               view.setOnKeyListener(null);
               view.listView.setAdapter(null);
               view.listView = null;
               if(sheet.iconAd != null) {
               	sheet.iconAd.resetIcons();
               	sheet.iconAd = null;
               }
               // The child count is read once before the loop. With no children the loop does
               // nothing.
               final int imax = iconAdParent.getChildCount();
               for(int i=0; i<imax; i++) {
               	AdprofitIconAd.clearIconView(iconAdParent.getChildAt(i));
               }
               // System.gc() only requests a collection, and nothing here depends on it running.
               System.gc();
            }
        }
