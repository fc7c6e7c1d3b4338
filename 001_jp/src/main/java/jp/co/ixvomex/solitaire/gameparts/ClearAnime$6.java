package jp.co.ixvomex.solitaire.gameparts;

import java.util.ArrayList;

class ClearAnime$6
implements Runnable {
    final ClearAnime anime;
    final int areaHeight;
    final TCard card;
    final float stepX;
    final float stepY;

    ClearAnime$6(ClearAnime clearAnime, int n, TCard tCard, float f, float f2) {
        this.anime = clearAnime;
        this.areaHeight = n;
        this.card = tCard;
        this.stepX = f;
        this.stepY = f2;
    }

    @Override
    public void run() {
        ArrayList<Point> arrayList = new ArrayList<Point>();
        // Starts at x 0 with y at areaHeight minus card height, the highest y where a whole card
        // still fits.
        Point point = new Point(0.0f, this.areaHeight - this.card.getHeight());
        for (TCard tCard : this.anime.cards) {
            // A copy is added because point is advanced after each card; adding point itself would
            // leave every entry at the last position.
            arrayList.add(new Point(point.x, point.y));
            point.x += this.stepX;
            point.y -= this.stepY;
        }
        this.anime.mover.schedule(this.anime.endRunnable);
        this.anime.mover.moveCards(this.anime.cards, arrayList, 0.5f, 0.01f);
    }

}
