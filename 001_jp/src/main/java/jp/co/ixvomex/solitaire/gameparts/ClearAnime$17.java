package jp.co.ixvomex.solitaire.gameparts;

import app.util.misc.MiscUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Four-stage shake of anime.cards: out to one shared x, back to originalPoints, out again, back
 * again, then anime.finishAction.
 */
class ClearAnime$17 implements Runnable {

    final ClearAnime anime;

    final int startX;

    final TCard card;

    final ArrayList originalPoints;

    ClearAnime$17(ClearAnime anime, int startX, TCard card, ArrayList originalPoints) {
        this.anime = anime;
        this.startX = startX;
        this.card = card;
        this.originalPoints = originalPoints;
    }

    // Moves the cards to the offset position and back twice, then runs the finish action.
    @Override
    public void run() {
        Object obj = new ArrayList();
        TCard tcard;
        Vector2 vector2 ;
        for (Iterator iterator = anime.cards.iterator(); iterator.hasNext(); ((ArrayList) (obj)).add(vector2)) {
            tcard = (TCard) iterator.next();
            vector2 = tcard.getPoint();
            // The x does not depend on tcard, so every target shares one x while each card keeps
            // its own y.
            vector2.x = MiscUtils.computeNormalizedOffset(card, startX, 2F);
        }

                final ArrayList final_arraylist = ((ArrayList) (obj));
        // Each stage sets its successor before starting its move, and each setCompletion replaces
        // the last one, so finishAction runs only after the fourth move.
        anime.cardAnimator.setCompletion(new Runnable() {
            @Override
            public void run() {
                anime.cardAnimator.setCompletion(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList arraylist2 = new ArrayList();
                        ArrayList arraylist = arraylist2;

                                Vector2 vector2 ;
                                // Rebuilt when this stage runs, so these y values are read from
                                // the card points at that moment.
                                for (Iterator iterator1 = anime.cards.iterator(); iterator1.hasNext(); arraylist.add(vector2)) {
                                    TCard tcard1 = (TCard) iterator1.next();
                                    vector2 = tcard1.getPoint();
                                    vector2.x = MiscUtils.computeNormalizedOffset(card, startX, 2F);
                                }

                        anime.cardAnimator.setCompletion(new Runnable() {
                            @Override
                            public void run() {
                                anime.cardAnimator.setCompletion(anime.finishAction);
                                anime.cardAnimator.moveCards(anime.cards, originalPoints, 0.2F, 0.0F);
                            }
                        });
                        anime.cardAnimator.moveCards(anime.cards, arraylist2, 0.2F, 0.0F);
                    }
                });
                anime.cardAnimator.moveCards(anime.cards, originalPoints, 0.2F, 0.0F);
            }
        });
        anime.cardAnimator.moveCards(anime.cards, final_arraylist, 0.2F, 0.0F);
    }

}
