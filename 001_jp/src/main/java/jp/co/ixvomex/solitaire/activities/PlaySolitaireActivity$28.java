package jp.co.ixvomex.solitaire.activities;

import android.content.DialogInterface;

/**
 * Button handler that does nothing; tapping it simply closes the dialog.
 */
class PlaySolitaireActivity$28 implements DialogInterface.OnClickListener {

	PlaySolitaireActivity$28(final PlaySolitaireActivity activity) {

	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		// Do nothing.
	}
}
