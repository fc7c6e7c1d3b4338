package jp.co.ixvomex.solitaire.games;

class EightOff$1 implements Runnable {
    final EightOff game;
    final int index;

    EightOff$1(EightOff game, int i) {
        this.game = game;
        this.index = i;
    }

    @Override
    public void run() {
        this.game.updateColumn(this.index, true);
        this.game.onMoveEnd();
    }
}
