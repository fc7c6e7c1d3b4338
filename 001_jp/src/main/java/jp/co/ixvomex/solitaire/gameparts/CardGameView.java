package jp.co.ixvomex.solitaire.gameparts;

import android.app.Activity;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.activities.PlaySolitaireActivity;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.mygdx.PlayScreen;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * The card table of the libGDX play screen. The cards themselves are actors on the stage root
 * (cardLayer); this group only spans the board area, turns the gestures that PlayScreen's
 * GestureDetector passes to it into OnUIEventListener calls, and runs the card moves.
 * <p>
 * Coordinates given to the game (findCardAt etc.) and card points are in the board's point space:
 * origin at the top left of the board (right of leftInset), y growing downward, the same space as
 * TCard.getPoint/setPoint and TCard.androidP2gdxP.
 */
public class CardGameView extends Group implements GestureDetector.GestureListener {
	/** Window between two taps of a double tap, as PlayScreen's GestureDetector counts them. */
	static final float TAP_INTERVAL = 0.25f;
	/**
	 * The shortest share of the full duration that a distance-scaled move keeps.
	 */
	static final float MIN_DURATION_RATIO = 4f / 11f;

	/** Display area of the play screen; wider than tall means a landscape screen. */
	public static Rectangle displayRect;
	/** Area the game select screen shows its preview in, in stage coordinates. */
	public static Rectangle previewBounds;
	/** Set when the background bounds were asked for before previewBounds existed. */
	public static boolean backgroundBoundsPending;
	/** Set by PlayScreen.resize on the game select screen; the preview is laid out again. */
	public static boolean previewResized;

	public Stage stage;
	/** The group the cards are added to: the stage root. */
	public Group cardLayer;
	/** Other names callers use for stage and cardLayer. */
	public Stage rootStage;
	public Group cardGroup;
	public Group backgroundGroup;
	public CardGame game;
	public int leftInset;
	public int rightInset;
	/** Shared tap highlight image; CardGame creates it on first use. */
	public Image tapHighlight;
	/** Cards selected by a tap (touch mode 1), highlighted until dropped or cleared. */
	public ArrayList<TCard> selectedCards;
	/** The game's stock list (index 0 is the base card). Stock cards are never dragged. */
	public ArrayList<TCard> stockCards;
	/** Touches are ignored while set (during the deal). */
	public boolean locked;
	public int touchCount;
	/** Card width factor applied by CardGame.setCardWidth. */
	public float cardScale = 1.0f;
	/** Whether a board refresh should animate the cards (see arrangeCards). */
	public boolean animated = true;
	public float scale = 1.0f;

	OnUIEventListener listener;
	/** Run in order when the next card move has ended. */
	final ArrayList<Runnable> onAnimationEnd = new ArrayList<>();
	/** Card moves started and not yet ended. */
	int runningMoves;
	/** Counts moveCards calls, so a tap can tell whether it started a move. */
	int moveSerial;

	/** The touch was taken at touchDown (not locked, not busy). */
	boolean touchActive;
	/** touchDown told the gesture detector it consumed the touch. */
	boolean touchConsumed;
	/** The touch began on a stock card. */
	boolean touchOnStock;
	boolean dragging;
	boolean longPressed;
	boolean dragEnded;
	float downX, downY;
	final ArrayList<TCard> grabbedCards = new ArrayList<>();
	final ArrayList<Point> grabbedPoints = new ArrayList<>();
	/** The drop target highlighted while dragging (GameOptions.dragHighlight). */
	TCard hoverCard;
	/** The delayed single tap, dropped again when a second tap follows. */
	Action pendingTap;

	public CardGameView() {
		// The view itself takes no scene2d hits, so a touch outside the cards reaches the
		// background group and its tap listener.
		setTouchable(Touchable.childrenOnly);
	}

	public void setListener(OnUIEventListener listener) {
		this.listener = listener;
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if (stage != null) {
			this.stage = stage;
			rootStage = stage;
			cardLayer = stage.getRoot();
			cardGroup = cardLayer;
			updateDisplayRect();
		}
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		updateDisplayRect();
		if (previewBounds == null) {
			previewBounds = new Rectangle(getX(), getY(), getWidth(), getHeight());
			if (backgroundBoundsPending && MyHelpers.playScreen instanceof PlayScreen) {
				((PlayScreen) MyHelpers.playScreen).updateBackgroundBounds();
			}
		}
	}

	private void updateDisplayRect() {
		Stage s = getStage();
		if (s != null) {
			displayRect = new Rectangle(0, 0, s.getWidth(), s.getHeight());
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// A resize on the game select screen takes the new board size as the preview area and
		// lays the preview out again.
		if (previewResized && MyHelpers.playScreen instanceof PlayScreen) {
			previewResized = false;
			previewBounds = new Rectangle(0, 0, getWidth(), getHeight());
			PlayScreen screen = (PlayScreen) MyHelpers.playScreen;
			screen.updateBackgroundBounds();
			if (GameOptions.getInstance().playPreview) {
				screen.applyPreview(PlayScreen.previewScale);
			}
		}
	}

	/** Board width for the game's layout: the view width less the side insets. */
	public int getViewWidth() {
		return (int) (getWidth() - leftInset - rightInset);
	}

	public int getViewHeight() {
		return (int) getHeight();
	}

	/** True while cards move or touches are locked. */
	public boolean isBusy() {
		return runningMoves > 0 || locked;
	}

	public boolean isDragging() {
		return dragging;
	}

	/**
	 * The runnable runs once the next card move (moveCards and the other move calls) has ended.
	 * Runnables queued before one move all run after it, in the order they were queued.
	 */
	public void setOnAnimationEnd(Runnable runnable) {
		onAnimationEnd.add(runnable);
	}

	/**
	 * Moves each card to the point of the same index. Card i starts i * delay seconds late. The
	 * duration shrinks with the first card's distance, down to MIN_DURATION_RATIO of it for short
	 * moves.
	 */
	public void moveCards(ArrayList<TCard> cards, ArrayList<? extends Vector2> points, float duration, float delay) {
		startMove(cards, points, null, 0.0f, duration, delay, false);
	}

	/**
	 * fullDuration true keeps the given duration whatever the distance.
	 */
	public void moveCards(ArrayList<TCard> cards, ArrayList<? extends Vector2> points, float duration, float delay,
			boolean fullDuration) {
		startMove(cards, points, null, 0.0f, duration, delay, fullDuration);
	}

	/** Moves every card to the one point (x, y). */
	public void moveCardsTo(ArrayList<TCard> cards, float x, float y, float duration) {
		ArrayList<Point> points = new ArrayList<>();
		for (int i = 0; i < cards.size(); i++) {
			points.add(new Point(x, y));
		}
		startMove(cards, points, null, 0.0f, duration, 0.0f, false);
	}

	public void moveCard(TCard card, float x, float y, float duration) {
		ArrayList<TCard> cards = new ArrayList<>();
		cards.add(card);
		moveCardsTo(cards, x, y, duration);
	}

	/** A move that always takes the full duration. */
	public void slideCards(ArrayList<TCard> cards, ArrayList<? extends Vector2> points, float duration, float delay) {
		startMove(cards, points, null, 0.0f, duration, delay, true);
	}

	/**
	 * Moves the cards as moveCards does and turns card i to angle + rotations[i] degrees on the
	 * way.
	 */
	public void moveCardsRotate(ArrayList<TCard> cards, ArrayList<? extends Vector2> points, float duration, float delay,
			float angle, ArrayList<Float> rotations) {
		startMove(cards, points, rotations, angle, duration, delay, false);
	}

	private void startMove(ArrayList<TCard> cards, ArrayList<? extends Vector2> points, ArrayList<Float> rotations, float angle,
			float duration, float delay, boolean fullDuration) {
		final ArrayList<Runnable> ends = new ArrayList<>(onAnimationEnd);
		onAnimationEnd.clear();
		moveSerial++;
		if (game != null) {
			game.onStartAnime();
		}
		int count = Math.min(cards.size(), points.size());
		if (!fullDuration && count > 0) {
			// 移動距離に応じて時間を調整
			Point from = cards.get(0).getPoint();
			Vector2 to = points.get(0);
			float length = Math.min(getViewWidth(), getViewHeight());
			if (length > 0) {
				float ratio = Math.min(from.dst(to) / length, 1.0f);
				duration *= Math.max(ratio, MIN_DURATION_RATIO);
			}
		}
		float total = 0.0f;
		for (int i = 0; i < count; i++) {
			TCard card = cards.get(i);
			Vector2 point = points.get(i);
			stopMoves(card);
			Action move = TCard.moveTo(point.x, point.y, duration);
			if (rotations != null && i < rotations.size()) {
				card.setOrigin(Align.center);
				move = Actions.parallel(move, Actions.rotateTo(angle + rotations.get(i), duration));
			}
			float wait = delay * i;
			card.addAction(wait > 0 ? Actions.delay(wait, move) : move);
			total = Math.max(total, wait + duration);
		}
		runningMoves++;
		// The end runs one frame after the longest card move has finished (the millisecond covers
		// rounding in the cards' own timers), so the cards stand at their targets when it runs.
		addAction(Actions.sequence(Actions.delay(total + 0.001f), Actions.run(new Runnable() {
			@Override
			public void run() {
				if (runningMoves > 0) {
					runningMoves--;
				}
				for (Runnable end : ends) {
					if (end != null) {
						end.run();
					}
				}
			}
		})));
	}

	/**
	 * Drops the card's running moves, so a new move or a drag takes over; its other actions (the
	 * hint shake, a flip) go on.
	 */
	private static void stopMoves(TCard card) {
		Array<Action> actions = card.getActions();
		for (int i = actions.size - 1; i >= 0; i--) {
			if (isMove(actions.get(i))) {
				card.removeAction(actions.get(i));
			}
		}
	}

	private static boolean isMove(Action action) {
		if (action instanceof MoveToAction) {
			return true;
		}
		if (action instanceof DelegateAction) {
			return isMove(((DelegateAction) action).getAction());
		}
		if (action instanceof ParallelAction) {
			for (Action part : ((ParallelAction) action).getActions()) {
				if (isMove(part)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lays the cards out again through the game; animate says whether the game moves them there
	 * (it reads animated) or places them.
	 */
	public void arrangeCards(boolean animate) {
		if (game == null) {
			return;
		}
		boolean saved = animated;
		animated = animate;
		game.arrangeCards();
		animated = saved;
	}

	/** Unhighlights the tap selection without telling the listener. */
	public void clearSelection() {
		if (selectedCards == null) {
			return;
		}
		ArrayList<TCard> cards = selectedCards;
		selectedCards = null;
		for (TCard card : cards) {
			card.toHighlight(false);
		}
	}

	/**
	 * Ends the touch in progress. Dragged cards go back to where they were picked up and the
	 * listener gets onDragCancel with card, or the top dragged card when card is null.
	 */
	public void cancelTouch(TCard card) {
		cancelPendingTap();
		touchActive = false;
		longPressed = false;
		clearHover();
		if (grabbedCards.size() > 0 && dragging) {
			cancelDrag(card);
		}
		grabbedCards.clear();
		grabbedPoints.clear();
		dragging = false;
	}

	/**
	 * Drops every pending move end, touch and selection. Cards keep their place.
	 */
	public void reset() {
		clearActions();
		onAnimationEnd.clear();
		runningMoves = 0;
		pendingTap = null;
		touchActive = false;
		dragging = false;
		longPressed = false;
		clearHover();
		grabbedCards.clear();
		grabbedPoints.clear();
		clearSelection();
		locked = false;
		scale = 1.0f;
	}

	/** Drops the game and the stage objects; the view is not used again. */
	public void release() {
		reset();
		listener = null;
		game = null;
		stockCards = null;
		tapHighlight = null;
		backgroundGroup = null;
		cardLayer = null;
		stage = null;
		remove();
	}

	/**
	 * A tap on the board outside the cards (PlayScreen's background listener): the listener takes
	 * it first, otherwise the activity toggles its toolbar.
	 */
	public void onSingleTapBack() {
		if (listener != null && game != null) {
			synchronized (game) {
				if (listener.onSingleTapBack()) {
					return;
				}
			}
		}
		final Activity activity = MyHelpers.currentActivity;
		if (activity instanceof PlaySolitaireActivity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((PlaySolitaireActivity) activity).onSingleTapBack();
				}
			});
		}
	}

	/** The back key puts a dragged card back and drops the selection. */
	public void onBackPressed() {
		cancelTouch(null);
		clearSelection();
	}

	// ---- touch ----

	/** Screen coordinates to the board's point space. */
	Point toBoardPoint(float screenX, float screenY) {
		Vector2 v = new Vector2(screenX, screenY);
		Stage s = getStage();
		if (s != null) {
			s.screenToStageCoordinates(v);
		}
		return new Point(v.x - getX() - leftInset, getY() + getHeight() - v.y);
	}

	private boolean isStackSelectable() {
		// Touch mode 1 selects stacks by tap; mode 2 is the games' one-tap moves.
		return GameOptions.getInstance().touchMode == 1;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		if (pointer > 0) {
			// A second finger ends the touch.
			if (touchActive && listener != null) {
				listener.onMultiTouch(grabbedCards.size() > 0 ? grabbedCards.get(0) : null);
			}
			return true;
		}
		touchActive = false;
		touchConsumed = false;
		touchOnStock = false;
		dragging = false;
		dragEnded = false;
		longPressed = false;
		grabbedCards.clear();
		grabbedPoints.clear();
		if (listener == null || game == null || isBusy()) {
			return false;
		}
		synchronized (game) {
			touchCount++;
			game.onNotifyTouch();
			Point p = toBoardPoint(x, y);
			downX = p.x;
			downY = p.y;
			TCard touched = game.findCardAt(p.x, p.y);
			if (!listener.onTouchDown(touched)) {
				return false;
			}
			touchActive = true;
			touchOnStock = touched != null && stockCards != null && stockCards.contains(touched);
			ArrayList<TCard> cards = game.findCardList(p.x, p.y);
			if (cards != null && cards.size() > 0 && !touchOnStock && listener.onDragStart(cards.get(0))) {
				// ドラッグ情報を初期化
				grabbedCards.addAll(cards);
				for (TCard card : cards) {
					grabbedPoints.add(card.getPoint());
				}
			}
			touchConsumed = touched != null || grabbedCards.size() > 0;
			return touchConsumed;
		}
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		if (!touchActive || game == null || listener == null) {
			return false;
		}
		touchActive = false;
		grabbedCards.clear();
		grabbedPoints.clear();
		synchronized (game) {
			final Point p = toBoardPoint(x, y);
			final TCard tapped = game.findCardAt(p.x, p.y);
			if (count >= 2) {
				cancelPendingTap();
				if (tapped == null) {
					return backTap();
				}
				clearSelection();
				listener.onDoubleTap(tapped);
				listener.onMoveEnd();
				return true;
			}
			if (tapped != null) {
				if (listener.onSingleTapNoWait(tapped)) {
					listener.onMoveEnd();
					return true;
				}
				// The single tap waits for a possible second tap.
				cancelPendingTap();
				pendingTap = Actions.delay(TAP_INTERVAL, Actions.run(new Runnable() {
					@Override
					public void run() {
						pendingTap = null;
						if (game == null || listener == null || isBusy()) {
							return;
						}
						synchronized (game) {
							handleSingleTap(tapped, p);
						}
					}
				}));
				addAction(pendingTap);
				return true;
			}
			// 選択中のカードの移動、またはカードスタックの選択
			if (isStackSelectable()) {
				if (selectedCards != null) {
					ArrayList<TCard> selected = selectedCards;
					clearSelection();
					TCard dropCard = game.findCardNear(selected.get(0), p.x, p.y);
					if (dropCard != null) {
						dropSelection(selected, dropCard);
					}
					return true;
				}
				ArrayList<TCard> stack = game.findCardList(p.x, p.y);
				if (stack != null && stack.size() > 0) {
					selectStack(stack);
					return true;
				}
			}
			return backTap();
		}
	}

	/**
	 * A tap that hit no card. When touchDown let the touch through, the stage's background
	 * listener reports it; otherwise it is reported here.
	 */
	private boolean backTap() {
		if (!touchConsumed) {
			return false;
		}
		onSingleTapBack();
		return true;
	}

	private void handleSingleTap(TCard tapped, Point p) {
		ArrayList<TCard> selected = selectedCards;
		clearSelection();
		if (isStackSelectable() && selected != null) {
			// Tapping the first selected card only deselects.
			if (selected.get(0) != tapped) {
				dropSelection(selected, tapped);
			}
			return;
		}
		int serial = moveSerial;
		listener.onSingleTap(tapped);
		listener.onMoveEnd();
		// アニメーションが始まらなければカードスタックの選択を試みる
		if (serial == moveSerial && isStackSelectable()) {
			ArrayList<TCard> stack = game.findCardList(p.x, p.y);
			if (stack != null && stack.size() > 0) {
				selectStack(stack);
			}
		}
	}

	private void selectStack(ArrayList<TCard> cards) {
		// ゲーム側でタップを処理した場合は選択しない
		if (game.onSingleTapInCard(cards)) {
			listener.onMoveEnd();
			return;
		}
		selectedCards = cards;
		for (TCard card : cards) {
			card.toHighlight(true);
		}
		listener.onCardsSelected(cards);
	}

	private void dropSelection(ArrayList<TCard> cards, TCard dropCard) {
		// The listener gets a list of its own.
		if (listener.onDrop(new ArrayList<>(cards), dropCard)) {
			listener.onCardsMoved();
		} else {
			AppBean.playSoundEffect("se_cancel");
		}
	}

	private void cancelPendingTap() {
		if (pendingTap != null) {
			removeAction(pendingTap);
			pendingTap = null;
		}
	}

	@Override
	public boolean longPress(float x, float y) {
		if (!touchActive || dragging || game == null || listener == null) {
			return false;
		}
		synchronized (game) {
			Point p = toBoardPoint(x, y);
			ArrayList<TCard> cards = game.findCardsNear(p.x, p.y);
			if (cards == null || cards.size() <= 0) {
				return false;
			}
			if (!listener.onDragStart(cards.get(0))) {
				return false;
			}
			longPressed = true;
			grabbedCards.clear();
			grabbedPoints.clear();
			listener.onLongPress(cards.get(0));
			return true;
		}
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		// A flick that ended a drag is a drop, not a flick.
		if (!touchActive || dragEnded || dragging || longPressed || listener == null || game == null) {
			return false;
		}
		int direction;
		if (Math.abs(velocityX) >= Math.abs(velocityY)) {
			direction = velocityX < 0 ? 1 : 2;
		} else {
			direction = velocityY < 0 ? 3 : 4;
		}
		synchronized (game) {
			return listener.onFlick(direction, touchOnStock);
		}
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		if (!touchActive || longPressed || grabbedCards.size() == 0 || game == null || listener == null) {
			return false;
		}
		synchronized (game) {
			Point p = toBoardPoint(x, y);
			TCard top = grabbedCards.get(0);
			if (!dragging) {
				dragging = true;
				cancelPendingTap();
				clearSelection();
				for (TCard card : grabbedCards) {
					stopMoves(card);
					card.toFront();
				}
				if (TCard.dragZoom) {
					top.setOrigin(Align.center);
					top.setScale(1.1f);
				}
			}
			float dx = p.x - downX;
			float dy = p.y - downY;
			// The cards follow the finger without setPoint, so their resting place stays where
			// they were picked up.
			for (int i = 0; i < grabbedCards.size(); i++) {
				TCard card = grabbedCards.get(i);
				Point from = grabbedPoints.get(i);
				Vector2 g = TCard.androidP2gdxP(from.x + dx, from.y + dy);
				card.setPosition(g.x, g.y - card.getHeight());
			}
			if (GameOptions.getInstance().dragHighlight) {
				// The drop target is looked up at the center of the top card.
				Point c = top.getPoint();
				TCard dropCard = game.findCardNear(top, c.x + top.getWidth() / 2, c.y + top.getHeight() / 2);
				if (dropCard != hoverCard) {
					clearHover();
					if (dropCard != null) {
						hoverCard = dropCard;
						game.highlightCard(dropCard, true, false);
					}
				}
			}
			return true;
		}
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		if (!touchActive || !dragging || grabbedCards.size() == 0 || game == null || listener == null) {
			return false;
		}
		synchronized (game) {
			dragging = false;
			dragEnded = true;
			clearHover();
			TCard top = grabbedCards.get(0);
			top.setScale(1.0f);
			// ドロップ処理
			Point c = top.getPoint();
			TCard dropCard = game.findCardNear(top, c.x + top.getWidth() / 2, c.y + top.getHeight() / 2);
			// Copied because the grab list is cleared next; the listener gets a list of its own.
			ArrayList<TCard> cards = new ArrayList<>(grabbedCards);
			if (dropCard != null && listener.onDrop(cards, dropCard)) {
				listener.onDropEnd();
			} else {
				AppBean.playSoundEffect("se_cancel");
				cancelDrag(null);
			}
			grabbedCards.clear();
			grabbedPoints.clear();
			return true;
		}
	}

	/** ドラッグ中のカードをドロップせずに中断し、アニメーションで元の位置に戻す */
	private void cancelDrag(TCard card) {
		final TCard canceled = card != null ? card : grabbedCards.get(0);
		grabbedCards.get(0).setScale(1.0f);
		setOnAnimationEnd(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDragCancel(canceled);
				}
			}
		});
		moveCards(new ArrayList<>(grabbedCards), new ArrayList<>(grabbedPoints), 0.2f, 0.0f);
	}

	private void clearHover() {
		if (hoverCard == null) {
			return;
		}
		if (game != null) {
			game.highlightCard(hoverCard, false, false);
		}
		hoverCard = null;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	@Override
	public void pinchStop() {
	}

	// ---- the same members under the other names the games and screens call them ----

	public void runAfterAnimation(Runnable runnable) { setOnAnimationEnd(runnable); }

	public void setAnimationCallback(Runnable runnable) { setOnAnimationEnd(runnable); }

	public void postRunnable(Runnable runnable) { setOnAnimationEnd(runnable); }

	public void queueAction(Runnable runnable) { setOnAnimationEnd(runnable); }

	public void queueEvent(Runnable runnable) { setOnAnimationEnd(runnable); }

	public void post(Runnable runnable) { setOnAnimationEnd(runnable); }

	public void postTask(Runnable runnable) { setOnAnimationEnd(runnable); }

	public void queueAfterAnimation(Runnable runnable) { setOnAnimationEnd(runnable); }

	public void animateCards(ArrayList<TCard> cards, ArrayList<? extends Vector2> points, float duration, float delay) { moveCards(cards, points, duration, delay); }

	public void animateCards(ArrayList<TCard> cards, ArrayList<? extends Vector2> points, float duration, float delay, boolean fullDuration) { moveCards(cards, points, duration, delay, fullDuration); }

	public void animateMove(ArrayList<TCard> cards, ArrayList<? extends Vector2> points, float duration, float delay, boolean fullDuration) { moveCards(cards, points, duration, delay, fullDuration); }

	public void animateFrom(ArrayList<TCard> cards, ArrayList<? extends Vector2> points, float duration, float delay, boolean fullDuration) { moveCards(cards, points, duration, delay, fullDuration); }

	public void animateCardsTo(ArrayList<TCard> cards, ArrayList<? extends Vector2> points, float duration, float delay, boolean fullDuration) { moveCards(cards, points, duration, delay, fullDuration); }

	public void animateTo(ArrayList<TCard> cards, ArrayList<? extends Vector2> points, float duration, float delay) { moveCards(cards, points, duration, delay); }

	public void animateDeal(ArrayList<TCard> cards, ArrayList<? extends Vector2> points, float duration, float delay) { moveCards(cards, points, duration, delay); }

	public void moveCardsTo(ArrayList<TCard> cards, ArrayList<? extends Vector2> points, float duration, float delay) { moveCards(cards, points, duration, delay); }

	public void animateCard(TCard card, float x, float y, float duration) { moveCard(card, x, y, duration); }

	public void animateMove(TCard card, float x, float y, float duration) { moveCard(card, x, y, duration); }

	public int getGameWidth() { return getViewWidth(); }

	public int getGameHeight() { return getViewHeight(); }

	public int getBoardWidth() { return getViewWidth(); }

	public int getBoardHeight() { return getViewHeight(); }

	public int getPlayWidth() { return getViewWidth(); }

	public int getPlayHeight() { return getViewHeight(); }

	public int getBaseWidth() { return getViewWidth(); }

	public int getBaseHeight() { return getViewHeight(); }

	public int getScreenWidth() { return getViewWidth(); }

	public int getScreenHeight() { return getViewHeight(); }

	public int getFieldWidth() { return getViewWidth(); }

	public int getFieldHeight() { return getViewHeight(); }

	/** The shorter board side, the same in portrait and landscape. */
	public int getBoardSize() { return Math.min(getViewWidth(), getViewHeight()); }

	public int getBaseSize() { return Math.min(getViewWidth(), getViewHeight()); }

	public boolean isAnimating() { return isBusy(); }

	/**
	 * What the view reports to the game. Handlers returning boolean say whether they took the
	 * event.
	 */
	public interface OnUIEventListener {
		/** A finger went down on card (null off the cards); false ignores the touch. */
		boolean onTouchDown(TCard card);

		/** card, the top of the touched stack, is about to be dragged; false refuses. */
		boolean onDragStart(TCard card);

		/** @return true if the cards were dropped on last */
		boolean onDrop(ArrayList<TCard> cards, TCard last);

		/** A refused drag has been put back. */
		void onDragCancel(TCard card);

		/** A tap confirmed as single (no second tap followed). */
		boolean onSingleTap(TCard card);

		/** A tap, before waiting for a second one. @return true if it is handled here */
		boolean onSingleTapNoWait(TCard card);

		void onDoubleTap(TCard card);

		void onLongPress(TCard card);

		/** A second finger touched the board. */
		void onMultiTouch(TCard card);

		/**
		 * A quick swipe: direction 1 left, 2 right, 3 up, 4 down; rightSwipe tells that it began on
		 * the stock.
		 */
		boolean onFlick(int direction, boolean rightSwipe);

		/** @return true if handled; otherwise the activity gets the background tap */
		boolean onSingleTapBack();

		/** A stack was selected by tap (touch mode 1). */
		void onCardsSelected(ArrayList<TCard> cards);

		/** A drag was dropped and taken. */
		void onDropEnd();

		/** A tap or double tap has been handled. */
		void onMoveEnd();

		/** A tap moved the selected cards. */
		void onCardsMoved();
	}
}
