package jp.co.ixvomex.solitaire.gameparts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import app.util.misc.MiscUtils;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * The show the cleared cards put on: one of PATTERN_COUNT randomly chosen card animations. When
 * the cards' last stage ends, shown runs, the clear Lottie animation plays, and done runs after
 * it. Every pattern reads cards.get(0) and divides by cards.size(), so the list must hold at least
 * one TCard. All cards are laid out as if they had the first card's size. Points are board points
 * (top left of the board, y down), as CardGameView moves them.
 */
public class ClearAnime {
    /**
     * The last point repeats the first to close the outline. A height of 1.732 against a base of 2
     * makes the three sides equal.
     */
    static final Point[] trianglePoints = {new Point(1.0f, 0.0f), new Point(2.0f, 1.732f), new Point(0.0f, 1.732f), new Point(1.0f, 0.0f)};
    static final Point[] diamondPoints = {new Point(1.0f, 0.0f), new Point(2.0f, 1.0f), new Point(1.0f, 2.0f), new Point(0.0f, 1.0f), new Point(1.0f, 0.0f)};
    /**
     * Six points with the last repeating the first give five edges. The points lie on a unit
     * circle around (0, 1) and are visited 144 degrees apart, so the strokes cross as a
     * five-pointed star.
     */
    static final Point[] hexagonPoints = {new Point(0.0f, 0.0f), new Point(0.588f, 1.809f), new Point(-0.951f, 0.691f), new Point(0.951f, 0.691f), new Point(-0.588f, 1.809f), new Point(0.0f, 0.0f)};
    /**
     * layoutAlongPath rescales by the bounding box, so only the proportions of these numbers
     * matter. The last point does not repeat the first, so 20 points make 19 edges and the outline
     * is left open between them.
     */
    static final Point[] heartPoints = {new Point(0.0f, 153.0f), new Point(12.0f, 134.0f), new Point(27.0f, 118.0f), new Point(50.0f, 107.0f), new Point(76.0f, 106.0f), new Point(102.0f, 114.0f), new Point(126.0f, 139.0f), new Point(134.0f, 170.0f), new Point(124.0f, 210.0f), new Point(106.0f, 204.0f), new Point(0.0f, 334.0f), new Point(-106.0f, 204.0f), new Point(-124.0f, 210.0f), new Point(-134.0f, 170.0f), new Point(-126.0f, 139.0f), new Point(-102.0f, 114.0f), new Point(-76.0f, 106.0f), new Point(-50.0f, 107.0f), new Point(-27.0f, 118.0f), new Point(-12.0f, 134.0f)};
    static final int PATTERN_COUNT = 18;
    /** Set from start() until done has run; a new game clears it. */
    public static boolean running;
    /** Debug menu: 0 picks a pattern at random, 1 to PATTERN_COUNT plays that pattern. */
    public static int debugAnimeNo;
    final CardGameView view;
    /** The view as the pieces below reach it (mover in some, cardAnimator in others). */
    final Mover mover;
    final Mover cardAnimator;
    final LottieAnimationView lottieView;
    final ArrayList<TCard> cards;
    final Runnable shownRunnable;
    final Runnable doneRunnable;
    /** Ends the cards' show; every pattern's last stage runs it (finishAction in some pieces). */
    final Runnable endRunnable;
    final Runnable finishAction;
    long lastTick;

    public ClearAnime(CardGameView view, LottieAnimationView lottie, ArrayList<TCard> cards, Runnable shown, Runnable done) {
        this.view = view;
        this.mover = new Mover(view);
        this.cardAnimator = this.mover;
        this.lottieView = lottie;
        // The list is copied, so later changes to the caller's list do not change which cards move
        // or their order. The TCard objects themselves are shared.
        this.cards = new ArrayList<TCard>(cards);
        this.shownRunnable = shown;
        this.doneRunnable = done;
        this.endRunnable = new Runnable() {
            @Override
            public void run() {
                finishShow();
            }
        };
        this.finishAction = this.endRunnable;
    }

    public final void start() {
        running = true;
        // The effect begins 0.5 s after start(), as a view action on the render thread. Every
        // pattern reads the board size at that moment, not at construction.
        view.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                int pattern = debugAnimeNo > 0 && debugAnimeNo <= PATTERN_COUNT ? debugAnimeNo - 1
                        : new Random(System.currentTimeMillis()).nextInt(PATTERN_COUNT);
                startPattern(pattern);
            }
        })));
    }

    private void startPattern(int pattern) {
        final int width = view.getViewWidth();
        final int height = view.getViewHeight();
        final TCard card = this.cards.get(0);
        float cw = card.getWidth();
        float ch = card.getHeight();
        Point center = new Point((width / 2) - (cw / 2.0f), (height / 2) - (ch / 2.0f));
        switch (pattern) {
            case 0:
                // All cards gather at the center, then spread into a wave.
                view.setOnAnimationEnd(new WaveSpreadStep(this, width, card, height));
                gatherTo(center);
                return;
            case 1:
                // Center, then a circle that turns one slot 15 times.
                view.setOnAnimationEnd(new CircleSpinStep(this, width, height, card, center));
                gatherTo(center);
                return;
            case 2:
            case 3: {
                // The diagonal starts at the top-left corner. Each card steps (width - card width)
                // / n right and (height - card height) / n down, so the last card stops one step
                // short of the bottom-right limit. Example: a 1000x800 board, 100x150 cards and 10
                // cards give steps of 90 and 65, with the last card at (810, 585).
                float stepX = (width - cw) / this.cards.size();
                float stepY = (height - ch) / this.cards.size();
                ArrayList<Point> positions = new ArrayList<Point>();
                Point pos = new Point(0.0f, 0.0f);
                for (int i = 0; i < this.cards.size(); i++) {
                    positions.add(new Point(pos.x, pos.y));
                    pos.x += stepX;
                    pos.y += stepY;
                }
                // Pattern 2 climbs back along the other diagonal; pattern 3 spins about the center.
                view.setOnAnimationEnd(pattern == 2 ? new SecondDiagonalStep(this, height, card, stepX, stepY)
                        : spinThenRun(this.endRunnable));
                view.moveCards(this.cards, positions, 0.5f, 0.01f);
                return;
            }
            case 4:
            case 5:
            case 7: {
                // layoutAlongPath leaves (width - size - card width) / 2 on each side, so taking
                // the smaller of the two reduced dimensions keeps the whole shape, cards included,
                // inside the board.
                Point[] path = pattern == 4 ? trianglePoints : pattern == 5 ? diamondPoints : hexagonPoints;
                ArrayList<Point> positions = layoutAlongPath(Math.min(width - cw, height - ch), path);
                view.setOnAnimationEnd(spinThenRun(this.endRunnable));
                view.moveCards(this.cards, positions, 0.5f, 0.01f);
                return;
            }
            case 6: {
                // A circle, flattened onto the middle row, and rebuilt.
                ArrayList<Point> positions = new ArrayList<Point>();
                float r = (Math.min(width, height) / 2) - cw;
                float degree = 360.0f / this.cards.size();
                float degree2 = 0.0f;
                for (int i = 0; i < this.cards.size(); i++) {
                    positions.add(pointOnCircle(center, r, degree2));
                    degree2 += degree;
                }
                view.setOnAnimationEnd(new WheelFlattenStep(this, height, card, width, center));
                view.moveCards(this.cards, positions, 0.7f, 0.01f);
                return;
            }
            case 8: {
                // After the heart forms, it is collapsed to a center column and rebuilt twice.
                ArrayList<Point> positions = layoutAlongPath(Math.min(width - cw, height - ch), heartPoints);
                view.setOnAnimationEnd(new HeartShakeStep(this, width, card, positions));
                view.moveCards(this.cards, positions, 0.5f, 0.01f);
                return;
            }
            case 9:
            case 10:
                // The heart and star outlines, built a few cards at a time, with no spin at the end.
                animateInBatches(layoutAlongPath(Math.min(width - cw, height - ch), pattern == 9 ? heartPoints : hexagonPoints));
                return;
            case 11:
                // Center, then one of three spirals.
                view.setOnAnimationEnd(new FirstSpiralStep(this, width, height, card, center));
                gatherTo(center);
                return;
            case 12:
                view.setOnAnimationEnd(new SecondSpiralStep(this, width, height, card, center));
                gatherTo(center);
                return;
            case 13:
                view.setOnAnimationEnd(new ThirdSpiralStep(this, width, height, card, center));
                gatherTo(center);
                return;
            case 15:
            case 16:
            case 17: {
                // Triangle, diamond or star, shaken twice toward the center column.
                Point[] path = pattern == 15 ? trianglePoints : pattern == 16 ? diamondPoints : hexagonPoints;
                ArrayList<Point> positions = layoutAlongPath(Math.min(width - cw, height - ch), path);
                view.setOnAnimationEnd(new ShapeShakeStep(this, width, card, positions));
                view.moveCards(this.cards, positions, 0.5f, 0.01f);
                return;
            }
            default: {
                // Four rings; z narrows the ring gap so the outermost ring, one card wide, still
                // fits inside half the shorter side.
                float radius1 = (float) ((Math.min(width, height) / 2 - cw) * 0.3);
                float z = Math.max(Math.min((Math.min(width, height) / 2 - cw - radius1) / (3.9f * cw), 1.0f), 0.1f);
                view.setOnAnimationEnd(new FourRingsStep(this, width, height, card, cw, z, center));
                gatherTo(center);
                return;
            }
        }
    }

    /** Moves every card to one point. */
    private void gatherTo(Point center) {
        ArrayList<Point> positions = new ArrayList<Point>();
        for (int i = 0; i < this.cards.size(); i++) {
            positions.add(new Point(center.x, center.y));
        }
        view.moveCards(this.cards, positions, 0.5f, 0.01f);
    }

    /**
     * The cards stand in their last figure: shown runs, then the clear Lottie animation plays (on
     * the UI thread), and done runs when it ends, or 1.5 s later when there is no animation to play.
     */
    void finishShow() {
        if (shownRunnable != null) {
            shownRunnable.run();
        }
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                running = false;
                if (doneRunnable != null) {
                    doneRunnable.run();
                }
            }
        };
        MyHelpers.handler.post(new Runnable() {
            @Override
            public void run() {
                if (lottieView == null || lottieView.getComposition() == null) {
                    MyHelpers.handler.postDelayed(finish, 1500L);
                    return;
                }
                lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        lottieView.removeAnimatorListener(this);
                        lottieView.setVisibility(View.GONE);
                        finish.run();
                    }
                });
                lottieView.setVisibility(View.VISIBLE);
                lottieView.setProgress(0.0f);
                lottieView.playAnimation();
            }
        });
    }

    private void animateInBatches(final ArrayList<Point> positions) {
        // More than 53 cards move four at a time, otherwise two. numBatches rounds up, so a short
        // final batch still plays. Example: 52 cards give 26 batches of 2; 55 cards give 14
        // batches, the last holding 3.
        int batchSize = this.cards.size() > 53 ? 4 : 2;
        int numBatches = this.cards.size() / batchSize;
        if (this.cards.size() % batchSize != 0) {
            numBatches++;
        }
        final int batchSize2 = batchSize;
        final RunnableRepeat repeat = new RunnableRepeat(numBatches, this.endRunnable);
        repeat.task = new Runnable() {
            @Override
            public void run() {
                // The same repeat is reinstalled before each batch moves, so the end of one batch
                // starts the next, and after numBatches batches it runs endRunnable.
                ClearAnime.this.view.setOnAnimationEnd(repeat);
                // RunnableRepeat.run has already incremented count, so count - 1 is the zero-based
                // batch number. positions holds cards.size() entries, matched to cards by index.
                int k = (repeat.count - 1) * batchSize2;
                ArrayList<TCard> tmpCards = new ArrayList<TCard>();
                ArrayList<Point> tmpPositions = new ArrayList<Point>();
                int i = k;
                while (i < k + batchSize2 && i < ClearAnime.this.cards.size()) {
                    tmpCards.add(ClearAnime.this.cards.get(i));
                    tmpPositions.add(positions.get(i));
                    i++;
                }
                ClearAnime.this.view.moveCards(tmpCards, tmpPositions, 0.2f, 0.1f);
            }
        };
        // The first batch starts at once instead of waiting for an animation end.
        repeat.run();
    }

    /**
     * Lays the cards out along a polyline, scaled into a square of side size and centered on the
     * board; result index i belongs to card i. path needs at least two points that are not all
     * equal, or the scale divides by zero. The path itself is left unchanged.
     */
    final ArrayList<Point> layoutAlongPath(float size, Point[] path) {
        float minx = path[0].x;
        float miny = path[0].y;
        float maxx = path[0].x;
        float maxy = path[0].y;
        for (Point p : path) {
            minx = Math.min(minx, p.x);
            maxx = Math.max(maxx, p.x);
            miny = Math.min(miny, p.y);
            maxy = Math.max(maxy, p.y);
        }
        TCard card = this.cards.get(0);
        // The scale fits the longer side of the shape's bounding box into size. bx and by center a
        // size-by-size box on the board, with one card's room left over. Example: the triangle's
        // box is 2 by 1.732, so size 600 gives scale 300. On a 1000-wide board with 100-wide
        // cards, bx is (1000 - 600 - 100) / 2 = 150.
        float scale = size / Math.max(maxy - miny, maxx - minx);
        float move_x = -minx;
        float bx = ((this.view.getViewWidth() - size) - card.getWidth()) / 2.0f;
        float move_y = -miny;
        float by = ((this.view.getViewHeight() - size) - card.getHeight()) / 2.0f;
        ArrayList<Point> positions = new ArrayList<Point>();
        int total = this.cards.size();
        // Cards are split over path.length - 1 edges, because each closed outline repeats its
        // first point at the end. The first `surplus` edges get one extra card and the last edge
        // takes whatever remains, so exactly cards.size() positions come back. Example: 10 cards
        // on the triangle give 3 edges, even 3 and surplus 1, so the edges carry 4, 3 and 3 cards.
        int even = total / (path.length - 1);
        int surplus = total % (path.length - 1);
        int edge = 0;
        // A copy of the first path point is moved along the path.
        Point now = null;
        int edge2 = -1;
        int i = 0;
        for (Point begin : path) {
            edge2++;
            if (now == null) {
                now = new Point(begin.x, begin.y);
            } else {
                if (edge2 == path.length - 1) {
                    edge = total - i;
                } else {
                    edge = even;
                }
                if (surplus > 0) {
                    edge++;
                    surplus--;
                }
                // Each edge is cut into `edge` equal steps, so after the inner loop `now` has
                // reached `begin` and the next edge starts there. Each card sits at the start of
                // its step, never on the edge's end point.
                float x = (begin.x - now.x) / edge;
                float y = (begin.y - now.y) / edge;
                for (int end = edge + i; i < end; i++) {
                    positions.add(new Point(((now.x + move_x) * scale) + bx, ((now.y + move_y) * scale) + by));
                    now.x += x;
                    now.y += y;
                }
            }
        }
        return positions;
    }

    /**
     * Builds a 16-step spin without starting it; it is meant to be installed as an animation-end
     * callback. Each step turns every card 22.5 degrees about the board center, so the 16 steps
     * make one full turn before onFinished runs.
     */
    private Runnable spinThenRun(Runnable onFinished) {
        int width = this.view.getViewWidth();
        int height = this.view.getViewHeight();
        float width2 = width / 2;
        float height2 = height / 2;
        float width3 = this.cards.get(0).getWidth();
        float height3 = this.cards.get(0).getHeight();
        // The center is fixed when spinThenRun is called, from the board size and first card's
        // size at that time.
        final Point center = new Point(width2 - (width3 / 2.0f), height2 - (height3 / 2.0f));
        final RunnableRepeat repeat = new RunnableRepeat(16, onFinished);
        repeat.task = new Runnable() {
            final float degree = 22.5f;

            @Override
            public void run() {
                ArrayList<Point> positions = new ArrayList<Point>();
                for (TCard card : ClearAnime.this.cards) {
                    Point pos = card.getPoint();
                    // Angle and radius come from each card's current point, so every card keeps
                    // its own distance from the center and turns from wherever the previous move
                    // left it. Positive degrees turn clockwise on screen because y grows downward.
                    float startdeg = (float) ((Math.atan2(pos.y - center.y, pos.x - center.x) * 180.0d) / 3.141592653589793d);
                    float dx = center.x - pos.x;
                    float dy = center.y - pos.y;
                    float radius = (float) Math.sqrt((dy * dy) + (dx * dx));
                    positions.add(pointOnCircle(center, radius, this.degree + startdeg));
                }
                ClearAnime.this.view.setOnAnimationEnd(repeat);
                ClearAnime.this.view.moveCards(ClearAnime.this.cards, positions, 0.1f, 0.0f);
            }
        };
        return repeat;
    }

    /**
     * Degrees are measured from +x. Board y points down, so 90 degrees lands below the center:
     * center (100, 100) with r 50 and 90 degrees gives about (100, 150).
     */
    static Point pointOnCircle(Point center, float r, float degree) {
        float x = (float) (center.x + (r * Math.cos((3.141592653589793d * degree) / 180.0d)));
        float y = (float) (center.y + (r * Math.sin((3.141592653589793d * degree) / 180.0d)));
        return new Point(x, y);
    }

    /** Direction from from to to in degrees, measured as pointOnCircle measures it. */
    static float angleBetween(Point from, Point to) {
        return (float) ((Math.atan2(to.y - from.y, to.x - from.x) * 180.0d) / 3.141592653589793d);
    }

    /**
     * Card i gets card i + 1's current point and the last card gets card 0's, so the cards shift
     * one slot along their figure. All points are read before any card moves.
     */
    static ArrayList<Point> createCardPoints(ClearAnime anime, ArrayList<TCard> cards) {
        ArrayList<Point> rotatedPositions = new ArrayList<Point>();
        Point toTail = cards.get(0).getPoint();
        int len = cards.size();
        for (int i = 1; i < len; i++) {
            rotatedPositions.add(cards.get(i).getPoint());
        }
        rotatedPositions.add(toTail);
        return rotatedPositions;
    }

    // runs task up to limit times, then finished
    static class RunnableRepeat implements Runnable {
        Runnable finished;
        Runnable task;
        int limit;
        /**
         * count is incremented before task runs, so task sees 1 on its first call and limit on its
         * last. Nothing here resets it, so an instance plays its sequence once.
         */
        public int count = 0;

        public RunnableRepeat(int repeat, Runnable runnable) {
            this.limit = repeat;
            this.finished = runnable;
        }

        /**
         * Each call either runs one more step or, once limit steps have run, calls finished, so
         * limit + 1 calls are needed to reach finished. task must be set before the first call
         * unless limit is 0.
         */
        @Override
        public void run() {
            if (this.count >= this.limit) {
                this.finished.run();
            } else {
                this.count++;
                this.task.run();
            }
        }
    }

    /** The view calls of the pieces below, under the names they use. */
    static class Mover {
        final CardGameView view;

        Mover(CardGameView view) {
            this.view = view;
        }

        void schedule(Runnable runnable) {
            view.setOnAnimationEnd(runnable);
        }

        void setCompletion(Runnable runnable) {
            view.setOnAnimationEnd(runnable);
        }

        void moveCards(ArrayList<TCard> cards, ArrayList<Point> points, float duration, float delay) {
            view.moveCards(cards, points, duration, delay);
        }

        void slideCards(ArrayList<TCard> cards, ArrayList<Point> points, float duration, float delay) {
            view.slideCards(cards, points, duration, delay);
        }

        void moveCardsRotate(ArrayList<TCard> cards, ArrayList<Point> points, float duration, float delay, float angle, ArrayList<Float> rotations) {
            view.moveCardsRotate(cards, points, duration, delay, angle, rotations);
        }

        void moveCardsRotating(ArrayList<TCard> cards, ArrayList<Point> points, float duration, float delay, float angle, ArrayList<Float> rotations) {
            view.moveCardsRotate(cards, points, duration, delay, angle, rotations);
        }
    }

    /** Wave, second stage: the gathered cards spread into a zigzag across the board. */
    class WaveSpreadStep
    implements Runnable {
        final ClearAnime anime;
        final int areaWidth;
        final TCard card;
        final int areaHeight;

        WaveSpreadStep(ClearAnime clearAnime, int n, TCard tCard, int n2) {
            this.anime = clearAnime;
            this.areaWidth = n;
            this.card = tCard;
            this.areaHeight = n2;
        }

        @Override
        public void run() {
            ArrayList arrayList = new ArrayList();
            float f = this.areaWidth / 2;
            float f2 = f + this.card.getWidth();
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
                vector2.y = vector2.y + (f7 - tCard.getHeight());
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

    /** The gathered cards form a circle, each turned along it, then turn one slot 15 times. */
    class CircleSpinStep
    implements Runnable {
        final ClearAnime anime;
        final int areaWidth;
        final int areaHeight;
        final TCard card;
        final Point centerPoint;

        CircleSpinStep(ClearAnime clearAnime, int n, int n2, TCard tCard, Point point) {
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
                    ClearAnime clearAnime = CircleSpinStep.this.anime;
                    ArrayList arrayList = ClearAnime.createCardPoints(clearAnime, clearAnime.cards);
                    // The repeat is queued again before this move starts, so each move is followed by
                    // the next repetition.
                    CircleSpinStep.this.anime.mover.schedule(runnableRepeat);
                    // Each repetition moves faster the longer the previous one took.
                    float f = 0.1f;
                    if (CircleSpinStep.this.anime.lastTick == 0L) {
                        CircleSpinStep.this.anime.lastTick = System.currentTimeMillis();
                    } else {
                        long l = System.currentTimeMillis();
                        float f2 = 0.15f;
                        // Duration is 0.15 minus the seconds since the last repetition, clamped to
                        // 0.01 to 0.1: 80 ms gives 0.07, 140 ms or more gives 0.01, under 50 ms gives
                        // 0.1.
                        f2 -= (float)(l - CircleSpinStep.this.anime.lastTick) * 0.001f;
                        f = f2 <= 0.01f ? 0.01f : (f2 > 0.1f ? 0.1f : f2);
                        CircleSpinStep.this.anime.lastTick = l;
                    }
                    CircleSpinStep.this.anime.mover.moveCards(CircleSpinStep.this.anime.cards, arrayList, f, 0.0f);
                }
            };
            this.anime.mover.schedule(runnableRepeat);
            this.anime.mover.moveCardsRotate(this.anime.cards, arrayList, 0.5f, 0.01f, 0.0f, arrayList2);
        }

    }

    /** Two diagonals, second stage: the cards climb from the bottom-left corner. */
    class SecondDiagonalStep
    implements Runnable {
        final ClearAnime anime;
        final int areaHeight;
        final TCard card;
        final float stepX;
        final float stepY;

        SecondDiagonalStep(ClearAnime clearAnime, int n, TCard tCard, float f, float f2) {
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

    /** Wheel, after the circle: the cards flatten onto the middle row, then form the circle again. */
    class WheelFlattenStep
    implements Runnable {
        final ClearAnime anime;
        final int areaHeight;
        final TCard card;
        final int areaWidth;
        final Point centerPoint;

        WheelFlattenStep(ClearAnime clearAnime, int n, TCard tCard, int n2, Point point) {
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
                vector2.y = ((float)this.areaHeight - this.card.getHeight()) / 2.0f;
                arrayList.add(vector2);
            }
            // The circle stage is queued before the row slide starts so it follows it; endRunnable is
            // only queued there, so the animation ends after the circle.
            this.anime.mover.schedule(new Runnable(){

                @Override
                public void run() {
                    ArrayList arrayList = new ArrayList();
                    float f = Math.min(WheelFlattenStep.this.areaWidth, WheelFlattenStep.this.areaHeight) / 2 - WheelFlattenStep.this.card.getWidth();
                    float f2 = 0.0f;
                    // The angle step is 360 over the card count, so the cards evenly fill the circle.
                    float f3 = 360.0f / (float)WheelFlattenStep.this.anime.cards.size();
                    for (TCard tCard : WheelFlattenStep.this.anime.cards) {
                        tCard.getPoint();
                        Point point = ClearAnime.pointOnCircle(WheelFlattenStep.this.centerPoint, f, f2);
                        f2 += f3;
                        arrayList.add(point);
                    }
                    WheelFlattenStep.this.anime.mover.schedule(WheelFlattenStep.this.anime.endRunnable);
                    WheelFlattenStep.this.anime.mover.slideCards(WheelFlattenStep.this.anime.cards, arrayList, 0.3f, 0.0f);
                }
            });
            this.anime.mover.slideCards(this.anime.cards, arrayList, 0.3f, 0.0f);
        }

    }

    /** Heart shake: gather to the center column and back twice, as slides of full duration. */
    class HeartShakeStep
    implements Runnable {
        final ClearAnime anime;
        final int centerX;
        final TCard card;
        final ArrayList pointsMoved;

        HeartShakeStep(ClearAnime clearAnime, int n, TCard tCard, ArrayList arrayList) {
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
                    HeartShakeStep.this.anime.mover.schedule(new Runnable(){

                        @Override
                        public void run() {
                            ArrayList arrayList = new ArrayList();
                            for (TCard tCard : HeartShakeStep.this.anime.cards) {
                                Vector2 vector2 = tCard.getPoint();
                                // Rebuilt from the cards' current points, so the second gather keeps
                                // the y values reached at that moment.
                                vector2.x = MiscUtils.computeNormalizedOffset(HeartShakeStep.this.card, HeartShakeStep.this.centerX, 2.0f);
                                arrayList.add(vector2);
                            }
                            HeartShakeStep.this.anime.mover.schedule(new Runnable(){

                                @Override
                                public void run() {
                                    HeartShakeStep.this.anime.mover.schedule(HeartShakeStep.this.anime.endRunnable);
                                    // pointsMoved is the final target and must hold one point per
                                    // card, in the order of anime.cards.
                                    HeartShakeStep.this.anime.mover.slideCards(HeartShakeStep.this.anime.cards, HeartShakeStep.this.pointsMoved, 0.2f, 0.0f);
                                }
                            });
                            HeartShakeStep.this.anime.mover.slideCards(HeartShakeStep.this.anime.cards, arrayList, 0.2f, 0.0f);
                        }
                    });
                    HeartShakeStep.this.anime.mover.slideCards(HeartShakeStep.this.anime.cards, HeartShakeStep.this.pointsMoved, 0.2f, 0.0f);
                }
            });
            this.anime.mover.slideCards(this.anime.cards, arrayList, 0.2f, 0.0f);
        }

    }

    /**
     * Four-stage shake of anime.cards: out to one shared x, back to originalPoints, out again, back
     * again, then anime.finishAction.
     */
    class ShapeShakeStep implements Runnable {

        final ClearAnime anime;

        final int startX;

        final TCard card;

        final ArrayList originalPoints;

        ShapeShakeStep(ClearAnime anime, int startX, TCard card, ArrayList originalPoints) {
            this.anime = anime;
            this.startX = startX;
            this.card = card;
            this.originalPoints = originalPoints;
        }

        // Moves the cards to the offset position and back twice, then runs the finish action.
        @Override
        public void run() {
            Object obj = new ArrayList();
            TCard tcard;
            Vector2 vector2 ;
            for (Iterator iterator = anime.cards.iterator(); iterator.hasNext(); ((ArrayList) (obj)).add(vector2)) {
                tcard = (TCard) iterator.next();
                vector2 = tcard.getPoint();
                // The x does not depend on tcard, so every target shares one x while each card keeps
                // its own y.
                vector2.x = MiscUtils.computeNormalizedOffset(card, startX, 2F);
            }

                    final ArrayList final_arraylist = ((ArrayList) (obj));
            // Each stage sets its successor before starting its move, and each setCompletion replaces
            // the last one, so finishAction runs only after the fourth move.
            anime.cardAnimator.setCompletion(new Runnable() {
                @Override
                public void run() {
                    anime.cardAnimator.setCompletion(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList arraylist2 = new ArrayList();
                            ArrayList arraylist = arraylist2;

                                    Vector2 vector2 ;
                                    // Rebuilt when this stage runs, so these y values are read from
                                    // the card points at that moment.
                                    for (Iterator iterator1 = anime.cards.iterator(); iterator1.hasNext(); arraylist.add(vector2)) {
                                        TCard tcard1 = (TCard) iterator1.next();
                                        vector2 = tcard1.getPoint();
                                        vector2.x = MiscUtils.computeNormalizedOffset(card, startX, 2F);
                                    }

                            anime.cardAnimator.setCompletion(new Runnable() {
                                @Override
                                public void run() {
                                    anime.cardAnimator.setCompletion(anime.finishAction);
                                    anime.cardAnimator.moveCards(anime.cards, originalPoints, 0.2F, 0.0F);
                                }
                            });
                            anime.cardAnimator.moveCards(anime.cards, arraylist2, 0.2F, 0.0F);
                        }
                    });
                    anime.cardAnimator.moveCards(anime.cards, originalPoints, 0.2F, 0.0F);
                }
            });
            anime.cardAnimator.moveCards(anime.cards, final_arraylist, 0.2F, 0.0F);
        }

    }

    class FirstSpiralStep implements Runnable {

        final ClearAnime anime;

        final int boardWidth;

        final int boardHeight;

        final TCard card;

        final Point center;

        FirstSpiralStep(ClearAnime anime, int boardWidth, int boardHeight, TCard card, Point center) {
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

    class SecondSpiralStep implements Runnable {

        final ClearAnime anime;

        final int boardWidth;

        final int boardHeight;

        final TCard card;

        final Point center;

        SecondSpiralStep(ClearAnime anime, int boardWidth, int boardHeight, TCard card, Point center) {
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

    /** Third spiral: each card turned toward the next spiral point. */
    class ThirdSpiralStep
    implements Runnable {
        final ClearAnime anime;
        final int areaWidth;
        final int areaHeight;
        final TCard card;
        final Point centerPoint;

        ThirdSpiralStep(ClearAnime clearAnime, int n, int n2, TCard tCard, Point point) {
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

    /** Four rings around the center, each card turned across its ring. */
    class FourRingsStep
    implements Runnable {
        final ClearAnime anime;
        final int areaWidth;
        final int areaHeight;
        final TCard card;
        final float cardWidth;
        final float z;
        final Point centerPoint;

        FourRingsStep(ClearAnime clearAnime, int n, int n2, TCard tCard, float f, float f2, Point point) {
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
}
