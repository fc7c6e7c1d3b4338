/*
 * Lets the player choose a solitaire game, shows a preview of its deal in an embedded libGDX view,
 * and starts the play screen for it. onCreate fills the list from Games.getGameList(true) and
 * remembers the game that was current on arrival. Picking a row writes that game into the shared
 * GameOptions.currentGameId and redraws the preview on the render thread. The start button, or a
 * play link returned from the help screen, hands a StartGameRequest holding "gameId" to
 * StartPlayGameTask on the UI thread. Going back restores the remembered game id.
 */
package jp.co.ixvomex.solitaire.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.games.Games;
import jp.co.ixvomex.solitaire.mygdx.NativeHelpers;
import jp.co.ixvomex.solitaire.mygdx.PlayScreen;
import jp.co.ixvomex.solitaire.mygdx.SolitaireV;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;

/**
 * ゲーム選択画面。一覧で選んだゲームの配札をプレビューに表示し、開始ボタンでプレイ画面を開く。
 * While this screen is current, PlayScreen and CardGame run in their preview mode (no input).
 */
public class SelectGameActivity extends AndroidApplication {
	/**
	 * Built in the same order as the adapter's names, so a ListView position indexes this list
	 * directly.
	 */
	ArrayList<MyListItem> games;
	/**
	 * Stays -1 when the game current on arrival is not in the list; the start and help buttons
	 * then do nothing until a row is picked.
	 */
	int selectedIndex = -1;
	/** 開く前のゲーム。開始せずに戻るときは元に戻す */
	String originalGameId;

	/** 開始するゲームの情報（"gameId"）を StartPlayGameTask へ渡す */
	public static class StartGameRequest {
		public final HashMap response;

		StartGameRequest(HashMap response) {
			this.response = response;
		}
	}

	/**
	 * Starts the play screen with gameId. A different game than the one the title left drops the
	 * saved games first; the same game keeps them, so its suspended game goes on.
	 */
	static void launchPlayWithDeal(SelectGameActivity activity, String gameId, HashMap deal) {
		// For example, arriving with game "A" and starting "B" deletes both saved files, while
		// starting "A" again keeps them.
		if (!gameId.equals(activity.originalGameId)) {
			activity.deleteFile("playingInfo");
			activity.deleteFile("playingInfoS");
		}
		// The current game is set together with the current winningDeals option.
		GameOptions.setCurrentGame(gameId, GameOptions.getInstance().winningDeals);
		AppBean.playSoundEffect("se_ok_l");
		Intent intent = new Intent(activity, PlaySolitaireActivity.class);
		intent.putExtra("gameId", gameId);
		intent.putExtra("newGame", true);
		activity.startActivity(intent);
		// This screen is closed, so leaving the play screen does not come back here.
		activity.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyBaseActivity.setupActivity(this);
		MyHelpers.prepareActivity();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_game);

		// Read before any row is picked, because selectGame overwrites currentGameId; onClickBack
		// and launchPlayWithDeal compare against this copy.
		originalGameId = GameOptions.getInstance().currentGameId;
		games = Games.getGameList(true);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < games.size(); i++) {
			MyListItem item = games.get(i);
			names.add(item.valueFor("game_name"));
			if (originalGameId.equals(item.valueFor("game_id"))) {
				selectedIndex = i;
			}
		}
		ListView list = (ListView) findViewById(R.id.select_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		// Marks the game that was current on arrival as checked in the list.
		if (selectedIndex >= 0) {
			list.setItemChecked(selectedIndex, true);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectGame(position);
			}
		});

		CheckBox preview = (CheckBox) findViewById(R.id.select_preview_check);
		preview.setChecked(GameOptions.getInstance().playPreview);
		preview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GameOptions options = GameOptions.getInstance();
				options.playPreview = isChecked;
				// The preview flag is saved at once, so it is kept even if no game is started.
				options.saveAll(null);
				// The background is loaded again on the next frame, now that the preview shows or not.
				options.miscFlag = true;
				refreshPreview();
			}
		});

		// Any SolitaireV still held in SolitaireV.instance is disposed of before a new one is
		// created for this view.
		SolitaireV oldGame = SolitaireV.instance;
		if (oldGame != null) {
			oldGame.dispose();
		}
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// The preview view plays no sound.
		config.disableAudio = true;
		View view = initializeForView(new SolitaireV(new NativeHelpers()), config);
		((FrameLayout) findViewById(R.id.select_preview)).addView(view);
	}

	@Override
	protected void onResume() {
		// Set before super.onResume so helpers that look up the current activity find this screen.
		MyHelpers.currentActivity = this;
		super.onResume();
		MyBaseActivity.onEnterForeground();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyBaseActivity.onEnterBackground();
	}

	/** 一覧で選んだゲームをプレビューに出す */
	void selectGame(int position) {
		selectedIndex = position;
		AppBean.playSoundEffect("se_ok_s");
		// Written straight to the shared options so the preview deals this game; onClickBack
		// writes the original id back.
		GameOptions.getInstance().currentGameId = games.get(position).valueFor("game_id");
		refreshPreview();
	}

	/** 現在のゲームでプレビューを作り直す。プレビューがオフなら消す */
	void refreshPreview() {
		// The preview is rebuilt on the libGDX render thread, which owns the play screen.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Nothing is redrawn while the game's screen is not yet a PlayScreen.
				if (!(MyHelpers.playScreen instanceof PlayScreen)) {
					return;
				}
				PlayScreen screen = (PlayScreen) MyHelpers.playScreen;
				if (GameOptions.getInstance().playPreview) {
					screen.applyPreview(PlayScreen.previewScale);
				} else {
					screen.resetScreen();
				}
			}
		});
	}

	/** 選んだゲームを開始する */
	public void onClickStart(View v) {
		// Nothing happens when no game is selected.
		if (selectedIndex < 0) {
			return;
		}
		startPlayGameWithDealId(games.get(selectedIndex).valueFor("game_id"));
	}

	void startPlayGameWithDealId(String gameId) {
		HashMap<String, String> response = new HashMap<String, String>();
		response.put("gameId", gameId);
		// The request is wrapped so that StartPlayGameTask receives the id under "gameId".
		runOnUiThread(new StartPlayGameTask(new StartGameRequest(response), this));
	}

	/** 選んだゲームのルール（ヘルプ）を開く */
	public void onClickHelp(View v) {
		if (selectedIndex < 0) {
			return;
		}
		MyListItem item = games.get(selectedIndex);
		String linkStr = item.valueFor("game_link");
		// Games without a help link have no rules screen, so the click is ignored.
		if (linkStr == null) {
			return;
		}
		AppBean.playSoundEffect("se_ok_s");
		Intent h = new Intent(this, HelpActivity.class);
		h.putExtra("fromGameSelect", true);
		h.putExtra("linkStr", linkStr);
		h.putExtra("gameId", item.valueFor("game_id"));
		// Request code 1 is matched in onActivityResult.
		startActivityForResult(h, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Help's play link (result 2) has made its game current: that game starts.
		if (requestCode == 1 && resultCode == 2) {
			startPlayGameWithDealId(GameOptions.getInstance().currentGameId);
		}
	}

	public void onClickBack(View v) {
		AppBean.playSoundEffect("se_back");
		// Undoes the previews' changes to the current game, since no game is started.
		GameOptions.getInstance().currentGameId = originalGameId;
		finish();
	}

	@Override
	public void onBackPressed() {
		onClickBack(null);
	}
}
