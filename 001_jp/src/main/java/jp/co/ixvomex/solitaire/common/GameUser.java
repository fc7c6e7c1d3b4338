/*
 * Keeps the player's persistent state in one shared object: coin balances, downloaded gallery
 * items, server-fed notification, campaign and reward settings, and analytics counters, all
 * mirrored into SharedPreferences. The constructor loads preferences. onResume rebuilds items and
 * then runs the daily stamp check, which can update the daily level, refetch server settings and
 * show the stamp popup. A gallery download runs as a chain: downloadItem builds (remote URL, local
 * file name) pairs, downloadFileAt fetches them one by one through a temporary file, and
 * onFinishDownload records the result in items. Batch downloads share pendingParams and the static
 * pendingCallback with the helper callback classes.
 */
package jp.co.ixvomex.solitaire.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.co.ixvomex.awapi.AWapiConfig;
import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.activities.DailyChallengeActivity;
import jp.co.ixvomex.solitaire.activities.GalleryActivity;
import jp.co.ixvomex.solitaire.activities.GalleryActivity.GalleryProgressVisibilityTask;
import jp.co.ixvomex.solitaire.activities.PlaySolitaireActivity;
import jp.co.ixvomex.solitaire.activities.SolitaireBaseActivity;
import jp.co.ixvomex.solitaire.activities.SplashActivity;
import jp.co.ixvomex.solitaire.activities.TopActivity;
import jp.co.ixvomex.solitaire.gameparts.DailyChallengeManager;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;
import jp.co.ixvomex.solitaire.gameparts.PlayInformation3;
import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;
import jp.co.ixvomex.solitaire.util.MyLocalNotification;
import jp.co.ixvomex.solitaire.util.PopupHelpers;
import jp.co.ixvomex.webalert.WebAlert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameUser {
    /**
     * Single shared object; set both by the constructor and by getInstance.
     */
    private static GameUser instance = null;

    /**
     * Spendable balance shown by updateCoinText; addCoins keeps it at zero or above.
     */
    public long ownCoins;
    /**
     * Running total that getCurrentRank compares with the cumulative rank points; addCoins moves
     * it together with ownCoins, and zero at construction marks the player as new.
     */
    public long bonusCoins;
    /**
     * Day key from DatabaseManager.getTodayKey of the last stamp check in this process; held in
     * memory only, so a new process checks again.
     */
    public String lastStampDate;
    /**
     * Clear counts from the server's clearCountForNotificationPopup list, stored as a
     * comma-separated string under "nm.ccp".
     */
    public ArrayList<Integer> notificationClearCounts;
    /**
     * Local notification definitions from the server; stays null until a stored or fetched array
     * exists, and scheduleNotifications then schedules nothing.
     */
    public JSONArray unuseMessages;
    /**
     * Interstitial timing values copied from the server's "ad" object and kept under keys of the
     * same names; zero when never fetched.
     */
    public long firstInterstitialSec;
    public long interstitialSec;
    /**
     * When true, checkDailyStamp runs the stamp flow again even if today was already stamped or
     * recorded, and clears the flag as it does.
     */
    public boolean refreshRequired;
    /**
     * Set while the first-run popup chain in runStartupPopups runs, so checkDailyStamp returns
     * without doing anything.
     */
    public boolean popupShowing;
    public long lastTime=0l;
    /** Set when a clear records the first result of the day; the play screen shows the news. */
    public boolean hasNewAchievement;
    /** Extra analytics parameters of test builds; cleared on every resume. */
    public String testTrackingParams;

    /**
     * Gallery items as MyListItem maps with short keys: "t" type (set, cf, cb, bg), "k" key, "r"
     * state ("r" removed, "a" added from the server), "l" last day, "di" display flag, "ps" preset
     * marker, plus a set's component keys. Persisted as JSON under "di.all".
     */
    public ArrayList<MyListItem> items = new ArrayList<MyListItem>();
    /**
     * Campaign window and messages from the server's dc.free object; a null startDate means no
     * window, so isDcFreePeriod returns false.
     */
    public static class DCFree{
        public String startDate;
        public String endDate;
        public String msg1Ja;
        public String msg2Ja;
        public String msg1En;
        public String msg2En;
    }
    /**
     * Reward window and multiplier from the server's reward object; scale stays 2 until a value is
     * loaded.
     */
    public static class RewardScale{
        public String startDate;
        public String endDate;
        public int scale=2;
        public String msg1Ja;
        public String msg1En;
    }
    /**
     * newUser is true from construction while bonusCoins is zero; onResume or runStartupPopups
     * clear it once coins exist, and checkDailyStamp does nothing while it is set.
     */
    public boolean suppressed=false,newUser;
    public DCFree dcFree=new DCFree();
    public RewardScale rewardScale=new RewardScale();
    /**
     * Full width of the rank gauge, read from its layout params the first time; later bars are
     * scaled from it, so shrinking the bar never shrinks the base.
     */
    static int cachedCardWidth;

    public boolean autoAlignmentMoved=false;

    /**
     * Assigning instance first means any getInstance call reached while preferences load returns
     * this object instead of building another one.
     */
    private GameUser(){
        instance=this;
        loadPreferences();
        if(bonusCoins==0)
            newUser=true;
    }
    /**
     * Creates the object on first use; the second null check inside the class lock stops a thread
     * that waited on the lock from building a second one.
     */
    public static GameUser getInstance(){
        if(instance==null){
            synchronized(GameUser.class){
                if(instance==null)
                    instance=new GameUser();
            }
        }
        return instance;
    }

    /**
     * Callback for the profile requests; success comes with the "user/User" object, failure with
     * null.
     */
    public static  interface OnResponseJson{
        public void onResponce(boolean success,JSONObject json);
    }

    /**
     * Reads the persisted fields back into memory; it runs in the constructor, and keys and
     * formats match those written by fetchNotificationData, saveItems and addCoins.
     */
    public void loadPreferences(){
        SharedPreferences sp= MyHelpers.getPreferences();
        // autoAlignmentMoved is read only for a player who is not logged in; otherwise the field
        // keeps its value.
        if(!MyHelpers.isLoggedIn()) {
            autoAlignmentMoved = sp.getBoolean("first.autoAlignmentMoved", false);
        }
        // A stored "3,10,30" becomes [3, 10, 30]; a bad number ends the loop, keeping the values
        // parsed before it.
        String str=sp.getString("nm.ccp",null);
        ArrayList<Integer> arr=new ArrayList<Integer>();
        if(str!=null && str.length()!=0) {
            String[] nums = str.split(",");
            try {
                for (String a : nums)
                    arr.add(Integer.valueOf(Integer.valueOf(a)));
            }catch(NumberFormatException e){
                //nop
            }
        }
        notificationClearCounts=arr;
        // A missing or unparsable value leaves unuseMessages as it was.
        str=sp.getString("nm.unuse",null);
        if(str!=null){
            try {
                unuseMessages = new JSONArray(str);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        firstInterstitialSec=sp.getLong("interstitialAdFirstSec",0l);
        interstitialSec=sp.getLong("interstitialAdSec",0l);

        // Six values in the order start, end, Japanese messages 1 and 2, English messages 1 and 2,
        // the same order fetchNotificationData stores; fewer than six leaves dcFree unchanged.
        String[] dcf= MyHelpers.parseStringArray(sp.getString("xapp.dcf", null));
        if(dcf.length>=6){
            dcFree.startDate=dcf[0];
            dcFree.endDate=dcf[1];
            dcFree.msg1Ja=dcf[2];
            dcFree.msg2Ja=dcf[3];
            dcFree.msg1En=dcf[4];
            dcFree.msg2En=dcf[5];
        }
        // Five values in the order start, end, scale, Japanese message, English message.
        String[] rewards= MyHelpers.parseStringArray(sp.getString("xapp.rews", null));
        if(rewards.length>=5){
            rewardScale.startDate=rewards[0];
            rewardScale.endDate=rewards[1];
            rewardScale.scale=Integer.valueOf(rewards[2]);
            rewardScale.msg1Ja=rewards[3];
            rewardScale.msg1En=rewards[4];
        }
        // The stored list replaces the in-memory one only when the key exists.
        str=sp.getString("di.all",null);
        if(str!=null) {
            items.clear();
            MyHelpers.parseItems(str, items);
        }
        // With no items at all, such as on first run or after an empty stored list, the presets
        // are restored and stored.
        if(items.size()==0){
            resetItems();
        }
        // If the coins were stored as int, getLong throws ClassCastException and both values are
        // read again with getInt.
        try {
            ownCoins = sp.getLong("app.ocoin", 0);
            bonusCoins = sp.getLong("app.acoin", 0);
        }catch(ClassCastException e){
            ownCoins = sp.getInt("app.ocoin", 0);
            bonusCoins = sp.getInt("app.acoin", 0);
        }
    }

    /**
     * Writes the whole list as JSON under "di.all"; commit writes synchronously.
     */
    void saveItems(){
        String str= MyHelpers.itemsToJson(items).toString();
        MyHelpers.getPreferences().edit().putString("di.all",str).commit();
    }
    /**
     * Downloads the app settings JSON and, on status 200, copies notification, ad, campaign and
     * reward settings into fields, stores them, hands the response to WebAlert and reschedules
     * notifications. A non-null onDone runs on every outcome: after parsing (even a failed parse),
     * on another status, and on error.
     */
    public void fetchNotificationData(final Runnable onDone){
        HashMap<String,String> headers=new HashMap<String,String>();
        AWapiRequestDownloader downloader=new AWapiRequestDownloader(headers);
        String url="https://contents.example/common_contents/solitairep/app_data/solitairepAnd.json";
        downloader.requestJson(url, new HashMap<String, String>(),new AWapiOnRequestResultListener<JSONObject>(){
            @Override
            public void onResponse(int statusCode,JSONObject res){
                String.format(Locale.US,"OK st=%d,res=%s",statusCode,res.toString());
                if(statusCode ==200){
                    try {
                        // These sections are required; a missing one throws JSONException and
                        // skips the rest, including saving and scheduling, while values assigned
                        // before it stay in the fields.
                        JSONObject notif = res.getJSONObject("notification");
                        JSONArray unuse = notif.getJSONArray("unuseMessages");
                        JSONArray clearCountForNotificationPopupList = notif.getJSONArray("clearCountForNotificationPopup");
                        JSONObject ad = res.getJSONObject("ad");
                        firstInterstitialSec = ad.getLong("interstitialAdFirstSec");
                        interstitialSec = ad.getLong("interstitialAdSec");
                        int len = clearCountForNotificationPopupList.length();
                        // Cleared in place, so other holders of the same list see the new counts.
                        notificationClearCounts.clear();
                        for (int i = 0; i < len; i++) {
                            int n = clearCountForNotificationPopupList.getInt(i);
                            notificationClearCounts.add(n);
                        }
                        unuseMessages = unuse;

                        // The dc and reward sections are optional; without them the previous
                        // values stay.
                        if(res.has("dc")) {
                            JSONObject dc= res.getJSONObject("dc");
                            if(dc.has("free")) {
                                JSONObject free = dc.getJSONObject("free");
                                dcFree.startDate = free.getString("start");
                                dcFree.endDate = free.getString("end");
                                dcFree.msg1Ja = free.getString("msg1_ja");
                                dcFree.msg2Ja = free.getString("msg2_ja");
                                dcFree.msg1En = free.getString("msg1_en");
                                dcFree.msg2En = free.getString("msg2_en");
                                // Dashes become slashes so the dates compare as text with the
                                // yyyy/MM/dd string in isDcFreePeriod; an empty start date becomes
                                // null, which turns the window off.
                                if(dcFree.startDate!=null && dcFree.startDate.length()>0){
                                    dcFree.startDate=dcFree.startDate.replace("-","/");
                                    dcFree.endDate=dcFree.endDate.replace("-","/");
                                }else{
                                    dcFree.startDate=null;
                                }
                            }
                        }
                        if(res.has("reward")){
                            JSONObject reward=res.getJSONObject("reward");
                            rewardScale.startDate=reward.getString("start");
                            rewardScale.endDate=reward.getString("end");
                            rewardScale.scale=reward.getInt("scale");
                            rewardScale.msg1Ja=reward.getString("msg1_ja");
                            rewardScale.msg1En=reward.getString("msg1_en");
                            // Same handling as for dcFree; an empty start turns isRewardPeriod
                            // off.
                            if(rewardScale.startDate!=null && rewardScale.startDate.length()>0){
                                rewardScale.startDate=rewardScale.startDate.replace("-","/");
                                rewardScale.endDate=rewardScale.endDate.replace("-","/");
                            }else{
                                rewardScale.startDate=null;
                            }
                        }

                        WebAlert.loadAlerts(res);

                        // Stored in the formats loadPreferences reads back: a comma list, JSON
                        // text, longs, and JSON arrays in fixed order.
                        SharedPreferences.Editor e = MyHelpers.getPreferences().edit();
                        e.putString("nm.ccp", MyHelpers.joinIntegers(notificationClearCounts));
                        e.putString("nm.unuse", unuse.toString());
                        e.putLong("interstitialAdFirstSec", firstInterstitialSec);
                        e.putLong("interstitialAdSec", interstitialSec);
                        String[] dcf = {dcFree.startDate, dcFree.endDate, dcFree.msg1Ja, dcFree.msg2Ja, dcFree.msg1En, dcFree.msg2En};
                        JSONArray arr = new JSONArray();
                        for (int i=0;i<dcf.length;i++) {
                            arr.put(dcf[i]);
                        }
                        e.putString("xapp.dcf", arr.toString());
                        String[] reward = {rewardScale.startDate, rewardScale.endDate, ""+rewardScale.scale, rewardScale.msg1Ja, rewardScale.msg1En};
                        arr = new JSONArray();
                        for (int i=0;i<reward.length;i++) {
                            arr.put(reward[i]);
                        }
                        e.putString("xapp.rews", arr.toString());//永続化
                        e.commit();
                        // Runs after the commit so the new messages take effect at once.
                        scheduleNotifications();
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    if(onDone!=null){
                        onDone.run();
                    }
                }else{
                    if(onDone!=null){
                        onDone.run();
                    }
                }
            }
            @Override
            public void onError(int statusCode, int exceptionCode){
                if(onDone!=null){
                    onDone.run();
                }
            }
        });
    }
    /**
     * Cancels the scheduled local notifications and schedules one for each usable entry of
     * unuseMessages, with id index + 1, so ids start at 1. With no current activity it returns
     * before cancelling anything.
     */
    public void scheduleNotifications(){
        if(MyHelpers.currentActivity==null)
            return;
        MyLocalNotification.cancelNotifications(0, 50);
        // Cancelling comes first, so a null message list leaves nothing scheduled.
        if(unuseMessages==null)
            return;
        boolean dcNotification=GameOptions.getInstance().dcNotification;
        Locale.JAPAN.toString().equals(Locale.getDefault().toString());
        Date now=new Date();
        int len=unuseMessages.length();
        for(int i=0;i<len;i++){
            try {
                JSONObject message=unuseMessages.getJSONObject(i);
                double afterDay=-1.0;
                String text="";
                // afterHour wins over afterDay; afterHour 1.5 gives 1.5 × 3600 = 5400 seconds.
                double afterHour=message.has("afterHour")?message.getDouble("afterHour"):0.0;
                if(message.has("afterDay")){
                    afterDay=message.getDouble("afterDay");
                }
                String time=message.has("time")?message.getString("time"):null;
                String params=message.has("params")?message.getString("params"):null;
                int badge=message.has("badge")?(int)message.getDouble("badge"):0;
                //デイリーチャレンジ通知がオフならdc通知は出さない
                if(!dcNotification && "dc".equals(params))
                    continue;
                // Text comes from the key named after the device language, else from "en"; an
                // entry with neither is skipped.
                String language=Locale.getDefault().getLanguage();
                if(!message.has(language))
                    language="en";
                if(message.has(language))
                    text=message.getString(language);
                if(text.length()==0)
                    continue;
                double seconds;
                if(afterHour>0.0){
                    seconds=afterHour*60.0*60.0;
                }else if(afterDay>=0.0){
                    Date fireDate=MyHelpers.getDateAfterDays(now,(int)afterDay,time);
                    if(fireDate.getTime()<=now.getTime()){
                        continue;
                    }
                    if(afterDay==0.0 && DailyChallengeActivity.isTodayPlayed()){
                        continue;
                    }
                    // A fire date 90 minutes ahead gives 5400 seconds.
                    seconds=(fireDate.getTime()-now.getTime())/1000L;
                }else{
                    seconds=0.0;
                }
                MyLocalNotification.scheduleNotification(seconds,i+1,text,badge);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Keeps per-medal day counts in preferences, derives a level from them, and logs a Kstmp event
     * named by the level's xp threshold whenever the level changes. score is the day's medal
     * value: 0 bronze, 1 silver, 5 gold, 10 diamond; any other value changes no count.
     */
    public void updateDailyLevel(int score){
        SharedPreferences prefs = MyHelpers.getPreferences();
        boolean skipLevelNotification = false;
        // With no stored counts, they are rebuilt from every cleared day in the database: a count
        // of 0 is bronze, 1 to 4 silver, 5 to 9 gold, 10 or more diamond. The rebuild already
        // includes today's result, so skipLevelNotification stops the increments below.
        if (MyHelpers.getLongPreference(prefs, "daily.level.d", -1L) == -1L) {
            MyHelpers.logEvent("Kstmp_0");
            long numD=0,numG=0,numS=0,numB=0;
            for(DatabaseManager.ClearedItem clearedItem:DatabaseManager.getInstance().getClearedItems("00000000", "99999999")){
                int scoreMe=clearedItem.count;
                if (scoreMe==0) {
                    numB += 1;//ブロンズ
                }else if (scoreMe>=10) {
                    numD += 1;//ダイヤ
                }else if (scoreMe>=5) {
                    numG += 1;//Gold
                }else if (scoreMe>=1) {
                    numS += 1;//Silver
                }
            }
            SharedPreferences.Editor e = prefs.edit();
            e.putLong("daily.level.d", numD);
            e.putLong("daily.level.g", numG);
            e.putLong("daily.level.s", numS);
            e.putLong("daily.level.b", numB);
            e.commit();
            skipLevelNotification = true;
        }

        long level = MyHelpers.getLongPreference(prefs, "daily.level", 0L);
        long numD = MyHelpers.getLongPreference(prefs, "daily.level.d", 0L);
        long numG = MyHelpers.getLongPreference(prefs, "daily.level.g", 0L);
        long numS = MyHelpers.getLongPreference(prefs, "daily.level.s", 0L);
        long numB = MyHelpers.getLongPreference(prefs, "daily.level.b", 0L);
        // Each step moves one day up a medal: score 1 adds a silver and takes away a bronze (not
        // below 0), 5 turns a silver into gold, 10 turns a gold into diamond, and 0 adds a bronze.
        if (score == 0){
            if (!skipLevelNotification) {
                numB += 1;//ブロンズ
            }
        }else if (score == 1) {
            if (!skipLevelNotification) {
                numS += 1;//Silver
                numB = Math.max(0, numB - 1);
            }
        }else if (score == 5) {
            if (!skipLevelNotification) {
                numG += 1;//Gold
                numS -= 1;
            }
        }else if (score == 10) {
            if (!skipLevelNotification) {
                numD += 1;//ダイヤ
                numG -= 1;
            }
        }
        SharedPreferences.Editor e = prefs.edit();
        e.putLong("daily.level.d", numD);
        e.putLong("daily.level.g", numG);
        e.putLong("daily.level.s", numS);
        e.putLong("daily.level.b", numB);
        // Bronze is worth half a point, silver 1, gold 5, diamond 10; 3 bronze, 2 silver and 1
        // gold give 1.5 + 7 = 8.5, truncated to 8.
        long xp = (long) (0.5f * numB + (5L * numG + 10L * numD + numS));
        long newLevel = 0;
        // Four bands, each slower: up to 150 xp one level per 10, then one per 50 from level 15,
        // per 100 from level 32, per 500 from level 52. xp 400 gives 15 + 250/50 = 20; xp 1200
        // gives 32 + 200/100 = 34.
        if (xp <= 150L) {
            newLevel = xp / 10L;
        } else if (xp <= 1000L) {
            newLevel = 15L + (xp - 150L) / 50L;
        } else if (xp <= 3000L) {
            newLevel = 32L + (xp - 1000L) / 100L;
        } else {
            newLevel = 52L + (xp - 3000L) / 500L;
        }
        if (newLevel != level) {
            level = newLevel;
            e.putLong("daily.level",level);
            // After a rebuild the level can jump several steps, so each level from 1 to level − 1
            // gets its event too; level 3 logs Kstmp_10 and Kstmp_20 here, then Kstmp_30 below.
            if(skipLevelNotification){
                long n = 1L;
                while(n<level){
                    long threshold = getLevelThreshold(n);
                    //通知レべるCount
                    MyHelpers.logEvent(String.format(Locale.US,"Kstmp_%d",threshold));
                    n += 1;
                }
            }
            //通知レべるCount
            long threshold = getLevelThreshold(level);
            MyHelpers.logEvent(String.format(Locale.US,"Kstmp_%d",threshold));
        }
        e.commit();
    }
    /**
     * Inverse of the curve in updateDailyLevel, giving the least xp that reaches a level: level 20
     * gives 150 + 5 × 50 = 400. The band edges are level 15 at 150, 32 at 1000 and 52 at 3000.
     */
    private long getLevelThreshold(long level) {
        final long threshold;
        if (level <= 15L) {
            threshold = level * 10L;
        } else if (level <= 32L) {
            threshold = 150L + (level - 15L) * 50L;
        } else if (level <= 52L) {
            threshold = 1000L + (level - 32L) * 100L;
        } else {
            threshold = 3000L + (level - 52L) * 500L;
        }
        return threshold;
    }
    /**
     * Logs first-week retention events for a player flagged firstUserRet: FRetDay0 on the first
     * recorded day, FRetDay1 if a visit comes exactly one day later, and FRetDayW1, W2 and so on
     * for each new later day within 7 days of the first. With start day D, visits on D+1 and D+3
     * give FRetDay1 and FRetDayW1, then FRetDayW2. After day 7 tracking turns itself off.
     */
    public void updateFirstRetention(){
        SharedPreferences prefs = GameOptions.getInstance().getPreferences();
        boolean firstUserRet = prefs.getBoolean("firstUserRet",false);
        if(!firstUserRet){
            return;
        }
        boolean firstRetentionEnable = prefs.getBoolean("firstRetention.enabled",true);
        if(!firstRetentionEnable){
            return;
        }
        String nowDate=DatabaseManager.getTodayKey();

        String firstDate=prefs.getString("firstRetention.StartDay","");
        if(firstDate!=""){
            int diff = MyHelpers.daysBetween(firstDate, nowDate);
            // A today key earlier than the start day returns without writing anything.
            if(diff<0){
                return;
            }
        }
        SharedPreferences.Editor e=prefs.edit();
        if(firstDate==""){
            MyHelpers.logEvent("FRetDay0");
            firstDate=nowDate;
            e.putString("firstRetention.StartDay",firstDate);
        }else{
            if(!nowDate.equals(firstDate)){
                int diff = MyHelpers.daysBetween(firstDate, nowDate);
                String secondDate=prefs.getString("firstRetention.SecondDay","");
                if(secondDate=="" && diff==1){
                    MyHelpers.logEvent("FRetDay1");
                    secondDate=nowDate;
                    e.putString("firstRetention.SecondDay",secondDate);
                }
                String lastDate=prefs.getString("firstRetention.LastDay","");
                String wname=prefs.getString("firstRetention.CountW","1");
                int wnum=Integer.parseInt(wname);
                boolean w=false;
                if(1<=diff&&diff<=7){
                    if(lastDate!=""){
                        int diffLastDate=MyHelpers.daysBetween(lastDate,nowDate);
                        // The same day as the last counted visit, or one before it, counts
                        // nothing.
                        if(nowDate.equals(lastDate) ||diffLastDate<0){
                        }else{
                            w=true;
                        }
                    }else{
                        w=true;
                    }
                }else if(diff>7){
                    e.putBoolean("firstRetention.enabled",false);
                }
                if(w){
                    e.putString("firstRetention.LastDay",nowDate);
                    wname=String.format(Locale.US,"%s%d","FRetDayW",wnum);
                    MyHelpers.logEvent(wname);
                    wnum++;
                    e.putString("firstRetention.CountW",String.valueOf(wnum));
                }
            }
        }
        e.commit();
    }

    /**
     * Logs eventKey once per install for a player flagged firstUserV2 while first-flow tracking is
     * on; the flag "firstFlow.<eventKey>" stops repeats.
     */
    public void recordFirstFlow(String eventKey){
        SharedPreferences preferences = GameOptions.getInstance().getPreferences();
        if(preferences==null){
            return;
        }
        boolean firstUserV2 = (preferences.getBoolean("firstUserV2", false));
        if(!firstUserV2){
            return;
        }
        boolean firstFlowEnable = (preferences.getBoolean("firstFlow.enabled", false));
        if(!firstFlowEnable){
            return;
        }
        String key=String.format(Locale.US,"firstFlow.%s",eventKey);
        if(preferences.getBoolean(key,false)){
            return;
        }
        MyHelpers.logEvent(eventKey);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key,true);
        editor.commit();
    }

    /**
     * Logs numbered events prefix01, prefix02 and so on up to maxCount for a player flagged
     * firstUserV2, keeping the count under "firstFlow.<prefix>.count". With prefix "Play" and
     * maxCount 3, three calls log Play01, Play02 and Play03, and the third also sets
     * "firstFlow.Play" so later calls return early. A non-null paramValue is attached under
     * paramName.
     */
    public void recordFirstFlowCount(String prefix, String paramName, String paramValue, long maxCount) {
        SharedPreferences preferences = GameOptions.getInstance().getPreferences();
        boolean firstUserV2 = (preferences.getBoolean("firstUserV2", false));
        if (!firstUserV2) {
            return;
        }
        String key = String.format(Locale.US, "firstFlow.%s", prefix);
        if(preferences.getBoolean(key, false)){
            return;
        }
        key=key + ".count";
        long n = preferences.getLong(key, 0) + 1;
        if(n>maxCount){
            return;
        }
        if (paramValue != null) {
            String eventName = String.format(Locale.US, "%s%02d", prefix, n);
            MyHelpers.logEventWithParam(eventName, paramName, paramValue);
        } else {
            String eventName = String.format(Locale.US, "%s%02d", prefix, n);
            MyHelpers.logEvent(eventName);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, n);
        if (n == maxCount) {
            key = String.format(Locale.US, "firstFlow.%s", prefix);
            editor.putBoolean(key, true);
        }
        editor.commit();
    }

    /**
     * Rebuilds items, updates the top screen for its orientation, then either shows the update
     * alert, whose callback runs the stamp check, or runs the check directly. It then restarts
     * background music on the top screen.
     */
    public void onResume(){
        // With includeSkin true, reloadItems marks every non-preset item "r" and returns true if
        // there was at least one.
        boolean r=reloadItems(true);
        if(bonusCoins>0)
            newUser=false;
        PlayInformation3.fixPlayCounts(null);
        final Activity activity=MyHelpers.currentActivity;
        if(activity instanceof TopActivity){
            ((TopActivity) activity).updateLayoutForOrientation(activity.getResources().getConfiguration().orientation);
        }
        if(r){
            Activity current=MyHelpers.currentActivity;
            // On the splash screen the alert is left in TopActivity.pendingAlertIds for the top
            // screen, and no stamp check runs here.
            if(current instanceof SplashActivity){
                TopActivity.pendingAlertIds=new int[]{R.string.header_info,R.string.msg_update};
            }else{
                MyHelpers.showAlert(current.getString(R.string.header_info), MyHelpers.currentActivity.getString(R.string.msg_update), new Runnable() {
                    @Override
                    public void run() {
                        checkDailyStamp(true);
                    }
                });
            }
        }else{
            checkDailyStamp(true);
        }
        // Music is stopped first and started again only on the top screen with a BGM volume above
        // zero.
        AppBean.stopBgm();
        if(GameOptions.getInstance().volumeBgm>0){
            Activity current=MyHelpers.currentActivity;
            if(current instanceof TopActivity){
                TopActivity ta=(TopActivity)current;
                SolitaireBaseActivity.playBgmSafely(ta, AppBean.bgmResId);
            }
        }

    }

    /**
     * Shows ownCoins in the textview_coin view; a null parent or a layout without that view is
     * ignored.
     */
    public void updateCoinText(ViewGroup parentView){
        if(parentView==null)
            return;
        TextView coinText = (TextView) parentView.findViewById(R.id.textview_coin);
        if(coinText==null)
            return;
        coinText.setText(String.format("%d", ownCoins));
    }
    /**
     * Sets the rank icon and fills the gauge with progress toward the next rank: (bonusCoins −
     * pointsBeforeRank(next)) / next.requiredPoints × 100. If pointsBeforeRank gives 100 and
     * requiredPoints is 200, 150 coins show 25% and a bar a quarter of the cached width. At the
     * last rank the arrow, bar and text are hidden.
     */
    public void updateRankView(ViewGroup parentView,boolean animate){
        if(parentView==null)
            return;
        long coin=bonusCoins;
        {
            Constant.RankItem ri = getCurrentRank();
            ImageView rankIcon = (ImageView)parentView.findViewById(R.id.imageview_user_icon);
            rankIcon.setImageResource(ri.iconId);

            ViewGroup barBg = (ViewGroup) parentView.findViewById(R.id.layout_rank_gauge);
            TextView rankPercent = (TextView) parentView.findViewById(R.id.textview_rank_persent);
            // ri.extra is the rank's index in Constant.rankItems, set by getCurrentRank.
            if(ri.extra<Constant.rankItems.length-1){
                Constant.RankItem next=Constant.rankItems[ri.extra+1];
                float per=(coin-Constant.pointsBeforeRank(next))/(float)next.requiredPoints *100;
                rankPercent.setText(String.format("%d%%", (int) per));
                FrameLayout.LayoutParams flp = ((FrameLayout.LayoutParams)barBg.getLayoutParams());
                if(cachedCardWidth==0){
                    cachedCardWidth=flp.width;
                }
                flp.width=(int)(cachedCardWidth*per/100);
                barBg.setLayoutParams(flp);
                if(animate) {
                    boolean adsInitialized = TopActivity.adsInitialized;
                }
            }else{
                parentView.findViewById(R.id.imageview_rank_arrow).setVisibility(View.INVISIBLE);
                barBg.setVisibility(View.INVISIBLE);
                rankPercent.setVisibility(View.INVISIBLE);
            }

        }
    }
    /**
     * Sends nickname, country and gender to the ranking profile_edit endpoint for id, and with
     * profileImageUpdate also a default image picked by gender "1", "2" or any other value. The
     * callback gets true with the "user/User" object only for status 200 and a non-empty object;
     * every other case gives false and null.
     */
    public void updateProfile(String id,String name,String country,String gender,boolean profileImageUpdate,final OnResponseJson callback){
        HashMap<String,String> headers=new HashMap<String,String>();
        AWapiRequestDownloader downloader=new AWapiRequestDownloader(headers);
        String format=Constant.Ranking.getBaseUrl()+"ranking/en/%s/profile_edit/";
        String url=String.format(Locale.US,format,id);
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("json", "1");
        params.put("edit", "1");
        params.put("nickname", name);
        params.put("country", country);
        params.put("gender", gender);
        String image_url=null;
        if(profileImageUpdate) {
            if (gender.equals("1")) {
                image_url = "/common/img/common/user_male.png";
            } else if (gender.equals("2")) {
                image_url = "/common/img/common/user_female.png";
            }else{
                image_url = "/common/img/common/user_default.png";
            }
            params.put("image_url",image_url);
        }
        downloader.requestJson(url, params, new AWapiOnRequestResultListener<JSONObject>() {
            @Override
            public void onResponse(int statusCode,JSONObject res){
                String.format(Locale.US,"OK st=%d,res=%s",statusCode,res.toString());
                if(statusCode ==200){
                    JSONObject user=MyHelpers.getJsonObjectByPath(res,"user/User");
                    if(user!=null && user.length()>0){
                        callback.onResponce(true,user);
                    }else{
                        callback.onResponce(false,null);
                    }
                }else{
                    callback.onResponce(false,null);
                }
            }
            @Override
            public void onError(int statusCode, int exceptionCode){
                callback.onResponce(false,null);
            }
        });
    }
    /**
     * Calls the same profile endpoint without edit fields and reports through callback the same
     * way as updateProfile.
     */
    public void fetchProfile(String id,final OnResponseJson callback){
        HashMap<String,String> headers=new HashMap<String,String>();
        AWapiRequestDownloader downloader=new AWapiRequestDownloader(headers);
        String format=Constant.Ranking.getBaseUrl()+"ranking/en/%s/profile_edit/";
        String url=String.format(Locale.US,format,id);
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("app_id", "1");
        params.put("access_key", "YOUR_ACCESS_KEY");
        params.put("json", "1");
        downloader.requestJson(url, params, new AWapiOnRequestResultListener<JSONObject>() {
            @Override
            public void onResponse(int statusCode,JSONObject res){
                String.format(Locale.US,"OK st=%d,res=%s",statusCode,res.toString());
                if(statusCode ==200){
                    JSONObject user=MyHelpers.getJsonObjectByPath(res,"user/User");
                    if(user!=null && user.length()>0){
                        callback.onResponce(true,user);
                    }else{
                        callback.onResponce(false,null);
                    }
                }else{
                    callback.onResponce(false,null);
                }
            }
            @Override
            public void onError(int statusCode, int exceptionCode){
                callback.onResponce(false,null);
            }
        });
    }
    /**
     * Rebuilds items with the presets first, then each stored item whose key lacks the "ps_"
     * prefix, so old preset entries give way to the current presets. A kept item is marked "r"
     * unless includeSkin is false and its "di" is "t"; the return value tells whether any item was
     * marked. The result is stored.
     */
    boolean reloadItems(boolean includeSkin){
        boolean r=false;
        ArrayList<MyListItem> orgItems=items;
        items=new ArrayList<MyListItem>();
        addPresetItems();
        for(MyListItem i:orgItems){
            if(!i.valueFor("k").startsWith("ps_")){
                //ps_は復元させない
                if(includeSkin || !"t".equals(i.valueFor("di"))){
                    i.put("r","r");
                    r=true;
                }
                items.add(i);
            }
        }
        saveItems();
        return r;
    }

    /**
     * Returns the first item whose "k" equals key, or null.
     */
    public MyListItem findItemByKey(String key){
        for (MyListItem item : items) {
            if (key.equals(item.valueFor("k"))) {
                return item;
            }
        }
        return null;
    }
    /**
     * Drops items whose "l" day is before today, deletes their files and stores the list if
     * anything changed. Days compare as zero-padded yyyy/MM/dd text, so "l" must use that format.
     * Returns the last item removed, or null.
     */
    public MyListItem removeExpiredItems(){
        MyListItem removedItem=null;

        Calendar c=Calendar.getInstance();
        // Calendar months are zero-based, hence the +1.
        String today=String.format(Locale.US, "%04d/%02d/%02d",c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));

        ArrayList<MyListItem> removeItems=new ArrayList<MyListItem>();
        for (MyListItem item : items) {
            String last=item.valueFor("l");
            if(last!=null && last.compareTo(today)<0){
                removeItems.add(item);
            }
        }
        for(MyListItem delItem:removeItems){
            removedItem=delItem;
            items.remove(delItem);
            deleteItemFiles(delItem);
        }
        if(removeItems.size()>0){
            saveItems();
        }
        return removedItem;
    }
    /**
     * Deletes an item's files from the app files directory under the names downloadItem saves them
     * as; names ending in "/" are directories. Each name's "$" temporary copy is deleted too, and
     * exceptions are ignored so one missing file does not stop the rest.
     */
    private void deleteItemFiles(MyListItem item){
        item.toString();
        ArrayList<String> files=new ArrayList<String>();
        String type=item.valueFor("t");
        switch(type){
            case "bg": {
                String key=item.valueFor("k");
                files.add(key+"_th.png");
                files.add(key+"_th_l.png");
                files.add(key+".png");
                files.add(key+"_l.png");
                break;
            }
            case "cb": {
                files.add(item.valueFor("k")+"_th.png");
                files.add(item.valueFor("k")+".png");
                break;
            }
            case "cf": {
                files.add(item.valueFor("k")+"_th/");
                String fileName=item.valueFor("f");
                files.add(fileName+".txt");
                files.add(fileName+".png");
                break;
            }
            case "set": {
                files.add(item.valueFor("k")+"_th.png");
                files.add(item.valueFor("bgk")+".png");
                files.add(item.valueFor("bgk")+"_l.png");
                files.add(item.valueFor("cbk")+".png");
                //他のsetが同じカードを使っている場合は残す
                boolean shared=isCardFrontShared(item);
                if(!shared){
                    String cfFile=MyHelpers.splitPath(item.valueFor("cff"))[1];
                    files.add(cfFile+".txt");
                    files.add(cfFile+".png");
                }
                String cfKey=MyHelpers.splitPath(item.valueFor("cfk"))[1];
                if(!shared){
                    files.add(cfKey+"_th.png");
                    files.add(cfKey+"_th/");
                }
                files.add(MyHelpers.splitPath(item.valueFor("cbk"))[1]+"_th.png");
                String bgKey=MyHelpers.splitPath(item.valueFor("bgk"))[1];
                files.add(bgKey+"_th.png");
                files.add(bgKey+"_th_l.png");
                break;
            }
            default:
                break;
        }
        for(String file:files){
            String path=""+file;
            try {
                if(path.endsWith("/")){
                    MyHelpers.deleteDirectory(path);
                }else{
                    MyHelpers.currentActivity.deleteFile(path);
                }
            }catch(Exception e){
            }
            try {
                String tmp=path+"$";
                MyHelpers.currentActivity.deleteFile(tmp);
            }catch(Exception e){
            }
        }
    }
    /**
     * True when some set item not marked "r" uses the same "cfk" card-front key.
     */
    public boolean isCardFrontShared(MyListItem item){
        String cfKey=item.valueFor("cfk");
        for(MyListItem i:items){
            if("set".equals(i.valueFor("t")) && cfKey.equals(i.valueFor("cfk")) && !"r".equals(i.valueFor("r"))){
                return true;
            }
        }
        return false;
    }
    /**
     * Lists items of type (any type when null) whose "r" is absent or "a". A set item with "o" =
     * "1" also yields a synthetic entry for the asked type, built from the set's component keys
     * and linked back through "setk"; a card-front key already in the result is not added twice.
     * Asking for "set" adds no synthetic entries.
     */
    public ArrayList<MyListItem> getItemsByType(String type){
        ArrayList<MyListItem> dst = new ArrayList<MyListItem>();
        for (MyListItem item : items) {
            if((type==null || item.valueFor("t").equals(type)) && (item.valueFor("r")==null || "a".equals(item.valueFor("r")))){
                dst.add(item);
            }
            if("set".equals(item.valueFor("t"))){
            }
            if("set".equals(item.valueFor("t")) && "1".equals(item.valueFor("o")) && !"set".equals(type)&&(item.valueFor("r")==null||"a".equals(item.valueFor("r")) )){
                MyListItem j=new MyListItem();
                j.put("setk",item.valueFor("k"));//setアイテム生成
                j.put("l", item.valueFor("l"));
                if("cf".equals(type)){
                    boolean already=false;
                    for (MyListItem i : dst) {
                        if(item.valueFor("cfk").equals(i.valueFor("k"))){
                            //すでに入ってる
                            already=true;
                            break;
                        }
                    }
                    if(already)
                        continue;
                    j.put("t","cf");
                    j.put("k",item.valueFor("cfk"));
                    j.put("f", MyHelpers.splitPath(item.valueFor("cff"))[1]);
                    j.put("th",MyHelpers.splitPath(item.valueFor("cfth"))[1]);
                }else if("cb".equals(type)){
                    j.put("t", "cb");
                    j.put("k", item.valueFor("cbk"));
                    j.put("th", MyHelpers.splitPath(item.valueFor("cbth"))[1]);
                }else if("bg".equals(type)){
                    j.put("t", "bg");
                    j.put("k", item.valueFor("bgk"));
                    j.put("th", MyHelpers.splitPath(item.valueFor("bgth"))[1]);
                    j.put("co", item.valueFor("co"));
                }
                dst.add(j);
            }
        }
        return dst;
    }
    /**
     * Marks the first item with this key "r", stores the list, then deletes its files; marking
     * first means isCardFrontShared no longer counts it.
     */
    public void markItemAsRead(String key) {
        for (MyListItem item : items) {
            if (key.equals(item.valueFor("k"))) {
                item.put("r", "r");
                String str= MyHelpers.itemsToJson(items).toString();
                MyHelpers.getPreferences().edit().putString("di.all", str).commit();
                deleteItemFiles(item);
                break;
            }
        }
    }
    /**
     * Walks the ranks adding each requiredPoints to a running sum and keeps the last rank whose
     * sum bonusCoins reaches, setting extra to its index. requiredPoints 0, 100, 200 give sums 0,
     * 100, 300, so 250 coins gives index 1. This writes into the shared Constant.rankItems
     * entries.
     */
    public Constant.RankItem getCurrentRank(){
        Constant.RankItem res=Constant.rankItems[0];
        res.extra=0;
        long n=0;
        int r=-1;
        for(Constant.RankItem i:Constant.rankItems){
            r++;
            n+=i.requiredPoints;
            if(n<=bonusCoins){
                i.extra=r;
                res=i;
            }
        }
        return res;
    }
    /**
     * True if the first item with this key is marked "r"; an unknown key gives false.
     */
    boolean isItemRemoved(String key) {
        for (MyListItem item : items) {
            if (key.equals(item.valueFor("k"))) {
                return "r".equals(item.valueFor("r"));//削除済み
            }
        }
        return false;
    }

    /**
     * Clears items and adds the seven presets, then moves the old single background and card-back
     * paths in GameOptions into their lists while those lists are still empty.
     */
    private void addPresetItems(){
        items.clear();
        MyListItem item = new MyListItem();
        item.put("t","set");
        item.put("ps", "1");
        item.put("k", "ps_set_1");
        items.add(item);

        item = new MyListItem();
        item.put("t","cf");
        item.put("ps", "1");
        item.put("k", "ps_cf_1");
        items.add(item);

        item = new MyListItem();
        item.put("t","cb");
        item.put("ps", "1");
        item.put("k", "ps_cb_1");
        items.add(item);

        item = new MyListItem();
        item.put("t","bg");
        item.put("ps", "1");
        item.put("k", "ps_bg_2");
        item.put("co", "F8D9D7,FCEAEA");
        items.add(item);

        item = new MyListItem();
        item.put("t","cf");
        item.put("ps", "1");
        item.put("k", "ps_cf_3");
        items.add(item);
        item = new MyListItem();
        item.put("t","cb");
        item.put("ps", "1");
        item.put("k", "ps_cb_7");
        items.add(item);
        item = new MyListItem();
        item.put("t","bg");
        item.put("ps", "1");
        item.put("k", "ps_bg_8");
        item.put("co", "342564,17496F");
        items.add(item);

        //旧データから移行
        GameOptions opt=GameOptions.getInstance();
        if(opt.backImagePath!=null && opt.backImagePathLight!=null && opt.backgroundList.size()==0){
            opt.backgroundList.add(opt.backImagePath);
            opt.backgroundLightList.add(opt.backImagePathLight);
            opt.backImagePath=null;
            opt.backImagePathLight=null;
            opt.saveBackgroundList();
            opt.saveBackgroundLightList();
            if(opt.presetBackImage==-1){
                opt.setBackground(null,opt.getBackgroundColor(),0,0);
            }
        }
        if(opt.cardBackImagePath!=null && opt.cardBackList.size()==0){
            opt.cardBackList.add(opt.cardBackImagePath);
            opt.cardBackImagePath=null;
            opt.saveCardBackList();
            if(opt.cardBackPreset==-1){
                opt.saveCardBack(null, 0, opt.darkModeActive);
            }
        }
    }
    /**
     * Resets items to the presets and stores them.
     */
    public void resetItems(){
        addPresetItems();
        String str=MyHelpers.itemsToJson(items).toString();
        MyHelpers.getPreferences().edit().putString("di.all", str).commit();
    }
    /**
     * True while today, as yyyy/MM/dd text, lies between the start and end dates inclusive; false
     * when no window was loaded.
     */
    public boolean isDcFreePeriod() {
        if(dcFree.startDate==null)//サーバからデータなし
            return false;
        Date now=new Date();
        String todayStr= MyHelpers.formatDate(now, "yyyy/MM/dd");
        return dcFree.startDate.compareTo(todayStr)<=0 && todayStr.compareTo(dcFree.endDate)<=0;
    }
    public boolean isRewardPeriod() {
        if(rewardScale.startDate==null)//サーバからデータなし
            return false;
        Date now=new Date();
        String todayStr= MyHelpers.formatDate(now, "yyyy/MM/dd");
        return rewardScale.startDate.compareTo(todayStr)<=0 && todayStr.compareTo(rewardScale.endDate)<=0;
    }
    /**
     * True when the item whose getItemFileName equals path has "di" = "t"; false when nothing
     * matches.
     */
    public boolean isDisplayItem(String path) {//表示状態ならtrue
        for (MyListItem item : items) {
            if(path.equals(getItemFileName(item))) {
                return "t".equals(item.valueFor("di"));
            }
        }
        return false;
    }
    /**
     * When true, a download whose key is already in items removes the old entry and appends the
     * new one; when false, it replaces it in place and keeps the old "di".
     */
    boolean removeOnDownload=true;
    /**
     * Exchange strings still waiting in a batch; starters take the first with remove(0).
     */
    ArrayList<String> pendingParams;
    /**
     * Batch result receiver; while set, onFinishDownload reports to it instead of showing alerts.
     */
    static MyHelpers.RunnableArgs pendingCallback;
    public void downloadItem(String type, String key, String params, HashMap<String,String> values, boolean displayDialog) {
        if(displayDialog)
            MyHelpers.showMessage(MyHelpers.currentActivity.getString(R.string.msg_please_wait_download),null);
        String url=params;
        if(params!=null && !params.startsWith("https://")) {
            url = Constant.Gallery.getGalleryBaseUrl() + params;
        }

        ArrayList<String[]> downloadFiles=new ArrayList<String[]>();
        switch(type) {
            case "bg": {
                //====全体背景
                String fileName=key+"_th.png";
                String thName=values.get("th");

                String[] p=new String[2];
                p[0] = Constant.Gallery.getGalleryBaseUrl()+thName;
                p[1] = fileName;
                downloadFiles.add(p);

                // The large thumbnail path: "x/bg1.jpg" becomes "x/bg1_l.jpg".
                String thNameL=thName.replaceFirst(".jpg","_l.jpg").replaceFirst(".png","_l.png");
                fileName= key+"_th_l.png";

                p=new String[2];
                p[0] = Constant.Gallery.getGalleryBaseUrl()+thNameL;
                p[1] = fileName;
                downloadFiles.add(p);

                fileName=key+".png";
                String[] p2=new String[2];
                p2[0]=url;
                p2[1]=fileName;
                downloadFiles.add(p2);
                // The extension is the text after the last dot; ".../bg1.jpg" gives "jpg", so the
                // large image is ".../bg1_l.jpg", saved as key_l.png.
                String[] exts=url.split("\\.");
                String ext="";
                if(exts.length>0)
                    ext=exts[exts.length-1];
                String urll=url.replace(String.format(".%s",ext),String.format("_l.%s",ext));
                String fileNamel=fileName.replace(".png","_l.png");
                p2=new String[2];
                p2[0]=urll;
                p2[1]=fileNamel;
                downloadFiles.add(p2);
                break;
            }
            case "cb": {
                //==================カード背景サムネ
                String[] p=new String[2];
                p[0] = Constant.Gallery.getGalleryBaseUrl()+values.get("th");
                p[1] = key+"_th.png";
                downloadFiles.add(p);
                p=new String[2];
                p[0] = url;
                p[1] = key+".png";
                downloadFiles.add(p);
                break;
            }
            case "cf": {
                //====================カードフロントマルチ
                String cfdir = key+"_th/";
                String saveRoot=Constant.Gallery.getGalleryBaseUrl()+ values.get("th");
                for(String s:Constant.Gallery.allCardImages){
                    String[] p=new String[2];
                    p[0] = saveRoot+s;
                    p[1] = cfdir+s;
                    downloadFiles.add(p);
                }
                String destRoot=MyHelpers.currentActivity.getFilesDir().getAbsolutePath()+"/"+cfdir;
                File dir=new File(destRoot);
                if(!dir.exists()){
                    boolean ok=dir.mkdir();
                }
                // The card data and image are saved under the last path segment of params, with
                // .txt and .png.
                String fileName= MyHelpers.splitPath(params)[1];
                String[] p=new String[2];
                p[0] = url+".txt";
                p[1] = fileName+".txt";
                downloadFiles.add(p);
                p=new String[2];
                p[0] = url+".png";
                p[1] = fileName+".png";
                downloadFiles.add(p);
                break;
            }
            case "set": {
                { //===============サムネ
                    String[] p=new String[2];
                    String fileName=key+"_th.png";
                    p[0]=Constant.Gallery.getGalleryBaseUrl() + values.get("th");
                    p[1]=fileName;
                    downloadFiles.add(p);
                }
                {//====================カードデータ
                    String cff=values.get("cff");
                    String saveUrl=Constant.Gallery.getGalleryBaseUrl() + cff;
                    String fileName=MyHelpers.splitPath(cff)[1];
                    String[] p=new String[2];
                    p[0]=saveUrl+".txt";
                    p[1]=fileName+".txt";
                    downloadFiles.add(p);
                    p=new String[2];
                    p[0]=saveUrl+".png";
                    p[1]=fileName+".png";
                    downloadFiles.add(p);
                }
                {//===============カード背景
                    String[] p=new String[2];
                    // 本体
                    String cbf=values.get("cbf");
                    p[0]=Constant.Gallery.getGalleryBaseUrl()+cbf;
                    String fileName=MyHelpers.splitPath(cbf)[1];
                    // A .jpg source is saved under a .png name, the name deleteItemFiles removes.
                    p[1]=fileName.replace(".jpg",".png");
                    downloadFiles.add(p);
                }
                {//===============背景
                    String bgf=values.get("bgf");
                    String saveUrl=Constant.Gallery.getGalleryBaseUrl()+ bgf;
                    String fileName=MyHelpers.splitPath(bgf)[1].replace(".jpg",".png");
                    String[] p=new String[2];
                    p[0]=saveUrl;
                    p[1]=fileName;
                    downloadFiles.add(p);
                    String[] exts=saveUrl.split("\\.");
                    String ext="";
                    if(exts.length>0)
                        ext=exts[exts.length-1];
                    p=new String[2];
                    p[0]=saveUrl.replace(String.format(".%s",ext),String.format("_l.%s",ext));
                    p[1]=fileName.replace(".png","_l.png");
                    downloadFiles.add(p);
                }
                //====================カードフロントマルチ
                {
                    String cfdir = values.get("cfk")+"_th/";
                    String cfth=values.get("cfth");
                    String saveRoot=Constant.Gallery.getGalleryBaseUrl()+ cfth;
                    for(String s:Constant.Gallery.allCardImages){
                        String[] p=new String[2];
                        p[0]=saveRoot+s;
                        p[1]=cfdir+s;
                        downloadFiles.add(p);
                    }
                    String destRoot=MyHelpers.currentActivity.getFilesDir().getAbsolutePath()+"/"+cfdir;
                    File dir=new File(destRoot);
                    if(!dir.exists()){
                        boolean ok=dir.mkdir();
                    }
                }
                //====================カード背景マルチ
                {
                    String cbth=values.get("cbth");
                    String saveUrl=Constant.Gallery.getGalleryBaseUrl()+cbth;
                    String fileName= values.get("cbk")+"_th.png";
                    String[] p=new String[2];
                    p[0] = saveUrl;
                    p[1]=fileName;
                    downloadFiles.add(p);
                }
                {
                    //＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝　背景マルチ
                    String bgth=values.get("bgth");
                    String saveUrl=Constant.Gallery.getGalleryBaseUrl()+bgth;
                    String bgk=values.get("bgk");
                    String fileName=bgk+"_th.png";
                    String[] p=new String[2];
                    p[0] = saveUrl;
                    p[1]=fileName;
                    downloadFiles.add(p);
                    p=new String[2];
                    p[0] = saveUrl.replaceFirst(".png","_l.png").replaceFirst(".jpg","_l.jpg");
                    p[1]=bgk+"_th_l.png";
                    downloadFiles.add(p);
                }
                break;
            }
            // Thumbnail only; onFinishDownload then fills in the existing set item.
            case "setth": {
                String[] p=new String[2];
                String fileName=key+"_th.png";
                p[0]=Constant.Gallery.getGalleryBaseUrl() + values.get("th");
                p[1]=fileName;
                downloadFiles.add(p);
                break;
            }
            default:
                break;
        }
        // The chain starts at the first pair; each success starts the next one.
        downloadFileAt(type, key, params, downloadFiles, values, 0, displayDialog);
    }
    /**
     * Downloads pair index to its name plus "$" and then renames it over the target, so a failed
     * download never overwrites the old file. The last success calls onFinishDownload(true); any
     * failure calls it with false and stops the chain, leaving files already saved in place.
     */
    private void downloadFileAt(final String type, final String key, final String params,final ArrayList<String[]> downloadFiles, final HashMap<String, String> values, final int index, final boolean displayDialog){
        final String[] p=downloadFiles.get(index);
        // Without a current activity the chain stops with no callback.
        if(MyHelpers.currentActivity==null)
            return;
        final String targetPath=MyHelpers.currentActivity.getFilesDir().getAbsolutePath()+"/"+p[1];
        //一時ファイルに保存してからリネームする
        String tmp= MyHelpers.getContext().getFilesDir().getAbsolutePath() + "/" + p[1] + "$";
        File file=new File(tmp);
        if(file.exists()){
            boolean ok=file.delete();
        }
        {
            AWapiRequestDownloader downloader=new AWapiRequestDownloader();
            downloader.authUser="YOUR_DOWNLOAD_USER";
            downloader.authPassword="YOUR_DOWNLOAD_PASSWORD";
            HashMap<String,String> headers=new HashMap<String,String>();
            // The ddd parameter carries the current time, so each request URL differs.
            final String url=p[0]+"?ddd="+System.currentTimeMillis();
            downloader.download(url, headers, tmp, new AWapiOnRequestResultListener<String>(){
                @Override
                public void onResponse(int statusCode,String res){
                    //res=保存されたファイル
                    File downloadedFile=new File(res);
                    File targetFile=new File(targetPath);
                    if(targetFile.exists()){
                        boolean ok= targetFile.delete();
                    }
                    boolean ok=downloadedFile.renameTo(targetFile);
                    if(!ok){
                        onFinishDownload(false,type, key,null,values, displayDialog);
                        return;
                    }
                    System.gc();

                    if(index==downloadFiles.size()-1)
                        onFinishDownload(true,type, key,params,values, displayDialog);
                    else{
                        downloadFileAt(type, key, params,downloadFiles, values, index+1, displayDialog);
                    }
                }
                @Override
                public void onError(int statusCode, int exceptionCode){
                    onFinishDownload(false,type, key,null,values, displayDialog);
                }
            });
        }
    }
    /**
     * Records a finished download in the item list and reports it through pendingCallback if set,
     * or otherwise through alerts. Downloads finish on their own threads, so one runs at a time.
     */
    synchronized void onFinishDownload(boolean success,String type, String key, String params, HashMap<String, String> values, boolean displayDialog) {
        final Activity activity=MyHelpers.currentActivity;
        if(activity==null)
            return;
        // Views are touched through runOnUiThread, as they must be changed on the UI thread.
        if(activity instanceof GalleryActivity)
            activity.runOnUiThread(new GalleryProgressVisibilityTask((GalleryActivity)activity,false));

        String productName = values.get("n");
        // On failure the batch callback gets false; without one, a sound and an error alert are
        // given.
        if(!success){
            if(pendingCallback!=null){
                pendingCallback.onResult(false,null);
            }else {
                AppBean.playSoundEffect("se_ok_s");
                MyHelpers.showAlert(activity.getString(R.string.dialog_title_alert), activity.getString(R.string.msg_error_http));
            }
            return;
        }
        MyListItem item = null;
        boolean containsesInItems=false;
        // For "setth" the set item already exists; the stand-alone card-front, card-back and
        // background entries with its keys are removed, their card file name moving into "cff" and
        // their colours into "co".
        if ("setth".equals(type)) {//サムネだけ上書き
            item = findItemByKey(key);
            if(item==null) {
                if(pendingCallback!=null)
                    pendingCallback.onResult(false,null);
                return;
            }
            String cfKey=item.valueFor("cfk");
            String cbKey=item.valueFor("cbk");
            String bgKey=item.valueFor("bgk");
            ArrayList<MyListItem> swap = new ArrayList<MyListItem>();
            swap.addAll(items);
            for(MyListItem i:swap){
                String ik=i.valueFor("k");
                if(cfKey.equals(ik) || cbKey.equals(ik) || bgKey.equals(ik)){
                    items.remove(i);
                    if(cfKey.equals(ik)){
                        item.put("cff",i.valueFor("f"));
                    }else if(bgKey.equals(ik)){
                        item.put("co", i.valueFor("co"));
                    }
                }
            }

            // With no card file from those entries, the "cff" of another set with the same "cfk"
            // is used; the last match wins.
            if(item.valueFor("cff")==null){
                for(MyListItem i:items){
                    if(i.valueFor("t").equals("set")){
                        if(i.valueFor("cfk")!=null) {
                            if(i.valueFor("cfk").equals(item.valueFor("cfk")) ){
                                if(i.valueFor("cff")!=null){
                                    item.put("cff", i.valueFor("cff"));
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A new entry records type, key and, from params, the saved file name.
            item = new MyListItem();
            item.put("t", type);
            item.put("k", key);
            if(params!=null) {
                item.put("f", MyHelpers.splitPath(params)[1]);
            }
            // A set takes every value and replaces the stand-alone entries of its three
            // components.
            if("set".equals(type)){
                item.putAll(values);
                ArrayList<MyListItem> swap = new ArrayList<MyListItem>();
                swap.addAll(items);
                for(MyListItem i:swap){
                    String ik=i.valueFor("k");
                    if(item.valueFor("cfk").equals(ik) || item.valueFor("cbk").equals(ik) || item.valueFor("bgk").equals(ik)){
                        items.remove(i);
                    }
                }
            }else{
                if(values.containsKey("co")){
                    item.put("co", values.get("co"));
                }
            }

            // rr tracks the index of the matching entry; the remove is followed by break, so the
            // for-each never advances after the list changes.
            int rr = -1;
            for (MyListItem i : items) {
                rr++;
                if (key.equals(i.valueFor("k"))) {
                    containsesInItems = true;
                    if (removeOnDownload) {
                        items.remove(rr);
                    } else {
                        if(i.containsKey("di")) {
                            item.put("di", i.valueFor("di"));//表示設定
                        }
                        items.set(rr, item);
                    }
                    break;
                }
            }
            // Appended when no entry matched, or when the old entry was removed.
            if(removeOnDownload || !containsesInItems){
                items.add(item);
            }
        }
        // Reset after each success, so a false value set by migrateLegacySkins holds only for the
        // next successful download.
        removeOnDownload=true;

        String str= MyHelpers.itemsToJson(items).toString();
        MyHelpers.getPreferences().edit().putString("di.all", str).commit();

        // The analytics event fires only for a key not already in items.
        if(!containsesInItems) {//初出のみ
            MyHelpers.logEventWithParam("Gallery_DL","product_key", key);
        }

        if(pendingCallback==null && displayDialog) {
            MyHelpers.showMessage(activity.getString(R.string.msg_success_registration), String.format("\n%s\n%s", productName, getTypeName(type)));
        }

        Activity current=MyHelpers.currentActivity;
        if(current instanceof GalleryActivity) {
            ((GalleryActivity) current).onDownloadedItem(key);
        }
        if(pendingCallback!=null){
            HashMap<String,Object> map=new HashMap<String,Object>();
            map.put("item",item);
            pendingCallback.onResult(true,map);
        }
    }
    /**
     * The file name an item is stored under: presets use their key, card fronts their "f" or key
     * plus .txt, card backs and backgrounds key plus .png, other types the bare key. A cf item
     * with f "card12" gives "card12.txt".
     */
    public static String getItemFileName(MyListItem item) {
        if(item.valueFor("ps")!=null) {
            return item.valueFor("k");
        }

        String type=item.valueFor("t");
        if("cf".equals(type)) {
            if(item.valueFor("f")==null)
            return item.valueFor("k")+".txt";
            else{
                return item.valueFor("f")+".txt";
            }
        }else if("cb".equals(type)) {
            return item.valueFor("k")+".png";

        }else if("bg".equals(type)) {
            return item.valueFor("k")+".png";
        }
        return item.valueFor("k");
    }

    /**
     * Adds a set item from server JSON, marked "r" = "a" and "o" = "1", and returns the exchange
     * string that fetches just its thumbnail, in the form "t=setth&k=KEY&th=THUMB&p=0". All fields
     * are read before the add, so a missing one adds nothing and returns null.
     */
    static String addSetItemFromJson(GameUser user, JSONObject set){
        String params=null;
        try {
            MyListItem item=new MyListItem();
            item.put("t","set");
            item.put("r","a");
            item.put("o","1");
            item.put("k", set.getString("key"));
            item.put("th", set.getString("thumbnail"));
            item.put("cfk", set.getString("cf"));
            item.put("cbk", set.getString("cb"));
            item.put("bgk", set.getString("bg"));
            user.items.add(item);
            params=String.format("t=%s&k=%s&th=%s&p=0","setth",item.valueFor("k"),item.valueFor("th"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
    /**
     * Localised label for an item type; "bg" and any unknown type get the background label.
     */
    public static String getTypeName(String type) {
        switch(type) {
            case "set":
                return MyHelpers.currentActivity.getString(R.string.dialog_option_set);
            case "cf":
                return MyHelpers.currentActivity.getString(R.string.dialog_option_cf);
            case "cb":
                return MyHelpers.currentActivity.getString(R.string.dialog_option_cb);
            case "bg":
            default:
                return MyHelpers.currentActivity.getString(R.string.dialog_option_bg);
        }
    }
    /**
     * Copies params into pendingParams, wraps callback in a GalleryDownloadCallback as
     * pendingCallback, and starts the first exchange; params must hold at least one entry.
     */
    public void startDownloadQueue(final ArrayList<String> params, MyHelpers.RunnableArgs callback){
        pendingParams = new ArrayList<String>();
        pendingParams.addAll(params);
        pendingCallback=new GalleryDownloadCallback(this, callback);

        {
            String paramsMe = pendingParams.remove(0);
            GalleryActivity.handleExchangeUrl(paramsMe, false, false);
        }
    }

    /**
     * Reward unit for a game: 2 for special ids, 20 for promo ids, 10 otherwise; special ids are
     * checked first.
     */
    public static int getRewardUnit(String gameID) {
        for(String s: GameOptions.specialGameIds){
            if(s.equals(gameID)) {
                return 2;
            }
        }
        for(String s: GameOptions.promoGameIds){
            if(s.equals(gameID)) {
                return 20;
            }
        }
        return 10;
    }

    /**
     * Runs the day's stamp flow once per day unless refreshRequired is set. It returns at once
     * while a popup is shown, for a new user, or while popupShowing is set. A day already handled
     * runs StartupCheck; otherwise it logs the bronze stamp, calls updateDailyLevel(0), refreshes
     * notification data and shows the stamp popup, followed by web alerts and then StartupCheck.
     */
    public void checkDailyStamp(final boolean updateUserUi) {
        if(PopupHelpers.currentPopup !=null){
            return;
        }
        final Runnable systemCoachPopupLaunched=new StartupCheck(this);
        if(newUser || popupShowing){
            return;
        }else{
            String now = DatabaseManager.getTodayKey();
            if(now.equals(lastStampDate) && !refreshRequired){
                systemCoachPopupLaunched.run();
                return;
            }
            // Stored before the record check, so a later call on the same day takes the early
            // path.
            lastStampDate = now;
            if (!refreshRequired && DatabaseManager.getInstance().hasRecord(now)) {
                systemCoachPopupLaunched.run();
            } else {
                refreshRequired=false;
                MyHelpers.logEvent("daily_stamp_get_bronze");
                updateDailyLevel(0);
                fetchNotificationData(null);
                // No popup on a finishing activity, or on the game screen before it has resumed;
                // on the game screen the game is refreshed first.
                if (!MyHelpers.currentActivity.isFinishing()) {
                    final Activity activity = MyHelpers.currentActivity;
                    boolean playing = activity instanceof PlaySolitaireActivity;
                    if (!playing || ((PlaySolitaireActivity) activity).activityResumed) {
                        if (playing) {
                            ((PlaySolitaireActivity) activity).refreshGame();
                        }
                        try {
                            CommonPopup.showDailyStamp(updateUserUi, false, new GameUserWebAlertRunnable(this, activity, systemCoachPopupLaunched));
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    /**
     * Moves old numbered presets to gallery keys: it sets card front, back and background to the
     * new presets or legacy files, then queues the matching server items from json and downloads
     * them with removeOnDownload off. onDone runs at once when cardBackPreset is already below
     * zero.
     */
    void migrateLegacySkins(JSONObject json, Runnable onDone) {
        if(GameOptions.getInstance().cardBackPreset<0){
            onDone.run();
            return;
        }
        GameOptions opt=GameOptions.getInstance();
        SharedPreferences prefs=MyHelpers.getPreferences();
        boolean dark;
        // With automatic dark mode active, dark is used only when "app.dap" is set; otherwise it
        // counts as light.
        if(!opt.darkMode && opt.darkModeAuto && opt.darkModeActive && !prefs.getBoolean("app.dap", false)){
            dark=false;
        }else{
            dark=opt.darkModeActive;
        }
        //ダークモードのプリセット番号は1始まり
        int cardFrontNo;
        // Dark preset numbers are 1-based, so 1 becomes 0 and 0 becomes -1.
        if(dark){
            cardFrontNo=opt.cardIndexDark>0?opt.cardIndexDark-1:-1;
        }else{
            cardFrontNo=opt.cardIndex;
        }
        int cardBackPresetNo;
        if(dark){
            cardBackPresetNo=opt.cardBackPresetDefault>0?opt.cardBackPresetDefault-1:-1;
        }else{
            cardBackPresetNo=opt.cardBackPreset;
        }
        // Card backs are numbered six per card front; front 1 with back 1 gives 7, which maps to
        // ps_cb_7 below. 99 is kept as is.
        int cardBackNo=cardBackPresetNo!=99?cardBackPresetNo+cardFrontNo*6:cardBackPresetNo;
        int backgroundNo;
        if(dark){
            backgroundNo=opt.presetBackImageDefault>0?opt.presetBackImageDefault-1:-1;
        }else{
            backgroundNo=opt.presetBackImage;
        }
        // Marked done before any download, in the default preferences too, so the migration does
        // not run again.
        GameOptions.getInstance().cardBackPreset=-1;
        PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext()).edit().putInt("options_card_back", -1).commit();
        if(cardFrontNo==2){
            opt.setCardFront("ps_cf_3", opt.darkModeActive);
        }
        if(cardBackNo==7){
            opt.saveCardBack("ps_cb_7", -1, opt.darkModeActive);
        }
        if(backgroundNo==7){
            opt.setBackground("ps_bg_8", opt.getBackgroundColor(), -1, -1);
        }
        if(cardFrontNo==99){
            opt.setCardFront("dcontents/card99.txt", false);
        }
        if(cardBackNo==99){
            opt.saveCardBack("dcontents/"+String.format(Locale.US,"card_back_%d.png",99), -1, false);
        }
        if(backgroundNo==99){
            opt.saveBackground("dcontents/"+String.format(Locale.US,"pre_bg_%d.jpg",99), opt.getBackgroundColor(), -1, -1, false);
        }
        MyHelpers.showLoading(MyHelpers.currentActivity);
        PostLoginDialogRunnable onFinish=new PostLoginDialogRunnable(this, onDone);
        try {
            JSONObject cfItems=json.getJSONObject("cf_items");
            pendingParams=new ArrayList<String>();
            cfItems.toString();
            // Server keys are 1-based, so each number is raised by one; card front 0 looks up "1".
            String cfKey=String.format("%d",cardFrontNo+1);
            if(cfItems.has(cfKey)){
                String params=cfItems.getJSONObject(cfKey).getString("params");
                pendingParams.add(params);
            }
            JSONObject cbItems=json.getJSONObject("cb_items");
            cardBackNo++;
            String cbKey=String.format("%d",cardBackNo);
            if(cbItems.has(cbKey)){
                String params=cbItems.getJSONObject(cbKey).getString("params");
                pendingParams.add(params);
            }
            JSONObject bgItems=json.getJSONObject("bg_items");
            backgroundNo++;
            String bgKey=String.format("%d",backgroundNo);
            if(bgItems.has(bgKey)){
                String params=bgItems.getJSONObject(bgKey).getString("params");
                pendingParams.add(params);
            }
            if(pendingParams.size()>0){
                // ItemPickCallback receives each finished item; only the first exchange is started
                // here.
                pendingCallback=new ItemPickCallback(this, onFinish, opt, dark, onDone);
                String paramsMe=pendingParams.remove(0);
                removeOnDownload=false;
                GalleryActivity.handleExchangeUrl(paramsMe, false, false);
            }else{
                MyHelpers.currentActivity.runOnUiThread(new HideLoadingThenRunAltRunnable(onDone));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyHelpers.currentActivity.runOnUiThread(new HideLoadingThenRunAltRunnable(onDone));
        }
    }
    /**
     * Adds amount to both balances, each kept at zero or above, and stores them. ownCoins 30,
     * bonusCoins 500 and amount -50 give 0 and 450.
     */
    public void addCoins(int amount,String k) {
        long prevCoins=ownCoins;
        long add=amount;
        ownCoins=Math.max(0L, prevCoins+add);
        bonusCoins=Math.max(0L, bonusCoins+add);
        SharedPreferences.Editor editor= MyHelpers.getPreferences().edit();

        editor.putLong("app.ocoin", ownCoins);
        editor.putLong("app.acoin", bonusCoins);
        editor.commit();
        String str=String.format("add coin %d %s,total=%d",amount,k,ownCoins);
        Log.i("coin",str);
    }
    /**
     * For a positive amount the rank before adding replaces prevRank; otherwise the caller's
     * prevRank is compared. A higher rank index logs its rankKey and shows the rank-up popup,
     * which receives onDone; without a rank-up onDone runs directly.
     */
    public void addCoinsAndCheckRankUp(int amount,String k,Constant.RankItem prevRank,Runnable onDone) {
        if(amount>0){
            prevRank=getInstance().getCurrentRank();
            getInstance().addCoins(amount,k);
            Activity activity=MyHelpers.currentActivity;
            if(activity instanceof TopActivity){
                ((TopActivity) activity).refreshUserViews();
            }else if(activity instanceof PlaySolitaireActivity){
                PlaySolitaireActivity playActivity=(PlaySolitaireActivity) activity;
                playActivity.updateCoinView();
                playActivity.rankItem=getInstance().getCurrentRank();
            }
        }
        Constant.RankItem rank=getInstance().getCurrentRank();
        if(prevRank!=null && rank.extra>prevRank.extra){
            MyHelpers.logEvent(rank.rankKey);
            Activity activity=MyHelpers.currentActivity;
            StringBuilder builder=new StringBuilder();
            int prefixResId=rank.rankFlag;
            CommonPopup.showRankUp("", builder.append(prefixResId!=0?activity.getString(prefixResId):"").append(activity.getString(rank.titleId)).toString(),
                    rank.iconId, rank.badgeId, "userRank up", onDone, rank.bonus);
            return;
        }
        onDone.run();
    }

    public void setTestTrackingParams(String params) {
        testTrackingParams = params;
    }

    /**
     * First run on the top screen: coach overlay, first-bonus popup, daily challenge update, one
     * Rank_GameWin event per game, then fetchUpgradeData, with popupShowing blocking the stamp
     * check meanwhile. A player with coins goes straight to fetchUpgradeData; a new player on
     * another screen only loses the newUser flag.
     */
    public void runStartupPopups() {
        if(newUser && bonusCoins>0)
            newUser=false;
        if (!newUser) {
            fetchUpgradeData();
            return;
        } else {
            newUser=false;
        }
        final Activity activity = MyHelpers.currentActivity;
        if (!(activity instanceof TopActivity)) {
            return;
        }
        popupShowing=true;
        final TopActivity topActivity=(TopActivity)activity;
        topActivity.showCoachOverlay(new Runnable() {
            @Override
            public void run() {
                CommonPopup.showFirstBonus(new Runnable() {
                    @Override
                    public void run() {
                        topActivity.refreshUserViews();
                        DailyChallengeManager.getInstance().update(new Runnable() {
                            @Override
                            public void run() {
                                topActivity.refreshUserViews();
                                popupShowing=false;
                                HashMap<String, PlayInformation3.PlayInfoItem> playInfo = PlayInformation3.loadPlayInfo();
                                for(String i:playInfo.keySet()){
                                    PlayInformation3.PlayInfoItem item = playInfo.get(i);
                                    // Scanned from the highest step down, so only the top step
                                    // reached is logged; with steps 1, 10, 50 and 12 clears, step
                                    // 10 is logged.
                                    for(int n=Constant.hiscoreSteps.length-1;n>=0;n--) {
                                        if (item.countClear >= Constant.hiscoreSteps[n]) {
                                            MyHelpers.logEventWithParam("Rank_GameWin","param", String.format(Constant.rankingImageNames[n],item.gameId));
                                            break;
                                        }
                                    }
                                }
                                MyHelpers.logEvent("Rank_V1_B");

                                fetchUpgradeData();
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * Shows loading and requests upgrade_ps.json. GameUserUpgradeListener hands the response to
     * GameUserUpgradeCallback, which runs PostGameUserRunnable on failure and
     * GameUserDownloadCallback on success; onShowWebalert leads to checkDailyStamp. The
     * credentials set here on AWapiConfig are cleared by the listener when a response arrives.
     */
    void fetchUpgradeData() {
        final Runnable onShowWebalert=new Runnable(){
            @Override
            public void run(){
                checkDailyStamp(true);
            }
        };
        MyHelpers.showLoading(MyHelpers.currentActivity);
        final PostGameUserRunnable onPostGameUser = new PostGameUserRunnable(this, onShowWebalert);
        final GameUserDownloadCallback onDownloadComplete = new GameUserDownloadCallback(this, onPostGameUser, onShowWebalert);
        final GameUserUpgradeCallback onFetchSettings = new GameUserUpgradeCallback(this, onPostGameUser, onDownloadComplete);

        AWapiRequestDownloader downloader = new AWapiRequestDownloader();
        AWapiConfig.authUser = "YOUR_DOWNLOAD_USER";
        AWapiConfig.authPassword = "YOUR_DOWNLOAD_PASSWORD";
        HashMap<String, String> headers = new HashMap<String, String>();
        String url = Constant.Gallery.getGalleryBaseUrl() + "contents/upgrade_ps.json?ddd=" + System.currentTimeMillis();
        downloader.requestJson(url, headers, new GameUserUpgradeListener(this, onFetchSettings));
    }

    /**
     * Navigates the top screen to param1 when a web alert returns a destination; null does
     * nothing.
     */
    public static class WebAlertCallback implements MyHelpers.RunnableArgs2{

        @Override
        public void run(Object param1, Object param2) {
            if(param1!=null)
                TopActivity.navigateTo((String)param1);
        }
    }
}
