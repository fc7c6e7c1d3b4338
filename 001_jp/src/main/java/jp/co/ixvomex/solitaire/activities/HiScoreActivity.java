/*
 * Shows play statistics for one game or for all games, using a list whose row 0 is a "total" row
 * with an empty game_id. onCreate builds the game list, trims it to a capped size when it is long,
 * and picks the starting row. onResume then calls showGame. showGame fills the per-game panel with
 * play and clear counts, power-stage icons and up to ten best times. For the total row it fills
 * the rank view, summed counts and daily-challenge tallies instead. The rank buttons move
 * viewedRank and redraw through refreshRankView. The popup list highlights the static
 * selectedGameId, which it reads from the adapter.
 */
package jp.co.ixvomex.solitaire.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.DailyChallengeManager;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;
import jp.co.ixvomex.solitaire.gameparts.PlayInformation3;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;

import jp.co.ixvomex.solitaire.R;

public class HiScoreActivity extends SolitaireBaseActivity {
	/**
	 * Static, so once captured it keeps its value for later instances in the same process. It is
	 * read from the bar filler's layout width on the first refreshRankView call and used as the
	 * 100% width after that.
	 */
	private static int expBarMaxWidth = 0;
	// game id highlighted in the game list
	public static String selectedGameId;

	/**
	 * Binds each row by finding child views tagged "title", "check" and "back", and reuses
	 * convertView when one is given. The row whose game_id equals selectedGameId gets bold black
	 * text and a visible check mark. Other rows use panel text colours and an INVISIBLE check,
	 * which still keeps its layout space.
	 */
	private static class GameListArrayAdapter extends ArrayAdapter<MyListItem> {
		
		public GameListArrayAdapter(Context context, int resourceId, List<MyListItem> objects) {
			super(context, resourceId, objects);
			
			this.layoutResId = resourceId;
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null) {
				view = this.inflater.inflate(this.layoutResId, null);
			}
			
			MyListItem item  = getItem(position);
			
			TextView valueTextView = (TextView)view.findViewWithTag("title");
			View checkView = view.findViewWithTag("check");
			View backView = view.findViewWithTag("back");
			boolean darkMode = GameOptions.getInstance().darkModeActive;
			// The background tint is set on every bind, so recycled rows follow the current
			// dark-mode setting.
			backView.setBackgroundTintList((MyHelpers.currentActivity.getResources().getColorStateList(darkMode ? R.color.colorDarkPanel : R.color.colorPanel)));
			if(selectedGameId.equals(item.valueFor("game_id"))) {
				valueTextView.setTextColor(MyHelpers.currentActivity.getResources().getColorStateList(R.color.text_black));
				valueTextView.setTypeface(Typeface.DEFAULT_BOLD);
				
				checkView.setVisibility(View.VISIBLE);
			} else {
				valueTextView.setTextColor(MyHelpers.currentActivity.getResources().getColorStateList(darkMode ? R.color.colorTextOnDarkPanel : R.color.colorTextOnPanel));
				valueTextView.setTypeface(Typeface.DEFAULT);
				
				checkView.setVisibility(View.INVISIBLE);
			}
			String value = item.valueFor("game_name");
			if(value != null) {
				valueTextView.setText(value);
			}
			
			return view;
		}
		
		private LayoutInflater inflater;
		private int layoutResId;
	}
	
	
	/**
	 * game_id of the shown row; the empty string means the total panel is shown.
	 */
	private String currentGameId;
	/**
	 * Index into gameItems of the shown row; after onCreate, position 0 is the total row.
	 */
	int selectedPosition;
	ArrayList<MyListItem> gameItems;
	
	
	/**
	 * One id per high-score slot, so at most ten times are shown; slot i shows the i-th stored
	 * score, and the tenth slot uses Row0.
	 */
	private int[] hiscoreRowIds = new int[] {
		R.id.LeaderBoardTimeRow1, R.id.LeaderBoardTimeRow2, R.id.LeaderBoardTimeRow3,
		R.id.LeaderBoardTimeRow4, R.id.LeaderBoardTimeRow5, R.id.LeaderBoardTimeRow6,
        R.id.LeaderBoardTimeRow7, R.id.LeaderBoardTimeRow8, R.id.LeaderBoardTimeRow9,
        R.id.LeaderBoardTimeRow0
	};
	
	
	/**
	 * Shows exactly one of the two panels: the total panel when visible is true, otherwise the
	 * per-game container.
	 */
	void setStatsVisible(boolean visible) {
		findViewById(R.id.LeaderBoardTotal).setVisibility(visible ? View.VISIBLE : View.GONE);
		findViewById(R.id.LeaderBoardContainer).setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	// 現在のランク。0 start
	private int currentRank = -1;
	/**
	 * Index into Constant.rankItems of the rank being shown; the prev/next buttons keep it between
	 * 0 and currentRank.
	 */
	private int viewedRank;
	
	/**
	 * On the first call (currentRank < 0) both currentRank and viewedRank are set from the user's
	 * current RankItem.extra; later calls show rankItems[viewedRank]. The code treats extra as the
	 * item's index in rankItems.
	 */
	private void refreshRankView() {
		GameUser user = GameUser.getInstance();
		Constant.RankItem currentRankItem = user.getCurrentRank();
		
		Constant.RankItem rankItem;
		
		if(currentRank < 0) {
			viewedRank = currentRank = currentRankItem.extra;
			rankItem = currentRankItem;
		} else {
			rankItem = Constant.rankItems[viewedRank];
		}

		((TextView)findViewById(R.id.text_rank)).setText(
			((rankItem.rankFlag == 0) ? "" : (getString(rankItem.rankFlag))) + getString(rankItem.titleId)
		);
		((ImageView)findViewById(R.id.LeaderBoardLevelIcon)).setImageResource(rankItem.iconId);
		((ImageView)findViewById(R.id.LeaderBoardLevelBadge)).setImageResource(rankItem.badgeId);
		
		View barFiller = findViewById(R.id.LeaderBoardLevelBarFiller);
		TextView barLabel = (TextView)findViewById(R.id.LeaderBoardLevelBarLabel);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)barFiller.getLayoutParams();
		
		// Only the first width is taken as the maximum, because the branches below overwrite
		// params.width with partial widths that must not become the full width.
		if(expBarMaxWidth == 0) {
			expBarMaxWidth = params.width;
		}
		
		// bonusCoins serves as the experience total for every bar calculation below.
		long exp = GameUser.getInstance().bonusCoins;

		// At the last rank there is no next rank, so the bar is full and the label shows exp minus
		// that rank's pointsBeforeRank plus its requiredPoints.
		if(rankItem.extra == Constant.rankItems.length - 1) {
			//最終ランクの場合
			Constant.RankItem lastRankItem = Constant.rankItems[Constant.rankItems.length - 1];
			long tValue = Constant.pointsBeforeRank(lastRankItem) + lastRankItem.requiredPoints;
			
			
			barLabel.setText(String.format("EXP. %d", exp - tValue));
			
			params.width = expBarMaxWidth;
			barFiller.setLayoutParams(params);
		}
		else if(viewedRank == currentRank) {
			//現在のランクが表示されている場合
			Constant.RankItem nextRankItem = Constant.rankItems[rankItem.extra + 1];
			// Example: if pointsBeforeRank(next) is 1000, requiredPoints is 500 and exp is 1200,
			// progress is 200/500*100 = 40%. The filler then gets 40% of expBarMaxWidth and the
			// label reads "EXP. 200/500".
			float progressPercent = (float) (exp - Constant.pointsBeforeRank(nextRankItem)) / (float) nextRankItem.requiredPoints * 100.0f;
			
			barLabel.setText(String.format("EXP. %d/%d", Math.min(exp - Constant.pointsBeforeRank(nextRankItem), nextRankItem.requiredPoints), nextRankItem.requiredPoints));
			
			params.width = (int)(expBarMaxWidth * progressPercent / 100.0f);
			barFiller.setLayoutParams(params);
		} else {
			// 既に上がったランクを表示している場合
			Constant.RankItem nextRankItem = Constant.rankItems[rankItem.extra + 1];
			
			// A rank below the current one is already complete, so the bar is full and the label
			// shows requiredPoints over itself.
			barLabel.setText(String.format("EXP. %d/%d", nextRankItem.requiredPoints, nextRankItem.requiredPoints));
			
			params.width = expBarMaxWidth;
			barFiller.setLayoutParams(params);
		}

		
		ImageButton prevButton = (ImageButton)findViewById(R.id.RankPrevButton); 
		ImageButton nextButton = (ImageButton)findViewById(R.id.RankNextButton); 
		// Prev is disabled at index 0 and next at currentRank; onClickPrevRank and onClickNextRank
		// change viewedRank without checks and rely on these bounds.
		prevButton.setEnabled(rankItem.extra > 0);
		nextButton.setEnabled(rankItem.extra < currentRank);
	}
	
	/**
	 * Accumulators filled by recordDailyScore; showGame resets them before each total tally.
	 */
	private int totalScore = 0;
	private int countW = 0;
	private int countLow = 0;
	private int countMid = 0;
	private int countHigh = 0;
	private int countTop = 0;

	/**
	 * Only the first six characters are parsed, as year and month, so callers may pass either
	 * yyyymm or yyyymmdd. The top band starts at the number of days in that month, then the bands
	 * are 20, 10 and 1. A score of 0 or less only adds to totalScore. Example: in a 30-day month a
	 * score of 25 misses 30 and lands in countHigh and countW.
	 */
	private void recordDailyScore(String yyyymm, int score) {
		this.totalScore += score;
		int keyScore = MyHelpers.getDaysInMonth(Integer.parseInt(yyyymm.substring(0, 4)), Integer.parseInt(yyyymm.substring(4, 6)));
		if(score >= keyScore) {
			countTop++;
			countW++;
		} else if(score >= 20) {
			countHigh++;
			countW++;
		} else if(score >= 10) {
			countMid++;
			countW++;
		} else if(score >= 1) {
			countLow++;
			countW++;
		}
	}
	
	/**
	 * position indexes gameItems; an empty game_id selects the total branch.
	 */
	final void showGame(int position) {
		MyListItem item;
		
		item = gameItems.get(position);

		((TextView)findViewById(R.id.title_game_name)).setText(item.valueFor("game_name"));
		
		HashMap<String, PlayInformation3.PlayInfoItem> playInfo;
		// Loaded once per call and read by both branches.
		playInfo = PlayInformation3.loadPlayInfo();
		
		if(!"".equals(item.valueFor("game_id"))) {
			setStatsVisible(false);
			
			currentGameId = item.valueFor("game_id");
			selectedPosition = position;
			
			PlayInformation3.PlayInfoItem info;
			if(playInfo.containsKey(currentGameId)) {
				info = playInfo.get(currentGameId);
			} else {
				// A game with no record gets a fresh item, so its counts display as zero.
				info = new PlayInformation3.PlayInfoItem(currentGameId);
			}
			
			ArrayList<PlayInformation3.PlayInfoScore> gameScores = info.getHiscores();
			
			((TextView)findViewById(R.id.text_times)).setText(String.format("%d", info.countPlay));
			((TextView)findViewById(R.id.text_clears)).setText((info.countPlay > 0) ? String.format("%d (%d%%)", info.countClear, (int)((float)info.countClear / (float)info.countPlay * 100.0f)) : "0 (0%)");
			
			// power stage
			int powerIndex;
			// ImageViews under LeaderBoardResult4 in the order findViewsByClass returns them, one
			// per hiscoreSteps entry. An icon is opaque once countClear reaches that step,
			// otherwise it is faded to 0.15.
			ArrayList<View> powerIcons = MyHelpers.findViewsByClass((ViewGroup)findViewById(R.id.LeaderBoardResult4), ImageView.class.getName());
			
			powerIndex = -1;
			for(int step : Constant.hiscoreSteps) {
				++powerIndex;
				
				powerIcons.get(powerIndex).setAlpha((step <= info.countClear) ? 1.0f : 0.15f);
			}
			((TextView)findViewById(R.id.text_current_streak)).setText(String.format("%d", info.countStraightVictory));
			((TextView)findViewById(R.id.text_max_streak)).setText(String.format("%d", info.maxStraightVictory));
			//--------------------------------------------------------------------------------
			int totalTimes = 0;
			{ 
				int revUpCount;
				// Number of stored scores; slots from this index on stay hidden.
				revUpCount = gameScores.size();
				// Every TextView in a slot is hidden first so values from the previously shown
				// game do not remain. Index 1 holds the time, 2 the player name and 4 the deal
				// number; indices 0 and 3 are only made visible.
				for(int i = 0; i < hiscoreRowIds.length; i++) {
					ArrayList<View> items = MyHelpers.findViewsByClass((ViewGroup)findViewById(hiscoreRowIds[i]), TextView.class.getName());
					for(View view : items) {
						view.setVisibility(View.INVISIBLE);
					}
					TextView textView = (TextView)items.get(1);
					
					if(revUpCount > i) {
						int time = gameScores.get(i).time;
						// Summed for the average shown after the loop, which is formatted the same
						// m:ss way and left blank when there are no clears.
						totalTimes += time;
						
						// Seconds to m:ss, for example 125 gives "2:05".
						textView.setText(String.format("%d:%02d", (time / 60), (time % 60)));
						
						items.get(0).setVisibility(View.VISIBLE);
						textView.setVisibility(View.VISIBLE);
						if(gameScores.get(i).playerName != null) {
							textView = (TextView)items.get(2);
							textView.setText(MyHelpers.formatPlayerName(gameScores.get(i).playerName));
							textView.setVisibility(View.VISIBLE);
							
							// A deal number appears only when a player name is present and
							// dealNumber is positive.
							if(gameScores.get(i).dealNumber > 0) {
								items.get(3).setVisibility(View.VISIBLE);
								
								textView = (TextView)items.get(4);
								textView.setText(String.format("%d", gameScores.get(i).dealNumber));
								textView.setVisibility(View.VISIBLE);
							}
						}
					}
				}

				// average time
				((TextView)findViewById(R.id.text_average_time)).setText((info.countClear > 0)
					? String.format("%d:%02d", (int)(((gameScores.size() > 0) ? (totalTimes / (double)gameScores.size()) : 0) / 60), (int)((gameScores.size() > 0) ? (totalTimes / (double)gameScores.size()) : 0) % 60)
					: "");
			}
		} else {
			// Total row: the rank view, coin count, summed play counts and daily-challenge
			// tallies.
			setStatsVisible(true);
			
			currentGameId = "";
			selectedPosition = position;
			
			// The first call here sets currentRank from the user's rank.
			refreshRankView();
			
			GameUser user = GameUser.getInstance();
			
			((TextView)findViewById(R.id.text_coins)).setText(String.format("%d", user.bonusCoins));
			
			PlayInformation3.PlayInfoItem info = null;
			
			// Combined record for all games; its clear rate is truncated like the per-game one, so
			// 7 clears in 9 plays shows 77%, and zero plays shows "0 (0%)".
			info = PlayInformation3.sumPlayInfo(playInfo);
			
			((TextView)findViewById(R.id.text_total_times)).setText(String.format("%d", info.countPlay));
			((TextView)findViewById(R.id.text_total_clears)).setText((info.countPlay > 0) ? String.format("%d (%d%%)", info.countClear, (int)((float)info.countClear / (float)info.countPlay * 100.0f)) : "0 (0%)");
			
			// count k is the number of games whose clears reach hiscoreSteps[k]; a game adds to
			// every step it reaches. Exactly six steps are read.
			int count0 = 0;
			int count1 = 0;
			int count2 = 0;
			int count3 = 0;
			int count4 = 0;
			int count5 = 0;

			ArrayList<PlayInformation3.PlayInfoItem> sumItems = new ArrayList<PlayInformation3.PlayInfoItem>(playInfo.values());
			
			for(PlayInformation3.PlayInfoItem sumItem : sumItems) {
				if(sumItem.countClear >= Constant.hiscoreSteps[0]) {
					++count0;
				}
				if(sumItem.countClear >= Constant.hiscoreSteps[1]) {
					++count1;
				}
				if(sumItem.countClear >= Constant.hiscoreSteps[2]) {
					++count2;
				}
				if(sumItem.countClear >= Constant.hiscoreSteps[3]) {
					++count3;
				}
				if(sumItem.countClear >= Constant.hiscoreSteps[4]) {
					++count4;
				}
				if(sumItem.countClear >= Constant.hiscoreSteps[5]) {
					++count5;
				}
			}
			
			int[] counts = new int[] {count0, count1, count2, count3, count4, count5};
			
			{
				int powerIndex;
				
				ViewGroup countContainer;
				ArrayList<View> powerLables;
				ArrayList<View> powerIcons;
				
				countContainer = (ViewGroup)findViewById(R.id.LeaderBoardResult3);
				powerLables = MyHelpers.findViewsByClass(countContainer, TextView.class.getName());
				powerIcons = MyHelpers.findViewsByClass(countContainer, ImageView.class.getName());
				
				TextView label;
				View icon;
				
				powerIndex = -1;
				for(int step : Constant.hiscoreSteps) {
					++powerIndex;
					
					icon = powerIcons.get(powerIndex);
					// Labels come in pairs per icon and the count goes into the second of each
					// pair, at indices 1, 3, 5 and so on.
					label = (TextView)powerLables.get(powerIndex * 2 + 1);
					
					// An icon is opaque when at least one game reached that step.
					icon.setAlpha((counts[powerIndex] > 0) ? 1.0f : 0.15f);
					label.setText(String.format("%d", counts[powerIndex]));
				}
			}
			//--------------------------------------------------------------------------------
			// daily challenge
			//--------------------------------------------------------------------------------
			this.totalScore = 0;
			// Reset together with totalScore so that each redraw, such as every onResume, does not
			// add onto the earlier tallies.
			this.countW = 0;
			this.countLow = 0;
			this.countMid = 0;
			this.countHigh = 0;
			this.countTop = 0;
			
			for(String gameId : GameOptions.getGameIds()) {
				// Consecutive items with the same first six key characters are summed and recorded
				// once per run. Keys in months A, A, B give two recordDailyScore calls. A month
				// split by other keys would be recorded once per run.
				ArrayList<DatabaseManager.ClearedItem> clearedDates = DailyChallengeManager.getInstance().getClearedItems(gameId);
				if(clearedDates.size() > 0) {
					String baseYYYYMM = clearedDates.get(0).key.substring(0, 6);
					int yyyymmScore = 0;
					for(DatabaseManager.ClearedItem clearedItem : clearedDates) {
						if(!clearedItem.key.substring(0, 6).equals(baseYYYYMM)) {
							recordDailyScore(baseYYYYMM, yyyymmScore);

							baseYYYYMM = clearedItem.key.substring(0, 6);
							yyyymmScore = 0;
						}
						yyyymmScore += clearedItem.count;
					}
					recordDailyScore(baseYYYYMM, yyyymmScore);
				}
				
				// Each value string holds one character per day, each converted with toInt. Day
				// index+1 is appended to form yyyymmdd, but recordDailyScore reads only the month
				// part, so each day is banded against its month's thresholds.
				HashMap<String, String> monthItems = DailyChallengeManager.getInstance().getMonthScores(gameId);
				if(monthItems != null) {
				
					for(Map.Entry<String, String> entry : monthItems.entrySet()) {
						String yyyymm = entry.getKey();
						String values = entry.getValue();
						
						int index = 0;
						int dayScore = 0;
						while(index < values.length()) {
							dayScore = MyHelpers.toInt(values.substring(index, index + 1));
							
							String yyyymmdd = new StringBuilder().append(yyyymm).append(String.format("%02d", index + 1)).toString();
							recordDailyScore(yyyymmdd, dayScore);
							
							++index;
						}
					}
					
				}
			}
			
			((TextView)findViewById(R.id.text_total_score)).setText(String.format("%d", this.totalScore));
			((TextView)findViewById(R.id.text_total_finished)).setText(String.format("%d", this.countW));
			
			// The first four "count"-tagged views under the weekly container receive the low, mid,
			// high and top counts in that order.
			ArrayList<View> levelCounters = MyHelpers.findViewsByTag(findViewById(R.id.LeaderBoardTypeWeekly), "count");
			((TextView)levelCounters.get(0)).setText(String.format("%d", this.countLow));
			((TextView)levelCounters.get(1)).setText(String.format("%d", this.countMid));
			((TextView)levelCounters.get(2)).setText(String.format("%d", this.countHigh));
			((TextView)levelCounters.get(3)).setText(String.format("%d", this.countTop));
		}
			
		// The layout may have no scrollView, hence the null check.
		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);

		if(scrollView != null) {
			// to Top
			scrollView.scrollTo(0, 0);
		}
	}

    /**
     * Applies the colour theme, then tints both rank buttons with the base button tint.
     */
    public void applyRankButtonTint() {
        applyColorTheme(this);
        ImageButton prevButton = (ImageButton)findViewById(R.id.RankPrevButton);
        ImageButton nextButton = (ImageButton)findViewById(R.id.RankNextButton);

        prevButton.setImageTintList(getResources().getColorStateList(R.color.base_button_BackgoundTint));
        nextButton.setImageTintList(getResources().getColorStateList(R.color.base_button_BackgoundTint));
    }

	/**
	 * Routes to the toggle. Callers use it while the list is open, so the toggle closes it.
	 */
	@Override
	public void onClickClosePopup(View v) {
		this.onClickOpenCloseGameList(v);
	}

	/**
	 * No bound check here; the next button is disabled at currentRank.
	 */
	public void onClickNextRank(View v) {
		AppBean.playSoundEffect("se_ok_s");
		
		++this.viewedRank;
		refreshRankView();
	}

	/**
	 * On opening, the shown game's id is copied into the static selectedGameId and the adapter is
	 * refreshed so the highlight matches. The arrow rotates to 180 when open and back to 0 when
	 * closed.
	 */
	public void onClickOpenCloseGameList(View v) {
		AppBean.playSoundEffect("se_ok_s");
		
		View gameListPane = findViewById(R.id.game_list_panel);
		View blackShadow = findViewById(R.id.black_shadow);
		View upDownArrow = findViewById(R.id.UpDownArrow);
		
		if(gameListPane.getVisibility() != View.VISIBLE) {
			selectedGameId = currentGameId;
			((GameListArrayAdapter)((ListView)findViewById(R.id.game_list)).getAdapter()).notifyDataSetChanged();
			gameListPane.setVisibility(View.VISIBLE);
			blackShadow.setVisibility(View.VISIBLE);
			upDownArrow.animate().rotation(180).setDuration(200);
		} else {
			gameListPane.setVisibility(View.GONE);
			blackShadow.setVisibility(View.GONE);
			upDownArrow.animate().rotation(0).setDuration(200);
		}
	}

	public void onClickPrevRank(View v) {
		AppBean.playSoundEffect("se_ok_s");
		--this.viewedRank;
		refreshRankView();
	}
	
	/**
	 * After confirmation, only currentGameId's record is removed from the loaded map and saved.
	 * The same position is then redrawn through the handler so the cleared counts appear.
	 */
	public void onClickReset(View v) {
		AppBean.playSoundEffect("se_ok_s");
		
		MyHelpers.showConfirmDialog(
			null,
			getResources().getString(R.string.msg_ask_reset_play_time_board),
			new Runnable() {
				@Override
				public void run() {
					AppBean.playSoundEffect("se_ok_s");
					
					HashMap<String, PlayInformation3.PlayInfoItem> playInfo;

					String gameId = currentGameId;
					
					// reset
					playInfo = PlayInformation3.loadPlayInfo();
					playInfo.remove(gameId);
					PlayInformation3.savePlayInfo(playInfo);
					
					//refresh
					MyHelpers.handler.post(() -> showGame(selectedPosition));
				}
			}
		);
	}

	//////////////////////////////////////
	// override
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies orientation layout, icon visibility, button tint and background for the new
		// orientation.
		super.onConfigurationChanged(newConfig);

		this.applyOrientationSetting(newConfig.orientation);
		MyBaseActivity.updateIconVisibility(this, newConfig.orientation);

		this.applyRankButtonTint();
		setTopBackground(this, newConfig.orientation, jp.co.ixvomex.solitaire.R.id.back);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_hi_score);
		
		((TextView)findViewById(R.id.title_rank)).setText(R.string.misc_daily_word);
		
		Intent intent = getIntent();
		
		// A true "total" extra opens on row 0; otherwise the row matching currentGameId is
		// searched below.
		boolean fromStartActivity = intent.getBooleanExtra("total", false);
		String gameId = intent.getStringExtra("gameId");
		// A gameId extra takes precedence over the current game option.
		currentGameId = gameId != null ? gameId : GameOptions.getInstance().currentGameId;

		int orientation = getResources().getConfiguration().orientation;
		
		this.applyOrientationSetting(orientation);
		MyBaseActivity.updateIconVisibility(this, orientation);
		this.applyRankButtonTint();
		setTopBackground(this, orientation, jp.co.ixvomex.solitaire.R.id.back);
		
		final ListView gameList;		
		gameList = (ListView)findViewById(R.id.game_list);
		
		gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
								
				onClickClosePopup(null);
				showGame(position);
			}
		});
		
		gameItems = GameOptions.getAllGames(true);
		
		/////////////////////////////////////////////////////
		// プレイしたゲームを優先する
		int maxList = MyHelpers.isTablet() ? 30 : 20;
		// When over the cap (20, or 30 on tablets), the list keeps the current game and games with
		// a nonzero play count, in their original order. If that is below the cap, listed games
		// not yet present are added until the cap is reached, then all are sorted by name.
		// Example: with a cap of 20 and 6 kept rows, up to 14 listed games are added.
		if(gameItems.size() > maxList) {
			ArrayList<MyListItem> newItems = new ArrayList<MyListItem>();
			HashMap<String, PlayInformation3.PlayInfoItem> playInfo;
			String gameId2;
			playInfo = PlayInformation3.loadPlayInfo();
			for(MyListItem item : gameItems) {
				gameId2 = item.valueFor("game_id");
				
				if(gameId2.equals(currentGameId)) {
					newItems.add(item);
				} else if(playInfo.containsKey(gameId2)) {
					if(playInfo.get(gameId2).countPlay != 0) {
						newItems.add(item);
					}
				}
			}
			if(newItems.size() < maxList) {
				boolean match;
				
				/////////////////////////////
				// listed game futsuu
				for(MyListItem listedGame : GameOptions.getListedGames()) {
					match = false;
					// Linear duplicate check by game_id against rows already kept.
					for(MyListItem item : newItems) {
						if(item.valueFor("game_id").equals(listedGame.valueFor("game_id"))) {
							match = true;
							break;
						}
					}
					if(!match) {
						newItems.add(listedGame);
						if(newItems.size() == maxList) {
							break;
						}
					}
				}
				// ゲーム名順にソート
				Collections.sort(newItems, (left, right) -> left.valueFor("game_name").compareTo(right.valueFor("game_name")));
				/////////////////////////////
			}
			gameItems = newItems;
		}
		
		int index;
		
		// dash行を選択可能にする
		MyListItem dashItem = new MyListItem();
		// The empty game_id is what makes showGame take the total branch for this row 0.
		dashItem.put("game_id", "");
		dashItem.put("game_name", getString(R.string.title_total));
		gameItems.add(0, dashItem);
		
		ArrayAdapter<MyListItem> adapter = new GameListArrayAdapter(this, R.layout.list_item_form, gameItems);
		gameList.setAdapter(adapter);
		
		if(fromStartActivity) {
			selectedPosition = 0;
		} else {
			
			// currentGameIdを検索
			index = -1;
			for(MyListItem item : gameItems) {
				++index;
				
				// If no row matches, selectedPosition keeps its default 0, the total row.
				if(item.valueFor("game_id").equals(this.currentGameId)) {
					selectedPosition = index;
					
					break;
				}
			}
		}
		
		// Scrolls so the selected row sits one below the top, clamped at 0.
		gameList.setSelectionFromTop(Math.max(selectedPosition - 1, 0), 0);
		
		this.setStatsVisible(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Redrawn on every resume so stats reflect changes made elsewhere.
		showGame(selectedPosition);
		
        this.onStartAd();
		
		this.onAdReadyHook();
	}
	
}
