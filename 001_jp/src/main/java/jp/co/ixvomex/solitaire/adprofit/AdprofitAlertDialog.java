/*
 * Modal dialog that embeds a caller-supplied ad view between a positive and a negative button,
 * under a title image cached in app storage. show() builds one and makes it the static current
 * instance, which dismissCurrent() can cancel from anywhere. The positive button dismisses through
 * AdprofitAlertDialog$1, while the negative button and dismissCurrent() cancel, which runs
 * AdprofitAlertDialog$3. Both paths clear current and release the view. The title image is fetched
 * again when it is missing, fails to decode or is over a day old.
 */
package jp.co.ixvomex.solitaire.adprofit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public class AdprofitAlertDialog extends Dialog {

	/**
	 * Cache lifetime of 60*60*24 = 86,400 seconds (one day), compared in milliseconds below.
	 */
	private long maxCacheAgeSeconds = 60 * 60 * 24;
	
    @SuppressLint("NewApi")
    private AdprofitAlertDialog(final Context context, final View view,
            final String buttonPositive, final String buttonNegative,
            final Runnable actionPositive, final Runnable actionNegative) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Display disp = getWindow().getWindowManager().getDefaultDisplay();
        // A width-to-height ratio below 1.4 counts as tablet: 1024x768 gives 1.33 (tablet),
        // 1280x800 gives 1.6 (not). In portrait the ratio is under 1, so it always counts as
        // tablet.
        boolean tabletLayout = ((float) disp.getWidth() / disp.getHeight()) < 1.4f;
        int layoutId;
        
        final int orientation = context.getResources().getConfiguration().orientation;
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == orientation;
        // Only a wide landscape screen gets the above_ice_cream layout. Portrait screens, and
        // landscape screens with a ratio under 1.4, get below_honeycomb.
        if (isLandscape && !tabletLayout) {
            layoutId = R.layout.adprofit_alert_above_ice_cream;
        } else {
            layoutId = R.layout.adprofit_alert_below_honeycomb;
        }
        
        setContentView(layoutId);

        // Each new dialog overwrites the static reference, so an earlier dialog still on screen
        // can no longer be reached by dismissCurrent().
        current = this;
        
        boolean needDownload = true;
    	{
        	// The file name depends on the locale. A default of ja_JP gives alert_title_ja.png,
        	// and anything else, even ja without a country, gives alert_title_en.png.
        	String path = 
        			(context.getFilesDir().getAbsolutePath()) + "/" + 
        			String.format("alert_title_%s.png", 
        					Locale.JAPAN.toString().equals(Locale.getDefault().toString()) ? 
        							"ja" : "en");
        	// needDownload stays true when the file is missing or fails to decode. A decoded image
        	// is shown at once and fetched again only when it is stale.
        	if(MyHelpers.fileExists(path)) {
        		Bitmap bitmap = MyHelpers.loadBitmap(path);
        		if(bitmap != null) {
        			ImageView iv = (ImageView)findViewById(R.id.titleImageView);
        			iv.setImageBitmap(bitmap);

        			boolean dwlFlag = false;
        			// Example: a file written 25 hours ago is 90,000,000 ms old, which is above
        			// 86,400,000, so it is shown now and downloaded again.
        			long ageFromDownload = System.currentTimeMillis() - new File(path).lastModified();
        			if(ageFromDownload > (maxCacheAgeSeconds * 1000L)) {
        				dwlFlag = true;
        			}
        			
        			needDownload = dwlFlag;
        		}
        	}
    	}

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View.OnClickListener positiveClickListener = new AdprofitAlertDialog$1(this, actionNegative, actionPositive, view);

        final View.OnClickListener negativeClickListener = new AdprofitAlertDialog$2(this);

        Button buttonView = null;
        Button cancelView = null;
        Button found;

        // Each layout holds only some of these four buttons. The null checks let one path serve
        // both layouts, and the last match of each kind is kept.
        found = (Button) findViewById(R.id.adprofit_alert_dialog_ics_button1);
        if (null != found) {
            found.setText(buttonPositive);
            found.setOnClickListener(positiveClickListener);
            buttonView = found;
        }
        
        found = (Button) findViewById(R.id.adprofit_alert_dialog_hc_button);
        if (null != found) {
            found.setText(buttonPositive);
            found.setOnClickListener(positiveClickListener);
            buttonView = found;
        }

        found = (Button) findViewById(R.id.adprofit_alert_dialog_ice_cream_cancel);
        if (null != found) {
            found.setText(buttonNegative);
            found.setOnClickListener(negativeClickListener);
            cancelView = found;
        }

        found = (Button) findViewById(R.id.adprofit_alert_dialog_ice_cream_button2);
        if (null != found) {
            found.setText(buttonNegative);
            found.setOnClickListener(negativeClickListener);
            cancelView = found;
        }

        // Before Ice Cream Sandwich, when both buttons exist, their texts, colours, listeners and
        // backgrounds are swapped, which moves the positive action to the other button position.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (null != buttonView && null != cancelView) {
                buttonView.setText(buttonNegative);
                cancelView.setText(buttonPositive);

                buttonView.setTextColor(Color.rgb(0x44, 0x44, 0x44));
                cancelView.setTextColor(Color.rgb(0xC7, 0x00, 0x5A));

                buttonView.setOnClickListener(negativeClickListener);
                cancelView.setOnClickListener(positiveClickListener);

                buttonView.setBackgroundResource(R.drawable.adprofit_alert_dialog_button_cancel_selector);
                cancelView.setBackgroundResource(R.drawable.adprofit_alert_dialog_button_selector);
            }
        }

        // The ad view is added only if the layout has a zoneView, but it is released on close
        // either way.
        ViewGroup zoneView = (ViewGroup) findViewById(R.id.zoneView);
        if (null != zoneView) {
            zoneView.addView(view);
        }
        
        setOnCancelListener(new AdprofitAlertDialog$3(this, actionNegative, view));
    	
    	final String urlHeader = "http://assets.example/alertad_flame/ps/%s/title.png";
        String path = 
        		(context.getFilesDir().getAbsolutePath()) + "/" + 
        		String.format("alert_title_%s.png", 
        				Locale.JAPAN.toString().equals(Locale.getDefault().toString()) ? 
        						"ja" : "en");
        // The URL uses the same ja/en choice as the file name, so each locale keeps its own cached
        // image.
        String url = String.format(urlHeader, 
				Locale.JAPAN.toString().equals(Locale.getDefault().toString()) ? 
						"ja" : "en");
        
        if(needDownload) {
        AWapiRequestDownloader awr2 = new AWapiRequestDownloader();
        awr2.download(url, new HashMap<>(), path, new AdprofitAlertDialog$4(this));
        }
        
    }

    /**
     * The most recently built dialog. Both close handlers and dismissCurrent() clear it.
     */
    static AdprofitAlertDialog current;

    public static void show(final Activity parent, final View view,
            final String buttonPositive, final String buttonNegative,
            final Runnable actionPositive, final Runnable actionNegative) {
        new AdprofitAlertDialog(parent, view, buttonPositive, buttonNegative,
                actionPositive, actionNegative).show();
    }

    /**
     * current is checked both outside and inside the class lock. cancel() runs the cancel
     * listener, which nulls current before the line below does.
     */
    public static void dismissCurrent() {
        if (null != current) {
            synchronized (AdprofitAlertDialog.class) {
                if (null != current) {
                    current.cancel();
                    current = null;
                }
            }
        }
    }
}
