package jp.co.ixvomex.solitaire.games;

import jp.co.ixvomex.solitaire.gameparts.TCard;

class EightOff$2 implements Runnable {
    final EightOff game;
    final TCard card;

    EightOff$2(EightOff game, TCard TCard) {
        this.game = game;
        this.card = TCard;
    }

    @Override
    public void run() {
        this.game.updateState();
        this.game.isGameComplete();
        this.game.onMoveEnd();
    }
}
