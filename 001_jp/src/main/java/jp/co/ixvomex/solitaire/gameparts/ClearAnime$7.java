package jp.co.ixvomex.solitaire.gameparts;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

class ClearAnime$7
implements Runnable {
    final ClearAnime anime;
    final int areaHeight;
    final TCard card;
    final int areaWidth;
    final Point centerPoint;

    ClearAnime$7(ClearAnime clearAnime, int n, TCard tCard, int n2, Point point) {
        this.anime = clearAnime;
        this.areaHeight = n;
        this.card = tCard;
        this.areaWidth = n2;
        this.centerPoint = point;
    }

    @Override
    public void run() {
        ArrayList arrayList = new ArrayList();
        for (TCard tCard : this.anime.cards) {
            Vector2 vector2 = tCard.getPoint();
            // First stage keeps each card's x and sets y to the vertical centre, e.g. height 800
            // and card 120 give 340, lining the cards up in a row.
            vector2.y = ((float)this.areaHeight - (float)this.card.getHeight()) / 2.0f;
            arrayList.add(vector2);
        }
        // The circle stage is queued before the row slide starts so it follows it; endRunnable is
        // only queued there, so the animation ends after the circle.
        this.anime.mover.schedule(new Runnable(){

            @Override
            public void run() {
                ArrayList arrayList = new ArrayList();
                float f = Math.min(ClearAnime$7.this.areaWidth, ClearAnime$7.this.areaHeight) / 2 - ClearAnime$7.this.card.getWidth();
                float f2 = 0.0f;
                // The angle step is 360 over the card count, so the cards evenly fill the circle.
                float f3 = 360.0f / (float)ClearAnime$7.this.anime.cards.size();
                for (TCard tCard : ClearAnime$7.this.anime.cards) {
                    tCard.getPoint();
                    Point point = ClearAnime.pointOnCircle(ClearAnime$7.this.centerPoint, f, f2);
                    f2 += f3;
                    arrayList.add(point);
                }
                ClearAnime$7.this.anime.mover.schedule(ClearAnime$7.this.anime.endRunnable);
                ClearAnime$7.this.anime.mover.slideCards(ClearAnime$7.this.anime.cards, arrayList, 0.3f, 0.0f);
            }
        });
        this.anime.mover.slideCards(this.anime.cards, arrayList, 0.3f, 0.0f);
    }

}
