/*
 * Runnable that runs the onCancel runnable it was built with; the GameUser argument is not kept.
 */
package jp.co.ixvomex.solitaire.common;

class GameUserRetryDialog implements Runnable{
    final Runnable onCancel;
    GameUserRetryDialog(GameUser user, Runnable onCancel) {
        this.onCancel=onCancel;
    }
    @Override
    public void run() {
        onCancel.run();
    }
}
