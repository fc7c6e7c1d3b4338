/*
 * Decides when to ask for a store review and shows the choice dialog. State is stored in
 * preferences under "review_alert" as date, count, reviewed, put-off and refused, separated by
 * commas. Each call counts one use for the current day. The dialog appears once the count reaches
 * 8, or 20 after the user chose to be reminded later, and the user's choice is written back.
 */
package jp.co.ixvomex.solitaire.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Locale;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.AppBean;

public class ReviewAlert {

    /**
     * Locale.US keeps the number digits ASCII, so parts[1] parses back later. commit writes
     * synchronously.
     */
    private static void saveReviewState(int count, boolean hasReviewed, boolean hasPutOff, boolean hasRefused)
    {
        SharedPreferences pref = MyHelpers.getPreferences();
        SharedPreferences.Editor editor = pref.edit();

        String currentDate = MyHelpers.getDateString();

        String intermediateResult = String.format(Locale.US, "%s,%d,%b,%b,%b", currentDate, count, hasReviewed, hasPutOff, hasRefused);
        editor.putString("review_alert", intermediateResult);
        editor.commit();
    }

    public static boolean showReviewAlertIfNeeded(final Activity activity) {

        String reviewState = MyHelpers.getPreferences().getString("review_alert", null);

        int count = 0;
        boolean hasReviewed = false;
        boolean hasPutOff = false;
        boolean hasRefused = false;

        if (reviewState != null) {
            String[] parts = reviewState.split(",");
            if (parts.length >= 5) {
                String previousDate = parts[0];
                // Only the part before the first '.' of each date string is compared.
                String ymd1 = MyHelpers.getDateString().split("\\.")[0];
                String ymd2 = previousDate.split("\\.")[0];
                // State saved on a different day, or with fewer than five fields, is ignored, so
                // the count and every flag, refusal included, start from their defaults.
                if (ymd2.equals(ymd1)) {
                    count = Integer.valueOf(parts[1]);
                    hasReviewed = Boolean.valueOf(parts[2]);
                    hasPutOff = Boolean.valueOf(parts[3]);
                    hasRefused = Boolean.valueOf(parts[4]);
                }
            }
        }

        // Returns without saving, so the stored state stays unchanged.
        if (hasRefused || hasReviewed) {
            return false;
        }

        // 回数を++
        ++count;

        // Example: on a fresh day, calls 1 to 7 save counts 1 to 7 and return false. Call 8
        // reaches the limit and shows the dialog. After the user picks remind, 20 calls are needed
        // instead.
        int baseLimit = 20;
        if (! hasPutOff) {
            baseLimit = 8;
        }

        if (count < baseLimit) {
            saveReviewState(count, hasReviewed, hasPutOff, hasRefused);
            return(false);
        }

        // The state is reset before the dialog shows, so closing it without a choice starts
        // counting again from zero.
        saveReviewState(0, false, false, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(MyHelpers.getDialogContext(activity));
        builder.setTitle(R.string.review_title);

        String[] items = new String[] {
                activity.getString(R.string.review_item_rate),
                activity.getString(R.string.review_item_request),
                activity.getString(R.string.review_item_refuse),
                activity.getString(R.string.review_item_remind)
        };

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is the index in items. Choices 0 and 1 open the store listing and mark the
                // state refused, choice 2 marks it reviewed and refused, and choice 3 sets
                // put-off.
                switch(which) {
                case 0:
                case 1:
                    AppBean.playSoundEffect("se_ok_l");

                    try {
                        String url = "market://details?id=APP_ID_PLACEHOLDER";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    }
                    catch(Exception e) {
                    }

                    saveReviewState(0, false, false, true);

                    break;
                case 2:
                    saveReviewState(0, true, false, true);
                    break;
                case 3:
                    saveReviewState(0, false, true, false);
                    break;
                }
            }
        };

        builder.setItems(items, clickListener);

        builder.show();

         // Returns true only when the dialog was shown.
         return(true);
    }
}
