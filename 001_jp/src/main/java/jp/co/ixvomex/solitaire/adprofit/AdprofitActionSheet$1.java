/*
 * Item-click handler for the action sheet overlay. On a tap it tears the overlay down, releasing
 * the list adapter and icon ads, and only then reports the tapped position to the caller's
 * listener.
 */
package jp.co.ixvomex.solitaire.adprofit;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import jp.co.ixvomex.ad.adprofit.AdprofitIconAd;

class AdprofitActionSheet$1 implements AdapterView.OnItemClickListener {
	AdprofitActionSheet sheet;
	private ViewGroup decorView;
	private ActionSheetBackgroundView view;
	private ViewGroup iconAdParent;
	private DialogInterface.OnClickListener listener;

	AdprofitActionSheet$1(AdprofitActionSheet sheet, ViewGroup decorView, ActionSheetBackgroundView view, ViewGroup iconAdParent, DialogInterface.OnClickListener listener) {
		super();
		this.sheet = sheet;
		this.decorView = decorView;
		this.view = view;
		this.iconAdParent = iconAdParent;
		this.listener = listener;
	}

		@Override
		public void onItemClick(AdapterView parent, View itemView, int position, long id) {
			
			// The overlay is detached first, then its click and key listeners are cleared so the
			// background-tap and back-key handlers cannot fire once it is gone.
			decorView.removeView(view);
            view.setOnClickListener(null);
            view.setOnKeyListener(null);
            // The adapter must be detached before listView is nulled, because that field is the
            // only route used here to reach it.
            view.listView.setAdapter(null);
            view.listView = null;
            // Whatever icon ad the sheet holds is reset, and the field is cleared so a later
            // show() has none to reset.
            if(sheet.iconAd != null) {
            	sheet.iconAd.resetIcons();
            	sheet.iconAd = null;
            }
            final int imax = iconAdParent.getChildCount();
            for(int i=0; i<imax; i++) {
            	AdprofitIconAd.clearIconView(iconAdParent.getChildAt(i));
            }
            System.gc();
            
			// The dialog argument is null because no DialogInterface exists. The position is the
			// index into the items array.
			listener.onClick(null, position);
		}
}
