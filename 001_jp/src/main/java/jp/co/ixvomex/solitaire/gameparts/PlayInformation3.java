/*
 * Keeps per-game play statistics as a map from game id to PlayInfoItem, saved as a serialized
 * Bundle file and cached in a static field, so loadPlayInfo reads the disk only after the cache is
 * dropped. recordPlay is the write path: it loads the map, updates the counters and the ranked
 * clear times, then saves through savePlayInfo, which replaces the file through a temporary copy.
 * loadPlayInfo also upgrades maps written with the PlayInformation2 or PlayInformation item
 * classes and repairs counts. toJson exports each item and restorePlayInfo rebuilds the map from
 * that export, and a separate capped list records recently played deals.
 */
package jp.co.ixvomex.solitaire.gameparts;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.co.ixvomex.solitaire.cardgame.PlayInformation;
import jp.co.ixvomex.solitaire.cardgame.PlayInformation2;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.manager.MyBackupAgent;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlayInformation3 {

	/**
	 * One ranked clear: the time as passed to recordPlay (cast to int), a player name or null, and
	 * the deal number.
	 */
	public static class  PlayInfoScore {
		public int time;
		public String playerName;
		public int dealNumber;
	}

	/**
	 * Statistics for one game id, stored by Java serialization inside the saved Bundle, so
	 * serialVersionUID must stay fixed for earlier files to deserialize.
	 */
	public static class PlayInfoItem implements Serializable {
		private static final long serialVersionUID = 597988802090912785L;

		public String gameId;
		public int countPlay;
		public int countClear;
		public long allPlayTime;
		private String _hiscores; // ランキング用(カンマ区切り,フィールドはアンダーバー区切りで時間_名前_配りNo,を記録している)

		/** クリア時の移動回数 */
		public int countClearMinMoves;
		public int countClearMaxMoves;
		/** 連勝数 */
		public int countStraightVictory;
		/** 最大連勝数 */
		public int maxStraightVictory;

		/**
		 * Sums of playTime and score over cleared games only, while allPlayTime sums every game.
		 */
		public long clearedPlayTime;
		public long clearedPoint;
		public int minDoller;
		public int maxDoller;



		public PlayInfoItem(final String gameId){
			super();

			this.gameId = gameId;
		}

		/**
		 * Without hiscoreEnabled, a non-null string is kept as is. Otherwise, or when the string
		 * is null, the argument is ignored and up to five legacy times are moved from
		 * SharedPreferences (hiscoreKey slots 0 to 4 with dealNo -1). Each positive value becomes
		 * an entry with only its time set, and its key is removed. The list then replaces
		 * _hiscores, and the removals are committed only if some key was found.
		 */
		private void loadHiscores(String hiscores) {
			if (hiscores != null && !hiscoreEnabled) {
				_hiscores = hiscores;
				return;
			}
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext());
			ArrayList<PlayInfoScore> listScore = new ArrayList<PlayInfoScore>();
			SharedPreferences.Editor editor = null;
			for (int i = 0; i < 5; i++) {
				String key = hiscoreKey(gameId, i, -1);
				int score = sharedPref.getInt(key, 0);
				if (score > 0) {
					PlayInfoScore item = new PlayInfoScore();
					item.time = score;
					listScore.add(item);
					if (editor == null) editor = sharedPref.edit();
					editor.remove(key);
				}
			}
			saveHiscores(listScore);
			if (editor != null) editor.commit();
		}

		/**
		 * Loads lazily on the first call, then parses the comma list. The empty piece after the
		 * trailing comma is skipped, as is any piece with fewer than three fields. Example:
		 * "95_abc_12," gives one entry with time 95, name abc and deal 12. An empty or "null" name
		 * becomes null again. A fresh list is returned each call, so edits to it persist only
		 * through saveHiscores.
		 */
		public ArrayList<PlayInfoScore> getHiscores() {
			if (_hiscores == null) {
				loadHiscores(null);
			}
			ArrayList<PlayInfoScore> listScore = new ArrayList<PlayInfoScore>();
			if (_hiscores == null) return listScore;
			String[] split = _hiscores.split(",");
			for (String scores:split) {
				String[] splitName = scores.split("_");
				if (splitName.length < 3) continue;
				PlayInfoScore item = new PlayInfoScore();
				item.time = Integer.valueOf(splitName[0]);
				item.playerName = splitName[1];
				if (item.playerName != null && item.playerName.length() == 0) item.playerName = null;
				if ("null".equals(item.playerName)) item.playerName = null;
				item.dealNumber = Integer.valueOf(splitName[2]);
				listScore.add(item);
			}
			return listScore;
		}

		/**
		 * Writes the entries in list order as time_name_deal, each followed by a comma. A null
		 * name is written as empty, which getHiscores turns back into null.
		 */
		private void saveHiscores(ArrayList<PlayInfoScore> listScore) {
			StringBuffer buffer = new StringBuffer();
			PlayInfoScore item;
			for (Iterator<PlayInfoScore> it = listScore.iterator(); it.hasNext();) {
				item = it.next();
				String itemName = item.playerName;
				if (itemName == null) itemName = "";
				buffer.append(String.format("%d_%s_%d,", item.time, itemName, item.dealNumber));
			}
			_hiscores = buffer.toString();
		}

		/**
		 * Keeps the list in ascending time order with at most ten entries. The new time goes
		 * before the first entry whose time is equal or larger, so ties rank ahead of older
		 * records. Example: times 50 and 80 with playTime 80 give 50, then the new 80, then the
		 * old 80. A time slower than all ten existing entries is dropped.
		 */
		private void addHiscore(long playTime, int dealNumber) {
			final int maxSize = 10;
			ArrayList<PlayInfoScore> listScore = getHiscores();
			PlayInfoScore item;
			PlayInfoScore add = new PlayInfoScore();
			add.dealNumber = dealNumber;
			add.playerName = DatabaseManager.getPlayerName();
			add.time = (int)playTime;
			int idx = -1;
			for (Iterator<PlayInfoScore> it = listScore.iterator(); it.hasNext();) {
				item = it.next();
				idx++;
				// Inserting invalidates the iterator, so the loop must break right after the add.
				if (playTime <= item.time) {
					listScore.add(idx, add);
					add = null;
					break;
				}
			}
			if (add != null && listScore.size() < maxSize) listScore.add(add);
			while (listScore.size() > maxSize) listScore.remove(listScore.size() - 1);
			saveHiscores(listScore);
		}



		/**
		 * Rebuilds an item from toJson output. The seven counter keys are required and throw
		 * JSONException if absent, while clPT and clP are optional. _hiscores is preset to empty
		 * so that a missing hiscores key does not start legacy migration in getHiscores.
		 */
		public PlayInfoItem(final String gameId, final JSONObject json) throws JSONException {
			super();
			this.gameId = gameId;
			countPlay = json.getInt("cntPl");
			countClear = json.getInt("cntCl");
			allPlayTime = json.getInt("alPT");
			countClearMinMoves = json.getInt("cntClrMnM");
			countClearMaxMoves = json.getInt("cntClrMxM");
			countStraightVictory = json.getInt("cntStV");
			maxStraightVictory = json.getInt("mxStV");
			if (json.has("clPT")) clearedPlayTime = json.getLong("clPT");
			if (json.has("clP")) clearedPoint = json.getLong("clP");
			_hiscores = "";
			if (json.has("hiscores")) loadHiscores(json.getString("hiscores"));
		}

		/**
		 * Returns the 1-based position of the first entry whose time equals the argument, or -1
		 * when none matches.
		 */
		public int getHiscoreRank(int time) {
			int result = -1;
			int idx = -1;
			ArrayList<PlayInfoScore> hiscores = getHiscores();
			for (PlayInfoScore item : hiscores) {
				idx++;
				if (time == item.time) {
					result = idx + 1;
					break;
				}
			}
			return result;
		}

		/**
		 * Writes this item as a nested object under "g_" plus gameId, the key form that
		 * restorePlayInfo splits at the underscore. A JSON error is only logged and can leave the
		 * object partly filled.
		 */
		public void toJson(JSONObject json) {
			JSONObject items;
			try {
				items = new JSONObject();
				json.put("g_" + gameId, items);
				items.put("cntPl", countPlay);
				items.put("cntCl", countClear);
				items.put("alPT", allPlayTime);
				items.put("cntClrMnM", countClearMinMoves);
				items.put("cntClrMxM", countClearMaxMoves);
				items.put("cntStV", countStraightVictory);
				items.put("mxStV", maxStraightVictory);
				items.put("clPT", this.clearedPlayTime);
				items.put("clP", this.clearedPoint);
				if (_hiscores == null) _hiscores = "";
				items.put("hiscores", _hiscores);
			} catch (JSONException e) {
				Log.e("Google+myUserDefa", "json 1 error=" + e);
			}
		}

		public void setHiscores(String hiscores) {
			_hiscores = hiscores;
		}
	}

	/**
	 * Variant with the id "-1", the key that loadPlayInfo, recordPlay and the list builders remove
	 * or skip. It stamps its creation day as yyyy/MM/dd.
	 */
	public static class PlayInfoItemAll extends PlayInfoItem {
		public PlayInfoItemAll() {
			super("-1");
			startDate = MyHelpers.formatDate(new java.util.Date(),"yyyy/MM/dd");
		}
		private static final long serialVersionUID = 7499455086031087862L;
		public String startDate;
		public String getStartDate() {
			return startDate;
		}
		public void setStartDate(String v) {
			startDate = v;
		}
	}
	
	/**
	 * One entry of the recent-deals list. A serverDealNo above 0 identifies the deal by number
	 * alone with a null deal string; otherwise the deal string identifies it (see addRecentDeal).
	 */
	public static class RecentItem implements Serializable {
		private static final long serialVersionUID = 2828217478973505046L;
		public String playDate;
		public String gameId;
		public int serverDealNo;
		public String deal;
		public boolean cleared;

		public RecentItem(final String gameId,final int dealNo, final String deal, final boolean cleared) {
			super();
			this.serverDealNo = 0;
			this.gameId = gameId;
			this.serverDealNo = dealNo;
			this.deal = deal;
			this.cleared = cleared;
			this.playDate = MyHelpers.formatDate(new Date(), "yyyy/MM/dd");
		}
	}
	/**
	 * Loaded lazily by getRecentDeals and addRecentDeal, oldest entry first.
	 */
	protected static ArrayList<RecentItem> recentDeals;
	/**
	 * The map returned by loadPlayInfo; callers get this same instance and mutate it, and
	 * savePlayInfo drops it when saving a different map.
	 */
	private static HashMap<String,PlayInfoItem> playInfoCache;
	/**
	 * When set, loadPlayInfo and getHiscores pull legacy SharedPreferences hiscores into the
	 * items.
	 */
	public static boolean hiscoreEnabled;
	/**
	 * Memo for sumPlayInfo, cleared by recordPlay and clearTotalPlayInfo.
	 */
	private static PlayInfoItem totalPlayInfo;
	
	/**
	 * Writes the map to the temporary file allPlayedInfo$. Only when that succeeds does it delete
	 * allPlayedInfo and rename the temporary file over it, so a failed write leaves the previous
	 * file in place and the temporary file is deleted instead. A backup is requested in both
	 * cases, and the result reflects both the write and the rename.
	 */
	public static boolean savePlayInfo(final HashMap<String,PlayInformation3.PlayInfoItem> playInfo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("playInfoList", (Serializable)playInfo);
		Handler handler = MyHelpers.handler;
		boolean saveOk = MyHelpers.saveBundle("allPlayedInfo$", bundle);
		if (saveOk) {
			final String path = new StringBuilder("/data/data/").append(MyHelpers.getContext().getPackageName()).append("/files/").toString();
			final String srcFile = path + "allPlayedInfo";
			final String tmpWriteFile = path + "allPlayedInfo$";
			File dstFile = new File(srcFile);
			dstFile.delete();
			File src = new File(tmpWriteFile);
			saveOk = src.renameTo(dstFile);
		} else {
			final File delFile = MyHelpers.getContext().getFileStreamPath("allPlayedInfo$");
			delFile.delete();
		}
		MyBackupAgent.requestBackup();
		// Saving any map other than the cached one drops the cache, so the next loadPlayInfo
		// rereads the file. Saving the cached map keeps it.
		if (PlayInformation3.playInfoCache != playInfo) PlayInformation3.playInfoCache = null;
		return saveOk;
	}

	/**
	 * Returns the cached map, building it on first use or after the cache was dropped. A missing
	 * or unreadable file yields an empty map. After loading, it removes the "-1" entry, raises
	 * countPlay to countClear where it is lower, and fills a null gameId from its map key.
	 */
	public static HashMap<String,PlayInformation3.PlayInfoItem> loadPlayInfo() {
		if (PlayInformation3.playInfoCache == null) {
			HashMap<String,PlayInformation3.PlayInfoItem> result = null;
			final Bundle allPlayInfo = MyHelpers.loadBundle("allPlayedInfo");
			if (allPlayInfo != null) {
				try {
					// The generic cast is unchecked, so a map holding another item class passes
					// here. Reading one value below forces the ClassCastException that marks an
					// older format.
					result = (HashMap<String,PlayInformation3.PlayInfoItem>)allPlayInfo.getSerializable("playInfoList");
				}
				catch (RuntimeException re) {
					result = null;
				}
				if (result != null && result.size() > 0) {
					try {
						PlayInformation3.PlayInfoItem testItem = result.values().iterator().next();
						if (testItem != null) Log.i("PlayInfo","Load OK");
					} catch (ClassCastException ce) {
						result = null;
					}
				}
				// For the older format it first tries PlayInformation2 items, probing only the
				// "-1" entry. If that probe throws, the map is read as PlayInformation items and
				// each one is wrapped in a PlayInformation2 item. The upgraded map is converted to
				// this class, repaired and saved back, so the next load takes the direct path.
				if (result == null) {
					// 更新用
					HashMap<String,PlayInformation2.PlayInfoItem> result2 = null;
					try {
						result2 = (HashMap<String,PlayInformation2.PlayInfoItem>)allPlayInfo.getSerializable("playInfoList");
					}
					catch (RuntimeException re) {
					}
					if (result2 != null) {
						try {
							final PlayInformation2.PlayInfoItem testItem = result2.get("-1");
							if (testItem != null) Log.i("PlayInfo","Load OK");
						} catch (ClassCastException ce) {
							HashMap<String,PlayInformation.PlayInfoItem> resultOld;
							try {
								resultOld = (HashMap<String,PlayInformation.PlayInfoItem>)allPlayInfo.getSerializable("playInfoList");
							}
							catch (RuntimeException re) {
								resultOld = null;
							}
							if (resultOld != null) {
								Log.i("playInformation","Old loadCnt " + resultOld.size());
								PlayInformation2.PlayInfoItem writeItem;
								result2 = new HashMap<String,PlayInformation2.PlayInfoItem>();
								for (final Map.Entry<String,PlayInformation.PlayInfoItem> v : resultOld.entrySet()) {
									writeItem = new PlayInformation2.PlayInfoItem(v.getValue());
									result2.put(v.getKey(), writeItem);
								}
							} else {
								result2 = null;
							}
						}
						if (result2 != null) {
							result = new HashMap<String,PlayInformation3.PlayInfoItem>();
							for (final Map.Entry<String,PlayInformation2.PlayInfoItem> v : result2.entrySet()) {
								final PlayInformation3.PlayInfoItem convertedItem = PlayInformation2.PlayInfoItem.convertItem(v.getKey(), v.getValue());
								result.put(v.getKey(),convertedItem);
							}
							result.remove("-1");
							fixPlayCounts(result);
						}
					}
					if (result != null) PlayInformation3.savePlayInfo(result);
				}
			}
			if (result == null) result = new HashMap<String,PlayInformation3.PlayInfoItem>();
			// ここでHiscore移行する
			if (hiscoreEnabled) for (final HashMap.Entry<String,PlayInformation3.PlayInfoItem> v : result.entrySet()) {
				if (v.getValue()._hiscores == null || "".equals(v.getValue()._hiscores)) v.getValue().loadHiscores(null);
			}
			result.remove("-1");
			for (final HashMap.Entry<String,PlayInformation3.PlayInfoItem> v : result.entrySet()) { // クリア数>プレイ数になっちゃった時のための補正
				if (v.getValue().countClear > v.getValue().countPlay) v.getValue().countPlay = v.getValue().countClear;
			}
			for (final HashMap.Entry<String,PlayInformation3.PlayInfoItem> v : result.entrySet()) { // ゲームIDが空になっちゃった時のための補正
				if (v.getValue().gameId == null) v.getValue().gameId = v.getKey();
			}
			PlayInformation3.playInfoCache = result;
		}
		return PlayInformation3.playInfoCache;
	}

	/**
	 * Builds the legacy preference keys, e.g. hiscore_abc_0 for slot 0 when dealNo is negative, or
	 * hiscore_abc_7_0 for deal 7. Locale.US keeps the digits ASCII.
	 */
	public static String hiscoreKey(String gameId, int idx, int dealNo) {
		if (dealNo < 0) return String.format(Locale.US,"hiscore_%s_%d",gameId, idx);
		else return String.format(Locale.US,"hiscore_%s_%d_%d",gameId, dealNo, idx);
	}

	/**
	 * Records one finished game. The play count and total time always grow. A clear also adds to
	 * the cleared time and points, updates the move range and winning streak, and enters the
	 * ranking, while a loss resets the streak. The cached map is saved in place and the total from
	 * sumPlayInfo is dropped.
	 */
	public static HashMap<String,PlayInfoItem> recordPlay(final String gameId, final long playTime, final int score, final boolean cleared, final int moveCount, final int dealNumber) {
		final HashMap<String,PlayInfoItem> playInfoList = loadPlayInfo();
		PlayInfoItem info = playInfoList.get(gameId);
		if (info == null) {
			info = new PlayInfoItem(gameId);
			playInfoList.put(gameId, info);
		}
		info.countPlay++;
		info.allPlayTime += playTime;
		if (cleared) {
			info.countClear++;
			info.clearedPlayTime += playTime;
			info.clearedPoint += score;
			// Zero means no clear has been recorded yet, so the first clear sets the minimum
			// directly; Math.min would otherwise keep 0.
			if (info.countClearMinMoves <= 0) info.countClearMinMoves = moveCount;
			else info.countClearMinMoves = Math.min(info.countClearMinMoves, moveCount);
			info.countClearMaxMoves = Math.max(info.countClearMaxMoves, moveCount);
			// Increments the streak first, then keeps the larger of it and the best, e.g. streak 4
			// and best 4 become 5 and 5.
			info.maxStraightVictory = Math.max(++info.countStraightVictory, info.maxStraightVictory);
			info.addHiscore(playTime, dealNumber);
		} else {
			info.countStraightVictory = 0;
		}

		playInfoList.remove("-1");
		savePlayInfo(playInfoList);
		totalPlayInfo = null;	// invalidate
		return playInfoList;
	}

	public static void clearTotalPlayInfo() {
		totalPlayInfo = null;
	}
	/**
	 * Adds up plays, clears, total time and cleared time across all games, leaving the other
	 * fields at zero. Once computed, the memo is returned for any argument until recordPlay or
	 * clearTotalPlayInfo resets it.
	 */
	public static PlayInfoItem sumPlayInfo(final HashMap<String,PlayInformation3.PlayInfoItem> playInfoList) {
		if (totalPlayInfo != null) return totalPlayInfo;
		PlayInfoItem sum = new PlayInfoItem("");
		for (final Map.Entry<String,PlayInformation3.PlayInfoItem> item : playInfoList.entrySet()) {
			sum.countClear += item.getValue().countClear;
			sum.countPlay += item.getValue().countPlay;
			sum.allPlayTime += item.getValue().allPlayTime;
			sum.clearedPlayTime += item.getValue().clearedPlayTime;
		}
		PlayInformation3.totalPlayInfo = sum;
		return sum;
	}
	/**
	 * Builds list rows ordered by type: 1 sorts by total time descending, 2 by play count
	 * descending then total time, and 3 by clear count descending with zero-clear games removed.
	 * Any other type keeps the map order. Null ids and restricted games are skipped, and each row
	 * carries a formatted summary of plays, clears and total time as hours, minutes and seconds.
	 */
	public static ArrayList<MyListItem> getRanking(final int type) {
		final ArrayList<MyListItem> rankingList = new ArrayList<MyListItem>();
		final HashMap<String,PlayInfoItem> playInfoList = loadPlayInfo();
		ArrayList<PlayInfoItem> sortedPlayInfo = new ArrayList<PlayInfoItem>();
		sortedPlayInfo.addAll(playInfoList.values());
		for (final Iterator<PlayInfoItem> pi = sortedPlayInfo.iterator(); pi.hasNext();) {
			final PlayInfoItem next = pi.next();
			if (next == null) continue;
			// Removing from the list while iterating works only because the loop stops right
			// after.
			if (next.gameId != null && next.gameId.equals("-1")) {
				sortedPlayInfo.remove(next);
				break;
			}
		}
		switch (type) {
		case 1: Collections.sort(sortedPlayInfo, new Comparator() {
			public int compare(Object obj1, Object obj2) {
				final PlayInfoItem left = (PlayInfoItem)obj1;
				final PlayInfoItem right = (PlayInfoItem)obj2;
				return Long.valueOf(right.allPlayTime).compareTo(left.allPlayTime);
			}
		});
		break;
		case 2: Collections.sort(sortedPlayInfo, new Comparator() {
			public int compare(Object obj1, Object obj2) {
				final PlayInfoItem left = (PlayInfoItem)obj1;
				final PlayInfoItem right = (PlayInfoItem)obj2;
				int cmpClear = Integer.valueOf(right.countPlay).compareTo(left.countPlay);
				if (cmpClear == 0) {
					return Long.valueOf(right.allPlayTime).compareTo(left.allPlayTime);
				} else return cmpClear;
			}
		});
		break;
		case 3: Collections.sort(sortedPlayInfo, new Comparator() {
			public int compare(Object obj1, Object obj2) {
				final PlayInfoItem left = (PlayInfoItem)obj1;
				final PlayInfoItem right = (PlayInfoItem)obj2;
				return Long.valueOf(right.countClear).compareTo(Long.valueOf(left.countClear));
			}
		});
		break;
		}
		// Type 3 is sorted by clears descending, so every zero-clear game sits at the tail, and
		// trimming from the end until a positive count is enough.
		if (type == 3) {
			for (int idx = sortedPlayInfo.size() - 1; idx >= 0; --idx) {
				if (sortedPlayInfo.get(idx).countClear <= 0) sortedPlayInfo.remove(idx);
				else break;
			}
		}
		for (final Iterator<PlayInfoItem> pi = sortedPlayInfo.iterator(); pi.hasNext();) {
			final PlayInfoItem next = pi.next();
			if (next.gameId == null) continue;
			if (GameOptions.isRestricted(next.gameId)) continue;
			final MyListItem newItem = new MyListItem();
			newItem.put("game_id", next.gameId);
			// Splits the total by 60s into hours, minutes and seconds, e.g. 3725 gives 1, 2 and 5.
			final int hh = (int)next.allPlayTime / 60 / 60;
			newItem.put(
					"game_detail",
					MyHelpers.currentActivity.getString(2131886569, next.countPlay, next.countClear, hh, (int)((next.allPlayTime - hh * 60 * 60) / 60), (int)next.allPlayTime % 60));
			rankingList.add(newItem);
		};
		GameOptions.fillGameDetails(rankingList);
		return rankingList;

	}
	/**
	 * Lists non-restricted games that have no record or zero clears, sorted by game_name. A game
	 * is left out when its GameOptions flag is false and it still has a nonzero legacy slot-0
	 * hiscore in preferences.
	 */
	public static ArrayList<MyListItem> getUnclearedGames() {
		final ArrayList<MyListItem> newList = new ArrayList<MyListItem>();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext());
		final HashMap<String,PlayInfoItem> playInfoList = loadPlayInfo();
		for (final String gameId : GameOptions.getGameIds()) {
			if (!GameOptions.getInstance().getFlag(gameId) && sharedPref.getInt(PlayInformation3.hiscoreKey(gameId, 0, -1), 0) != 0) continue;
			if (GameOptions.isRestricted(gameId)) continue;
			final PlayInfoItem playInfo = playInfoList.get(gameId);
			if (playInfo == null) {
				final MyListItem newItem = new MyListItem();
				newItem.put("game_id", gameId);
				newList.add(newItem);
			} else {
				if (playInfo.gameId != null && playInfo.gameId.equals("-1")) continue;
				if (playInfo.countClear <= 0) {
					final MyListItem newItem = new MyListItem();
					newItem.put("game_id", gameId);
					newList.add(newItem);
				}
			}
		}
		GameOptions.fillGameDetails(newList);
		Collections.sort(newList, new Comparator() {
			public int compare(Object obj1, Object obj2) {
				final MyListItem item1 = (MyListItem)obj1;
				final MyListItem item2 = (MyListItem)obj2;
				return item1.valueFor("game_name").compareTo(item2.valueFor("game_name"));
			}
		});
		return newList;
	}

	/**
	 * Lists non-restricted game ids that have no entry at all in the play map, sorted by
	 * game_name.
	 */
	public static ArrayList<MyListItem> getUnplayedGames() {
		final ArrayList<MyListItem> newList = new ArrayList<MyListItem>();
		final HashMap<String,PlayInfoItem> playInfoList = loadPlayInfo();
		for (final String gameId : GameOptions.getGameIds()) {
			final PlayInfoItem playInfo = playInfoList.get(gameId);
			if (playInfo == null) {
				if (GameOptions.isRestricted(gameId)) continue;
				final MyListItem newItem = new MyListItem();
				newItem.put("game_id", gameId);
				newList.add(newItem);
			}
		}
		GameOptions.fillGameDetails(newList);
		Collections.sort(newList, new Comparator() {
			public int compare(Object obj1, Object obj2) {
				final MyListItem item1 = (MyListItem)obj1;
				final MyListItem item2 = (MyListItem)obj2;
				return item1.valueFor("game_name").compareTo(item2.valueFor("game_name"));
			}
		});
		return newList;
	}
	public static ArrayList<RecentItem> getRecentDeals() {
		if (recentDeals == null) recentDeals = loadRecentDeals();
		return recentDeals;
	}
	/**
	 * Moves a deal to the end of the recent list, so the newest entry is last. Numbered deals
	 * (dealNo above 0) are stored without their deal string, and others match on both number and
	 * string. A matching earlier entry is removed and its cleared flag carried over, so a deal
	 * once cleared stays cleared. The list is then saved.
	 */
	public static void addRecentDeal(final String gameId, final int dealNo,final String dealStr, final boolean cleared) {
		if (recentDeals == null) recentDeals = loadRecentDeals();
		boolean overwrite = false;
		String nulDealStr = dealStr;
		if (dealNo > 0) nulDealStr = null;
		for (int idx=recentDeals.size();--idx>=0;) {
			final RecentItem item = recentDeals.get(idx);
			if (item.serverDealNo != dealNo) continue;
			// The reference check covers the case where both are null, and equals covers equal
			// strings.
			if ((item.deal == nulDealStr) || (item.deal != null && item.deal.equals(nulDealStr))) {
				recentDeals.remove(item);
				overwrite = item.cleared;
				break;
			}
		}
		final RecentItem recentItem = new PlayInformation3.RecentItem(gameId, dealNo, nulDealStr, cleared | overwrite);
		recentDeals.add(recentItem);
		final int maxSize = 300;
		// Each call adds at most one entry, so removing the single oldest one keeps the list at
		// 300.
		if (recentDeals.size() > maxSize) recentDeals.remove(0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("recentDeal", recentDeals);
		MyHelpers.saveBundle("recentDeal", bundle);
	}
	/**
	 * Reads the saved list; an absent, unreadable or wrong-typed bundle gives an empty list. The
	 * first element is read to surface a ClassCastException from the unchecked cast.
	 */
	private static ArrayList<RecentItem> loadRecentDeals() {
		ArrayList<PlayInformation3.RecentItem> result = null;
		final Bundle recentBundle = MyHelpers.loadBundle("recentDeal");
		if (recentBundle != null) {
			try {
				result = (ArrayList<RecentItem>)recentBundle.getSerializable("recentDeal");
			}
			catch (RuntimeException re) {
				result = null;
			}
			if (result != null && result.size() > 0) {
				try {
					RecentItem testItem = result.get(0);
					if (testItem != null) Log.i("RecentItem","Load OK");
				} catch (ClassCastException ce) {
					result = null;
				}
			}
		}
		if (result == null) result = new ArrayList<PlayInformation3.RecentItem>();
		return result;
	}
	
	/**
	 * Rebuilds the map from the object toJson fills, taking the game id after the first underscore
	 * of each key. With convIdx, that id is read as an integer and mapped to a game id, and
	 * unmapped entries are skipped. Any JSONException aborts the whole restore with false before
	 * anything is saved; otherwise the new map replaces the stored one.
	 */
	public static boolean restorePlayInfo(final JSONObject playInfo, HashMap<Integer,String> convIdx) {
		final HashMap<String, PlayInfoItem> newPlayInfo = new HashMap<String, PlayInfoItem>();
		PlayInfoItem item;

		try {
			for (Iterator<String> it = playInfo.keys(); it.hasNext();) {
				String key = it.next();
				Log.i("PlayInformation3", "Google+ json playInfo key=" + key);
				JSONObject items = playInfo.getJSONObject(key);
				String[] split = key.split("_");
				if (split.length < 2) throw new JSONException("invalid");
				String gameId = split[1];
				Log.i("PlayInformation3", "Google+ json playInfo items=" + items);
				if (convIdx != null) {
					gameId = convIdx.get(Integer.valueOf(gameId));
					if (gameId == null) continue;
				}
					
				item = new PlayInfoItem(gameId, items);
				newPlayInfo.put(gameId, item);
				Log.i("PlayInformation3", "Google+ restore playInfo game=" + gameId + ",ClearCnt "
						+ item.countClear);
			}
		} catch (JSONException e) {
			Log.e("PlayInformation3", "Google+ restore playInfo Exception=" + e);
			return false;
		}
		Log.i("PlayInformation3", new StringBuilder("Google+ restore playInfo ").append(newPlayInfo.size()).toString());
		savePlayInfo(newPlayInfo);
		return true;
	}
	/**
	 * Where plays are fewer than clears, adds the clear count onto the play count, so 3 plays and
	 * 5 clears become 8 plays. It saves only when some entry changed, and a null argument means
	 * the loaded map.
	 */
	public static void fixPlayCounts(HashMap<String,PlayInfoItem> playInfoList) {
		boolean dirty = false;
		if (playInfoList == null) playInfoList = loadPlayInfo();
		for (Map.Entry<String, PlayInfoItem> e : playInfoList.entrySet()) {
			if (e.getValue().countPlay < e.getValue().countClear) {
				dirty = true;
				e.getValue().countPlay += e.getValue().countClear;
			}
		}
		if (dirty) savePlayInfo(playInfoList);
	}


}
