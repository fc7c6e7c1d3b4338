package jp.co.ixvomex.solitaire.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.HashMap;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.PlayInformation3;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Sets the clear count of the current game to the typed number.
 */
class PlaySolitaireActivity$29 implements DialogInterface.OnClickListener {
	final EditText text;

    PlaySolitaireActivity$29(final PlaySolitaireActivity activity, final EditText text) {
    	this.text = text;
    }

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Non-numeric or empty input shows an error and saves nothing.
		try {
			final int n = Integer.valueOf(text.getText().toString());
			HashMap<String, PlayInformation3.PlayInfoItem> piList = PlayInformation3.loadPlayInfo();
			PlayInformation3.PlayInfoItem pi = piList.get(GameOptions.getInstance().currentGameId);
			// A game with no saved record gets a new one, which is put into the map.
			if (pi == null) {
				pi = new PlayInformation3.PlayInfoItem(GameOptions.getInstance().currentGameId);
			}
			piList.put(GameOptions.getInstance().currentGameId, pi);
			pi.countClear = n;
			// Plays are raised to at least clears: typing 12 with 8 plays gives 12 and 12. A lower
			// typed number leaves plays unchanged.
			pi.countPlay = Math.max(n, pi.countPlay);
			PlayInformation3.savePlayInfo(piList);
			PlayInformation3.clearTotalPlayInfo();
		} catch (final NumberFormatException e) {
			MyHelpers.showMessage("入力エラー");
		}
	}
}
