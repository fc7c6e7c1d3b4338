/*
 * Game screen base that runs SolitaireBaseActivity's setup, then shows the game_base layout.
 */
package jp.co.ixvomex.solitaire.activities;

import android.os.Bundle;

import jp.co.ixvomex.solitaire.R;

public class GameBaseActivity extends SolitaireBaseActivity {

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.game_base);
	}
}
