package jp.co.ixvomex.solitaire.games;

/**
 * Clears the shared undo history when one exists.
 */
class BisleyUndoRunnable implements Runnable
{
	@Override
	public void run()
	{
	    if (CardGame.undoManager != null)
		{
            CardGame.undoManager.clear();
		}
	}
}
