package jp.co.ixvomex.solitaire.gameparts;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import jp.co.ixvomex.solitaire.util.MyHelpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a database that ships prebuilt in the assets. onCreate and onUpgrade are empty because the
 * schema is never built here, only copied in.
 */
public class DatabaseManager
  extends SQLiteOpenHelper
{
  /**
   * Null until the first getInstance call, then true or false for the rest of the process. The
   * constructor is private, so every instance method runs after this is set, and the public
   * queries can unbox it directly.
   */
  private static Boolean ready;
  private Context context;
  
  private DatabaseManager(Context context)
  {
    super(context, "solitaire_65.db", null, 1);
    this.context = context;
  }
  
  @Override
  public void onCreate(SQLiteDatabase database) {}
  
  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}
  
  /**
   * Probes the file read-only and then counts rows through the helper. A missing file or a missing
   * table both surface as SQLiteException and give false.
   */
  private boolean isDatabaseValid()
  {
    SQLiteDatabase database = null;
    try
    {
      database = SQLiteDatabase.openDatabase(getDatabasePath(), null, 1);
      if (database == null) {
        return false;
      }
      // The count is discarded. The query only has to succeed.
      countAllCache();
    }
    catch (SQLiteException e)
    {
      return false;
    }
    finally
    {
      if (database != null) {
        database.close();
      }
    }
    return true;
  }
  
  private String getDatabasePath()
  {
    return getDatabaseDir() + "solitaire_65.db";
  }
  
  /**
   * The copy is written here and later opened through the helper by name, so this has to be the
   * directory the helper uses.
   */
  private String getDatabaseDir()
  {
    // The helper's directory, e.g. /data/data/<package>/databases/ for the device's first user.
    return this.context.getDatabasePath("solitaire_65.db").getParent() + "/";
  }
  
  // The bundled database asset is gzip-compressed.
  private void copyDatabaseFromAssets()
    throws IOException
  {
    InputStream input = this.context.getAssets().open("initData/solitaire.db.gz.mp3", 2);
    try
    {
      GZIPInputStream gzipInput = new GZIPInputStream(input);
      try
      {
        OutputStream output = new FileOutputStream(getDatabasePath());
        try
        {
          byte[] buffer = new byte[1024];
          int count;
          while ((count = gzipInput.read(buffer)) > 0) {
            output.write(buffer, 0, count);
          }
          output.flush();
        }
        finally
        {
          output.close();
        }
      }
      finally
      {
        gzipInput.close();
      }
    }
    finally
    {
      input.close();
    }
  }
  
  /**
   * Builds a new helper on every call, but the check-and-copy runs only once per process because
   * `ready` is static (again only when the copied file is gone). MyHelpers.currentActivity must
   * already be set.
   */
  public static DatabaseManager getInstance()
  {
    Context appContext = MyHelpers.currentActivity.getApplicationContext();
    DatabaseManager manager = new DatabaseManager(appContext);
    // A copied database that is gone again (the app's data cleared under a live process, as
    // between tests) is checked and copied anew.
    if (ready != null && ready.booleanValue() && !new File(manager.getDatabasePath()).exists()) {
      ready = null;
    }
    if (ready == null)
    {
      boolean valid = manager.isDatabaseValid();
      // Starts as false so that a failed copy leaves queries returning null or 0, with no retry
      // until the process restarts.
      ready = Boolean.valueOf(false);
      if (valid)
      {
        ready = Boolean.valueOf(true);
      }
      else
      {
        String dir = manager.getDatabaseDir();
        File[] files = new File(dir).listFiles();
        File file;
        if (files != null)
        {
          int i = 0;
          for (int j = files.length; i < j; i++)
          {
            file = files[i];
            // The prefix match also removes side files such as the journal, so stale ones are not
            // applied to the fresh copy.
            if (file.getName().startsWith("solitaire")) {
              file.delete();
            }
          }
        }
        // Opening through the helper once makes sure the database location exists before the copy.
        // It is closed first so the file can be overwritten.
        SQLiteDatabase database = manager.getReadableDatabase();
        if (database != null) {
          database.close();
        }
        try
        {
          manager.copyDatabaseFromAssets();
          ready = Boolean.valueOf(true);
        }
        catch (IOException e)
        {
          String message = "createDataBase copy error " + e;
          e.printStackTrace();
        }
      }
    }
    return manager;
  }
  
  /**
   * The caller owns `database` and must pass a writable one. It is not closed here. Each deal is
   * expected as {"gameDatas":{"id":int,"gameData":string}}. Rows whose cards already exist for
   * this game are skipped, and a failed insert skips only that row.
   */
  public final synchronized void insertWinningCache(SQLiteDatabase database, String gameId, JSONArray deals)
  {
    if (!ready.booleanValue()) {
      return;
    }
    SQLiteStatement statement = database.compileStatement("INSERT INTO winning_cache(game_id,cards_id,cards)VALUES(?,?,?)");
    int count = deals.length();
    try
    {
      for (int j = 0; j < count; j++)
      {
        JSONObject gameData = deals.getJSONObject(j).getJSONObject("gameDatas");
        int cardsId = gameData.getInt("id");
        String cards = gameData.getString("gameData");
        if (!existsWinningCache(database, gameId, cards)) {
          try
          {
            // One compiled statement is reused, with all three values rebound for each row.
            statement.bindString(1, gameId);
            statement.bindLong(2, cardsId);
            statement.bindString(3, cards);
            statement.executeInsert();
          }
          catch (Exception e)
          {
            String message = "SQL\u30a8\u30e9\u30fc insert winning_cache " + gameId + "," + cardsId + "," + cards;
          }
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    finally
    {
      statement.close();
    }
  }
  
  /**
   * Returns the cards of the offset-th row by idx, or null when not ready or past the end. If
   * outIndex is given, its first element receives that row's idx (what deleteWinningDeal takes)
   * and a second element, if any, the server's deal id. The helper database is closed before
   * returning.
   */
  public final synchronized String getWinningDeal(String gameId, int offset, int[] outIndex)
  {
    if (!ready.booleanValue()) {
      return null;
    }
    String cards = null;
    SQLiteDatabase database = getReadableDatabase();
    try
    {
      String pairedId = getPairedGameId(gameId);
      Cursor cursor;
      if (pairedId != null)
      {
        // Paired games share one idx ordering. For example, if game 5 has idx 10 and 30 and game 6
        // has idx 20, offset 1 returns idx 20.
        cursor = database.rawQuery(formatTableName("SELECT idx,cards,game_id FROM %s WHERE game_id=? or game_id=? order by idx limit 1 offset ?"), new String[] { gameId, pairedId, String.valueOf(offset) });
      }
      else
      {
        cursor = database.rawQuery(formatTableName("SELECT idx,cards,game_id FROM %s WHERE game_id=? order by idx limit 1 offset ?"), new String[] { gameId, String.valueOf(offset) });
      }
      if (cursor.moveToNext())
      {
        String index = cursor.getString(0);
        cards = cursor.getString(1);
        if (outIndex != null) {
          // idx is read as text and must parse as an int.
          outIndex[0] = Integer.valueOf(index).intValue();
          if (outIndex.length > 1)
          {
            Cursor idCursor = database.rawQuery("SELECT cards_id FROM winning_cache WHERE idx=?", new String[] { index });
            if (idCursor.moveToNext()) {
              outIndex[1] = idCursor.getInt(0);
            }
            idCursor.close();
          }
        }
      }
      cursor.close();
    }
    finally
    {
      database.close();
    }
    return cards;
  }
  
  /**
   * Walks all games together and returns {gameId, cards}, in that order, or null past the end.
   */
  public final synchronized String[] getWinningData(int offset)
  {
    if (!ready.booleanValue()) {
      return null;
    }
    String[] result = null;
    SQLiteDatabase database = getReadableDatabase();
    try
    {
      Cursor cursor = database.rawQuery("SELECT idx,cards,game_id FROM winning_data order by idx limit 1 offset ?", new String[] { String.valueOf(offset) });
      if (cursor.moveToNext())
      {
        cursor.getString(0);
        String cards = cursor.getString(1);
        String gameId = cursor.getString(2);
        result = new String[] { gameId, cards };
      }
      cursor.close();
    }
    finally
    {
      database.close();
    }
    return result;
  }
  
  /**
   * Runs only for game "118", and only once. The preference flag is set even when nothing was
   * deleted, including when not ready, because the count is then 0. The returned count includes
   * the paired game.
   */
  public final int countWinningDeals(String gameId)
  {
    if (gameId.equals("118"))
    {
      SharedPreferences preferences = MyHelpers.getPreferences();
      if (!preferences.getBoolean("winningDeals.triple.deleted", false))
      {
        if (countTripleWinning() > 0) {
          synchronized (this)
          {
            SQLiteDatabase database = getWritableDatabase();
            try
            {
              // Uses the same filter as countTripleWinning.
              database.execSQL("delete from winning_cache where (game_id=117 or game_id=118) and length(cards)==255");
            }
            finally
            {
              database.close();
            }
          }
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("winningDeals.triple.deleted", true);
        editor.commit();
      }
    }
    return countWinningForGame(gameId);
  }
  
  private synchronized int countTripleWinning()
  {
    if (!ready.booleanValue()) {
      return 0;
    }
    SQLiteDatabase database = getReadableDatabase();
    try
    {
      return queryInt(database, formatTableName("SELECT COUNT(*) FROM %s where (game_id=117 or game_id=118) and length(cards)==255"), new String[0]);
    }
    finally
    {
      database.close();
    }
  }
  
  /**
   * Counts the game's rows plus those of its paired game, if it has one.
   */
  private synchronized int countWinningForGame(String gameId)
  {
    if (!ready.booleanValue()) {
      return 0;
    }
    SQLiteDatabase database = getReadableDatabase();
    try
    {
      String pairedId = getPairedGameId(gameId);
      if (pairedId != null) {
        return queryInt(database, formatTableName("SELECT COUNT(*) FROM %s where game_id=? or game_id=?"), new String[] { gameId, pairedId });
      }
      return queryInt(database, formatTableName("SELECT COUNT(*) FROM %s where game_id=?"), new String[] { gameId });
    }
    finally
    {
      database.close();
    }
  }
  
  public final synchronized int countWinningData()
  {
    if (!ready.booleanValue()) {
      return 0;
    }
    SQLiteDatabase database = getReadableDatabase();
    try
    {
      return queryInt(database, "SELECT COUNT(*) FROM winning_data", new String[0]);
    }
    finally
    {
      database.close();
    }
  }
  
  /**
   * Has no ready check because isDatabaseValid calls it before `ready` is set. A failure must
   * throw to mark the file invalid.
   */
  private synchronized int countAllCache()
  {
    SQLiteDatabase database = getReadableDatabase();
    try
    {
      return queryInt(database, formatTableName("SELECT COUNT(*) FROM %s"), new String[0]);
    }
    finally
    {
      database.close();
    }
  }
  
  /**
   * The first column of the query's first row, or 0 when it gives no row. Uses and leaves open the
   * caller's database.
   */
  private static int queryInt(SQLiteDatabase database, String sql, String[] args)
  {
    Cursor cursor = database.rawQuery(sql, args);
    int i = 0;
    if (cursor.moveToNext()) {
      i = cursor.getInt(0);
    }
    cursor.close();
    return i;
  }
  
  /**
   * Uses and leaves open the caller's database. A match is by game and cards, not by cards_id.
   */
  private synchronized boolean existsWinningCache(SQLiteDatabase database, String gameId, String cards)
  {
    Cursor cursor = database.rawQuery("SELECT idx,cards_id,cards FROM winning_cache WHERE game_id=? and cards=?", new String[] { gameId, cards });
    if (cursor.moveToNext())
    {
      cursor.getString(0);
      cursor.getInt(1);
      cursor.getString(2);
      cursor.close();
      return true;
    }
    cursor.close();
    return false;
  }
  
  /**
   * Removes one stored deal by the idx getWinningDeal gave, so the deal is not dealt again.
   */
  public final synchronized void deleteWinningDeal(String gameId, int idx)
  {
    if (!ready.booleanValue()) {
      return;
    }
    SQLiteDatabase database = getWritableDatabase();
    try
    {
      database.execSQL("DELETE FROM winning_cache WHERE idx=?", new Object[] { Integer.valueOf(idx) });
    }
    finally
    {
      database.close();
    }
  }
  
  /**
   * One row of the cleared-items table (getStampTable): key is the day as yyyyMMdd, count the
   * games cleared that day (0 for a day stamped without a clear).
   */
  public static class ClearedItem
  {
    public String key;
    public int count;
    
    public ClearedItem(String key, int count)
    {
      this.key = key;
      this.count = count;
    }
  }
  
  // Today as yyyyMMdd, the key of the cleared-items table and of the daily challenge dates.
  public static String getTodayKey()
  {
    return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
  }
  
  // This month as yyyyMM, the prefix of this month's day keys.
  public static String getCurrentKey()
  {
    return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
  }
  
  public static String getStampTable()
  {
    return "cleared_items";
  }
  
  /**
   * Name stored with a new hiscore entry. The app keeps no local player name, so entries are
   * unnamed (PlayInformation3 writes null as an empty field).
   */
  public static String getPlayerName()
  {
    return null;
  }
  
  // Both keys are inclusive and compared as text, so "00000000" to "99999999" gives every row.
  public final synchronized ArrayList<ClearedItem> getClearedItems(String from, String to)
  {
    ArrayList<ClearedItem> items = new ArrayList<ClearedItem>();
    if (!ready.booleanValue()) {
      return items;
    }
    SQLiteDatabase database = getReadableDatabase();
    try
    {
      Cursor cursor = database.rawQuery("SELECT item_key,count FROM cleared_items WHERE item_key>=? and item_key<=? order by item_key", new String[] { from, to });
      while (cursor.moveToNext()) {
        items.add(new ClearedItem(cursor.getString(0), cursor.getInt(1)));
      }
      cursor.close();
    }
    finally
    {
      database.close();
    }
    return items;
  }
  
  public final synchronized boolean hasClearedItems(String from, String to)
  {
    if (!ready.booleanValue()) {
      return false;
    }
    SQLiteDatabase database = getReadableDatabase();
    try
    {
      return queryInt(database, "SELECT COUNT(*) FROM cleared_items WHERE item_key>=? and item_key<=?", new String[] { from, to }) > 0;
    }
    finally
    {
      database.close();
    }
  }
  
  /**
   * Writes every item in one transaction, replacing rows with the same key. False when not ready
   * or the write failed, and then nothing is written.
   */
  public final synchronized boolean saveClearedItems(List<ClearedItem> items)
  {
    if (!ready.booleanValue()) {
      return false;
    }
    SQLiteDatabase database = getWritableDatabase();
    try
    {
      database.beginTransaction();
      try
      {
        for (ClearedItem item : items) {
          database.execSQL("INSERT OR REPLACE INTO cleared_items(item_key,count)VALUES(?,?)", new Object[] { item.key, Integer.valueOf(item.count) });
        }
        database.setTransactionSuccessful();
      }
      finally
      {
        database.endTransaction();
      }
      return true;
    }
    catch (SQLiteException e)
    {
      return false;
    }
    finally
    {
      database.close();
    }
  }
  
  // True when the day has a stamp, with or without a clear.
  public final synchronized boolean hasRecord(String key)
  {
    if (!ready.booleanValue()) {
      return false;
    }
    SQLiteDatabase database = getReadableDatabase();
    try
    {
      Cursor cursor = database.rawQuery("SELECT count FROM cleared_items WHERE item_key=?", new String[] { key });
      boolean found = cursor.moveToNext();
      cursor.close();
      return found;
    }
    finally
    {
      database.close();
    }
  }
  
  /**
   * Stamps the day. cleared adds one clear to its count; otherwise a missing day is stamped with
   * count 0 and a present one is left as it is. Returns the day's count afterwards (0 when not
   * ready).
   */
  public final synchronized int addRecord(String key, boolean cleared)
  {
    if (!ready.booleanValue()) {
      return 0;
    }
    SQLiteDatabase database = getWritableDatabase();
    try
    {
      database.execSQL("INSERT OR IGNORE INTO cleared_items(item_key,count)VALUES(?,0)", new Object[] { key });
      if (cleared) {
        database.execSQL("UPDATE cleared_items SET count=count+1 WHERE item_key=?", new Object[] { key });
      }
      return queryInt(database, "SELECT count FROM cleared_items WHERE item_key=?", new String[] { key });
    }
    finally
    {
      database.close();
    }
  }
  
  // Number of stamped days whose key starts with prefix, e.g. getCurrentKey() for this month.
  public final synchronized int getStampCount(String prefix)
  {
    if (!ready.booleanValue()) {
      return 0;
    }
    SQLiteDatabase database = getReadableDatabase();
    try
    {
      return queryInt(database, "SELECT COUNT(*) FROM cleared_items WHERE substr(item_key,1,?)=?", new String[] { String.valueOf(prefix.length()), prefix });
    }
    finally
    {
      database.close();
    }
  }
  
  // Deletes every row of a table of this database; table is one of its own names.
  public final synchronized void clearTable(String table)
  {
    if (!ready.booleanValue()) {
      return;
    }
    SQLiteDatabase database = getWritableDatabase();
    try
    {
      database.execSQL("DELETE FROM " + table);
    }
    finally
    {
      database.close();
    }
  }
  
  // Game whose winning deals are also counted for the given game, if any.
  private static String getPairedGameId(String gameId)
  {
    if (gameId.equals("90")) {
      return "4";
    }
    if (gameId.equals("0")) {
      return "1";
    }
    if (gameId.equals("2")) {
      return "3";
    }
    if (gameId.equals("10")) {
      return "11";
    }
    if (gameId.equals("61")) {
      return "27";
    }
    if (gameId.equals("27")) {
      return "18";
    }
    if (gameId.equals("13")) {
      return "12";
    }
    if (gameId.equals("6")) {
      return "5";
    }
    if (gameId.equals("5")) {
      return "6";
    }
    if (gameId.equals("8")) {
      return "7";
    }
    if (gameId.equals("7")) {
      return "8";
    }
    if (gameId.equals("91")) {
      return "87";
    }
    return null;
  }
  
  /**
   * Every %s query targets winning_data. winning_cache is touched only by inserts, the existence
   * check and the triple delete.
   */
  private static String formatTableName(String query)
  {
    return String.format(query, "winning_data");
  }
}
