package jp.co.ixvomex.solitaire.games;

class EightOff$3 implements Runnable {
    final EightOff game;
    final int srcIndex;
    final int toIndex;

    EightOff$3(EightOff game, int i, int i2) {
        this.game = game;
        this.srcIndex = i;
        this.toIndex = i2;
    }

    @Override
    public void run() {
        this.game.onStackMoved(this.srcIndex, this.toIndex);
        this.game.onMoveEnd();
    }
}
