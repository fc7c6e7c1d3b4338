package jp.co.ixvomex.solitaire.gameparts;

import java.util.ArrayList;
import java.util.Iterator;

class ClearAnime$20 implements Runnable {

    final ClearAnime anime;

    final int boardWidth;

    final int boardHeight;

    final TCard card;

    final Point center;

    ClearAnime$20(ClearAnime anime, int boardWidth, int boardHeight, TCard card, Point center) {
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
        // For example, with a smaller board side of 600 and a card width of 60, the starting
        // radius is (300 - 60) * 0.3 = 72.
        float f = (float) ((Math.min(boardWidth, boardHeight) / 2 - card.getWidth()) * 0.3);
        // Total radius growth is 2.6 * f at any card count; with 52 cards and f = 72, each card
        // adds 3.6.
        float f1 = (float) (f * 0.05 / (anime.cards.size() / 52.0));
        // With 52 cards the step is 360 / 26 = 13.85 per card, 720 in all.
        float f2 = 360.0F / (anime.cards.size() * 0.5F);
        float f3 = 0.0F;
        for (Iterator iterator = anime.cards.iterator(); iterator.hasNext();) {
            TCard tcard = (TCard) iterator.next();
            tcard.getPoint();
            Point point = ClearAnime.pointOnCircle(center, f, f3);
            f += f1;
            f3 += f2;
            final_originalPoints.add(point);
            // f and f3 are already advanced, so the rotation aims at the next card's spot.
            final_cardRots.add(Float.valueOf(-ClearAnime.angleBetween(point, ClearAnime.pointOnCircle(center, f, f3))));
        }
        anime.cardAnimator.setCompletion(anime.finishAction);
        anime.cardAnimator.moveCardsRotating(anime.cards, final_originalPoints, 0.7F, 0.01F, 0.0F, final_cardRots);
    }

}
