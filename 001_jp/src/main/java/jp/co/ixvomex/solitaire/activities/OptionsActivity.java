/*
 * Options screen of the solitaire app: it binds checkboxes, seek bars and picker labels to fields
 * of the shared GameOptions singleton and writes changes back, mostly through MyHelpers save
 * calls. onCreate builds the volume bars, a notice dialog that is shown once, and an optional jump
 * to a section. onResume rebinds the other controls from GameOptions each time the screen returns.
 * updateLayout and applyThemeColors resize and re-tint the screen on resume, on configuration
 * changes and when dark mode is toggled. Each checkbox and picker handler sets the static
 * TabbarBaseActivity.isFromPlay flag, which onDestroy reads to decide whether to call
 * MyBackupAgent.backup.
 */
package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.ixvomex.solitaire.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.manager.MyBackupAgent;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public class OptionsActivity extends TabbarBaseActivity {

    private HashMap<Integer, String> back_images = new HashMap<Integer, String>();
    /**
     * Written in onSaveInstanceState and read back in onRestoreInstanceState under the keys
     * curBackImgIndex and selectedSpinnerId, so their values survive the activity being recreated.
     */
    private int backImageIndex;
    private int spinnerId;

    /**
     * Re-applies everything that depends on screen size, orientation or theme. onResume passes the
     * current configuration and onConfigurationChanged passes the new one, so these steps run
     * again on each change delivered there.
     */
    private void updateLayout(Configuration config) {
        WindowManager wm = super.getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();

        View dialog = findViewById(R.id.dmcDialogFrame);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialog.getLayoutParams();
        // The notice dialog gets 95% of the shorter display side, so it fits in either
        // orientation; on a 1080 by 2340 display the width is (int)(1080 * 0.95) = 1026 pixels.
        lp.width = (int) (Math.min(display.getWidth(), display.getHeight()) * 0.95f);
        dialog.setLayoutParams(lp);

        applyOrientationSetting(config.orientation);
        MyBaseActivity.updateIconVisibility(this, config.orientation);
        applyThemeColors();
        SolitaireBaseActivity.setTopBackground(this, config.orientation, R.id.back);
    }

    /**
     * Tints the option list for the current theme. Besides updateLayout, both dark mode listeners
     * call it right after GameOptions.updateDarkMode, so the open screen changes colour without
     * being rebuilt.
     */
    public void applyThemeColors() {
        SolitaireBaseActivity.applyColorTheme(this);

        final GameOptions gameOptions = GameOptions.getInstance();
        // Checkboxes are collected on their own because they need both a text colour and a button
        // tint below.
        final ArrayList<View> checkboxes = MyHelpers.findViewsByClass(findViewById(R.id.options), CheckBox.class.getName());
        // The list's texts take the colour that reads on its body (tagged primary, which applyColorTheme tints).
        final ArrayList<View> texts = MyHelpers.findViewsByClass(findViewById(R.id.options), TextView.class.getName());
        // Adding the checkboxes to the text list lets one loop give their labels the same colour
        // as the plain texts.
        texts.addAll(checkboxes);
        // darkModeActive is read here, not darkMode. The dark mode listeners call updateDarkMode
        // before this method, so the flag is already current when it is read.
        for (View v : texts) ((TextView)v).setTextColor(getResources().getColor(gameOptions.darkModeActive ? R.color.colorTextOnDarkPanel : R.color.colorTextOnPanel));

        // The two buttons are tinted by id, so any further button in the list would need its own
        // lines in both branches. Checkboxes are picked up by the search above.
        if (gameOptions.darkModeActive) {
            ((Button)findViewById(R.id.button_basic)).setTextColor(getResources().getColorStateList(R.color.text_button_confirm_dark));
            ((Button)findViewById(R.id.button_apply)).setTextColor(getResources().getColorStateList(R.color.text_button_confirm_dark));
            for(View v : checkboxes) {
                ((CheckBox)v).setButtonTintList(getResources().getColorStateList(R.color.control_backColor_dark));
            }
        } else {
            ((Button)findViewById(R.id.button_basic)).setTextColor(getResources().getColorStateList(R.color.text_button_confirm));
            ((Button)findViewById(R.id.button_apply)).setTextColor(getResources().getColorStateList(R.color.text_button_confirm));
            for(View v : checkboxes) {
                ((CheckBox)v).setButtonTintList(getResources().getColorStateList(R.color.control_backColor));
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    // 共有
    public void onAppShere(View v) {
        // Shares the app through the system share sheet, with text built from three string
        // resources; the chooser is started from MyHelpers.currentActivity rather than from this
        // activity.
        AppBean.playSoundEffect("se_ok_s");

        String msg1 = getString(R.string.appshere_message1);
        String msg2 = getString(R.string.appshere_message2);
        String msg3 = getString(R.string.appshere_message3);


        try {
            Activity curActivity = MyHelpers.currentActivity;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // From API level 29 a single chooser is shown with the three messages joined by
            // spaces, and no per-app text is built.
            if (Build.VERSION.SDK_INT >= 29) {

                intent.putExtra(Intent.EXTRA_TEXT, msg1+" "+msg2+" "+msg3);
                curActivity.startActivity(Intent.createChooser(intent, null));

            } else {

                // Before API level 29, every activity that accepts a plain-text SEND intent is
                // queried, so each one can get its own copy of the intent pinned to its package
                // with setPackage.
                PackageManager pm = curActivity.getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
                // If no app accepts the intent, nothing is shown; this check also keeps remove(0)
                // below from failing on an empty list.
                if (!activities.isEmpty()) {
                    List<Intent> targetedIntents = new ArrayList<Intent>();
                    for (ResolveInfo ri: activities) {
                        Intent targetedIntent = (Intent)intent.clone();
                        // Package names are lower-cased before they are compared. The second named
                        // package gets only msg1 and msg3 on two lines. The first named package
                        // and every other app get msg1 and msg2 joined with no space, then a
                        // newline, then msg3.
                        if (ri.activityInfo.packageName.toLowerCase().equals("com.facebook.katana")) {
                            targetedIntent.putExtra(Intent.EXTRA_TEXT, msg1+msg2+"\n"+msg3);
                        } else if (ri.activityInfo.packageName.toLowerCase().equals("jp.naver.line.android")) {
                            targetedIntent.putExtra(Intent.EXTRA_TEXT, msg1+"\n"+msg3);
                        } else {
                            targetedIntent.putExtra(Intent.EXTRA_TEXT, msg1+msg2+"\n"+msg3);
                        }
                        targetedIntent.setPackage(ri.activityInfo.packageName);
                        targetedIntents.add(targetedIntent);
                    }
                    // The first targeted intent becomes the chooser's main target and the rest go
                    // into EXTRA_INITIAL_INTENTS; with three matching apps, one goes into
                    // createChooser and two into the extra.
                    Intent choose = Intent.createChooser(targetedIntents.remove(0), "");
                    choose.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntents.toArray(new Parcelable[] {}));
                    curActivity.startActivity(choose);
                }
            }

        } catch (Exception e) {
            // Any failure while building or starting the share is only printed to the log; the
            // user sees no message.
            e.printStackTrace();
        }
    }

    @Override
    public void onClickBack(final View v) {
        super.onClickBack(v);
    }
    /**
     * The popup is closed before startBackup runs.
     */
    public void onClickBackup(final View v) {
        onClickClosePopup(null);
        startBackup();
    }
    /**
     * Hides the notice dialog that onCreate shows once, then scrolls the list to the dark mode
     * checkbox.
     */
    public void onClickCoach(final View v) {
        AppBean.playSoundEffect("se_ok_s");

        findViewById(R.id.dmcDialog).setVisibility(View.GONE);

        ScrollView scrollView = (ScrollView)findViewById(jp.co.ixvomex.solitaire.R.id.scrollView);

        View control = findViewById(R.id.chkDarkMode);
        // The checkbox's y is taken relative to its parent and passed, with that parent, to
        // getPointInRoot; the y of the result is used as the scroll target.
        PointF pinRoot = MyHelpers.getPointInRoot((ViewGroup)control.getParent(), new PointF(0, control.getY()));
        // Scrolling to 100 pixels above the control keeps it clear of the top edge; a point at y =
        // 1500 scrolls to 1400.
        scrollView.smoothScrollTo(0, (int)pinRoot.y - 100);
    }

    public void onClickWinningDeals(final View v) {
        AppBean.playSoundEffect("se_ok_s");

        // Opens the shared OptionSubActivity and passes the layout resource and the navigation
        // title as extras.
        Intent intent = new Intent(getApplication(), OptionSubActivity.class);
        intent.putExtra("layout", R.layout.option_winning_deals);
        intent.putExtra("naviTitle", getResources().getString(R.string.option_winning_deals_title));
        startActivity(intent);
    }

    /**
     * Configuration changes that reach this method re-run updateLayout with the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout(newConfig);
    }

    /**
     * Sets up the parts built once per activity instance: the header title, the volume bars, the
     * notice dialog and an optional jump to a section.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_options);

        Intent intent = getIntent();
        // fromPlay is an inherited field filled from the launching intent; it is false when the
        // extra is absent.
        fromPlay = intent.getBooleanExtra("fromPlay", false);

        TextView title = (TextView)findViewById(R.id.headerTitle);
        title.setText(getString(R.string.options_header_title));

        GameOptions gameOption = GameOptions.getInstance();

        SeekBar volumeSeBar = (SeekBar)findViewById(R.id.seVlume);
        SeekBar volumeBgmBar = (SeekBar)findViewById(R.id.bgmVlume);

        // Both bars run from 0 to 100 and start at the stored volumes.
        volumeSeBar.setMax(100);
        volumeSeBar.setProgress(gameOption.volumeSe);
        volumeBgmBar.setMax(100);
        volumeBgmBar.setProgress(gameOption.volumeBgm);
        // With sound switched off, both bars show 0 whatever volumes are stored; the seek
        // listeners turn sound back on when either bar is released while it is off.
        if (gameOption.soundEnabled == false) {
            volumeSeBar.setProgress(0);
            volumeBgmBar.setProgress(0);
        }

        // Each volume listener is handed the other bar, so it can see whether both bars are at 0
        // and then switch sound off.
        volumeSeBar.setOnSeekBarChangeListener(new SeVolumeSeekListener(this, gameOption, volumeBgmBar));

        volumeBgmBar.setOnSeekBarChangeListener(new BgmVolumeSeekListener(this, gameOption, volumeSeBar));

        Button btnBasic = (Button)findViewById(R.id.button_basic);
        btnBasic.setSelected(true);

        SharedPreferences pref = GameOptions.getInstance().getPreferences();

        // The notice dialog is shown only once. The options.dmc flag is written with commit before
        // the dialog becomes visible, so the dialog will not appear again even if the activity is
        // closed at once.
        if (pref.getBoolean("options.dmc", false) == false) {
            pref.edit().putBoolean("options.dmc", true).commit();

            // When the stored options.av value equals getAppVersion, the notice text is replaced
            // with dmc_message_uc; otherwise the text from the layout is kept.
            if (pref.getString("options.av", "").equals(MyHelpers.getAppVersion())) {
                TextView dmcMessage = (TextView)findViewById(R.id.dmcMessage);
                dmcMessage.setText(R.string.dmc_message_uc);
            }

            View dialog = findViewById(R.id.dmcDialog);
            dialog.setVisibility(View.VISIBLE);

            // In dark mode the dialog backdrop is replaced with a fixed colour value.
            if (GameOptions.getInstance().darkModeActive) {
                dialog.setBackgroundColor(0xb26c6c89);
            }
        }

        // The toArgs extra picks a section label to scroll to, so toArgs "display" scrolls to
        // labelDisplay. An unknown or missing value leaves enumId at 0, and no scroll is
        // scheduled.
        int enumId = 0;
        String toArg = getIntent().getStringExtra("toArgs");
        if ("basic".equals(toArg)) {
            enumId = R.id.labelBasic;
        } else if ("controls".equals(toArg)) {
            enumId = R.id.labelControls;
        } else if ("display".equals(toArg)) {
            enumId = R.id.labelDisplay;
        } else if ("other".equals(toArg)) {
            enumId = R.id.labelOther;
        }

        if (enumId != 0) {
            final int anchorId = enumId;
            // The scroll is posted 300 ms later on the shared handler so the label has been laid
            // out; the label is looked up only when the Runnable runs.
            MyHelpers.handler.postDelayed(new Runnable() {
                public void run() {
                    View control = findViewById(anchorId);
                    PointF pinRoot = MyHelpers.getPointInRoot((ViewGroup)control.getParent(), new PointF(0, control.getY()));

                    ScrollView scrollView = (ScrollView)findViewById(jp.co.ixvomex.solitaire.R.id.scrollView);
                    // Unlike the coach scroll, this one jumps without animation, again leaving 100
                    // pixels above the label.
                    scrollView.scrollTo(0, (int)pinRoot.y - 100);
                }
            }, 300);
        }
    }

    @Override
    public void onDestroy() {
        // A backup runs on destroy only when TabbarBaseActivity.isFromPlay is set, which every
        // checkbox and picker handler here does when it changes something.
        super.onDestroy();
        if (TabbarBaseActivity.isFromPlay) {
            MyBackupAgent.backup();
        }
    }

    /**
     * Tries the service's own app URI scheme first. startActivity throws when no app handles it,
     * and the catch then opens the web page instead, ignoring a second failure.
     */
    public void onFacebook(View v) {
        AppBean.playSoundEffect("se_ok_s");

        try {
            Intent urlCallIntent1 =new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
            startActivity(urlCallIntent1);
        } catch(Exception e) {
            try {
                Intent urlCallIntent2 =new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.game.studio/"));
                startActivity(urlCallIntent2);
            } catch(Exception e2) {
                // Do nothing
            }
        }
    }

    /**
     * Lets the user pick a graphics mode from a single-choice dialog; the choice is applied and
     * saved the moment an item is tapped.
     */
    public void onGraphicsButton(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyHelpers.getDialogContext(this));
        alertDialogBuilder.setTitle(R.string.options_graphics_mode_title);
        // graphicsMode is stored 1-based while the array is 0-based, hence the minus 1 for the
        // preselected item.
        alertDialogBuilder.setSingleChoiceItems(getResources().getStringArray(R.array.plfGraphicsMode), GameOptions.getInstance().graphicsMode - 1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TabbarBaseActivity.isFromPlay = true;
                // Unlike the other pickers, this one also sets lockedGames and miscFlag on
                // GameOptions.
                GameOptions.getInstance().lockedGames = true;
                GameOptions.getInstance().miscFlag = true;
                AppBean.playSoundEffect("se_back");
                TextView tv = (TextView)findViewById(R.id.graphicsMode);
                // The label text is read from the resources of MyHelpers.currentActivity, not from
                // this activity's resources.
                tv.setText(MyHelpers.currentActivity.getResources().getStringArray(R.array.plfGraphicsMode)[which]);
                // Converts back to 1-based: tapping the third item (which = 2) stores graphicsMode
                // 3, which is saved as an int under options_graphicsMode.
                GameOptions.getInstance().graphicsMode = which + 1;
                MyHelpers.saveInt("options_graphicsMode", GameOptions.getInstance().graphicsMode);
                // cancel closes the dialog as soon as a choice is made, so there is no separate
                // confirm step.
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Also called with a null view from the ranking confirmation, so it must not use v.
     */
    public void onProfile(View v) {
        AppBean.playSoundEffect("se_ok_s");

        startActivity(new Intent(this, OptionProfileActivity.class));
    }

    /**
     * Reads the two values written by onSaveInstanceState; the keys must match the ones used
     * there.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        backImageIndex = savedState.getInt("curBackImgIndex");
        spinnerId = savedState.getInt("selectedSpinnerId");
    }

    /**
     * Runs each time the screen comes to the front, so every control here reflects the current
     * GameOptions. It also formats winningDealsPercent with Locale.US, so 75 shows as "75%" with
     * ASCII digits in any locale. Ad setup runs last.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateLayout(getResources().getConfiguration());

        String[] array = getResources().getStringArray(R.array.option_stock_location_items);
        TextView tv = (TextView)findViewById(R.id.stockLocate);
        // stockLocation is used directly as an index, so it must stay within
        // option_stock_location_items; the same holds for touchMode, scoreType and the toolbar
        // index below.
        tv.setText(array[GameOptions.getInstance().stockLocation]);

        ((TextView)findViewById(R.id.winningDealsValue)).setText(String.format(Locale.US, "%d%%", GameOptions.getInstance().winningDealsPercent));

        final CheckBox chk0 = (CheckBox)findViewById(R.id.chk_drag_zoom);
        chk0.setChecked(GameOptions.getInstance().dragZoom);
        // Each checkbox is set from GameOptions before its listener is attached. setChecked does
        // not fire an OnClickListener, so binding never writes the options back.
        chk0.setOnClickListener(new DragZoomClickListener(this));

        final CheckBox chk1 = (CheckBox)findViewById(R.id.chkDragHighlight);
        chk1.setChecked(GameOptions.getInstance().dragHighlight);
        chk1.setOnClickListener(new DragHighlightClickListener(this));

        array = getResources().getStringArray(R.array.option_tap_mode_items);
        tv = (TextView)findViewById(R.id.tapMode);
        tv.setText(array[GameOptions.getInstance().touchMode]);

        final Handler handler = MyHelpers.handler;
        // The card back spinner is always hidden on this screen.
        findViewById(R.id.cardBackSpinner).setVisibility(View.GONE);

        array = getResources().getStringArray(R.array.option_top_toolbar_items);
        tv = (TextView)findViewById(R.id.toolbarPosition);
        // The toolbar label maps topToolbar true to item 1 and false to item 0.
        tv.setText(array[GameOptions.getInstance().topToolbar ? 1 : 0]);

        final CheckBox chk7 = (CheckBox)findViewById(R.id.chkMiniToolbar);
        chk7.setChecked(GameOptions.getInstance().miniToolbar);
        chk7.setOnClickListener(new MiniToolbarClickListener(this));

        final CheckBox chk8 = (CheckBox)findViewById(R.id.chkSmallGapTableauClosed);
        chk8.setChecked(GameOptions.getInstance().smallGapTableauClosed);
        chk8.setOnClickListener(new SmallGapTableauClosedClickListener(this));

        final CheckBox chk2 = (CheckBox)findViewById(R.id.chkLandscapeClassicLayout);
        // This checkbox is inverted: it is ticked when landscapeClassicLayout is false, and its
        // listener stores the negation back.
        chk2.setChecked(!GameOptions.getInstance().landscapeClassicLayout);
        chk2.setOnClickListener(new LandscapeClassicLayoutClickListener(this));

        final CheckBox chk9 = (CheckBox)findViewById(R.id.chkEasyStockOpen);
        chk9.setChecked(GameOptions.getInstance().easyStockOpen);
        chk9.setOnClickListener(new EasyStockOpenClickListener(this));

        final CheckBox chk10 = (CheckBox)findViewById(R.id.chkCompleteRow);
        chk10.setChecked(GameOptions.getInstance().completeRow);
        chk10.setOnClickListener(new CompleteRowClickListener(this));

        final CheckBox chk11 = (CheckBox)findViewById(R.id.chkNewGameAnimation);
        chk11.setChecked(GameOptions.getInstance().newGameAnimation);
        chk11.setOnClickListener(new NewGameAnimationClickListener(this));

        final CheckBox chk12 = (CheckBox)findViewById(R.id.chkClearAnimation);
        chk12.setChecked(GameOptions.getInstance().clearAnimation);
        chk12.setOnClickListener(new ClearAnimationClickListener(this));

        array = getResources().getStringArray(R.array.plfScoreTypesShort);
        tv = (TextView)findViewById(R.id.txtScoreType);
        tv.setText(array[GameOptions.getInstance().scoreType]);

        final CheckBox chk13 = (CheckBox)findViewById(R.id.chkInfoMode);
        // infoMode is an int; only the value 1 shows as ticked, and any other value reads as
        // unticked.
        chk13.setChecked(GameOptions.getInstance().infoMode == 1);
        chk13.setOnClickListener(new InfoModeClickListener(this));

        final CheckBox chk14 = (CheckBox)findViewById(R.id.chkActiveHint);
        chk14.setChecked(GameOptions.getInstance().activeHint);
        chk14.setOnClickListener(new ActiveHintClickListener(this));

        final CheckBox chk15 = (CheckBox)findViewById(R.id.chkAutoAlignment);
        chk15.setChecked(GameOptions.getInstance().autoAlignment);
        chk15.setOnClickListener(new AutoAlignmentClickListener(this));

        final CheckBox chk16 = (CheckBox)findViewById(R.id.chkAutoOpenStock);
        chk16.setChecked(GameOptions.getInstance().autoOpenStock);
        chk16.setOnClickListener(new AutoOpenStockClickListener(this));

        final CheckBox chk17 = (CheckBox)findViewById(R.id.chkAutoClear);
        chk17.setChecked(GameOptions.getInstance().autoClear);
        chk17.setOnClickListener(new AutoClearClickListener(this));

        final CheckBox chk18 = (CheckBox)findViewById(R.id.chkOrientation);
        // Ticked only when deviceOrientation is 0, so any other stored value shows unticked.
        chk18.setChecked((GameOptions.getInstance().deviceOrientation == 0));
        chk18.setOnClickListener(new DeviceOrientationClickListener(this));

        final CheckBox chk19 = (CheckBox)findViewById(R.id.chkSavePlaying);
        chk19.setChecked(GameOptions.getInstance().savePlaying);
        chk19.setOnClickListener(new SavePlayingClickListener(this));

        final CheckBox chk20 = (CheckBox)findViewById(R.id.chkBackKeyUndo);
        chk20.setChecked(GameOptions.getInstance().backKeyUndo);
        chk20.setOnClickListener(new BackKeyUndoClickListener(this));

        final CheckBox chk21 = (CheckBox)findViewById(R.id.chkLeftFlickUndo);
        chk21.setChecked(GameOptions.getInstance().leftFlickUndo);
        chk21.setOnClickListener(new LeftFlickUndoClickListener(this));

        final CheckBox chk22 = (CheckBox)findViewById(R.id.chkDarkMode);
        chk22.setChecked(GameOptions.getInstance().darkMode);
        chk22.setOnClickListener(new DarkModeClickListener(this));

        final CheckBox chk23 = (CheckBox)findViewById(R.id.chkDarkModeAuto);
        // Below API level 29 the automatic dark mode row, which is the checkbox's grandparent, is
        // hidden and no listener is attached.
        if (Build.VERSION.SDK_INT < 29) {
            ((ViewGroup)chk23.getParent().getParent()).setVisibility(View.GONE);
        } else {
            chk23.setChecked(GameOptions.getInstance().darkModeAuto);
            chk23.setOnClickListener(new DarkModeAutoClickListener(this));
        }

        final CheckBox chk3 = (CheckBox)findViewById(R.id.chkAch);
        chk3.setChecked(GameOptions.getInstance().achievements);
        chk3.setOnClickListener(new AchievementsClickListener(this));

        array = getResources().getStringArray(R.array.plfGraphicsMode);
        tv = (TextView)findViewById(R.id.graphicsMode);
        // graphicsMode is 1-based, so the label uses index graphicsMode - 1.
        tv.setText(array[GameOptions.getInstance().graphicsMode - 1]);

        CheckBox chk4 = (CheckBox)findViewById(R.id.chkAutoRanking);
        chk4.setChecked(GameOptions.getInstance().autoRegistRanking);
        // The checkbox itself is passed in so the listener can untick it if the user declines the
        // ranking profile step.
        chk4.setOnClickListener(new AutoRankingClickListener(this, chk4));

        onStartAd();
        onAdReadyHook();
    }

    /**
     * Pairs with onRestoreInstanceState; the keys here and there must stay identical.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curBackImgIndex", backImageIndex);
        outState.putInt("selectedSpinnerId", spinnerId);
    }

    /**
     * Same pattern as the other pickers: scoreType is a 0-based index into plfScoreTypesShort and
     * is saved as its decimal text.
     */
    public void onScoreButton(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyHelpers.getDialogContext(this));
        alertDialogBuilder.setTitle(R.string.options_score_type_title);
        alertDialogBuilder.setSingleChoiceItems(getResources().getStringArray(R.array.plfScoreTypesShort), GameOptions.getInstance().scoreType, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TabbarBaseActivity.isFromPlay = true;
                AppBean.playSoundEffect("se_back");
                TextView tv = (TextView)findViewById(R.id.txtScoreType);
                tv.setText(MyHelpers.currentActivity.getResources().getStringArray(R.array.plfScoreTypesShort)[which]);
                GameOptions go = GameOptions.getInstance();
                go.scoreType = which;
                // For which = 2, the value saved under options_score_type is the string "2".
                MyHelpers.saveString("options_score_type", new Integer(go.scoreType).toString());
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Stock location picker; the index is saved as decimal text under options_stock_locate, so
     * choosing the first item saves "0".
     */
    public void onStockLocateButton(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyHelpers.getDialogContext(this));
        alertDialogBuilder.setTitle(R.string.option_stock_location_title);
        alertDialogBuilder.setSingleChoiceItems(getResources().getStringArray(R.array.option_stock_location_items), GameOptions.getInstance().stockLocation, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TabbarBaseActivity.isFromPlay = true;
                AppBean.playSoundEffect("se_back");
                TextView tv = (TextView)findViewById(R.id.stockLocate);
                tv.setText(MyHelpers.currentActivity.getResources().getStringArray(R.array.option_stock_location_items)[which]);
                GameOptions.getInstance().stockLocation = which;
                MyHelpers.saveString("options_stock_locate", new Integer(which).toString());
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }
    /**
     * Tap mode picker; touchMode holds the 0-based item index and is saved as text under
     * options_touch_mode.
     */
    public void onTapModeButton(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyHelpers.getDialogContext(this));
        alertDialogBuilder.setTitle(R.string.options_touch_mode_title);
        alertDialogBuilder.setSingleChoiceItems(getResources().getStringArray(R.array.option_tap_mode_items), GameOptions.getInstance().touchMode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TabbarBaseActivity.isFromPlay = true;
                AppBean.playSoundEffect("se_back");
                TextView tv = (TextView)findViewById(R.id.tapMode);
                tv.setText(MyHelpers.currentActivity.getResources().getStringArray(R.array.option_tap_mode_items)[which]);
                GameOptions go = GameOptions.getInstance();
                go.touchMode = which;
                MyHelpers.saveString("options_touch_mode", new Integer(go.touchMode).toString());
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Toolbar position picker with two items, where item 1 means topToolbar is true.
     */
    public void onToolbarButton(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyHelpers.getDialogContext(this));
        alertDialogBuilder.setTitle(R.string.option_top_toolbar_title);
        alertDialogBuilder.setSingleChoiceItems(getResources().getStringArray(R.array.option_top_toolbar_items), GameOptions.getInstance().topToolbar ? 1 : 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TabbarBaseActivity.isFromPlay = true;
                AppBean.playSoundEffect("se_back");
                TextView tv = (TextView)findViewById(R.id.toolbarPosition);
                tv.setText(MyHelpers.currentActivity.getResources().getStringArray(R.array.option_top_toolbar_items)[which]);
                GameOptions go = GameOptions.getInstance();
                go.topToolbar = which == 1;
                // Saved as the text "true" or "false" under options_top_toolbar.
                MyHelpers.saveString("options_top_toolbar", new Boolean(go.topToolbar).toString());
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    // Twitter
    public void onTwitter(View v) {
        // Same fallback as onFacebook: the app's own URI scheme first, the web page if that
        // throws, and nothing if both fail.
        AppBean.playSoundEffect("se_ok_s");

        try {
            Intent urlCallIntent1 =new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleGameStudio"));
            startActivity(urlCallIntent1);
        } catch(Exception e) {
            try {
                Intent urlCallIntent2 =new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleGameStudio"));
                startActivity(urlCallIntent2);
            } catch(Exception e2) {
                // Do nothing
            }
        }
    }

    /**
     * The checkbox listeners below share one pattern: play the back sound, set isFromPlay so that
     * onDestroy backs up, read the new state, store it in GameOptions and persist it. A CheckBox
     * has already toggled when onClick runs, so isChecked returns the new state.
     */
    class DragZoomClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        DragZoomClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().dragZoom = b;
            // Persisted through saveString as the text form of the boolean under
            // options_drag_zoom.
            MyHelpers.saveString("options_drag_zoom", new Boolean(b).toString());
        }
    }

    /**
     * Same pattern for dragHighlight, saved as text under options_drag_highlight.
     */
    class DragHighlightClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        DragHighlightClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().dragHighlight = b;
            MyHelpers.saveString("options_drag_highlight", new Boolean(b).toString());
        }
    }

    /**
     * Same pattern for miniToolbar, saved as text under options_mini_toolbar.
     */
    class MiniToolbarClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        MiniToolbarClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().miniToolbar = b;
            MyHelpers.saveString("options_mini_toolbar", new Boolean(b).toString());
        }
    }

    /**
     * Same pattern for smallGapTableauClosed, saved as text under options_smallGapTableauClosed.
     */
    class SmallGapTableauClosedClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        SmallGapTableauClosedClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().smallGapTableauClosed = b;
            MyHelpers.saveString("options_smallGapTableauClosed", new Boolean(b).toString());
        }
    }

    class LandscapeClassicLayoutClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        LandscapeClassicLayoutClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            // Negated because the checkbox shows the opposite of landscapeClassicLayout, so
            // ticking it stores false.
            boolean b = !((CheckBox)v).isChecked();
            GameOptions.getInstance().landscapeClassicLayout = b;
            MyHelpers.saveString("options_landscape_classic_layout", String.valueOf(b));
        }
    }

    /**
     * Same pattern for easyStockOpen, saved through String.valueOf under options_easy_stock_open.
     */
    class EasyStockOpenClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        EasyStockOpenClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().easyStockOpen = b;
            MyHelpers.saveString("options_easy_stock_open", String.valueOf(b));
        }
    }

    class CompleteRowClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        CompleteRowClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().completeRow = b;
            // completeRow is one of the keys saved with saveBoolean instead of as text.
            MyHelpers.saveBoolean("options_completeRow", b);
        }
    }

    /**
     * Same pattern for newGameAnimation, saved as text under options_ng_anime.
     */
    class NewGameAnimationClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        NewGameAnimationClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().newGameAnimation = b;
            MyHelpers.saveString("options_ng_anime", String.valueOf(b));
        }
    }

    /**
     * Same pattern for clearAnimation, saved as text under options_clear_anime.
     */
    class ClearAnimationClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        ClearAnimationClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().clearAnimation = b;
            MyHelpers.saveString("options_clear_anime", String.valueOf(b));
        }
    }

    class InfoModeClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        InfoModeClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            GameOptions g = GameOptions.getInstance();
            boolean b = ((CheckBox)v).isChecked();
            // Ticked maps to infoMode 1 and unticked to 0, saved as "1" or "0".
            g.infoMode = b ? 1 : 0;
            MyHelpers.saveString("options_info_mode", new Integer(g.infoMode).toString());
        }
    }

    class ActiveHintClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        ActiveHintClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().activeHint = b;
            MyHelpers.saveString("options_active_hint", new Boolean(b).toString());
        }
    }

    /**
     * Same pattern for autoAlignment, saved as text under options_auto_alignment_card.
     */
    class AutoAlignmentClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        AutoAlignmentClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().autoAlignment = b;
            MyHelpers.saveString("options_auto_alignment_card", new Boolean(b).toString());
        }
    }

    /**
     * Same pattern for autoOpenStock, saved as text under options_auto_open_stock.
     */
    class AutoOpenStockClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        AutoOpenStockClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().autoOpenStock = b;
            MyHelpers.saveString("options_auto_open_stock", new Boolean(b).toString());
        }
    }

    /**
     * Same pattern for autoClear, saved as text under options_auto_clear.
     */
    class AutoClearClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        AutoClearClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().autoClear = b;
            MyHelpers.saveString("options_auto_clear", String.valueOf(b));
        }
    }

    class DeviceOrientationClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        DeviceOrientationClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            // Ticked gives 0 and unticked gives 1, the reverse of the usual boolean order; the
            // value is saved under deviceOrientation, without the options_ prefix.
            int val = ((CheckBox)v).isChecked() ? 0 : 1;
            GameOptions.getInstance().deviceOrientation = val;
            MyHelpers.saveString("deviceOrientation", new Integer(val).toString());
        }
    }

    /**
     * Same pattern for savePlaying, saved as text under options_save_playing.
     */
    class SavePlayingClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        SavePlayingClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().savePlaying = b;
            MyHelpers.saveString("options_save_playing", new Boolean(b).toString());
        }
    }

    /**
     * Same pattern for backKeyUndo, saved as text under options_back_key_undo.
     */
    class BackKeyUndoClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        BackKeyUndoClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean val = ((CheckBox)v).isChecked();
            GameOptions.getInstance().backKeyUndo = val;
            MyHelpers.saveString("options_back_key_undo", new Boolean(val).toString());
        }
    }

    /**
     * Same pattern for leftFlickUndo, saved as text under options_leftFlickUndo.
     */
    class LeftFlickUndoClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        LeftFlickUndoClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean val = ((CheckBox)v).isChecked();
            GameOptions.getInstance().leftFlickUndo = val;
            MyHelpers.saveString("options_leftFlickUndo", new Boolean(val).toString());
        }
    }

    /**
     * Manual dark mode switch; it also sets miscFlag and re-themes the open screen in place.
     */
    class DarkModeClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        DarkModeClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            GameOptions.getInstance().miscFlag = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().darkMode = b;
            MyHelpers.saveBoolean("options_darkMode", b);

            // Turning manual dark mode on forces the automatic option off in GameOptions, in
            // storage and on its checkbox, so this screen never leaves both ticked. Turning manual
            // mode off leaves the automatic option as it was.
            if (GameOptions.getInstance().darkMode) {
                GameOptions.getInstance().darkModeAuto = false;
                MyHelpers.saveBoolean("options_darkModeAuto", false);
                ((CheckBox)activity.findViewById(R.id.chkDarkModeAuto)).setChecked(false);
            }

            // updateDarkMode runs before the icons, background and colours are refreshed, because
            // applyThemeColors reads darkModeActive.
            GameOptions.getInstance().updateDarkMode();
            MyBaseActivity.updateIconVisibility(activity, activity.getResources().getConfiguration().orientation);
            SolitaireBaseActivity.setTopBackground(activity, activity.getResources().getConfiguration().orientation, R.id.back);
            activity.applyThemeColors();
        }
    }

    /**
     * Mirror of DarkModeClickListener with the roles swapped: ticking automatic mode clears the
     * manual option the same way.
     */
    class DarkModeAutoClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        DarkModeAutoClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            GameOptions.getInstance().miscFlag = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().darkModeAuto = b;
            MyHelpers.saveBoolean("options_darkModeAuto", b);

            if (GameOptions.getInstance().darkModeAuto) {
                GameOptions.getInstance().darkMode = false;
                MyHelpers.saveBoolean("options_darkMode", false);
                ((CheckBox)activity.findViewById(R.id.chkDarkMode)).setChecked(false);
            }

            GameOptions.getInstance().updateDarkMode();
            MyBaseActivity.updateIconVisibility(activity, activity.getResources().getConfiguration().orientation);
            SolitaireBaseActivity.setTopBackground(activity, activity.getResources().getConfiguration().orientation, R.id.back);
            activity.applyThemeColors();
        }
    }

    /**
     * Same pattern for achievements, saved with saveBoolean under options_ach.
     */
    class AchievementsClickListener implements android.view.View.OnClickListener {

        final OptionsActivity activity;

        AchievementsClickListener(OptionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;
            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().achievements = b;
            MyHelpers.saveBoolean("options_ach", b);
        }
    }

    /**
     * Auto ranking switch; the state goes through setAutoRegistRanking instead of a direct field
     * write and a MyHelpers save.
     */
    class AutoRankingClickListener implements android.view.View.OnClickListener {
        final OptionsActivity activity;
        final CheckBox        box;

        AutoRankingClickListener(OptionsActivity activity, CheckBox box) {
            this.activity = activity;
            this.box = box;
        }

        public void onClick(View v) {
            AppBean.playSoundEffect("se_back");
            TabbarBaseActivity.isFromPlay = true;

            boolean b = ((CheckBox)v).isChecked();
            GameOptions.getInstance().setAutoRegistRanking(b);

            // Nothing more happens when the box is unticked.
            if (b) {
                // When ranking is not agreed or there is no ranking user id, a confirmation asks
                // the user to register a profile; the option stays on only if they take that path.
                if (LeaderBoardActivity.isRankingAgreed() == false || LeaderBoardActivity.getRankingUserId() == null) {
                    MyHelpers.showConfirmDialog(
                            null,
                            activity.getString(R.string.ranking_title),
                            activity.getString(R.string.ranking_register_profile),
                            activity.getString(R.string.ranking_profile),
                            new Runnable() {
                                public void run() {
                                    // Opens the profile screen and leaves auto ranking on.
                                    activity.onProfile(null);
                                }
                            },
                            new Runnable() {
                                public void run() {
                                    // Declining turns the option off again and syncs the checkbox
                                    // to the stored value.
                                    GameOptions.getInstance().setAutoRegistRanking(false);
                                    box.setChecked(GameOptions.getInstance().autoRegistRanking);
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Sound effect volume bar; the new value is applied only when the finger lifts, and the
     * progress callback is left empty.
     */
    class SeVolumeSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {

        final OptionsActivity activity;
        final GameOptions     options;
        final SeekBar         bar;

        SeVolumeSeekListener(OptionsActivity activity, GameOptions options, SeekBar bar) {
            this.activity = activity;
            this.options = options;
            this.bar = bar;
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            GameOptions go = options;
            // Releasing the bar while sound is off turns sound on with BGM at 0. For example,
            // dragging from off to 40 gives sound on, BGM 0 and SE 40.
            if (go.soundEnabled == false) {
                go.setSoundEnabled(true);
                go.setVolumeBgm(0);
            }

            int value = seekBar.getProgress();
            go.setVolumeSe(value);

            // Sound is switched off as a whole only when both bars end at 0; SE at 0 with BGM at
            // 30 keeps sound on.
            if (value == 0) {
                if (bar.getProgress() == 0) {
                    go.setSoundEnabled(false);
                }
            }
            // The feedback sound plays after the new volume and enabled state are set.
            AppBean.playSoundEffect("se_back");
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    }

    /**
     * BGM volume bar; besides storing the volume, it starts, adjusts or stops the music when the
     * finger lifts.
     */
    class BgmVolumeSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {

        final OptionsActivity activity;
        final GameOptions options;
        final SeekBar         bar;

        BgmVolumeSeekListener(OptionsActivity activity, GameOptions options, SeekBar bar) {
            this.activity = activity;
            this.options = options;
            this.bar = bar;
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {

            int value = seekBar.getProgress();

            // From sound off, sound is re-enabled with SE at 0, and the music is started at the
            // chosen volume.
            if (options.soundEnabled == false) {
                options.setSoundEnabled(true);
                options.setVolumeSe(0);
                AppBean.startBgm(activity.getApplicationContext(), R.raw.se_sample, value, true);
            } else {
                // options.volumeBgm still holds the previous value here, because setVolumeBgm runs
                // after this block. A previous 0 means the music was stopped, so it is started
                // rather than only re-volumed: 0 to 50 calls startBgm, while 50 to 70 calls
                // setBgmVolume.
                if (options.volumeBgm != 0) {
                    AppBean.setBgmVolume(value);
                } else {
                    AppBean.startBgm(activity.getApplicationContext(), R.raw.se_sample, value, true);
                }
            }
            options.setVolumeBgm(value);

            // Dragging to 0 stops the music even if startBgm was just called above with volume 0;
            // sound turns off only if the SE bar is also at 0.
            if (value == 0) {
                AppBean.stopBgm();

                if (bar.getProgress() == 0) {
                    options.setSoundEnabled(false);
                }
            }
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    }
}
