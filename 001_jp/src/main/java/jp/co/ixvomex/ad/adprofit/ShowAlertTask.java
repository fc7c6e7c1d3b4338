/*
 * Shows an alert for the given activity. If text is non-empty, it is handed to
 * AdprofitWebAlertDialog.c. Otherwise an AlertDialog with a blank title and the message is built.
 * Impressions and button clicks are logged as "Alert" analytics events, with eventId as text and
 * "0" for the positive button or "1" for the negative.
 */
package jp.co.ixvomex.ad.adprofit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.ixvomex.ad.util.MyHelpers;

/**
 * アラートを表示する
 */
class ShowAlertTask implements Runnable {
    final Activity activity;
    final String text;
    final int eventId;
    final String message;
    final String url;
    final String positiveLabel;
    final String negativeLabel;

    /**
     * owner is accepted but not stored.
     */
    ShowAlertTask(Adprofit owner, Activity activity, String text, int eventId, String message, String url, String positiveLabel, String negativeLabel) {
        this.activity = activity;
        this.text = text;
        this.eventId = eventId;
        this.message = message;
        this.url = url;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
    }

    @Override
    public void run() {
        // A finishing activity is skipped, because a dialog can no longer be attached to its
        // window.
        if(activity.isFinishing()) return;
        // text must be non-null; a null text throws here before any dialog is built.
        if (this.text.length() > 0) {
            AdprofitWebAlertDialog.c(activity, this.text, eventId, null);
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle("");
            dialog.setMessage(message);

            // Two buttons appear only when url and both labels are set. The positive button logs
            // "0" and opens url with ACTION_VIEW; the negative button only logs "1".
            if(url != null && positiveLabel != null && negativeLabel != null) {
                dialog.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MyHelpers.logAnalyticsEvent("Alert", "Click", new StringBuilder("").append(eventId).toString(), "0", positiveLabel);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    }
                });
                dialog.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MyHelpers.logAnalyticsEvent("Alert", "Click", new StringBuilder("").append(eventId).toString(), "1", negativeLabel);
                    }
                });
            }
            else {
                // Otherwise one button is shown, labelled positiveLabel, or negativeLabel when
                // positiveLabel is null. Its log code follows the label that was used: with
                // positiveLabel null and negativeLabel "OK", the "OK" button logs "1". This button
                // never opens url, even when url is set.
                String finalLabel = positiveLabel != null ? positiveLabel : negativeLabel;
                dialog.setPositiveButton(finalLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        MyHelpers.logAnalyticsEvent("Alert", "Click", new StringBuilder("").append(eventId).toString(), positiveLabel != null ? "0" : "1",
                                finalLabel);
                    }
                });
            }
            AlertDialog alertDialog = dialog.create();
            // The impression is logged from onShow, so it counts only dialogs that actually
            // appear, not ones that are only built.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    MyHelpers.logAnalyticsEvent("Alert", "Imp", new StringBuilder("").append(eventId).toString(), null, null);
                }
            });
            alertDialog.show();
        }
    }
}
