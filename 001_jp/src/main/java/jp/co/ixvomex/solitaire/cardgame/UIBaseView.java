/*
 * Abstract SurfaceView for a card game board that turns touches into drags, taps, double taps,
 * long presses and stack selections, reports them to an OnUIEventListener, and paints on a
 * background Painter thread. Touch handlers run on the UI thread while holding the game object's
 * monitor. They move cards, grow a dirty rectangle through mergeDirty, and request a state from
 * the painter. The painter loops while the static running flag is set and reads the static
 * animeState: states 1 to 3 repaint once, and states 4 to 8 drain animeQueue. State 0 either
 * replays a finger release that arrived during an animation or sleeps. Tasks added with
 * addStartTask or addEndTask go into the next queued animation, so they must be added before the
 * animate call. Frame counts adapt to measured timing and can be saved in SharedPreferences.
 */
package jp.co.ixvomex.solitaire.cardgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.analyze.AAnalyze;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyNotificationCenter;

/**
 * Handles its own gestures and surface lifecycle; subclasses supply drawMain and may override
 * drawBelow, drawAbove, onDetach and onAnimeStep.
 */
public abstract class UIBaseView extends SurfaceView implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, SurfaceHolder.Callback {
	/**
	 * While true, touches are not acted on and isAnimating reports true.
	 */
	public boolean inputBlocked;
	/**
	 * Static, so it is shared by every instance. surfaceCreated sets it and surfaceDestroyed
	 * clears it; when it is false the painter loop exits and running animations abort.
	 */
	protected static boolean running;
	/** 描画スレッドの状態（0: 待機、1～3: 再描画、4～8: アニメーション） */
	protected static int animeState = 0;
	/**
	 * Frame count for animations of 0.25 s or longer. adjustFrames moves it in steps of 2, capping
	 * raises at 22 and lowering at 11.
	 */
	static int basicAnimeFrames = 11;
	/**
	 * Frame count for animations shorter than 0.25 s. adjustFrames moves it in steps of 1, between
	 * 8 and 12.
	 */
	static int shortAnimeFrames = 8;
	/**
	 * Minimum frame count after distance scaling has shrunk an animation. adjustFrames keeps it
	 * between 4 and 7.
	 */
	static int adjustAnimeFrames = 4;
	protected long touchDownTime;
	/**
	 * Union of screen areas waiting to be repainted, guarded by the game monitor. When it is null,
	 * paintCanvas locks the whole surface.
	 */
	protected Rect dirtyRect;
	/**
	 * beginAnime sets it. handleSingleTap clears it before calling the listener, so afterwards it
	 * shows whether the tap queued an animation.
	 */
	boolean animeStarted;
	/**
	 * Working values the painter copies from the current AnimeItem. Distance scaling may shrink
	 * both before the frames are stepped.
	 */
	float frameDuration;
	int frameCount;
	/**
	 * gestureHandled is set by the detector's tap callbacks, which tells handleTouch to stop.
	 * tapHandled tells onSingleTapConfirmed that handleTouch already dealt with the tap.
	 */
	private boolean gestureHandled, tapHandled;
	/**
	 * True only around the getDragCards calls that collect a stack for selection instead of
	 * starting a drag.
	 */
	public boolean collectOnly;
	OnUIEventListener eventListener;
	/**
	 * Copy of a release event that arrived while an animation held input. The painter replays it
	 * through handleTouch once animeState is back to 0.
	 */
	MotionEvent pendingEvent;
	/**
	 * fullRedraw makes the next paint cover the whole surface. The painter sets animeRunning and
	 * animeFinishing for an animation; finishAnime clears animeFinishing only if no end task set
	 * animeRunning again.
	 */
	protected boolean fullRedraw, animeRunning, animeFinishing;
	/**
	 * Created in surfaceCreated when absent; joined and set to null in surfaceDestroyed.
	 */
	protected Painter mAnimeThread;
	SurfaceHolder surfaceHolder;
	private GestureDetector gestureDetector;
	public boolean paused;

	/**
	 * Surface size from surfaceChanged, truncated to int when passed to game.layout.
	 */
	public float mWidth, mHeight;
	/**
	 * Touch point the dragged cards were last moved to. Each move shifts the cards by the distance
	 * from here and then updates it.
	 */
	float mDragX, mDragY;
	/**
	 * Becomes true once a move passes the drag threshold, or immediately when moveToTouch snaps
	 * the cards to the finger.
	 */
	protected boolean dragging;
	public CardGame game;
	/**
	 * Set when onLongPress is accepted, so the following release is not treated as a background
	 * tap.
	 */
	boolean longPressed;
	/**
	 * Cleared on every ACTION_DOWN. When it is set, onLongPress ignores one long press and clears
	 * it.
	 */
	public boolean longPressSkip;
	/**
	 * Drop target currently highlighted during a drag; only used when the dragHighlight option is
	 * on.
	 */
	TCard hoverCard;
	/**
	 * Stack chosen by a tap in stack-selection mode, or null. A later tap drops it onto the target
	 * under the finger.
	 */
	ArrayList selectedCards;

	/** タッチで掴んだカードのリスト */
	private ArrayList clickedCards = new ArrayList();

	/**
	 * Position of the most recent ACTION_DOWN; -1 before the first touch.
	 */
	protected float mLastX = -1, mLastY = -1;
	protected final float hitRatio = 0.15f;
	protected final long doubleTapDelay = 200;

	/**
	 * FIFO of AnimeItem guarded by its own monitor. animateCallback inserts at the front, and the
	 * other animate methods append.
	 */
	ArrayList animeQueue = new ArrayList();
	/**
	 * Pending tasks. Each animate call hands these lists to its AnimeItem and replaces them with
	 * empty ones.
	 */
	ArrayList startTasks = new ArrayList();
	ArrayList endTasks = new ArrayList();

	/**
	 * Called by paintCanvas between drawBelow and drawAbove. The game monitor is held, and the
	 * canvas may be limited to the dirty area.
	 */
	protected abstract void drawMain(Canvas c, Paint p);

	/**
	 * Resets the static animeState so a new view does not start in a state left by an earlier one.
	 */
	public UIBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		animeState = 0;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setFixedSize(getWidth(), getHeight());
		// Because this class also implements OnDoubleTapListener, the detector delivers double-tap
		// and confirmed single-tap callbacks here as well.
		gestureDetector = new GestureDetector(context, this);
	}

	public final void setEventListener(OnUIEventListener listener) {
		eventListener = listener;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The static UIObject.view is pointed at this view whenever its surface appears;
		// paintCanvas repeats the same check.
		if(UIObject.view != this) {
			UIObject.view = this;
		}
		// running must be set before the painter starts, because its loop exits at once when
		// isNotRunning is true.
		running = true;
		if(mAnimeThread == null) {
			mAnimeThread = new Painter(this);
			mAnimeThread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The new size is stored, then the game lays out while holding its monitor, so the
		// painter, which paints under the same lock, never sees a half-finished layout.
		mWidth = width;
		mHeight = height;
		if(game != null) {
			synchronized(game) {
				this.relayout();
			}
		}
		this.forceRedraw();
	}

	/**
	 * Layout card game.
	 */
	public void relayout() {
		// Does nothing without a game. Otherwise it rebinds the renderer to this view and lays the
		// game out at the current size.
		if(game == null) {
			return;
		}
		System.gc();
		game.renderer.setView(this);
		game.layout((int) mWidth, (int) mHeight);
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Order matters. Clearing running makes the painter loop exit; setAnimeState notifies,
		// which wakes a painter waiting in waitForWork, so join can return.
		running = false;
		mAnimeThread.setAnimeState(0);
		try {
			mAnimeThread.join();
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		mAnimeThread = null;
		// Bitmap cache clearing and the subclass cleanup run under the game monitor, so they
		// cannot overlap a paint.
		if(game != null) {
			synchronized(game) {
				TCard.clearBitmapCache();
				this.onDetach();
			}
		}
		// Highlights are dropped without marking anything dirty, because no surface is left to
		// repaint.
		resetHighlights();
		dirtyRect = null;
		MyNotificationCenter.getInstance().removeObserver(this);
	}

	/**
	 * surfaceDestroyed の中で呼ばれる。<br/>
	 * サブクラスで後始末を実装する。
	 */
	protected void onDetach() {
		// 処理なし
	}

	/**
	 * No-op when no painter exists. Otherwise it stores the state and wakes the painter.
	 */
	protected final void requestState(int state) {
		if(mAnimeThread != null) {
			mAnimeThread.setAnimeState(state);
		}
	}

	/**
	 * Hooks drawn under and over drawMain on the same locked canvas; empty by default.
	 */
	protected void drawBelow(Canvas c, Paint p) {
	}

	protected void drawAbove(Canvas c, Paint p) {
	}

	/**
	 * タッチイベントの処理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The finally block runs flushDirty on every return path, so any area marked dirty during
		// handling gets a repaint request.
		try {
			if(this.game == null) {
				return true;
			}
			// The first touch starts play when the game has neither started nor finished.
			if(this.game != null && !(this.game.started || this.game.isFinished())) {
				this.game.startPlay();
			}
			if(!running) {
				return false;
			}
			// When the game is not in play, every touch counts as a background tap and is reported
			// as not handled.
			if(!this.game.isPlaying()) {
				this.handleBackTap();
				return false;
			}
			synchronized(this.game) {
				this.game.onNotifyTouch();
				// While an overlay is shown, only the release counts, and it is treated as a
				// background tap.
				if(this.game.overlayShown && event.getAction() == MotionEvent.ACTION_UP) {
					this.handleBackTap();
					return true;
				}
				// Cards are handled only when the painter is idle and no animation or input block
				// is active. Two or more pointers go to onMultiTouch with a null card instead.
				if(animeState == 0 && !animeRunning && !animeFinishing && !inputBlocked && !this.game.overlayShown) {
					if(event.getPointerCount() > 1) {
						this.eventListener.onMultiTouch(null);
					} else {
						this.handleTouch(event);
					}
				} else if(clickedCards.size() > 0) {
					// 指を離したイベントは描画スレッドで後から処理する
					int action = event.getAction();
					// During an animation, only a release of held cards is kept, so the drop is
					// not lost. obtain copies the event because the framework may recycle the
					// original after dispatch, and a later release overwrites an earlier one.
					if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
						this.pendingEvent = MotionEvent.obtain(event);
					}
				}
			}
			return true;
		} finally {
			this.flushDirty();
		}
	}

	/** カード操作のためのタッチを処理する。 */
	private void handleTouch(MotionEvent event) {
		// Runs on the UI thread for live touches and on the painter thread for replayed releases.
		// ACTION_DOWN grabs cards, ACTION_MOVE drags them, and every other action is a tap or a
		// drop.
		float x = event.getX();
		float y = event.getY();
		gestureHandled = false;
		if(this.gestureDetector == null || this.game == null) {
			return;
		}
		synchronized(this.game) {
			// The detector may call onDoubleTap during this call. That method re-enters the game
			// monitor, which Java allows, and sets gestureHandled so nothing else happens here.
			this.gestureDetector.onTouchEvent(event);
			if(gestureHandled) {
				return;
			}
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				AAnalyze.trackTouch(MyHelpers.getContext());
				// These values are refreshed on every down, even while a drag from an earlier down
				// is still active.
				touchDownTime = System.currentTimeMillis();
				mLastX = x;
				mLastY = y;
				this.longPressSkip = false;
				if(dragging) {
					break;
				}
				this.longPressed = false;
				this.tapHandled = false;
				// The first card returned is the one onDragStart is asked about and the one whose
				// position leads the drag.
				ArrayList cards = this.game.getDragCards(x, y);

				// 掴むカードが無いか、ドラッグを拒否されたら何もしない
				if(cards == null || cards.size() == 0) {
					break;
				}
				if(!this.eventListener.onDragStart((TCard) cards.get(0))) {
					break;
				}

				// ドラッグ情報を初期化
				this.clickedCards.clear();
				// The list is copied into clickedCards because the drop path and cancelDrag clear
				// it.
				this.clickedCards.addAll(cards);
				this.game.prepareDrag(this.clickedCards);

				// Coordinates are truncated, so later deltas are whole pixels.
				mDragX = (int) x;
				mDragY = (int) y;
				dragging = false;

				// カードをタッチ位置へ寄せてからドラッグを始める
				if(game.moveToTouch) {
					game.moveToTouch = false;
					TCard top = (TCard) cards.get(0);
					int possibleDragX = (int) (mDragX - top.getPosX());
					int possibleDragY = (int) (mDragY - top.getPosY());
					for(TCard card : (ArrayList<TCard>) clickedCards) {
						card.shiftBy(possibleDragX, possibleDragY);
					}
					dragging = true;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
				// ドラッグ中のカードが無ければ何もしない
				if(clickedCards.size() == 0) {
					break;
				}
				// Delta from the last point the cards were moved to, not from the original down
				// point.
				int dx = (int) (x - mDragX);
				int dy = (int) (y - mDragY);
				// ドラッグ判定の閾値を画面の短辺から求める
				if(Constant.dragThreshold <= 0) {
					int[] screen = MyHelpers.getScreenSize();
					Constant.dragThreshold = Math.min(screen[0], screen[1]) / Constant.dragThresholdDivisor;
				}
				if(Constant.dragThreshold <= 0) {
					int[] screen = MyHelpers.getScreenSize();
					Constant.dragThreshold = Math.min(screen[0], screen[1]) / Constant.dragThresholdDivisor;
				}
				// The cards stay put until the finger moves more than this in either axis. For
				// example, a card width of 100 and a threshold of 12 give max(20,12)=20 pixels, so
				// small jitter still ends as a tap.
				int move = Math.max(TCard.getCardWidth() / 5, Constant.dragThreshold);
				if(!dragging && Math.abs(dx) <= move && Math.abs(dy) <= move) {
					break;
				}
				// ドラッグ中のカードを移動
				this.setSelectionState(false, true);
				mDragX = (int) x;
				mDragY = (int) y;
				Rect drawRect = null;
				int index = -1;
				// Starting from the top card's bounds, each card's bounds before and after its
				// shift are passed to expandBounds with drawRect, so the repaint covers both old
				// and new positions.
				for(int i = 0; i < this.clickedCards.size(); i++) {
					TCard card = (TCard) this.clickedCards.get(i);
					index++;
					if(index == 0) {
						drawRect = card.getBounds();
						card.setEnlarged(true);
						card.expandBounds(drawRect);
						drawRect = card.getBounds();
						card.expandBounds(drawRect);
					}
					card.expandBounds(drawRect);
					card.shiftBy(dx, dy);
					card.expandBounds(drawRect);
				}
				this.dragging = true;
				// The drop target is searched at the top card's center. Removing the old hover
				// highlight comes before setting the new one, because setHoverState(false, …)
				// clears hoverCard.
				if(GameOptions.getInstance().dragHighlight) {
					// The old hover card's area is added so its highlight is erased when the
					// target changes or disappears.
					if(hoverCard != null) {
						hoverCard.expandBounds(drawRect);
					}
					TCard top = (TCard) this.clickedCards.get(0);
					PointF c = top.getCenter();
					TCard dropCard = this.game.findDropTarget(top, c.x, c.y);
					if(dropCard != null) {
						if(dropCard != hoverCard) {
							setHoverState(false, true, drawRect);
							hoverCard = dropCard;
							setHoverState(true, true, drawRect);
						}
					} else {
						setHoverState(false, true, drawRect);
					}
				}
				// A single repaint of the combined area (state 2) is requested rather than an
				// animation.
				this.mergeDirty(drawRect);
				requestState(2);
				break;
			default:
				// Without an active drag, the release is a tap. Enabled cards are left to
				// onSingleTapConfirmed so a double tap can still be recognised, while disabled
				// cards are handled at once.
				if(!dragging) {
					TCard tapped = this.game.findCardAt(x, y);
					if(tapped != null && tapped.enabled) {
						boolean canceled = false;
						// In touchMode 2, autoCollect runs first, and onSingleTapNoWait may then
						// consume the tap entirely.
						if(this.handleModeTap()) {
							if(this.eventListener.onSingleTapNoWait(tapped)) {
								this.eventListener.onTapEnd();
								canceled = true;
							}
						}
						if(canceled) {
							this.tapHandled = true;
							this.clickedCards.clear();
							break;
						}
					}
					// Disabled cards never reach onSingleTapConfirmed, which requires enabled, so
					// their tap is handled here.
					if(tapped != null && !tapped.enabled) {
						this.clickedCards.clear();
						this.handleSingleTap(tapped, event);
						break;
					}
					if(tapped != null && tapped.enabled) {
						break;
					}

					// 選択中のカードの移動、またはカードスタックの選択
					boolean selected = false;
					// One-pass block used as a breakable region. It either drops the current
					// selection on the target under the finger, or collects and selects the stack
					// there.
					do {
						if(!isStackEnabled()) {
							break;
						}
						if(this.selectedCards != null) {
							ArrayList selectedCards = this.selectedCards;
							this.setSelectionState(false, true);
							TCard dropCard = this.game.findDropTarget((TCard) selectedCards.get(0), x, y);
							if(dropCard != null) {
								this.dropCards(selectedCards, dropCard);
							}
							this.tapHandled = true;
							this.clickedCards.clear();
							selected = true;
							break;
						}
						this.collectOnly = true;
						ArrayList stack = this.game.getDragCards(x, y);
						this.collectOnly = false;
						if(stack == null) {
							break;
						}
						int stackSize = stack.size();
						if(stackSize > 0) {
							selectStack(stack);
							selected = true;
							break;
						}
					} while(false);
					if(selected) {
						break;
					}
					// Only reached when no card lies under the finger, and it is skipped after an
					// accepted long press.
					if(!longPressed && (tapped == null || !tapped.enabled)) {
						this.handleBackTap();
					}
					break;
				}
				// End of a real drag. The hover highlight is cleared before the drop target is
				// looked up.
				dragging = false;
				if(hoverCard != null) {
					updateHover(true);
					hoverCard = null;
				}
				if(this.clickedCards.size() > 0) {
					TCard top = (TCard) this.clickedCards.get(0);
					// ドロップ処理
					this.mergeDirty(top.getBounds());
					// Un-enlarging changes the card's bounds, so both the before and after areas
					// are marked dirty.
					top.setEnlarged(false);
					this.mergeDirty(top.getBounds());
					PointF c = top.getCenter();
					TCard dropCard = this.game.findDropTarget(top, c.x, c.y);
					// With no target, or when onDrop refuses, a cancel sound plays and cancelDrag
					// animates the cards back.
					if(dropCard == null || !this.dropCards(this.clickedCards, dropCard)) {
						AppBean.playSoundEffect("se_cancel");
						this.cancelDrag();
					}
					this.clickedCards.clear();
					dragging = false;
				}
				break;
			}
		}
	}

	/**
	 * Turns off the drop highlight. The hover card's bounds are read first, because setHoverState
	 * clears hoverCard, and they are then marked dirty.
	 */
	private void updateHover(boolean redrawNow) {
		Rect dirty = null;
		if(hoverCard != null) {
			dirty = hoverCard.getBounds();
		}
		setHoverState(false, redrawNow, dirty);
		if(dirty != null) {
			this.mergeDirty(dirty);
		}
	}

	/**
	 * Sets the highlight on every selected card. Deactivating also reports the old list to
	 * onDeselect and forgets the selection; the cards' union is merged only when markDirty is
	 * true.
	 */
	private void setSelectionState(boolean active, boolean markDirty) {
		if(selectedCards == null) {
			return;
		}
		ArrayList oldSelection = selectedCards;
		Rect drawRect = null;
		for(TCard card : (ArrayList<TCard>) oldSelection) {
			if(markDirty) {
				drawRect = MyHelpers.unionRect(drawRect, card.getBounds());
			}
			card.setHighlighted(active);
		}
		if(!active) {
			if(this.eventListener != null) {
				this.eventListener.onDeselect(oldSelection);
			}
			selectedCards = null;
		}
		if(drawRect != null) {
			this.mergeDirty(drawRect);
		}
	}

	/**
	 * Like deactivating the selection, but without notifying the listener or marking anything
	 * dirty.
	 */
	public final void clearSelection() {
		if(selectedCards == null) {
			return;
		}
		ArrayList cards = selectedCards;
		for(TCard card : (ArrayList<TCard>) cards) {
			card.setHighlighted(false);
		}
		selectedCards = null;
	}

	/** 選択中のカードが有るかどうか */
	@Override
	public boolean isSelected() {
		// Overrides View.isSelected, so it reports whether cards are selected, not the view's own
		// selected state.
		ArrayList current = this.selectedCards;
		if(current == null || current.size() <= 0) {
			return false;
		}
		return true;
	}

	public final void deselectAll() {
		this.setSelectionState(false, true);
		this.flushDirty();
	}

	/**
	 * setDropHighlight returns the cards whose look it changed; their bounds join drawRect.
	 * Deactivating clears hoverCard, so this must run with false before another target is
	 * assigned.
	 */
	private void setHoverState(boolean active, boolean markDirty, Rect drawRect) {
		if(hoverCard == null) {
			return;
		}
		ArrayList cards = this.game.setDropHighlight(hoverCard, active, markDirty);
		if(drawRect != null) {
			for(TCard card : (ArrayList<TCard>) cards) {
				card.expandBounds(drawRect);
			}
		}
		if(!active) {
			hoverCard = null;
		}
	}

	/**
	 * The list is copied because callers clear clickedCards right after, so the listener receives
	 * a list that will not change. onDropComplete runs only when the drop is accepted.
	 */
	private boolean dropCards(ArrayList cards, TCard dropCard) {
		cards = new ArrayList<TCard>(cards);
		boolean dropped = this.eventListener.onDrop(cards, dropCard);
		if(dropped) {
			this.eventListener.onDropComplete();
		}
		return dropped;
	}

	private void handleSingleTap(final TCard tapped, MotionEvent event) {
		// The selection is captured before setSelectionState sets the field to null.
		final ArrayList selectedCards = this.selectedCards;
		this.updateHover(false);
		this.setSelectionState(false, true);
		this.tapHandled = true;
		// With a stack selected, tapping a different card drops the stack on it, and tapping its
		// own first card just deselects.
		if(this.isStackEnabled() && selectedCards != null) {
			if(selectedCards.get(0) != tapped) {
				this.dropCards(selectedCards, tapped);
			}
			this.clickedCards.clear();
		} else {
			// If none of the listener calls queued an animation, the tap tries to select the stack
			// under the finger instead.
			this.animeStarted = false;
			this.eventListener.onTapStart();
			this.eventListener.onSingleTap(tapped);
			this.eventListener.onTapEnd();

			// アニメーションが始まらなければカードスタックの選択を試みる
			if(!this.animeStarted && isStackEnabled()) {
				this.collectOnly = true;
				ArrayList stack = this.game.getDragCards(event.getX(), event.getY());
				this.collectOnly = false;
				if(stack != null && stack.size() > 0) {
					selectStack(stack);
				}
			}
		}
	}

	/** カードスタックの選択を許可するかどうかを返す。 */
	private boolean isStackEnabled() {
		// Needs touchMode above 0 and the game's permission.
		return (GameOptions.getInstance().touchMode > 0) && this.game.isStackSelectable();
	}

	/**
	 * ワンタップ移動モードならその処理を行う
	 * @return ワンタップ移動モードの場合true
	 */
	private boolean handleModeTap() {
		// In touchMode 2, every call runs autoCollect and returns true.
		if(GameOptions.getInstance().touchMode == 2) {
			CardGame.autoCollect();
			return true;
		}
		return false;
	}

	/**
	 * Skips stacks whose first card has a negative suit. It lets the game consume the tap first,
	 * and in touchMode 2 it selects nothing.
	 */
	private void selectStack(ArrayList selectedCards) {
		if(this.isStackEnabled() == false) {
			return;
		}
		if(selectedCards.size() > 0 && ((TCard) selectedCards.get(0)).suit < 0) {
			return;
		}
		// ゲーム側でタップを処理した場合は選択しない
		if(selectedCards.size() > 1 || selectedCards.size() == 1) {
			// When the game handles the tap, the tap ends here and any grab or selection is
			// dropped.
			if(game.onSingleTapInCard(selectedCards)) {
				this.eventListener.onTapEnd();
				this.tapHandled = true;
				this.selectedCards = null;
				this.clickedCards.clear();
				return;
			}
		}
		if(handleModeTap()) {
			return;
		}

		// Assigned before setSelectionState so that call highlights these cards and marks them
		// dirty.
		this.selectedCards = selectedCards;

		this.setSelectionState(true, true);
	}

	/**
	 * 背景がタップされた時の処理。<br/>
	 * リスナーが処理しなければ "singleTapBack" を通知する。
	 */
	private void handleBackTap() {
		// The listener gets the first chance; only when it declines is "singleTapBack" posted.
		if(!this.eventListener.onSingleTapBack()) {
			MyNotificationCenter.getInstance().postNotification("singleTapBack", null);
		}
	}

	/** ドラッグ中のカードをドロップせずに中断し、アニメーションで元の位置に戻す */
	public final void cancelDrag() {
		// The end task must be added before animateMove, which moves pending tasks into its
		// AnimeItem. Every card moves by the top card's offset to its previous position, over 0.2
		// s, so the stack keeps its shape.
		synchronized(this.game) {
			if(this.clickedCards.size() == 0) {
				return;
			}
			updateHover(true);
			TCard top = (TCard) this.clickedCards.get(0);
			this.mergeDirty(top.getBounds());
			top.setEnlarged(false);
			this.mergeDirty(top.getBounds());
			this.addEndTask(new Runnable() {
				@Override
				public void run() {
					synchronized(game) {
						game.onNotifyCancelDrag();
					}
				}
			});
			// ポイントを戻す
			this.animateMove(this.clickedCards, ((TCard) this.clickedCards.get(0)).prevX, ((TCard) this.clickedCards.get(0)).prevY, 0.2f);
			this.clickedCards.clear();
			dragging = false;
		}
	}

	/**
	 * Queues a type 4 move with distance scaling. All cards move by the delta computed for the
	 * first card, which ends at (moveX, moveY).
	 */
	public final void animateMove(ArrayList cards, float moveX, float moveY, float duration) {
		this.beginAnime();
		AnimeItem anime = new AnimeItem(this);
		anime.cards.addAll(cards);
		anime.duration = duration;
		anime.position.x = moveX;
		anime.position.y = moveY;
		// The pending task lists now belong to this item, and fresh lists collect tasks for the
		// next one.
		anime.startTasks = startTasks;
		startTasks = new ArrayList();
		anime.endTasks = endTasks;
		endTasks = new ArrayList();
		anime.type = 4;
		anime.adjust = true;
		// The queue is shared with the painter thread, hence the lock.
		synchronized(animeQueue) {
			animeQueue.add(anime);
		}
		requestState(4);
	}

	public final void animateAlong(ArrayList cards, ArrayList targets, float duration) {
		this.animateAlongOffset(cards, targets, duration, 0, false);
	}

	public final void animateAlongOffset(ArrayList cards, ArrayList targets, float duration, float offset, boolean adjust) {
		this.animateAlongFull(cards, targets, duration, offset, adjust, false);
	}

	public final void animateAlongFull(ArrayList cards, ArrayList targets, float duration, float offset, boolean adjust, boolean longAdjust) {
		this.beginAnime();
		AnimeItem anime = new AnimeItem(this);
		anime.cards.addAll(cards);
		anime.targets = new ArrayList();
		anime.targets.addAll(targets);
		anime.duration = duration;
		anime.startTasks = startTasks;
		startTasks = new ArrayList();
		anime.endTasks = endTasks;
		endTasks = new ArrayList();
		// A zero offset gives type 6, where all cards move together to their own targets; any
		// other offset gives type 5, where the cards start one frame apart.
		anime.type = (offset == 0) ? 6 : 5;
		anime.offset = offset;
		anime.adjust = adjust;
		anime.longAdjust = longAdjust;
		synchronized(animeQueue) {
			animeQueue.add(anime);
		}
		requestState(anime.type);
	}

	public final void animateCard(TCard card, float moveX, float moveY, float duration) {
		// 1枚だけのカードに対するアニメーションをする場合
		ArrayList cards = new ArrayList<TCard>();
		cards.add(card);
		this.animateMove(cards, moveX, moveY, duration);
	}

	/**
	 * Type 8 lets a callback draw each frame itself. It goes to the front of the queue, so it runs
	 * before moves already waiting.
	 */
	public final void animateCallback(ArrayList views, UIBaseView.CallbackAnimeIF callback, float duration) {
		this.beginAnime();
		AnimeItem anime = new AnimeItem(this);
		anime.cards.addAll(views);
		anime.callback = callback;
		anime.duration = duration;
		anime.startTasks = startTasks;
		startTasks = new ArrayList();
		anime.endTasks = endTasks;
		endTasks = new ArrayList();
		anime.type = 8;
		synchronized(animeQueue) {
			animeQueue.add(0, anime);
		}
		requestState(anime.type);
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		// Double taps are ignored during animations or overlays. The true result only tells the
		// detector the event was consumed.
		if(animeState != 0 || animeRunning || animeFinishing || inputBlocked) {
			return true;
		}
		if(this.game == null || this.game.overlayShown) {
			return true;
		}
		synchronized(game) {
			// Tells handleTouch, which may be the caller through the detector, to stop. Then any
			// grab is snapped back and the selection cleared.
			gestureHandled = true;
			this.cancelPendingDrag();  // ドラッグ中であれば元の位置に戻す
			this.deselectAll();  // 選択を解除
			TCard tapped = this.game.findCardAt(event.getX(), event.getY());
			if(tapped == null || !tapped.enabled) {
				return false;
			}
			this.eventListener.onDoubleTap(tapped);
			this.eventListener.onDoubleTapEnd();
			return false;
		}
	}

	/**
	 * 掴んでいるカードを元の位置に戻す。
	 */
	private void cancelPendingDrag() {
		// Puts grabbed cards back at their previous positions at once, without animation or
		// listener calls.
		if(this.clickedCards.size() > 0) {
			for(TCard card : (ArrayList<TCard>) this.clickedCards) {
				card.setPosition(card.prevX, card.prevY);
			}
			this.clickedCards.clear();
			dragging = false;
		}
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		// Arrives after the double-tap timeout. It is skipped when handleTouch already consumed
		// the tap or an animation is active.
		if(animeState != 0 || animeRunning || animeFinishing || inputBlocked || this.tapHandled) {
			return true;
		}
		if(this.game == null || this.game.overlayShown) {
			return true;
		}
		synchronized(game) {
			gestureHandled = true;
			this.cancelPendingDrag();  // ドラッグ中であれば元の位置に戻す
			TCard tapped = this.game.findCardAt(event.getX(), event.getY());
			// Only enabled cards get single-tap handling here; disabled ones were handled on
			// release.
			if(tapped == null || !tapped.enabled) {
				return true;
			}
			try {
				this.handleSingleTap(tapped, event);
			} finally {
				this.flushDirty();
			}
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		// A pending longPressSkip consumes exactly one long press; a long press during a drag is
		// ignored too.
		if(this.longPressSkip || dragging) {
			this.longPressSkip = false;
			return;
		}
		if(gestureHandled || this.game == null) {
			return;
		}
		ArrayList longPressedCards = this.game.getLongPressCards(event.getX(), event.getY());
		if(longPressedCards == null || longPressedCards.size() <= 0) {
			return;
		}
		// onDragStart acts as the permission check for long presses as well.
		if(!this.eventListener.onDragStart((TCard) longPressedCards.get(0))) {
			return;
		}
		longPressed = true;
		this.eventListener.onLongPress((TCard) longPressedCards.get(0));
	}

	@Override
	public void onShowPress(MotionEvent event) {
		// 処理なし
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	/**
	 * Asks for a full-surface paint: the accumulated area is dropped and fullRedraw is set.
	 */
	public final void forceRedraw() {
		if(game == null) {
			return;
		}
		synchronized(game) {
			fullRedraw = true;
			dirtyRect = null;
		}
		requestState(2);
	}

	public final void clearDirty() {
		synchronized(game) {
			dirtyRect = null;
		}
	}

	public final void markDirty(Rect rect) {
		this.mergeDirty(rect);
		this.requestState(2);
	}

	/**
	 * No-op without a game. Merging under the game monitor keeps the painter from reading a
	 * half-updated rectangle.
	 */
	private void mergeDirty(Rect rect) {
		if(game != null) {
			synchronized(game) {
				dirtyRect = MyHelpers.unionRect(dirtyRect, rect);
			}
		}
	}

	/**
	 * Only records the area; flushDirty or a later request triggers the repaint.
	 */
	public final void invalidateRect(Rect rect) {
		this.mergeDirty(rect);
	}

	/** いったんたまった矩形の再描画をかける */
	public final void flushDirty() {
		// Requests a repaint only when something was marked dirty since the last paint.
		if(this.game == null) {
			return;
		}
		synchronized(game) {
			if(dirtyRect != null) {
				requestState(2);
			}
		}
	}

	public final void addStartTask(Runnable task) {
		startTasks.add(task);
	}

	public final void addEndTask(Runnable task) {
		endTasks.add(task);
	}

	/**
	 * Runs on the painter thread before the item's first frame.
	 */
	protected static void runStartTasks(AnimeItem anime) {
		if(anime.startTasks != null && anime.startTasks.size() > 0) {
			for(Runnable run : (ArrayList<Runnable>) anime.startTasks) {
				run.run();
			}
		}
	}

	/**
	 * End tasks run on the painter thread and may queue further animations.
	 */
	protected final void finishAnime(AnimeItem anime) {
		animeRunning = false;
		if(anime.endTasks.size() > 0) {
			for(Runnable run : (ArrayList<Runnable>) anime.endTasks) {
				run.run();
			}
		}
		// If an end task set animeRunning again, animeFinishing stays set so input remains
		// blocked.
		if(animeRunning == false) {
			animeFinishing = false;
		}
	}

	/**
	 * Hook for type 7 items, called once per item on the painter thread.
	 */
	protected void onAnimeStep(AnimeItem anime) {
		// 処理なし
	}

	public final boolean isAnimating() {
		return (animeState != 0 || animeRunning || animeFinishing || inputBlocked);
	}

	/**
	 * Box from each object's position plus width and height. For example, (10,20) at 50x70 and
	 * (30,60) at 50x70 give Rect(10,20,80,130); right and bottom round half up. An empty list
	 * gives Rect(0,0,0,0).
	 */
	protected static Rect unionBounds(ArrayList cards) {
		float left = 0, right = 0, top = 0, bottom = 0;
		int index = -1;
		for(UIObject card : (ArrayList<UIObject>) cards) {
			index++;
			PointF p = card.getPosition();
			if(index == 0) {
				left = p.x;
				top = p.y;
				right = Math.max(left, p.x + card.width);
				bottom = Math.max(top, p.y + card.height);
			}
			right = Math.max(right, p.x);
			bottom = Math.max(bottom, p.y);
			right = Math.max(right, p.x + card.width);
			bottom = Math.max(bottom, p.y + card.height);
			left = Math.min(left, p.x);
			top = Math.min(top, p.y);
		}
		return new Rect((int) left, (int) top, (int) (right + 0.5), (int) (bottom + 0.5));
	}

	/**
	 * Same union as unionBounds, but taken from getBounds, for objects whose drawn area differs
	 * from position and size.
	 */
	protected static Rect unionRects(ArrayList cards) {
		float left = 0, right = 0, top = 0, bottom = 0;
		int index = -1;
		for(UIObject card : (ArrayList<UIObject>) cards) {
			index++;
			Rect r = card.getBounds();
			if(index == 0) {
				left = r.left;
				top = r.top;
				right = Math.max(left, r.right);
				bottom = Math.max(top, r.bottom);
			}
			right = Math.max(right, r.left);
			bottom = Math.max(bottom, r.top);
			right = Math.max(right, r.right);
			bottom = Math.max(bottom, r.bottom);
			left = Math.min(left, r.left);
			top = Math.min(top, r.top);
		}
		return new Rect((int) left, (int) top, (int) (right + 0.5), (int) (bottom + 0.5));
	}

	/**
	 * Drops hover and selection without marking dirty areas.
	 */
	public final void resetHighlights() {
		this.updateHover(false);
		this.setSelectionState(false, false);
	}

	/**
	 * Records that an animation was queued and lets the game react before the item is added.
	 */
	private void beginAnime() {
		animeStarted = true;
		if(game != null) {
			game.onStartAnime();
		}
	}

	/**
	 * Used by type 8 items. onFrame runs on the painter thread; on abort, onAbort runs before
	 * onEnd.
	 */
	public interface CallbackAnimeIF {
		/**
		 * 描画スレッドが止まり、アニメーションが途中で終わった時に呼ばれる
		 */
		void onAbort();

		/**
		 * アニメーションの1フレームを処理する
		 * @param stage 現在のフレーム (0～lastStage)
		 * @param lastStage 最後のフレーム番号
		 */
		void onFrame(int stage, int lastStage);

		/**
		 * アニメーションの終了後に呼ばれる
		 */
		void onEnd();
	}

	/**
	 * Defaults match the field initial values, so a fresh install starts at 11/4/8.
	 */
	public static void loadAnimeFrames(SharedPreferences prefs) {
		UIBaseView.basicAnimeFrames = prefs.getInt("BaseView.BASIC_ANIME_FRAME", 11);
		UIBaseView.adjustAnimeFrames = prefs.getInt("BaseView.ADJUST_ANIME_FRAME", 4);
		UIBaseView.shortAnimeFrames = prefs.getInt("BaseView.SHORT_ANIME_FRAME", 8);
	}

	public static void saveAnimeFrames(SharedPreferences.Editor preferenceEditor) {
		preferenceEditor.putInt("BaseView.BASIC_ANIME_FRAME", UIBaseView.basicAnimeFrames);
		preferenceEditor.putInt("BaseView.ADJUST_ANIME_FRAME", UIBaseView.adjustAnimeFrames);
		preferenceEditor.putInt("BaseView.SHORT_ANIME_FRAME", UIBaseView.shortAnimeFrames);
	}

	/** 描画スレッドが停止中かどうか */
	public static boolean isNotRunning() {
		return !UIBaseView.running;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Detaches from the holder and drops references. The painter thread is stopped by
	 * surfaceDestroyed, not here.
	 */
	public void release() {
		if(surfaceHolder != null) {
			surfaceHolder.removeCallback(this);
			surfaceHolder = null;
		}
		if(gestureDetector != null) {
			gestureDetector = null;
		}
		if(mAnimeThread != null) {
			mAnimeThread = null;
		}
		UIObject.view = null;
	}

	/**
	 * アニメーション1件分の情報
	 */
	public static class AnimeItem {
		/**
		 * Objects the item moves or redraws. Types 5 and 6 pair each one with the same index in
		 * targets.
		 */
		public ArrayList cards;
		public ArrayList targets;
		/**
		 * Tasks taken from the view when the item was queued; run before the first frame and after
		 * the last.
		 */
		ArrayList startTasks, endTasks;
		/**
		 * Destination of the first card for type 4; the other cards move by the same delta.
		 */
		public PointF position;
		public float duration;
		/** 4: 移動、5: 時間差のある移動、6: 目的地への移動、7: onAnimeStep、8: コールバック */
		int type;
		float offset;
		boolean adjust, longAdjust;
		public UIBaseView.CallbackAnimeIF callback;
		final UIBaseView view;

		protected AnimeItem(UIBaseView hostView) {
			super();
			this.view = hostView;
			cards = new ArrayList();
			position = new PointF();
			startTasks = new ArrayList();
			endTasks = new ArrayList();
		}
	}

	/**
	 * Callbacks from the gesture handling above. Boolean results that are read decide whether the
	 * view continues with its default handling.
	 */
	public interface OnUIEventListener {
		/**
		 * Returning false refuses both a drag and a long press on this card.
		 */
		boolean onDragStart(TCard card);
		/**
		 * カードドロップ時に呼び出す。
		 * @param cards
		 * @param dropCard
		 * @return ドロップを受け付けた場合true
		 */
		boolean onDrop(ArrayList cards, TCard dropCard);
		boolean onSingleTap(final TCard tapped);
		/** @return タップ処理をここで終える場合true */
		boolean onSingleTapNoWait(final TCard tapped);
		/** ドロップが受け付けられた後に呼ばれる */
		void onDropComplete();
		void onDragCancel(TCard card);
		/**
		 * アイテムのセレクションを解除したことを通知するイベント
		 * @param selected 選択されていたアイテムのリスト
		 */
		void onDeselect(ArrayList selected);
		/** カードがダブルタップされた。 */
		void onDoubleTap(TCard card);
		/** ダブルタップ処理の終了を通知する。 */
		void onDoubleTapEnd();
		/** タップ処理の開始を通知する。 */
		boolean onTapStart();
		/** タップ処理の終了を通知する。 */
		void onTapEnd();
		/**
		 * 背景がタップされた時に呼び出す。
		 * @return 処理した場合true。falseなら "singleTapBack" が通知される。
		 */
		boolean onSingleTapBack();
		/**
		 * カードの長押しを通知する。
		 * @param swiped
		 */
		void onLongPress(TCard swiped);
		/** マルチタッチ発生を通知する。 */
		void onMultiTouch(TCard card);
	}

	/**
	 * Drawing thread. It paints on request, steps queued animations frame by frame, and sleeps on
	 * its own monitor when idle.
	 */
	public static class Painter extends Thread {
		/**
		 * Created on first paint and reused for every later paint.
		 */
		Paint p;
		final UIBaseView view;

		public Painter(UIBaseView view) {
			super();
			this.view = view;
		}

		@Override
		public void run() {
			// The state is read without a lock. Changes made through setAnimeState are seen by the
			// next pass.
			while(UIBaseView.isNotRunning() == false) {
				switch(UIBaseView.animeState) {
					case 1:
						this.drawIdle();
						break;

					case 2:
						this.drawDone();
						break;

					case 3:
						this.drawIdle();
						break;

					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						// Drains every queued item before going back to the state switch, so
						// animations queued by end tasks run straight after.
						while(true) {
							AnimeItem anime;
							synchronized(this.view.animeQueue) {
								if(this.view.animeQueue.size() <= 0) {
									break;
								}
								anime = (AnimeItem) this.view.animeQueue.remove(0);
							}
							this.view.frameDuration = anime.duration;
							// Each item starts from the current adaptive frame counts, which
							// adjustFrames may have changed after the previous item.
							this.view.frameCount = UIBaseView.basicAnimeFrames;
							// 短いアニメーションはフレーム数を減らす
							if(this.view.frameDuration < 0.25f) {
								this.view.frameCount = UIBaseView.shortAnimeFrames;
							}
							switch(anime.type) {
								case 4: {
									UIBaseView.runStartTasks(anime);
									if(anime.cards.size() <= 0) {
										this.drawDone();
										this.view.finishAnime(anime);
										break;
									}
									this.view.animeRunning = true;
									this.view.animeFinishing = true;
									// Only the first card's distance sets the step, so every card
									// moves by the same vector.
									TCard card = (TCard) anime.cards.get(0);
									PointF delta = new PointF();
									delta.x = (anime.position.x - card.posX);
									delta.y = (anime.position.y - card.posY);
									// Scales frames and duration by distance relative to the
									// shorter view side. For example, with 11 frames, 0.3 s and a
									// 540 px move on a 1080 px wide view, the ratio is 0.5, giving
									// 5 frames (int truncation) and 0.15 s.
									if(anime.adjust) {
										// 移動距離に応じてフレーム数と時間を調整
										float dist = (float) Math.sqrt(delta.x * delta.x + delta.y * delta.y);
										float length = Math.min(this.view.getWidth(), this.view.getHeight()) * 1;
										float ratio = Math.min(dist / length, 1);
										this.view.frameCount *= ratio;
										// Very short moves (0.05 s or less) need only 2 frames;
										// others keep at least adjustAnimeFrames.
										if(this.view.frameDuration <= 0.05f) {
											if(this.view.frameCount <= 1) {
												this.view.frameCount = 2;
											}
										} else if(this.view.frameCount < UIBaseView.adjustAnimeFrames) {
											// 最低フレーム数固定
											this.view.frameCount = UIBaseView.adjustAnimeFrames;
										}
										this.view.frameDuration *= ratio;
									}
									// Per-frame step. The frame count is an integer, so the last
									// frame lands exactly on the target.
									delta.x /= this.view.frameCount;
									delta.y /= this.view.frameCount;
									int target = this.view.frameCount;
									float stepDuration = this.view.frameDuration / target;
									long firstTick = System.currentTimeMillis();
									long tickDiff = 0;
									int remaining = 0;

									// The starting area is marked first so the cards' old image is
									// erased on the first frame.
									this.view.mergeDirty(UIBaseView.unionBounds(anime.cards));
									for(int i = 0; i < target; i++) {
										if(UIBaseView.isNotRunning()) {
											// 残りのフレーム分をまとめて移動して終わる
											remaining = target - i;
											break;
										}
										if(i > 0) {
											// Sleeps until frame i's scheduled time. A wait of 20
											// ms or less is skipped so late frames are not delayed
											// further, and tickDiff adds up the time actually
											// slept.
											long ms = (long) (i * stepDuration * 1000 - (System.currentTimeMillis() - firstTick));
											if(ms > 20) {
												try {
													Thread.sleep(ms);
													tickDiff += ms;
												} catch(InterruptedException e) {
													e.printStackTrace();
												}
											}
										}
										for(UIObject obj : (ArrayList<UIObject>) anime.cards) {
											obj.moveBy(delta.x, delta.y);
										}
										Rect dirtyRect = UIBaseView.unionBounds(anime.cards);
										this.view.mergeDirty(dirtyRect);
										// Stopping or losing the game ends the loop after this
										// frame's move; remaining counts the steps not taken.
										if(UIBaseView.isNotRunning() || this.view.game == null) {
											remaining = target - i - 1;
											break;
										}
										this.drawDone();
										if(UIBaseView.isNotRunning() || this.view.game == null) {
											remaining = target - i - 1;
											break;
										}
										synchronized(this.view.game) {
											// After painting, the dirty area is set to where the
											// cards were just drawn, so the next frame's union
											// erases them.
											this.view.dirtyRect = dirtyRect;
										}
									}
									synchronized(this.view.game) {
										this.view.dirtyRect = null;
									}
									// Steps not taken are applied at once so the cards still reach
									// the target. For example, 5 frames stopped after the third
									// leaves 2 steps.
									if(remaining > 0) {
										for(UIObject obj : (ArrayList<UIObject>) anime.cards) {
											obj.moveBy(remaining * delta.x, remaining * delta.y);
										}
									}

									long msLapse = System.currentTimeMillis() - firstTick;

									// Timing feedback uses only complete runs.
									if(remaining == 0) {
										adjustFrames(this.view.frameDuration, msLapse, tickDiff);
									}
									this.view.finishAnime(anime);
								}
								break;

								case 5:
									this.runAdjust(anime);
									break;

								case 6: {
									UIBaseView.runStartTasks(anime);
									if(anime.cards.size() <= 0) {
										this.drawDone();
										this.view.finishAnime(anime);
										break;
									}
									this.view.animeRunning = true;
									this.view.animeFinishing = true;
									// Each card gets its own per-frame step toward its own target.
									// All cards share the frame count, so they arrive together.
									PointF[] positions = new PointF[anime.targets.size()];
									for(int cardIndex = 0; cardIndex < positions.length; cardIndex++) {
										TCard card = (TCard) anime.cards.get(cardIndex);
										PointF pos = (PointF) anime.targets.get(cardIndex);
										positions[cardIndex] = new PointF();
										PointF delta = new PointF();
										delta.x = (pos.x - card.posX);
										delta.y = (pos.y - card.posY);
										if(cardIndex == 0 && anime.adjust) {
											// 1枚目のカードに対してだけ移動距離による調整を行う
											float dist = (float) Math.sqrt(delta.x * delta.x + delta.y * delta.y);
											float length = Math.min(this.view.getWidth(), this.view.getHeight()) * 1;
											float ratio = Math.min(dist / length, 1);
											this.view.frameCount *= ratio;
											// longAdjust raises the minimum to twice
											// adjustAnimeFrames and leaves the duration unscaled.
											if(anime.longAdjust) {
												if(this.view.frameCount < UIBaseView.adjustAnimeFrames * 2) {
													// 最低フレーム数固定
													this.view.frameCount = UIBaseView.adjustAnimeFrames * 2;
												}
											} else {
												if(this.view.frameDuration <= 0.05f) {
													if(this.view.frameCount <= 1) {
														this.view.frameCount = 2;
													}
												} else if(this.view.frameCount < UIBaseView.adjustAnimeFrames) {
													// 最低フレーム数固定
													this.view.frameCount = UIBaseView.adjustAnimeFrames;
												}
												this.view.frameDuration *= ratio;
											}
										}
										positions[cardIndex].x = delta.x / this.view.frameCount;
										positions[cardIndex].y = delta.y / this.view.frameCount;
									}
									int target = this.view.frameCount;
									float stepDuration = this.view.frameDuration / target;
									long firstTick = System.currentTimeMillis();
									long tickDiff = 0;
									boolean aborted = false;
									this.view.mergeDirty(UIBaseView.unionBounds(anime.cards));
									for(int i = 0; i < target; i++) {
										if(UIBaseView.isNotRunning()) {
											aborted = true;
											break;
										}
										if(i > 0) {
											long ms = (long) (i * stepDuration * 1000 - (System.currentTimeMillis() - firstTick));
											if(ms > 20) {
												try {
													Thread.sleep(ms);
													tickDiff += ms;
												} catch(InterruptedException e) {
													e.printStackTrace();
												}
											}
										}
										int listIndex = -1;
										for(UIObject obj : (ArrayList<UIObject>) anime.cards) {
											listIndex++;
											obj.moveBy(positions[listIndex].x, positions[listIndex].y);
										}
										Rect dirtyRect = UIBaseView.unionBounds(anime.cards);
										this.view.mergeDirty(dirtyRect);
										if(UIBaseView.isNotRunning() || this.view.game == null) {
											aborted = true;
											break;
										}
										this.drawDone();
										if(UIBaseView.isNotRunning() || this.view.game == null) {
											aborted = true;
											break;
										}
										synchronized(this.view.game) {
											this.view.dirtyRect = dirtyRect;
										}
									}
									synchronized(this.view.game) {
										this.view.dirtyRect = null;
									}
									// After an abort, cards are placed exactly on their targets.
									if(aborted) {
										// 途中で終わった時は目的地に置く
										for(int i2 = 0; i2 < positions.length; i2++) {
											((UIObject) anime.cards.get(i2)).setPosition((PointF) anime.targets.get(i2));
										}
									}

									long msLapse = System.currentTimeMillis() - firstTick;

									if(!aborted) {
										adjustFrames(this.view.frameDuration, msLapse, tickDiff);
									}
									this.view.finishAnime(anime);
								}
								break;

								case 7:
									this.view.onAnimeStep(anime);
									break;

								case 8:
									runCallbackAnime(anime);
									break;

								default:
									break;
							}
						}
						break;
					default:
						// In state 0 a saved release is replayed before the painter sleeps, so a
						// drop made during an animation still happens.
						if(this.view.pendingEvent != null) {
							MotionEvent e = this.view.pendingEvent;
							this.view.pendingEvent = null;
							this.view.handleTouch(e);
							this.view.flushDirty();
						} else {
							this.waitForWork();
						}
						break;
				}
			}
		}

		@Override
		public void finalize() throws Throwable {
			super.finalize();
		}

		/**
		 * Synchronized so notifyAll is allowed; it wakes a painter blocked in waitForWork.
		 */
		private synchronized void setAnimeState(int state) {
			UIBaseView.animeState = state;
			notifyAll();
		}

		/**
		 * The condition is checked again under the monitor before waiting.
		 */
		private synchronized void waitForWork() {
			if(UIBaseView.animeState == 0 && UIBaseView.isNotRunning() == false) {
				// drawIdle and drawDone reset animeState to 0 after painting, which can overwrite
				// a state 4 requested meanwhile; checking the queue here resumes processing
				// instead of sleeping.
				if(this.view.animeQueue.size() > 0) {
					UIBaseView.animeState = 4;
				} else {
					// 次の作業まで待機
					try {
						wait();
					} catch(InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Adapts frame counts to measured time. For example, a 0.3 s animation (300 ms) that took
		 * 400 ms is over 20% late and lowers the counts, while one that slept and finished in 260
		 * ms is early by under 60 ms and raises them.
		 */
		private static void adjustFrames(float duration, long msLapse, long msDelay) {
			long fullMs = (long) (duration * 1000);
			// For animations under 0.07 s, only adjust and short counts change, and "late" means
			// over 1.5 times the planned time.
			if(duration < 0.07f) {
				if(fullMs * 1.5f < msLapse) {
					// 遅れが大きいのでフレーム数を減らす
					UIBaseView.adjustAnimeFrames = Math.max(UIBaseView.adjustAnimeFrames - 1, 4);
					UIBaseView.shortAnimeFrames = Math.max(UIBaseView.shortAnimeFrames - 1, 8);
				} else if(msDelay > 0 && fullMs > msLapse && Math.abs(fullMs - msLapse) < fullMs / 5) {
					// 予定時間内に収まったのでフレーム数を増やす
					UIBaseView.adjustAnimeFrames = Math.min(UIBaseView.adjustAnimeFrames + 1, 7);
					UIBaseView.shortAnimeFrames = Math.min(UIBaseView.shortAnimeFrames + 1, 12);
				}
			} else if(msDelay > 0 && fullMs > msLapse && Math.abs(fullMs - msLapse) < fullMs / 5) {
				// 予定時間内に収まったのでフレーム数を増やす
				int oldFrame = UIBaseView.basicAnimeFrames;
				// A raise requires some sleep (msDelay above 0), which shows frames had spare
				// time.
				UIBaseView.basicAnimeFrames = Math.min(UIBaseView.basicAnimeFrames + 2, 22);
				UIBaseView.adjustAnimeFrames = Math.min(UIBaseView.adjustAnimeFrames + 1, 7);
				UIBaseView.shortAnimeFrames = Math.min(UIBaseView.shortAnimeFrames + 1, 12);
			} else if(fullMs < msLapse && msLapse - fullMs > fullMs / 5) {
				// 遅れが出ているのでフレーム数を減らす
				int oldFrame = UIBaseView.basicAnimeFrames;
				// Late by more than a fifth of the planned time lowers all three counts toward
				// their minimums.
				UIBaseView.basicAnimeFrames = Math.max(UIBaseView.basicAnimeFrames - 2, 11);
				UIBaseView.adjustAnimeFrames = Math.max(UIBaseView.adjustAnimeFrames - 1, 4);
				UIBaseView.shortAnimeFrames = Math.max(UIBaseView.shortAnimeFrames - 1, 8);
			}
		}

		/** カードを1枚ずつ時間差で動かし始めるアニメーション */
		private void runAdjust(AnimeItem anime) {
			// Scaling works as in type 6. Card k starts moving at step k and moves for frameCount
			// steps, so the total is frameCount + n - 1. For example, 3 cards at 4 frames take 6
			// steps: card 0 moves on steps 0–3, card 1 on 1–4, card 2 on 2–5.
			UIBaseView.runStartTasks(anime);
			if(anime.cards.size() <= 0) {
				this.drawDone();
				this.view.finishAnime(anime);
				return;
			}
			if(this.view.game == null) {
				return;
			}
			this.view.animeRunning = true;
			this.view.animeFinishing = true;
			PointF[] positions = new PointF[anime.targets.size()];
			int[] done = new int[anime.targets.size()];
			for(int cardIndex = 0; cardIndex < positions.length; cardIndex++) {
				TCard card = (TCard) anime.cards.get(cardIndex);
				PointF pos = (PointF) anime.targets.get(cardIndex);
				PointF delta = new PointF();
				delta.x = (pos.x - card.posX);
				delta.y = (pos.y - card.posY);
				if(cardIndex == 0 && anime.adjust) {
					// 1枚目のカードに対してだけ移動距離による調整を行う
					float dist = (float) Math.sqrt(delta.x * delta.x + delta.y * delta.y);
					float length = Math.min(this.view.getWidth(), this.view.getHeight()) * 1;
					float ratio = Math.min(dist / length, 1);
					this.view.frameCount *= ratio;
					if(this.view.frameDuration <= 0.05f) {
						if(this.view.frameCount <= 1) {
							this.view.frameCount = 2;
						}
					} else if(this.view.frameCount < UIBaseView.adjustAnimeFrames) {
						// 最低フレーム数固定
						this.view.frameCount = UIBaseView.adjustAnimeFrames;
					}
					this.view.frameDuration *= ratio;
				}
				positions[cardIndex] = new PointF();
				positions[cardIndex].x = delta.x / this.view.frameCount;
				positions[cardIndex].y = delta.y / this.view.frameCount;
			}
			float stepDuration = this.view.frameDuration / this.view.frameCount;
			long firstTick = System.currentTimeMillis();
			// Card count, used as the end of the active window.
			int lastListIndex = anime.cards.size();
			int totalStep = this.view.frameCount + lastListIndex - 1;
			int startListIndex = 0;
			// After this many steps the first cards are finished, so startListIndex begins
			// skipping them.
			int waitSteps = this.view.frameCount;
			int activeCount = 1;
			int stepDone = 1;
			boolean aborted = false;

			this.view.mergeDirty(UIBaseView.unionBounds(anime.cards));
			// The loop also ends early when a step moved no card.
			for(int stepIndex = 0; stepIndex < totalStep && stepDone > 0; stepIndex++) {
				if(UIBaseView.isNotRunning()) {
					aborted = true;
					break;
				}
				if(stepIndex > 0) {
					long ms = (long) (stepIndex * stepDuration * 1000 - (System.currentTimeMillis() - firstTick));
					if(ms > 20) {
						try {
							Thread.sleep(ms);
						} catch(InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				stepDone = 0;
				// The window covers startListIndex through startListIndex + activeCount - 1;
				// finished cards are skipped by their done counts.
				for(int listIndex = 0; listIndex < activeCount; listIndex++) {
					int cardIndex = startListIndex + listIndex;
					if(cardIndex >= lastListIndex) {
						break;
					}
					if(done[cardIndex] < this.view.frameCount) {
						((UIObject) anime.cards.get(cardIndex)).moveBy(positions[cardIndex].x, positions[cardIndex].y);
						done[cardIndex]++;
						stepDone++;
					}
				}
				Rect dirtyRect = UIBaseView.unionBounds(anime.cards);
				this.view.mergeDirty(dirtyRect);
				if(UIBaseView.isNotRunning() || this.view.game == null) {
					aborted = true;
					break;
				}
				this.drawDone();
				if(UIBaseView.isNotRunning() || this.view.game == null) {
					aborted = true;
					break;
				}
				// The window grows by one card per step up to the card count.
				synchronized(this.view.game) {
					this.view.dirtyRect = dirtyRect;
					// 動かすカードを1枚ずつ増やす
					activeCount = Math.min(activeCount + 1, lastListIndex);
				}
				if(waitSteps > 0) {
					waitSteps--;
				} else {
					startListIndex++;
				}
			}
			if(this.view.game != null) {
				synchronized(this.view.game) {
					this.view.dirtyRect = null;
				}
				// Aborted runs place every card on its target.
				if(aborted) {
					// 途中で終わった時は目的地に置く
					for(int frameIndex = 0; frameIndex < positions.length; frameIndex++) {
						((UIObject) anime.cards.get(frameIndex)).setPosition((PointF) anime.targets.get(frameIndex));
					}
				}
				System.currentTimeMillis();
				this.view.finishAnime(anime);
			}
		}

		/**
		 * Runs at 50 frames per second, so 0.4 s gives 20 frames 20 ms apart. A duration under
		 * 0.02 s gives zero frames, and only onEnd runs.
		 */
		private void runCallbackAnime(AnimeItem anime) {
			UIBaseView.runStartTasks(anime);
			if(this.view.game == null) {
				return;
			}
			this.view.animeRunning = true;
			this.view.animeFinishing = true;
			int target = (int) (this.view.frameDuration * 50);
			float stepDuration = this.view.frameDuration / target;
			long firstTick = System.currentTimeMillis();
			boolean aborted = false;
			this.view.mergeDirty(UIBaseView.unionBounds(anime.cards));
			for(int frameIndex = 0; frameIndex < target; frameIndex++) {
				if(UIBaseView.isNotRunning()) {
					aborted = true;
					break;
				}
				if(frameIndex > 0) {
					// A frame behind schedule skips the next index, but never the last, so onFrame
					// still gets target - 1.
					long ms = (long) (frameIndex * stepDuration * 1000 - (System.currentTimeMillis() - firstTick));
					if(ms > 20) {
						try {
							Thread.sleep(ms);
						} catch(InterruptedException e) {
							e.printStackTrace();
						}
					} else if(ms < 0 && frameIndex < target - 1) {
						// 遅れている時はフレームを飛ばす
						frameIndex++;
					}
				}
				// The callback changes the objects, and their bounds after the change are marked
				// dirty.
				anime.callback.onFrame(frameIndex, target - 1);
				Rect dirtyRect = UIBaseView.unionRects(anime.cards);
				this.view.mergeDirty(dirtyRect);
				this.drawDone();
				if(this.view.game == null) {
					return;
				}
				synchronized(this.view.game) {
					this.view.dirtyRect = dirtyRect;
				}
			}
			synchronized(this.view.game) {
				this.view.dirtyRect = null;
			}
			// onAbort runs before onEnd, so onEnd runs in both cases.
			if(aborted) {
				anime.callback.onAbort();
			}
			anime.callback.onEnd();
			System.currentTimeMillis();
			this.view.finishAnime(anime);
		}

		private void drawIdle() {
			this.paintCanvas();
			UIBaseView.animeState = 0;
		}

		/**
		 * Paints under the game monitor, so touch handling cannot change cards mid-paint.
		 */
		protected final void paintCanvas() {
			if(view.game == null) {
				return;
			}
			synchronized(view.game) {
				if(view.surfaceHolder == null) {
					return;
				}

				if(UIObject.view != view) {
					UIObject.view = view;
				}
				Canvas c = null;
				Rect dirtyRect = view.dirtyRect;
				// A missing dirty area or fullRedraw locks the whole surface and resets both.
				if(dirtyRect == null || view.fullRedraw) {
					view.dirtyRect = null;
					view.fullRedraw = false;
					c = view.surfaceHolder.lockCanvas();
				} else {
					// Otherwise only the accumulated area is locked, and drawing outside it does
					// not reach the screen.
					c = view.surfaceHolder.lockCanvas(dirtyRect);
				}
				if(c != null) {
					// The canvas is null when the surface is not ready; nothing is drawn then.
					if(p == null) {
						p = new Paint();
					}
					view.drawBelow(c, p);
					view.drawMain(c, p);
					view.drawAbove(c, p);
					view.surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}

		/**
		 * Paints once and returns the painter to state 0.
		 */
		private void drawDone() {
			this.paintCanvas();
			UIBaseView.animeState = 0;
		}
	}
}
