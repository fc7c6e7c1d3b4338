package jp.co.ixvomex.solitaire.games;

import jp.co.ixvomex.solitaire.gameparts.CardGameView;

/**
 * A game whose class is not in this source. CardGame only tests for it with instanceof.
 */
public abstract class Concentration extends CardGame {
    public Concentration(CardGameView view, String id) {
        super(view, id);
    }
}
