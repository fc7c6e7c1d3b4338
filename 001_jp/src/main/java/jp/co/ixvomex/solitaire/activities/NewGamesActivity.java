/*
 * Lists games of one kind, chosen by the intent extra listType (0, 1, 3 or 2), and sets a matching
 * title. Tapping a row marks it selected, may delete the saved playingInfo file, makes that game
 * current in GameOptions and starts it. A long-press menu adds or removes a favorite, and only the
 * favorites list reloads afterwards. The title and colored line follow orientation in onCreate,
 * onResume and onConfigurationChanged. The banner ad starts through a reflective call to
 * onStartAd.
 */
package jp.co.ixvomex.solitaire.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;

public class NewGamesActivity extends SolitaireBaseActivity {

	int listType;
	ArrayList games;

	/**
	 * -1 means no row is selected; the adapter compares each position with this value.
	 */
	int selectedIndex = -1;

	private void updateLayoutForOrientation(Configuration newConfig) {
		View view = findViewById(R.id.new_games_title);

		// Only non-tablets in landscape hide the title. Every other case shows it and uses the
		// other bar drawable.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !MyHelpers.isTablet()) {
			view.setVisibility(View.GONE);
			MyHelpers.setShowTitle(false);
			
			View coloredLine = findViewById(R.id.new_games_colored_line);
			coloredLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.feature_bar01));
		} else {
			view.setVisibility(View.VISIBLE);
			MyHelpers.setShowTitle(true);
			
			View coloredLine = findViewById(R.id.new_games_colored_line);
			coloredLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.feature_bar02));
		}
	}

	private ArrayList loadGameList() {
        // listType is read again from the intent, so a refresh reloads the same kind. Values other
        // than 0 to 3 return null.
        listType = getIntent().getIntExtra("listType", 0);

		ArrayList result = null;
		if (listType == 0) {
            result = GameOptions.getFeaturedGames();
		} else if (listType == 1) {
			result = GameOptions.getSortedGames();
		} else if (listType == 3) {
			result = GameOptions.getListedGames();
		} else if (listType == 2) {
			result = GameOptions.getFavoriteItems();
		}
		return result;
	}

	private void refreshList() {
		// Only the favorites list changes when favorites change. The rows are copied into the same
		// list object because the adapter holds that instance, so assigning a new list would not
		// update it.
		if (listType == 2) {
			ArrayList newGames = loadGameList();
			
			games.clear();
			games.addAll(newGames);

			ListView list = (ListView)findViewById(R.id.new_games_game_list);
			BaseAdapter adapter = (BaseAdapter)list.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		  
		updateLayoutForOrientation(newConfig);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		MyListItem sender = (MyListItem)games.get(info.position);
		
		// These ids match onCreateContextMenu: 0 adds and 1 removes.
		if (id == 0) {
			GameOptions.addFavorite(sender.valueFor("game_id"));
			refreshList();
		} else if (id == 1) {
			GameOptions.removeFavorite(sender.valueFor("game_id"));
			refreshList();
		}
		
	    return true;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_games);

		Configuration newConfig = getResources().getConfiguration();
		updateLayoutForOrientation(newConfig);
		
		listType = getIntent().getIntExtra("listType", 0);
		
		TextView textView = (TextView) findViewById(R.id.new_games_list_title);
		if (listType == 0) {
			textView.setText("New Games");
		} else if (listType == 1) {
            // The two longer titles use size 19; the others keep the layout's size.
            textView.setTextSize(19);
			textView.setText("Recommended Games");
		} else if (listType == 3) {
            textView.setTextSize(19);
			textView.setText("Popular Ranking");
		} else if (listType == 2) {
			textView.setText("Favorite Games");
		}
		
		this.games = loadGameList();
		
		GameListArrayAdapter adapter = new GameListArrayAdapter(this, this, games);
		ListView list = (ListView)findViewById(R.id.new_games_game_list);
		list.setAdapter(adapter);
		registerForContextMenu(list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// The saved game is deleted only when a row other than the selected one is chosen
				// and savePlaying is on. Because selectedIndex starts at -1, the first tap deletes
				// it, but tapping the same row again keeps it.
				if (NewGamesActivity.this.selectedIndex != position && GameOptions.getInstance().savePlaying) {
					NewGamesActivity.this.deleteFile("playingInfo");
				}
				
				NewGamesActivity.this.selectedIndex = position;
				MyListItem item = (MyListItem)games.get(position);
				GameOptions.setCurrentGame(item.valueFor("game_id"), GameOptions.getInstance().winningDeals);
				((GameListArrayAdapter)parent.getAdapter()).notifyDataSetChanged();
				// setCurrentGame must run before this call, since the game that starts is the
				// current one.
				startSelectedGame();
			}
		});
		
		// onStartAd is found by name with no parameters, so renaming it breaks the call without a
		// compile error.
		MyHelpers.callMethod(this, MyHelpers.findMethod(this, "onStartAd", new Class[0]));
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the game list gets menu items. Each long-press adds a single item, chosen by
		// whether the game is already a favorite.
		if (v.getId() == R.id.new_games_game_list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			MyListItem sender = (MyListItem)games.get(info.position);
			
			menu.setHeaderTitle(sender.valueFor("game_name"));
			
			if (GameOptions.isFavorite(sender.valueFor("game_id"))) {
				menu.add(0, 1, 0, R.string.delete_favorite_game);
			} else {
				menu.add(0, 0, 0, R.string.add_favorite_game);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Configuration newConfig = getResources().getConfiguration();
		updateLayoutForOrientation(newConfig);
	}
	
	public void onStartAd() {
		// The banner goes into a container built around the new_games_colored_line_layout view.
		Ad.createBannerAd().start(this, Ad.createAdContainer((ViewGroup)findViewById(R.id.new_games_colored_line_layout)));
	}

	/** Starts the game chosen in the list, which is now GameOptions' current game. */
	void startSelectedGame() {
		SolitaireBaseActivity.startNewGame(this, false, false);
	}
}
