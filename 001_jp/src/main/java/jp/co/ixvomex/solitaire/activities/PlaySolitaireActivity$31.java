package jp.co.ixvomex.solitaire.activities;

import android.content.DialogInterface;

/**
 * Button handler that does nothing; tapping it simply closes the dialog.
 */
class PlaySolitaireActivity$31 implements DialogInterface.OnClickListener {

	PlaySolitaireActivity$31(final PlaySolitaireActivity activity) {

	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		// Do nothing.
	}
}
