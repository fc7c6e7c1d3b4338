package jp.co.ixvomex.solitaire.gameparts;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Iterator;

class ClearAnime$4
implements Runnable {
    final ClearAnime anime;
    final int areaWidth;
    final TCard card;
    final int areaHeight;

    ClearAnime$4(ClearAnime clearAnime, int n, TCard tCard, int n2) {
        this.anime = clearAnime;
        this.areaWidth = n;
        this.card = tCard;
        this.areaHeight = n2;
    }

    @Override
    public void run() {
        ArrayList arrayList = new ArrayList();
        float f = this.areaWidth / 2;
        float f2 = (float)f + (float)this.card.getWidth();
        float f3 = -this.areaWidth / 2 - this.card.getWidth();
        float f4 = this.areaHeight / 2;
        // The horizontal step spreads the cards over the area width plus one card width on each
        // side: 800 wide, 100-wide cards and 52 cards give 1000 / 52, about 19.2.
        float f5 = (f2 - f3) / (float)this.anime.cards.size();
        float f6 = f4 / (float)this.anime.cards.size() * 2.0f;
        float f7 = 0.0f;
        Iterator iterator = this.anime.cards.iterator();
        while (iterator.hasNext()) {
            TCard tCard = (TCard)iterator.next();
            Vector2 vector2 = tCard.getPoint();
            // Offsets are added to each card's current point, not to a fixed origin.
            vector2.x = vector2.x + f2;
            vector2.y = vector2.y + (f7 - (float)tCard.getHeight());
            f2 -= f5;
            // The vertical offset climbs until it passes half the height, is clamped just below
            // it, then falls with the negated step and never climbs again.
            if ((f7 += f6) > f4) {
                f7 = f4 - 1.0f;
                f6 = -f6;
            }
            arrayList.add(vector2);
        }
        this.anime.mover.schedule(this.anime.endRunnable);
        this.anime.mover.moveCards(this.anime.cards, arrayList, 0.5f, 0.01f);
    }
}
