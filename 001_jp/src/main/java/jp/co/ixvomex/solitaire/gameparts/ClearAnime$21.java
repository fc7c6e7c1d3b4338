package jp.co.ixvomex.solitaire.gameparts;

import java.util.ArrayList;
import java.util.Iterator;

class ClearAnime$21 implements Runnable {

    final ClearAnime anime;

    final int boardWidth;

    final int boardHeight;

    final TCard card;

    final Point center;

    ClearAnime$21(ClearAnime anime, int boardWidth, int boardHeight, TCard card, Point center) {
        this.anime = anime;
        this.boardWidth = boardWidth;
        this.boardHeight = boardHeight;
        this.card = card;
        this.center = center;
    }

    // Lays the cards out on a spiral around the center, each rotated towards the next spiral point.
    @Override
    public void run() {
        ArrayList<Point> final_originalPoints = new ArrayList<>();
        ArrayList<Float> final_cardRots = new ArrayList<>();
        float f = (float) ((Math.min(boardWidth, boardHeight) / 2 - card.getWidth()) * 0.3);
        // Total radius growth is 0.07 * 52 = 3.64 times f at any card count.
        float f1 = 0.07F * f / (anime.cards.size() / 52.0F);
        // With 52 cards the step is 360 / 1.56 = 230.77 per card; the sum is 12000 at any count.
        float f2 = 360.0F / (anime.cards.size() * 0.03F);
        float f3 = 0.0F;
        for (Iterator iterator = anime.cards.iterator(); iterator.hasNext();) {
            TCard tcard = (TCard) iterator.next();
            tcard.getPoint();
            Point point = ClearAnime.pointOnCircle(center, f, f3);
            f += f1;
            f3 += f2;
            final_originalPoints.add(point);
            // Computed after f and f3 advance, so each card faces the next card's spot.
            final_cardRots.add(Float.valueOf(-ClearAnime.angleBetween(point, ClearAnime.pointOnCircle(center, f, f3))));
        }
        anime.cardAnimator.setCompletion(anime.finishAction);
        anime.cardAnimator.moveCardsRotating(anime.cards, final_originalPoints, 0.7F, 0.01F, 0.0F, final_cardRots);
    }

}
