/*
 * Shows ad creatives in a WebView that hides its scrollbars and disables zoom. The constructor
 * builds a property set step by step through AdViewHelper: defaults, XML attributes, view, context
 * and app data. It then configures settings and creates the inner CreativeWebView, a Handler and
 * the web client. Any failure in those steps goes to handleError, which marks the view failed,
 * hides it and posts cleanup and an error notice. Callers chain setListener, load and show.
 * Listener callbacks are posted through the handler, never called inline.
 */
package jp.co.dorvalio.smarti.android;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Properties;

import jp.co.dorvalio.smarti.android.util.AdViewHelper;

public class AdView extends WebView {

    boolean loaded = false;
    boolean shown = true;
    boolean failed = false;
    boolean stopped = false;
    boolean hasContent = false;

    /**
     * Computed as the last constructor step, so it stays false when any earlier step throws.
     */
    boolean ready = false;

    // WebView to show creative.
    CreativeWebView innerWebView = null;

    // Ad load event / error listener.
    AdViewListener listener = null;

    // Net worker to load ad.
    private AdLoadTask loadTask = null;

    Handler handler = null;
    Properties properties = null;
    ArrayList queue = null;
    /**
     * Cleared by resetRetryCount.
     */
    int retryCount = 0;
    int frameCount = 0;

    // To HIDE vertical scrollbar.
    @Override
    protected int computeVerticalScrollRange() {
        return 0;
    }

    // To HIDE horizontal scrollbar.
    @Override
    protected int computeHorizontalScrollRange() {
        return 0;
    }

    // Creates ad view.
    public AdView(Context context, AttributeSet attr) {
        super(context, attr);
        try {
            AdViewHelper.prepareView(this);

            // disable screen zoom controls.
            getSettings().setSupportZoom(false);
            getSettings().setBuiltInZoomControls(false);

            properties = AdViewHelper.defaultProperties();

            // Adds extra attributes to properties.
            properties = AdViewHelper.mergeAttributes(attr, properties);

            AdViewHelper.addViewProperties(this, properties);

            AdViewHelper.addContextProperties(context, properties);

            AdViewHelper.addAppProperties(context, properties);

            // Modifies webView settings.
            AdViewHelper.configureSettings(this.getSettings());

            innerWebView = new CreativeWebView(this, this.getContext());

            handler = new Handler();

            this.setWebViewClient(new AdWebViewClient(this));

            // This check comes after every property step, so it sees the fully merged properties.
            ready = AdViewHelper.isReady(properties);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /*
     * Handles an exception.
     */
    private void handleError(Exception e) {
        Log.e("AdView", e.getMessage(), e);
        loaded = false;
        shown = true;
        failed = true;
        stopped = true;
        this.setVisibility(INVISIBLE);
        if (innerWebView != null) {
            innerWebView.setVisibility(INVISIBLE);
        }
        if (innerWebView != null) {
            handler.post(new ClearInnerViewTask(this));
        }
        // Only the task from the latest load() is cancelled, because each load() replaces this
        // field.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (listener != null) {
            final Exception ee = e;
            handler.post(new ErrorNotifier(this, ee));
        }
    }

    /**
     * The notice is posted only if a listener is set at this moment; a listener set later does not
     * receive it.
     */
    void onLoaded() {
        loaded = true;
        if (listener != null) {
            handler.post(new LoadedNotifier(this));
        }
    }

    /**
     * Always returns true, so the call can sit inside a boolean expression.
     */
    boolean markHasContent() {
        hasContent = true;
        return true;
    }

    /**
     * Integer division, so an interval of 45 gives 22.
     */
    int getHalfRefreshInterval() {
        return AdViewHelper.getRefreshInterval(properties) / 2;
    }

    void onShown() {
        shown = true;
        if (listener != null) {
            handler.post(new ShownNotifier(this));
        }
    }

    /**
     * Returns the new count, which is always 0.
     */
    int resetRetryCount() {
        retryCount = 0;
        return 0;
    }

    // Loads ad creative.
    public final AdView load() {
        // The properties are prepared again before each request. A new AdLoadTask then runs with
        // them.
        AdViewHelper.prepareRequest(properties);
        loadTask = new AdLoadTask(this);
        loadTask.execute(properties);
        return this;
    }

    // Sets the listener for ad events.
    public final AdView setListener(AdViewListener listener) {
        this.listener = listener;
        return this;
    }

    public final AdView show() {
        if (!failed) {
            this.setVisibility(VISIBLE);
        }
        return this;
    }

    /**
     * The inner view is hidden and emptied by loading null HTML, and hasContent is cleared. The
     * field still refers to the same view, which is also returned, or null if none exists.
     */
    public final CreativeWebView detachInnerView() {
        CreativeWebView result = innerWebView;
        if (innerWebView != null) {
            innerWebView.setVisibility(INVISIBLE);
            innerWebView.loadDataWithBaseURL(null, null, "text/html", "UTF-8",
                    null);
            hasContent = false;
        }
        return result;
    }
}
