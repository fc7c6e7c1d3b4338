package jp.co.ixvomex.solitaire.gameparts;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import app.util.misc.MiscUtils;

class ClearAnime$8
implements Runnable {
    final ClearAnime anime;
    final int centerX;
    final TCard card;
    final ArrayList pointsMoved;

    ClearAnime$8(ClearAnime clearAnime, int n, TCard tCard, ArrayList arrayList) {
        this.anime = clearAnime;
        this.centerX = n;
        this.card = tCard;
        this.pointsMoved = arrayList;
    }

    @Override
    public void run() {
        ArrayList arrayList = new ArrayList();
        for (TCard tCard : this.anime.cards) {
            Vector2 vector2 = tCard.getPoint();
            // Every card gets the same x, since the offset depends only on card and centerX, so
            // the cards gather into one column and keep their y.
            vector2.x = MiscUtils.computeNormalizedOffset(this.card, this.centerX, 2.0f);
            arrayList.add(vector2);
        }
        // Four chained 0.2 slides: gather, back to pointsMoved, gather again, back again; each
        // stage queues the next before starting its own slide.
        this.anime.mover.schedule(new Runnable(){

            @Override
            public void run() {
                ClearAnime$8.this.anime.mover.schedule(new Runnable(){

                    @Override
                    public void run() {
                        ArrayList arrayList = new ArrayList();
                        for (TCard tCard : ClearAnime$8.this.anime.cards) {
                            Vector2 vector2 = tCard.getPoint();
                            // Rebuilt from the cards' current points, so the second gather keeps
                            // the y values reached at that moment.
                            vector2.x = MiscUtils.computeNormalizedOffset(ClearAnime$8.this.card, ClearAnime$8.this.centerX, 2.0f);
                            arrayList.add(vector2);
                        }
                        ClearAnime$8.this.anime.mover.schedule(new Runnable(){

                            @Override
                            public void run() {
                                ClearAnime$8.this.anime.mover.schedule(ClearAnime$8.this.anime.endRunnable);
                                // pointsMoved is the final target and must hold one point per
                                // card, in the order of anime.cards.
                                ClearAnime$8.this.anime.mover.slideCards(ClearAnime$8.this.anime.cards, ClearAnime$8.this.pointsMoved, 0.2f, 0.0f);
                            }
                        });
                        ClearAnime$8.this.anime.mover.slideCards(ClearAnime$8.this.anime.cards, arrayList, 0.2f, 0.0f);
                    }
                });
                ClearAnime$8.this.anime.mover.slideCards(ClearAnime$8.this.anime.cards, ClearAnime$8.this.pointsMoved, 0.2f, 0.0f);
            }
        });
        this.anime.mover.slideCards(this.anime.cards, arrayList, 0.2f, 0.0f);
    }

}
