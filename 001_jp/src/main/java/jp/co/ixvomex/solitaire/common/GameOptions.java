/*
 * Holds the app's play and appearance options in one shared object, along with the fixed tables of
 * game ids behind the game lists. The static instance is built when the class loads. Its
 * constructor reads the options from default SharedPreferences, migrates and repairs stored
 * values, checks whether custom images survived a backup restore, and saves back when anything
 * changed. Most setters update a field and write its key at once, while saveAll writes a batch.
 * Light and dark appearance are kept in parallel fields, and darkModeActive, recomputed by
 * updateDarkMode, decides which set the argument-free getters return. Static list builders turn
 * game ids into MyListItem rows using the game_names, game_details and game_links resource arrays,
 * indexed by numeric id.
 */
package jp.co.ixvomex.solitaire.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.activities.GoogleBackupActivity;
import jp.co.ixvomex.solitaire.manager.MyBackupAgent;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

public class GameOptions {
	/**
	 * Games offered to play. Each id is a decimal string that is also an index into the
	 * game_names, game_details and game_links resource arrays, so those arrays need more entries
	 * than the largest id here (141). The position in this array is what indexOfGame returns and
	 * what getGameItemAt expects. Position 0 (game "0") is the fallback for unknown ids.
	 */
	private static final String[] allGameIds = { "0", "1", "2", "3", "4", "90", "43", "44", "41", "56", "5", "6", "61",
			"10", "37", "21", "12", "32", "9", "89", "63", "16", "74", "69", "22", "52", "66", "104", "59", "35", "139",
			"140", "141" };
	public static final String[] hiddenGameIds = { "136", "137", "104", "59", "35" };
	/**
	 * Display order for getListedGames, which does not sort. Ids missing from allGameIds, such as
	 * "79" or "29", are skipped there.
	 */
	private static final String listedGameIds[] = { "0", "44", "1", "4", "2", "79", "37", "41", "3", "52", "90", "5",
			"61", "29", "66", "38", "21", "80", "43", "28", "59", "10", "35", "118", "62", "58", "117", "22",
			"54", "75" };
	/**
	 * Membership table for isCardGame. It is only searched, so the order of entries has no effect.
	 */
	private static final String cardGameIds[] = { "0", "1", "119", "120", "112", "2", "3", "113", "117", "118", "4", "17",
			"5", "6", "7", "8", "116", "10", "11", "12", "13", "14", "15", "18", "27", "61", "19", "20", "21", "28",
			"22", "29", "26", "32", "33", "34", "64", "42", "67", "84", "37", "38", "51", "63", "43", "44", "41", "56",
			"57", "40", "16", "90", "87", "91", "23", "24", "25", "30", "31", "49", "50", "35", "52", "54", "46", "55",
			"58", "62", "59", "83", "60", "53", "69", "74", "75", "79", "80", "77", "78", "85", "81", "93", "94", "95",
			"96", "97", "98", "48", "36", "39", "45", "68", "86", "66", "47", "65", "73", "72", "70", "71", "82", "76",
			"135", "100", "101", "102", "103", "99", "104", "105", "110", "106", "107", "108", "109", "111", "114",
			"115", "121", "122", "123", "124", "125", "126", "127", "128", "129", "130", "131", "132", "133", "134",
			"136", "137" };
	/**
	 * Games for which setCurrentGame keeps the winning-deals choice. For any other id that choice
	 * is forced off.
	 */
	private static final String presetGameIds[] = { "0", "1", "2", "3", "4", "90", "63", "16", "10", "5", "61", "41",
			"44", "43", "37", "69", "74", "21", "32", "56", "12", "13", "60", "78", "28", "67", "57", "59", "6", "52",
			"36", "104", "106", "108", "109", "80", "7", "8", "49", "54", "111", "112", "81", "96", "98", "110", "95",
			"22", "86", "76", "29", "50", "40", "62", "107", "35", "77", "102", "27", "17", "11", "66", "100", "105",
			"87", "91", "26", "64", "58", "75", "71", "99", "115", "117", "118", "116", "33", "34", "42", "84", "30",
			"31", "38", "55", "83", "48", "93", "97", "18", "47", "114", "39", "85", "101", "113", "20", "94", "92",
			"46", "15", "53", "68", "121", "122", "123", "14", "19", "24", "45", "51", "65", "124", "103", "127", "128",
			"130", "23", "82", "70", "72", "9", "89", "131", "133", "79", "125", "126", "129", "135", "73" };
	/**
	 * Ids that getAllGames(false) drops. Of these, 139, 140 and 141 are in allGameIds, so the two
	 * variants of that list differ by exactly those three games.
	 */
	private static final String restrictedGameIds[] = { "139", "140", "141", "142", "143" };
	/**
	 * Source of getSortedGames. Only 12, 22 and 41 are also in allGameIds, so with these tables
	 * the sorted list holds at most those three games.
	 */
	private static final String sortedGameIds[] = { "12", "14", "22", "23", "47", "58", "51", "79", "81", "94", "121",
			"122", "41", "40", "48" };

	/**
	 * Only 89 and 59 are also in allGameIds, so getFeaturedGames returns at most those two.
	 */
	private static final String featuredGameIds[] = { "131", "133", "89", "108", "51", "49", "50", "59" };

	public static final String[] specialGameIds = { "16", "124", "131", "133" };
	public static final String[] promoGameIds = { "25", "14", "79", "66" };

	/**
	 * Favorite game ids in the order they were added, shared by every instance. It must be
	 * declared above instance: static fields initialize in source order, and the constructor run
	 * by instance's initializer clears and fills this list.
	 */
	private static ArrayList<String> favorites = new ArrayList<String>();

	/**
	 * Declared above instance so that its false initializer runs before the constructor, which may
	 * set it from preferences in debug builds. If it were declared below, the initializer would
	 * overwrite that value.
	 */
	public static boolean debugGallery = false;
	public static boolean debugRanking = false;

	/**
	 * Created at class load, so the first use of GameOptions reads preferences and needs
	 * MyHelpers.getContext() to return a context. The constructor also assigns this field first,
	 * so getInstance() called during construction already returns the new object.
	 */
	private static GameOptions instance = new GameOptions();

	public boolean lockedGames;
	public boolean soundTest;

	/**
	 * Per-game switches read by getFlag. The instance initializer below runs before the
	 * constructor body and marks games 119 and 120.
	 */
	private HashMap<String, Boolean> flags = new HashMap<String, Boolean>();
	{
		flags.put("119", true);
		flags.put("120", true);
	}

	public int touchMode;
	public String currentGameId = "0";
	public String backImagePath;
	public String backImagePathLight;
	public String cardBackImagePath;
	public int presetBackImage = -1;
	public int presetBackImageDefault;
	public int cardBackPreset = -1;
	public int cardBackPresetDefault;
	public int cardIndex = -1;
	public int cardIndexDark;

	public boolean easyStockOpen;
	public boolean landscapeClassicLayout;
	/**
	 * Index into cardBackList of the custom light-mode card back, or -1 for none. While it is 0 or
	 * more, getCardBackFor(false) returns null instead of a theme name. cardBackListIndexDark
	 * works the same way for dark mode.
	 */
	private int cardBackListIndex = -1;
	private int cardBackListIndexDark = -1;
	public boolean soundEnabled;
	public boolean leftFlickUndo;
	public int scoreType;
	public boolean completeRow;
	public boolean winningDeals;
	public int winningDealsPercent;
	/**
	 * Null means getBackgroundColor returns its default pair for light mode.
	 */
	private String backgroundColor;
	private String backgroundColorDark;
	public boolean autoRegistRanking = true;

	/**
	 * Index into backgroundLightList, or -1. getBackgroundListIndex returns this field (or its
	 * dark copy), while getBackgroundListIndexFor returns backgroundListIndex, so callers must
	 * choose by that behaviour, not by the method names.
	 */
	private int backgroundLightListIndex = -1;
	private int backgroundLightListIndexDark = -1;
	public boolean googleCf;
	public boolean fireSo;
	public int stockLocation = 1;
	public int volumeBgm;
	public int volumeSe;
	public int backgroundListIndex = -1;
	private int backgroundListIndexDark = -1;

	public boolean animateMoves = true;
	public boolean autoRegistRankingUpgrade;
	public boolean noToolbar;

	public boolean miniToolbar;
	public boolean dragZoom;
	public boolean smallGapTableauClosed;
	public boolean newGameAnimation = true;
	public boolean dragHighlight;
	public boolean clearAnimation = true;
	public boolean firstRun;
	public boolean achievements = true;

	public boolean playPreview;
	public boolean gameCellDetail;
	public boolean backKeyUndo;
	/**
	 * These theme names are the built-in defaults. The constructor overwrites them with stored
	 * values, and the getters fall back to the same defaults when a field holds null.
	 */
	private String background = "ps_bg_2";
	private String backgroundDark = "ps_bg_8";
	private String cardBackTheme = "ps_cb_1";
	private String cardBackDark = "ps_cb_7";
	private String cardFront = "ps_cf_1";
	private String cardFrontDark = "ps_cf_3";
	public boolean showStatus = true;
	public boolean savePlaying = true;
	public boolean autoMove = true;

	/**
	 * Only 1 and 2 are kept; the constructor turns any other stored value into 2.
	 */
	public int graphicsMode = 2;
	public boolean dcNotification;
	/**
	 * Derived, not stored. updateDarkMode sets it from darkMode, darkModeAuto and the current
	 * activity's night mode, and every argument-free appearance getter follows it.
	 */
	public boolean darkModeActive;
	public boolean darkMode;
	public boolean darkModeAuto;
	public boolean autoAlignment;
	public boolean autoOpenStock;
	public boolean autoClear = true;
	public boolean topToolbar;
	public int deviceOrientation;
	private String setName;
	private String setNameDark;
	public boolean activeHint;
	public int infoMode;
	public int sortOrder = 1;

	/**
	 * File names of custom card backs, loaded from options_mpcb and written by saveCardBackList.
	 * The card back list index fields point into this list.
	 */
	public ArrayList<String> cardBackList;
	public ArrayList<String> backgroundList;
	public ArrayList<String> backgroundLightList;

	/**
	 * nextInt(100) yields 0 to 99, so a percent of 30 returns true for 30 of the 100 values. The
	 * stored default of 100 always gives true, and 0 or less never does.
	 */
	public static boolean rollWinningDeal() {
		GameOptions o = getInstance();
		int percent = o.winningDealsPercent;
		Random rnd = new Random();
		return rnd.nextInt(100) < percent;
	}

	public static GameOptions getInstance() {
		return instance;
	}

	/**
	 * Returns the card front, card back and background file names in slots 0, 1 and 2. When the
	 * item has a ps value, all three stay null, and isItemApplied and applyItem then match them
	 * against null current values. Otherwise the front is the second element MyHelpers.splitPath
	 * gives for cff plus ".txt", or cfk plus ".txt" when that element is null. The back is cbk
	 * plus ".png" and the background bgk plus ".png"; a cbk of "x" gives "x.png".
	 */
	public static String[] getItemFileNames(MyListItem item) {
		String[] names = new String[3];

		String kind = item.valueFor("k");
		String color = item.valueFor("co");

		if (item.valueFor("ps") == null) {
			// card front
			String name = MyHelpers.splitPath(item.valueFor("cff"))[1];
			if (name == null)
				names[0] = item.valueFor("cfk") + ".txt";
			else
				names[0] = name + ".txt";
			// card back
			names[1] = item.valueFor("cbk") + ".png";
			// background
			names[2] = item.valueFor("bgk") + ".png";
		}
		return names;
	}

	/**
	 * @return game items sorted by name
	 */
	public static ArrayList<MyListItem> getAllGames(boolean includeRestrictedIds) {
		// Builds one row per allGameIds entry, reading name, detail and link at the index equal to
		// the numeric id. Id "44", for example, reads entry 44 of each array.
		Context ac = MyHelpers.getContext();

		String[] games = ac.getResources().getStringArray(R.array.game_names);
		String[] details = ac.getResources().getStringArray(R.array.game_details);
		String[] linesNos = ac.getResources().getStringArray(R.array.game_links);

		ArrayList<MyListItem> list = new ArrayList<MyListItem>();
		for (int i = 0; i < allGameIds.length; i++) {
			MyListItem item = new MyListItem();
			// With includeRestrictedIds false, games 139, 140 and 141 are left out.
			if (!includeRestrictedIds && isRestricted(allGameIds[i]))
				continue;
			item.put("game_id", allGameIds[i]);
			int gi = new Integer(allGameIds[i]);
			item.put("game_name", games[gi]);
			item.put("game_detail", details[gi]);
			item.put("game_link", linesNos[gi]);

			list.add(item);
		}

		// String.compareTo orders by character code, so the sort is case-sensitive and not
		// locale-aware.
		Collections.sort(list, new Comparator<MyListItem>() {
			public int compare(MyListItem i1, MyListItem i2) {
				return i1.valueFor("game_name").compareTo(i2.valueFor("game_name"));
			}
		});
		return list;
	}

	/**
	 * Maps a type code to the stored value for the requested mode. "set" returns the raw name,
	 * which may be null. "cf", "cb" and "bg" go through the getters that apply defaults. Any other
	 * type returns an empty string.
	 */
	public String getOptionValue(String type, boolean darkMode) {
		switch (type) {
		case "set": {
			return darkMode ? setNameDark : setName;
		}
		case "cf": {
			return getCardFrontFor(darkMode);
		}
		case "cb": {
			return getCardBackFor(darkMode);
		}
		case "bg": {
			return getBackgroundFor(darkMode);
		}
		}
		return "";
	}

	public String getSetName(boolean darkMode) {
		return darkMode ? setNameDark : setName;
	}

	/**
	 * Linear search of allGameIds; a null or unknown id gives false.
	 */
	public static boolean isKnownGame(String id) {
		boolean found = false;
		for (int i = 0; i < allGameIds.length; i++) {
			if (allGameIds[i].equals(id)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * True when the id appears at least once in favorites.
	 */
	public static boolean isFavorite(String id) {
		int fi = favorites.indexOf(id);
		return fi >= 0;
	}

	/**
	 * Linear search; only the ids in restrictedGameIds give true.
	 */
	public static boolean isRestricted(String id) {
		boolean result = false;
		for (int i = 0; i < restrictedGameIds.length; i++) {
			if (restrictedGameIds[i].equals(id)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean isCardGame(String id) {
		boolean result = false;
		for (String itemid : cardGameIds) {
			if (itemid.equals(id)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean isPresetGame(String id) {
		boolean result = false;
		for (int i = 0; i < presetGameIds.length; i++) {
			if (presetGameIds[i].equals(id)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Removes entry at from the chosen list and keeps both mode indexes pointing at the same
	 * files. An index equal to at becomes -1, and a larger one drops by one. With [a,b,c], index 2
	 * and at 1, the index becomes 1 and still names c. at must be within the list, or
	 * ArrayList.remove throws.
	 */
	public void removeBackgroundAt(boolean light, int at) {
		if (light) {
			backgroundLightList.remove(at);
			if (backgroundLightListIndex == at)
				backgroundLightListIndex = -1;
			else if (backgroundLightListIndex > at)
				--backgroundLightListIndex;
			if (backgroundLightListIndexDark == at)
				backgroundLightListIndexDark = -1;
			else if (backgroundLightListIndexDark > at)
				--backgroundLightListIndexDark;

			// Re-saves the active mode's current name, colour and indexes through saveBackground,
			// which writes the index keys of both modes, so the shifted index of the inactive mode
			// is stored too.
			setBackground(getBackground(), getBackgroundColor(), getBackgroundListIndexFor(), getBackgroundListIndex());
			saveBackgroundLightList();

		} else {
			backgroundList.remove(at);
			if (backgroundListIndex == at)
				backgroundListIndex = -1;
			else if (backgroundListIndex > at)
				--backgroundListIndex;
			if (backgroundListIndexDark == at)
				backgroundListIndexDark = -1;
			else if (backgroundListIndexDark > at)
				--backgroundListIndexDark;

			// Same re-save as the light branch, after the backgroundList indexes have been
			// repaired.
			setBackground(getBackground(), getBackgroundColor(), getBackgroundListIndexFor(), getBackgroundListIndex());
			saveBackgroundList();
		}
	}

	/**
	 * Applies the same index repair as removeBackgroundAt, to cardBackList.
	 */
	public void removeCardBack(int at) {
		cardBackList.remove(at);

		if (cardBackListIndex == at)
			cardBackListIndex = -1;
		else if (cardBackListIndex > at)
			--cardBackListIndex;

		if (cardBackListIndexDark == at)
			cardBackListIndexDark = -1;
		else if (cardBackListIndexDark > at)
			--cardBackListIndexDark;

		// saveCardBack writes the names and indexes of both modes, so the shifted index of the
		// inactive mode is persisted as well.
		saveCardBack(getCardBack(), getCardBackIndex(), darkModeActive);
		saveCardBackList();
	}

	/**
	 * Returns the third underscore-separated part: "ps_bg_2_th" splits into ps, bg, 2, th and
	 * yields "2". A name with fewer than three parts is returned whole, and null gives "1".
	 */
	public static String getThemeId(String background) {
		if (background == null)
			return "1";
		// ps_bg_2_th
		String[] bgs = background.split("_");
		if (bgs.length < 3)
			return background;
		return bgs[2];
	}

	/**
	 * ArrayList.remove(Object) drops only the first equal entry, so an id added twice is still
	 * present once afterwards.
	 */
	public static void removeFavorite(String id) {
		favorites.remove(id);
		saveFavorites();
	}

	/**
	 * Stores favorites as one comma-joined string under favorite_games; [0, 44] becomes "0,44",
	 * which the constructor splits again. commit writes synchronously.
	 */
	private static void saveFavorites() {
		StringBuffer sb = new StringBuffer();
		for (String gn : favorites) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(gn);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("favorite_games", sb.toString());
		edit.commit();
	}

	/**
	 * There is no duplicate check, so calling this twice with the same id stores it twice.
	 */
	public static void addFavorite(String id) {
		favorites.add(id);
		saveFavorites();
	}

	/**
	 * Fills rows that already carry game_id. Name and link are always overwritten, but detail only
	 * when the row has none, so a caller can supply its own detail text. A non-numeric game_id
	 * makes the Integer constructor throw NumberFormatException.
	 */
	public static void fillGameDetails(ArrayList<MyListItem> list) {
		Context ac = MyHelpers.getContext();

		String[] games = ac.getResources().getStringArray(R.array.game_names);
		String[] details = ac.getResources().getStringArray(R.array.game_details);
		String[] linesNos = ac.getResources().getStringArray(R.array.game_links);

		for (MyListItem item : list) {
			String gid = item.valueFor("game_id");
			int gi = new Integer(gid);
			item.put("game_name", games[gi]);
			item.put("game_link", linesNos[gi]);
			if (item.valueFor("game_detail") == null)
				item.put("game_detail", details[gi]);
		}
	}

	/**
	 * Unknown ids fall back to position 0 (game "0"), so a row is always returned.
	 */
	public static MyListItem getGameItem(String gameId) {
		int index = indexOfGame(gameId);
		if (index < 0) {
			index = 0; // use first
		}
		return getGameItemAt(index);
	}

	/**
	 * index is a position in allGameIds, not a game id. Position 5 gives game "90", whose text is
	 * read from entry 90 of the resource arrays.
	 */
	public static MyListItem getGameItemAt(int index) {

		Context ac = MyHelpers.getContext();
		String[] games = ac.getResources().getStringArray(R.array.game_names);
		String[] details = ac.getResources().getStringArray(R.array.game_details);
		String[] linesNos = ac.getResources().getStringArray(R.array.game_links);

		MyListItem result = new MyListItem();
		String id = allGameIds[index];
		result.put("game_id", id);
		int gi = Integer.valueOf(id);

		result.put("game_name", games[gi]);
		result.put("game_link", linesNos[gi]);

		result.put("game_detail", details[gi]);

		return result;
	}

	public static void setCurrentGame(String gameId, boolean withBroke) {
		// Winning deals are kept only for ids in presetGameIds. For "139", the flag is stored as
		// false whatever was passed.
		withBroke = isPresetGame(gameId) ? withBroke : false;
		instance.currentGameId = gameId;
		instance.winningDeals = withBroke;
		// save
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("options_current_game_id", instance.currentGameId);
		edit.putBoolean("options_current_game_winning_deals", instance.winningDeals);
		edit.commit();

	}

	public static String[] getGameIds() {
		String[] list = allGameIds;
		return list;
	}

	/**
	 * Unlike getAllGames, this keeps allGameIds order and includes restricted ids.
	 */
	public static ArrayList<MyListItem> getAllGameItems() {
		String[] ids = getGameIds();
		ArrayList<MyListItem> items = new ArrayList<MyListItem>();
		for (int i = 0; i < ids.length; i++) {
			MyListItem item = new MyListItem();
			item.put("game_id", ids[i]);
			items.add(item);
		}
		fillGameDetails(items);
		return items;
	}


	/**
	 * Rows follow favorites order unless the favorites.sort preference is 1 (its default), which
	 * sorts them by name. A duplicated favorite yields two rows.
	 */
	public static ArrayList<MyListItem> getFavoriteItems() {
		Context ac = MyHelpers.getContext();
		String[] games = ac.getResources().getStringArray(R.array.game_names);
		String[] details = ac.getResources().getStringArray(R.array.game_details);
		String[] linesNos = ac.getResources().getStringArray(R.array.game_links);

		ArrayList<MyListItem> list = new ArrayList<MyListItem>();
		for (String id : favorites) {
			MyListItem item = new MyListItem();
			item.put("game_id", id);
			int gi = new Integer(id);
			item.put("game_name", games[gi]);
			item.put("game_detail", details[gi]);
			item.put("game_link", linesNos[gi]);

			list.add(item);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext());
		int so = prefs.getInt("favorites.sort", 1);
		if (so == 1) {
			Collections.sort(list, new Comparator<MyListItem>() {
				public int compare(MyListItem i1, MyListItem i2) {
					return i1.valueFor("game_name").compareTo(i2.valueFor("game_name"));
				}
			});
		}
		return list;
	}

	/**
	 * Keeps listedGameIds order and skips ids that isKnownGame rejects, so the resource arrays are
	 * read only for playable games.
	 */
	public static ArrayList<MyListItem> getListedGames() {
		Context ac = MyHelpers.getContext();

		String[] games = ac.getResources().getStringArray(R.array.game_names);
		String[] details = ac.getResources().getStringArray(R.array.game_details);
		String[] linesNos = ac.getResources().getStringArray(R.array.game_links);

		ArrayList<MyListItem> result = new ArrayList<MyListItem>();
		for (int i = 0; i < listedGameIds.length; i++) {
			if (!isKnownGame(listedGameIds[i]))
				continue;

			MyListItem item = new MyListItem();
			item.put("game_id", listedGameIds[i]);
			int gi = new Integer(listedGameIds[i]);

			item.put("game_name", games[gi]);
			item.put("game_detail", details[gi]);
			item.put("game_link", linesNos[gi]);

			result.add(item);
		}
		return result;
	}

	/**
	 * Filters sortedGameIds through isKnownGame, then sorts the rows by name with the same
	 * case-sensitive comparison as getAllGames.
	 */
	public static ArrayList<MyListItem> getSortedGames() {
		Context ac = MyHelpers.getContext();
		String[] games = ac.getResources().getStringArray(R.array.game_names);
		String[] details = ac.getResources().getStringArray(R.array.game_details);
		String[] linesNos = ac.getResources().getStringArray(R.array.game_links);

		ArrayList<MyListItem> list = new ArrayList<MyListItem>();
		for (int i = 0; i < sortedGameIds.length; i++) {
			if (!isKnownGame(sortedGameIds[i]))
				continue;

			MyListItem item = new MyListItem();
			item.put("game_id", sortedGameIds[i]);
			int gi = Integer.valueOf(sortedGameIds[i]);

			item.put("game_name", games[gi]);
			item.put("game_detail", details[gi]);
			item.put("game_link", linesNos[gi]);

			list.add(item);
		}

		Collections.sort(list, new Comparator<MyListItem>() {
			public int compare(MyListItem i1, MyListItem i2) {
				return i1.valueFor("game_name").compareTo(i2.valueFor("game_name"));
			}
		});
		return list;
	}

	/**
	 * Returns the position in allGameIds, or -1; for "90" it returns 5.
	 */
	public static int indexOfGame(String gameId) {
		int gi = -1;
		for (int i = 0; i < allGameIds.length; i++) {
			if (allGameIds[i].equals(gameId)) {
				gi = i;
				break;
			}
		}
		return gi;
	}

	/**
	 * Each select_options entry holds a title and a name separated by a comma. For an index in
	 * range, "A,B" gives "B", and an entry without a comma gives null. An index past the end
	 * returns the whole first entry, unsplit. A non-numeric selectKind throws
	 * NumberFormatException, and a negative one fails on the array access.
	 */
	public static String getOptionName(String selectKind) {
		int si = Integer.valueOf(selectKind);
		String[] options = MyHelpers.getContext().getResources().getStringArray(R.array.select_options);
		String option = options[0];
		if (options.length > si) {
			String opa[] = options[si].split(",");
			option = opa.length > 1 ? opa[1] : null;
		}
		return option;
	}

	/**
	 * Same lookup as getOptionName, but returns the part before the first comma; an entry without
	 * a comma is returned whole.
	 */
	public static String getOptionTitle(String selectKind) {
		int si = Integer.valueOf(selectKind);
		String[] options = MyHelpers.getContext().getResources().getStringArray(R.array.select_options);
		String option = options[0];
		if (options.length > si)
			option = options[si].split(",")[0];

		return option;
	}

	/**
	 * Applies the same filtering and name sort as getSortedGames, over featuredGameIds.
	 */
	public static ArrayList<MyListItem> getFeaturedGames() {
		Context ac = MyHelpers.getContext();
		String[] games = ac.getResources().getStringArray(R.array.game_names);
		String[] details = ac.getResources().getStringArray(R.array.game_details);
		String[] linesNos = ac.getResources().getStringArray(R.array.game_links);

		ArrayList<MyListItem> list = new ArrayList<MyListItem>();
		for (int i = 0; i < featuredGameIds.length; i++) {
			if (!isKnownGame(featuredGameIds[i]))
				continue;

			MyListItem item = new MyListItem();
			item.put("game_id", featuredGameIds[i]);
			int gi = Integer.valueOf(featuredGameIds[i]);

			item.put("game_name", games[gi]);
			item.put("game_detail", details[gi]);
			item.put("game_link", linesNos[gi]);

			list.add(item);
		}

		Collections.sort(list, new Comparator<MyListItem>() {
			public int compare(MyListItem i1, MyListItem i2) {
				return i1.valueFor("game_name").compareTo(i2.valueFor("game_name"));
			}
		});
		return list;
	}

	public GameOptions() {
		// Set first so that helpers called below that use getInstance() act on this object.
		instance = this;
		SharedPreferences prefs = getPreferences();
		// Collects every reason to rewrite preferences; it is acted on once at the end.
		boolean saveNeeded = false;

		// Many options are stored as strings. Boolean parsing accepts only "true" in any letter
		// case, so a default of "0" reads as false. A stored non-numeric string makes the Integer
		// constructor throw.
		stockLocation = new Integer(prefs.getString("options_stock_locate", "1"));
		dragZoom = new Boolean(prefs.getString("options_drag_zoom", "0"));
		dragHighlight = new Boolean(prefs.getString("options_drag_highlight", "0"));
		noToolbar = new Boolean(prefs.getString("options_no_toolbar", "0"));
		miniToolbar = new Boolean(prefs.getString("options_mini_toolbar", "0"));
		topToolbar = new Boolean(prefs.getString("options_top_toolbar", "0"));

		backKeyUndo = Boolean.valueOf(prefs.getString("options_back_key_undo", "false"));
		leftFlickUndo = Boolean.valueOf(prefs.getString("options_leftFlickUndo", "false"));
		scoreType = new Integer(prefs.getString("options_score_type", "0"));
		infoMode = new Integer(prefs.getString("options_info_mode", "0"));
		activeHint = new Boolean(prefs.getString("options_active_hint", "0"));

		autoAlignment = new Boolean(prefs.getString("options_auto_alignment_card", "0"));
		autoOpenStock = new Boolean(prefs.getString("options_auto_open_stock", "true"));
		autoClear = Boolean.valueOf(prefs.getString("options_auto_clear", "true"));

		landscapeClassicLayout = Boolean.valueOf(prefs.getString("options_landscape_classic_layout", "false"));
		easyStockOpen = Boolean.valueOf(prefs.getString("options_easy_stock_open", "true"));
		newGameAnimation = Boolean.valueOf(prefs.getString("options_ng_anime", "true"));
		clearAnimation = Boolean.valueOf(prefs.getString("options_clear_anime", "true"));
		deviceOrientation = new Integer(prefs.getString("deviceOrientation", "0"));
		// The stored key records that the status bar is hidden, so the value is inverted here;
		// setHideStatusbar writes it the same way.
		showStatus = !Boolean.valueOf(prefs.getString("options_no_statusbar", "false"));
		autoMove = Boolean.valueOf(prefs.getString("options_auto_move", "true"));
		savePlaying = new Boolean(prefs.getString("options_save_playing", "0"));
		smallGapTableauClosed = new Boolean(prefs.getString("options_smallGapTableauClosed", "false"));

		presetBackImage = prefs.getInt("options_preset_backimage", -1);
		presetBackImageDefault = prefs.getInt("options_preset_backimageD", 0);

		cardBackPreset = prefs.getInt("options_card_back", -1);
		cardBackPresetDefault = prefs.getInt("options_card_backD", 0);

		// cardIndex is passed as its own default, so an absent key keeps -1.
		cardIndex = prefs.getInt("options_card", cardIndex);
		cardIndexDark = prefs.getInt("options_cardD", 0);

		backImagePath = prefs.getString("options_back_image_path",null);
		backImagePathLight = prefs.getString("options_back_image_path_l",null);
		cardBackImagePath = prefs.getString("options_cardback_image_path", null);

		currentGameId = prefs.getString("options_current_game_id", currentGameId);

		winningDeals = prefs.getBoolean("options_current_game_winning_deals", winningDeals);

		volumeBgm = prefs.getInt("options_volumeBGM", 50);
		volumeSe = prefs.getInt("options_volumeSE", 50);
		soundEnabled = new Boolean(prefs.getString("options_sound", "true"));
		winningDealsPercent = prefs.getInt("options_percentage_winning_deals", 100);
		graphicsMode = prefs.getInt("options_graphicsMode", graphicsMode);
		darkMode = prefs.getBoolean("options_darkMode", false);
		darkModeAuto = prefs.getBoolean("options_darkModeAuto", true);
		gameCellDetail = prefs.getBoolean("options_gameCellDetail", false);

		dcNotification = prefs.getBoolean("options_dcNotification", false);
		// Out-of-range graphics modes are repaired in memory only; this check does not set
		// saveNeeded.
		if (graphicsMode < 1 || graphicsMode > 2)
			graphicsMode = 2; // default

		completeRow = prefs.getBoolean("options_completeRow", completeRow);

		cardBackTheme = prefs.getString("options_cb", cardBackTheme);
		cardBackDark = prefs.getString("options_cbd", cardBackDark);
		cardFront = prefs.getString("options_cf", cardFront);
		cardFrontDark = prefs.getString("options_cfd", cardFrontDark);

		background = prefs.getString("options_bg", background);
		backgroundDark = prefs.getString("options_bgd", backgroundDark);

		backgroundColor = prefs.getString("options_bgc", null);
		backgroundColorDark = prefs.getString("options_bgcd", null);

		setName = prefs.getString("options_set", null);
		setNameDark = prefs.getString("options_setd", null);

		// The custom image lists are rebuilt from strings by MyHelpers.stringToList, and the size
		// checks below call size() on the results.
		cardBackList = MyHelpers.stringToList(prefs.getString("options_mpcb", null));
		backgroundList = MyHelpers.stringToList(prefs.getString("options_mpbg", null));
		backgroundLightList = MyHelpers.stringToList(prefs.getString("options_mpbgl", null));

		cardBackListIndex = prefs.getInt("options_mpcb_idx", -1);
		cardBackListIndexDark = prefs.getInt("options_mpcb_idxd", -1);
		backgroundListIndex = prefs.getInt("options_mpbg_idx", -1);
		backgroundListIndexDark = prefs.getInt("options_mpbg_idxd", -1);
		backgroundLightListIndex = prefs.getInt("options_mpbgl_idx", -1);
		backgroundLightListIndexDark = prefs.getInt("options_mpbgl_idxd", -1);
		// A stored index at or past the end of its list, such as 2 for a list of two, is reset to
		// -1 so the getters fall back to theme names.
		if (cardBackList.size() <= cardBackListIndex)
			cardBackListIndex = -1;
		if (cardBackList.size() <= cardBackListIndexDark)
			cardBackListIndexDark = -1;

		if (backgroundList.size() <= backgroundListIndex)
			backgroundListIndex = -1;
		if (backgroundList.size() <= backgroundListIndexDark)
			backgroundListIndexDark = -1;

		if (backgroundLightList.size() <= backgroundLightListIndex)
			backgroundLightListIndex = -1;
		if (backgroundLightList.size() <= backgroundLightListIndexDark)
			backgroundLightListIndexDark = -1;

		googleCf = prefs.getBoolean("googleCF", googleCf);
		fireSo = prefs.getBoolean("fireSO", fireSo);
		achievements = prefs.getBoolean("options_ach", achievements);

		if (MyHelpers.isDebug()) {
			debugGallery = prefs.getBoolean("options_debugGalleryStaging", false);
			debugRanking = prefs.getBoolean("options_debugRankingStaging", false);
		}
		playPreview = prefs.getBoolean("options_playPreview", playPreview);
		autoRegistRanking = prefs.getBoolean("options_autoRegistRanking", autoRegistRanking);
		autoRegistRankingUpgrade = prefs.getBoolean("options_autoRegistRankingUpgrade", autoRegistRankingUpgrade);
		// app.aru marks that the one-time ranking upgrade check ran. saveAll always writes it as
		// true, and any pass with it unset forces saveAll, so the check does not repeat.
		boolean done = prefs.getBoolean("app.aru", false);
		// Users who already meet canAutoRegistRanking get the upgrade flag set on that first pass.
		if (!autoRegistRankingUpgrade && canAutoRegistRanking() && !done) {
			autoRegistRankingUpgrade = true;
			saveNeeded = true;
		}
		if (!done)
			saveNeeded = true;

		// Forced dark mode and automatic dark mode are not kept together: the automatic switch is
		// turned off, and app.dap records that this happened.
		if (darkMode && darkModeAuto) {
			darkModeAuto = false;
			MyHelpers.getPreferences().edit().putBoolean("app.dap", true).commit();
		}
		// Computes darkModeActive now so the getters work right after construction.
		updateDarkMode();

		touchMode = new Integer(prefs.getString("options_touch_mode", "0"));

		// The hide-toolbar option is read above but cleared here, so noToolbar starts false
		// whatever is stored.
		noToolbar = false;

		// favorite games
		String gl = prefs.getString("favorite_games", null);
		// Clearing first keeps a second construction, such as reset(), from appending the same
		// favorites again. Empty parts from ",," or a trailing comma are skipped.
		favorites.clear();
		if (gl != null) {
			String gs[] = gl.split(",");
			for (String gn : gs) {
				if (gn.length() > 0)
					favorites.add(gn);
			}
		}

		String firstVers = prefs.getString("first", null);
		// A missing first key marks the first launch; the value stored for it only records that
		// this launch happened.
		boolean af = (firstVers == null);
		if (af) {
			String vs = Boolean.FALSE.toString();
			MyHelpers.saveString("first", vs);
			firstRun = true;
			MyHelpers.saveBoolean("restoreUnsel", true);
		}

		// new version
		String versionCode = MyHelpers.getAppVersion();
		String previousVersion = prefs.getString("app_version", null);
		// Records the running app version whenever it differs from the one last stored.
		if (previousVersion == null || !previousVersion.equals(versionCode)) {
			MyHelpers.saveString("app_version", versionCode);
		}

		// With no stored touch mode, a first launch gets touch mode 2, automatic alignment and, on
		// screens of 3.75 inches or more, the mini toolbar turned off. saveNeeded makes saveAll
		// write options_touch_mode, so this runs only until that save.
		if (prefs.getString("options_touch_mode", null) == null) {
			if (af) {
				// set default mode
				touchMode = 2;
				if (MyHelpers.getScreenInches() >= 3.75f)
					miniToolbar = false;

				autoAlignment = true;
			}
			saveNeeded = true;
		}

		boolean restore = MyBackupAgent.restored;

		// When the backup agent has not flagged a restore, a missing custom image file is taken as
		// a sign that preferences were restored without their files.
		if (!MyBackupAgent.restored) {
			// the first checked user item, or else the first custom list entry, decides whether files are missing
			boolean missing;
			checkItems: {
				GameUser user = GameUser.getInstance();
				// Only user items from position 7 on are checked, skipping those whose r value is
				// "r". The first remaining item decides alone, because break checkItems leaves the
				// block after a single file check.
				if (user.items.size() > 7) {
					for (int i = 7; i < user.items.size(); i++) {
						MyListItem item = user.items.get(i);
						if ("r".equals(item.valueFor("r")))
							continue;
						String check = "check item=" + item;
						String fileName;
						// Set items are checked by their thumbnail name, k plus "_th.png". Others
						// use GameUser.getItemFileName, or f when that is null.
						if ("set".equals(item.valueFor("t"))) {
							fileName = item.valueFor("k") + "_th.png";
						} else
							fileName = GameUser.getItemFileName(item);
						if (fileName == null)
							fileName = item.valueFor("f");

						fileName = MyHelpers.splitPath(fileName)[1];
						// User items are looked up in the current activity's files directory, so
						// MyHelpers.currentActivity must be set here.
						String path = MyHelpers.currentActivity.getFilesDir().getAbsolutePath() + "/" + fileName;
						File f = new File(path);
						missing = !f.exists();
						break checkItems;
					}
				}

				// With no user item to check, the first entry of the first non-empty custom list
				// decides, looked up under the package's files directory. If all lists are empty,
				// nothing counts as missing.
				GameOptions o = getInstance();
				String path = "/data/data/"
						+ MyHelpers.getContext().getPackageName() + "/files/";
				if (o.cardBackList.size() > 0) {
					File f = new File(path + o.cardBackList.get(0));
					missing = !f.exists();
				} else if (o.backgroundList.size() > 0) {
					File f = new File(path + o.backgroundList.get(0));
					missing = !f.exists();
				} else if (o.backgroundLightList.size() > 0) {
					File f = new File(path + o.backgroundLightList.get(0));
					missing = !f.exists();
				} else
					missing = false;
			}
			MyBackupAgent.restored = missing;
		}

		// A restore, whether reported or detected, resets preset choices at or above the limits
		// below and clears every custom image path. It then resets the multiplayer options,
		// refreshes user items unless a popup is open, recomputes dark mode and saves.
		if (MyBackupAgent.restored) {
			MyBackupAgent.restored = false;
			boolean clear = false;
			if (cardIndex >= 4) {
				cardIndex = 0;
				clear = true;
			}
			if (cardBackPreset >= 6) {
				cardBackPreset = -1;
				clear = true;
			}
			if (presetBackImage >= 21) {
				presetBackImage = -1;
				clear = true;
			}
			if (cardBackImagePath != null || backImagePath != null || backImagePathLight != null)
				clear = true;
			backImagePath = null;
			backImagePathLight = null;
			cardBackImagePath = null;

			GoogleBackupActivity.resetMultiplayerOptions();
			if (PopupHelpers.currentPopup == null)
				GameUser.getInstance().onResume();

			updateDarkMode();

			// saveAll runs here in every restore case; clear additionally requests the save at the
			// end.
			saveAll(getPreferences());
			if (clear)
				saveNeeded = true;
		}
		// One batch write covers the first run, the migrations and the restore repairs.
		if (saveNeeded)
			saveAll(prefs);
	}

	/**
	 * Returns null when MyHelpers has no context, so callers that use the result, such as the
	 * constructor, depend on a context being present.
	 */
	public SharedPreferences getPreferences() {
		SharedPreferences prefs = null;
		Context ac = MyHelpers.getContext();
		if (ac != null)
			prefs = PreferenceManager.getDefaultSharedPreferences(ac);
		return prefs;
	}

	/**
	 * Missing ids count as false, so only games 119 and 120 give true with the flags set up here.
	 */
	public boolean getFlag(String gid) {
		Boolean f = flags.get(gid);
		return f != null && f;
	}

	/**
	 * Applies to set items only. Returns true when the item's k is the mode's set name, or when
	 * any one of front, back or background equals the matching name from getItemFileNames. One
	 * shared part is enough, so a set whose back is the current back counts as applied even with
	 * another front. A null current value matches a null file name, which is the case for items
	 * with a ps value. The item must have a t value.
	 */
	public boolean isItemApplied(MyListItem item, boolean darkMode) {
		if (item != null && item.valueFor("t").equals("set")) {

			String id = item.valueFor("k");
			if (id.equals(darkMode ? instance.setNameDark : instance.setName)) {
				return true;
			}
			String cf = getCardFrontFor(darkMode);
			String cb = getCardBackFor(darkMode);
			String bg = getBackgroundFor(darkMode);
			String fileNames[] = getItemFileNames(item);

			if ((cf == null && fileNames[0] == null) || (cf != null && cf.equals(fileNames[0])))
				return true;
			if ((cb == null && fileNames[1] == null) || (cb != null && cb.equals(fileNames[1])))
				return true;
			if ((bg == null && fileNames[2] == null) || (bg != null && bg.equals(fileNames[2])))
				return true;
		}
		return false;
	}

	/**
	 * Builds a fresh object that rereads preferences and becomes instance; code holding the old
	 * reference keeps the old values.
	 */
	public void reset() {
		instance = new GameOptions();
	}

	/**
	 * Switches an item off rather than on. If the item's name equals the mode's set name, the set
	 * name is cleared and the set's parts are then checked below as well. A non-set item is undone
	 * only when it is the current part: that part returns to the default item of its type
	 * (position 0 for light, 1 for dark) and true is returned; otherwise the result is false. For
	 * a set, each current part that matches its files is reset, and the result reports whether any
	 * was.
	 */
	public boolean applyItem(MyListItem item, boolean darkMode) {
		if (item == null)
			return false;
		String bname = item.valueFor("k");
		boolean isSet = item.valueFor("t").equals("set");
		boolean applied = false;
		String cf01 = getCardFrontFor(darkMode);
		String cb01 = getCardBackFor(darkMode);
		String bg01 = getBackgroundFor(darkMode);
		if (bname.equals(darkMode ? setNameDark : setName)) {
			// same set name => clear the set name
			this.setSet(null, darkMode);
		} else if (!isSet) {
			if ("cf".equals(item.valueFor("t"))) {
				if (cf01 != null && cf01.equals(GameUser.getItemFileName(item))) {
					String cf02 = GameUser.getItemFileName(GameUser.getInstance().getItemsByType("cf")
							.get(darkMode ? 1 : 0));
					this.setCardFront(cf02, darkMode);
					return true;
				}
			} else if ("cb".equals(item.valueFor("t"))) {
				if (cb01 != null && cb01.equals(GameUser.getItemFileName(item))) {
					String cb02 = GameUser.getItemFileName(GameUser.getInstance().getItemsByType("cb")
							.get(darkMode ? 1 : 0));
					// Passing -1 also drops any custom card back selection, so the default name
					// becomes visible.
					this.saveCardBack(cb02, -1, darkMode);
					return true;
				}
			} else if ("bg".equals(item.valueFor("t"))) {
				if (bg01 != null && bg01.equals(GameUser.getItemFileName(item))) {
					ArrayList<MyListItem> items = GameUser.getInstance().getItemsByType("bg");
					String bg02 = GameUser.getItemFileName(items.get(darkMode ? 1 : 0));
					// The default background brings its own co colour, and both list indexes are
					// cleared.
					this.saveBackground(bg02, items.get(darkMode ? 1 : 0).valueFor("co"), -1, -1, darkMode);
					return true;
				}
			}
			return false;
		}
		String fileNames[] = getItemFileNames(item);

		if ((cf01 == null && fileNames[0] == null) || (cf01 != null && cf01.equals(fileNames[0]))) {
			// The front stays unchanged when isCardFrontShared reports another set with the
			// same front.
			if (!isSet || (isSet && !GameUser.getInstance().isCardFrontShared(item))) {
				String cf02 = GameUser.getItemFileName(GameUser.getInstance().getItemsByType("cf")
						.get(darkMode ? 1 : 0));
				this.setCardFront(cf02, darkMode);
				applied = true;
			}
		}
		if ((cb01 == null && fileNames[1] == null) || (cb01 != null && cb01.equals(fileNames[1]))) {
			String cb02 = GameUser.getItemFileName(GameUser.getInstance().getItemsByType("cb")
					.get(darkMode ? 1 : 0));
			// setCardBack changes only the name, so a custom card back index of 0 or more still
			// makes getCardBackFor return null.
			this.setCardBack(cb02, darkMode);
			applied = true;
		}
		if ((bg01 == null && fileNames[2] == null) || (bg01 != null && bg01.equals(fileNames[2]))) {
			String bg02 = GameUser.getItemFileName(GameUser.getInstance().getItemsByType("bg")
					.get(darkMode ? 1 : 0));
			// The colour is reset to null, so getBackgroundColor falls back to its default, while
			// the custom list indexes are passed through unchanged.
			this.saveBackground(bg02, null, darkMode ? backgroundListIndexDark : backgroundListIndex,
					darkMode ? backgroundLightListIndexDark : backgroundLightListIndex, darkMode);
			applied = true;
		}
		return applied;
	}

	/**
	 * Serialised by MyHelpers.listToString under the key that the constructor reads back with
	 * stringToList.
	 */
	public void saveBackgroundList() {
		String bgStr = MyHelpers.listToString(backgroundList);
		MyHelpers.saveString("options_mpbg", bgStr);
	}

	public void saveBackgroundLightList() {
		String bgStr = MyHelpers.listToString(backgroundLightList);
		MyHelpers.saveString("options_mpbgl", bgStr);
	}

	public void saveCardBackList() {
		String listStr = MyHelpers.listToString(cardBackList);
		MyHelpers.saveString("options_mpcb", listStr);
	}

	/**
	 * A null prefs falls back to the default preferences. This writes touch, toolbar, alignment,
	 * custom image paths, preset numbers, the dark mode switches and the light-mode theme names.
	 * The dark-mode theme names and the list indexes are written only by their own setters.
	 */
	public void saveAll(SharedPreferences prefs) {

		SharedPreferences.Editor edit = (prefs == null ? PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext()) : prefs).edit();

		edit.putString("options_touch_mode", String.valueOf(touchMode));
		edit.putString("options_mini_toolbar", String.valueOf(miniToolbar));
		edit.putString("options_smallGapTableauClosed", String.valueOf(smallGapTableauClosed));
		edit.putString("options_auto_alignment_card", Boolean.valueOf(autoAlignment).toString());

		edit.putString("options_cardback_image_path", cardBackImagePath);
		edit.putString("options_back_image_path_l", backImagePathLight);

		edit.putString("options_back_image_path", backImagePath);

		edit.putInt("options_card", cardIndex);

		edit.putInt("options_card_back", cardBackPreset);
		edit.putInt("options_preset_backimage", presetBackImage);
		// The dark-mode preset numbers are stored only while dark mode is active.
		if (darkModeActive) {
			edit.putInt("options_cardD", cardIndexDark);
			edit.putInt("options_card_backD", cardBackPresetDefault);
			edit.putInt("options_preset_backimageD", presetBackImageDefault);
		}

		edit.putString("options_back_image_path", backImagePath);

		edit.putString("options_back_image_path_l", backImagePathLight);
		edit.putString("options_cardback_image_path", cardBackImagePath);

		edit.putBoolean("options_completeRow", completeRow);

		edit.putBoolean("options_darkMode", darkMode);
		edit.putBoolean("options_darkModeAuto", darkModeAuto);
		edit.putBoolean("options_gameCellDetail", gameCellDetail);
		edit.putBoolean("options_dcNotification", dcNotification);

		edit.putBoolean("options_playPreview", playPreview);

		edit.putString("options_cb", cardBackTheme);
		edit.putString("options_cf", cardFront);
		edit.putString("options_bg", background);

		edit.putString("options_set", setName);
		if (MyHelpers.isDebug()) {

			edit.putBoolean("options_debugGalleryStaging", debugGallery);
			edit.putBoolean("options_debugRankingStaging", debugRanking);
		}

		// Written through MyHelpers.saveString, outside this editor, so it does not wait for the
		// apply below.
		MyHelpers.saveString("options_stock_locate", new Integer(stockLocation).toString());

		edit.putBoolean("options_autoRegistRankingUpgrade", autoRegistRankingUpgrade);
		// Marks the one-time ranking upgrade check as done for the constructor.
		edit.putBoolean("app.aru", true);

		// apply writes asynchronously, unlike the commit used by the single-option setters.
		edit.apply();
	}

	public void setAutoRegistRanking(boolean autoRegister) {
		autoRegistRanking = autoRegister;
		MyHelpers.saveBoolean("options_autoRegistRanking", autoRegister);
	}

	/**
	 * Applies to the mode currently shown.
	 */
	public void setBackground(String bgName, String bgColor, int lightListIndex, int listIndex) {
		saveBackground(bgName, bgColor, lightListIndex, listIndex, darkModeActive);
	}

	/**
	 * set chooses the dark (true) or light fields. By the assignments, the third argument becomes
	 * the backgroundList index and the fourth the backgroundLightList index, and callers here pass
	 * them in that order. All eight background keys of both modes are committed together, so a
	 * call for one mode also rewrites the other mode's stored values from memory.
	 */
	public void saveBackground(String bgName, String bgColor, int lightListIndex, int listIndex, boolean set) {
		if (set) {
			backgroundDark = bgName;
			backgroundColorDark = bgColor;

			backgroundListIndexDark = lightListIndex;
			backgroundLightListIndexDark = listIndex;
		} else {
			background = bgName;
			backgroundColor = bgColor;
			backgroundListIndex = lightListIndex;
			backgroundLightListIndex = listIndex;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("options_bg", this.background);
		edit.putString("options_bgd", this.backgroundDark);
		edit.putString("options_bgc", this.backgroundColor);
		edit.putString("options_bgcd", this.backgroundColorDark);
		edit.putInt("options_mpbg_idx", backgroundListIndex);
		edit.putInt("options_mpbg_idxd", backgroundListIndexDark);

		edit.putInt("options_mpbgl_idx", backgroundLightListIndex);
		edit.putInt("options_mpbgl_idxd", backgroundLightListIndexDark);

		edit.commit();
	}

	/**
	 * darkMode forces dark. Otherwise darkModeAuto follows the current activity's night flag, and
	 * with no current activity auto mode gives light. Returns true only on a change, such as from
	 * light to dark when the system switches to night.
	 */
	public boolean updateDarkMode() {
		boolean flag = darkModeActive;
		darkModeActive = darkMode || (darkModeAuto && ((MyHelpers.currentActivity != null && MyHelpers.currentActivity.getResources() != null && ((MyHelpers.currentActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
				== Configuration.UI_MODE_NIGHT_YES))));
		return darkModeActive != flag;
	}

	/**
	 * Sets the name and list index for one mode, then commits the card back names and indexes of
	 * both modes. Passing -1 as allIndex makes the name the visible back again.
	 */
	public void saveCardBack(String cardBackName, int allIndex, boolean set) {
		if (set) {
			cardBackDark = cardBackName;
			cardBackListIndexDark = allIndex;
		} else {
			cardBackTheme = cardBackName;
			cardBackListIndex = allIndex;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("options_cb", cardBackTheme);
		edit.putInt("options_mpcb_idx", cardBackListIndex);
		edit.putString("options_cbd", cardBackDark);
		edit.putInt("options_mpcb_idxd", cardBackListIndexDark);

		edit.commit();
	}

	public boolean canAutoRegistRanking() {
		// All three must hold: the option is on, the ranking terms were agreed, and a ranking user
		// id exists.
		if (!(autoRegistRanking && LeaderBoardActivity.isRankingAgreed() && LeaderBoardActivity.getRankingUserId() != null))
			return false;
		return true;
	}

	/**
	 * Writes only the name key; the list index keys are left untouched.
	 */
	public void setCardBack(String cardBackName, boolean set) {
		if (set) {
			cardBackDark = cardBackName;
			MyHelpers.saveString("options_cbd", cardBackDark);
		} else {
			cardBackTheme = cardBackName;
			MyHelpers.saveString("options_cb", cardBackTheme);
		}
	}

	public void setCardFront(String cardFront, boolean set) {
		if (set) {
			cardFrontDark = cardFront;
			MyHelpers.saveString("options_cfd", cardFrontDark);
		} else {
			this.cardFront = cardFront;
			MyHelpers.saveString("options_cf", this.cardFront);
		}
	}

	public void setGoogleCf(boolean googleCf) {
		this.googleCf = googleCf;
		MyHelpers.saveBoolean("googleCF", googleCf);
	}

	/**
	 * A null name clears the chosen set for that mode; isItemApplied and applyItem compare against
	 * this value.
	 */
	public void setSet(String setName, boolean set) {
		if (set) {
			setNameDark = setName;
			MyHelpers.saveString("options_setd", setNameDark);
		} else {
			this.setName = setName;
			MyHelpers.saveString("options_set", this.setName);
		}
	}

	public String getBackgroundColor() {
		// A null stored colour falls back to a fixed comma-separated default pair for each mode.
		if (darkModeActive)
			return backgroundColorDark == null ? "342564,17496F" : backgroundColorDark;
		return backgroundColor == null ? "F8D9D7,FCEAEA" : backgroundColor;
	}

	/**
	 * Applies all three parts of a set to the mode now shown. saveCardBack and saveBackground get
	 * -1 indexes, so custom images stop overriding the set's names, and the set's co value becomes
	 * the background colour.
	 */
	public void applySet(MyListItem item) {
		boolean darkMode = this.darkModeActive;
		String fn[] = getItemFileNames(item);
		setSet(item.valueFor("k"), darkMode);
		setCardFront(fn[0], darkMode);

		saveCardBack(fn[1], -1, darkMode);
		saveBackground(fn[2], item.valueFor("co"), -1, -1, darkMode);
	}

	public int getBackgroundListIndex() {
		// Returns the light-list index, the fourth saveBackground argument.
		return darkModeActive ? backgroundLightListIndexDark : backgroundLightListIndex;
	}

	public void setSoundEnabled(boolean sound) {
		// Needs MyHelpers.currentActivity. With sound on, the volume keys control the music
		// stream.
		soundEnabled = sound;
		MyHelpers.currentActivity.setVolumeControlStream(sound ? AudioManager.STREAM_MUSIC
				: AudioManager.USE_DEFAULT_STREAM_TYPE);
		MyHelpers.saveString("options_sound", new Boolean(soundEnabled).toString());
	}

	public float getScale() {
		return MyHelpers.getDensity() * 1f;
	}

	public int getBackgroundListIndexFor() {
		// Returns the backgroundList index, the third saveBackground argument.
		return darkModeActive ? backgroundListIndexDark : backgroundListIndex;
	}

	public void setVolumeBgm(int level) {
		volumeBgm = level;
		MyHelpers.saveInt("options_volumeBGM", volumeBgm);
	}

	public String getBackground() {
		return getBackgroundFor(darkModeActive);
	}

	public void setVolumeSe(int level) {
		volumeSe = level;
		MyHelpers.saveInt("options_volumeSE", volumeSe);
	}

	public String getBackgroundFor(boolean darkMode) {
		// A stored name wins. With none, the result is null when a custom image from either list
		// is selected, and otherwise the theme default "ps_bg_2" or "ps_bg_8". For example, light
		// mode with no name and backgroundListIndex 0 gives null.
		String bn = darkMode ? this.backgroundDark : this.background;
		if (darkMode)
			return bn == null ? (backgroundListIndexDark >= 0 || backgroundLightListIndexDark >= 0 ? null : "ps_bg_8") : bn;
		else
			return bn == null ? (backgroundListIndex >= 0 || backgroundLightListIndex >= 0 ? null : "ps_bg_2") : bn;
	}

	public int getCardBackIndex() {
		return darkModeActive ? cardBackListIndexDark : cardBackListIndex;
	}

	public String getCardBack() {
		return getCardBackFor(darkModeActive);
	}

	public String getCardBackFor(boolean darkMode) {
		// A custom index of 0 or more hides the name and returns null, telling callers to draw the
		// cardBackList entry. Otherwise the result is the stored name or its default.
		if (darkMode) {
			return cardBackListIndexDark >= 0 ? null : (cardBackDark == null ? "ps_cb_7" : cardBackDark);
		} else {
			return cardBackListIndex >= 0 ? null : (cardBackTheme == null ? "ps_cb_1" : cardBackTheme);
		}
	}

	public String getCardFront() {
		return getCardFrontFor(darkModeActive);
	}

	public String getCardFrontFor(boolean darkMode) {
		// Never returns null: a missing name gives the mode's default front.
		if (darkMode) {
			String cf = cardFrontDark;
			return cf == null ? "ps_cf_3" : cf;
		} else {
			String cf = cardFront;
			return cf == null ? "ps_cf_1" : cf;
		}
	}


	/**
	 * Set when display options change (dark mode, graphics mode, background); the play screen
	 * reloads its background and clears it.
	 */
	public boolean miscFlag;
	/** Whether the current game has a saved state that can be continued. */
	public boolean continuable;
	/** When set, saved play state is deleted before a new or demo game starts. */
	public boolean resetPlayingInfo;
	/** When set, a game shown as a preview on the game list may be reset. */
	public boolean demoReset;
	/** Portrait tri-peaks layouts open two stock cards at a time when set. */
	public boolean showTwoOpenCards;
	/** Set by the play screen before it restarts itself for a configuration change. */
	public boolean configurationChanged;

	/**
	 * Only the current game's flag is kept, so gameId is the current game.
	 */
	public static void setContinuable(String gameId, boolean continuable) {
		instance.continuable = continuable;
	}

	/**
	 * A pending display change (miscFlag, set on a dark mode switch) needs the play screen rebuilt.
	 */
	public boolean needsRestartOnConfigChange() {
		return miscFlag;
	}

	/**
	 * No game id is known to rank by time in this copy, so every game uses the moves board.
	 */
	public boolean usesTimeScore(String gameId) {
		return false;
	}

	public static String getLeaderboardId(String gameId) {
		// Game "44" maps to "hs_44".
		return "hs_" + gameId;
	}

	/**
	 * The board for the game's second score type.
	 */
	public static String getSubLeaderboardId(String gameId) {
		// Game "44" maps to "hs_44_2".
		return "hs_" + gameId + "_2";
	}

	// Older option screens: card type (front), card back and background by preset number.

	public void setCardType(int type) {
		// cardIndex also selects the face directory in getFaceImageDir.
		cardIndex = type;
		MyHelpers.saveInt("options_card", cardIndex);
	}

	public void setCardBack(int back) {
		cardBackPreset = back;
		MyHelpers.saveInt("options_card_back", cardBackPreset);
	}

	public void setBackgroundIndex(int index) {
		presetBackImage = index;
		MyHelpers.saveInt("options_preset_backimage", presetBackImage);
	}

	/**
	 * The landscape image of a downloaded background is its "_l" variant, so this selects the
	 * downloaded background (99) as setBackgroundIndex does.
	 */
	public void enableLandscapeBackground() {
		setBackgroundIndex(99);
	}

	/** Card image files of the older card drawing: assets under "images". */
	public String getImageDir() {
		return "images";
	}

	public String getFaceImageDir() {
		// A negative cardIndex, such as the -1 default, maps to "images/card0"; 2 gives
		// "images/card2".
		return "images/card" + Math.max(cardIndex, 0);
	}

	public String getSpaceImage() {
		return "crd_space.png";
	}

	public String getAltSpaceImage() {
		return "crd_space_alt.png";
	}

	/**
	 * -1 and -2 select the first and second special space image.
	 */
	public String getSpecialSpaceImage(int kind) {
		return "crd_space_" + (-kind) + ".png";
	}

	public String getBackImage(int style) {
		// Style 3 gives "crd_back_3.png".
		return "crd_back_" + style + ".png";
	}

	// Setters of the option screens; each stores under the key the constructor reads.

	public void setStockPosition(int position) {
		stockLocation = position;
		// Stored as a string because the constructor parses this key with Integer.
		MyHelpers.saveString("options_stock_locate", String.valueOf(position));
	}

	public void setScoreTime(int type) {
		scoreType = type;
		MyHelpers.saveString("options_score_type", String.valueOf(type));
	}

	public void setStockInfo(int mode) {
		infoMode = mode;
		MyHelpers.saveString("options_info_mode", String.valueOf(mode));
	}

	public void setTouchMode(int mode) {
		touchMode = mode;
		MyHelpers.saveString("options_touch_mode", String.valueOf(mode));
	}

	public void setScreenRotation(int orientation) {
		deviceOrientation = orientation;
		MyHelpers.saveString("deviceOrientation", String.valueOf(orientation));
	}

	public void setHideStatusbar(boolean hide) {
		showStatus = !hide;
		// Stored as the hide flag, the inverse of showStatus.
		MyHelpers.saveString("options_no_statusbar", String.valueOf(hide));
	}

	public void setHideToolbar(boolean hide) {
		// The value is saved, but the constructor clears noToolbar on the next start, so it lasts
		// only for the running session.
		noToolbar = hide;
		MyHelpers.saveString("options_no_toolbar", String.valueOf(hide));
	}

	public void setTopToolbarLeft(boolean left) {
		topToolbar = left;
		MyHelpers.saveString("options_top_toolbar", String.valueOf(left));
	}

	public void setCardZoom(boolean zoom) {
		dragZoom = zoom;
		MyHelpers.saveString("options_drag_zoom", String.valueOf(zoom));
	}

	public void setDragHighlight(boolean highlight) {
		dragHighlight = highlight;
		MyHelpers.saveString("options_drag_highlight", String.valueOf(highlight));
	}

	public void setAutoMove(boolean move) {
		autoMove = move;
		MyHelpers.saveString("options_auto_move", String.valueOf(move));
	}

	public void setAutoOpenStock(boolean open) {
		autoOpenStock = open;
		MyHelpers.saveString("options_auto_open_stock", String.valueOf(open));
	}

	public void setHint(boolean hint) {
		activeHint = hint;
		MyHelpers.saveString("options_active_hint", String.valueOf(hint));
	}

	public void setBackKeyUndo(boolean undo) {
		backKeyUndo = undo;
		MyHelpers.saveString("options_back_key_undo", String.valueOf(undo));
	}

	public void setSmallTableau(boolean small) {
		smallGapTableauClosed = small;
		MyHelpers.saveString("options_smallGapTableauClosed", String.valueOf(small));
	}

	public void setEasyStock(boolean easy) {
		easyStockOpen = easy;
		MyHelpers.saveString("options_easy_stock_open", String.valueOf(easy));
	}

	public void setGameSave(boolean save) {
		savePlaying = save;
		// Boolean strings written by these setters read back correctly in the constructor, because
		// "true" and "false" are what Boolean parsing expects.
		MyHelpers.saveString("options_save_playing", String.valueOf(save));
	}
}
