/*
 * Shows a full-screen ad screen. It has footer text at the bottom right, an ad content view that
 * fills the screen, a centred indeterminate progress bar with a Cancel button below it, and an
 * image view in the top-left corner. The ad comes from the saved state first, then from the intent
 * extras. If the ad gives an image URL, the shared image loader is asked for a drawable. A
 * drawable that comes back at once replaces the progress bar and the Cancel button. An impression
 * is sent only when the activity is first created, not when it is recreated.
 */
package jp.Zalteren.Android;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;

public class ZalterenAdActivity extends Activity {
	private RelativeLayout layout;
	AdContentView adView;
	ImageView adImage;
	ZalterenAd adInfo;
	ProgressBar progressBar;
	private Button cancelButton;

	/**
	 * Accepts either an ZalterenAd or a HashMap stored under this key and rebuilds the ad from the
	 * map. Any other type, or no value under the key, gives null.
	 */
	private static ZalterenAd restoreAd(Bundle b) {
		Serializable data = b.getSerializable("jp.Zalteren.Android.ZalterenAd");
		if (data != null) {
            if (data instanceof ZalterenAd) {
                return (ZalterenAd) data;
            } else if (data instanceof HashMap<?, ?>) {
                HashMap<String, String> hash = (HashMap<String, String>) data;
                return new ZalterenAd(hash);
            }
        }
		return null;
	}

	/**
	 * The work is posted with a 1 ms delay on a Handler for the current thread's looper, so it
	 * runs in a later message instead of inline. Nothing is posted while the ad view has no
	 * drawable.
	 */
	final void showAdImage() {
		if (adView.getAdDrawable() != null) {
			new Handler().postDelayed(new ShowAdImageRunnable(this), 1);
		}
	}

	/**
	 * A null drawable changes nothing, so the progress bar and the Cancel button stay visible. A
	 * non-null drawable is set on the ad view, the image step is scheduled, and both controls are
	 * hidden.
	 */
	private void applyAdDrawable(Drawable d) {
		if (d != null) {
			adView.setAdDrawable(d);
			showAdImage();
			progressBar.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
		}
	}

	// Moves the image to the top left corner of the ad content and shows it.
	void layoutAdImage() {
		if (adImage != null) {
			Rect bounds = adView.getImageBounds();
			String boundsText = "imageBounds=" + bounds;
			// The margins move only for non-null bounds with a positive size, so bounds
			// (20,30)-(120,80) give left 20 and top 30. Empty bounds keep the top-left alignment
			// from the params, and the image is still made visible below.
			if (bounds != null && bounds.width() > 0 && bounds.height() > 0) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
				String marginsText = "setting margins to left=" + bounds.left + " top=" + bounds.top;
				lp.setMargins(bounds.left, bounds.top, 0, 0);
				adImage.setLayoutParams(lp);
				adImage.requestLayout();
			}
			adImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layout = new RelativeLayout(this);
		layout.setBackgroundColor(0xff3F5567);
		setContentView(layout);
		// The density turns dp into pixels for the footer margins. At density 2 these are 8 px
		// right and 2 px bottom; at 1.5 the cast truncates them to 6 and 1.
		float density = DisplayUtils.displayDensity(this);

		{
			TextView tv = new TextView(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);

			lp.setMargins(0, 0, (int) (4 * density), (int) (1 * density));

			tv.setText(AdController.footerText());
			tv.setTextSize(12);
			tv.setShadowLayer(1f, 0f, 1f, Color.BLACK);
			layout.addView(tv, lp);
		}
		// The ad view is added after the footer, so with the default drawing order it is drawn
		// above the footer.
		adView = new ActivityContentView(this, this);
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			layout.addView(adView, lp);
			adView.setOnClickListener(new AdViewClickListener(this));
		}

		{
			progressBar = new ProgressBar(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(lp);
			progressBar.setIndeterminate(true);
			// The id must be set before the Cancel button's BELOW rule reads it through getId().
			progressBar.setId(101);
			layout.addView(progressBar);
		}
		
		{
            cancelButton = new Button(this);
            cancelButton.setText("Cancel");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.BELOW, progressBar.getId());
            // This 10 is raw pixels, not scaled by density like the footer margins.
            lp.setMargins(0, 10, 0, 0);
            cancelButton.setLayoutParams(lp);
            layout.addView(cancelButton);
            cancelButton.setOnClickListener(new CancelClickListener(this));
		}

		adInfo = null;
        String backgroundImage = null;
		// Trying the saved state first lets a recreated activity keep its ad. The intent extras
		// are read only when the saved state gives null.
		if (savedInstanceState != null) {
			adInfo = restoreAd(savedInstanceState);
		}
		if (adInfo == null) {
			adInfo = restoreAd(getIntent().getExtras());
		}
		// With no ad or no URL, nothing is loaded and the progress bar and Cancel button remain.
		if (adInfo != null) {
			backgroundImage = adInfo.imageUrl(layout);
		}
		if (backgroundImage != null)
        {
            // The loader also receives a listener built with this activity. A null return leaves
            // the progress controls in place.
            Drawable d = AdController.getInstance().getImageLoader().load(backgroundImage, new AdImageLoadListener(this));
            applyAdDrawable(d);
        }

		if (adImage == null)
        {
            adImage = new ImageView(this);
            adImage.setVisibility(View.INVISIBLE);
            Rect r = AssetImages.imageBounds();
            float density1 = DisplayUtils.displayDensity(this);
            // The size is the asset image bounds scaled by density, so 50x40 at density 1.5
            // becomes 75x60 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (density1 * r.width()), (int) (density1 * r.height()));
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            adImage.setLayoutParams(params);
            // A null asset leaves the view empty, but it is still added and still clickable.
            Drawable d = DisplayUtils.isHighDensity(this) ? AssetImages.highResImage() : AssetImages.normalImage();
            if (d != null)
            {
                adImage.setImageDrawable(d);
            }
            adImage.setOnClickListener(new AdImageClickListener(this));
            // This view is added last, so it sits above the other children. It stays invisible
            // until it is set visible, as layoutAdImage does.
            layout.addView(adImage, params);
        }
		if (adInfo != null && savedInstanceState == null)
		{
		    // This runs only on the first onCreate, not on recreation from saved state, so a
		    // recreation sends no further impression.
		    adInfo.sendImpressionCount();
		}
	}
}
