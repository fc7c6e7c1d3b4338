package jp.co.ixvomex.solitaire.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import jp.co.ixvomex.solitaire.common.GameUser;

/**
 * Adds the typed number of coins, then opens the total high-score screen.
 */
class PlaySolitaireActivity$32 implements DialogInterface.OnClickListener {
	final PlaySolitaireActivity activity;
	final EditText text;

    PlaySolitaireActivity$32(final PlaySolitaireActivity activity, final EditText text) {
    	this.activity = activity;
    	this.text = text;
    }

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		try {
			// A negative number takes coins away.
			final int n = Integer.valueOf(text.getText().toString());
			GameUser.getInstance().addCoins(n, "debug add");
		} catch (final NumberFormatException e) {
			GameUser.getInstance().addCoins((int) -GameUser.getInstance().bonusCoins, "debug add");
		}
		final Intent intent = new Intent(activity, HiScoreActivity.class);
		intent.putExtra("total", true);
		activity.startActivity(intent);
	}
}
