package jp.co.ixvomex.solitaire.activities;

import android.os.Bundle;

public class GameBaseActivity extends SolitaireBaseActivity {

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(2131558514);
	}
}
