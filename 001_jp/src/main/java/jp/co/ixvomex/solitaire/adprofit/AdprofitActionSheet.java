/*
 * Shows a list-style action sheet as an overlay on the activity's decor view, with a container of
 * icon ads inside it. show() inflates the overlay, starts a fresh icon ad set, wires the list, a
 * background tap and the back key, and then adds the overlay. Each of the three exits runs one
 * teardown sequence before calling back. The iconAd field is the state shared between successive
 * show() calls and those exit handlers.
 */
package jp.co.ixvomex.solitaire.adprofit;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.ad.adprofit.AdprofitIconAd;
import jp.co.ixvomex.solitaire.ad.Ad;

public class AdprofitActionSheet {

    /**
     * Icon ad set of the most recent show(). It is replaced on each call and cleared only by an
     * exit of the sheet that created it.
     */
    AdprofitIconAd iconAd;

    public final void show(final Activity appHost, String title,
            String[] items, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener onCancelListener) {
        final ViewGroup decorView = (ViewGroup) appHost.getWindow()
                .getDecorView();
        final LayoutInflater mInflater = (LayoutInflater)appHost.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        
        // The layout and ids are resolved by name at run time, so the layout must exist under that
        // name and its root must be an ActionSheetBackgroundView, or the cast fails.
        @SuppressWarnings("deprecation")
        final ActionSheetBackgroundView view = (ActionSheetBackgroundView) mInflater.inflate(
        		appHost.getResources().getIdentifier("adprofit_action_sheet_icons", "layout", appHost.getPackageName()),
        		null);
        final ViewGroup iconAdParent = (ViewGroup)view.findViewById(appHost.getResources().getIdentifier("iconAdParent", "id", appHost.getPackageName()));
        
        // A previous sheet's icons are reset before its ad object is replaced. That sheet's
        // overlay, if still shown, is not removed here.
        if(iconAd != null) {
        	iconAd.resetIcons();
        }
        iconAd = new AdprofitIconAd(appHost, iconAdParent.getContext());
        // Captured so that each exit can tell whether the field still points to this sheet's ad.
        // If show() ran again meanwhile, closing this older sheet leaves the newer ad running.
        final AdprofitIconAd sheetIconAd = iconAd;
        Adprofit ad = Ad.createAdprofit(iconAd, false, null);
        iconAd.fillIconGroup(appHost, ad, iconAdParent);
        ad.start();
        iconAd.resumeIcons();
        
        // Only one view, tagged portraitView, is listed, so the loop below runs once.
        View[] portraitAndLandscapeViews = {
                view.findViewWithTag("portraitView")
        };
        
        // create views for portrait and landscape layouts
        for (final View v : portraitAndLandscapeViews) {
        	final Activity actedActivity = appHost;
            TextView titleView = (TextView) v.findViewById(actedActivity
                    .getResources().getIdentifier("title", "id",
                            actedActivity.getPackageName()));

            titleView.setText(title);

            ListView listView = (ListView) v.findViewById(actedActivity
                    .getResources().getIdentifier("list", "id",
                            actedActivity.getPackageName()));

            // A row's position equals its index in items, and that index is what the item-click
            // callback reports.
            List<String> list = Arrays.asList(items);

            final int listItemId = actedActivity.getResources()
                    .getIdentifier("adprofit_list_item", "layout",
                            actedActivity.getPackageName());
            AdprofitActionSheet$MyListArrayAdapter adapter = new AdprofitActionSheet$MyListArrayAdapter(appHost,
                    listItemId, list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View itemView, int position, long id) {
					
                    // Teardown order: detach the overlay, drop its handlers, detach the adapter
                    // before nulling listView, reset the icons only if they are still this
                    // sheet's, clear each icon view, request a collection, and only then notify
                    // the caller.
                    decorView.removeView(view);
                    view.setOnClickListener(null);
                    view.setOnKeyListener(null);
                    view.listView.setAdapter(null);
                    view.listView = null;
                    if(iconAd == sheetIconAd) {
                    	iconAd.resetIcons();
                    	iconAd = null;
                    }
                    final int imax = iconAdParent.getChildCount();
                    for(int i=0; i<imax; i++) {
                    	AdprofitIconAd.clearIconView(iconAdParent.getChildAt(i));
                    }
                    System.gc();
                    
					listener.onClick(null, position);
				}
            });
            
            // This must be set before any exit can run, since every teardown calls
            // setAdapter(null) on it.
            view.listView = listView;
            // The overlay is laid out for the decor view's current size. If the decor view has not
            // been laid out yet, both values are 0.
            view.updateLayout(decorView.getWidth(), decorView.getHeight());
        }
        
        // A tap anywhere on the overlay background counts as a cancel. onCancelListener may be
        // null.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                decorView.removeView(view);
                view.setOnClickListener(null);
                view.setOnKeyListener(null);
                view.listView.setAdapter(null);
                view.listView = null;
                if(iconAd == sheetIconAd) {
                	iconAd.resetIcons();
                	iconAd = null;
                }
                final int imax = iconAdParent.getChildCount();
                for(int i=0; i<imax; i++) {
                	AdprofitIconAd.clearIconView(iconAdParent.getChildAt(i));
                }
                System.gc();
                
                if(onCancelListener != null) {
                    onCancelListener.onCancel(null);
                }
            }
        });
        
        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	boolean result = false;
            	//  back keyの取得
            	if(keyCode == KeyEvent.KEYCODE_BACK) {
            		result = true;
            		 decorView.removeView(view);
                     view.setOnClickListener(null);
                     view.setOnKeyListener(null);
                     view.listView.setAdapter(null);
                     view.listView = null;
                     if(iconAd == sheetIconAd) {
                     	iconAd.resetIcons();
                     	iconAd = null;
                     }
                     final int imax = iconAdParent.getChildCount();
                     for(int i=0; i<imax; i++) {
                     	AdprofitIconAd.clearIconView(iconAdParent.getChildAt(i));
                     }
                     System.gc();
                     
                     if(onCancelListener != null) {
                         onCancelListener.onCancel(null);
                     }
            	}
                return result;
            }
        });
        
        // Added last, after every handler is set, so the overlay never appears without its exits
        // wired.
        decorView.addView(view);
    }
}
