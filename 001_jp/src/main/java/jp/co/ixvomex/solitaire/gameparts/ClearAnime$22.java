package jp.co.ixvomex.solitaire.gameparts;

import java.util.ArrayList;
import java.util.Iterator;

class ClearAnime$22
implements Runnable {
    final ClearAnime anime;
    final int areaWidth;
    final int areaHeight;
    final TCard card;
    final Point centerPoint;

    ClearAnime$22(ClearAnime clearAnime, int n, int n2, TCard tCard, Point point) {
        this.anime = clearAnime;
        this.areaWidth = n;
        this.areaHeight = n2;
        this.card = tCard;
        this.centerPoint = point;
    }

    @Override
    public void run() {
        ArrayList<Point> arrayList = new ArrayList<Point>();
        ArrayList<Float> arrayList2 = new ArrayList<Float>();
        // Starting spiral radius is 30% of half the shorter side minus a card width, with integer
        // halving: 1080 and a 100-wide card give (540 - 100) * 0.3 = 132.
        float f = (float)((Math.min(this.areaWidth, this.areaHeight) / 2 - this.card.getWidth()) * 0.3);
        // The radius grows by 8% of the start per card, 10.56 in that example, so the cards wind
        // outward.
        float f2 = f * 0.08f / 1.0f;
        float f3 = 0.0f;
        Iterator iterator = this.anime.cards.iterator();
        while (iterator.hasNext()) {
            TCard tCard = (TCard)iterator.next();
            tCard.getPoint();
            Point point = ClearAnime.pointOnCircle(this.centerPoint, f, f3);
            f += f2;
            f3 += 17.307692f;
            arrayList.add(point);
            float f4 = f3;
            // Each card is turned toward the next card's spot, using the already advanced radius
            // and angle.
            float f5 = -ClearAnime.angleBetween(point, ClearAnime.pointOnCircle(this.centerPoint, f, f4));
            arrayList2.add(Float.valueOf(f5));
        }
        // Both target lists follow the order of anime.cards, so entry i belongs to the i-th card.
        this.anime.mover.schedule(this.anime.endRunnable);
        this.anime.mover.moveCardsRotate(this.anime.cards, arrayList, 0.7f, 0.01f, 0.0f, arrayList2);
    }
}
