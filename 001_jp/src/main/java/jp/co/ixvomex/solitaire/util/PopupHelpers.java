/*
 * Shows full-screen PopupWindows inflated from layout ids over a FrameLayout, and keeps the active
 * popup and its overlay in static fields. createPopup shows the window, adds a transparent overlay
 * that swallows touches, and installs a dismiss listener that removes the overlay and clears the
 * fields. showConfirmPopup saves the previous popup and overlay and restores them after OK, so a
 * confirm can stack on another popup. applyThemeColors recolors popup views when dark mode is on.
 * Every method relies on MyHelpers.currentActivity and works on views, so it belongs on the UI
 * thread.
 */
package jp.co.ixvomex.solitaire.util;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.transition.Transition;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.co.ixvomex.solitaire.R;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;

public abstract class PopupHelpers {

    /**
     * Holds a window together with its callbacks. activityName records the class of the activity
     * that was current when the popup was built.
     */
    public static class MyPopup {

        public PopupWindow window;
        public Runnable dismissAction;
        public Runnable cancelAction;
        public View.OnClickListener clickListener;
        public String activityName;

        public MyPopup(PopupWindow window) {

            this.window = window;

            Activity activity = MyHelpers.currentActivity;
            if (activity != null) {
                activityName = activity.getClass().getName();
            }
        }
    }

    /**
     * Shared by all methods. createPopup sets only currentOverlay; in the code shown,
     * showConfirmPopup is the only method that stores a non-null popup here.
     */
    public static MyPopup currentPopup;
    public static View currentOverlay;

    /**
     * Recolors tagged views and known controls for dark mode; in light mode only the two arrow
     * buttons are tinted. Needs MyHelpers.currentActivity set.
     */
    public static void applyThemeColors(View parentView) {

        Activity activity = MyHelpers.currentActivity;
        ViewGroup parentLayout = (ViewGroup)parentView;

        boolean isDarkMode = GameOptions.getInstance().darkModeActive;

        View popupHeader = parentView.findViewById(R.id.popup_header);
        View overlay = parentView.findViewById(R.id.back);

        Button btn = parentView.findViewById(R.id.popup_ok);
        ImageButton leftButton = parentView.findViewById(R.id.popup_ok_left);
        ImageButton rightButton = parentView.findViewById(R.id.popup_ok_right);
        View popupFooter = parentView.findViewById(R.id.popup_footer);

        // Views are found by purpose tag. A tagged TextView gets a text color and any other tagged
        // view gets a background color.
        if (isDarkMode) {
            ArrayList<View> list1 = MyHelpers.findViewsByTag(parentLayout, activity.getString(R.string.tag_purpose_secondary));
            ArrayList<View> list2 = MyHelpers.findViewsByTag(parentLayout, activity.getString(R.string.tag_purpose_accent));
            ArrayList<View> list4 = MyHelpers.findViewsByTag(parentLayout, activity.getString(R.string.tag_purpose_panel));
            ArrayList<View> list5 = MyHelpers.findViewsByTag(parentLayout, activity.getString(R.string.tag_purpose_button));
            ArrayList<View> list6 = MyHelpers.findViewsByTag(parentLayout, activity.getString(R.string.tag_purpose_light_text));
            ArrayList<View> list3 = MyHelpers.findViewsByTag(parentLayout, activity.getString(R.string.tag_purpose_tint));

            for (View v : list1) {
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(0xff2e3645);
                } else {
                    v.setBackgroundColor(0xff2e3645);
                }
            }

            for (View v : list2) {
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(0xffefd9ff);
                } else {
                    v.setBackgroundColor(0xffefd9ff);
                }
            }

            for (View v : list6) {
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(0xffefd9ff);
                } else {
                    v.setBackgroundColor(0xffefd9ff);
                }
            }

            // Panel-tagged ImageViews are tinted; other panel views get a background color.
            for (View v : list4) {
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageTintList(ColorStateList.valueOf(0xff787c91));
                } else {
                    v.setBackgroundColor(0xff787c91);
                }
            }

            for (View v : list5) {
                v.setBackgroundTintList(ColorStateList.valueOf(0xff373a53));
            }

            for (View v : list3) {
                v.setBackgroundTintList(ColorStateList.valueOf(0xff2e3645));
            }

            popupHeader.setBackgroundTintList(ColorStateList.valueOf(0xff373a53));

            if (btn != null) {
                btn.setBackgroundResource(R.drawable.p_button_back_dark);
                btn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_dark));
            }

            if (leftButton != null)
                leftButton.setImageTintList(activity.getResources().getColorStateList(R.color.arrow_left_dark));
            if (rightButton != null)
                rightButton.setImageTintList(activity.getResources().getColorStateList(R.color.arrow_right_dark));

            if (overlay != null) {
                overlay.setBackgroundColor(0xb26c6c89);
            }
            // With two children, the first child carries the footer background and the second is
            // the label. Otherwise the footer itself takes the background and its first child must
            // be a TextView.
            if (popupFooter != null) {
                ViewGroup footer = (ViewGroup) popupFooter;
                if (footer.getChildCount() == 2) {
                    footer.getChildAt(0).setBackgroundResource(R.drawable.p_popup_footer_dark);
                    ((TextView) footer.getChildAt(1)).setTextColor(0xffefd9ff);
                } else {
                    popupFooter.setBackgroundResource(R.drawable.p_popup_footer_dark);
                    ((TextView) footer.getChildAt(0)).setTextColor(0xffefd9ff);
                }
            }
        }
        else {
            if (leftButton != null)
                leftButton.setImageTintList(activity.getResources().getColorStateList(R.color.arrow_left_light));
            if (rightButton != null)
                rightButton.setImageTintList(activity.getResources().getColorStateList(R.color.arrow_right_light));
        }
    }

    /**
     * Can be called when nothing is showing. The overlay is always removed and both fields
     * cleared. Calling removeOverlay a second time is harmless because the fields are already
     * null.
     */
    public static void dismissCurrent() {
        if ((currentPopup != null) && (currentPopup.window != null) && currentPopup.window.isShowing()) {
            currentPopup.window.dismiss();
        }
        removeOverlay();
    }

    /**
     * Both fields are nulled even when there is no overlay, so any dismissAction must be read
     * before this call.
     */
    public static void removeOverlay() {
        if (currentOverlay != null) {
            ViewGroup parent = (ViewGroup)currentOverlay.getParent();
            if (parent != null) {
                parent.removeView(currentOverlay);
            }
        }

        currentOverlay = null;
        currentPopup = null;
    }

    /**
     * The popup is shown immediately, but it is not stored in currentPopup; only its overlay is
     * recorded.
     */
    public static MyPopup createPopup(FrameLayout frameLayout, int layoutId, boolean focusable, Transition t, boolean overlapping)
    {

        PopupWindow aPpw = new PopupWindow(MyHelpers.currentActivity);

        // overlapping=true gives the window a fully transparent background drawable.
        if (overlapping) aPpw.setBackgroundDrawable(new ColorDrawable(0));

        View layout = MyHelpers.currentActivity.getLayoutInflater().inflate(layoutId, null);

        aPpw.setContentView(layout);

        aPpw.setFocusable(focusable);
        aPpw.setOutsideTouchable(false);

        aPpw.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // -1 equals MATCH_PARENT, so the popup fills the screen.
        aPpw.setWidth(-1);
        aPpw.setHeight(-1);

        aPpw.showAtLocation(frameLayout, Gravity.CENTER, 0, 0);

        // Transparent view over the parent layout that swallows touches while the popup is shown
        View overlay = new View(frameLayout.getContext());
        overlay.setBackgroundColor(0x00000000);

        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        frameLayout.addView(overlay, params);
        // Replaces any earlier overlay reference. The earlier overlay view stays in the frame,
        // which is why showConfirmPopup keeps its own copy.
        currentOverlay = overlay;

        PopupDismissListener aDismissedListsener = new PopupDismissListener();
        aPpw.setOnDismissListener(aDismissedListsener);

        PopupTouchListener touchListener = new PopupTouchListener();
        // PopupTouchListener returns true for every event, so views beneath the popup get no
        // touches while the overlay is attached.
        currentOverlay.setOnTouchListener(touchListener);

        MyPopup popup = new MyPopup(aPpw);

        return(popup);
    }

    public static MyPopup showPopup(FrameLayout frameLayout, int layoutId) {
        // Passing buttonId 0 skips the dark-mode button restyle.
        return(showPopupWithButton(frameLayout, layoutId, 0, 0));
    }

    public static MyPopup showPopupWithButton(FrameLayout frameLayout, int layoutId, int buttonId, int darkModeBackgroundResource) {
        MyPopup popup = createPopup(frameLayout, layoutId, false, null, true);
        applyThemeColors(popup.window.getContentView());

        // The named button is restyled only when a non-zero id is given and dark mode is on.
        if (buttonId != 0 && GameOptions.getInstance().darkModeActive) {
            Button btnOK = popup.window.getContentView().findViewById(buttonId);
            if (btnOK != null) {
                btnOK.setBackgroundResource(darkModeBackgroundResource);
                btnOK.setTextColor(MyHelpers.currentActivity.getResources().getColorStateList(R.color.button_text_dark));
            }
        }

        return popup;
    }

    /**
     * Example: popup A is showing with overlay OA. The confirm creates popup B with overlay OB. On
     * OK, OB is removed and B dismissed, currentPopup and currentOverlay return to A and OA, and
     * then onOk runs.
     */
    public static void showConfirmPopup(int layoutId, Runnable onOk)
    {
        Activity activity = MyHelpers.currentActivity;
        FrameLayout frameLayout = (FrameLayout)activity.findViewById(android.R.id.content);

        // These must be captured before createPopup overwrites currentOverlay.
        MyPopup parentPopup = currentPopup;
        View parentOverlay = currentOverlay;

        currentPopup = createPopup(frameLayout, layoutId, false, null, true);
        ViewGroup layout = (ViewGroup)currentPopup.window.getContentView();

        Configuration config = activity.getResources().getConfiguration();
        // Visibility has to be set before theming, so the correct portrait or landscape buttons
        // are shown when colors are applied.
        updateButtonVisibility(layout, config);
        applyThemeColors(currentPopup.window.getContentView());


        View.OnClickListener whenOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppBean.playSoundEffect("se_ok_s");
                // dismissCurrent clears both static fields, so the parent values can only be
                // restored after it.
                dismissCurrent();
                currentPopup = parentPopup;
                currentOverlay = parentOverlay;
                if (onOk != null) onOk.run();
            }
        };

        // 各ボタンを結び付けておく
        MyPopup p;
        // The same handler goes on the center OK button and the two landscape arrow buttons, so OK
        // works in either orientation.
        p = currentPopup;
        MyHelpers.setButtonListener(p.window.getContentView(), R.id.popup_ok, whenOk);
        p.clickListener = whenOk;
        p = currentPopup;
        MyHelpers.setButtonListener(p.window.getContentView(), R.id.popup_ok_left, whenOk);
        p.clickListener = whenOk;
        p = currentPopup;
        MyHelpers.setButtonListener(p.window.getContentView(), R.id.popup_ok_right, whenOk);
        p.clickListener = whenOk;
    }

    /**
     * In landscape, the left and right arrow buttons and the landscape container are shown and the
     * center OK and portrait container are hidden; portrait does the reverse. Any view missing
     * from the layout is skipped.
     */
    public static void updateButtonVisibility(ViewGroup layout, Configuration config)
    {
        View buttonPar1 = layout.findViewById(R.id.popup_ok);
        View buttonPar2 = layout.findViewById(R.id.popup_buttons_portrait);
        View buttonPar3 = layout.findViewById(R.id.popup_ok_left);
        View buttonPar4 = layout.findViewById(R.id.popup_buttons_landscape);
        View buttonPar5 = layout.findViewById(R.id.popup_ok_right);
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (buttonPar1 != null) buttonPar1.setVisibility(View.GONE);
            if (buttonPar2 != null) buttonPar2.setVisibility(View.GONE);
            if (buttonPar3 != null) buttonPar3.setVisibility(View.VISIBLE);
            if (buttonPar4 != null) buttonPar4.setVisibility(View.VISIBLE);
            if (buttonPar5 != null) buttonPar5.setVisibility(View.VISIBLE);
        }
        else {
            if (buttonPar1 != null) buttonPar1.setVisibility(View.VISIBLE);
            if (buttonPar2 != null) buttonPar2.setVisibility(View.VISIBLE);
            if (buttonPar3 != null) buttonPar3.setVisibility(View.GONE);
            if (buttonPar4 != null) buttonPar4.setVisibility(View.GONE);
            if (buttonPar5 != null) buttonPar5.setVisibility(View.GONE);
        }
    }
}
