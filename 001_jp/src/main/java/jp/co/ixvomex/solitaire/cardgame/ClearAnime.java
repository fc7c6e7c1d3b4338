/*
 * Plays a randomly chosen celebration animation that moves a private copy of the card list into
 * shapes across a UIBaseView, then runs a completion callback. start waits 500 ms, picks one of
 * eleven patterns, and builds it as a chain of stages. Each stage registers the following stage
 * with setOnAnimationEnd and then calls moveCards, so the chain depends on the view calling that
 * runnable when the move ends. Loops of repeated steps (ring rotation, spinning, batched
 * placement) are counted by RunnableRepeat, which reruns its step up to a limit and then hands
 * control to its final runnable. layoutAlongPath turns a shape outline into one screen position
 * per card, while spinThenRun and pointOnCircle provide circular motion. The card list must hold
 * at least one card, because every pattern reads the first card's size.
 */
package jp.co.ixvomex.solitaire.cardgame;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import jp.co.ixvomex.solitaire.util.MyHelpers;

public class ClearAnime {
    /**
     * Shape outlines for layoutAlongPath. Only their relative coordinates matter, because
     * layoutAlongPath rescales each outline from its bounding box to the requested size. The
     * triangle repeats its first point, so the closing edge also receives cards.
     */
    static final PointF[] trianglePoints = {new PointF(1.0f, 0.0f), new PointF(2.0f, 1.732f), new PointF(0.0f, 1.732f), new PointF(1.0f, 0.0f)};
    static final PointF[] diamondPoints = {new PointF(1.0f, 0.0f), new PointF(2.0f, 1.0f), new PointF(1.0f, 2.0f), new PointF(0.0f, 1.0f), new PointF(1.0f, 0.0f)};
    /**
     * Five distinct vertices plus the repeated start point give five edges. Consecutive points
     * jump across the figure instead of following its rim, so the cards are laid along crossing
     * lines.
     */
    static final PointF[] hexagonPoints = {new PointF(0.0f, 0.0f), new PointF(0.588f, 1.809f), new PointF(-0.951f, 0.691f), new PointF(0.951f, 0.691f), new PointF(-0.588f, 1.809f), new PointF(0.0f, 0.0f)};
    /**
     * The last point does not repeat the first, so these 20 points give 19 edges that end at
     * (-12,134). The bounding box is 268 wide and 228 tall, so the width sets the scale.
     */
    static final PointF[] heartPoints = {new PointF(0.0f, 153.0f), new PointF(12.0f, 134.0f), new PointF(27.0f, 118.0f), new PointF(50.0f, 107.0f), new PointF(76.0f, 106.0f), new PointF(102.0f, 114.0f), new PointF(126.0f, 139.0f), new PointF(134.0f, 170.0f), new PointF(124.0f, 210.0f), new PointF(106.0f, 204.0f), new PointF(0.0f, 334.0f), new PointF(-106.0f, 204.0f), new PointF(-124.0f, 210.0f), new PointF(-134.0f, 170.0f), new PointF(-126.0f, 139.0f), new PointF(-102.0f, 114.0f), new PointF(-76.0f, 106.0f), new PointF(-50.0f, 107.0f), new PointF(-27.0f, 118.0f), new PointF(-12.0f, 134.0f)};
    private static int lastPattern = -1;
    /**
     * Private copy whose order decides which card gets which position in every pattern. All stages
     * read this list, not the caller's.
     */
    ArrayList cards;
    /**
     * Run when the last stage of the chosen pattern ends. It is also passed to RunnableRepeat as
     * the runnable to call after the final repetition.
     */
    Runnable onFinished;
    /**
     * Supplies the view size, moveCards, and the end-of-animation slot that each stage overwrites
     * with its successor.
     */
    UIBaseView view;

    public ClearAnime(UIBaseView uiView, ArrayList cards, Runnable onFinished) {
        this.view = uiView;
        // Because the list is copied, later changes to the caller's list do not alter the
        // animation. The TCard objects themselves are shared.
        this.cards = new ArrayList(cards);
        this.onFinished = onFinished;
    }

    /**
     * Nothing happens until 500 ms after the call, when the posted runnable runs on
     * MyHelpers.handler. The view's width and height are read at that moment, not when start is
     * called.
     */
    public final void start() {
        MyHelpers.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fresh Random seeded with the clock yields 0 to 10. Values 0 to 9 pick their
                // case and 10 falls to default, so each of the eleven patterns is equally likely.
                switch (new Random(System.currentTimeMillis()).nextInt(11)) {
                    case 0:
                        ArrayList positions = new ArrayList();
                        final int width = ClearAnime.this.view.getWidth();
                        final int height = ClearAnime.this.view.getHeight();
                        final TCard card = (TCard) ClearAnime.this.cards.get(0);
                        // Case 0 first stacks every card on one point: the view centre shifted by
                        // half a card, so the card itself is centred. width / 2 is integer
                        // division, so a width of 1081 gives 540.
                        PointF center = new PointF((width / 2) - (card.width / 2.0f), (height / 2) - (card.height / 2.0f));
                        Iterator it = ClearAnime.this.cards.iterator();
                        while (it.hasNext()) {
                            it.next();
                            positions.add(center);
                        }
                        // Registered before the gather move starts, so it runs after that move and
                        // fans the stacked cards out.
                        ClearAnime.this.view.setOnAnimationEnd(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList positions2 = new ArrayList();
                                int width2 = width;
                                // xx is an x offset added to each gathered position. It starts at
                                // half the width plus one card, so the first card lands past the
                                // right edge, and it falls by w per card toward minxx.
                                float xx = (width2 / 2) + card.width;
                                float minxx = (-width / 2) - card.width;
                                int height2 = height;
                                float hh = height2 / 2;
                                // w splits the span (the view width plus two card widths) evenly
                                // among the cards. hi makes h climb from 0 to half the height over
                                // the first half of the cards.
                                float w = (xx - minxx) / ClearAnime.this.cards.size();
                                float hi = hh / ClearAnime.this.cards.size() * 2.0f;
                                float h = 0.0f;
                                Iterator it2 = ClearAnime.this.cards.iterator();
                                while (it2.hasNext()) {
                                    TCard card2 = (TCard) it2.next();
                                    // The point returned by getPosition is adjusted in place and
                                    // used as this card's target.
                                    PointF p = card2.getPosition();
                                    p.x += xx;
                                    p.y += h - card2.height;
                                    xx -= w;
                                    h += hi;
                                    // Once h passes hh, the step is negated and h restarts just
                                    // below hh, so the offset rises once and then falls. Example
                                    // with 10 cards and height 800: the cards get h = 0, 80, 160,
                                    // 240, 320, 400, 399, 319, 239, 159.
                                    if (h > hh) {
                                        hi = -hi;
                                        h = hh - 1.0f;
                                    }
                                    positions2.add(p);
                                }
                                // The fan-out is the final stage, so onFinished is registered
                                // before it starts.
                                ClearAnime.this.view.setOnAnimationEnd(ClearAnime.this.onFinished);
                                ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions2, 0.5f, 0.1f, true);
                            }
                        });
                        ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions, 0.5f, 0.1f, true);
                        return;
                    // Case 1 stacks the cards at the centre, sets them evenly around a circle,
                    // then turns the ring through 15 slot-to-slot shifts.
                    case 1:
                        final int width2 = ClearAnime.this.view.getWidth();
                        final int height2 = ClearAnime.this.view.getHeight();
                        final TCard circleCard = (TCard) ClearAnime.this.cards.get(0);
                        final PointF center2 = new PointF((width2 / 2) - (circleCard.width / 2.0f), (height2 / 2) - (circleCard.height / 2.0f));
                        ArrayList positions2 = new ArrayList();
                        Iterator it2 = ClearAnime.this.cards.iterator();
                        while (it2.hasNext()) {
                            it2.next();
                            positions2.add(center2);
                        }
                        ClearAnime.this.view.setOnAnimationEnd(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList positions3 = new ArrayList();
                                // The radius is half the shorter view side minus one card width. A
                                // 1080x1920 view with 150-wide cards gives r = 540 - 150 = 390.
                                // degree splits 360 among the cards, so 52 cards sit about 6.92
                                // degrees apart.
                                float r = (Math.min(width2, height2) / 2) - circleCard.width;
                                float degree = 360.0f / ClearAnime.this.cards.size();
                                float degree2 = 0.0f;
                                Iterator it3 = ClearAnime.this.cards.iterator();
                                while (it3.hasNext()) {
                                    TCard card = (TCard) it3.next();
                                    card.getPosition();
                                    positions3.add(ClearAnime.pointOnCircle(center2, r, degree2));
                                    degree2 += degree;
                                }
                                // RunnableRepeat runs the shift on each of its first 15 calls and
                                // onFinished on the 16th. Each card therefore ends 15 slots along
                                // the ring from where it started.
                                final RunnableRepeat repeat = new RunnableRepeat(15, ClearAnime.this.onFinished);
                                // shifts every card to the position of the next one
                                repeat.setNext(new Runnable() {
                                    @Override
                                    public void run() {
                                        ArrayList rotatedPositions = new ArrayList();
                                        // Targets are read from the cards' current locations, so
                                        // each shift starts from where the previous move left the
                                        // cards. Card 0's point goes to the last card, which
                                        // closes the ring.
                                        PointF toTail = ((TCard) ClearAnime.this.cards.get(0)).getPosition();
                                        int len = ClearAnime.this.cards.size();
                                        for (int i = 1; i < len; i++) {
                                            rotatedPositions.add(((TCard) ClearAnime.this.cards.get(i)).getPosition());
                                        }
                                        rotatedPositions.add(toTail);
                                        // Each shift re-registers repeat, so the end of this move
                                        // calls repeat again and advances its count. The loop can
                                        // only reach onFinished through these calls.
                                        ClearAnime.this.view.setOnAnimationEnd(repeat);
                                        ClearAnime.this.view.moveCards(ClearAnime.this.cards, rotatedPositions, 0.1f, 0.0f, true);
                                    }
                                });
                                // The first call to repeat comes when the move onto the circle
                                // ends.
                                ClearAnime.this.view.setOnAnimationEnd(repeat);
                                ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions3, 0.5f, 0.1f, true);
                            }
                        });
                        ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions2, 0.5f, 0.1f, true);
                        return;
                    // Case 2 lines the cards up on the diagonal from top-left to bottom-right,
                    // then on the opposite diagonal from bottom-left to top-right, then finishes.
                    case 2:
                        int width3 = ClearAnime.this.view.getWidth();
                        final int height3 = ClearAnime.this.view.getHeight();
                        final TCard lineCard = (TCard) ClearAnime.this.cards.get(0);
                        float cw = lineCard.width;
                        float ch = lineCard.height;
                        // The steps divide the room left after one card by the card count, so the
                        // last card stops one step short of the far corner. For example, width
                        // 1080, card width 150 and 52 cards give w2 = 930 / 52, about 17.9.
                        final float w2 = (width3 - cw) / ClearAnime.this.cards.size();
                        final float h2 = (height3 - ch) / ClearAnime.this.cards.size();
                        ArrayList positions3 = new ArrayList();
                        PointF pos = new PointF(0.0f, 0.0f);
                        Iterator it3 = ClearAnime.this.cards.iterator();
                        while (it3.hasNext()) {
                            it3.next();
                            positions3.add(new PointF(pos.x, pos.y));
                            pos.x += w2;
                            pos.y += h2;
                        }
                        ClearAnime.this.view.setOnAnimationEnd(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList positions4 = new ArrayList();
                                // The second line starts at the bottom-left corner and climbs h2
                                // per card, reusing the steps of the first line.
                                PointF pos2 = new PointF(0.0f, height3 - lineCard.height);
                                Iterator it4 = ClearAnime.this.cards.iterator();
                                while (it4.hasNext()) {
                                    it4.next();
                                    positions4.add(new PointF(pos2.x, pos2.y));
                                    pos2.x += w2;
                                    pos2.y -= h2;
                                }
                                ClearAnime.this.view.setOnAnimationEnd(ClearAnime.this.onFinished);
                                ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions4, 0.5f, 0.1f, true);
                            }
                        });
                        ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions3, 0.5f, 0.1f, true);
                        return;
                    // Case 3 builds the same top-left to bottom-right diagonal as case 2, then
                    // spins it around the view centre instead of redrawing it.
                    case 3:
                        int width4 = ClearAnime.this.view.getWidth();
                        int height4 = ClearAnime.this.view.getHeight();
                        float cw2 = ((TCard) ClearAnime.this.cards.get(0)).width;
                        float ch2 = ((TCard) ClearAnime.this.cards.get(0)).height;
                        float w3 = (width4 - cw2) / ClearAnime.this.cards.size();
                        float h3 = (height4 - ch2) / ClearAnime.this.cards.size();
                        ArrayList positions4 = new ArrayList();
                        PointF pos2 = new PointF(0.0f, 0.0f);
                        Iterator it4 = ClearAnime.this.cards.iterator();
                        while (it4.hasNext()) {
                            it4.next();
                            positions4.add(new PointF(pos2.x, pos2.y));
                            pos2.x += w3;
                            pos2.y += h3;
                        }
                        // spinThenRun runs now, while the chain is being built, so its centre
                        // comes from the current view size. The RunnableRepeat it returns starts
                        // the spin when this move ends.
                        ClearAnime.this.view.setOnAnimationEnd(ClearAnime.this.spinThenRun(ClearAnime.this.onFinished));
                        ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions4, 0.5f, 0.1f, true);
                        return;
                    // Cases 4, 5 and 7 lay the cards along an outline and then spin it. The size
                    // is the smaller of width and height after removing one card dimension, so the
                    // outline plus a card fits in the view.
                    case 4:
                        int width5 = ClearAnime.this.view.getWidth();
                        int height5 = ClearAnime.this.view.getHeight();
                        int sz = (int) ((TCard) ClearAnime.this.cards.get(0)).width;
                        int sz2 = (int) ((TCard) ClearAnime.this.cards.get(0)).height;
                        ArrayList positions5 = ClearAnime.this.layoutAlongPath(Math.min(width5 - sz, height5 - sz2), ClearAnime.trianglePoints);
                        ClearAnime.this.view.setOnAnimationEnd(ClearAnime.this.spinThenRun(ClearAnime.this.onFinished));
                        ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions5, 0.5f, 0.1f, true);
                        return;
                    case 5:
                        int width6 = ClearAnime.this.view.getWidth();
                        int height6 = ClearAnime.this.view.getHeight();
                        int sz3 = (int) ((TCard) ClearAnime.this.cards.get(0)).width;
                        int sz4 = (int) ((TCard) ClearAnime.this.cards.get(0)).height;
                        ArrayList positions6 = ClearAnime.this.layoutAlongPath(Math.min(width6 - sz3, height6 - sz4), ClearAnime.diamondPoints);
                        ClearAnime.this.view.setOnAnimationEnd(ClearAnime.this.spinThenRun(ClearAnime.this.onFinished));
                        ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions6, 0.5f, 0.1f, true);
                        return;
                    // Case 6 sets the cards on a circle, flattens them onto a horizontal line
                    // through the centre while keeping each x, reopens the circle, then finishes.
                    case 6:
                        final int width7 = ClearAnime.this.view.getWidth();
                        final int height7 = ClearAnime.this.view.getHeight();
                        final TCard wheelCard = (TCard) ClearAnime.this.cards.get(0);
                        final PointF center3 = new PointF((width7 / 2) - (wheelCard.width / 2.0f), (height7 / 2) - (wheelCard.height / 2.0f));
                        ArrayList positions7 = new ArrayList();
                        float r2 = (Math.min(width7, height7) / 2) - wheelCard.width;
                        float degree3 = 360.0f / ClearAnime.this.cards.size();
                        float degree4 = 0.0f;
                        Iterator it5 = ClearAnime.this.cards.iterator();
                        while (it5.hasNext()) {
                            TCard card2 = (TCard) it5.next();
                            card2.getPosition();
                            positions7.add(ClearAnime.pointOnCircle(center3, r2, degree4));
                            degree4 += degree3;
                        }
                        ClearAnime.this.view.setOnAnimationEnd(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList positions8 = new ArrayList();
                                Iterator it6 = ClearAnime.this.cards.iterator();
                                while (it6.hasNext()) {
                                    TCard card3 = (TCard) it6.next();
                                    PointF p2 = card3.getPosition();
                                    // Only y is replaced, so each card moves straight up or down
                                    // to the centre line and keeps its x from the circle.
                                    p2.y = (height7 - wheelCard.height) / 2.0f;
                                    positions8.add(p2);
                                }
                                ClearAnime.this.view.setOnAnimationEnd(new Runnable() {
                                    @Override
                                    public void run() {
                                        ArrayList positions9 = new ArrayList();
                                        // Same radius and angles as positions7, so every card
                                        // returns to its earlier circle slot.
                                        float r = (Math.min(width7, height7) / 2) - wheelCard.width;
                                        float degree = 360.0f / ClearAnime.this.cards.size();
                                        float degree2 = 0.0f;
                                        Iterator it7 = ClearAnime.this.cards.iterator();
                                        while (it7.hasNext()) {
                                            TCard card4 = (TCard) it7.next();
                                            card4.getPosition();
                                            positions9.add(ClearAnime.pointOnCircle(center3, r, degree2));
                                            degree2 += degree;
                                        }
                                        ClearAnime.this.view.setOnAnimationEnd(ClearAnime.this.onFinished);
                                        ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions9, 300.0f, 0.0f, true);
                                    }
                                });
                                ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions8, 300.0f, 0.0f, true);
                            }
                        });
                        ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions7, 0.7f, 0.1f, true);
                        return;
                    case 7:
                        int width8 = ClearAnime.this.view.getWidth();
                        int height8 = ClearAnime.this.view.getHeight();
                        int sz5 = (int) ((TCard) ClearAnime.this.cards.get(0)).width;
                        int sz6 = (int) ((TCard) ClearAnime.this.cards.get(0)).height;
                        ArrayList positions8 = ClearAnime.this.layoutAlongPath(Math.min(width8 - sz5, height8 - sz6), ClearAnime.hexagonPoints);
                        ClearAnime.this.view.setOnAnimationEnd(ClearAnime.this.spinThenRun(ClearAnime.this.onFinished));
                        ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions8, 0.5f, 0.1f, true);
                        return;
                    // Case 8 lays the cards on the heart outline, then twice collapses them onto
                    // the centre column and rebuilds the heart, then finishes. The same heart
                    // position list is reused for each rebuild.
                    case 8:
                        final int width9 = ClearAnime.this.view.getWidth();
                        int height9 = ClearAnime.this.view.getHeight();
                        final TCard heartCard = (TCard) ClearAnime.this.cards.get(0);
                        final ArrayList positions9 = ClearAnime.this.layoutAlongPath(Math.min(width9 - (int) heartCard.width, height9 - (int) heartCard.height), ClearAnime.heartPoints);
                        ClearAnime.this.view.setOnAnimationEnd(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList half = new ArrayList();
                                Iterator it6 = ClearAnime.this.cards.iterator();
                                while (it6.hasNext()) {
                                    TCard card2 = (TCard) it6.next();
                                    PointF p = card2.getPosition();
                                    // Only x is replaced, so every card slides sideways to the
                                    // centre column and keeps its height on the heart.
                                    p.x = (width9 - heartCard.width) / 2.0f;
                                    half.add(p);
                                }
                                ClearAnime.this.view.setOnAnimationEnd(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This nested chain runs after the first rebuild. It
                                        // collapses the cards again, rebuilds the heart, and
                                        // registers onFinished before the last rebuild.
                                        ClearAnime.this.view.setOnAnimationEnd(new Runnable() {
                                            @Override
                                            public void run() {
                                                ArrayList half2 = new ArrayList();
                                                Iterator it7 = ClearAnime.this.cards.iterator();
                                                while (it7.hasNext()) {
                                                    TCard card3 = (TCard) it7.next();
                                                    PointF p2 = card3.getPosition();
                                                    p2.x = (width9 - heartCard.width) / 2.0f;
                                                    half2.add(p2);
                                                }
                                                ClearAnime.this.view.setOnAnimationEnd(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ClearAnime.this.view.setOnAnimationEnd(ClearAnime.this.onFinished);
                                                        ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions9, 0.2f, 0.0f, false);
                                                    }
                                                });
                                                ClearAnime.this.view.moveCards(ClearAnime.this.cards, half2, 0.2f, 0.0f, false);
                                            }
                                        });
                                        ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions9, 0.2f, 0.0f, false);
                                    }
                                });
                                ClearAnime.this.view.moveCards(ClearAnime.this.cards, half, 0.2f, 0.0f, false);
                            }
                        });
                        ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions9, 0.5f, 0.1f, true);
                        return;
                    // Case 9 and default place the cards a few at a time instead of in one move:
                    // on the heart and on the hexagonPoints outline respectively.
                    case 9:
                        int width10 = ClearAnime.this.view.getWidth();
                        int height10 = ClearAnime.this.view.getHeight();
                        int sz9 = (int) ((TCard) ClearAnime.this.cards.get(0)).width;
                        int sz10 = (int) ((TCard) ClearAnime.this.cards.get(0)).height;
                        ArrayList positions10 = ClearAnime.this.layoutAlongPath(Math.min(width10 - sz9, height10 - sz10), ClearAnime.heartPoints);
                        ClearAnime.this.animateInBatches(positions10);
                        return;
                    default:
                        int width11 = ClearAnime.this.view.getWidth();
                        int height11 = ClearAnime.this.view.getHeight();
                        int sz11 = (int) ((TCard) ClearAnime.this.cards.get(0)).width;
                        int sz12 = (int) ((TCard) ClearAnime.this.cards.get(0)).height;
                        ArrayList positions11 = ClearAnime.this.layoutAlongPath(Math.min(width11 - sz11, height11 - sz12), ClearAnime.hexagonPoints);
                        ClearAnime.this.animateInBatches(positions11);
                        return;
                }
            }
        }, 500L);
    }

    /**
     * Moves the cards in consecutive batches, each starting when the previous batch's move ends,
     * and runs onFinished after the last batch. positions needs an entry for every card, which
     * layoutAlongPath supplies.
     */
    private void animateInBatches(final ArrayList positions) {
        // More than 53 cards move four per batch, otherwise two, and the batch count is rounded
        // up. Example: 52 cards give 26 batches of two; 54 cards give 14 batches, with two cards
        // in the last.
        int batchSize = this.cards.size() > 53 ? 4 : 2;
        int numBatches = this.cards.size() / batchSize;
        if (this.cards.size() % batchSize != 0) {
            numBatches++;
        }
        final int batchSize2 = batchSize;
        final RunnableRepeat repeat = new RunnableRepeat(numBatches, this.onFinished);
        repeat.setNext(new Runnable() {
            @Override
            public void run() {
                // Registered before moving, so the end of this batch's move starts the next batch,
                // or onFinished once every batch has run.
                ClearAnime.this.view.setOnAnimationEnd(repeat);
                // RunnableRepeat has already incremented count before calling this, so count - 1
                // is the zero-based batch index. For example, batch index 2 with size 2 starts at
                // card 4.
                int k = (repeat.count - 1) * batchSize2;
                ArrayList tmpCards = new ArrayList();
                ArrayList tmpPositions = new ArrayList();
                int i = k;
                // The size check trims the final batch when the card count is not a multiple of
                // the batch size.
                while (i < k + batchSize2 && i < ClearAnime.this.cards.size()) {
                    TCard card = (TCard) ClearAnime.this.cards.get(i);
                    PointF p = (PointF) positions.get(i);
                    tmpCards.add(card);
                    tmpPositions.add(p);
                    i++;
                }
                ClearAnime.this.view.moveCards(tmpCards, tmpPositions, 0.2f, 0.1f, true);
            }
        });
        // Calling run directly starts the first batch at once, instead of waiting for an animation
        // to end.
        repeat.run();
    }

    /**
     * Returns exactly one position per card, spread along the path's edges. The outline is scaled
     * so its larger bounding-box side equals size, then placed at offset (bx, by).
     */
    final ArrayList layoutAlongPath(float size, PointF[] path) {
        float minx = path[0].x;
        float miny = path[0].y;
        float maxx = path[0].x;
        float maxy = path[0].y;
        for (PointF p : path) {
            minx = Math.min(minx, p.x);
            maxx = Math.max(maxx, p.x);
            miny = Math.min(miny, p.y);
            maxy = Math.max(maxy, p.y);
        }
        TCard card = (TCard) this.cards.get(0);
        // A uniform scale keeps the outline's proportions. For example, diamondPoints spans 2 by
        // 2, so a size of 900 gives scale 450.
        float scale = size / Math.max(maxy - miny, maxx - minx);
        float move_x = -minx;
        // bx and by centre a square whose side is size plus one card in the view. A width of 1080,
        // size 900 and card width 150 give bx = 15.
        float bx = ((this.view.getWidth() - size) - card.width) / 2.0f;
        float move_y = -miny;
        float by = ((this.view.getHeight() - size) - card.height) / 2.0f;
        ArrayList positions = new ArrayList();
        int total = this.cards.size();
        // Cards are shared among path.length - 1 edges: even per edge, with the remainder given
        // one each to the earliest edges. Example: 52 cards on trianglePoints (3 edges) give even
        // 17 and surplus 1, so the edges take 18, 17 and 17.
        int even = total / (path.length - 1);
        int surplus = total % (path.length - 1);
        int edge = 0;
        // a copy of the first path point is moved along the path
        PointF now = null;
        int edge2 = -1;
        int i = 0;
        for (PointF begin : path) {
            edge2++;
            // The first path point only seeds now; cards are placed while walking toward each
            // later point.
            if (now == null) {
                now = new PointF(begin.x, begin.y);
            } else {
                // The last edge takes the remaining cards. Earlier edges took total - even, so
                // this is even. surplus is smaller than the edge count, so it is used up by then,
                // and the result holds exactly total positions.
                if (edge2 == path.length - 1) {
                    edge = total - i;
                } else {
                    edge = even;
                }
                if (surplus > 0) {
                    edge++;
                    surplus--;
                }
                // Each edge is split into edge equal steps, with a card at the edge's start but
                // none at its end point, which becomes the next edge's start. When edge is 0, the
                // float division gives infinity or NaN without throwing, and the loop below adds
                // nothing.
                float x = (begin.x - now.x) / edge;
                float y = (begin.y - now.y) / edge;
                for (int end = edge + i; i < end; i++) {
                    // Shift so the bounding box starts at the origin, scale, then offset into the
                    // view.
                    positions.add(new PointF(((now.x + move_x) * scale) + bx, ((now.y + move_y) * scale) + by));
                    now.x += x;
                    now.y += y;
                }
            }
        }
        return positions;
    }

    /**
     * Builds, without starting it, a RunnableRepeat that turns all cards a full circle around the
     * view centre in 16 steps of 22.5 degrees and then runs onFinished. The caller registers it as
     * the end runnable of an earlier move.
     */
    private Runnable spinThenRun(Runnable onFinished) {
        int width = this.view.getWidth();
        int height = this.view.getHeight();
        float width2 = width / 2;
        float height2 = height / 2;
        float width3 = ((TCard) this.cards.get(0)).width;
        float height3 = ((TCard) this.cards.get(0)).height;
        // The centre is the view centre less half a card, matching how the other patterns centre a
        // card.
        final PointF center = new PointF(width2 - (width3 / 2.0f), height2 - (height3 / 2.0f));
        final RunnableRepeat repeat = new RunnableRepeat(16, onFinished);
        repeat.setNext(new Runnable() {
            final float degree = 22.5f;

            @Override
            public void run() {
                ArrayList positions = new ArrayList();
                Iterator it = ClearAnime.this.cards.iterator();
                while (it.hasNext()) {
                    TCard card = (TCard) it.next();
                    PointF pos = card.getPosition();
                    // Each step re-derives the angle and radius from the card's current position,
                    // so cards keep their distance from the centre and the turns add up to 16 ×
                    // 22.5 = 360 degrees. atan2 returns radians in (-π, π], which are converted to
                    // degrees for pointOnCircle.
                    float startdeg = (float) ((Math.atan2(pos.y - center.y, pos.x - center.x) * 180.0d) / 3.141592653589793d);
                    float dx = center.x - pos.x;
                    float dy = center.y - pos.y;
                    float radius = (float) Math.sqrt((dy * dy) + (dx * dx));
                    positions.add(ClearAnime.pointOnCircle(center, radius, this.degree + startdeg));
                }
                // Re-registering repeat makes the end of this step's move run the next step.
                ClearAnime.this.view.setOnAnimationEnd(repeat);
                ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions, 0.1f, 0.0f, true);
            }
        });
        return repeat;
    }

    /**
     * Returns the point at distance r from center and angle degree, measured in degrees from +x.
     * Because screen y grows downward, 90 degrees lies below center: center (100,100), r 50 and 90
     * give about (100,150).
     */
    static PointF pointOnCircle(PointF center, float r, float degree) {
        float x = (float) (center.x + (r * Math.cos((3.141592653589793d * degree) / 180.0d)));
        float y = (float) (center.y + (r * Math.sin((3.141592653589793d * degree) / 180.0d)));
        PointF ret = new PointF(x, y);
        return ret;
    }

    // runs next up to limit times, then finished
    static class RunnableRepeat implements Runnable {
        Runnable finished;
        Runnable next;
        int limit;
        /**
         * count is public so animateInBatches can read which repetition is running. It is never
         * reset, so each RunnableRepeat drives a single loop.
         */
        public int count = 0;

        public RunnableRepeat(int repeat, Runnable runnable) {
            this.limit = repeat;
            this.finished = runnable;
        }

        public final void setNext(Runnable runnable) {
            this.next = runnable;
        }

        @Override
        public void run() {
            // Once count reaches limit, this call and every later one runs finished. Before that,
            // count is incremented and then next runs, so next runs limit times in total and must
            // be set before the first call.
            if (this.count >= this.limit) {
                this.finished.run();
            } else {
                this.count++;
                this.next.run();
            }
        }
    }
}
