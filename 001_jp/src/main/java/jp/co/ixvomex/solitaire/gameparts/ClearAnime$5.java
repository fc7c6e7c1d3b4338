package jp.co.ixvomex.solitaire.gameparts;

import java.util.ArrayList;

class ClearAnime$5
implements Runnable {
    final ClearAnime anime;
    final int areaWidth;
    final int areaHeight;
    final TCard card;
    final Point centerPoint;

    ClearAnime$5(ClearAnime clearAnime, int n, int n2, TCard tCard, Point point) {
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
        float f = Math.min(this.areaWidth, this.areaHeight) / 2 - this.card.getWidth();
        float f2 = 0.0f;
        // Cards are spread evenly around the full circle; 52 cards sit about 6.92 degrees apart.
        float f3 = 360.0f / (float)this.anime.cards.size();
        for (TCard tCard : this.anime.cards) {
            tCard.getPoint();
            Point point = ClearAnime.pointOnCircle(this.centerPoint, f, f2);
            f2 += f3;
            arrayList.add(point);
            float f4 = f2;
            // Each card is turned toward the next card's spot on the circle.
            float f5 = -ClearAnime.angleBetween(point, ClearAnime.pointOnCircle(this.centerPoint, f, f4));
            arrayList2.add(Float.valueOf(f5));
        }
        final ClearAnime.RunnableRepeat runnableRepeat = new ClearAnime.RunnableRepeat(15, this.anime.endRunnable);
        // Cleared so the first repetition uses the default 0.1 instead of timing against an
        // earlier run.
        this.anime.lastTick = 0L;
        runnableRepeat.task = new Runnable(){

            @Override
            public void run() {
                ClearAnime clearAnime = ClearAnime$5.this.anime;
                ArrayList arrayList = ClearAnime.createCardPoints(clearAnime, clearAnime.cards);
                // The repeat is queued again before this move starts, so each move is followed by
                // the next repetition.
                ClearAnime$5.this.anime.mover.schedule(runnableRepeat);
                // Each repetition moves faster the longer the previous one took.
                float f = 0.1f;
                if (ClearAnime$5.this.anime.lastTick == 0L) {
                    ClearAnime$5.this.anime.lastTick = System.currentTimeMillis();
                } else {
                    long l = System.currentTimeMillis();
                    float f2 = 0.15f;
                    // Duration is 0.15 minus the seconds since the last repetition, clamped to
                    // 0.01 to 0.1: 80 ms gives 0.07, 140 ms or more gives 0.01, under 50 ms gives
                    // 0.1.
                    f2 -= (float)(l - ClearAnime$5.this.anime.lastTick) * 0.001f;
                    f = f2 <= 0.01f ? 0.01f : (f2 > 0.1f ? 0.1f : f2);
                    ClearAnime$5.this.anime.lastTick = l;
                }
                ClearAnime$5.this.anime.mover.moveCards(ClearAnime$5.this.anime.cards, arrayList, f, 0.0f);
            }
        };
        this.anime.mover.schedule(runnableRepeat);
        this.anime.mover.moveCardsRotate(this.anime.cards, arrayList, 0.5f, 0.01f, 0.0f, arrayList2);
    }

}
