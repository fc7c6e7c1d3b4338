package jp.co.ixvomex.solitaire.gameparts;

import java.util.ArrayList;
import java.util.Iterator;

class ClearAnime$23
implements Runnable {
    final ClearAnime anime;
    final int areaWidth;
    final int areaHeight;
    final TCard card;
    final float cardWidth;
    final float z;
    final Point centerPoint;

    ClearAnime$23(ClearAnime clearAnime, int n, int n2, TCard tCard, float f, float f2, Point point) {
        this.anime = clearAnime;
        this.areaWidth = n;
        this.areaHeight = n2;
        this.card = tCard;
        this.cardWidth = f;
        this.z = f2;
        this.centerPoint = point;
    }

    @Override
    public void run() {
        ArrayList<Point> arrayList = new ArrayList<Point>();
        ArrayList<Float> arrayList2 = new ArrayList<Float>();
        // Four rings of cards: 10 on the innermost, then 20, then 22, the rest on the outermost.
        float radius1 = (float)((Math.min(this.areaWidth, this.areaHeight) / 2 - this.card.getWidth()) * 0.3);
        // Rings are spaced 1.3 scaled card widths apart; cardWidth 80 and z 0.5 give 52.
        float ringGap = this.cardWidth * this.z * 1.3f;
        float radius2 = ringGap + radius1;
        float radius3 = ringGap + radius2;
        float radius4 = ringGap + radius3;
        // The innermost ring uses 36 degrees per card; each later ring replaces step when its
        // first card is placed.
        float step = 360.0f / 10;
        float angle1 = 0.0f;
        float angle2 = 0.0f;
        float angle3 = 0.0f;
        float angle4 = 0.0f;
        Iterator iterator = this.anime.cards.iterator();
        while (iterator.hasNext()) {
            TCard tCard = (TCard)iterator.next();
            tCard.getPoint();
            Point point;
            float rotation;
            // A ring is full once its angle reaches 360, so the checks go from the outer ring
            // inward and each card lands on the first ring not yet full.
            if (angle3 >= 360.0f) {
                if (angle4 == 0.0f) {
                    // The angle is still zero only for this ring's first card. Every card past the
                    // first 52 shares this ring, and it is only reached with more than 52 cards,
                    // so the divisor is never zero.
                    step = 360.0f / (this.anime.cards.size() - 10 - 20 - 22);
                }
                point = ClearAnime.pointOnCircle(this.centerPoint, radius4, angle4);
                rotation = angle4;
                angle4 += step;
            } else if (angle2 >= 360.0f) {
                if (angle3 == 0.0f) {
                    step = 360.0f / 22;
                }
                point = ClearAnime.pointOnCircle(this.centerPoint, radius3, angle3);
                rotation = angle3;
                angle3 += step;
            } else if (angle1 >= 360.0f) {
                if (angle2 == 0.0f) {
                    step = 360.0f / 20;
                }
                point = ClearAnime.pointOnCircle(this.centerPoint, radius2, angle2);
                rotation = angle2;
                angle2 += step;
            } else {
                point = ClearAnime.pointOnCircle(this.centerPoint, radius1, angle1);
                rotation = angle1;
                angle1 += step;
            }
            arrayList.add(point);
            // The card's rotation is its angle on the ring offset by 90 degrees, then negated.
            arrayList2.add(Float.valueOf(-(rotation + 90.0f)));
        }
        this.anime.mover.schedule(this.anime.endRunnable);
        this.anime.mover.moveCardsRotate(this.anime.cards, arrayList, 0.7f, 0.01f, 0.0f, arrayList2);
    }
}
